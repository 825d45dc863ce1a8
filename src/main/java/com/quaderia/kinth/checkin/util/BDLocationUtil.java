/*
 * Wraps the Baidu LocationClient: each constructor registers a listener and starts locating
 * straight away, using either the supplied options or high-accuracy mode. For each fix, the
 * listener converts the coordinates with CoordinateConversion.google_bd_encrypt and stores the
 * converted longitude and latitude in the fields and in StaticValue. It then passes the
 * unconverted BDLocation to the caller's OnLocationGetListener. stop unregisters the listener and
 * stops the client.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaderia.kinth.checkin.util.mapadjust.CoordinateConversion;
import com.quaderia.kinth.checkin.util.mapadjust.Point;

/***
 * describe:封装百度定位sdk
 */

public class BDLocationUtil {

    /**
     * Created in both constructors, so it is not null after construction; the null check in start
     * is only a guard.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener mBDLocationListener;
    private String str_longitude;//经度
    private String str_latitude;//纬度
    private Context context;
    private String TAG = "BDLocationUtil";

    private OnLocationGetListener mOnLocationGetListener; //定位结果回调接口

    /**
     * Uses the caller's options as given and starts locating immediately; no separate start call
     * is needed.
     */
    public BDLocationUtil(Context context, LocationClientOption mOption, OnLocationGetListener mOnLocationGetListener) {
        this.context = context;
        mLocationClient = new LocationClient(context);     //声明LocationClient类
        mBDLocationListener = new MyLocationListener();    //声明定位监听类
        this.mOnLocationGetListener = mOnLocationGetListener;

        mLocationClient.registerLocationListener(mBDLocationListener);    //注册监听函数

        mLocationClient.setLocOption(mOption);
        mLocationClient.start();
    }

    public BDLocationUtil(Context context, OnLocationGetListener onLocationGetListener) {
        this.context = context;
        mLocationClient = new LocationClient(context);     //声明LocationClient类
        mBDLocationListener = new MyLocationListener();    //声明定位监听类
        this.mOnLocationGetListener = onLocationGetListener;

        mLocationClient.registerLocationListener(mBDLocationListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        // Without supplied options, only the high-accuracy mode is set; everything else keeps the
        // LocationClientOption defaults.
        LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
        option.setLocationMode(tempMode);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public void start() {
        if (null != mLocationClient)
            mLocationClient.start();
    }

    public void stop() {
        mLocationClient.unRegisterLocationListener(mBDLocationListener);
        mLocationClient.stop();
    }


    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.i(TAG, "onReceiveLocation: （经度，纬度）（" + location.getLongitude() + "，" + location.getLatitude() + "）");
            // The converter takes latitude first, then longitude, the reverse of the log line
            // above.
            Point tempPoint = CoordinateConversion.google_bd_encrypt(location.getLatitude(), location.getLongitude());
            str_longitude = String.valueOf(tempPoint.getLng());
            str_latitude = String.valueOf(tempPoint.getLat());
            // Publishes the converted values app-wide, so other code reading StaticValue sees the
            // adjusted position, not the raw fix.
            StaticValue.setLon(tempPoint.getLng());
            StaticValue.setLat(tempPoint.getLat());
            Log.i(TAG, "onReceiveLocation:改变后 （经度，纬度）（" + tempPoint.getLng() + "，" + tempPoint.getLat() + "）");


            // The callback receives the raw BDLocation, not the converted point; callers wanting
            // adjusted coordinates must read StaticValue.
            if (mOnLocationGetListener != null)
                mOnLocationGetListener.onLocationGet(location);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            // Hot-spot messages are only logged and do not reach the callback.
            Log.i(TAG, "onReceiveLocation2: " + s);
        }
    }

    /**
     * interface:OnLocationGetListener
     * describe:定位获取结果回调接口
     */

    public interface OnLocationGetListener {
        void onLocationGet(BDLocation bdLocation);
    }
}
