package com.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pano engine's image loader: the URIs added are decoded one after another on a
 * thread of their own ("file://" paths, plain paths or URLs), and the listener is told of each.
 */
public class ImageLoader2 {
    private final HotspotViewListener listener;
    private final List<String> uris = new ArrayList<String>();

    public ImageLoader2(HotspotViewListener listener) {
        this.listener = listener;
    }

    public void add(String uri) {
        uris.add(uri);
    }

    public void load() {
        final List<String> queued = new ArrayList<String>(uris);
        uris.clear();
        new Thread("ImageLoader2") {
            @Override
            public void run() {
                for (String uri : queued) {
                    Bitmap bitmap = decode(uri);
                    if (bitmap == null) {
                        listener.onLoadingError(uri, null, new FailReason(FailReason.FailType.DECODING_ERROR, null));
                    } else {
                        listener.onLoadingComplete(uri, null, bitmap);
                    }
                }
            }
        }.start();
    }

    private static Bitmap decode(String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        try {
            InputStream in = uri.startsWith("file://") ? new FileInputStream(uri.substring(7))
                    : uri.contains("://") ? new URL(uri).openStream() : new FileInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
