package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for the online-config service, which is not to be had here: it fetches nothing and
 * holds no remote values, so every parameter reads as "" and the app keeps its built-in defaults.
 */
public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
