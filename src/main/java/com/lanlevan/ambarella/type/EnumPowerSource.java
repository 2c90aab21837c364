/*
 * Power sources, looked up by upper-cased name from the battery reply.
 */
package com.lanlevan.ambarella.type;

/**
 * Where the camera draws power from, as the battery reply's type names it.
 */
public enum EnumPowerSource {
    ADAPTER,
    BATTERY
}
