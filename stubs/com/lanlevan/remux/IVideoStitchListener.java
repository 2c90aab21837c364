package com.lanlevan.remux;

import android.graphics.Bitmap;

/**
 * Stand-in for the native stitcher's listener: progress, errors, the lens-circle question for a
 * source without calibration, and the end.
 */
public interface IVideoStitchListener {
    void VideoStitchState(long current, long all);

    void VideoStitchError(int code, String info);

    String VideoStitch_FindCircle_CallBack(Bitmap bitmap);

    void VideoStitchEnd();
}
