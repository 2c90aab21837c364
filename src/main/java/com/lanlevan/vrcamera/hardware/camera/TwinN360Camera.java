/*
 * Describes a camera variant on top of SphereSCamera: it supplies its own name prefixes, entry,
 * display name, type id and scene template, builds RTSP and HTTP stream addresses from the socket
 * host, and deletes files through NovatekClient. start() runs the parent's startup first and then
 * initialises Protocol for the TWIN_N camera.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;

import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.novatek.socket.SocketManager;
import com.lanlevan.vrcamera.application.App;

/**
 * Builds on SphereSCamera, replacing identity, stream addresses and file deletion, and keeps
 * its own shared instance.
 */
public class TwinN360Camera extends SphereSCamera {
    private static final String[] SSID_PREFIXES = {"TWIN-N", "dokicam-",};
    private static TwinN360Camera instance = null;

    public static TwinN360Camera getInstance() {
        if (instance == null) {
            synchronized (TwinN360Camera.class) {
                if (instance == null) {
                    instance = new TwinN360Camera();
                }
            }
        }
        return instance;
    }

    @Override
    public String[] getNamePrefixes() {
        return SSID_PREFIXES;
    }

    //  camera entry
    @Override
    public CameraEntry getEntry() {
        return CameraEntry.DETU_TWIN_360_N;
    }

    @Override
    public String getDisplayName() {
        return "Twin 360N";
    }

    @Override
    public int getTypeId() {
        return TYPE_TWIN_N360;
    }

    @Override
    public String getXmlTemplate() {
        // The device slot in this template is %s rather than %d, so any value fills it; the
        // arguments go in the order preview URL, image type, image URL, device.
        return SCENE_TEMPLATE;
    }

    public static final String SCENE_TEMPLATE = "<DetuVr>   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/><scenes>\t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   ><preview url=\"%s\" type=\"CUBESTRIP\" /><image type = '%s' url ='%s' device = '%s'/><view hlookat='-90' vlookat='0' fov='75' gyroEnable='false' viewmode='fisheye' /> </scene></scenes></DetuVr>";

    @Override
    public String getRtspUrl() {
        // The host is read from SocketManager on each call, so the URL follows whatever host is
        // current at that moment.
        return "rtsp://" + SocketManager.getHost() + "/XXX.mov";
    }

    @Override
    public String getStreamUrl() {
        // Same host as the RTSP address, on the fixed HTTP port 8192.
        return "http://" + SocketManager.getHost() + ":8192";
    }

    @Override
    public void start(Application application, InitCallback callback) {
        // Protocol.init runs only after super.start has returned, and it takes the application
        // from App rather than from the argument.
        super.start(application, callback);
        Protocol.init(App.getApplication(), Protocol.CAMERA.TWIN_N);
    }

    @Override
    public void deleteFile(CameraFile file, final DownloadCallback callback) {
        // Deletes the file on the camera, as SphereSCamera does; the outcome goes to the callback, which may be null.
        NovatekClient.getInstance().deleteFile(file.getPathInCamera(), new ResultCallback<NovatekResponse>() {
            @Override
            public void onSuccess(int what, int code, NovatekResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int what, int code) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void release() {
        // Only the shared reference is dropped. The next getInstance() creates a new instance.
        instance = null;
    }
}
