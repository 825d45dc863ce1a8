/*
 * Runs the check-in screen: on first start it silently uploads the device's WiFi check-in data
 * (the WifiListBean from the "orderinfo" extra) to two endpoints in parallel, and turns one status
 * light green or red per endpoint. A tap on the check-in button then either repeats the upload for
 * real or, if an earlier upload already returned a uuid, goes straight to face verification or the
 * success screen. Both replies update shared counters, and only when their total reaches two is
 * the progress dialog closed and the next screen chosen. Login data, the two result beans, the
 * uuid buffer, the load-once flag and the session start time all live in StaticValue and are
 * shared with other screens. A later intent carrying the final result shows the outcome and offers
 * to exit the app.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.quaderia.kinth.checkin.util.HeartBeatUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 感应签到界面
 * 上传签到数据，并根据结果跳转到活体检测或打卡异常界面
 *
 */

public class FaceRegisteActivity extends BaseActivity implements FaceRegisteActInter,
        View.OnClickListener, Serializable, IUpdate {

    /**
     * Built in initViews with this activity; only its wifiIsOpen check is used here, to decide
     * between the failure screen and the WiFi prompt.
     */
    FaceRegistPreInter pre;
    private Button btn_registe_user;
    private Button btn_reset_user;
    private TextView tv_message_time;
    private TextView tv_message_name;
    private ImageView img_red_light1;
    private ImageView img_red_light2;

    private Gson mGson;
    /**
     * Read from the "orderinfo" extra; it is the payload of both uploads, and its needFaceVerify
     * value (1 or 0) picks the next screen; any other value starts nothing.
     */
    private WifiListBean mWifiListBean;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Created only inside InterFiveUpload; stopped in onDestroy when present so location updates
     * do not outlive the activity.
     */
    private BDLocationUtil mBDLocationUtil;
    // 更新检查是否完成
    private boolean isUpdateFinish;
    // 记录两个接口的失败、成功次数
    private int failureStep = 0;
    /**
     * Both counters are reset at the start of getOrderInfo, and their sum reaching 2 is the signal
     * that both endpoint replies have arrived, whether each succeeded, failed on the server or
     * failed on the network.
     */
    private int suuccessStep = 0;
    public boolean isLoadOnce;
    /**
     * Sends a heartbeat packet when the screen is created, when it restarts and on each check-in
     * tap.
     */
    private HeartBeatUtil heartBeatUtil;
    private ImageButton mBtnFeedback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_regiest;
    }

    @Override
    public void initViews() {
        //心跳包
        heartBeatUtil = new HeartBeatUtil(context);
        // The first heartbeat goes out before any view is bound.
        heartBeatUtil.sendPalpitatePack(context);

        // 获取wifi签到中的WifiListBean对象
        mWifiListBean = (WifiListBean) getIntent().getSerializableExtra("orderinfo");
        // Fresh beans replace whatever a previous pass left in StaticValue, with result 0 and
        // empty address and time, so readers of StaticValue see these blanks until a successful
        // upload stores the server's bean for that endpoint.
        WifiInfoBean wifiInfo_test = new WifiInfoBean();
        WifiInfoBean wifiInfo_test1 = new WifiInfoBean();
        StaticValue.setWifiInfoBean(wifiInfo_test);
        StaticValue.setWifiInfoBean1(wifiInfo_test1);
        StaticValue.getWifiInfoBean().setCheckin_result(0);
        StaticValue.getWifiInfoBean().setAddress("");
        StaticValue.getWifiInfoBean().setCheckin_time("");
        StaticValue.getWifiInfoBean1().setCheckin_result(0);
        StaticValue.getWifiInfoBean1().setAddress("");
        StaticValue.getWifiInfoBean1().setCheckin_time("");

        //检查app更新
        CheckUpdateUtil.checkUpdate(this, new HttpUtil(this));

        mBtnFeedback = (ImageButton) findViewById(R.id.btn_feedback);
        tv_message_name = (TextView)findViewById(R.id.tv_message_name);
        tv_message_time = (TextView)findViewById(R.id.tv_message_times);
        btn_reset_user = (Button) findViewById(R.id.btn_change_user);
        btn_registe_user = (Button) findViewById(R.id.btn_registe);
        img_red_light1 = (ImageView) findViewById(R.id.img_light1);
        img_red_light2 = (ImageView) findViewById(R.id.img_light2);

        // Used only by the location upload in InterFiveUpload.
        mAsyncHttpClient = new AsyncHttpClient();
        mGson = new Gson();

        mBtnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuestionActivity.class);
                startActivity(intent);
            }
        });


        // Must exist before any callback that calls pre.wifiIsOpen, such as updateFinish or the
        // WiFi receiver.
        pre = new FaceRegistePre(this);
        btn_registe_user.setOnClickListener(this);
        btn_reset_user.setOnClickListener(this);


        // Without login data only a dismissable warning is shown; the greeting and status text
        // keep their layout defaults.
        if (StaticValue.getLoginBean() == null) {
            DialogUtil.createMessageDialog(
                    context,
                    "警告",
                    "登录数据丢失，请重新登录",
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).show();
        } else {
            // The status line starts as "not yet checked in" and is changed only by onNewIntent.
            tv_message_name.setText("您好，" + StaticValue.getLoginBean().getName());
            tv_message_time.setText("（您还未签到）");
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e("Restart activity","。。。。。。");
        heartBeatUtil.sendPalpitatePack(context);

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("启动activity","。。。。。。");
        // Only the first onStart after StaticValue.startCount was set records time1, the start of
        // the 20-minute window that the check-in tap measures; clearing the flag keeps later
        // restarts from moving that start forward.
        if(StaticValue.startCount==true){
            Date time1 = new Date();
            StaticValue.setTime1(time1);
            LogUtils.e("进入wifi签到界面时的系统时间：",time1.toString());
        }
        StaticValue.startCount = false;
        LogUtils.e("一进来","。。。");
        // Runs on every start, but getOrderFirst does nothing once StaticValue.isLoadOnce is true,
        // so the initial upload happens once per load cycle.
        getOrderFirst();
    }

    @Override
    public void updateFinish() {
        isUpdateFinish = true;
        // getOrderFirst runs whichever WiFi state is reported; after the first load it is a no-op.
        if (pre.wifiIsOpen(this)) {
            getOrderFirst();
        } else {
            getOrderFirst();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and unregisters the WiFi receiver only if they were created.
        if (mBDLocationUtil != null) {
            mBDLocationUtil.stop();
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
        // Clearing the shared flag lets the next instance of this screen run its initial upload
        // again.
        StaticValue.isLoadOnce = false;
        super.onDestroy();
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        // 百度定位 版本6.0以上获取打卡位置权限权限
        RequestPermission.askPermission(FaceRegisteActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
                1, new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int code) {

            }

            @Override
            public void onFailure(String message) {

                showLocationFailDialog();
            }
        });
    }

    /**
     * Broadcast Receiver for Wifi changes
     */
    MyNetworkReceiver mNetworkReceiver;

    /**
     * Reacts to WiFi being turned on by trying the initial upload, which is skipped if it already
     * ran.
     */
    class MyNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing state extra defaults to DISABLING, which matches neither case below,
                // so such broadcasts are ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLING);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtils.e(TAG, "wifi打开");
                        if (pre.wifiIsOpen(FaceRegisteActivity.this)) {
                            getOrderFirst();
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtils.e(TAG, "wifi关闭");
                        break;
                }
            }
        }

    }


    @Override
    public void showWifiWrongDialog() {
        // Shown when both uploads failed on a real check-in while WiFi is off, since the device
        // cannot be detected without it.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_signal_wifi_off)
                .setTitle("请打开Wifi，否则您的设备将无法被感应到")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void showLocationFailDialog() {
        // Shared refusal message for every location permission request in this screen.
        DialogUtil.createMessageDialog(
                context,
                "请求权限失败",
                "请在设置-应用-" + StaticValue.getApplicationName(FaceRegisteActivity.this) + "-权限 里面开启允许获取地址," +
                        "否则将无法登录",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 切换签到用户
            case R.id.btn_change_user:
                //清空SharedPreferences中的数据
                StaticValue.clearData(this);
                // Saved data was just cleared, so the user is sent to the sign-in screen and this
                // screen finishes, keeping back navigation from returning here.
                Intent intent = new Intent(FaceRegisteActivity.this, SignActivity.class);
                startActivity(intent);
                finish();

                break;
            // 进行签到操作
            case R.id.btn_registe:
                heartBeatUtil.sendPalpitatePack(context);

                // time2 marks the tap; the gap from time1 is split into whole days, hours and
                // minutes, each truncated.
                Date time2 = new Date();
                StaticValue.setTime2(time2);
                LogUtils.e("点击wifi签到时的系统时间：",StaticValue.getTime2().toString());

                // Example: 1,500,000 ms gives days 0, hours 0, minutes 25, which fails the check
                // below; 1,259,000 ms gives minutes 20 and passes, so anything under 21 whole
                // minutes is accepted. A negative gap also passes, as all three parts are then at
                // most zero.
                long diff = StaticValue.getTime2().getTime() - StaticValue.getTime1().getTime();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
                LogUtils.e("", "" + days + "天" + hours + "小时" + minutes + "分");

                // Only a tap within the window may check in; otherwise the user is asked to log in
                // again.
                if(days<=0 && hours<=0 && minutes<=20) {
                    // 百度定位 版本6.0以上获取打卡位置权限权限
                    RequestPermission.askPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                            1, new RequestPermission.OnPermissionListener() {
                                @Override
                                public void onSuccess(int code) {
                                    LogUtils.e(TAG, StaticValue.UUID_Builder.toString());
                                    // UUID_Builder gets a uuid for every successful upload, so an
                                    // empty buffer means the initial load got no success and the
                                    // real check-in upload must run now; a non-empty buffer skips
                                    // uploading and goes straight to the next step.
                                    if (TextUtils.isEmpty(StaticValue.UUID_Builder.toString())) {
                                        getOrderInfo(false);
                                    } else {
                                        // needFaceVerify 1 leads to liveness detection, 0 to the
                                        // success screen directly.
                                        if (mWifiListBean.getNeedFaceVerify() == 1) {

                                            Intent intent = new Intent(FaceRegisteActivity.this, LivenessLoadingActivity.class);
                                            startActivity(intent);

                                        } else if (mWifiListBean.getNeedFaceVerify() == 0) {
                                            Intent intent = new Intent(FaceRegisteActivity.this, LivenessSuccessActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(String message) {
                                    showLocationFailDialog();
                                }
                            });
                }else{
                    LogUtils.e("登录超时了",hours+":"+minutes);
                    // The dialog opens the sign-in screen but leaves this activity in the back
                    // stack.
                    new AlertDialog.Builder(this)
                            .setTitle("登录超时了，请重新登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, SignActivity.class);
                                    startActivity(intent);
                                }
                            }).create().show();
                }
                break;
        }
    }

    // 接口四
    private void getOrderInfo(boolean isFirst) {
        // isFirst true is the silent upload on entry; false is the user's check-in, during which
        // the button stays disabled until both replies arrive.
        if (!isFirst) { // 如果不是isFist的话，就禁用btn
            btn_registe_user.setEnabled(false);
        }
        // The dialog stays up until closeProccessDialogAfter sees both replies.
        showProgressDialog(isFirst ? "获取数据中" : "正在签到", "请稍候");
        suuccessStep = 0;
        failureStep = 0;

        if (isFirst) {
            // StaticValue.source true labels the button as check-in, false as check-out.
            String s = StaticValue.source ? "签到" : "签退";
            btn_registe_user.setText("点击" + s);
        }

        // The two requests run in parallel and may answer in either order; each reply uses its URL
        // to pick its light and its StaticValue bean.
        upLoadWifiStateToServer(NetworkValue.URL.str_wifi_result_url_1, mWifiListBean, isFirst);
        upLoadWifiStateToServer(NetworkValue.URL.str_wifi_result_url_2, mWifiListBean, isFirst);
    }

    //接收接口的json返回值
    public void upLoadWifiStateToServer(final String url, final WifiListBean wifiListBean, final boolean isFirst) {
        // A separate HttpUtil per request; it also sends an operation log line for every outcome.
        final HttpUtil httpUtil = new HttpUtil(context);
        httpUtil.UpLoadWifiState(url, wifiListBean, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                String jsonStr = json.toString();
                // The JSON reply is mapped onto WifiInfoBean, and its error field decides success
                // (0) or failure.
                WifiInfoBean wifiInfo = mGson.fromJson(jsonStr, WifiInfoBean.class);
                LogUtils.e(TAG, "_4: jsonStr: " + jsonStr);
                LogUtils.e(TAG, "_4: wifiInfo: " + wifiInfo.toString());

                if (wifiInfo.getError() == 0) {// 打卡成功
                    LogUtils.e(TAG, "_4:  接口四调用完成，error 为0");
                    // Each success appends its uuid and a comma; two successes give "u1,u2,". A
                    // non-empty buffer later lets a tap skip the upload.
                    StaticValue.UUID_Builder.append(wifiInfo.getUuid() + ",");
                    suuccessStep++;
                    // Does nothing unless this reply is the second one.
                    closeProccessDialogAfter();
                    httpUtil.optionCommit("感应签到", "url:" + url + ",返回值类型：打卡成功", null);
                    //设置签到提示灯变绿
                    if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {
                        // The endpoint-1 bean is the one onNewIntent later reads to tell check-in
                        // from check-out.
                        StaticValue.setWifiInfoBean(wifiInfo);
                        showLeftLight(true);
                    } else {
                        StaticValue.setWifiInfoBean1(wifiInfo);
                        showRightLight(true);
                    }
                    // Only when this success is the second reply and the call came from a tap does
                    // the flow move on; if a failure arrives last, the failure branches make the
                    // same move through startLiveness.
                    if (suuccessStep + failureStep == 2) {
                        LogUtils.e("看isFist的值：",""+isFirst);
                        if (!isFirst) {
                            if (wifiListBean.getNeedFaceVerify() == 1) {

                                Intent intent = new Intent(FaceRegisteActivity.this, LivenessLoadingActivity.class);
                                startActivity(intent);

                            } else if (wifiListBean.getNeedFaceVerify() == 0) {

                                Intent intent = new Intent(FaceRegisteActivity.this, LivenessSuccessActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                } else {// 打卡失败
                    LogUtils.e(TAG, "_4:  接口四调用完成，error 为" + wifiInfo.getError());
                    LogUtils.i(TAG, "_4：message :" + wifiInfo.getMessage());
                    // A server-side error counts toward the two replies just like a success.
                    failureStep++;
                    LogUtils.e(TAG, "第" + failureStep + "次的失败原因" + wifiInfo.getMessage());
                    closeProccessDialogAfter();
                    httpUtil.optionCommit("感应签到", "url:" + url + ",返回值类型：" + wifiInfo.getMessage(), null);

                    //设置签到提示灯变红
                    if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {
                        showLeftLight(false);
                    } else {
                        showRightLight(false);
                    }

                    // Both endpoints failed: on the initial load only the red lights remain; on a
                    // tap the failure screen opens if WiFi is on, otherwise the user is asked to
                    // enable it.
                    if (failureStep == 2) {
                        if (isFirst) {
                            return;
                        }
                        // 跳转到打卡异常界面
                        if (pre.wifiIsOpen(context)) {// wifi已经开着了，跳转到打卡异常界面
                            // type true 是签到 false 是签退

                            LivenessFailActivity.startSelf(context, wifiListBean.getType().equals("CI"), wifiListBean.getNoRecordTooltip());
                        } else {
                            showWifiWrongDialog();
                        }
                    } else if (suuccessStep + failureStep == 2 && !isFirst) {
                        startLiveness(wifiListBean);
                    }

                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                // A network failure counts toward the two replies, the same as a server error.
                failureStep++;
                LogUtils.e(TAG, "第" + failureStep + "次的失败原因" + reason.getMsg());
                closeProccessDialogAfter();
                httpUtil.optionCommit("感应签到", "url:" + url + ",访问失败", null);
                //设置签到提示灯变红
                if (url.equals(NetworkValue.URL.str_wifi_result_url_1)) {
                    showLeftLight(false);
                } else {
                    showRightLight(false);
                }

                // On the initial load network failures are ignored; on a tap, two failures open
                // the failure screen with a fixed network message.
                if (failureStep == 2) {
                    if (isFirst) { // 第一次请求接口是不考虑网络失败的情况的
                        return;
                    }
                    // 跳转到打卡异常界面
                    // type true 是签到 false 是签退
                    LivenessFailActivity.startSelf(context, wifiListBean.getType().equals("CI"), "网络原因，上传签到数据失败，请重试");
                } else if (suuccessStep + failureStep == 2 && !isFirst) {
                    startLiveness(wifiListBean);
                }
            }
        });
    }

    // 另一个接口已打卡成功、这个后返回失败时，和成功后返回时一样进入人脸识别或打卡结果
    private void startLiveness(WifiListBean wifiListBean) {
        if (wifiListBean.getNeedFaceVerify() == 1) {
            startActivity(new Intent(FaceRegisteActivity.this, LivenessLoadingActivity.class));
        } else if (wifiListBean.getNeedFaceVerify() == 0) {
            startActivity(new Intent(FaceRegisteActivity.this, LivenessSuccessActivity.class));
        }
    }

    // 关闭进度条
    private void closeProccessDialogAfter() {
        // Only after both replies is the dialog hidden and the button re-enabled, since either
        // reply may come last.
        if ((suuccessStep + failureStep) == 2) {
            hideProgressDialog();
            btn_registe_user.setEnabled(true);
        }
    }

    /**
     * 接口5使用的上传数据的网络请求，附带定位信息上传到服务器
     */

    private void InterFiveUpload() {
        TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        mGson = new Gson();
        final String szImei = TelephonyMgr.getDeviceId();
        final RequestParams requestParams = new RequestParams();

        if (StaticValue.getLoginBean() != null) {
            requestParams.add("openid", StaticValue.getLoginBean().getOpenid());
            requestParams.add("machineid", szImei);
            requestParams.add("checkin_detail_uuid", "");
            requestParams.add("livenessResult", "2");
            requestParams.add("verifyResult", "2");
            requestParams.add("confidence", "");
            requestParams.add("idcard_picture_token", "");
            requestParams.add("picture_url", "");

            // 百度定位 版本6.0以上获取打卡位置权限权限
            RequestPermission.askPermission(FaceRegisteActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
                    1, new RequestPermission.OnPermissionListener() {
                @Override
                public void onSuccess(int code) {
                    if (mBDLocationUtil != null) {
                        mBDLocationUtil.stop();
                        mBDLocationUtil = null;
                    }
                    mBDLocationUtil = new BDLocationUtil(FaceRegisteActivity.this, new BDLocationUtil.OnLocationGetListener() {
                        @Override
                        public void onLocationGet(BDLocation location) {
                            String str_longitude = String.valueOf(location.getLongitude()); // 经度
                            String str_latitude = String.valueOf(location.getLatitude()); // 纬度
                            requestParams.add("lon", str_longitude);
                            requestParams.add("lat", str_latitude);
                            Log.d("tag", requestParams.toString());
                            mAsyncHttpClient.post(NetworkValue.URL.str_face_result_url,
                                    requestParams, new AsyncHttpResponseHandler() {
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

    // 开始 获取orderInfo
    private void getOrderFirst() {
        // The shared flag makes this run only once until onDestroy clears it; a new uuid buffer is
        // started so only this load's successes count.
        if (StaticValue.isLoadOnce == false) {
            StaticValue.isLoadOnce = true;
            StaticValue.UUID_Builder = new StringBuffer();
            getOrderInfo(true);
            LogUtils.e("有调用吗", "。。。第一次");
        }
    }

    @Override
    //设置签到提示灯颜色
    public void showLeftLight(boolean light) {

        // Green marks a successful reply from endpoint 1, red a server or network failure.
        if (light) {
            img_red_light1.setBackgroundResource(R.mipmap.signin_icon_green);
        } else {
            img_red_light1.setBackgroundResource(R.mipmap.signin_icon_red);
        }
    }

    @Override
    //设置签退提示灯颜色
    public void showRightLight(boolean light) {

        // Same meaning as the left light, for endpoint 2.
        if (light) {
            img_red_light2.setBackgroundResource(R.mipmap.signin_icon_green);
        } else {
            img_red_light2.setBackgroundResource(R.mipmap.signin_icon_red);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Another screen returns here with a "success" extra; without it the status line goes back
        // to "not yet checked in".
        boolean success = intent.getBooleanExtra("success", false);

        if (success) {
            // The label comes from the endpoint-1 bean: "CO" in any case means check-out; an empty
            // or any other value means check-in.
            String type = StaticValue.getWifiInfoBean().getType();
            if (TextUtils.isEmpty(type)) {
                type = "签到";
            } else {
                if (type.equalsIgnoreCase("CO")) {
                    type = "签退";
                } else {
                    type = "签到";
                }
            }

            tv_message_time.setText("（您已" + type + "成功）");

            DialogUtil.createMessageDialog(
                    context,
                    "提醒",
                    "您已" + type + "成功，请退出应用",
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming finishes this screen and then ends the whole process with
                            // System.exit(0).
                            FaceRegisteActivity.this.finish();
                            System.exit(0);
                        }
                    }
            ).show();
        } else {
            tv_message_time.setText("（您还未签到）");
        }
    }


    // 定位权限申请完成的回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1 is the location request made in this screen; other codes go to the superclass.
        switch (requestCode) {
            case 1:
                // Only an explicit denial shows the hint; an empty result array, as when the
                // request is cancelled, does nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.createMessageDialog(
                            FaceRegisteActivity.this,
                            "请求权限失败",
                            "请在设置-应用-" +
                                    StaticValue.getApplicationName(FaceRegisteActivity.this) +
                                    "-权限 里面开启允许获取地址," +
                                    "否则将无法签到",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back never simply pops this screen: confirming exits the process, cancelling just closes
        // the dialog.
        DialogUtil.createConfirmDialog(
                context,
                getString(R.string.str_warn),
                getString(R.string.str_exit_app),
                getString(R.string.str_sure),
                getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FaceRegisteActivity.this.finish();
                        System.exit(0);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

}
