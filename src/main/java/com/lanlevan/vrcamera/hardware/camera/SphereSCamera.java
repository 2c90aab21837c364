/*
 * SphereS model driven by NovatekClient on SocketManager's host. start resets the report flag and
 * configures the camera: power frequency chosen by app locale, then date and time. It then issues
 * queries for settings, firmware, device info, SD card status, calibration and operation mode. The
 * SD card and operation mode replies can each start one more request: free space, or a switch to
 * movie mode. The outcome goes through overridden notify methods that share pendingRequests and
 * reported. Success waits until the counted requests finish, failure is reported at once, and only
 * the first outcome of each start reaches the callback.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;

import com.lanlevan.novatek.CameraSettings;
import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.SettingsResponse;
import com.lanlevan.novatek.entity.StatusResponse;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.novatek.socket.SocketManager;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.LanguageManager;
import com.lanlevan.vrcamera.libs.Logger;

import java.util.Locale;
import java.util.Map;

public class SphereSCamera extends ICamera {
    /**
     * Uses its own log tag rather than ICamera.TAG, which the Sphere 800 uses.
     */
    private static final String LOG_TAG = SphereSCamera.class.getSimpleName();

    /**
     * Has four placeholders filled by ICamera's builders, with a fisheye view starting at hlookat
     * 0.
     */
    public static final String XML_TEMPLATE_SPHERE_S =
            "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url='%s' type='CUBESTRIP' /><image type='%s' url='%s' device='%d' a='0.00' b='0.00' c='0.00'/><view hlookat='0' vlookat='90' fov='105' defovmax='95' vrfov='95' vrz='0.5' righteye='0.1' gyroEnable='false' viewmode='fisheye' /></scene></scenes></DetuVr>";

    /**
     * Matched case-insensitively, so spheres-01 selects this camera; the Sphere 800 prefixes need
     * sphere- or sphere_ and do not match it.
     */
    private static final String[] SPHERE_S_PREFIXES = new String[]{
            "SphereS-"
    };

    private static SphereSCamera instance;

    public SphereSCamera() {

    }

    public static SphereSCamera getInstance() {
        if (instance == null) {
            synchronized (SphereSCamera.class) {
                if (instance == null)
                    instance = new SphereSCamera();
            }
        }

        return instance;
    }

    @Override
    public CameraEntry getEntry() {
        return CameraEntry.DETU_SPHERE_S;
    }

    @Override
    public String[] getNamePrefixes() {
        return SPHERE_S_PREFIXES;
    }

    @Override
    public int getTypeId() {
        return TYPE_SPHERE_S;
    }

    @Override
    public String getRtspUrl() {
        // The host is read from SocketManager.getHost each time the URL is built.
        return "rtsp://" + SocketManager.getHost() + "/XXX.mov";
    }

    @Override
    public String getStreamUrl() {
        // Overrides the base fallback, so buildStreamScene points at HTTP on port 8192 while
        // buildRtspScene keeps RTSP.
        return "http://" + SocketManager.getHost() + ":8192";
    }

    @Override
    public String getDisplayName() {
        return "Sphere Camera S";
    }

    @Override
    public String getXmlTemplate() {
        return XML_TEMPLATE_SPHERE_S;
    }

    @Override
    public void readCalibration() {
        // start does not use this result. An error leaves calibrationData as it was, and a reply
        // of 000 still counts as no calibration.
        NovatekClient.getInstance().queryCalibration(new ResultCallback<FileDetail>() {
            @Override
            public void onSuccess(int what, int code, FileDetail response) {
                calibrationData = response.value;

                Logger.log(LOG_TAG, "readCalibration " + response.value);
            }

            @Override
            public void onError(int what, int code) {
            }
        });
    }

    // Requests still running during start; success is reported only once none are left.
    private int pendingRequests = 0;
    // Set once start has reported success or failure; a later outcome is not reported.
    private boolean reported;

    @Override
    public void start(final Application context, final InitCallback callback) {
        NovatekClient.getInstance().stopTimer();
        // Cleared so this start can report an outcome again.
        reported = false;

        Protocol.init(App.getApplication(), Protocol.CAMERA.SPHERE_S);

        // Compares locale strings ignoring case: zh_CN or zh chooses 50 Hz, and any other locale,
        // zh_TW included, chooses 60 Hz.
        if (LanguageManager.currentLocale.toString().equalsIgnoreCase(Locale.CHINA.toString()) ||
                LanguageManager.currentLocale.toString().equalsIgnoreCase(Locale.CHINESE.toString())){
            NovatekClient.getInstance().setFrequency(Protocol.NOVATEK_FREQUENCY.FR_50HZ,null);
        }else{
            NovatekClient.getInstance().setFrequency(Protocol.NOVATEK_FREQUENCY.FR_60HZ,null);
        }

        // Results are ignored.
        NovatekClient.getInstance().setDate(null);
        NovatekClient.getInstance().setTime(null);
        // Every reported setting is stored in the Novatek CameraSettings; neither outcome of this
        // query affects what start reports.
        NovatekClient.getInstance().queryAllSettings(new ResultCallback<SettingsResponse>() {
            @Override
            public void onSuccess(final int what, final int code, final SettingsResponse response) {
                Map<Integer, Integer> settings = response.getSettings();
                Logger.log(LOG_TAG, settings.toString());
                for (Map.Entry<Integer, Integer> entry : settings.entrySet()) {
                    CameraSettings.getInstance().saveInt(entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void onError(final int what, final int code) {

            }
        });

        NovatekClient.getInstance().queryFirmwareVersion(new ResultCallback<FileDetail>() {
            @Override
            public void onSuccess(final int what, final int code, final FileDetail response) {
                // Stored with the reply's what code as the key, as is the device info below.
                CameraSettings.getInstance().saveString(what, response.value);
            }

            @Override
            public void onError(final int what, final int code) {
            }
        });

        NovatekClient.getInstance().queryDeviceInfo(new ResultCallback<FileDetail>() {
            @Override
            public void onSuccess(final int what, final int code, final FileDetail response) {
                CameraSettings.getInstance().saveString(what, response.value);
            }

            @Override
            public void onError(final int what, final int code) {
            }
        });

        NovatekClient.getInstance().querySdCardStatus(new ResultCallback<StatusResponse>() {
            @Override
            public void onSuccess(int what, int code, final StatusResponse response) {
                int status = Integer.parseInt(response.value);

                // The status indexes NOVATEK_SDCARD_STATE; a value at or beyond the enum's size is
                // neither stored nor followed up.
                if (status < Protocol.NOVATEK_SDCARD_STATE.values().length) {
                    CameraSettings.getInstance().saveInt(what, status);
                    final Protocol.NOVATEK_SDCARD_STATE sdcardState = Protocol.NOVATEK_SDCARD_STATE.values()[status];

                    if (sdcardState == Protocol.NOVATEK_SDCARD_STATE.CARD_REMOVED) {
                        // With the card removed, the free-space key is stored as 0 and no
                        // free-space query is made.
                        CameraSettings.getInstance().saveInt(Protocol.CMD_FREE_SPACE, 0);
                    } else {
                        // Counted before the request is sent, so an operation mode reply that
                        // arrives meanwhile is held back. The gate only covers requests already
                        // counted when a notify call runs, so a mode reply that comes before this
                        // status reply can still report first.
                        pendingRequests++;
                        NovatekClient.getInstance().queryFreeSpace(new ResultCallback<StatusResponse>() {
                            @Override
                            public void onSuccess(int what, int code, final StatusResponse response) {
                                // Decremented before notifying, so this reply's own success call
                                // passes the pendingRequests gate.
                                pendingRequests--;
                                notifyInitSuccess(callback);
                                CameraSettings.getInstance().saveString(what, response.value);
                            }

                            @Override
                            public void onError(int what, int code) {
                                // Failure is reported regardless of the count.
                                pendingRequests--;
                                notifyInitFailure(callback);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int what, int code) {
            }
        });

        // Its result does not affect the start outcome.
        readCalibration();

        NovatekClient.getInstance().queryOperationMode(new ResultCallback<StatusResponse>() {
            @Override
            public void onSuccess(final int what, final int code, final StatusResponse response) {
                // A null reply reports nothing from this request.
                if (response != null) {
                    // The reply's number selects the OPERATION_MODE constant at that position, and
                    // the mode is stored on the client before captureMode is set.
                    int value = Integer.valueOf(response.value);
                    final Protocol.OPERATION_MODE mode = Protocol.OPERATION_MODE.values()[value];
                    NovatekClient.getInstance().setOperationMode(mode);
                    switch (mode) {
                        case PHOTO: {
                            SphereSCamera.this.captureMode = CaptureMode.PIC;
                            notifyInitSuccess(callback);
                            break;
                        }
                        case PREVIEW_START: {
                            SphereSCamera.this.captureMode = CaptureMode.RECORD;
                            notifyInitSuccess(callback);
                            break;
                        }
                        case PREVIEW_STOP:{
                            // PREVIEW_STOP still reports success. start never sets enabled back to
                            // true, so it stays false until setEnabled is called or a new instance
                            // is built after release.
                            SphereSCamera.this.captureMode = CaptureMode.RECORD;
                            setEnabled(false); // 标识无效的SPHERES
                            notifyInitSuccess(callback);
                            break;
                        }
                        case PLAYBACK: {
                            SphereSCamera.this.captureMode = CaptureMode.RECORD;
                            // Counted so that success waits for the switch to movie mode; a failed
                            // switch fails start.
                            pendingRequests++;
                            NovatekClient.getInstance().setMode(Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_MOVIE, new ResultCallback<NovatekResponse>() {
                                @Override
                                public void onSuccess(int what, int code, NovatekResponse response) {
                                    pendingRequests--;
                                    notifyInitSuccess(callback);
                                }

                                @Override
                                public void onError(int what, int code) {
                                    pendingRequests--;
                                    notifyInitFailure(callback);
                                }
                            });
                            break;
                        }
                        case RECORDING: {
                            SphereSCamera.this.captureMode = CaptureMode.RECORDING;
                            notifyInitSuccess(callback);
                            break;
                        }
                        default: {
                            // Other modes report success and keep the current captureMode.
                            notifyInitSuccess(callback);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(final int what, final int code) {
                // A failed mode query fails start, even if other replies are still pending.
                notifyInitFailure(callback);
            }
        });
    }

    @Override
    protected void notifyInitSuccess(InitCallback callback) {
        // For example, with the free-space query counted, pendingRequests is 1 and a PHOTO mode
        // reply is held back. The free-space reply then drops the count to 0 and reports, and
        // reported blocks any later success or failure.
        if (pendingRequests <= 0 && !reported) {
            reported = true;
            super.notifyInitSuccess(callback);
        }
    }

    @Override
    protected void notifyInitFailure(InitCallback callback) {
        // Failure ignores pendingRequests, so the first error decides the start outcome and later
        // replies are dropped.
        if (!reported) {
            reported = true;
            super.notifyInitFailure(callback);
        }
    }

    @Override
    public void deleteFile(final CameraFile file, final DownloadCallback callback) {
        // The file is addressed by pathInCamera, and a null callback is skipped for either
        // outcome.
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
        // Releases the shared NovatekClient before dropping the singleton; the next getInstance
        // builds a camera with enabled true, reported false and pendingRequests 0.
        NovatekClient.getInstance().release();
        instance = null;
    }
}
