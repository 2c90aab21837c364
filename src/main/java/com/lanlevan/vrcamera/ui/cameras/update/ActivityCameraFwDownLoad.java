/*
 * Shows the camera's current firmware version and update message from the shared CameraSettings,
 * then gives one button one of two jobs depending on whether a firmware file already sits at the
 * local firmware path. If the file is there, the button opens the connection manager screen and
 * closes this one. If not, the button starts ServiceDownLoadFw with the download URL. An inner
 * receiver, registered in init, then follows the service's progress, error and finish broadcasts.
 * The receiver stores the downloaded flag in CameraSettings and rewrites the button text, so the
 * same button is both the trigger and the progress display.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_spcamera_fwupdata)
public class ActivityCameraFwDownLoad extends ActivityBase {

    private static final String TAG = ActivityCameraFwDownLoad.class.getSimpleName();

    @ViewById(R.id.tv_fwVersion)
    TextView fwVersionView;

    @ViewById(R.id.tv_updataMsg)
    TextView updateMsgView;

    @ViewById(R.id.bt_updateNow)
    Button updateButton;

    @ViewById(R.id.tv_progress)
    TextView progressView;

    @Override
    protected void init() {
        setTitle(R.string.spCameraUpdata);

        //显示当前版本和更新信息
        fwVersionView.setText(getResources().getString(R.string.camerasetting_FWVersion)
                + " : " + CameraSettings.getInstance().getFwVersion());
        updateMsgView.setText(CameraSettings.getInstance().getFwUpdateMessage());

        // 1.设置固件下载进度监听
        DownloadReceiver mReceiver = new DownloadReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_PROGRESS);
        mFilter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_ERROR);
        mFilter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH);
        registerReceiver(mReceiver, mFilter);

        // 2.判断文件是否存在 存在--提示是否现在更新
        File appFile = new File(CameraSettings.getInstance().getFwLocalPath());
        // All three checks must pass: a directory, or a zero-length file left at the path, counts
        // as no file, and the download branch is shown.
        if (appFile.exists() && appFile.isFile() && appFile.length() > 0) {
            updateButton.setText(R.string.dialog_update_now);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 去更新固件
                    ActivityConnectManagerV2_.intent(getContext()).start();
                    ActivityCameraFwDownLoad.this.finish();
                }
            });

        } else {
            // 3.文件不存在 提示下载
            updateButton.setText(R.string.downLoadNow);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 2 下载固件包
                    String fwUrl = CameraSettings.getInstance().getFwDownloadUrl();

                    // An empty URL only shows the network error toast and leaves the button
                    // clickable. Otherwise clicks are turned off, so a second tap cannot start a
                    // second download, and "0%" is shown until the first progress broadcast
                    // arrives.
                    if (!StringUtils.isEmpty(fwUrl)) {
                        updateButton.setClickable(false);
                        updateButton.setText(getResources().getString(R.string.file_has_downLoad)
                                + "0%");
                        Intent intent = new Intent(ActivityCameraFwDownLoad.this, ServiceDownLoadFw.class);
                        intent.setAction(ServiceDownLoadFw.ACTION_DOWNLOAD);
                        intent.putExtra(ServiceDownLoadFw.EXTRA_URL, fwUrl);
                        startService(intent);
                    } else {
                        showToast(R.string.net_error);
                    }
                }
            });

        }
    }


    /**
     * onReceive runs on the main thread, so it writes to the button directly. Each action is
     * tested on its own, and each intent matches only one of them.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ServiceDownLoadFw.ACTION_DOWNLOAD_PROGRESS)) {
                Bundle bundle = intent.getExtras();
                // The value is a whole percent: 45 shows the downloaded label followed by "45%".
                // Bundle.getInt gives 0 when the extra is absent.
                int progress = bundle.getInt(ServiceDownLoadFw.EXTRA_PROGRESS);
                Logger.debug(TAG, "progress--->" + progress);
                updateButton.setClickable(false);
                updateButton.setText(getResources().getString(R.string.file_has_downLoad)
                        + progress + "%");
            }
            if (intent.getAction().equals(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_ERROR)) {
                // An error clears the downloaded flag and restores the download text and
                // clickability, so the user can retry with the same button.
                CameraSettings.getInstance().setFirmwareDownloaded(false);
                showToast(R.string.net_error);
                updateButton.setText(R.string.downLoadNow);
                updateButton.setClickable(true);
            }
            if (intent.getAction().equals(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH)) {
                Logger.info(TAG, "finish");
                // On finish the flag is set and the button stays disabled. The dialog's OK button
                // is the way forward: it dismisses the dialog, opens the connection manager and
                // finishes this screen.
                CameraSettings.getInstance().setFirmwareDownloaded(true);
                updateButton.setClickable(false);
                final DTTipDialog dialog = new DTTipDialog(ActivityCameraFwDownLoad.this);
                dialog.setTitle(R.string.tip);
                dialog.updataMessage(R.string.fwDownLoadFinish);
                dialog.setOnCenterButtonOkClicklistener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityConnectManagerV2_.intent(getContext()).start();
                        ActivityCameraFwDownLoad.this.finish();
                    }
                });
                dialog.show();
            }
        }
    }
}
