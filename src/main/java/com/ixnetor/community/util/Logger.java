/*
 * Writes messages to logcat at info level, or debug level for debug, under the tag community
 * unless a tag is given.
 */
package com.ixnetor.community.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "community";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
