/*
 * Checks typed text for emptiness, a phone number or an email address.
 */
package com.lanlevan.module.libs;

import android.util.Patterns;

/**
 * Checks on what a user types.
 */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * Eleven digits, the length the register screen asks for.
     */
    public static boolean isPhoneNumber(String str) {
        // matches needs the whole string to be eleven digits, so a leading + or any space fails; a
        // null string throws.
        return str.matches("\\d{11}");
    }

    public static boolean isEmail(String str) {
        // Android's built-in address pattern, matched against the whole string.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
