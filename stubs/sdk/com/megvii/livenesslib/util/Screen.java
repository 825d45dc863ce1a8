package com.megvii.livenesslib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the Megvii liveness UI's Screen: the screen size the preview is fitted to. */
public class Screen {
    public static int mWidth;
    public static int mHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }
}
