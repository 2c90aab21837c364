package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.annotations.EFragment;

/**
 * Camera settings of the Sphere800: the values the camera reported when it connected
 * (Sp800Client.queryAllSettings, kept in the Sphere800's CameraSettings).
 */
@EFragment(R.layout.fragment_camerasetting)
public class FragmentSettingSphere800 extends FragmentSettingNovatek {

    SwitchButton continuousShotSwitch;

    @Override
    protected String getDisplayValue(int key) {
        return CameraSettings.getInstance().getDisplayValue(key);
    }

    @Override
    protected void initViews() {
        showSettings();
    }
}
