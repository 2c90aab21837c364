/*
 * Drives the preview activity under Robolectric against test cameras that run locally on temporary
 * folders, checking that taps on the screen reach the camera and that the camera's answers reach
 * the screen. Each test starts a camera, links the app to it through CameraLink.connect, then
 * builds the activity and idles the main looper so its posted setup work has run before any
 * assertion. Results that settle on other threads are polled with await. tearDown releases the
 * app's side before stopping whichever cameras the fields `novatek` and `amba` hold.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import standin.AmbarellaCamera;
import standin.NovatekCamera;
import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
    /**
     * A fresh folder per test; each camera gets its own subfolder from newFolder, and tests that
     * start one camera read its storage as the first entry of the root, listFiles()[0].
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by the tests that start this camera; tearDown stops it only when non-null, so a test
     * that stops it itself sets it back to null.
     */
    private NovatekCamera novatek;
    private AmbarellaCamera amba;
    /**
     * Kept so a test can take the activity through pause, stop and destroy and check what is
     * released.
     */
    private ActivityController<ActivityPreview_> controller;

    @After
    public void tearDown() throws Exception {
        // The app lets go of the camera first, so it is not talking to a camera that is being
        // stopped.
        NetControl.getInstance().releaseCamera();
        if (amba != null) {
            // A TwinA360 releases CameraApi once the camera answers the end of its session. Waiting
            // for that here keeps a late answer from releasing the next test's CameraApi.
            Field instance = CameraApi.class.getDeclaredField("instance");
            // The field is private, so reflection has to open it before the polling lambda reads
            // it.
            instance.setAccessible(true);
            // Polls until the static instance is null, which shows the camera's late answer has
            // arrived and released it.
            await(() -> {
                try {
                    return instance.get(null) == null;
                } catch (IllegalAccessException e) {
                    // The lambda cannot throw the checked exception, so it is rethrown unchecked
                    // to fail the test.
                    throw new AssertionError(e);
                }
            });
        }
        // Runs for every test, including those that never used a TwinA360, so no CameraApi state
        // carries into the next test.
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
        // The link to the camera is made before the activity is built, the same order the connect
        // screen uses.
        CameraLink.connect(model, ssid);
        // setup() takes the activity through create, start and resume, using the intent from the
        // generated builder.
        controller = Robolectric.buildActivity(ActivityPreview_.class,
                ActivityPreview_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        Activity screen = controller.get();
        // Runs the tasks the activity posted during setup, so callers see the screen after its
        // first round of work.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private Activity openSphereS() throws Exception {
        // Stored in the field so tearDown stops it.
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
        // The URL of the panorama the player is showing now; tests compare it with the camera's
        // RTSP URL or its stream scene.
        return player(screen).getPanoPlayer().getCurrentPanoramaData().image.url;
    }

    /**
     * Gives the resource id the image's drawable was built from, so tests compare it with
     * R.drawable ids; it only tells drawables set from a resource apart.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void livePreviewOpensAndCloses() throws Exception {
        Activity screen = openSphereS();
        assertEquals(SphereSCamera.getInstance().getRtspUrl(), sceneUrl(screen));
        // The player's plugin becomes non-null only once playback has started, which happens after
        // the scene is set, so it is awaited.
        await(() -> player(screen).getPanoPlayer().getCurPlugin() != null);
        Button open = (Button) screen.findViewById(R.id.bt_openPriview);
        // The reopen button stays hidden while the live view runs.
        assertEquals(View.INVISIBLE, open.getVisibility());

        // Closing asks for confirmation first; bt_ok on the latest dialog confirms it.
        screen.findViewById(R.id.ltb_liveclose).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bt_ok).performClick();
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(null, player(screen).getPanoPlayer().getCurPlugin());

        open.performClick();
        assertEquals(SphereSCamera.getInstance().getRtspUrl(), sceneUrl(screen));
        // leaving the preview lets go of its receivers and the player
        DTPanoPlayerSurfaceView view = player(screen);
        // Waiting for playback again before destroy means the null check below shows that destroy
        // released the player, not that it never started.
        await(() -> view.getPanoPlayer().getCurPlugin() != null);
        controller.pause().stop().destroy();
        assertEquals(null, view.getPanoPlayer().getCurPlugin());
    }

    @Test
    public void theLiveViewLoadsAndItsControlsShowWithoutATap() throws Exception {
        Activity screen = openSphereS();
        // Both the loading view and the menu settle asynchronously, so the two are polled
        // together.
        await(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE
                && screen.findViewById(R.id.rl_menu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void takeAPhotoInPhotoModeAndSeeItsThumbnail() throws Exception {
        Activity screen = openSphereS();
        ImageView thumb = (ImageView) screen.findViewById(R.id.civ_toAlbum);
        // The media type toggle switches the camera to photo mode, seen as its operationMode
        // becoming the PHOTO ordinal.
        screen.findViewById(R.id.iv_toMediaType).performClick();
        await(() -> novatek.operationMode == Protocol.OPERATION_MODE.PHOTO.ordinal());
        assertEquals(R.drawable.btn_capture_photo, shown((ImageView) screen.findViewById(R.id.iv_takePhoto)));
        // Waits until the player shows a scene from the photo mode stream before taking a photo.
        await(() -> SphereSCamera.getInstance().buildStreamScene().contains(sceneUrl(screen)));
        // Kept as an object reference so the check below notices when a new drawable replaces it.
        final Object before = thumb.getDrawable();

        screen.findViewById(R.id.iv_takePhoto).performClick();
        await(() -> "Photo taken".equals(ShadowToast.getTextOfLatestToast()));
        // The camera stores the first photo as IMG_0001.JPG under CARDV/PHOTO in its folder.
        assertTrue(new File(folder.getRoot().listFiles()[0], "CARDV/PHOTO/IMG_0001.JPG").isFile());
        await(() -> thumb.getDrawable() != before);

        // and back to video
        screen.findViewById(R.id.iv_toMediaType).performClick();
        // PREVIEW_START is the mode the camera reports when back in video.
        await(() -> novatek.operationMode == Protocol.OPERATION_MODE.PREVIEW_START.ordinal());
        assertEquals(R.drawable.btn_record_video, shown((ImageView) screen.findViewById(R.id.iv_takePhoto)));
    }

    @Test
    public void recordShowsTheTimerAndStopsAfterFiveSeconds() throws Exception {
        Activity screen = openSphereS();
        View record = screen.findViewById(R.id.iv_takePhoto);
        record.performClick();
        // The button is awaited as enabled as well as the timer visible, so the taps below are not
        // lost while recording starts.
        await(() -> screen.findViewById(R.id.view_timer).getVisibility() == View.VISIBLE && record.isEnabled());
        assertEquals(Protocol.OPERATION_MODE.RECORDING.ordinal(), novatek.operationMode);

        record.performClick();
        // A stop tapped before five seconds is refused with a toast, and recording goes on.
        assertEquals("Record at least 5 seconds", ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock five seconds ahead, so the minimum passes without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        record.performClick();
        await(() -> screen.findViewById(R.id.view_timer).getVisibility() == View.GONE);
        // Exactly one video file must exist, showing the refused stop did not split the recording.
        File[] videos = new File(folder.getRoot().listFiles()[0], "CARDV/MOVIE").listFiles();
        assertEquals(1, videos.length);
        assertEquals(Protocol.OPERATION_MODE.PREVIEW_START.ordinal(), novatek.operationMode);
    }

    @Test
    public void hdrExposureIsoAndWhiteBalanceReachTheCamera() throws Exception {
        // Model 0 is a SphereS on a NovatekCamera and model 1 a Sphere800 on an Sp800Camera; only
        // the Sphere800 is also sent HDR.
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
            // Effectively final copies for the lambda, since novatek and model change each time
            // round.
            final NovatekCamera camera = novatek;
            final int m = model;
            await(() -> camera.settings.get(Protocol.CMD_ISO) == Protocol.NOVATEK_ISO.ISO_400.ordinal()
                    && camera.settings.get(Protocol.CMD_WHITE_BALANCE) == Protocol.NOVATEK_WB.WB_CLOUDY.ordinal()
                    && camera.settings.get(Protocol.CMD_EXPOSURE) == Protocol.NOVATEK_EXPOSURE.EV_P1_0.ordinal()
                    && (m == 0 || camera.settings.get(Protocol.CMD_HDR) == 1));
            // Each pass releases and stops its own camera, since the next pass starts a new one;
            // novatek is cleared after the loop so tearDown does not stop it again.
            NetControl.getInstance().releaseCamera();
            novatek.stop();
        }
        novatek = null;
    }

    @Test
    public void aTwinA360ExposureChangeLeavesTheLiveViewOn() throws Exception {
        amba = new AmbarellaCamera(folder.newFolder()).start();
        Activity screen = open(TwinA360Camera.getInstance(), "Twin_A_0001");
        // Waits for the app_status the test treats as the live view running before changing the
        // exposure.
        await(() -> "vf".equals(amba.getSetting("app_status")));
        screen.findViewById(R.id.ltb_exposure).performClick();
        ((RangeBar) screen.findViewById(R.id.rangeBar)).setThumbIndices(9, 0, true);
        // the stop is seen before the main looper runs again: the restart waits for a reply delivered there
        long end = System.currentTimeMillis() + 10000;
        // Polls with sleeps instead of await, so the main looper is not run and the stopped state
        // is seen before the restart can happen; a ten second deadline fails the test with a
        // message.
        while (!"idle".equals(amba.getSetting("app_status"))) {
            assertTrue("the viewfinder was not stopped", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Now the main looper may run, delivering the reply the restart waits for.
        await(() -> "vf".equals(amba.getSetting("app_status")));
    }

    @Test
    public void viewModeAndMountDirectionChangeThePlayerView() throws Exception {
        Activity screen = openSphereS();
        ((RadioGroup) screen.findViewById(R.id.menu_mode_vertical)).check(R.id.rb_mode_planet);
        ((RadioGroup) screen.findViewById(R.id.menu_direction)).check(R.id.rb_down);
        // Checking the radio buttons applies the mode and direction at once, with no wait.
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, player(screen).getCurrentViewMode());
        assertEquals(DTPanoPlayerSurfaceView.SphereDirection.Down, player(screen).getCurrentDirection());
    }

    @Test
    public void batteryAndSdCardAreShownAndALowBatteryWarned() throws Exception {
        novatek = new NovatekCamera(folder.newFolder());
        // Set before start so the card state is already in place when the app connects.
        novatek.sdCardState = Protocol.NOVATEK_SDCARD_STATE.CARD_REMOVED.ordinal();
        novatek.start();
        Activity screen = open(SphereSCamera.getInstance(), "SphereS-0001");
        assertEquals("The camera has no SD card", ShadowToast.getTextOfLatestToast());
        // With no card, the capture button is disabled.
        assertFalse(screen.findViewById(R.id.iv_takePhoto).isEnabled());
        // The push is made only once the camera is listening, so the app is there to receive it.
        await(novatek::isListening);
        novatek.push(Protocol.CMD_BATTERY, 5);
        ImageView battery = (ImageView) screen.findViewById(R.id.iv_battery);
        await(() -> shown(battery) == R.drawable.battery_charge);
        // The first camera is released and stopped here, since the second part starts a different
        // one and tearDown stops only what the fields still hold.
        NetControl.getInstance().releaseCamera();
        novatek.stop();
        novatek = null;

        amba = new AmbarellaCamera(folder.newFolder()).start();
        // A level of 40 is shown as battery3.
        amba.batteryLevel = 40;
        final Activity twin = open(TwinA360Camera.getInstance(), "Twin_A_0001");
        await(() -> shown((ImageView) twin.findViewById(R.id.iv_battery)) == R.drawable.battery3);
        // A low battery notification from the camera is shown as a toast.
        amba.notify("low_battery_warning", null);
        await(() -> "快没电了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void losingTheCameraWifiShowsTheDialogThatClosesTheCameraScreens() throws Exception {
        Activity screen = openSphereS();
        Context app = RuntimeEnvironment.getApplication();
        // Removing the Wi-Fi network info and broadcasting the connectivity change makes the app
        // see its camera network as gone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Network error", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The dialog's only button closes the camera screens, seen as the preview finishing.
        dialog.findViewById(R.id.tv_centerOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumAndSettingsOpenFromThePreview() throws Exception {
        Activity screen = openSphereS();
        screen.findViewById(R.id.civ_toAlbum).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        // The album is named by class name string, as the check compares text only.
        assertEquals("com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_", album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("source", -1));
        screen.findViewById(R.id.dtmi_right).performClick();
        assertEquals(ActivityCameraSetting_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rtmpPushStartsAndStopsWithItsStateShown() throws Exception {
        amba = new AmbarellaCamera(folder.newFolder()).start();
        Activity preview = open(TwinA360Camera.getInstance(), "Twin_A_0001");
        preview.findViewById(R.id.tv_push).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(ActivityRtmp_.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the push screen is built from it here.
        final Activity screen = Robolectric.buildActivity(ActivityRtmp_.class, intent).setup().get();
        final TextView state = (TextView) screen.findViewById(R.id.tv_rtmp_state);
        await(() -> "idle".equals(state.getText().toString()));
        ((TextView) screen.findViewById(R.id.et_rtmp_addr)).setText("rtmp://127.0.0.1/live/cam");
        screen.findViewById(R.id.btn_toggle_rtmp).performClick();
        await(() -> "pushing".equals(amba.rtmpState));
        assertEquals("rtmp://127.0.0.1/live/cam", amba.rtmpAddress);
        // Moves the main looper a second ahead before waiting for the screen to show the camera's
        // pushing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "pushing".equals(state.getText().toString()));
        screen.findViewById(R.id.btn_toggle_rtmp).performClick();
        await(() -> "idle".equals(amba.rtmpState));
    }

    @Test
    public void aSphere800WithANewerDownloadedFirmwareIsOfferedTheUpload() throws Exception {
        // A firmware file is recorded as 1.0.1 while the camera reports 1.0.0, so connecting
        // should offer the upload.
        File firmware = folder.newFile("FIRMWARE.BIN");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        com.lanlevan.sp800.CameraSettings.getInstance().setFwLocalPath(firmware.getPath());
        com.lanlevan.sp800.CameraSettings.getInstance().setFwVersion("1.0.1");
        novatek = new Sp800Camera(folder.newFolder());
        novatek.firmware = "1.0.0";
        novatek.start();
        Activity screen = open(Sphere800Camera.getInstance(), "Sphere-0001");
        // The camera's version is read from the camera during the connect.
        assertEquals("1.0.0", com.lanlevan.sp800.CameraSettings.getInstance().getCameraVersion());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        offer.findViewById(R.id.bt_ok).performClick();
        assertEquals(ActivityCameraUploadFwStart_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
