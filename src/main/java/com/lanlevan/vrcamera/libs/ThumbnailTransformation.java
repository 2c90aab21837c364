/*
 * A Glide base transformation that scales the bitmap to cover the target size and crops the
 * centre; subclasses supply the key.
 */
package com.lanlevan.vrcamera.libs;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Crops the middle of the image to the thumbnail's size. Each caller names the source in
 * getId, the cache key of the result.
 */
public abstract class ThumbnailTransformation extends BitmapTransformation {

    public ThumbnailTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For a 100x100 target, a 400x300 source is scaled by 1/3 to about 133x100 and its middle
        // 100 columns are kept. The null means no recycled bitmap is reused.
        return TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight);
    }
}
