/*
 * Shows one album fragment, chosen by the model of the connected camera, and hands it an album
 * source taken from the int `source` extra. The generated subclass ActivityCameraAlbum_ copies the
 * `source` and `from` extras into the fields before the base onCreate runs. initViews maps
 * `source` to a FragmentCameraAlbum.Source and gets the camera from NetControl, finishing at once
 * if there is none. onDestroy releases that camera only when the screen was opened from MAIN.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(
        R.layout.activity_dtmodule_with_one_fragment
)
public class ActivityCameraAlbum extends ActivityBase {

    public enum ENUM_FROM {
        MAIN, PREVIEW
    }

    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_FROM = "from";

    /**
     * The default -1 matches none of the SOURCE_* codes, so initViews leaves albumSource null and
     * passes null to setSource.
     */
    @Extra(EXTRA_SOURCE)
    int source = -1;
    /**
     * Defaults to PREVIEW, so onDestroy leaves the camera open unless a caller passes MAIN.
     */
    @Extra(EXTRA_FROM)
    ENUM_FROM from = ENUM_FROM.PREVIEW;

    ICamera camera;

    public ENUM_FROM getFrom() {
        return from;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.cameraablum_title);
        FragmentCameraAlbum.Source albumSource = null;
        switch (source) {
            case SOURCE_LOCAL_ALBUM:
                albumSource = FragmentCameraAlbum.Source.LocalAlbum;
                break;
            case SOURCE_CLOUD_ALBUM:
                albumSource = FragmentCameraAlbum.Source.CloudAlbum;
                break;
            case SOURCE_CAMERA_ALBUM:
                albumSource = FragmentCameraAlbum.Source.CameraAlbum;
                break;
            default:
                break;
        }
        // The camera must already be connected; with no camera the activity finishes, and the
        // return skips creating a fragment.
        camera = NetControl.getInstance().getCamera();
        if (camera == null) {
            finish();
            return;
        }
        // Pick the album fragment matching the connected camera model
        FragmentCameraAlbum fragment = null;
        // Each case creates the generated subclass of the model-specific album fragment.
        switch (camera.getEntry()) {
            case DETU_SPHERE_S:
                fragment = new FragmentAlbumNovatek_();
                break;
            case DETU_SPHERE_800:
                fragment = new FragmentAlbumSphere800_();
                break;
            case DETU_OTUS:
                fragment = new FragmentAlbumOtus_();
                break;
            case DETU_TWIN_360_A:
                fragment = new FragmentAlbumTwinsAmba_();
                break;
            case DETU_TWIN_360_N:
                fragment = new FragmentAlbumTwinNovatek_();
                break;
        }
        fragment.setSource(albumSource);
        showFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        // Only MAIN releases the camera here, so a PREVIEW caller keeps it open after the album
        // closes.
        switch (from) {
            case MAIN:
                if (camera != null) {
                    camera.release();
                }
                break;
        }
        super.onDestroy();
    }

    /**
     * The codes accepted in EXTRA_SOURCE, mapped in initViews to Local, Cloud and Camera album
     * sources.
     */
    public static final int SOURCE_LOCAL_ALBUM = 0;
    public static final int SOURCE_CLOUD_ALBUM = 1;
    public static final int SOURCE_CAMERA_ALBUM = 2;

}
