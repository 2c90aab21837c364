/*
 * Chooses the live-preview fragment that matches the connected camera's model and hosts it. Models
 * without a live view are redirected or closed. The title bar's settings item is passed to
 * whichever fragment initViews chose.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.androidannotations.annotations.EActivity;

/**
 * Shows the live preview of the connected camera's model under a title bar whose settings item
 * goes to the preview. Orientation changes reach the preview without a restart (the manifest
 * keeps them).
 */
@EActivity(R.layout.activity_dtmodule_with_one_fragment)
public class ActivityPreview extends ActivityBase {

    private FragmentPreview fragment;

    @Override
    protected void initViews() {
        ICamera camera = NetControl.getInstance().getCamera();
        // No camera is connected, so there is nothing to preview and the screen closes at once.
        if (camera == null) {
            finish();
            return;
        }
        switch (camera.getEntry()) {
            case DETU_SPHERE_S:
                fragment = FragmentPreviewSphereS_.builder().build();
                break;
            case DETU_TWIN_360_N:
                fragment = FragmentPreviewTwinsNovatek_.builder().build();
                break;
            case DETU_TWIN_360_A:
                fragment = FragmentPreviewTwinsAmba_.builder().build();
                break;
            case DETU_SPHERE_800:
                fragment = FragmentPreviewSphere_.builder().build();
                break;
            case DETU_OTUS:
                // No live view: its album instead, as the home screen's camera tile opens it.
                ActivityCameraAlbum_.intentBuilder(this).extra(ActivityCameraAlbum.EXTRA_SOURCE, ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).extra(ActivityCameraAlbum.EXTRA_FROM, ActivityCameraAlbum.ENUM_FROM.MAIN).start();
                // Closing here means Back from the album skips the empty preview screen.
                finish();
                return;
            default:
                // The other models have no live preview.
                finish();
                return;
        }
        showFragment(fragment);
    }

    @Override
    protected boolean showSettingsIcon(DTMenuItem item) {
        item.setIcon(R.drawable.camera_setting, R.string.title_settings);
        return true;
    }

    @Override
    protected void onSettingsClick(DTMenuItem item) {
        // fragment is still null when initViews returned early, so a settings tap is then ignored.
        if (fragment != null) {
            fragment.onMenuItemClicked(item);
        }
    }
}
