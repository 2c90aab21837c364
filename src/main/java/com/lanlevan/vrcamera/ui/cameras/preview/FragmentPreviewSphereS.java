/*
 * Runs the live panoramic preview for a camera driven through NovatekClient, sending photo,
 * recording, mode and exposure, ISO and white-balance commands and reacting to their asynchronous
 * replies. UI actions enter through the overridden capture and settings methods, which pause the
 * player, send a command, and in its callback call togglePlayback to resume or rebuild the
 * preview, reset the camera state and re-enable buttons. The previewing flag and the isoIndex,
 * whiteBalanceIndex, exposureIndex and hdrEnabled fields are shared state: setters fill them
 * before sending, cameraCallback copies them into CameraSettings on success, and
 * updateSettingsViews reads them back. The reopen receiver is registered in initViews and
 * unregistered in onDestroy, while the battery message listener is added in onResume and removed
 * in onPause.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanlevan.novatek.CameraSettings;
import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.NovatekData;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.PhotoResult;
import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.novatek.protocol.ErrorMapper;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.novatek.socket.MessageListener;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.CameraEntry;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.RotateTransformation;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.cameras.setting.ActivityCameraSetting_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.player.panoplayer.PanoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_preview)
public class FragmentPreviewSphereS extends FragmentPreview implements MessageListener {

    private static final String TAG = "FragmentPreviewSphereS";
    private boolean returnFromAlbum = false;
    private boolean returnFromSettings = false;
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * On the reopen action it marks the preview as stopped and restarts glView, so the next
     * togglePlayback builds a new scene instead of resuming; it also sets the inherited
     * resumePending flag.
     */
    BroadcastReceiver reopenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.BROAD_ACTION_REOPEN_PANOPLAYER))) {
                Logger.info(TAG, "reOpen preview ...");
                previewing = false;
                glView.restart();
                resumePending = true;
            }
        }
    };

    /**
     * Shared by setHdrEnabled and the white balance, ISO and exposure setters. On success it
     * stores the matching field, not the value sent, so each setter must update its field first.
     * On failure the field keeps the new value but CameraSettings does not, so the next
     * updateSettingsViews restores the stored one.
     */
    private ResultCallback<NovatekResponse> cameraCallback = new ResultCallback<NovatekResponse>() {

        @Override
        public void onSuccess(int msgId, int rval, NovatekResponse value) {
            if (msgId == Protocol.CMD_ISO) {
                CameraSettings.getInstance().saveInt(msgId, isoIndex);

            } else if (msgId == Protocol.CMD_WHITE_BALANCE) {
                CameraSettings.getInstance().saveInt(msgId, whiteBalanceIndex);

            } else if (msgId == Protocol.CMD_HDR) {
                CameraSettings.getInstance().saveInt(msgId, hdrEnabled ? 1 : 0);

            } else if (msgId == Protocol.CMD_EXPOSURE) {
                CameraSettings.getInstance().saveInt(msgId, exposureIndex);
            }
            // Clears the client-wide callback after every successful settings reply.
            NovatekClient.getInstance().setCallback(null);
        }

        @Override
        public void onError(int code, int rval) {
            showMessage(ErrorMapper.getErrorMessage(rval));
        }
    };
    /**
     * Replaced, not filled in place, by each successful loadFileList reply, then sorted by time
     * code.
     */
    private ArrayList<SPFile.File> fileList = new ArrayList<>();

    @Override
    public void onMessage(NovatekResponse response) {
        // Only type CMD_BATTERY is handled. Other message types are ignored.
        switch (response.type) {
            case Protocol.CMD_BATTERY:
                setBatteryLevel(response.value);
                break;
        }
    }

    @Override
    protected void initViews() {
        Logger.info(TAG, "initViews");
        super.initViews();
        // Fetches the camera's files so the album thumbnail shows the newest one.
        loadFileList();
        // If the camera is already recording when the view opens, the elapsed time is queried so
        // the on-screen timer continues from it.
        if (ICamera.CaptureMode.RECORDING.equals(camera.getCaptureMode())) {
            NovatekClient.getInstance().queryRecordTime(new ResultCallback<NovatekData>() {
                @Override
                public void onSuccess(int msgId, int rval, NovatekData value) {
                    // The reply is parsed as a whole number and multiplied by 1000 before
                    // startRecordTimer gets it; for example "12" becomes 12000.
                    Long recordTime = Long.parseLong(value.value) * 1000;
                    startRecordTimer(recordTime);
                }

                @Override
                public void onError(int code, int rval) {
                }
            });
        }
        // Registered here rather than in onResume, so the receiver stays active while the fragment
        // is paused until onDestroy unregisters it.
        registerBroadcast(reopenReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_REOPEN_PANOPLAYER)));
    }

    @Override
    protected void setHdrEnabled(boolean value) {
        // Set before the command so cameraCallback can persist it as 1 or 0 when the camera
        // confirms.
        hdrEnabled = value;
        NovatekClient.getInstance().setHdr(value, cameraCallback);
    }

    /**
     * When the camera holds no calibration and the connected entry is DETU_SPHERE_S, the
     * calibration now loaded in the player is written to the camera; on success it is cached in
     * camera, so onLoading can apply it the next time a scene loads.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!camera.hasCalibration() && CameraEntry.DETU_SPHERE_S.equals(NetControl.getInstance().getCamera().getEntry())) {
            String calibration = glView.getCalibration();
            NovatekClient.getInstance().writeCalibration(calibration, new ResultCallback<NovatekResponse>() {
                @Override
                public void onSuccess(int code, int rval, NovatekResponse value) {
                    camera.setCalibrationData(calibration);
                    Logger.info(TAG, "writeCalibration success :" + calibration);
                }

                @Override
                public void onError(int code, int rval) {
                    Logger.info(TAG, "writeCalibration failed.");
                }
            });

            // Replaces the client-wide callback with handlers that ignore every result.
            NovatekClient.getInstance().setCallback(new ResultCallback<NovatekResponse>() {
                @Override
                public void onSuccess(int msgId, int rval, NovatekResponse value) {
                }

                @Override
                public void onError(int code, int rval) {
                }
            });

        }
        // Re-enables the mode switch that switchCaptureMode disables, once the player has finished
        // loading.
        modeSwitchImage.setEnabled(true);
    }

    /**
     * Before a scene is shown, a cached calibration is applied to the current panorama image.
     */
    @Override
    public void onLoading() {
        super.onLoading();
        if (camera.hasCalibration()) {
            glView.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(camera.getCalibrationData());
        }
    }

    /**
     * The player is paused and the state set to RECORD before the command, and the callback calls
     * togglePlayback to bring the preview back. A start is treated as successful only when the
     * reply value is 0. Any other success, including a start with a nonzero value, runs the
     * "finished" branch, which stops the timer, returns to IDLE and reloads the file list so the
     * new video's thumbnail appears.
     */
    protected void recordMedia(final boolean record) {
        Logger.info(TAG, "recordMedia");
        glView.pause();
        camera.setState(ICamera.CameraState.RECORD);
        NovatekClient.getInstance().setRecording(record, new ResultCallback<NovatekResponse>() {
            @Override
            public void onSuccess(int code, int rval, NovatekResponse value) {
                togglePlayback();
                if (record && value.value == 0) {
                    Logger.info(getClassName(), "录制视频开始");
                    // When setting 8019 is nonzero, the preview is stopped after a recording
                    // starts and the timelapse_not_preview toast is shown.
                    if (CameraSettings.getInstance().getIntForKey(8019) != 0) {
                        stopPreview();
                        showShortToast(R.string.timelapse_not_preview);
                    }
                    startTimer();
                } else {
                    Logger.info(getClassName(), "录制视频结束");
                    showShortToast(R.string.recordVideoFinish);
                    stopTimer();
                    camera.setState(ICamera.CameraState.IDLE);
                    loadFileList();
                }
                takePhotoButton.setEnabled(true);
            }

            @Override
            public void onError(int code, int rval) {
                showMessage(ErrorMapper.getErrorMessage(rval));
                camera.setState(ICamera.CameraState.IDLE);
                // On failure the mode goes back to RECORD, undoing the RECORDING that
                // startVideoRecord set right after sending.
                camera.setCaptureMode(ICamera.CaptureMode.RECORD);
                takePhotoButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void startPhotoCapture() {
        Logger.info(getClassName(), "拍照开始");
        // Start time of the request, used below to keep shots at least 2000 ms apart.
        final long startTime = System.currentTimeMillis();
        camera.setState(ICamera.CameraState.TAKEPHOTO);
        glView.pause();
        NovatekClient.getInstance().takePhoto(new ResultCallback<PhotoResult>() {
            @Override
            public void onSuccess(int state, int rval, PhotoResult value) {
                togglePlayback();
                long captureTime;
                Logger.info(getClassName(), "拍照完成");
                showShortToast(R.string.takePhotoFinish);
                Logger.info(getClassName(), "缩略图路径:" + value.getThumbPath());
                loadThumbnail(value.getThumbPath());
                // The remaining wait until 2000 ms have passed since the press: a reply after 700
                // ms gives 1300, so the button is re-enabled 1300 ms later, while a reply after
                // 2500 ms gives -500 and the button is re-enabled at once.
                captureTime = 2000 - (System.currentTimeMillis() - startTime);
                // 保证每次拍照间隔至少时间大于2000
                if (captureTime > 0) {
                    Logger.info(TAG, "delay time :" + captureTime);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takePhotoButton.setEnabled(true);
                        }
                    }, captureTime);
                } else {
                    takePhotoButton.setEnabled(true);
                }
                // The state returns to IDLE at once, even while the button is still disabled by
                // the delay.
                camera.setState(ICamera.CameraState.IDLE);
            }

            @Override
            public void onError(int code, int rval) {
                showMessage(ErrorMapper.getErrorMessage(rval));
                takePhotoButton.setEnabled(true);
                camera.setState(ICamera.CameraState.IDLE);
            }
        });
    }

    @Override
    protected void startVideoRecord() {
        // The capture mode is changed right after the command is sent, before the camera replies;
        // recordMedia's error path resets it.
        recordMedia(true);
        camera.setCaptureMode(ICamera.CaptureMode.RECORDING);
    }

    @Override
    protected void stopVideoRecord() {
        recordMedia(false);
        camera.setCaptureMode(ICamera.CaptureMode.RECORD);
    }

    @Override
    protected void onPreviewStarted() {
        //录像模式下,取值为0、6、7时不能预览
        if (ICamera.CaptureMode.RECORD.equals(camera.getCaptureMode())) {
            int capture = CameraSettings.getInstance().getIntForKey(2002);
            if (capture == 0 || capture == 6 || capture == 7) {
                showShortToast(R.string.not_preview);
                openPreviewButton.setVisibility(View.INVISIBLE);
                stopPreview();
            }else{
                togglePlayback();
            }
        }else {
            togglePlayback();
        }
    }

    @Override
    protected void onPreviewStopped() {
    }

    /**
     * Picks the photo command and PHOTO operation for PIC, and the movie command and PREVIEW_START
     * for every other mode. It updates the local mode, label and player before the camera replies.
     * previewing is cleared and glView restarted so the togglePlayback in onFinish builds a fresh
     * scene for the new mode rather than resuming the old one.
     */
    @Override
    protected void switchCaptureMode(final ICamera.CaptureMode mode) {
        modeSwitchImage.setEnabled(false);
        Protocol.NOVATEK_MODE_CMD modeCommand;
        Protocol.OPERATION_MODE operationMode;
        if (mode == ICamera.CaptureMode.PIC) {
            modeCommand = Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_PHOTO;
            operationMode = Protocol.OPERATION_MODE.PHOTO;
        } else {
            modeCommand = Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_MOVIE;
            operationMode = Protocol.OPERATION_MODE.PREVIEW_START;
        }
        NovatekClient.getInstance().setOperationMode(operationMode);
        camera.setCaptureMode(mode);
        setCaptureMode(mode);
        previewing = false;
        glView.restart();
        // The loading indicator is shown only for an enabled camera, matching togglePlayback,
        // which does nothing when the camera is disabled.
        if (camera.getEnabled()) {
            setLoading(true);
        }
        NovatekClient.getInstance().setMode(modeCommand, new ResultCallback<NovatekResponse>() {
            @Override
            public void onSuccess(int code, int rval, NovatekResponse value) {
                // The mode is applied again on success unless a recording began while the command
                // was pending, so RECORDING is not overwritten.
                if (!ICamera.CaptureMode.RECORDING.equals(camera.getCaptureMode())) {
                    camera.setCaptureMode(mode);
                }
                modeSwitchImage.setEnabled(true);
            }

            @Override
            public void onError(int code, int rval) {
                modeSwitchImage.setEnabled(true);
            }

            @Override
            public void onFinish(int code) {
                super.onFinish(code);
                togglePlayback();
            }
        });
    }

    /**
     * 判断预览是否可用:录像模式下,取值为0、6、7时不可用
     *
     * @return true(可用),false(不可用)
     */
    private boolean isPreviewAvailable() {
        boolean isAvailable = true;
        // Unlike onPreviewStarted, RECORDING counts too, so an active recording at one of these
        // resolutions also blocks preview; PIC mode is always available.
        if (ICamera.CaptureMode.RECORD.equals(camera.getCaptureMode()) || ICamera.CaptureMode.RECORDING.equals(camera.getCaptureMode())) {
            int capture = CameraSettings.getInstance().getIntForKey(2002);
            if (capture == 0 || capture == 6 || capture == 7) {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    /**
     * With previewing set, the player already holds a scene and is usually only paused by a
     * capture, so it is resumed, or stopped if the current resolution allows no preview. Without
     * it, a new scene is built: the stream scene for PIC and the RTSP scene for every other mode.
     */
    @Override
    public void togglePlayback() {
        Logger.info(TAG, "startLivePreview");
        if (camera.getEnabled()) {
            if (previewing) {
                if (!isPreviewAvailable()) {
                    showShortToast(R.string.not_preview);
                    openPreviewButton.setVisibility(View.INVISIBLE);
                    stopPreview();
                    previewing = false;
                } else {
                    glView.resume();
                    previewing = true;
                }
            } else {
                if (ICamera.CaptureMode.PIC.equals(camera.getCaptureMode())) {
                    glView.playXmlContent(camera.buildStreamScene());
                    previewing = true;
                    Logger.info(TAG, "photo PreviewXml :" + camera.buildStreamScene());
                } else {
                    if (!isPreviewAvailable()) {
                        showShortToast(R.string.not_preview);
                        openPreviewButton.setVisibility(View.INVISIBLE);
                        stopPreview();
                        previewing = false;
                    } else {
                        glView.playXmlContent(camera.buildRtspScene());
                        previewing = true;
                        Logger.info(TAG, "record PreviewXml :" + camera.buildRtspScene());
                    }
                }
            }
        }
    }

    /**
     * 打开相册界面
     */
    @Override
    protected void openAlbum() {
        // onResume reads this flag to send the camera's mode again after the album closes.
        returnFromAlbum = true;
        ActivityCameraAlbum_.intentBuilder(this).extra(ActivityCameraAlbum.EXTRA_SOURCE, ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).extra(ActivityCameraAlbum.EXTRA_FROM, ActivityCameraAlbum.ENUM_FROM.PREVIEW).start();
    }

    @Override
    protected void openSettings() {
        // onResume reads this flag to restart playback after the settings screen closes.
        returnFromSettings = true;
        ActivityCameraSetting_.intentBuilder(this).start();
    }

    @Override
    void setWhiteBalanceValue(int wbIndex) {
        // wbIndex is used as an ordinal of NOVATEK_WB, so it must lie within that enum;
        // cameraCallback stores whiteBalanceIndex, which must already hold the same choice.
        NovatekClient.getInstance().setWhiteBalance(Protocol.NOVATEK_WB.values()[wbIndex], cameraCallback);
    }

    @Override
    void setIsoValue(int value) {
        // value is used as an ordinal of NOVATEK_ISO; setIso stores it in isoIndex first so
        // cameraCallback persists the same number.
        NovatekClient.getInstance().setIso(Protocol.NOVATEK_ISO.values()[value], cameraCallback);
    }

    @Override
    protected void setExposureValue(int value) {
        // The slider's 13 ticks run from -2 to +2 EV in thirds and the camera's list from +2 down
        // to -2 EV in halves, so a tick goes to the nearest step: tick 6 ("0") is EV_0, tick 12
        // is EV_P2_0. updateSettingsViews turns the index back into a tick. A command is sent
        // only when the index actually changes.
        int index = Protocol.NOVATEK_EXPOSURE.values().length / 2 - Math.round((value - 6) * 2 / 3f);
        if (index != exposureIndex) {
            exposureIndex = index;
            NovatekClient.getInstance().setExposure(Protocol.NOVATEK_EXPOSURE.values()[exposureIndex], cameraCallback);
        }
    }

    @Override
    void setIso(int id) {
        // The radio buttons map to ordinals 0 to 5. An unknown id leaves isoIndex unchanged, and
        // that value is sent again.
        switch (id) {
            case R.id.rb_iso_auto:
                isoIndex = 0;
                break;
            case R.id.rb_iso_100:
                isoIndex = 1;
                break;
            case R.id.rb_iso_200:
                isoIndex = 2;
                break;
            case R.id.rb_iso_400:
                isoIndex = 3;
                break;
            case R.id.rb_iso_800:
                isoIndex = 4;
                break;
            case R.id.rb_iso_1600:
                isoIndex = 5;
                break;
            default:
                break;
        }
        setIsoValue(isoIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A removed card disables capture and album entry. Otherwise a warning is shown when the
        // free capacity from key CMD_FREE_SPACE is below 10485760.
        if (CameraSettings.getInstance().getIntForKey(Protocol.CMD_SDCARD_STATE) == Protocol.NOVATEK_SDCARD_STATE.CARD_REMOVED.ordinal()) {
            showShortToast(R.string.cameraSdCardRemoved);
            takePhotoButton.setEnabled(false);
            albumThumb.setEnabled(false);
            toAlbumImage.setEnabled(false);
        } else {
            long restCapacity = CameraSettings.getInstance().getLong(Protocol.CMD_FREE_SPACE);
            if (restCapacity < 10 * 1024 * 1024) {  //sd卡剩余空间小于10M时提示
                Logger.warning(getClassName(), "存储空间小余10M,不予更新SD卡");
                showShortToast(R.string.tip_Lack_of_storage_space);
            }
        }

        // After the album, the player is paused and the mode command sent again for the current
        // capture mode. Playback restarts only on success; on error the player stays paused.
        if (returnFromAlbum) {
            returnFromAlbum = false;

            glView.pause();
            Protocol.NOVATEK_MODE_CMD modeCommand = ICamera.CaptureMode.PIC.equals(camera.getCaptureMode())
                    ? Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_PHOTO : Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_MOVIE;
            NovatekClient.getInstance().setMode(modeCommand, new ResultCallback<NovatekResponse>() {
                @Override
                public void onSuccess(int code, int rval, NovatekResponse value) {
                    togglePlayback();
                }

                @Override
                public void onError(int code, int rval) {
                }
            });
        }
        if (returnFromSettings) {
            returnFromSettings = false;
            togglePlayback();
        }
        // Reloads settings that the settings screen or the camera may have changed.
        updateSettingsViews();
        // Paired with removal in onPause, so battery pushes reach onMessage only while the
        // fragment is resumed.
        NovatekClient.getInstance().addMessageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NovatekClient.getInstance().removeMessageListener(this);
    }

    /**
     * Levels 0 to 4 map to the battery6 to battery1 images, in the order listed, and 5 shows
     * charging; any other value leaves the image unchanged. Both battery pushes and
     * BatteryPollTask call it.
     */
    public void setBatteryLevel(int level) {
        switch (level) {
            case 0:
                batteryImage.setImageResource(R.drawable.battery6);
                break;
            case 1:
                batteryImage.setImageResource(R.drawable.battery4);
                break;
            case 2:
                batteryImage.setImageResource(R.drawable.battery3);
                break;
            case 3:
                batteryImage.setImageResource(R.drawable.battery2);
                break;
            case 4:
                batteryImage.setImageResource(R.drawable.battery1);
                break;
            case 5:
                batteryImage.setImageResource(R.drawable.battery_charge);
                break;
        }
    }

    /**
     * The resolution label takes the display value of key 1002 in PIC mode and of key 2002 in
     * RECORD or RECORDING; any other mode shows an empty label.
     */
    @Override
    protected void setCaptureMode(ICamera.CaptureMode mode) {
        super.setCaptureMode(mode);
        String resolution = "";
        if (mode == ICamera.CaptureMode.PIC) {
            resolution = CameraSettings.getInstance().getDisplayValue(1002);
        } else if (mode == ICamera.CaptureMode.RECORD || mode == ICamera.CaptureMode.RECORDING) {
            resolution = CameraSettings.getInstance().getDisplayValue(2002);
        }
        resolutionText.setText(resolution);
    }

    /**
     * The group listeners are removed first so the check() calls below don't fire onCheckedChanged
     * and send the same values back to the camera; they are attached again at the end.
     */
    protected void updateSettingsViews() {
        isoGroup.setOnCheckedChangeListener(null);
        menuModeGroup.setOnCheckedChangeListener(null);
        menuModeVerticalGroup.setOnCheckedChangeListener(null);
        whiteBalanceGroup.setOnCheckedChangeListener(null);

        // The HDR value is still read and kept in hdrEnabled even though the toggle is hidden.
        hdrEnabled = CameraSettings.getInstance().getBoolean(Protocol.CMD_HDR);
        hdrToggle.setChecked(hdrEnabled);
        hdrToggle.setVisibility(View.GONE);
        exposureIndex = CameraSettings.getInstance().getIntForKey(Protocol.CMD_EXPOSURE);
        // Inverse of setExposureValue: index N/2 - 1 gives 6 - round(-1.5) = 7, because Math.round
        // rounds halves up, so a slider left at tick 8 reloads at tick 7. Index N/2 - 2 gives tick
        // 9.
        int exposureProgress = 6 - Math.round((exposureIndex - Protocol.NOVATEK_EXPOSURE.values().length / 2) * 3 / 2f);//刷新UI时数值需要倒置一下
        Logger.info(getClassName(), "设置曝光点:" + exposureProgress);
        exposureRangeBar.setThumbIndices(exposureProgress, 0, false);

        // A stored value that matches no listed ISO level leaves the group's selection unchanged;
        // the same holds for white balance below.
        isoIndex = CameraSettings.getInstance().getIntForKey(Protocol.CMD_ISO);
        if (isoIndex == Protocol.NOVATEK_ISO.AUTO.ordinal()) {
            isoGroup.check(R.id.rb_iso_auto);
        } else if (isoIndex == Protocol.NOVATEK_ISO.ISO_100.ordinal()) {
            isoGroup.check(R.id.rb_iso_100);
        } else if (isoIndex == Protocol.NOVATEK_ISO.ISO_200.ordinal()) {
            isoGroup.check(R.id.rb_iso_200);
        } else if (isoIndex == Protocol.NOVATEK_ISO.ISO_400.ordinal()) {
            isoGroup.check(R.id.rb_iso_400);
        } else if (isoIndex == Protocol.NOVATEK_ISO.ISO_800.ordinal()) {
            isoGroup.check(R.id.rb_iso_800);
        } else if (isoIndex == Protocol.NOVATEK_ISO.ISO_1600.ordinal()) {
            isoGroup.check(R.id.rb_iso_1600);
        }

        whiteBalanceIndex = CameraSettings.getInstance().getIntForKey(Protocol.CMD_WHITE_BALANCE);
        if (whiteBalanceIndex == Protocol.NOVATEK_WB.WB_CLOUDY.ordinal()) {
            whiteBalanceGroup.check(R.id.rb_wb_cloudy);
        } else if (whiteBalanceIndex == Protocol.NOVATEK_WB.WB_FLUORESCENT_LAMP.ordinal()) {
            whiteBalanceGroup.check(R.id.rb_wb_fluorescent);
        } else if (whiteBalanceIndex == Protocol.NOVATEK_WB.WB_SUNNY.ordinal()) {
            whiteBalanceGroup.check(R.id.rb_wb_sunlight);
        } else if (whiteBalanceIndex == Protocol.NOVATEK_WB.WB_TUNGSTEN_LAMP.ordinal()) {
            whiteBalanceGroup.check(R.id.rb_wb_tungsten);
        } else if (whiteBalanceIndex == Protocol.NOVATEK_WB.AWB.ordinal()) {
            whiteBalanceGroup.check(R.id.rb_wb_auto);
        }
        // Refreshes the resolution label for the current mode.
        setCaptureMode(camera.getCaptureMode());


        isoGroup.setOnCheckedChangeListener(this);
        menuModeGroup.setOnCheckedChangeListener(this);
        menuModeVerticalGroup.setOnCheckedChangeListener(this);
        whiteBalanceGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus status) {
        super.onVideoPluginStatusChanged(status);
        Logger.info(TAG, "startLivePreview :" + status);
    }

    private void loadFileList() {
        NovatekClient.getInstance().getFileList(new ResultCallback<SPFile>() {
            @Override
            public void onSuccess(int msgId, int rval, SPFile value) {
                // Replies that arrive after the fragment is detached are dropped.
                if (isAdded()) {
                    fileList.clear();
                    // The cast needs getFiles to return an ArrayList at runtime.
                    fileList = (ArrayList<SPFile.File>) value.getFiles();
                    Collections.sort(fileList, new Comparator<SPFile.File>() {
                        @Override
                        public int compare(SPFile.File o1, SPFile.File o2) {
                            return compareFiles(o1, o2);
                        }

                        public int compareFiles(SPFile.File file1, SPFile.File file2) {
                            String ft1 = file1.getTimeCode();
                            String ft2 = file2.getTimeCode();
                            // Time codes compare as strings, so the ascending order is
                            // chronological only when the codes have equal width; for example "20"
                            // sorts before "9".
                            return ft1.compareTo(ft2);
                        }
                    });
                    // After sorting, the last file has the greatest time code; an empty list
                    // leaves the current thumbnail as it is.
                    if (fileList.size() > 0) {
                        SPFile.File file = fileList.get(fileList.size() - 1);
                        loadThumbnail(file.getThumbUrl());
                    }
                }
            }

            @Override
            public void onError(int code, int rval) {
                showMessage(ErrorMapper.getErrorMessage(rval));
            }
        });
    }

    /**
     * 加载缩略图
     */
    protected void loadThumbnail(String thumbPath) {
        // Used with the thumbnail path from a photo reply and the URL from the file list; the
        // image shows a placeholder while loading, is center-cropped and rotated 180 degrees, and
        // appears without animation.
        Glide.with(context)
                .load(thumbPath)
                .placeholder(R.drawable.photos_thumb)
                .centerCrop()
                .transform(new BitmapTransformation[]{new RotateTransformation(context, 180.0F)})
                .dontAnimate()
                .into(albumThumb);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerBroadcast in initViews.
        hostActivity.unregisterReceiver(reopenReceiver);
    }

    /**
     * When run by a Timer, it queries the battery once per run, parses the reply as an integer
     * level for setBatteryLevel, and shows the mapped error message on failure.
     */
    private class BatteryPollTask extends TimerTask {
        @Override
        public void run() {
            NovatekClient.getInstance().queryBattery(new ResultCallback<NovatekData>() {
                @Override
                public void onSuccess(int type, int rval, NovatekData value) {
                    int batteryLevel = Integer.parseInt(value.value);
                    setBatteryLevel(batteryLevel);
                }

                @Override
                public void onError(int code, int rval) {
                    showMessage(ErrorMapper.getErrorMessage(rval));
                }
            });
        }
    }
}
