/*
 * Runs the check-in screen. Once the update step has finished and Wi-Fi is on, it fetches the
 * user's order list and posts it to two result endpoints at the same time, turning one indicator
 * light green or red for each endpoint. Within an upload round, suuccessStep and failureStep count
 * the two replies. Only when their sum reaches 2 is the progress dialog closed and, for a
 * button-started round, the liveness loading or failure screen opened. The first round runs once,
 * gated by isUpdateFinish and isLoadOnce, and stores the returned uuids in
 * StaticValue.UUID_Builder. A later tap on the check-in button either goes straight to liveness
 * when uuids exist or repeats the round.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.WifiInfoBean;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.ui.activity.IUpdate;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.ui.question.QuestionActivity;
import com.quaderia.kinth.checkin.util.BDLocationUtil;
import com.quaderia.kinth.checkin.util.CheckUpdateUtil;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.quaderia.kinth.checkin.widget.TitleBar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到页面,获取wifi信息并上传签到状态,
 * 之后进入人脸识别
 */

public class FaceRegisteActivityTest extends BaseActivity implements FaceRegisteActInter, View.OnClickListener, Serializable, IUpdate {

    private TextView tv_message_name;//姓名
    private TextView tv_message_time;//签到时间
    private Button btn_reset_user;//切换用户
    /**
     * 点击签到
     */
    private Button btn_registe_user;
    /**
     * 订单请求
     */
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * JSON解析器
     */
    private Gson mGson;
    /**
     * Counts the upload replies that carried a server error or failed as requests. A value of 2
     * means both uploads of the round failed.
     */
    private int failureStep = 0;//获取失败的次数，每做一次请求就+1，重新获取数据后变回0
    /**
     * Counts the upload replies with error 0. Upload callbacks only ever compare suuccessStep +
     * failureStep against 2.
     */
    private int suuccessStep = 0;//获取成功的次数，每做一次请求就+1，重新获取数据后变回0
    private TitleBar mTitleBar;
    /**
     * Presenter; this class uses it only through wifiIsOpen, to decide whether a load may start.
     */
    FaceRegistPreInter pre;
    private ImageView img_red_light1;
    private ImageView img_red_light2;
    /**
     * Set when the first load starts and never reset, so later Wi-Fi broadcasts or updateFinish
     * calls do not start the first round again.
     */
    private boolean isLoadOnce;
    /**
     * Must be true before getOrderFirst will start anything. It is set only in updateFinish.
     */
    private boolean isUpdateFinish;
    /**
     * Kept so that onDestroy can stop it and InterFiveUpload can replace an earlier instance.
     */
    private BDLocationUtil mBDLocationUtil;


    @Override
    public int getLayoutId() {
        return R.layout.activity_face_regiest;
    }

