/*
 * Points the inherited settings rows at the Sphere800. Every hook reads and saves through the
 * sp800 CameraSettings and sends through Sp800Client, so the parent's dialog and HDR-switch logic
 * work unchanged.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.annotations.EFragment;

/**
 * Camera settings of the Sphere800: the values the camera reported when it connected
 * (Sp800Client.queryAllSettings, kept in the Sphere800's CameraSettings), changed as on the
 * SphereS through Sp800Client.
 */
@EFragment(R.layout.fragment_camerasetting)
public class FragmentSettingSphere800 extends FragmentSettingNovatek {

    SwitchButton continuousShotSwitch;

    @Override
    protected String getDisplayValue(int key) {
        return CameraSettings.getInstance().getDisplayValue(key);
    }

    @Override
    protected void saveSetting(int key, int value) {
        CameraSettings.getInstance().saveInt(key, value);
    }

    @Override
    protected void sendSetting(int key, int value, ResultCallback<NovatekResponse> callback) {
        // The picked position is sent as text under a "par" parameter.
        Sp800Client.getInstance().command(key, "par", String.valueOf(value), callback);
    }

    @Override
    protected boolean isHdrOn() {
        return CameraSettings.getInstance().getBoolean(Protocol.CMD_HDR);
    }

    @Override
    protected void sendHdr(boolean on, ResultCallback<NovatekResponse> callback) {
        Sp800Client.getInstance().setHdr(on, callback);
    }

    @Override
    protected void initViews() {
        // Comes first, because it creates the dialog and wires the rows the other steps rely on.
        showSettings();
        // what the camera reported of itself at connect (Sphere800Camera.start)
        fwVersionMenu.setRightTvInfo(CameraSettings.getInstance().getCameraVersion());
        cameraVersionMenu.setRightTvInfo(CameraSettings.getInstance().getCameraModel());
    }
}
