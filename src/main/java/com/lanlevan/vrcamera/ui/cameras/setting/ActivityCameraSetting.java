/*
 * Shows the settings fragment that matches the connected camera's model, or closes right away when
 * no camera is connected. getEntry picks one of four fragment classes, and the two models in the
 * first case share the same one.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_dtmodule_with_one_fragment)
public class ActivityCameraSetting extends ActivityBase {

	ICamera camera;
	FragmentSetting fragment;

	@Override
	protected void setupViews() {
		setTitle(R.string.camerasetting_title);

		camera = NetControl.getInstance().getCamera();
		if (camera == null) {
			// The return is needed because finish only asks for the activity to close; without it,
			// the null camera would be read in the switch.
			finish();
			return;
		}

		switch (camera.getEntry()) {
			case DETU_SPHERE_S:
			case DETU_TWIN_360_N:
				fragment = new FragmentSettingNovatek_();
				break;
			case DETU_SPHERE_800:
				fragment = new FragmentSettingSphere800_();
				break;
			case DETU_OTUS:
				fragment = new FragmentSettingOtus_();
				break;
			case DETU_TWIN_360_A:
				fragment = new FragmentSettingTwinsAmba_();
				break;
		}

		showFragment(fragment);
	}
}
