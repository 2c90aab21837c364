/*
 * Holds the Android flashlight permission name as a string constant.
 */
package com.lanlevan.vrcamera;

public final class Permissions {
    public final static class Flashlight {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
