/*
 * Camera model reached through OtusClient. It is a lazily built singleton whose start reports
 * success at once. Its live view is an RTSP stream on the client's host, and its deletions are
 * forwarded to the client.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;
import android.net.Uri;

import com.lanlevan.otussdk.OtusCallback;
import com.lanlevan.otussdk.OtusClient;
import com.lanlevan.otussdk.entity.OtusResponse;

public class OtusCamera extends ICamera {

    /**
     * Has four placeholders, filled by ICamera's build methods; the view is flat rather than
     * fisheye.
     */
    public static final String XML_TEMPLATE_OTUS =
            "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url='%s'/><image type='%s' url='%s' device='%d' rz='0'/><view hlookat='0' vlookat='180' fov='110' defovmax='110' vrfov='95' vrz='0.5' righteye='0' gyroEnable='false' viewmode='flat' /></scene></scenes></DetuVr>";

    private static OtusCamera instance;

    public OtusCamera() {

    }

    public static OtusCamera getInstance() {
        // Built on first use and rebuilt after release clears it, so fields such as enabled return
        // to their defaults.
        if (instance == null) {
            synchronized (OtusCamera.class) {
                if (instance == null)
                    instance = new OtusCamera();
            }
        }

        return instance;
    }

    @Override
    public String[] getNamePrefixes() {
        return new String[]{
                "X360"
        };
    }

    @Override
    public CameraEntry getEntry() {
        return CameraEntry.DETU_OTUS;
    }

    @Override
    public String getDisplayName() {
        return "OTUS Camera";
    }

    @Override
    public int getTypeId() {
        return TYPE_OTUS;
    }

    @Override
    public String getRtspUrl() {
        return "rtsp://" + Uri.parse(OtusClient.HOST_URL).getHost() + "/live1.sdp";
    }

    @Override
    public String getXmlTemplate() {
        return XML_TEMPLATE_OTUS;
    }

    /**
     * Does nothing, so calibrationData stays null and hasCalibration returns false.
     */
    @Override
    public void readCalibration() {

    }

    @Override
    public void start(final Application context, final InitCallback callback) {
        // Reports success synchronously without contacting the camera.
        notifyInitSuccess(callback);
    }

    @Override
    public void deleteFile(final CameraFile file, final DownloadCallback callback) {
        // The check is case-sensitive: a.jpg goes to snapshots, while a.JPG or a video gets an
        // empty directory.
        String dir = file.getName().contains(".jpg") ? "snapshots" : "";
        String fileName = file.getName();

        // Either outcome is passed on once, and a null callback is skipped.
        OtusClient.getInstance().deleteFile(
                dir,
                fileName,
                new OtusCallback<OtusResponse>() {
                    @Override
                    public void onSuccess(OtusResponse result) {
                        if(callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if(callback != null) {
                            callback.onFailure();
                        }
                    }
                }
                );
    }

    @Override
    public void release() {
        instance = null;
    }
}
