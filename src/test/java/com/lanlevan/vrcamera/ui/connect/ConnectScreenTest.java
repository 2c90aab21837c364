/*
 * Tests ActivityConnectManagerV2 connecting to a camera once the phone is on that camera's Wi-Fi.
 * CameraLink.joinWifi sets the SSID the screen sees. Which camera object is started (a
 * NovatekCamera, an OtusCamera, or none) decides the outcome. The screen either forwards to the
 * preview, which for an Otus forwards on to the album, or shows the not-found page. Every next
 * activity is built from the intent recorded by the previous one. tearDown releases NetControl's
 * camera and stops the camera, so each test starts unconnected.
 */
package com.lanlevan.vrcamera.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.content.Intent;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.cameras.album.FragmentAlbumOtus_;
import com.lanlevan.vrcamera.ui.cameras.preview.ActivityPreview_;
import com.lanlevan.vrcamera.ui.cameras.preview.FragmentPreviewSphereS_;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NovatekCamera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null in tests that start no camera, which is why tearDown checks it.
     */
    private NovatekCamera camera;

    @After
    public void tearDown() throws Exception {
        NetControl.getInstance().releaseCamera();
        if (camera != null) {
            camera.stop();
        }
    }

    /** Opens the connect screen as the main screen does once the phone is on a camera's Wi-Fi. */
    private static ActivityConnectManagerV2 open() {
        return Robolectric.buildActivity(ActivityConnectManagerV2_.class,
                ActivityConnectManagerV2_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    @Test
    public void onACameraWifiTheScreenConnectsAndOpensThatModelsPreviewOnce() throws Exception {
        camera = new NovatekCamera(folder.newFolder()).start();
        CameraLink.joinWifi("SphereS-0001");
        final ActivityConnectManagerV2 screen = open();
        // The screen finishes itself after starting the preview.
        await(screen::isFinishing);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPreview_.class.getName(), preview.getComponent().getClassName());
        // A second empty poll proves the preview was started exactly once.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ActivityPreview_ previewScreen = Robolectric.buildActivity(ActivityPreview_.class, preview).setup().get();
        // The preview picks its fragment by camera model; a SphereS SSID must yield
        // FragmentPreviewSphereS_.
        assertTrue(previewScreen.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof FragmentPreviewSphereS_);
    }

    @Test
    public void anOtusHasNoLiveViewSoItsAlbumOpens() throws Exception {
        // OtusCamera goes into the NovatekCamera field, so it is a subclass of it, and it pairs
        // with the "X360_0001" SSID.
        camera = new standin.OtusCamera(folder.newFolder()).start();
        CameraLink.joinWifi("X360_0001");
        final ActivityConnectManagerV2 screen = open();
        await(screen::isFinishing);
        ActivityPreview_ preview = Robolectric.buildActivity(ActivityPreview_.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // For this model the preview closes at once and starts the album instead.
        assertTrue(preview.isFinishing());
        Intent album = shadowOf(preview).getNextStartedActivity();
        ActivityCameraAlbum_ albumScreen = Robolectric.buildActivity(ActivityCameraAlbum_.class, album).setup().get();
        assertTrue(albumScreen.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof FragmentAlbumOtus_);
        // The album records that it was reached through the main path, not from elsewhere.
        assertEquals(ActivityCameraAlbum.ENUM_FROM.MAIN, albumScreen.getFrom());
    }

    @Test
    public void whenTheCameraDoesNotAnswerTheNotFoundPageShows() throws Exception {
        // No camera is started, so nothing answers on this Wi-Fi.
        CameraLink.joinWifi("SphereS-0001");
        final ActivityConnectManagerV2 screen = open();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FragmentConnectNotFind);
        // The button on the not-found page closes the screen without starting any other activity.
        screen.findViewById(R.id.bt_know).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theCameraListShowsEachModelOnceWhenItsViewIsMadeAgain() throws Exception {
        CameraLink.joinWifi("SphereS-0001");
        final ActivityConnectManagerV2 screen = open();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FragmentConnectNotFind);
        // The fragment is swapped in, then detached and reattached, so its view is built a second
        // time; the count must stay 4, which shows the model list is not appended again.
        FragmentConnectChooseCamera choose = FragmentConnectChooseCamera_.builder().build();
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, choose).commitNow();
        screen.getSupportFragmentManager().beginTransaction().detach(choose).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(choose).commitNow();
        assertEquals(4, choose.listView.getAdapter().getCount());
    }
}
