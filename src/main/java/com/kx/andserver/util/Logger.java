/*
 * Static helpers that write any object's text to the Android log at info, debug, verbose, warning
 * or error level, all under the one tag held in TAG; a null message is logged as the literal text
 * "null" instead of failing.
 */
package com.kx.andserver.util;

import android.util.Log;

public class Logger {
    private final static boolean DEBUG = true;
    private final static String TAG = "AndServerKX";

    public static void i(Object message) {
        Log.i(TAG, message == null ? "null" : message.toString());
    }

    public static void d(Object message) {
        Log.d(TAG, message == null ? "null" : message.toString());
    }

    public static void v(Object message) {
        Log.v(TAG, message == null ? "null" : message.toString());
    }

    public static void w(Object message) {
        Log.w(TAG, message == null ? "null" : message.toString());
    }

    public static void e(Object message) {
        Log.e(TAG, message == null ? "null" : message.toString());
    }

}
