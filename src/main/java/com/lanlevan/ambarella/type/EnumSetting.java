/*
 * Names the camera settings and converts between a constant and its wire name, both ways.
 */
package com.lanlevan.ambarella.type;

/**
 * Camera settings; the wire type of each is its lower-cased name.
 */
public enum EnumSetting {
    APP_STATUS,
    CAMERA_CLOCK,
    VIDEO_QUALITY,
    VIDEO_RESOLUTION,
    DT_VF_RESOLUTION,
    DT_PHOTO_SIZE,
    DT_PHOTO_QUALITY,
    DEFAULT_SETTING,
    DT_HDR,
    DT_METERING,
    DT_ISO,
    DT_WB,
    DT_VIDEO_SPLIT_TIME,
    DT_MIC_SWITCH,
    DT_SPK_SWITCH;

    public static String toParam(EnumSetting setting) {
        // E.g. DT_HDR gives "dt_hdr".
        return setting.name().toLowerCase();
    }

    /**
     * The setting a reply's type names, or null for a type that is not a setting.
     */
    public static EnumSetting fromType(String type) {
        for (EnumSetting setting : values()) {
            // Matching ignores case, so "DT_HDR" and "dt_hdr" both give DT_HDR; a null type
            // matches nothing and returns null.
            if (toParam(setting).equalsIgnoreCase(type)) {
                return setting;
            }
        }
        return null;
    }
}
