/*
 * Formats durations, escapes URLs and compares version strings.
 */
package com.lanlevan.module.libs;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Milliseconds as mm:ss, or HH:mm:ss from one hour on; e.g. 65000 gives "01:05".
     */
    public static String formatDuration(long millis) {
        // Milliseconds are truncated, so 999 gives "00:00", and 3725000 gives 3725 seconds, 1 hour
        // and "01:02:05". Locale.US keeps the digits ASCII on every device.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Escapes the URL for a quoted attribute of the scene XML it is written into.
     */
    public static String formatUrl(String url) {
        // Replaces &, <, >, " and ' with entities, so "a?x=1&y=2" becomes "a?x=1&amp;y=2".
        return TextUtils.htmlEncode(url);
    }

    /**
     * Whether the candidate version is newer than the current one. Versions are compared part
     * by part on their dots, each part by its digits ("V1.10" is newer than "V1.9"); a missing
     * part counts as 0. With no current version any candidate is newer.
     */
    public static boolean isNewerVersion(String current, String candidate) {
        // isEmpty treats null as no version too, so a null current returns true before split is
        // reached.
        if (isEmpty(current)) {
            return true;
        }
        String[] currentParts = current.split("\\.");
        String[] candidateParts = candidate.split("\\.");
        // The first differing part decides. For "1.2.1" against "1.3", 2 against 3 gives true and
        // the third part is never read; "1.2" against "1.2.0" never differs and gives false.
        for (int i = 0; i < Math.max(currentParts.length, candidateParts.length); i++) {
            long currentPart = versionPart(currentParts, i);
            long candidatePart = versionPart(candidateParts, i);
            if (currentPart != candidatePart) {
                return candidatePart > currentPart;
            }
        }
        return false;
    }

    private static long versionPart(String[] parts, int index) {
        // Non-digits are stripped, so "V1" gives 1 and "beta" gives 0.
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
