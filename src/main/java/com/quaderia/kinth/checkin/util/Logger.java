/*
 * Logs at warning, debug and info level; String.valueOf turns a null message into the text null,
 * so Log is never called with null.
 */
package com.quaderia.kinth.checkin.util;

import android.util.Log;

/**
 * 推送接收器使用的日志类。msg 可以为 null，按 "null" 打印。
 */
public class Logger {

    /**
     * Same null handling as LogUtils, but at warning level.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
