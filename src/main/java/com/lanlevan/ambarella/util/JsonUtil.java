/*
 * Counts how often one string occurs in another.
 */
package com.lanlevan.ambarella.util;

public class JsonUtil {

    /**
     * How often needle occurs in text, without overlaps.
     */
    public static int countOccurrences(String text, String needle) {
        int count = 0;
        // Each search starts after the whole previous match, so "aaaa" holds "aa" twice, not three
        // times.
        for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + needle.length())) {
            count++;
        }
        return count;
    }
}
