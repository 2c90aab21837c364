/*
 * Sends the camera layer's messages to Android's log under one fixed tag, at info, debug or error
 * level.
 */
package com.lanlevan.ambarella.util;

import android.util.Log;

/**
 * Log output of the camera layer, under one tag.
 */
public class Logger {
    /**
     * One tag lets all three levels be filtered together.
     */
    private static final String TAG = "ambarella";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
