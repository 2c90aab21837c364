/*
 * Receives path-keyed progress, a loaded bitmap, or a failure reason, as PanoramaMerger reports
 * them.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadListener {
    void onProgress(String path, int progress);
    void onLoaded(String path, Bitmap bitmap);
    void onFailed(String path, FailReason failReason);
}
