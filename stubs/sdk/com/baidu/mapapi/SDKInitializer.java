package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map has no engine or key to load,
 * so initialize does nothing.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
