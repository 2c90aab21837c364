/*
 * Holds the state the shared module reads from everywhere: one NetworkModule made when the class
 * loads, and the application context stored by init.
 */
package com.lanlevan.module;

import android.content.Context;

import com.lanlevan.module.net.core.NetworkModule;

/**
 * Entry point of the shared module: keeps the application context and hands out the network
 * settings. init must run before getContext is read.
 */
public class ModuleManager {
    /**
     * Created once, on first use of the class, and shared by all callers.
     */
    public static final NetworkModule network = new NetworkModule();
    private static Context context;

    public static void init(Context ctx) {
        // Storing the application context rather than the one given means this static field never
        // keeps an activity alive; a null argument throws.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
