/*
 * Wraps android.util.Log so that each level has one named method taking a tag and a message.
 */
package com.lanlevan.vrcamera.libs;

import android.util.Log;

/**
 * Log output of the app, one level per method: log is verbose.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable throwable) {
        // The throwable's message becomes the log text, and passing the throwable adds its stack
        // trace.
        Log.e(tag, throwable.getMessage(), throwable);
    }
}
