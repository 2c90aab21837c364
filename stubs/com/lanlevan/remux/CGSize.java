package com.lanlevan.remux;

/**
 * Stand-in for the native stitcher's size type (part of the native GLES stitcher, not to be had
 * here).
 */
public class CGSize {
    public int width;
    public int height;

    public CGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
