/*
 * Formats camera durations, and debounces clicks through one static timestamp that every caller
 * shares.
 */
package com.lanlevan.vrcamera.libs;

import com.lanlevan.module.libs.StringUtils;

public class DurationFormatter {
    private static final long FAST_CLICK_MILLIS = 1000;
    private static long lastClickTime;

    /**
     * A camera file's duration, in seconds, as mm:ss or HH:mm:ss.
     */
    public static String format(long seconds) {
        return StringUtils.formatDuration(seconds * 1000);
    }

    /**
     * True when the previous call came less than a second ago; every call counts as a click.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call is never fast. Calls at 1000 and 1800 ms
        // differ by 800, so the second one is.
        boolean fast = now - lastClickTime < FAST_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }
}
