package com.calmeto.smartclient.utils;

import android.util.Log;

/**
 * Logging facade over android.util.Log with a default tag. A null message is logged as "null".
 */
public class L {
    private static final String TAG = "smartclient";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
