package com.player.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the pano engine's cube model: it keeps the preview and the six faces.
 */
public class CubeModel extends DisplayModel {
    private final Bitmap[] faces = new Bitmap[7];

    public void setPreview(Bitmap bitmap) {
        faces[0] = bitmap;
    }

    public void setFront(Bitmap bitmap) {
        faces[1] = bitmap;
    }

    public void setBack(Bitmap bitmap) {
        faces[2] = bitmap;
    }

    public void setLeft(Bitmap bitmap) {
        faces[3] = bitmap;
    }

    public void setRight(Bitmap bitmap) {
        faces[4] = bitmap;
    }

    public void setUp(Bitmap bitmap) {
        faces[5] = bitmap;
    }

    public void setDown(Bitmap bitmap) {
        faces[6] = bitmap;
    }
}
