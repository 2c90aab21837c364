package com.player.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the pano engine's GL texture: it keeps the bitmap it is given and draws nothing.
 */
public class TextureHolder {
    private Bitmap bitmap;

    public void loadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void bind() {
    }

    public void draw() {
    }

    public void release() {
        bitmap = null;
    }
}
