/*
 * Extends the live-detection screen used for sign-in: once the face comparison request is
 * committed, it waits for a location fix and posts the check-in face record with that location. A
 * record accepted with error 0 opens LivenessSuccessActivity; a server error or a network failure
 * goes through handleLiveFailure to LivenessFailActivity. Both outcomes finish this screen.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.quaderia.kinth.checkin.ui.activity.SignLiveActivity;
import com.quaderia.kinth.checkin.util.BDLocationUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.json.JSONObject;

/**
 * 打卡时的人脸核实。检测、上传和人脸比对请求沿用 SignLiveActivity；比对请求提交后，带上定位上报打卡的人脸记录，
 * 成功进入 LivenessSuccessActivity 等待比对结果推送，任何失败进入 LivenessFailActivity。
 */
public class LivenessActivity extends SignLiveActivity {

    private BDLocationUtil mBDLocationUtil;
    /**
     * Set on the first fix so later fixes send no duplicate record; it is only read and written
     * inside runOnUiThread.
     */
    private boolean isRecordSent;

    @Override
    protected void onFaceVerifyCommitted() {
        // Fixes arrive through the listener, so the record is posted from runOnUiThread; the util
        // is stopped in onDestroy.
        mBDLocationUtil = new BDLocationUtil(this, new BDLocationUtil.OnLocationGetListener() {
            @Override
            public void onLocationGet(final BDLocation location) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 只上报第一次定位结果
                        if (!isRecordSent) {
                            isRecordSent = true;
                            commitFaceRecord(location.getLongitude(), location.getLatitude());
                        }
                    }
                });
            }
        });
    }

    // 上报打卡的人脸记录：感应签到用收集到的 uuid，地图签到用签到返回的 uuid
    private void commitFaceRecord(double lon, double lat) {
        // UUID_Builder holds uuids collected by the sensing check-in, comma-terminated, and is
        // sent as one string; when it is empty, the uuid of the saved WifiInfoBean is used, so
        // that bean must have been set.
        String uuid = StaticValue.UUID_Builder.length() > 0 ? StaticValue.UUID_Builder.toString()
                : StaticValue.getWifiInfoBean().getUuid();
        // StaticValue.bestPicUrl must already hold the uploaded face image address; it is sent as
        // picture_url.
        new HttpUtil(this).commitFaceRecord(uuid, StaticValue.bestPicUrl, lon, lat, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                LogUtils.e("打卡人脸记录返回", json.toString());
                // optInt with default -1 treats a missing error key as a failure, the same as any
                // nonzero code.
                if (json.optInt("error", -1) == 0) {
                    startActivity(new Intent(LivenessActivity.this, LivenessSuccessActivity.class));
                    finish();
                } else {
                    handleLiveFailure(json.optString("message"));
                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                // A network failure goes to the same failure screen as a server-side error, with
                // the failure's text as the reason.
                handleLiveFailure(reason.getMsg());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onFaceVerifyCommitted never ran, for example when the screen closes before the
        // comparison request is committed.
        if (mBDLocationUtil != null) {
            mBDLocationUtil.stop();
        }
    }

    @Override
    protected void handleLiveFailure(String liveResult) {
        // StaticValue.source, which is true when the shift type is CI, tells the failure screen
        // whether this was a sign-in or a sign-out.
        LivenessFailActivity.startSelf(this, StaticValue.source, liveResult);
        finish();
    }
}
