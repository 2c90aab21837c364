/*
 * Drives the panorama preview for a camera reached through the CameraApi singleton, building on
 * the FragmentPreview base. initViews subscribes to camera notifications (undone in onDestroy)
 * and, if the camera is already recording, restarts the record timer from the camera's elapsed
 * time. While the fragment is resumed, a Timer polls the battery every five seconds. Photo, video
 * and setting changes go out as CameraApi requests whose ResultHandler callbacks return the camera
 * state to IDLE and re-enable the shutter button. White balance and ISO changes stop the
 * viewfinder first, and settingListener restarts it and caches the new value once the camera
 * accepts the change.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResBatteryLevel;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetSetting;
import com.lanlevan.ambarella.enitity.AResSetting;
import com.lanlevan.ambarella.NotificationListener;
import com.lanlevan.ambarella.type.EnumHdr;
import com.lanlevan.ambarella.type.EnumPowerSource;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.ambarella.type.Notification;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.ICamera.CaptureMode;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.cameras.rtmp.ActivityRtmp_;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_preview)
public class FragmentPreviewTwinsAmba extends FragmentPreview {


    @ViewById(R.id.tv_push)
    TextView pushTextView;

    /**
     * CameraApi instance obtained in initViews; onDestroy and the setting and viewfinder methods
     * use it, so they rely on initViews having run.
     */
    CameraApi ambaClient;
    /**
     * Replaced on each onResume because onPause cancels the Timer, and a cancelled Timer or an
     * already scheduled TimerTask throws IllegalStateException if scheduled again.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Value sent by the latest white balance or ISO request; settingListener reads it when a reply
     * arrives, so it holds whichever value was assigned last.
     */
    private String pendingValue;

    /**
     * Logs every notification by name; only LOW_BATTERY_WARNING produces a short toast, and all
     * other kinds fall to the empty default.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onNotification(Notification notification, String param, String server) {
            Log.d("SocketManager", notification.name());
            switch (notification) {
                case LOW_BATTERY_WARNING:
                    showShortToast("快没电了");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initViews() {
        super.initViews();

        ambaClient = CameraApi.getInstance();
        ambaClient.addNotificationListener(notificationListener);

        findViewById(R.id.rb_forward).setVisibility(View.GONE);

        // Get record time if camera is in record mode.
        if (CaptureMode.RECORDING.equals(camera.getCaptureMode())) {
            CameraApi.getInstance().getRecordTime(new ResultHandler<AResParam>() {
                @Override
                public void onSuccess(AResParam response) {
                    super.onSuccess(response);
                    // The param is parsed as a whole number and multiplied by 1000 before
                    // startRecordTimer, so "12" becomes 12000; a non-numeric param makes parseLong
                    // throw NumberFormatException.
                    Long time = Long.parseLong(response.getParam()) * 1000;
                    startRecordTimer(time);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with addNotificationListener in initViews so the instance from getInstance stops
        // calling into this destroyed fragment.
        ambaClient.removeNotificationListener(notificationListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Display initial preview control.
        setCaptureMode(camera.getCaptureMode());

        pollTimer = new Timer();
        pollTask = new BatteryPollTask();
        // Delay 0 with period 5000 polls once at once and then every five seconds, on the Timer's
        // own background thread.
        pollTimer.schedule(pollTask, 0, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further polls while paused; a poll already running is not interrupted.
        pollTimer.cancel();
    }

    @Click(R.id.tv_push)
    void openRtmpPush() {
        // Clicking tv_push opens ActivityRtmp_.
        ActivityRtmp_.intentBuilder(this).start();
    }


    void showParam(String param) {

    }


    @Override
    public void onLoading() {
        super.onLoading();

        glView.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(camera.getCalibrationData());
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
    }

    @Override
    protected void setCaptureMode(CaptureMode mode) {
        super.setCaptureMode(mode);

        // Resolution comes from the locally cached settings: photo size in PIC, video resolution
        // in RECORD or RECORDING, and an empty string for any other mode, which blanks the label.
        String resolution = "";
        if (CaptureMode.PIC == mode) {
            resolution = CameraApi.getInstance().getLocalSetting(EnumSetting.DT_PHOTO_SIZE);
        } else if (CaptureMode.RECORD == mode || CaptureMode.RECORDING == mode) {
            resolution = CameraApi.getInstance().getLocalSetting(EnumSetting.VIDEO_RESOLUTION);
        }
        resolutionText.setText(resolution);
    }

    private void showBatteryLevel(int batteryLevel) {
        // Upper bounds 17, 34, 51, 68 and 85 pick six icons: 16 shows battery1, 17 shows battery2,
        // 50 shows battery3, and 85 or more shows battery6.
        if (batteryLevel < 17) {
            batteryImage.setImageResource(R.drawable.battery1);
        } else if (batteryLevel < 34) {
            batteryImage.setImageResource(R.drawable.battery2);
        } else if (batteryLevel < 51) {
            batteryImage.setImageResource(R.drawable.battery3);
        } else if (batteryLevel < 68) {
            batteryImage.setImageResource(R.drawable.battery4);
        } else if (batteryLevel < 85) {
            batteryImage.setImageResource(R.drawable.battery5);
        } else {
            batteryImage.setImageResource(R.drawable.battery6);
        }
    }

    @Override
    protected void switchCaptureMode(CaptureMode mode) {
        setCaptureMode(mode);
    }


    /**
     * Shared reply handler for white balance and ISO: on success it restarts the viewfinder the
     * setter stopped and caches pendingValue under the replied type; a type that fromType cannot
     * map is not cached.
     */
    private ResultHandler<AResSetSetting> settingListener = new ResultHandler<AResSetSetting>() {
        @Override
        public void onSuccess(AResSetSetting response) {
            startViewfinder(false);

            EnumSetting type = EnumSetting.fromType(response.getType());
            if (type != null) {
                CameraApi.settingValues.put(type, pendingValue);
            }
        }
    };

    /**
     * Success and error both re-enable the shutter button and return the state to IDLE, undoing
     * the TAKEPHOTO set in startPhotoCapture; onComplete also calls glView.replay().
     */
    private ResultHandler<AResParam> photoListener = new ResultHandler<AResParam>() {
        @Override
        public void onSuccess(AResParam response) {
            super.onSuccess(response);
            showShortToast(R.string.takePhotoFinish);
            showParam(response.getParam());
            takePhotoButton.setEnabled(true);
            camera.setState(ICamera.CameraState.IDLE);
        }

        @Override
        public void onError() {
            super.onError();
            showShortToast(R.string.failure);
            takePhotoButton.setEnabled(true);
            camera.setState(ICamera.CameraState.IDLE);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            glView.replay();
        }
    };


    @Override
    protected void startPhotoCapture() {
        camera.setState(ICamera.CameraState.TAKEPHOTO);
        glView.saveCameraFrame();
        CameraApi.getInstance().takePhoto(photoListener);

    }

    @Override
    protected void startVideoRecord() {
        // RECORDING mode and the timer start only after the camera accepts startRecord; on error
        // the state returns to IDLE and the timer stops. Either way, the shutter button is enabled
        // again.
        CameraApi.getInstance().startRecord(new ResultHandler<AResBase>() {
            @Override
            public void onSuccess(AResBase response) {
                camera.setCaptureMode(CaptureMode.RECORDING);
                camera.setState(ICamera.CameraState.RECORD);
                startTimer();
                showShortToast(R.string.WIFIAPP_RET_RECORD_STARTED);
                takePhotoButton.setEnabled(true);
            }
            @Override
            public void onError() {
                super.onError();
                camera.setState(ICamera.CameraState.IDLE);
                stopTimer();
                takePhotoButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void stopVideoRecord() {
        // The capture mode is set back to RECORD and the preview stopped at once, before the
        // camera confirms the stop.
        camera.setCaptureMode(CaptureMode.RECORD);
        stopPreview();
        // stopRecord is sent 200 ms later through a Handler tied to the calling thread's Looper,
        // so this must be called on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraApi.getInstance().stopRecord(new ResultHandler<AResParam>() {
                    @Override
                    public void onSuccess(AResParam response) {
                        super.onSuccess(response);
                        camera.setState(ICamera.CameraState.IDLE);
                        showShortToast(R.string.WIFIAPP_RET_RECORD_STOPPED);
                        recordTimer.stop();
                        recordTimer.setVisibility(View.GONE);
                        togglePlayback();
                        takePhotoButton.setEnabled(true);
                        showParam(response.getParam());
                    }
                    // Repeats the state, timer and button reset from onSuccess; togglePlayback and
                    // showParam happen only in onSuccess.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        camera.setState(ICamera.CameraState.IDLE);
                        recordTimer.stop();
                        recordTimer.setVisibility(View.GONE);
                        takePhotoButton.setEnabled(true);
                    }
                });
            }
        }, 200);
    }

    private void startViewfinder(boolean replay) {
        // If APP_STATUS already reads "vf" (any case), playback resumes directly; otherwise
        // resetVf is sent first and playback resumes in its success callback. replay chooses
        // glView.replay() over togglePlayback(). CameraApi.enabled becomes true as soon as the
        // status reply arrives, without waiting for resetVf.
        ambaClient.fetchSetting(EnumSetting.APP_STATUS, new ResultHandler<AResSetting>() {
            @Override
            public void onSuccess(AResSetting response) {
                glView.saveCameraFrame();
                if ("vf".equalsIgnoreCase(response.getParam())) {
                    if (replay) {
                        glView.replay();
                    } else {
                        togglePlayback();
                    }
                } else {
                    CameraApi.getInstance().resetVf(new ResultHandler<AResBase>() {
                        @Override
                        public void onSuccess(AResBase response) {
                            if (replay) {
                                glView.replay();
                            } else {
                                togglePlayback();
                            }
                        }
                    });
                }
                CameraApi.getInstance().enabled = true;
            }
        });
    }

    private void stopViewfinder() {
        // CameraApi.enabled is cleared only when the camera confirms stopVf; if the stop fails, it
        // keeps its value.
        CameraApi.getInstance().stopVf(new ResultHandler<AResBase>() {
            @Override
            public void onSuccess(AResBase response) {
                CameraApi.getInstance().enabled = false;
            }
        });
    }

    @Override
    protected void onPreviewStarted() {
        // The base class's preview start and stop map onto starting and stopping the camera's
        // viewfinder.
        startViewfinder(false);
    }

    @Override
    protected void onPreviewStopped() {
        stopViewfinder();
    }


    @Override
    protected void setExposureValue(int exposureValue) {
        stopViewfinder();

        // The slider's 13 ticks (-2 to +2 EV in thirds) go to the nearest step of NOVATEK_EXPOSURE
        // (+2 down to -2 EV in halves). Only a changed index is stored and logged.
        int index = Protocol.NOVATEK_EXPOSURE.values().length / 2 - Math.round((exposureValue - 6) * 2 / 3f);
        // Traced with N as the enum's length: 6 gives round(0) = 0 and index N/2; 9 gives round(2)
        // and N/2 - 2; 5 gives round(-0.67) = -1 and N/2 + 1; 0 gives round(-4) and N/2 + 4.
        if (index != exposureIndex) {
            exposureIndex = index;
            Logger.log(getClassName(), "曝光--->index:" + exposureValue + "//cur:" + exposureIndex + "//name:" + Protocol.NOVATEK_EXPOSURE.values()[exposureIndex].name());
        }
        // No exposure setting goes to this camera, so the viewfinder stopped above is started
        // again, as settingListener does after a setting.
        startViewfinder(false);
    }

    @Override
    void setWhiteBalanceValue(int wbValue) {
        stopViewfinder();
        // wbValue is a position in the option list cached under the lowercase setting name; the
        // chosen value is kept in pendingValue so settingListener can cache it once the camera
        // accepts it.
        pendingValue = CameraApi.settingOptions.get(EnumSetting.DT_WB.name().toLowerCase()).get(wbValue);
        ambaClient.setSetting(EnumSetting.DT_WB, pendingValue, settingListener);
    }

    @Override
    void setIsoValue(int isoValue) {
        stopViewfinder();
        // Same flow as white balance: isoValue indexes the cached ISO options, and settingListener
        // restarts the stopped viewfinder on success.
        pendingValue = CameraApi.settingOptions.get(EnumSetting.DT_ISO.name().toLowerCase()).get(isoValue);
        ambaClient.setSetting(EnumSetting.DT_ISO, pendingValue, settingListener);
    }

    @Override
    protected void setHdrEnabled(boolean checked) {
        // Sends the lowercase enum name, hdr_on or hdr_off; the viewfinder is not stopped and the
        // reply is ignored.
        String value = (checked ? EnumHdr.HDR_ON.name().toLowerCase() : EnumHdr.HDR_OFF.name().toLowerCase());
        ambaClient.setSetting(EnumSetting.DT_HDR, value, new ResultHandler<AResSetSetting>() {
            @Override
            public void onSuccess(AResSetSetting response) {
            }
        });
    }

    /**
     * Each poll draws the charging icon when the power source is ADAPTER, and the level icon for
     * BATTERY or any other source.
     */
    private class BatteryPollTask extends TimerTask {

        @Override
        public void run() {
            ambaClient.fetchBatteryLevel(new ResultHandler<AResBatteryLevel>() {
                @Override
                public void onSuccess(AResBatteryLevel response) {
                    super.onSuccess(response);
                    EnumPowerSource ps = response.getPowerSource();
                    switch (ps) {
                        case ADAPTER:   //charging
                            batteryImage.setImageResource(R.drawable.battery_charge);
                            break;
                        case BATTERY:   //from bat
                            showBatteryLevel(response.getBatteryLevel());
                            break;
                        default:
                            showBatteryLevel(response.getBatteryLevel());
                            break;
                    }
                }
            });
        }
    }
}
