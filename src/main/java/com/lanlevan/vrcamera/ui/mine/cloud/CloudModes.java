package com.lanlevan.vrcamera.ui.mine.cloud;

/**
 * Three mode values, 1 to 3, and the key string "MODE".
 */
public class CloudModes {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    public static final String EXTRA_MODE = "MODE";
}
