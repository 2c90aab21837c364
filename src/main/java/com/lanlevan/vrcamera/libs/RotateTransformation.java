/*
 * A Glide transformation that rotates each loaded bitmap by a fixed angle into a new bitmap.
 */
package com.lanlevan.vrcamera.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Turns the image clockwise by the given degrees.
 */
public class RotateTransformation extends BitmapTransformation {
    private final float degrees;

    public RotateTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output keeps the rotated bounds, not outWidth and outHeight: 90 degrees turns
        // 400x300 into 300x400. The true flag filters the resampled pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // The angle is part of Glide's cache key, so 90 and 180 degrees are cached apart.
        return "rotate" + degrees;
    }
}
