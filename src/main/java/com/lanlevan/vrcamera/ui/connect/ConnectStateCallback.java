/*
 * Callback contract for the WiFi connection screens: step codes from -1 to 3 are passed to
 * onStateChanged, and onCameraConnected delivers the connected camera.
 */
package com.lanlevan.vrcamera.ui.connect;

import com.lanlevan.vrcamera.hardware.camera.ICamera;

/*
* wifi连接步骤管理界面接口
* */
public interface ConnectStateCallback {

    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;

    public void onStateChanged(int state);

    public void onCameraConnected(ICamera camera);
}
