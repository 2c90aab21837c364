/*
 * Receives the outcome of a camera's start call, success or failure.
 */
package com.lanlevan.vrcamera.hardware.camera;

public interface InitCallback {
    void onSuccess();
    void onFailure();
}
