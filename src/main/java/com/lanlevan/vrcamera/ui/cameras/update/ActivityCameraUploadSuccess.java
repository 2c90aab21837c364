/*
 * Final screen after a firmware upload. With back disabled, it sends the camera the maximum
 * power-off setting. A successful reply shows the update-success toast, and any error code goes to
 * Sp800Errors. The bt_back button finishes the screen.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.view.View;

import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.Sp800Errors;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.sp800.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_camera_upload_success)
public class ActivityCameraUploadSuccess extends ActivityBase{
    @Override
    protected void init() {
        setBackEnabled(false);
        // The success toast depends on this call succeeding, not on the upload. On an error the
        // screen stays open and only the error handler runs.
        Sp800Client.getInstance().setPowerOffSetting(Protocol.POWEROFF_SETTING.POWEROFF_SETTING_MAX,
                new Sp800Callback<Sp800Response>() {
                    @Override
                    public void onSuccess(int protocol, int restype, Sp800Response info) {
                        showToast(R.string.fwUpdateSuccess);
                    }

                    @Override
                    public void onError(int protocol, int errorCode) {
                        Sp800Errors.handleError(errorCode);
                    }
                }
        );
        // This button finishes the screen.
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCameraUploadSuccess.this.finish();
            }
        });
    }
}
