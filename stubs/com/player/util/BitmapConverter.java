package com.player.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the pano engine's image converter (native, not to be had here). It does no
 * projection: the image is scaled to a 2:1 panorama as wide as it is.
 */
public class BitmapConverter {

    public Bitmap convert(Bitmap bitmap, int mode) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() / 2, true);
    }
}
