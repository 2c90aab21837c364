package com.player.panoplayer.hotpot.view;

import android.graphics.Bitmap;

/**
 * Stand-in for the pano engine's two-state icon: a strip cut into a left icon (stopped) and a
 * right icon (playing) when a crop is given.
 */
public class BitmapSwitcher {
    private final Bitmap src;
    private final String crop;

    public BitmapSwitcher(Bitmap src, String crop) {
        this.src = src;
        this.crop = crop;
    }

    public Bitmap getLeftBitmap() {
        return crop == null ? null : Bitmap.createBitmap(src, 0, 0, src.getWidth() / 2, src.getHeight());
    }

    public Bitmap getRightBitmap() {
        return crop == null ? null
                : Bitmap.createBitmap(src, src.getWidth() / 2, 0, src.getWidth() - src.getWidth() / 2, src.getHeight());
    }

    public Bitmap getSrcBitmap() {
        return src;
    }
}
