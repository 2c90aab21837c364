package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Stand-in for the pano engine's image-load callback, told per URI by ImageLoader2.
 */
public interface HotspotViewListener {
    void onLoadingComplete(String uri, View view, Bitmap bitmap);

    void onLoadingError(String uri, View view, FailReason failReason);
}
