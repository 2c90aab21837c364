/*
 * Runs the Sphere800's preview screen through Sp800Client: capture, recording, mode switching, and
 * the exposure, white balance, ISO and HDR settings. initViews loads the camera's file list, which
 * supplies the album thumbnail, and may offer a downloaded firmware file. Every command is
 * asynchronous. Its callbacks reset the camera state, re-enable the button that was pressed and,
 * after a capture or a finished recording, reload the file list. Settings the camera accepts are
 * stored through SettingCallback under the command number, where the settings screen reads them.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.view.View;

import com.bumptech.glide.Glide;
import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.novatek.entity.PhotoResult;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.entity.SPFile;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.ui.cameras.update.ActivityCameraUploadFwStart_;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import org.androidannotations.annotations.EFragment;

import java.io.File;
import java.util.List;

/**
 * The Sphere800's preview, on Sp800Client: the SphereS preview's commands, settings kept in
 * sp800.CameraSettings, and the offer of a downloaded firmware newer than the camera's.
 */
@EFragment(R.layout.fragment_preview)
public class FragmentPreviewSphere extends FragmentPreview {

    /**
     * Stores an accepted setting under its command number, as the camera's settings list does.
     */
    private class SettingCallback extends Sp800Callback<Sp800Response> {
        /**
         * The value to store, fixed when the request is made; the response's content is not used.
         */
        private final int value;

        SettingCallback(int value) {
            this.value = value;
        }

        @Override
        public void onSuccess(int what, int code, Sp800Response response) {
            // what is the command number, which doubles as the setting's key.
            CameraSettings.getInstance().saveInt(what, value);
        }

        @Override
        public void onError(int what, int code) {
            showCodeMessage(code);
        }
    }

    @Override
    protected void initViews() {
        // Called first, so the views are in place before the requests below use them.
        super.initViews();
        loadFileList();
        offerFirmware();
    }

