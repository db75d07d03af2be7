/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.ixvavia.cf.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "cf";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
