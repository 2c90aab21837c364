package com.lanlevan.vrcamera.ui.cameras.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.ui.cameras.rtmp.ActivityRtmp_;
import com.lanlevan.vrcamera.ui.cameras.setting.ActivityCameraSetting_;
import com.lanlevan.vrcamera.ui.cameras.update.ActivityCameraUploadFwStart_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.rangebar.RangeBar;
import com.player.panoplayer.ViewMode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.AmbarellaCamera;
import standin.NovatekCamera;
import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private NovatekCamera novatek;
    private AmbarellaCamera amba;

    @After
    public void tearDown() throws Exception {
        NetControl.getInstance().releaseCamera();
        CameraApi.getInstance().release();
        if (novatek != null) {
            novatek.stop();
        }
        if (amba != null) {
            amba.stop();
        }
    }

    /** Connects the camera and opens the preview as the connect screen does. */
    private Activity open(ICamera model, String ssid) throws Exception {
        CameraLink.connect(model, ssid);
        Activity screen = Robolectric.buildActivity(ActivityPreview_.class,
                ActivityPreview_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private Activity openSphereS() throws Exception {
        novatek = new NovatekCamera(folder.newFolder());
        // a video size the live view can show
        novatek.settings.put(2002, 1);
        novatek.start();
        return open(SphereSCamera.getInstance(), "SphereS-0001");
    }

    private static DTPanoPlayerSurfaceView player(Activity screen) {
        return (DTPanoPlayerSurfaceView) screen.findViewById(R.id.glView);
    }

    private static String sceneUrl(Activity screen) {
        return player(screen).getPanoPlayer().getCurrentPanoramaData().image.url;
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void livePreviewOpensAndCloses() throws Exception {
        Activity screen = openSphereS();
        assertEquals(SphereSCamera.getInstance().getRtspUrl(), sceneUrl(screen));
        await(() -> player(screen).getPanoPlayer().getCurPlugin() != null);
        Button open = (Button) screen.findViewById(R.id.bt_openPriview);
        assertEquals(View.INVISIBLE, open.getVisibility());

        screen.findViewById(R.id.ltb_liveclose).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bt_ok).performClick();
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(null, player(screen).getPanoPlayer().getCurPlugin());

        open.performClick();
        assertEquals(SphereSCamera.getInstance().getRtspUrl(), sceneUrl(screen));
    }

    @Test
    public void takeAPhotoInPhotoModeAndSeeItsThumbnail() throws Exception {
        Activity screen = openSphereS();
        ImageView thumb = (ImageView) screen.findViewById(R.id.civ_toAlbum);
        screen.findViewById(R.id.iv_toMediaType).performClick();
        await(() -> novatek.operationMode == Protocol.OPERATION_MODE.PHOTO.ordinal());
        assertEquals(R.drawable.btn_capture_photo, shown((ImageView) screen.findViewById(R.id.iv_takePhoto)));
        await(() -> SphereSCamera.getInstance().buildStreamScene().contains(sceneUrl(screen)));
        final Object before = thumb.getDrawable();

        screen.findViewById(R.id.iv_takePhoto).performClick();
        await(() -> "Photo taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(folder.getRoot().listFiles()[0], "CARDV/PHOTO/IMG_0001.JPG").isFile());
        await(() -> thumb.getDrawable() != before);

        // and back to video
        screen.findViewById(R.id.iv_toMediaType).performClick();
        await(() -> novatek.operationMode == Protocol.OPERATION_MODE.PREVIEW_START.ordinal());
        assertEquals(R.drawable.btn_record_video, shown((ImageView) screen.findViewById(R.id.iv_takePhoto)));
    }

    @Test
    public void recordShowsTheTimerAndStopsAfterFiveSeconds() throws Exception {
        Activity screen = openSphereS();
        View record = screen.findViewById(R.id.iv_takePhoto);
        record.performClick();
        await(() -> screen.findViewById(R.id.view_timer).getVisibility() == View.VISIBLE && record.isEnabled());
        assertEquals(Protocol.OPERATION_MODE.RECORDING.ordinal(), novatek.operationMode);

        record.performClick();
        assertEquals("Record at least 5 seconds", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        record.performClick();
        await(() -> screen.findViewById(R.id.view_timer).getVisibility() == View.GONE);
        File[] videos = new File(folder.getRoot().listFiles()[0], "CARDV/MOVIE").listFiles();
        assertEquals(1, videos.length);
        assertEquals(Protocol.OPERATION_MODE.PREVIEW_START.ordinal(), novatek.operationMode);
    }

    @Test
    public void hdrExposureIsoAndWhiteBalanceReachTheCamera() throws Exception {
        for (int model = 0; model < 2; model++) {
            novatek = model == 0 ? new NovatekCamera(folder.newFolder()) : new Sp800Camera(folder.newFolder());
            novatek.start();
            Activity screen = open(model == 0 ? SphereSCamera.getInstance() : Sphere800Camera.getInstance(), model == 0 ? "SphereS-0001" : "Sphere-0001");
            screen.findViewById(R.id.ltb_iso).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_iso).getVisibility());
            ((RadioGroup) screen.findViewById(R.id.menu_iso)).check(R.id.rb_iso_400);
            screen.findViewById(R.id.ltb_wb).performClick();
            ((RadioGroup) screen.findViewById(R.id.menu_wb)).check(R.id.rb_wb_cloudy);
            screen.findViewById(R.id.ltb_exposure).performClick();
            // the "+1" tick of -2..+2 in thirds
            ((RangeBar) screen.findViewById(R.id.rangeBar)).setThumbIndices(9, 0, true);
            if (model == 1) {
                screen.findViewById(R.id.ltb_hdr).performClick();
            }
            final NovatekCamera camera = novatek;
            final int m = model;
            await(() -> camera.settings.get(1009) == Protocol.NOVATEK_ISO.ISO_400.ordinal()
                    && camera.settings.get(1007) == Protocol.NOVATEK_WB.WB_CLOUDY.ordinal()
                    && camera.settings.get(1010) == Protocol.NOVATEK_EXPOSURE.EV_P1_0.ordinal()
                    && (m == 0 || camera.settings.get(8023) == 1));
            NetControl.getInstance().releaseCamera();
            novatek.stop();
        }
        novatek = null;
    }
}