    private void offerFirmware() {
        String fwPath = CameraSettings.getInstance().getFwLocalPath();
        final String fwVersion = CameraSettings.getInstance().getFwVersion();
        // All three must hold: a path is saved, the file is on disk, and the saved firmware
        // version is newer than the camera's. If any one fails, no dialog is shown.
        if (StringUtils.isEmpty(fwPath) || !new File(fwPath).exists()
                || !StringUtils.isNewerVersion(CameraSettings.getInstance().getCameraVersion(), fwVersion)) {
            return;
        }
        final DTTipDialog dialog = new DTTipDialog(activity);
        dialog.setTitle(R.string.spCameraUpdata);
        dialog.updataMessage(getString(R.string.camerasetting_FWVersion) + " : " + fwVersion);
        dialog.setOnPositiveClickListener(R.string.dialog_update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCameraUploadFwStart_.intent(FragmentPreviewSphere.this).start();
            }
        });
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The newest file on the camera gives the album thumbnail.
     */
    private void loadFileList() {
        Sp800Client.getInstance().getFileList(new Sp800Callback<SPFile>() {
            @Override
            public void onSuccess(int what, int code, SPFile response) {
                List<SPFile.File> files = response.getFiles();
                // The reply can arrive after the fragment has left its activity; loading into
                // albumThumb is skipped then. An empty list leaves the current thumbnail
                // unchanged.
                if (isAdded() && !files.isEmpty()) {
                    SPFile.File newest = files.get(0);
                    for (SPFile.File file : files) {
                        // With >=, of two equal time codes the one later in the list wins.
                        if (file.getTimeCode().compareTo(newest.getTimeCode()) >= 0) {
                            newest = file;
                        }
                    }
                    Glide.with(context).load(newest.getThumbUrl()).placeholder(R.drawable.photos_thumb).dontAnimate().into(albumThumb);
                }
            }

            @Override
            public void onError(int what, int code) {
                showCodeMessage(code);
            }
        });
    }

    @Override
    public void togglePlayback() {
        // The photo mode's live view is the camera's HTTP stream.
        if (camera.getEnabled() && !previewing && ICamera.CaptureMode.PIC.equals(camera.getCaptureMode())) {
            glView.playXmlContent(((Sphere800Camera) camera).buildHttpScene());
            // Marks playback as running, so the next call falls through to the parent.
            previewing = true;
        } else {
            super.togglePlayback();
        }
    }

    @Override
    protected void startPhotoCapture() {
        // Set before the request. onFinish resets it to IDLE and re-enables the button on success
        // and on error alike.
        camera.setState(ICamera.CameraState.TAKEPHOTO);
        Sp800Client.getInstance().takePhoto(new Sp800Callback<PhotoResult>() {
            @Override
            public void onSuccess(int what, int code, PhotoResult response) {
                showShortToast(R.string.takePhotoFinish);
                loadFileList();
            }

            @Override
            public void onError(int what, int code) {
                showCodeMessage(code);
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                takePhotoButton.setEnabled(true);
                camera.setState(ICamera.CameraState.IDLE);
            }
        });
    }

    private void recordMedia(final boolean record) {
        // The state is RECORD while a start or a stop request is pending.
        camera.setState(ICamera.CameraState.RECORD);
        Sp800Client.getInstance().setRecording(record, new Sp800Callback<Sp800Response>() {
            @Override
            public void onSuccess(int what, int code, Sp800Response response) {
                // A successful start leaves the state at RECORD until a stop succeeds. A
                // successful stop returns it to IDLE and reloads the files so the new video shows.
                if (record) {
                    camera.setCaptureMode(ICamera.CaptureMode.RECORDING);
                    startTimer();
                } else {
                    showShortToast(R.string.recordVideoFinish);
                    stopTimer();
                    camera.setState(ICamera.CameraState.IDLE);
                    loadFileList();
                }
                takePhotoButton.setEnabled(true);
            }

            @Override
            public void onError(int what, int code) {
                showCodeMessage(code);
                // Whether a start or a stop failed, the screen returns to record-ready: state
                // IDLE, mode RECORD.
                camera.setState(ICamera.CameraState.IDLE);
                camera.setCaptureMode(ICamera.CaptureMode.RECORD);
                takePhotoButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void startVideoRecord() {
        recordMedia(true);
    }

    @Override
    protected void stopVideoRecord() {
        // The mode changes before the stop request is sent, so recordMedia's error path finds the
        // same mode either way.
        camera.setCaptureMode(ICamera.CaptureMode.RECORD);
        recordMedia(false);
    }

    @Override
    protected void onPreviewStarted() {
        // Starting the preview also starts playback; stopping it needs nothing here.
        togglePlayback();
    }

    @Override
    protected void onPreviewStopped() {
    }

    @Override
    protected void switchCaptureMode(final ICamera.CaptureMode mode) {
        // Disabled until onFinish, so a second switch cannot start while one is pending.
        modeSwitchImage.setEnabled(false);
        setCaptureMode(mode);
        // The preview stops before the camera changes mode. Only a success restarts it, so after
        // an error the preview stays stopped.
        stopPreview();
        Sp800Client.getInstance().setMode(mode == ICamera.CaptureMode.PIC ? Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_PHOTO
                : Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_MOVIE, new Sp800Callback<Sp800Response>() {
            @Override
            public void onSuccess(int what, int code, Sp800Response response) {
                togglePlayback();
            }

            @Override
            public void onError(int what, int code) {
                showCodeMessage(code);
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                modeSwitchImage.setEnabled(true);
            }
        });
    }

    @Override
    protected void setHdrEnabled(boolean enabled) {
        // HDR is stored as 1 for on and 0 for off.
        Sp800Client.getInstance().setHdr(enabled, new SettingCallback(enabled ? 1 : 0));
    }

    /**
     * The slider's 13 ticks run from -2 to +2 EV in thirds; the camera's list runs from +2 down
     * to -2 EV in halves, so a tick goes to the nearest step.
     */
    @Override
    protected void setExposureValue(int ev) {
        // ev 6 lands on the list's middle index, and each tick moves two thirds of a step away
        // from it, rounded. For example, ev 9 gives 2/3 of 3, which is 2, so the index is middle
        // minus 2; ev 7 rounds 0.67 to 1, so the index is middle minus 1. Higher ev gives a lower
        // index, matching the list's descending order. The index is also what SettingCallback
        // stores.
        exposureIndex = Protocol.NOVATEK_EXPOSURE.values().length / 2 - Math.round((ev - 6) * 2 / 3f);
        Sp800Client.getInstance().setExposure(Protocol.NOVATEK_EXPOSURE.values()[exposureIndex], new SettingCallback(exposureIndex));
    }

    @Override
    void setWhiteBalanceValue(int whiteBalanceIndex) {
        // The index both picks the enum value to send and is the value stored on success; the same
        // holds for ISO below.
        Sp800Client.getInstance().setWhiteBalance(Protocol.NOVATEK_WB.values()[whiteBalanceIndex], new SettingCallback(whiteBalanceIndex));
    }

    @Override
    void setIsoValue(int isoIndex) {
        Sp800Client.getInstance().setIso(Protocol.NOVATEK_ISO.values()[isoIndex], new SettingCallback(isoIndex));
    }
}
