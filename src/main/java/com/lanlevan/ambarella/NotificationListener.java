/*
 * Callback for camera notifications, each with its type, a parameter and a server string.
 */
package com.lanlevan.ambarella;

import com.lanlevan.ambarella.type.Notification;

public interface NotificationListener {
    void onNotification(Notification notification, String param, String server);
}
