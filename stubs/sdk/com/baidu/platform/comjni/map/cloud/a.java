package com.baidu.platform.comjni.map.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's cloud request owner that b.java reports to: keeps the
 * answer or the error code handed to it (-3 network error, 1 other failure), and takes answers on
 * its handler's thread, the main one.
 */
class a {
    final Handler f = new Handler(Looper.getMainLooper());
    String g;
    String answer;
    int error;

    /** Whether the caller already runs on the handler's thread. */
    boolean a() {
        return Looper.myLooper() == f.getLooper();
    }

    void f(String result) {
        answer = result;
        error = 0;
    }

    static void reportError(a owner, int error) {
        owner.error = error;
    }
}
