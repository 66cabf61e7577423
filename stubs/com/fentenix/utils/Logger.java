package com.fentenix.utils;

import android.util.Log;

/**
 * Stand-in for the pay SDK's logger (the pay SDK can't be had here): writes to Android's log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
