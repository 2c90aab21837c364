/*
 * Shows the firmware version and update message from CameraSettings; the start button opens the
 * upload progress screen and finishes this one.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_spcamera_uploadfw_start)
public class ActivityCameraUploadFwStart extends ActivityBase {

    @ViewById(R.id.upDataMsg)
    TextView upDataMsgView;
    @Override
    protected void init() {
        // These two views are looked up here directly; only upDataMsgView is bound through the
        // annotation.
        TextView versionName = (TextView)this.findViewById(R.id.fw_version);
        versionName.setText(getResources().getString(R.string.camerasetting_FWVersion)
                + " : " + CameraSettings.getInstance().getFwVersion());
        upDataMsgView.setText(CameraSettings.getInstance().getFwUpdateMessage());
        Button button = (Button) this.findViewById(R.id.bt_startUpdate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after the start drops this screen from the back stack, so
                // leaving the progress screen does not land here.
                startActivity(new Intent(ActivityCameraUploadFwStart.this,
                        ActivityCameraUploadProgress_.class));
                ActivityCameraUploadFwStart.this.finish();
            }
        });
    }
}
