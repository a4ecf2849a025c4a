/*
 * Sends the tag and message straight to Android's Log at warning or error level, with no
 * filtering.
 */
package com.minelor.store.util;

import android.util.Log;

/**
 * Log helpers of the store code.
 */
public class LogUtil {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
