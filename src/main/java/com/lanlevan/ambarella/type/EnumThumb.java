/*
 * Thumbnail kinds, sent by their exact names.
 */
package com.lanlevan.ambarella.type;

/**
 * Thumbnail kinds: a JPEG thumbnail, or a video's IDR frame.
 */
public enum EnumThumb {
    IDR,
    thumb;

    public static String toParam(EnumThumb type) {
        // There is no case change here, so IDR goes out as "IDR" and thumb as "thumb".
        return type.name();
    }
}
