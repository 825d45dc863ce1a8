/*
 * Location check-in screen that gets the device's position, shows it on a Baidu map and sends it
 * to the server as a check-in. setupView reads the order info from the launching intent and stops
 * at a re-login dialog if no login data is stored. Otherwise it starts an update check and a
 * location request. getLocation asks for the permission, then starts a locator whose callback
 * converts each fix and stores it in the mLongitude, mLatitude and mAddress fields and in
 * StaticValue, and redraws the map. The send button later reads those fields in doSentLocation,
 * and useInterface sends the request and, on its navigating path, opens the liveness, success or
 * failure screen from the reply.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.WifiInfoBean;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessFailActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessLoadingActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessSuccessActivity;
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
import com.quaderia.kinth.checkin.util.mapadjust.CoordinateConversion;
import com.quaderia.kinth.checkin.util.mapadjust.Point;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * LBS地址签到界面
 *
 */
public class MapActivity extends BaseActivity implements View.OnClickListener, IUpdate {

    private Button mBtnLogout;
    private Button mBtnSent;
    private TextView mTvLocation;


    /**
     * Its pause, resume and destroy calls are forwarded from this activity's lifecycle methods at
     * the end of the class.
     */
    private MapView mMapView = null;

    private BaiduMap mBaiduMap;

    /**
     * At most one locator is kept: getLocation stops and drops the old one before creating a new
     * one, and onDestroy stops whichever is left.
     */
    private BDLocationUtil mBDLocationUtil;
    private TextView mTvName;
    /**
     * mLongitude, mLatitude and mAddress stay null until the first fix arrives; each later fix
     * overwrites them, and doSentLocation reads them as they stand.
     */
    private String mLongitude;
    private String mLatitude;
    private String mAddress;
    private HttpUtil mHttpUtil;
    /**
     * Order info passed in by the launching screen; only its timestamp is read, when the check-in
     * URL is built.
     */
    private WifiListBean mData;

