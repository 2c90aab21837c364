package com.lanlevan.ambarella.util;

/**
 * Tells whether received text holds a whole JSON object: its braces, outside strings, balance.
 */
public class JsonParser {

    public boolean isComplete(String text) {
        int depth = 0;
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
