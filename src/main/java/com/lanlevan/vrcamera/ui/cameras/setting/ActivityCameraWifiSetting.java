/*
 * Shows the Wi-Fi settings fragment for the connected camera's model, or closes at once when no
 * camera is connected. The switch maps three model groups to three fragment classes, the first
 * group holding two models, and the chosen one is kept in wifiFragment and then shown.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_dtmodule_with_one_fragment)
public class ActivityCameraWifiSetting extends ActivityBase {

	FragmentWifiSetting wifiFragment;

	@Override
	protected void setupViews() {
		setTitle(R.string.camerasetting_wifi_title);

		ICamera camera = NetControl.getInstance().getCamera();
		if (camera == null) {
			// The return after finish keeps the switch below from calling getEntry on a null
			// camera.
			finish();
			return;
		}

		switch (camera.getEntry()) {
			case DETU_SPHERE_S:
			case DETU_TWIN_360_N:
				wifiFragment = new FragmentWifiSettingNovatek_();
				break;
			case DETU_SPHERE_800:
				wifiFragment = new FragmentWifiSettingSphere800_();
				break;
			case DETU_TWIN_360_A:
				wifiFragment = new FragmentWifiSettingTwinsAmba_();
				break;
		}

		showFragment(wifiFragment);
	}
}
