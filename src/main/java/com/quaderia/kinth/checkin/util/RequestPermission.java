/*
 * Checks one runtime permission for an activity and reports the outcome through a listener. A
 * granted permission calls onSuccess with the request code, and a refused permission that should
 * show a rationale calls onFailure. Otherwise the system dialog is launched, and its answer
 * arrives in the activity's onRequestPermissionsResult, not in the listener.
 */
package com.quaderia.kinth.checkin.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.VolleyLog;

/**
 * <p>des:请求权限</p>
 */

public class RequestPermission {
    public static void askPermission(Activity context, String permission, int requestcode, OnPermissionListener listener) {
        int checkSelfPermission;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(context, permission);
        }catch (RuntimeException e){
            // A RuntimeException from the check counts as a failure and ends the method early.
            listener.onFailure("您已关闭该权限，");
            Log.e(VolleyLog.TAG, "RuntimeException:" + e.getMessage());
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(VolleyLog.TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    permission)) {
                Log.i(VolleyLog.TAG, "requestPermission shouldShowRequestPermissionRationale");
                listener.onFailure("您已关闭该权限，");
            } else {
                Log.d(VolleyLog.TAG, "requestCameraPermission else");
                //权限申请，返回的结果在当前activity 的onRequestPermissionsResult回调方法
                ActivityCompat.requestPermissions(context, new String[]{permission}, requestcode);

            }
        } else {
            Log.d(VolleyLog.TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            listener.onSuccess(requestcode);
        }
    }

    /**
     * Callbacks for askPermission: onSuccess receives the request code passed in, and onFailure
     * receives a message for the user.
     */
    public interface OnPermissionListener {
        //授权成功
        void onSuccess(int requestCode);

        //授权失败
        void onFailure(String message);
    }
}
