/*
 * Reply to a battery query, giving the power source as an enum and the level as a number.
 */
package com.lanlevan.ambarella.enitity;

import com.lanlevan.ambarella.type.EnumPowerSource;

/**
 * Power source in "type" ("adapter" or "battery") and the level in percent in "param".
 */
public class AResBatteryLevel extends AResBase {
    private String type;
    private int param;

    public EnumPowerSource getPowerSource() {
        // The type is upper-cased and looked up by name, so "battery" gives BATTERY. Any other
        // text makes valueOf throw IllegalArgumentException, and a missing type throws
        // NullPointerException.
        return EnumPowerSource.valueOf(type.toUpperCase());
    }

    public int getBatteryLevel() {
        return param;
    }
}