    private ImageButton mBtnRefresh;
    private ImageButton mBtnFeedback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_map;
    }

    @Override
    public void initViews() {
        mMapView = (MapView) findViewById(R.id.mv_map_location);


        mBaiduMap = mMapView.getMap();
        // 初始化
        mTvName = (TextView) findViewById(R.id.tv_map_name);

        mBtnLogout = (Button) findViewById(R.id.btn_map_logout);
        mBtnSent = (Button) findViewById(R.id.btn_map_sent);
        mTvLocation = (TextView) findViewById(R.id.tv_map_location);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtnFeedback = (ImageButton) findViewById(R.id.btn_feedback);

        mBtnLogout.setOnClickListener(this);
        mBtnSent.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        // The caller must put a WifiListBean under the "orderinfo" extra for doSentLocation to
        // read it.
        mData = (WifiListBean) getIntent().getSerializableExtra("orderinfo");
        mHttpUtil = new HttpUtil(this);

        // Without a login bean, only the warning dialog is shown: the update check and location
        // request are skipped, and confirming logs out.
        if (StaticValue.getLoginBean() == null) {
            DialogUtil.createMessageDialog(context, "警告", "登录数据丢失，请重新登录", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doLogout();
                }
            }).show();
        } else {
            mTvName.setText("您好，" + StaticValue.getLoginBean().getName());

            // The IUpdate callback updateFinish also calls getLocation, so the location can be
            // requested a second time from there.
            CheckUpdateUtil.checkUpdate(this, mHttpUtil);
            getLocation();

        }


    }

    @Override
    public void onClick(View v) {
        // The refresh button repeats the whole permission and locator setup, and feedback opens
        // the question screen.
        switch (v.getId()) {
            case R.id.btn_map_logout:
                doLogout();
                break;
            case R.id.btn_map_sent:
                doSentLocation();
                break;
            case R.id.btn_refresh:
                getLocation();
                break;
            case R.id.btn_feedback:
                Intent intent = new Intent(this, QuestionActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks for fine location with request code 1. When granted, enables sending and starts a new
     * locator. When denied, shows the settings dialog and disables sending.
     */
    private void getLocation() {
        RequestPermission.askPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, 1, new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int requestCode) {
                showProgressDialog("获取位置信息中", "请稍候");
                mBtnSent.setEnabled(true);
                // The previous locator is stopped first so that only one listener keeps writing
                // fixes into the fields.
                if (mBDLocationUtil!=null){
                    mBDLocationUtil.stop();
                    mBDLocationUtil=null;
                }
                LocationClientOption opt = new LocationClientOption();
                // High accuracy mode, and the address is requested so that getAddrStr has text to
                // show and send.
                opt.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                opt.setIsNeedAddress(true);
                mBDLocationUtil = new BDLocationUtil(MapActivity.this, opt, new BDLocationUtil.OnLocationGetListener() {
                    @Override
                    public void onLocationGet(final BDLocation location) {
                        final String address = location.getAddrStr();
                        location.getTime();

                        // The raw fix goes through google_bd_encrypt before anything is stored, so
                        // the fields, StaticValue and the map all hold converted coordinates.
                        Point point = CoordinateConversion.google_bd_encrypt(location.getLatitude(),location.getLongitude());

                        mLongitude = String.valueOf(point.getLng());//经度
                        mLatitude = String.valueOf(point.getLat());//纬度

                        // These stored values are what the map centres on further down.
                        StaticValue.setLon(point.getLng());
                        StaticValue.setLat(point.getLat());

                        mAddress = address;

                        //定位后在地图上显示




                        runOnUiThread(new Runnable() {
                            // The map and text views are changed only inside this Runnable, which
                            // runOnUiThread posts to the UI thread.
                            @Override
                            public void run() {
                                // 开启定位图层
                                mBaiduMap.setMyLocationEnabled(true);


                                //处理在地图上的一些显示问题
                                Point point = CoordinateConversion.google_bd_encrypt(location.getLatitude(),location.getLongitude());

                                // This repeats the conversion from the same location, so the
                                // fields get the same values as above.
                                mLongitude = String.valueOf(point.getLng());//经度
                                mLatitude = String.valueOf(point.getLat());//纬度



                                // 构造定位数据
                                MyLocationData locData = new MyLocationData.Builder()
                                        .accuracy(location.getRadius())
                                        // 方向信息，顺时针0-360
                                        .direction(0)
                                        .latitude(point.getLat())
                                        .longitude(point.getLng())


                                        .build();
                                // 设置定位数据
                                mBaiduMap.setMyLocationData(locData);
                                // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）

                                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.addr_icon_addr);
                                // FOLLOWING mode, with direction enabled and the custom address
                                // icon as the marker.
                                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, currentMarker);
                                mBaiduMap.setMyLocationConfiguration(config);
                                // Zoom level 18, centred on the converted latitude and longitude
                                // just saved in StaticValue.
                                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom( new LatLng(StaticValue.getLat(),StaticValue.getLon()),18.0f);
                                mBaiduMap.animateMapStatus(msu);



                                mTvLocation.setText(address);
                                // The progress dialog opened when permission was granted is hidden
                                // only here, after a fix has been drawn.
                                hideProgressDialog();
                            }
                        });


                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // The dialog tells the user to enable the location permission in the system
                // settings for this app.
                showLocationFailDialog();
                // A later grant and refresh enables it again.
                mBtnSent.setEnabled(false);
            }
        });

    }

    public void showLocationFailDialog() {
        DialogUtil.createMessageDialog(context, "请求权限失败", "请在设置-应用-" + StaticValue.getApplicationName(this) +
                "-权限 里面开启允许获取地址,否则将无法登录", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void doLogout() {
        // Stored data is cleared before SignActivity opens, and finish removes this screen, so
        // Back does not return to it.
        StaticValue.clearData(this);
        Intent intent = new Intent(this, SignActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 上传位置信息
     */
    private void doSentLocation() {

        showProgressDialog("签到中", "请稍候...");


        // StaticValue must still hold the login bean; setupView only checks this when the screen
        // opens.
        String openid = StaticValue.getLoginBean().getOpenid();
        String mechineid = StaticValue.getMachinId(context);

        String lon = mLongitude;
        String lat = mLatitude;
        String formatted_address = mAddress;
        // Built by plain string concatenation, for example lon 116.4 and lat 39.9 give
        // "...&lon=116.4&lat=39.9&machineid=...". needFaceVerify comes from StaticValue's
        // WifiListBean, not from mData.
        String url = NetworkValue.URL.str_map_sign + "?openid=" + openid + "&lon=" + lon + "&lat=" + lat + "&machineid=" + mechineid + "&formatted_address=" + formatted_address + "&timestamp=" + mData.getTimestamp() + "&needFaceVerify="+StaticValue.getWifiListBean().getNeedFaceVerify();


        LogUtils.e(TAG, "地图接口url: " + url);

        // true selects the path that stores the reply as the main WifiInfoBean and opens the
        // result screen.
        useInterface(url, true);

    }

    /**
     * navigate selects the callback: true stores the result with setWifiInfoBean and navigates; false
     * stores it with setWifiInfoBean1 and opens no screen.
     */
    public void useInterface(String url,boolean navigate) {
        // On this path the reply is stored with setWifiInfoBean1, no screen opens, and OnFailure
        // does nothing.
        if (!navigate) {
            LogUtils.e("使用了地图接口", "url2");
            mHttpUtil.mapSign(url, new HttpBase.JsonObjectListener() {
                @Override
                public void OnSuccess(JSONObject json) {

                    hideProgressDialog();
                    String jsonStr = json.toString();
                    LogUtils.e(TAG, "jsonStr: " + jsonStr);
                    WifiInfoBean wifiInfo = new Gson().fromJson(jsonStr, WifiInfoBean.class);
                    StaticValue.setWifiInfoBean1(wifiInfo);
                    LogUtils.e(TAG, "wifiInfo1: " + wifiInfo.toString());

                }

                @Override
                public void OnFailure(HttpBase.ErrorReson reason) {

                }
            });
        } else {
            LogUtils.e("使用了地图接口", "url");
            mHttpUtil.mapSign(url, new HttpBase.JsonObjectListener() {
                @Override
                public void OnSuccess(JSONObject json) {
                    hideProgressDialog();
                    String jsonStr = json.toString();
                    LogUtils.e(TAG, "jsonStr: " + jsonStr);
                    final WifiInfoBean wifiInfo = new Gson().fromJson(jsonStr, WifiInfoBean.class);
                    StaticValue.setWifiInfoBean(wifiInfo);
                    LogUtils.e(TAG, "wifiInfo: " + wifiInfo.toString());



                    // Success needs error 0 and checkin_result from 1 to 4 inclusive. A result of
                    // 0 or 5 with error 0 still goes to the failure page.
                    if (wifiInfo.getError() == 0 && wifiInfo.getCheckin_result() >= 1 && wifiInfo.getCheckin_result() <5) {
                        //签到成功，根据 needFaceVerify 判断是否需要进行面容核实
                        if (StaticValue.getWifiListBean().getNeedFaceVerify() == 1) {
                            //跳转到活体检测界面
                            Intent intent = new Intent(MapActivity.this, LivenessLoadingActivity.class);
                            startActivity(intent);
                        } else {
                            //不需要进行人脸核实，直接签到成功
                            //跳转到成功界面
                            Intent intent = new Intent(MapActivity.this, LivenessSuccessActivity.class);
                            // sign_type true is the flag this screen passes to the success page;
                            // the failure calls below pass true as well.
                            intent.putExtra("sign_type", true);
                            startActivity(intent);
                        }
                    }else {
                        //签到失败页
                        LivenessFailActivity.startSelf(context, true,wifiInfo.getMessage());
                    }




                }

                @Override
                public void OnFailure(HttpBase.ErrorReson reason) {
                    // A request failure leads to the same failure page, with the error reason's
                    // message.
                    hideProgressDialog();
                    LivenessFailActivity.startSelf(context, true, reason.getMsg());
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Teardown turns off the location layer, destroys the map view and stops the current
        // locator if one exists.
        super.onDestroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (mBDLocationUtil != null) {
            mBDLocationUtil.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume pass the host's lifecycle on to the MapView.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    public void updateFinish() {
        // Each time the update check reports back, the location request runs again.
        getLocation();
    }
}
