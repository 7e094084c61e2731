package com.zenneren.mobile.ta.android.utilities;

import android.util.Log;

/**
 * The app's log calls. A null message is logged as "null" (android.util.Log refuses null).
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
