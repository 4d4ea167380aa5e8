package com.hk1949.anycare.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "anycare";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void test(String msg) {
        e("test", msg);
    }
}
