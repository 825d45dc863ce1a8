/*
 * Shares process-wide state between screens and requests: login and shift beans, the device id,
 * location, upload flags, liveness data and the ad links. It also reads saved settings, Wi-Fi
 * state and the device MAC address. All fields are static and last until the process ends;
 * clearData resets just the saved worker number and device id and the in-memory device id and
 * login bean. Readers depend on call order; LivenessActivity, for example, needs bestPicUrl and
 * either UUID_Builder or the WifiInfoBean uuid set before it posts its record.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.bean.WifiInfoBean;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.config.MyApp;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;

/**
 * 进程内共享的数据和工具方法。普通静态字段，没有加锁。
 */
public class StaticValue {

    // 感应签到成功后收集的 uuid，以逗号结尾
    public static StringBuffer UUID_Builder = new StringBuffer();
    // 三份数据是否还没有上传成功：0 人脸图片，1 环境图片，2 校验数据
    public static boolean isFail0, isFail, isFail2;
    // 0 上传中，1 上传失败，2 已提交
    public static int isUploadSuccess;
    // 感应签到界面是否已加载过一次数据
    public static boolean isLoadOnce;
    // 活体检测得到的数据和上传后的地址
    public static String delta;
    public static byte[] bestPic;
    public static byte[] envPic;
    /**
     * Read by LivenessActivity as picture_url; null until set.
     */
    public static String bestPicUrl;
    public static String envPicUrl;
    public static String deltaUrl;
    // 当前班次是签到(type CI)还是签退
    public static boolean source;
    // 是否第一次进入感应签到界面
    public static boolean startCount = true;
    // 广告图片和点击地址
    public static String adPicUrl;
    public static String adClickUrl;

    /**
     * Null until setLoginBean and again after clearData; HttpUtil.openid() copes with null, but
     * getOrderInfo does not.
     */
    private static LoginBean loginBean;
    private static WifiListBean wifiListBean;
    private static WifiInfoBean wifiInfoBean;
    /**
     * A second slot for a WifiInfoBean, separate from wifiInfoBean; only wifiInfoBean is read by
     * LivenessActivity.
     */
    private static WifiInfoBean wifiInfoBean1;
    /**
     * In-memory device id that takes priority over the saved one; null means getMachinId falls
     * back to the saved machine_id.
     */
    private static String machineId;
    private static String appVersion;
    private static double lon;
    private static double lat;
    private static Date time1;
    private static Date time2;
    private static int verifyResultType;
    private static String verifyResultMsg;
    // 等待人脸比对结果推送的时间，单位秒
    private static int waitingTime;
    private static boolean isPush;
    private static boolean isOcrSuccess;

    public static SharedPreferences getSharedPreferences(Context context) {
        // Private to this app; worker_no and machine_id are the keys removed by clearData.
        return context.getSharedPreferences("conference", Context.MODE_PRIVATE);
    }

    /**
     * 清除保存的工号、设备号和登录信息
     */
    public static void clearData(Context context) {
        // apply writes to disk later but updates the in-memory copy at once, so a getMachinId
        // right after this returns "".
        getSharedPreferences(context).edit().remove("worker_no").remove("machine_id").apply();
        machineId = null;
        loginBean = null;
    }

    /**
     * 设置过的设备号，没有则取保存的 machine_id
     */
    public static String getMachinId(Context context) {
        if (machineId != null) {
            return machineId;
        }
        // Returns "" when nothing is saved, so requests then carry an empty machineid.
        return getSharedPreferences(context).getString("machine_id", "");
    }

    public static void setMachineId(String machineId) {
        StaticValue.machineId = machineId;
    }

    public static boolean isWifiOpen(Context context) {
        // Uses the application context for the system service, so the manager is not tied to an
        // activity; a missing service counts as Wi-Fi off.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 本机 wlan0 的 MAC 地址，读不到时取 WifiManager 给出的地址
     */
    public static String getMacAddr() {
        try {
            // Any exception here, including a null interface list, is caught and falls through to
            // the WifiManager path below.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = ni.getHardwareAddress();
                // Interfaces without a hardware address are skipped, even when named wlan0.
                if (ni.getName().equalsIgnoreCase("wlan0") && bytes != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : bytes) {
                        // %02x on a byte prints two lowercase hex digits, so {0x0a, (byte) 0xbc}
                        // gives "0a:bc:".
                        mac.append(String.format("%02x:", b));
                    }
                    // Cuts the trailing colon, so six bytes give 17 characters.
                    return mac.substring(0, mac.length() - 1);
                }
            }
        } catch (Exception e) {
            LogUtils.e("StaticValue", "读取MAC地址失败：" + e);
        }
        WifiManager wifiManager = (WifiManager) MyApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Returns "" when neither source gives an address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getMac() {
        // Same result as getMacAddr.
        return getMacAddr();
    }

    public static String getApplicationName(Context context) {
        // Returns the label shown for the app, loaded from the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static LoginBean getLoginBean() {
        return loginBean;
    }

    public static void setLoginBean(LoginBean loginBean) {
        StaticValue.loginBean = loginBean;
    }

    public static WifiListBean getWifiListBean() {
        return wifiListBean;
    }

    public static void setWifiListBean(WifiListBean wifiListBean) {
        StaticValue.wifiListBean = wifiListBean;
    }

    public static WifiInfoBean getWifiInfoBean() {
        return wifiInfoBean;
    }

    public static void setWifiInfoBean(WifiInfoBean wifiInfoBean) {
        StaticValue.wifiInfoBean = wifiInfoBean;
    }

    public static WifiInfoBean getWifiInfoBean1() {
        return wifiInfoBean1;
    }

    public static void setWifiInfoBean1(WifiInfoBean wifiInfoBean1) {
        StaticValue.wifiInfoBean1 = wifiInfoBean1;
    }

    public static void setAppVersion(String appVersion) {
        StaticValue.appVersion = appVersion;
    }

    public static double getLon() {
        return lon;
    }

    public static void setLon(double lon) {
        StaticValue.lon = lon;
    }

    public static double getLat() {
        return lat;
    }

    public static void setLat(double lat) {
        StaticValue.lat = lat;
    }

    public static Date getTime1() {
        return time1;
    }

    public static void setTime1(Date time1) {
        StaticValue.time1 = time1;
    }

    public static Date getTime2() {
        return time2;
    }

    public static void setTime2(Date time2) {
        StaticValue.time2 = time2;
    }

    public static int getVerifyResultType() {
        return verifyResultType;
    }

    public static void setVerifyResultType(int verifyResultType) {
        StaticValue.verifyResultType = verifyResultType;
    }

    public static String getVerifyResultMsg() {
        return verifyResultMsg;
    }

    public static void setVerifyResultMsg(String verifyResultMsg) {
        StaticValue.verifyResultMsg = verifyResultMsg;
    }

    public static int getWaitingTime() {
        return waitingTime;
    }

    public static void setWaitingTime(int waitingTime) {
        StaticValue.waitingTime = waitingTime;
    }

    public static boolean isPush() {
        return isPush;
    }

    public static void setIsPush(boolean isPush) {
        StaticValue.isPush = isPush;
    }

    public static boolean getIsOcrSuccess() {
        return isOcrSuccess;
    }

    public static void setIsOcrSuccess(boolean isOcrSuccess) {
        StaticValue.isOcrSuccess = isOcrSuccess;
    }
}
