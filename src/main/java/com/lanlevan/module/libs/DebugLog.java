/*
 * Thin wrappers that write to Android's log under the caller's tag, at verbose and debug level.
 */
package com.lanlevan.module.libs;

import android.util.Log;

/**
 * Log output of the shared module.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
