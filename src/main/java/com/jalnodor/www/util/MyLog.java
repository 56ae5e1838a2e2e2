/*
 * Writes error and info log lines under one shared tag; any object, null included, is logged
 * through String.valueOf.
 */
package com.jalnodor.www.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "jalnodor";

    public static void loge(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logi(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
