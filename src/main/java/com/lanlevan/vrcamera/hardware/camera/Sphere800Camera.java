/*
 * Sphere 800 model driven by Sp800Client and set up with the Novatek protocol tables for the
 * SphereS. start issues several requests one after another: a firmware file delete, device info
 * and firmware version queries, enabling the camera, and a query of all settings. Only the
 * settings reply decides the reported outcome, and it comes after every setting has been copied
 * into the SP800 CameraSettings. Files are deleted by their path in the camera, and release only
 * drops the singleton.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;
import android.net.Uri;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.sp800.entity.Sp800SettingsResponse;
import com.lanlevan.sp800.protocol.Sp800Protocol;
import com.lanlevan.vrcamera.libs.Logger;

import java.util.Map;

/**
 * Works through Sp800Client and reports TYPE_SPHERE_800.
 */
public class Sphere800Camera extends ICamera {

    /**
     * Same as the SphereS template, except the view starts at hlookat 180 rather than 0.
     */
    public static final String XML_TEMPLATE_SPHERE800 =
            "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url='%s' type='CUBESTRIP' /><image type='%s' url='%s' device='%d' a='0.00' b='0.00' c='0.00'/><view hlookat='180' vlookat='90' fov='105' defovmax='95' vrfov='95' vrz='0.5' righteye='0.1' gyroEnable='false' viewmode='fisheye' /></scene></scenes></DetuVr>";

    /**
     * Matched case-insensitively by matchesName, so both sphere_01 and SPHERE-01 select this
     * camera.
     */
    private static final String[] SPHERE_PREFIXES = new String[]{
            "Sphere-",
            "Sphere_"
    };

    private static Sphere800Camera instance;

    public Sphere800Camera() {

    }

    public static Sphere800Camera getInstance() {
        if (instance == null) {
            synchronized (Sphere800Camera.class) {
                if (instance == null)
                    instance = new Sphere800Camera();
            }
        }

        return instance;
    }

    @Override
    public String[] getNamePrefixes() {
        return SPHERE_PREFIXES;
    }

    @Override
    public CameraEntry getEntry() {
        return CameraEntry.DETU_SPHERE_800;
    }

    @Override
    public String getDisplayName() {
        return "Sphere Camera";
    }

    @Override
    public int getTypeId() {
        return TYPE_SPHERE_800;
    }

    @Override
    public String getRtspUrl() {
        return "rtsp://" + Uri.parse(Sp800Protocol.HOST_URL).getHost() + "/XXX.mov";
    }

    @Override
    public String getXmlTemplate() {
        return XML_TEMPLATE_SPHERE800;
    }

    /**
     * Video scene pointing at the camera's HTTP stream. Device code 1 comes from TYPE_SPHERE_800.
     */
    public String buildHttpScene() {
        return String.format(getXmlTemplate(), "", "video", StringUtils.formatUrl("http://" + Uri.parse(Sp800Protocol.HOST_URL).getHost() + ":8192"), getDeviceCode());
    }

    /**
     * Does nothing, so hasCalibration stays false unless setCalibrationData is called.
     */
    @Override
    public void readCalibration() {

    }

    @Override
    public void start(Application context, final InitCallback callback) {
        // Its settings are numbered and listed as the SphereS's, photo and movie sizes included.
        Protocol.init(context, Protocol.CAMERA.SPHERE_S);
        // start does not tie its outcome to this request; the result is only logged.
        deleteFirmware();

        // What the camera reports of itself is kept for the app's settings and the firmware
        // check; both replies come before the settings reply that reports success.
        Sp800Client.getInstance().queryDeviceInfo(new Sp800Callback<FileDetail>() {
            @Override
            public void onSuccess(int what, int code, FileDetail response) {
                // Errors here and in the firmware query are ignored, and nothing is stored for
                // them.
                CameraSettings.getInstance().setCameraModel(response.value);
            }

            @Override
            public void onError(int what, int code) {
            }
        });
        Sp800Client.getInstance().queryFirmwareVersion(new Sp800Callback<FileDetail>() {
            @Override
            public void onSuccess(int what, int code, FileDetail response) {
                CameraSettings.getInstance().setCameraVersion(response.value);
            }

            @Override
            public void onError(int what, int code) {
            }
        });

        // The result is ignored and does not affect what start reports.
        Sp800Client.getInstance().setEnabled(true, new Sp800Callback<Sp800Response>() {
            @Override
            public void onSuccess(int what, int code, Sp800Response sp800Response) {

            }

            @Override
            public void onError(int what, int code) {

            }
        });

        Sp800Client.getInstance().queryAllSettings(new Sp800Callback<Sp800SettingsResponse>() {
            @Override
            public void onSuccess(int what, int code, Sp800SettingsResponse response) {
                // Every reported key and value is saved before success is reported, so a listener
                // that reads CameraSettings on success sees all of them.
                for (Map.Entry<Integer, Integer> entry : response.getSettings().entrySet()) {
                    CameraSettings.getInstance().saveInt(entry.getKey(), entry.getValue());
                }
                notifyInitSuccess(callback);
            }

            @Override
            public void onError(int what, int code) {
                // Only a failure of this query fails start; failures of the other requests cannot.
                notifyInitFailure(callback);
            }
        });
    }

    private void deleteFirmware() {
        // Deletes Sp800Protocol.FIRMWARE_FILE and logs either outcome.
        Sp800Client.getInstance().deleteFile(Sp800Protocol.FIRMWARE_FILE, new Sp800Callback<Sp800Response>() {
            @Override
            public void onSuccess(int what, int code, Sp800Response response) {
                Logger.log(TAG, "固件删除成功。。。");
            }

            @Override
            public void onError(int what, int code) {
                Logger.log(TAG, "固件删除失败。。。");
            }
        });
    }

    @Override
    public void deleteFile(final CameraFile file, final DownloadCallback callback) {
        // Uses the file's pathInCamera, so that field must be set; the name is not used.
        Sp800Client.getInstance().deleteFile(file.getPathInCamera(), new Sp800Callback<Sp800Response>() {
            @Override
            public void onSuccess(int what, int code, Sp800Response response) {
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
        // Unlike SphereSCamera, this does not release the client; it only clears the singleton.
        instance = null;
    }
}