    @Override
    public void initViews() {
        /********* 假数据添加wifi信息 **************/
        WifiInfoBean wifiInfo_test = new WifiInfoBean();
        // Both StaticValue slots get a bean with result 0 before any server reply. Later reads
        // such as getWifiInfoBean().getType() then find an object rather than null.
        WifiInfoBean wifiInfo_test1 = new WifiInfoBean();
        StaticValue.setWifiInfoBean(wifiInfo_test);
        StaticValue.setWifiInfoBean1(wifiInfo_test1);

        StaticValue.getWifiInfoBean().setCheckin_result(0);
        StaticValue.getWifiInfoBean().setAddress("地点1");
        StaticValue.getWifiInfoBean().setCheckin_time("时间1");

        StaticValue.getWifiInfoBean1().setCheckin_result(0);
        StaticValue.getWifiInfoBean1().setAddress("地点2");
        StaticValue.getWifiInfoBean1().setCheckin_time("时间2");
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        tv_message_name = (TextView) findViewById(R.id.tv_message_name);
        tv_message_time = (TextView) findViewById(R.id.tv_message_times);
        btn_reset_user = (Button) findViewById(R.id.btn_change_user);
        btn_registe_user = (Button) findViewById(R.id.btn_registe);
        img_red_light1 = (ImageView) findViewById(R.id.img_light1);
        img_red_light2 = (ImageView) findViewById(R.id.img_light2);
        // One client serves the order-list GET and the face-result POST in InterFiveUpload.
        mAsyncHttpClient = new AsyncHttpClient();
        mGson = new Gson();
        mTitleBar.setRightImage(getResources().getDrawable(R.drawable.ic_question_answer));
        // The title bar's right image opens the question screen.
        mTitleBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, QuestionActivity.class));
            }
        });

        // Created before the receiver is registered below, because onReceive calls pre.wifiIsOpen.
        pre = new FaceRegistePre(this);

        btn_registe_user.setOnClickListener(this);
        btn_reset_user.setOnClickListener(this);

        // Without login data only the warning is shown. No update check runs and no receiver is
        // registered, so nothing starts a load.
        if (StaticValue.getLoginBean() == null) {
            DialogUtil.createMessageDialog(context, "警告",
                    "登录数据丢失，请重新登录", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // 检查更新
            CheckUpdateUtil.checkUpdate(this, new HttpUtil(this));
            tv_message_name.setText("您好，" + StaticValue.getLoginBean().getName());
            tv_message_time.setText("（您还未签到）");
            // Registered only in this branch, which is why onDestroy null-checks the receiver
            // before unregistering it.
            mNetworkReceiver = new MyNetworkReceiver();
            IntentFilter filter = new IntentFilter();                        //创建IntentFilter对象
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//广播 wifi状态改变
            registerReceiver(mNetworkReceiver, filter);
        }
    }

    /**
     * Marks the update step as done, then starts the first load if Wi-Fi is on or asks the user to
     * turn it on. Because getOrderFirst also needs isUpdateFinish, a Wi-Fi-enabled broadcast that
     * arrives before this call does nothing.
     */
    public void updateFinish() {
        isUpdateFinish = true;
        if (pre.wifiIsOpen(this)) {
            getOrderFirst();
        } else {
            showWifiWrongDialog();
        }
    }

    /**
     * 广播接收者，用来接收网络状态的改变的
     */

    MyNetworkReceiver mNetworkReceiver;


    @Override
    protected void onDestroy() {
        // Both objects are null-checked because either may never have been created: no location
        // fix was requested, or the login data was missing.
        if (mBDLocationUtil != null) {
            mBDLocationUtil.stop();
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);   //取消注册
        }
        super.onDestroy();
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        // Asks for fine location up front with request code 1, the code that
        // onRequestPermissionsResult handles. A grant needs no action here.
        RequestPermission.askPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int requestCode) {
            }

            @Override
            public void onFailure(String message) {
                showLocationFailDialog();
            }
        });
    }



    @Override
    public void showWifiWrongDialog() {
        // Tells the user to switch Wi-Fi on; the dialog does not open the settings.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_signal_wifi_off)
                .setTitle("请打开Wifi，否则您的设备将无法被感应到")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void showLocationFailDialog() {
        DialogUtil.createMessageDialog(context, "请求权限失败",
                "请在设置-应用-" + StaticValue.getApplicationName(this) + "-权限 里面开启允许获取地址,否则将无法登录", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching user clears the stored data, opens the sign-in screen and finishes this
            // one, so Back cannot return to the old user's page.
            case R.id.btn_change_user:
                StaticValue.clearData(this);
                Intent intent = new Intent(this, SignActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_registe:
                //先检查wifi状态，关闭就让他打开
                if (!pre.wifiIsOpen(context)) {
                    showWifiWrongDialog();
                    return;
                }
                //是否有定位权限
                RequestPermission.askPermission(FaceRegisteActivityTest.this,
                        Manifest.permission.ACCESS_FINE_LOCATION, 1, new RequestPermission.OnPermissionListener() {
                            @Override
                            public void onSuccess(int requestCode) {
                                LogUtils.e(TAG, StaticValue.UUID_Builder.toString());
                                // UUID_Builder receives text only when a first-round upload
                                // succeeds. Empty means the first round produced no uuid, so a
                                // button round (isFirst false) is run, and it opens the next
                                // screen itself once both uploads reply.
                                if (TextUtils.isEmpty(StaticValue.UUID_Builder.toString())) {
                                    //如果StaticValue是空的，说明第一次加载完数据失败，重新加载一次
                                    getOrderInfo(false);
                                } else {
                                    //如果都正确获取到了，开始做人脸识别
                                    Intent intent = new Intent(FaceRegisteActivityTest.this, LivenessLoadingActivity.class);
                                    FaceRegisteActivityTest.this.startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                showLocationFailDialog();
                            }
                        });

            default:
                break;
        }
    }


    /**
     * 获取wifi信息1，2
     *
     * isFirst判断是否是初始化，为false时，再点签到，为true是获取
     */
    private void getOrderInfo(final boolean isFirst) {
        // Without login data there is no openid to ask for the order with.
        if (StaticValue.getLoginBean() == null) {
            showMessageDialog("登录数据丢失，请重新登录");
            return;
        }
        if (!isFirst) {
            //点按钮
            btn_registe_user.setEnabled(false);
        }
        //点按钮也需要 获取数据
        showProgressDialog(isFirst ? "获取数据中" : "正在签到", "请稍候");
        // The openid is appended straight after str_wifi_list_url with no separator added here,
        // followed by the machine id parameter.
        String url = NetworkValue.URL.str_wifi_list_url +
                StaticValue.getLoginBean().getOpenid() + "&machineid=" + StaticValue.getMachinId(context);
        LogUtils.e(TAG, "url: " + url);

        mAsyncHttpClient.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String jsonStr = new String(responseBody);
                WifiListBean wifiListBean = mGson.fromJson(jsonStr, WifiListBean.class);
                LogUtils.e(TAG, "_3：jsonStr: " + jsonStr);
                LogUtils.e(TAG, "_3：wifiListBean: " + wifiListBean.toString());
                LogUtils.e(TAG, "_3：machineList:" + wifiListBean.getMachineIdList());
                if (wifiListBean.getError() == 0) {
                    LogUtils.e(TAG, "_3： 接口三调用完成，error 为0");
                    // Both counters are reset before the two uploads start, so each round counts
                    // its two replies from zero. The uploads run at the same time and may reply in
                    // either order.
                    suuccessStep = 0;
                    failureStep = 0;
                    upLoadWifiStateToServer(NetworkValue.URL.str_wifi_result_url_1, wifiListBean, isFirst);
                    upLoadWifiStateToServer(NetworkValue.URL.str_wifi_result_url_2, wifiListBean, isFirst);
                } else {
                    LogUtils.e(TAG, "_3： 接口三调用完成，error 为" + wifiListBean.getError());
                    LogUtils.i(TAG, "_3：message :" + wifiListBean.getMessage());

                    // A server error on the list ends the round with no uploads: both lights go
                    // red, the server message is shown, and the dialog and button are released
                    // here because closeProccessDialogAfter will not run.
                    showLeftLight(false);
                    showRightLight(false);


                    showToast(wifiListBean.getMessage());
                    hideProgressDialog();
                    btn_registe_user.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status code and body are shown only when a body exists, for example
                // "500,<body>". A failure with no body closes the dialog without any toast.
                if (responseBody != null && responseBody.length > 0) {
                    showToast(statusCode + "," + new String(responseBody));
                }
                hideProgressDialog();
                showLeftLight(false);
                showRightLight(false);
                btn_registe_user.setEnabled(true);
            }
        });
    }

    /**
     * 上传wifi状态给服务器
     *
     * @param url
     * @param wifiListBean
     * @param isFirst      判断是否是初始化，为true时，不跳转结果页面
     */
    public void upLoadWifiStateToServer(final String url, final WifiListBean wifiListBean, final boolean isFirst) {
        // A new HttpUtil is made per upload. The callbacks below reuse it for optionCommit.
        final HttpUtil httpUtil = new HttpUtil(context);
        //接口四，上传扫描过的wifi信息
        httpUtil.UpLoadWifiState(url, wifiListBean, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                String jsonStr = json.toString();
                WifiInfoBean wifiInfo = mGson.fromJson(jsonStr, WifiInfoBean.class);
                LogUtils.e(TAG, "_4: jsonStr: " + jsonStr);
                LogUtils.e(TAG, "_4: wifiInfo: " + wifiInfo.toString());

                //灯的状态
                if (wifiInfo.getError() == 0) {
                    LogUtils.e(TAG, "_4:  接口四调用完成，error 为0");
                    suuccessStep++;
                    // Called after the increment, so only the second reply of the round hides the
                    // dialog and re-enables the button.
                    closeProccessDialogAfter();

                    if (isFirst) {
                        // Each successful first-round upload adds its uuid and a comma. After both
                        // succeed the text reads like "u1,u2,", which is non-empty for the check
                        // in onClick.
                        StaticValue.UUID_Builder.append(wifiInfo.getUuid() + ",");
                        String type = StaticValue.getWifiInfoBean().getType();
                        if (TextUtils.isEmpty(type)) {
                            type = "签到";
                        } else if (type.equalsIgnoreCase("CO")) {
                            type = "签退";
                        } else {
                            type = "签到";
                        }
                        btn_registe_user.setText("点击" + type);
                    }

                    httpUtil.optionCommit("感应签到", "url:" + url + ",返回值类型：打卡成功", null);
                    // The url decides the slot: str_wifi_result_url_1 goes to the first bean and
                    // left light, and any other url to the second bean and right light.
                    if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {
                        StaticValue.setWifiInfoBean(wifiInfo);
                        showLeftLight(true);
                    } else {
                        StaticValue.setWifiInfoBean1(wifiInfo);
                        showRightLight(true);
                    }
                    //两次请求都返回后才会往下执行
                    if (suuccessStep + failureStep == 2) {
                        if (!isFirst) {
                            Intent intent = new Intent(FaceRegisteActivityTest.this, LivenessLoadingActivity.class);
                            FaceRegisteActivityTest.this.startActivity(intent);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "_4:  接口四调用完成，error 为" + wifiInfo.getError());
                    LogUtils.i(TAG, "_4：message :" + wifiInfo.getMessage());

                    failureStep++;
                    LogUtils.e(TAG, "第" + failureStep + "次的失败原因" + wifiInfo.getMessage());
                    closeProccessDialogAfter();

                    // On a button round each failed upload sends the face-result report, so two
                    // failures send it twice.
                    if (!isFirst) {
                        // TODO: 上报结果 ,五接口，这个应该放到人脸录入成功时上传
                        InterFiveUpload();
                    }

                    httpUtil.optionCommit("感应签到", "url:" + url + ",返回值类型：" + wifiInfo.getMessage(), null);
                    if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {//是左边的灯
                        showLeftLight(false);
                    } else {
                        showRightLight(false);
                    }
                    //如果是第2次失败返回的，直接跳到失败页面；另一个已成功时和成功后返回时一样开始做人脸识别
                    if (failureStep == 2) {
                        if (!isFirst) {
                            Intent intent = new Intent(FaceRegisteActivityTest.this, LivenessFailActivity.class);
                            intent.putExtra("message", wifiInfo.getMessage());
                            FaceRegisteActivityTest.this.startActivity(intent);
                        }
                    } else if (suuccessStep + failureStep == 2 && !isFirst) {
                        FaceRegisteActivityTest.this.startActivity(new Intent(FaceRegisteActivityTest.this, LivenessLoadingActivity.class));
                    }

                }

            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                // A request failure counts the same as a server error: it advances failureStep and
                // follows the same two-reply rules, with a fixed message for the failure screen.
                failureStep++;
                LogUtils.e(TAG, "第" + failureStep + "次的失败原因" + reason.getMsg());
                closeProccessDialogAfter();

                if (!isFirst) {
                    // TODO: 上报结果 ,五接口，这个应该放到人脸录入成功时上传
                    InterFiveUpload();
                }

                httpUtil.optionCommit("感应签到", "url:" + url + ",访问失败", null);
                if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {//如果是左边
                    showLeftLight(false);
                } else {
                    //这个是右边的，
                    showRightLight(false);
                }
                if (failureStep == 2) {
                    if (!isFirst) {
                        Intent intent = new Intent(FaceRegisteActivityTest.this, LivenessFailActivity.class);
                        intent.putExtra("message", "上传签到数据失败，请重试");
                        FaceRegisteActivityTest.this.startActivity(intent);
                    }
                } else if (suuccessStep + failureStep == 2 && !isFirst) {
                    FaceRegisteActivityTest.this.startActivity(new Intent(FaceRegisteActivityTest.this, LivenessLoadingActivity.class));
                }
            }
        });

    }

    /**
     * Acts only on the second reply of an upload round. For that round it is the only place that
     * hides the progress dialog and re-enables the button.
     */
    private void closeProccessDialogAfter() {
        if (suuccessStep + failureStep == 2) {
            hideProgressDialog();
            btn_registe_user.setEnabled(true);
        }
    }

    private void InterFiveUpload() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mGson = new Gson();
        // The device id from TelephonyManager is sent as machineid here, whereas getOrderInfo uses
        // StaticValue.getMachinId.
        String szImei = TelephonyMgr.getDeviceId();
        final RequestParams requestParams = new RequestParams();
        // Without login data no request is built or sent.
        if (StaticValue.getLoginBean() != null) {

            requestParams.add("openid", StaticValue.getLoginBean().getOpenid());
            requestParams.add("machineid", szImei);
            requestParams.add("checkin_detail_uuid", "");
            // Liveness and verify results are sent as the fixed value "2", with the uuid,
            // confidence, picture token and url left empty.
            requestParams.add("livenessResult", "2");
            requestParams.add("verifyResult", "2");
            requestParams.add("confidence", "");
            requestParams.add("idcard_picture_token", "");
            requestParams.add("picture_url", "");

            //获取定位的
            RequestPermission.askPermission(FaceRegisteActivityTest.this,
                    Manifest.permission.ACCESS_FINE_LOCATION, 1, new RequestPermission.OnPermissionListener() {
                        @Override
                        public void onSuccess(int requestCode) {
                            //重新加载一下定位
                            if (mBDLocationUtil != null) {
                                mBDLocationUtil.stop();
                                mBDLocationUtil = null;
                            }
                            mBDLocationUtil = new BDLocationUtil(FaceRegisteActivityTest.this, new BDLocationUtil.OnLocationGetListener() {
                                @Override
                                public void onLocationGet(BDLocation location) {
                                    String str_longitude = String.valueOf(location.getLongitude()); //经度
                                    String str_latitude = String.valueOf(location.getLatitude());//纬度

                                    // Coordinates are added only once a location arrives, so the
                                    // POST is sent from inside the location callback.
                                    requestParams.add("lon", str_longitude);
                                    requestParams.add("lat", str_latitude);
                                    Log.d("tag", requestParams.toString());
                                    //定位成功后上传数据
                                    mAsyncHttpClient.post(NetworkValue.URL.str_face_result_url, requestParams, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            LogUtils.e("Success_Fail", "*5上传数据成功");
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            LogUtils.e("Success_Fail", "*5上传数据失败");
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {
                            showLocationFailDialog();
                        }
                    });

        }

    }

    /**
     * 获取第1个wifi数据
     */
    private void getOrderFirst() {
        // Starts the first round only once, and only after the update step. It is reached from
        // updateFinish and from the Wi-Fi-enabled broadcast.
        if (!isLoadOnce) {
            if (isUpdateFinish) {
                isLoadOnce = true;
                // A new buffer is made only here, before the first round. Button rounds keep any
                // uuids already collected.
                StaticValue.UUID_Builder = new StringBuffer();//第一次进来，还没拿到uuid时才需要清除，第二次点开始失败时不能清除;第一次会调用接口4获得这个uuid的
                getOrderInfo(true);
            }
        }
    }

    @Override
    public void showLeftLight(boolean light) {
        // true shows the green icon and false the red one; the same rule holds for the right
        // light.
        if (light) {
            img_red_light1.setBackgroundResource(R.mipmap.signin_icon_green);
        } else {
            img_red_light1.setBackgroundResource(R.mipmap.signin_icon_red);
        }
    }

    @Override
    public void showRightLight(boolean light) {
        if (light) {
            img_red_light2.setBackgroundResource(R.mipmap.signin_icon_green);
        } else {
            img_red_light2.setBackgroundResource(R.mipmap.signin_icon_red);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // When the extra is missing it is read as false, which shows the not-yet-checked-in text.
        boolean success = intent.getBooleanExtra("success", false);
        if (success) {
            // The action name comes from the first bean's type: "CO", in any case, means sign-out
            // and anything else means sign-in.
            String type = StaticValue.getWifiInfoBean().getType();
            if (TextUtils.isEmpty(type)) {
                type = "签到";
            } else if (type.equalsIgnoreCase("CO")) {
                type = "签退";
            } else {
                type = "签到";
            }
            tv_message_time.setText("（您已" + type + "成功）");
            DialogUtil.createMessageDialog(context, "提醒",
                    "您已" + type + "成功，请退出应用", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            // After the dialog is confirmed, the activity finishes and the process
                            // ends.
                            System.exit(0);
                        }
                    }).show();
        } else
            tv_message_time.setText("（您还未签到）");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            //位置权限
            case 1: {
                // Only request code 1 is handled here. An empty result array, as when the request
                // is cancelled, shows nothing; otherwise a denied first result shows the settings
                // hint.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.createMessageDialog(FaceRegisteActivityTest.this, "请求权限失败", "请在设置-应用-" + StaticValue.getApplicationName(FaceRegisteActivityTest.this) + "-权限 里面开启允许获取地址,否则将无法签到", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not leave at once: confirming finishes the activity and ends the process,
        // while cancelling only closes the dialog.
        DialogUtil.createConfirmDialog(context, getString(R.string.str_warn), getString(R.string.str_exit_app), getString(R.string.str_sure), getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 广播接收者，用来接收网络状态的改变的
     */
    class MyNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra yields WIFI_STATE_DISABLING, which no case handles.
                // Only WIFI_STATE_ENABLED can start the first load.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtils.e(TAG, "wifi关闭");
                        break;
                    // Each enabled event re-checks Wi-Fi through the presenter. getOrderFirst
                    // ignores the event until the update step is done and after the first round
                    // has started.
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtils.e(TAG, "wifi打开");
                        if (pre.wifiIsOpen(FaceRegisteActivityTest.this)) {
                            getOrderFirst();
                        }
                        break;
                }
            }
        }
    }
}
