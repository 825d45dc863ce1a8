/*
 * Logs at error and info level, passing msg through String.valueOf so a null message logs as the
 * text null.
 */
package com.quaderia.kinth.checkin.util;

import android.util.Log;

/**
 * 日志工具类。msg 可以为 null，按 "null" 打印。
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
