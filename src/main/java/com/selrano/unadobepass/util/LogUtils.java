/*
 * Thin wrappers that pass a tag and message to Android's Log at debug or error level.
 */
package com.selrano.unadobepass.util;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
