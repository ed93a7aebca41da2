// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.utils;

import android.util.Log;

/**
 * Passes each call straight to android.util.Log; w and warn log alike, as do e and error.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
