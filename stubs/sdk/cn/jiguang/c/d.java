package cn.jiguang.c;

import android.util.Log;

/**
 * Stand-in for the push SDK's logger, as cn.jiguang.e.l uses it: c debug (only in debug mode,
 * which JPushInterface.setDebugMode sets), e info, g warning.
 */
public class d {
    public static boolean debug;

    public static void c(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }
}
