/*
 * Fills only the model-name row of the settings layout. Its initViews replaces the parent's and
 * never calls showSettings, so no row gets a value, a key or a click handler.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.widget.RelativeLayout;

import com.lanlevan.vrcamera.R;

import org.androidannotations.annotations.EFragment;

/**
 * Camera settings of the Otus, which reports no settings: the rows show the camera's name only.
 */
@EFragment(R.layout.fragment_camerasetting)
public class FragmentSettingOtus extends FragmentSettingNovatek {

    RelativeLayout hdrLayout;

    @Override
    protected void initViews() {
        cameraVersionMenu.setRightTvInfo(camera.getDisplayName());
    }
}
