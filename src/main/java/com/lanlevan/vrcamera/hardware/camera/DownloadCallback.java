package com.lanlevan.vrcamera.hardware.camera;

/**
 * Reports the outcome of a camera's delete request.
 */
public interface DownloadCallback {
    void onSuccess();
    void onFailure();
}
