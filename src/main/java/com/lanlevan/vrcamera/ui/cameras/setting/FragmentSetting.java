/*
 * Base for the per-model settings fragments: it reads the connected camera when its views are set
 * up, and opens the Wi-Fi settings screen when the Wi-Fi row is clicked.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.cameras.FragmentBaseCamera;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class FragmentSetting extends FragmentBaseCamera {

	ICamera camera;

	@Override
	public void initAfterViews() {
		// Fetched before the inherited setup runs, so code reached from it sees the current
		// camera, which may be null when none is connected.
		camera = NetControl.getInstance().getCamera();
		super.initAfterViews();
	}

	@Click(R.id.camerasetting_WIFIsetting)
	void openWifiSetting() {
		// This fragment must be attached, since its activity starts the intent.
		ActivityCameraWifiSetting_.intentBuilder(this).start();
	}
}
