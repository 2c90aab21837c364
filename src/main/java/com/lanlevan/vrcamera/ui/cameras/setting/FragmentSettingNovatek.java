package com.lanlevan.vrcamera.ui.cameras.setting;

import android.widget.RelativeLayout;

import com.lanlevan.novatek.CameraSettings;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.annotations.EFragment;

/**
 * Camera settings of the SphereS and TwinN360: each row shows the value the camera reported when
 * it connected (NovatekClient.queryAllSettings, kept in CameraSettings).
 */
@EFragment(R.layout.fragment_camerasetting_spheres)
public class FragmentSettingNovatek extends FragmentSetting {

    SetMenuView fwVersionMenu, isoMenu, sdCardMenu, snNumberMenu, autoOffMenu, balanceMenu, cameraVersionMenu,
            cyclicRecordMenu, delayCaptureMenu, exposureMenu, frequencyMenu, photoQualityMenu, photoSizeMenu,
            recoveryMenu, videoGsensorMenu, videoLiveSizeMenu, videoQualityMenu, timelapseRecMenu,
            defaultShootingModeMenu, wifiSettingMenu, videoTypeMenu;
    SwitchButton hdrSwitch, beepSwitch, motionStatusSwitch, videoTapeSwitch, wdrSwitch, antiShakeSwitch,
            videoTimestampSwitch;
    RelativeLayout imageStabLayout, motionLayout, wdrLayout;

    @Override
    protected void initViews() {
        showSettings();
        fwVersionMenu.setRightTvInfo(CameraSettings.getInstance().getStringForKey(Protocol.CMD_FIRMWARE_VERSION));
    }

    protected void showSettings() {
        photoSizeMenu.setRightTvInfo(getDisplayValue(1002));
        delayCaptureMenu.setRightTvInfo(getDisplayValue(1004));
        photoQualityMenu.setRightTvInfo(getDisplayValue(1005));
        balanceMenu.setRightTvInfo(getDisplayValue(1007));
        isoMenu.setRightTvInfo(getDisplayValue(1009));
        exposureMenu.setRightTvInfo(getDisplayValue(1010));
        videoQualityMenu.setRightTvInfo(getDisplayValue(2002));
        cyclicRecordMenu.setRightTvInfo(getDisplayValue(2003));
        videoLiveSizeMenu.setRightTvInfo(getDisplayValue(2010));
        videoGsensorMenu.setRightTvInfo(getDisplayValue(2011));
        autoOffMenu.setRightTvInfo(getDisplayValue(3007));
        defaultShootingModeMenu.setRightTvInfo(getDisplayValue(8002));
        frequencyMenu.setRightTvInfo(getDisplayValue(8007));
        timelapseRecMenu.setRightTvInfo(getDisplayValue(8019));
    }

    protected String getDisplayValue(int key) {
        return CameraSettings.getInstance().getDisplayValue(key);
    }
}
