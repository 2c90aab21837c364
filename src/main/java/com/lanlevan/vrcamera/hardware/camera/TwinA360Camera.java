/*
 * Adapts a 360 camera reached through CameraApi to the ICamera contract: a lazily created shared
 * instance reports fixed identity values, and start() drives connection and setup. Once the
 * connection is ready, start sends client info and, only if that succeeds, queries the app status,
 * reads lens calibration, sets the camera clock to the phone's time, requests option lists for
 * thirteen settings and fetches all current settings. Option lists go into
 * CameraApi.settingOptions and current values into CameraApi.settingValues, both static maps on
 * CameraApi. Init is reported when the all-settings request completes, as success only if
 * calibration data is present by then. A return-code event from the connection reports failure.
 * release() clears callbacks, stops the session and drops the shared instance.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.StatusListener;
import com.lanlevan.ambarella.enitity.AResAllSetting;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetSetting;
import com.lanlevan.ambarella.enitity.AResSetting;
import com.lanlevan.ambarella.enitity.AResSettingOptions;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.ambarella.type.RvalCode;
import com.lanlevan.vrcamera.libs.DateFormats;
import com.lanlevan.vrcamera.libs.ClientInfoUtils;
import com.lanlevan.vrcamera.libs.Logger;

import java.util.List;

public class TwinA360Camera extends ICamera {
    private static TwinA360Camera instance = null;

    /**
     * Lazily creates the shared instance; the null check is repeated inside the class lock so that
     * two threads passing the first check together still create only one object.
     */
    public static TwinA360Camera getInstance() {
        if (instance == null) {
            synchronized (TwinA360Camera.class) {
                if (instance == null) {
                    instance = new TwinA360Camera();
                }
            }
        }
        return instance;
    }

    @Override
    public String[] getNamePrefixes() {
        // A new array is built on each call, so a caller that changes the returned array does not
        // affect later results.
        return new String[]{"LIVEMAN_D1_", "Twin_A_", "T2_"};
    }

    //  camera entry
    @Override
    public CameraEntry getEntry() {
        return CameraEntry.DETU_TWIN_360_A;
    }

    //  camera displayName
    @Override
    public String getDisplayName() {
        return "Twin 360A";
    }

    @Override
    public int getTypeId() {
        return TYPE_TWIN_A360;
    }

    @Override
    public String getRtspUrl() {
        return CameraApi.getInstance().getLiveRtspUrl();
    }

    @Override
    public String getXmlTemplate() {
        // The template has four format slots in this order: preview URL (%s), image type (%s),
        // image URL (%s) and device (%d); the device argument must be an integer type or
        // String.format throws an IllegalFormatConversionException.
        return SCENE_TEMPLATE;
    }

    //  场景描述xml模板
    public static final String SCENE_TEMPLATE = "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url='%s' type='CUBESTRIP' /><image type='%s' url='%s' device='%d'/><view hlookat='-90' vlookat='0' fov='75' gyroEnable='false' viewmode='fisheye' /></scene></scenes></DetuVr>";

    //读取标定文件
    @Override
    public void readCalibration() {
        // Asynchronous: calibrationData is assigned only in onSuccess, so on any other outcome it
        // keeps whatever it held before.
        CameraApi.getInstance().getLensParam(new ResultHandler<AResParam>() {
            @Override
            public void onSuccess(AResParam result) {
                super.onSuccess(result);
                calibrationData = result.getParam();
                Logger.log(TAG, "readCalibration :" + calibrationData);
            }
        });
    }

    @Override
    public void start(final Application application, final InitCallback callback) {
        // onReady starts the setup chain below, while onRvalCode reports init failure.
        CameraApi.getInstance().connect(new StatusListener() {
            // One handler is shared by every option query below. Each reply carries its own
            // setting name, so results stay apart in settingOptions. Replies with no name or an
            // empty option list are ignored, leaving any earlier entry in place.
            ResultHandler<AResSettingOptions> settingOptionsCallback = new ResultHandler<AResSettingOptions>() {
                @Override
                public void onSuccess(AResSettingOptions result) {
                    String name = result.getParam();
                    List<String> options = result.getOptions();
                    if (name != null && options != null && options.size() > 0) {
                        CameraApi.settingOptions.put(name, options);
                    }
                }
            };

            @Override
            public void onReady() {
                // Every later setup step is nested in this success handler, so none of them runs
                // unless the client-info request succeeds.
                CameraApi.getInstance().setClientInfo(ClientInfoUtils.getClientInfo(application.getApplicationContext()), new ResultHandler<AResBase>() {
                    @Override
                    public void onSuccess(AResBase result) {
                        // This status query runs alongside the calibration, clock and settings
                        // requests below, so captureMode may be updated before or after init is
                        // reported.
                        CameraApi.getInstance().fetchSetting(EnumSetting.APP_STATUS, new ResultHandler<AResSetting>() {
                            @Override
                            public void onSuccess(AResSetting result) {
                                //相机状态: record(录影) idle(待机) photo_mode(待命拍照) capture(照相/连拍中) vf(预览待机中)
                                String status = result.getParam();

                                // "record" gives RECORDING; "photo_mode" and "capture" both give
                                // PIC; "idle" resets the viewfinder without touching captureMode;
                                // "vf" and any unknown value leave captureMode as it was.
                                switch (status) {
                                    case "record":
                                        captureMode = CaptureMode.RECORDING;
                                        break;
                                    case "idle":
                                        // The reset result is ignored; the empty handler only
                                        // completes the call.
                                        CameraApi.getInstance().resetVf(new ResultHandler<AResBase>() {
                                            @Override
                                            public void onSuccess(AResBase result) {

                                            }
                                        });
                                        break;
                                    case "vf":
                                        break;
                                    case "photo_mode":
                                        captureMode = CaptureMode.PIC;
                                        break;
                                    case "capture":
                                        captureMode = CaptureMode.PIC;
                                        break;
                                    default:
                                }
                            }
                        });

                        // Started without waiting for the status reply; its result is what
                        // hasCalibration() checks when fetchAllSettings completes.
                        readCalibration();

                        // The phone's current time, formatted with the yyyy-MM-dd HH:mm:ss
                        // pattern, is sent as the camera clock; the reply is not inspected.
                        String currentTime = DateFormats.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                        CameraApi.getInstance().setSetting(EnumSetting.CAMERA_CLOCK, currentTime, new ResultHandler<AResSetSetting>() {
                            @Override
                            public void onSuccess(AResSetSetting result) {
                                super.onSuccess(result);
                            }
                        });

                        // The thirteen option queries are sent one after another without waiting
                        // for replies; because each reply names its own setting, they can share
                        // one handler and arrive in any order.
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.VIDEO_QUALITY, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.VIDEO_RESOLUTION, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_VF_RESOLUTION, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_PHOTO_SIZE, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_PHOTO_QUALITY, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DEFAULT_SETTING, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_HDR, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_METERING, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_ISO, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_WB, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_VIDEO_SPLIT_TIME, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_MIC_SWITCH, settingOptionsCallback);
                        CameraApi.getInstance().fetchSettingOptions(EnumSetting.DT_SPK_SWITCH, settingOptionsCallback);

                        // Completion of this request, not of the option queries or the clock
                        // update, decides whether init is reported as success or failure.
                        CameraApi.getInstance().fetchAllSettings(new ResultHandler<AResAllSetting>() {
                            @Override
                            public void onSuccess(AResAllSetting result) {
                                super.onSuccess(result);

                                cacheSettings(result);

                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // Success requires calibration data to be present at this point; a
                                // calibration read that has not yet succeeded makes init fail.
                                if (hasCalibration()) {
                                    notifyInitSuccess(callback);
                                } else {
                                    notifyInitFailure(callback);
                                }
                            }
                        });
                    }
                });
            }


            @Override
            public void onRvalCode(RvalCode rvalCode) {
                // Any return code received here reports init failure, whatever its value.
                notifyInitFailure(callback);
            }

            // Nine of the thirteen option-queried settings are copied; DEFAULT_SETTING,
            // DT_VIDEO_SPLIT_TIME, DT_MIC_SWITCH and DT_SPK_SWITCH get no cached value here.
            // Values are keyed by EnumSetting, while settingOptions is keyed by the name string
            // each reply carries.
            private void cacheSettings(AResAllSetting settingResponse) {
                CameraApi.settingValues.put(EnumSetting.VIDEO_QUALITY, settingResponse.getValue(EnumSetting.VIDEO_QUALITY));
                CameraApi.settingValues.put(EnumSetting.DT_VF_RESOLUTION, settingResponse.getValue(EnumSetting.DT_VF_RESOLUTION));
                CameraApi.settingValues.put(EnumSetting.VIDEO_RESOLUTION, settingResponse.getValue(EnumSetting.VIDEO_RESOLUTION));
                CameraApi.settingValues.put(EnumSetting.DT_PHOTO_SIZE, settingResponse.getValue(EnumSetting.DT_PHOTO_SIZE));
                CameraApi.settingValues.put(EnumSetting.DT_PHOTO_QUALITY, settingResponse.getValue(EnumSetting.DT_PHOTO_QUALITY));
                CameraApi.settingValues.put(EnumSetting.DT_HDR, settingResponse.getValue(EnumSetting.DT_HDR));
                CameraApi.settingValues.put(EnumSetting.DT_METERING, settingResponse.getValue(EnumSetting.DT_METERING));
                CameraApi.settingValues.put(EnumSetting.DT_ISO, settingResponse.getValue(EnumSetting.DT_ISO));
                CameraApi.settingValues.put(EnumSetting.DT_WB, settingResponse.getValue(EnumSetting.DT_WB));
            }
        });
    }

    @Override
    public void deleteFile(CameraFile file, final DownloadCallback callback) {
        // The camera-side path is deleted asynchronously; the result is passed to the callback,
        // which may be null.
        CameraApi.getInstance().deleteFile(file.getPathInCamera(), new ResultHandler<AResBase>() {
            @Override
            public void onSuccess(AResBase result) {
                super.onSuccess(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    //停止会话,移除所有监听器
    @Override
    public void release() {
        // Callbacks are cleared first. CameraApi itself is released only once stopSession
        // completes, so it stays usable while the stop request is in progress.
        CameraApi.getInstance().clearCallbacks();
        CameraApi.getInstance().stopSession(new ResultHandler<AResBase>() {
            @Override
            public void onSuccess(AResBase result) {
                super.onSuccess(result);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                CameraApi.getInstance().release();
            }
        });
        // The shared reference is dropped at once, so getInstance() can create a new instance
        // while the old session is still stopping.
        instance = null;
    }
}
