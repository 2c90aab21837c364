package com.lanlevan.remux;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native GLES stitcher that turns fisheye media into an equirectangular panorama
 * (native code, not to be had here). It does no projection: StitchImage writes the image scaled
 * to panoSize as a JPEG to savepath, and Stitch copies the video at path to savepath, with the
 * listener told of progress, errors and the end. With no offset (calibration) it asks the
 * listener for the lens circles first.
 */
public class ReVideoStitch {
    public String path;
    public String savepath;
    public CGSize viewSize;
    public CGSize panoSize;
    public String offset;
    public int deivceid;

    private IVideoStitchListener listener;
    private volatile boolean stopped;

    public void InitGLES2() {
    }

    public void setListener(IVideoStitchListener listener) {
        this.listener = listener;
    }

    public void StitchImage(Bitmap bitmap) {
        if (offset == null || offset.isEmpty()) {
            offset = listener.VideoStitch_FindCircle_CallBack(bitmap);
        }
        Bitmap pano = Bitmap.createScaledBitmap(bitmap, panoSize.width, panoSize.height, true);
        try {
            OutputStream out = new FileOutputStream(savepath);
            try {
                pano.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            listener.VideoStitchError(-1, e.toString());
            return;
        }
        listener.VideoStitchState(1, 1);
        listener.VideoStitchEnd();
    }

    public void Stitch() {
        stopped = false;
        File src = new File(path);
        long all = src.length();
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(savepath);
            try {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                for (int n; !stopped && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    listener.VideoStitchState(done, all);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            listener.VideoStitchError(-1, e.toString());
            return;
        }
        if (!stopped) {
            listener.VideoStitchEnd();
        }
    }

    public void Stop() {
        stopped = true;
    }
}
