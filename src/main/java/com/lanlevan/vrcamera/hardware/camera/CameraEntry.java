/*
 * Lists the camera models; each camera class reports one of them through getEntry.
 */
package com.lanlevan.vrcamera.hardware.camera;

public enum CameraEntry {
    DETU_SPHERE_S, DETU_SPHERE_800, DETU_TWIN_360_N, DETU_TWIN_360_A
    ,RICOH_THETA, RICOH_THETA_S, DETU_OTUS
}
