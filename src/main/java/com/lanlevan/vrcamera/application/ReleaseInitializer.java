/*
 * Holds one eagerly created instance, returned by getInstance. Its init takes a context and does
 * no work with it.
 */
package com.lanlevan.vrcamera.application;

import android.content.Context;

/**
 * Start-up that only a release build runs (App skips it in debug mode). This build has no
 * release-only service to start.
 */
public class ReleaseInitializer {
    private static final ReleaseInitializer INSTANCE = new ReleaseInitializer();

    public static ReleaseInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
