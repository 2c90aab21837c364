package com.player.util;

import android.util.Log;

/**
 * Stand-in for the pano engine's log helper, on android.util.Log.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
