/*
 * Presenter for face registration that keeps the view callbacks and answers Wi-Fi checks by
 * logging and then delegating to StaticValue.isWifiOpen.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.content.Context;

import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

public class FaceRegistePre implements FaceRegistPreInter {
    FaceRegisteActInter mActInter;

    public FaceRegistePre(FaceRegisteActInter actInter) {
        mActInter = actInter;
    }

    @Override
    public boolean wifiIsOpen(Context c) {
        LogUtils.e(getClass().getName(),"MyWiFi");
        return StaticValue.isWifiOpen(c);
    }
}
