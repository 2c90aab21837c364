/*
 * Answers questions about the app build, the device and the network through static calls. Only
 * isNetworkAvailable needs the context stored by init; the other methods take their own context or
 * none.
 */
package com.lanlevan.module.libs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Facts about the app and the device that requests send along. init must run before
 * isNetworkAvailable is called.
 */
public class DTUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Returns "" when the package cannot be looked up.
     */
    public static String getVersionName(Context ctx) {
        try {
            // The exception covers a package name the package manager does not know.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's package name.
     */
    public static String getIdentifier(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * For example "Android-8.1.0".
     */
    public static String getSystemVersion() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable() {
        // Reads the stored context, so a call before init throws NullPointerException.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, and a network still connecting is not counted;
        // both give false.
        return info != null && info.isConnected();
    }
}
