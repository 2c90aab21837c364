/*
 * Reads the current Wi-Fi connection's IPv4 address from WifiManager and formats it as dotted
 * text.
 */
package com.lanlevan.vrcamera.libs;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class ClientInfoUtils {
    /**
     * The phone's Wi-Fi IPv4 address in dotted form, which a camera session is told as the
     * client's address.
     */
    public static String getClientInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }
}
