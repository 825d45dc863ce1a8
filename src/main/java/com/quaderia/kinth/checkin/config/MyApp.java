/*
 * Application subclass whose onCreate runs once per process start: it stores itself as a static
 * instance, starts Bugly crash reporting, reads the current network state into NetworkValue,
 * initializes the Baidu map SDK and JPush, and registers NetWorkReceiver for connectivity
 * broadcasts. A static list of BaseActivity objects lets finishAllActivities close every activity
 * that callers have added. getInstance returns null until onCreate has run.
 */
package com.quaderia.kinth.checkin.config;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.quaderia.kinth.checkin.receiver.NetWorkReceiver;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApp extends Application {

    private static MyApp appInstance = null;// Application对象

    private DisplayMetrics metrics = null;// 设备屏幕对象

    private BroadcastReceiver myNetReceiver;

    private static List<BaseActivity> mActivities;

    private Timer mTimer;
    private int mCount=0;

    private TimerTask mTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so getInstance returns this object from here on.
        appInstance = this;

        // With the checkin.server setting (runs and tests here), crash reports go to that server as well
        if (System.getProperty("checkin.server") != null) {
            CrashReport.setServerUrl(System.getProperty("checkin.server") + "/bugly");
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        myNetReceiver = new NetWorkReceiver();

        // Reads the network state once at startup, so NetworkValue holds a value before any
        // connectivity broadcast arrives.
        getConnective();

        SDKInitializer.initialize(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Registered on the Application itself, so it stays registered for as long as the process
        // lives.
        registerReceiver(myNetReceiver, mFilter);// 注册网络变化监听

    }

    /**
     * 获取存放activity的集合
     *
     * @return activity集合，首次调用时创建
     */
    public static List<BaseActivity> getActivities() {
        // Created on first use; the static list is shared by every caller, and adding or removing
        // entries is left to them.
        if (mActivities == null) {
            mActivities = new ArrayList<BaseActivity>();
        }
        return mActivities;
    }

    //关闭所有的activity
    public static void finishAllActivities() {
        // Skipped when getActivities has never created the list.
        if (mActivities != null) {
            for (BaseActivity activity : mActivities) {
                activity.finish();
            }
        }
    }

    /**
     * 检验网络是否连接
     */
    private void getConnective() {
        // 检验网络状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the check below
        // treats as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            NetworkValue.setNetWorkEnable(true);
            // State codes: 1 for Wi-Fi, 0 for any other connected type such as mobile data, and -1
            // when not connected.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                NetworkValue.setNetworkState(1);
            } else {
                NetworkValue.setNetworkState(0);
            }
            LogUtils.i(getClass().getName(), "网络连接上");
        } else {
            NetworkValue.setNetWorkEnable(false);
            NetworkValue.setNetworkState(-1);
        }
    }

    public static MyApp getInstance() {
        return appInstance;
    }

    /**
     * Null until setMetrics is called, because onCreate never fills it.
     */
    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }


}
