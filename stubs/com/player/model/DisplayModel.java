package com.player.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.gl.FrameBuffer;
import com.player.panoplayer.ViewMode;
import com.player.vr.model.ImageConfig;

/**
 * Stand-in for the pano engine's display model (the GL program a plugin draws a panorama with).
 * It draws nothing; it keeps what it is given, and counts as initialized once a program is set up.
 */
public class DisplayModel {
    public boolean bufferMode;
    public ViewMode viewMode;
    public float scale0 = 1;
    public float scale1 = 1;
    public float scale2 = 1;
    public float scale3 = 1;
    public boolean useStaticTexture;

    protected Bitmap bitmap;
    protected ImageConfig image;
    protected Context context;
    protected float scale;
    protected float aspectRatio;
    private boolean initialized;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImage(ImageConfig image) {
        this.image = image;
    }

    public void setImageData(ImageConfig image) {
        this.image = image;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void setBuffer(FrameBuffer buffer) {
    }

    public void setTexture(Bitmap bitmap, int index) {
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initProgram(Context context) {
        this.context = context;
        initialized = true;
    }

    public void initVideoProgram(Context context) {
        this.context = context;
        initialized = true;
    }

    public int getPositionLocation() {
        return 0;
    }

    public int getTexcoordLocation() {
        return 1;
    }
}
