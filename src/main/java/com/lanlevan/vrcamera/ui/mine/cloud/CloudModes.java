package com.lanlevan.vrcamera.ui.mine.cloud;

/**
 * The cloud screen's three modes, 1 to 3 (all items, the synced local items and the items still
 * pending a sync), and the key string "MODE" under which the screen's Intent carries one.
 */
public class CloudModes {
    public static final int MODE_ALL = 1;
    public static final int MODE_LOCAL = 2;
    public static final int MODE_PENDING = 3;

    public static final String EXTRA_MODE = "MODE";
}
