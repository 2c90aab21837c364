/*
 * Drives the main screen's navigation tiles under Robolectric and checks which screen each tap
 * starts. open() clears the NetControl singleton through reflection before it builds a fresh main
 * activity, and opened() clicks one tile and takes the intent that the click started. The Cloud
 * rule supplies the server accounts that the sign-in path uses. tearDown signs out, detaches
 * NetControl from the camera and stops any camera a test started, so no test leaves state behind
 * for the next one.
 */
package com.lanlevan.vrcamera.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.cameras.album.FragmentAlbumOtus_;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.mine.captured.ActivityMine_;
import com.lanlevan.vrcamera.ui.mine.cloud.ActivityMineCloudV2_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.ActivityPlayer_;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.NovatekCamera;
import standin.OtusCamera;
import testsupport.CameraLink;
import testsupport.Cloud;

/** The tiles under the main screen's network line. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTilesTest {
    @Rule
    public Cloud cloud = new Cloud();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by a test that starts a camera. It stays null otherwise, which is why tearDown
     * checks it before stopping.
     */
    private NovatekCamera camera;

    @After
    public void tearDown() throws Exception {
        // The record helper hangs off the AppHelper singleton rather than the test's application,
        // so a signed-in user would otherwise carry over into later tests.
        AppHelper.getInstance().getRecordHelper().clearAll();
        // NetControl lets go of the camera before the camera itself is stopped.
        NetControl.getInstance().releaseCamera();
        if (camera != null) {
            camera.stop();
        }
    }

    private static ActivityMain_ open() throws Exception {
        // NetControl keeps the system services of the application it first saw
        Field instance = NetControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field means the next NetControl user starts without an instance
        // instead of reusing the earlier application's one.
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees only
     * what this click started. If the tap started nothing it returns null, and the caller's
     * getComponent() then throws.
     */
    private static Intent opened(Activity main, int tile) {
        main.findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        ActivityMain_ main = open();
        // not on a camera's Wi-Fi: the camera tile goes to the connect screen
        assertEquals(ActivityConnectManagerV2_.class.getName(), opened(main, R.id.iv_camera).getComponent().getClassName());
        assertEquals(ActivityMine_.class.getName(), opened(main, R.id.iv_mine).getComponent().getClassName());
        assertEquals(ActivityPlayer_.class.getName(), opened(main, R.id.iv_local).getComponent().getClassName());

        // on an Otus camera's Wi-Fi: its album
        camera = new OtusCamera(folder.newFolder()).start();
        // Joins the Wi-Fi network named X360_0001 that the camera serves, which changes what the
        // camera tile opens.
        CameraLink.joinWifi("X360_0001");
        Intent album = opened(main, R.id.iv_camera);
        // The album learns through EXTRA_FROM that the main screen opened it.
        assertEquals(ActivityCameraAlbum.ENUM_FROM.MAIN, album.getSerializableExtra(ActivityCameraAlbum.EXTRA_FROM));
        // Building the album from that very intent checks that it places the Otus fragment in its
        // container.
        ActivityCameraAlbum_ screen = Robolectric.buildActivity(ActivityCameraAlbum_.class, album).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof FragmentAlbumOtus_);
    }

    @Test
    public void theCloudTileAsksToSignInAndThenOpensTheCloudAlbum() throws Exception {
        // The account must exist on the server before the login screen submits its credentials.
        cloud.server.addAccount("13812345678", "secret1");
        ActivityMain_ main = open();
        // With no user signed in, the cloud tile shows a dialog rather than the album. Its OK
        // button starts the login screen for a result.
        main.findViewById(R.id.iv_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The for-result form keeps the request intent, so that the result can be handed back to
        // the matching request further down.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(ActivityLogin_.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13812345678");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        // Login goes over the network off the main thread, so the test polls until the screen
        // finishes instead of asserting at once.
        await(login::isFinishing);
        // Hands the login screen's result code back to main, which reacts by starting the cloud
        // album.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
        assertEquals(ActivityMineCloudV2_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // signed in, the tile opens it at once, under the tile's name
        Intent album = opened(main, R.id.iv_cloud);
        assertEquals(ActivityMineCloudV2_.class.getName(), album.getComponent().getClassName());
        // The album's title comes out as "Cloud", the tile's name.
        assertEquals("Cloud", Robolectric.buildActivity(ActivityMineCloudV2_.class, album).setup().get().getTitle().toString());
    }
}
