/*
 * Base type for every camera model. It fixes the identity each model reports (entry, display name,
 * type id, name prefixes) and holds shared state: the enabled flag, calibration text, capture mode
 * and camera state. It builds player scene XML by filling the model's template. Subclasses supply
 * the template, URLs, startup and file deletion, and report startup through notifyInitSuccess or
 * notifyInitFailure, which skip a null callback.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;
import android.text.TextUtils;

import com.lanlevan.module.libs.StringUtils;

import java.util.Locale;

public abstract class ICamera {
    public static final String TAG = ICamera.class.getSimpleName();

    private static final int RESULT_OK = 0;
    private static final int RESULT_ONE = 1;
    private static final int CODE_2000 = 2000;
    private static final int CODE_2002 = 2002;
    private static final int CODE_2003 = 2003;
    private static final int CODE_2004 = 2004;
    private static final int CODE_3001 = 3001;
    private static final int CODE_101 = 101;
    private static final int CODE_11 = 11;

    /**
     * These are the ids returned by getTypeId; CameraFinder and getDeviceCode branch on them.
     */
    public static final int TYPE_SPHERE_800 = 1;
    public static final int TYPE_RICOH_THETA = 2;
    public static final int TYPE_ID_3 = 3;
    public static final int TYPE_ID_4 = 4;
    public static final int TYPE_SPHERE_S = 5;
    public static final int TYPE_TWIN_N360 = 6;
    public static final int TYPE_ID_7 = 7;
    public static final int TYPE_TWIN_A360 = 8;
    public static final int TYPE_ID_9 = 9;
    public static final int TYPE_OTUS = 10;

    public enum CaptureMode {
        PIC, RECORD, RECORDING, SCREENCAP
    }

    public enum CameraState {
        IDLE, BUSY, TAKEPHOTO,
        RECORD,
        SCREENCAP
    }

    /**
     * Quotes are stripped and both sides are lowercased, so a quoted X360_ab matches the prefix
     * X360. An empty prefix list never matches.
     */
    public boolean matchesName(String name) {
        boolean isMatched = false;
        if (!TextUtils.isEmpty(name)) {
            name = name.replaceAll("\"", "").toLowerCase(Locale.getDefault());
            String prefixes[] = getNamePrefixes();
            for (String prefix : prefixes) {
                if (name.startsWith(prefix.toLowerCase(Locale.getDefault()))) {
                    isMatched = true;
                    break;
                }
            }
        }
        return isMatched;
    }

    public abstract String[] getNamePrefixes();

    /**
     * Starts true. SphereSCamera sets it to false when it finds the camera in PREVIEW_STOP.
     */
    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected String calibrationData;

    public boolean hasCalibration() {
        // Null, an empty string and the literal 000 all count as no calibration.
        if (!"000".equals(calibrationData) && !TextUtils.isEmpty(calibrationData)) {
            return true;
        } else {
            return false;
        }
    }

    public void setCalibrationData(String calibrationData) {
        this.calibrationData = calibrationData;
    }

    public String getCalibrationData() {
        return calibrationData;
    }

    public abstract void readCalibration();

    /**
     * These are defaults until start runs; SphereSCamera overwrites captureMode from the camera's
     * operation mode.
     */
    protected CaptureMode captureMode = CaptureMode.RECORD;
    protected CameraState state = CameraState.IDLE;

    public abstract CameraEntry getEntry();

    public abstract String getDisplayName();

    public abstract int getTypeId();

    public abstract String getRtspUrl();

    /**
     * Falls back to the RTSP URL; SphereSCamera overrides it with an HTTP stream.
     */
    public String getStreamUrl() {
        return getRtspUrl();
    }

    public abstract void start(final Application context, final InitCallback callback);

    public abstract void deleteFile(final CameraFile file, final DownloadCallback callback);

    public abstract void release();

    public abstract String getXmlTemplate();

    // Device code written into the scene XML's device attribute.
    public int getDeviceCode() {
        // Type ids not listed here give 0, the same value as TYPE_RICOH_THETA.
        int code = 0;
        // For example, TwinN360 and TwinA360 both give 2002, and TYPE_ID_9 gives 1, the same as
        // Sphere 800.
        if (getTypeId() == TYPE_SPHERE_800) {
            code = 1;
        } else if (getTypeId() == TYPE_SPHERE_S) {
            code = 11;
        } else if (getTypeId() == TYPE_RICOH_THETA) {
            code = 0;
        } else if (getTypeId() == TYPE_TWIN_N360) {
            code = 2002;
        } else if (getTypeId() == TYPE_TWIN_A360) {
            code = 2002;
        } else if (getTypeId() == TYPE_ID_9) {
            code = 1;
        } else if (getTypeId() == TYPE_OTUS) {
            code = 101;
        }
        return code;
    }

    public String buildRtspScene() {
        // The placeholders are filled in order: an empty preview url, the image type, the url,
        // then the device code as a number.
        return String.format(getXmlTemplate(),
                "", "video", getRtspUrl(), getDeviceCode());
    }

    public String buildStreamScene() {
        return String.format(getXmlTemplate(),
                "", "video", getStreamUrl(), getDeviceCode());
    }

    public String buildSphereScene(String sphereUrl) {
        // Works like the RTSP scene, but with image type sphere and a URL passed through
        // StringUtils.formatUrl.
        return String.format(getXmlTemplate(),
                "", "sphere", StringUtils.formatUrl(sphereUrl), getDeviceCode());
    }

    public String buildVideoScene(String videoUrl) {
        return String.format(getXmlTemplate(),
                "", "video", StringUtils.formatUrl(videoUrl), getDeviceCode());
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public CameraState getState() {
        return state;
    }

    public void setState(CameraState state) {
        this.state = state;
    }

    /**
     * SphereSCamera overrides both notify methods so that each start reports at most once.
     */
    protected void notifyInitSuccess(InitCallback callback) {
        if (callback != null)
            callback.onSuccess();
    }

    protected void notifyInitFailure(InitCallback callback) {
        if (callback != null)
            callback.onFailure();
    }
}
