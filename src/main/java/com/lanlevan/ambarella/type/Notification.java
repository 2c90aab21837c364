/*
 * Types of the notifications the camera sends unasked, with a lookup that never fails.
 */
package com.lanlevan.ambarella.type;

/**
 * Types of the notifications the camera pushes unasked; the wire type is the lower-cased name.
 */
public enum Notification {
    LOW_BATTERY_WARNING,
    UNKNOWN;

    /**
     * Never null: a type this client does not know is UNKNOWN.
     */
    public static Notification fromType(String type) {
        for (Notification notification : values()) {
            // Case is ignored, so "low_battery_warning" gives LOW_BATTERY_WARNING. A null type
            // matches nothing, and a wire type "unknown" lands on UNKNOWN just like any unlisted
            // type.
            if (notification.name().equalsIgnoreCase(type)) {
                return notification;
            }
        }
        return UNKNOWN;
    }
}
