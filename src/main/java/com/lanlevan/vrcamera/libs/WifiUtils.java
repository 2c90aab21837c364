/*
 * Sends the user to the system Wi-Fi settings screen, and reports the return through the calling
 * activity's result callback.
 */
package com.lanlevan.vrcamera.libs;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class WifiUtils {
    /**
     * Opens the system Wi-Fi settings; the activity's onActivityResult gets requestCode on return.
     */
    public static void openWifiSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), requestCode);
    }
}
