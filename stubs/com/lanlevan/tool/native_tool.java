package com.lanlevan.tool;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the native IDR-frame decoder (a JNI library that cannot load in a JVM): it decodes
 * nothing and fills the bitmap with plain grey, so a video's thumbnail still shows.
 */
public class native_tool {

    public static void decodeIdrData(byte[] idr, Bitmap out) {
        out.eraseColor(Color.GRAY);
    }
}
