/*
 * Wraps android.util.Log. d with a message only uses the fixed novatek tag, and the two-argument
 * forms pass the caller's tag straight through.
 */
package com.lanlevan.novatek.util;

import android.util.Log;

/**
 * Log output of the Novatek client.
 */
public class Logger {
    private static final String TAG = "novatek";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
