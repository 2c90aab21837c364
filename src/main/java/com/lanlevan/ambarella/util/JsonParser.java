/*
 * Finds whole JSON objects in received text by counting braces, without parsing any values. end
 * says where the first object stops, and isComplete says whether all the braces in the text
 * balance.
 */
package com.lanlevan.ambarella.util;

/**
 * Tells whether received text holds a whole JSON object: its braces, outside strings, balance.
 */
public class JsonParser {

    /**
     * Where the first whole JSON object in the text ends (the index after its closing brace), or -1.
     */
    public int end(String text) {
        // Braces count only outside strings, and any text before the first brace is passed over.
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                // A backslash inside a string skips the next character, so an escaped quote does
                // not end the string.
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        // Stays -1 while the first object is still open, e.g. for "" or for {"a":1 cut off
        // mid-reply.
        return -1;
    }

    /**
     * Unlike end, keeps counting to the last character, so two whole objects still count as
     * complete, while one whole object followed by an open one does not.
     */
    public boolean isComplete(String text) {
        int depth = 0;
        // started keeps text with no brace at all, such as "" or whitespace, from counting as
        // complete at depth 0.
        boolean started = false;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
                started = true;
            } else if (c == '}') {
                depth--;
            }
        }
        return started && depth == 0;
    }
}
