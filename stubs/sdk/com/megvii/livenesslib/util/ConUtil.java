package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Megvii liveness UI's ConUtil: this install's id (made once, kept), a time as a
 * file-name-safe string, and the detector model, which the stand-in detector doesn't need.
 */
public class ConUtil {

    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("liveness", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getFormatterTime(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /** There is no model file: the stand-in detector works from the frames alone. */
    public static byte[] readModel(Context context) {
        return null;
    }
}
