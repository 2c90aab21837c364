/*
 * Subclass of App that makes itself reachable through getInstance and runs initStorage on
 * BackgroundExecutor, handing any throwable from it to the default uncaught exception handler.
 */
package com.lanlevan.vrcamera.application;

import org.androidannotations.api.BackgroundExecutor;

public final class App_ extends App {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static void setInstance(App application) {
        instance = application;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance already returns this app during its startup.
        instance = this;
        init();
        super.onCreate();
    }

    private void init() {

    }

    @Override
    public void initStorage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    App_.super.initStorage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
