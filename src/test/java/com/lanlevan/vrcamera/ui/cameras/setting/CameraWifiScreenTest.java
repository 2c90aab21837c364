/*
 * Drives the camera Wi-Fi settings screen under Robolectric against camera objects started on
 * temporary folders. It checks that the screen reads the camera's name and password, writes new
 * ones, and refuses invalid input. Each test starts a camera, links the app to it with
 * CameraLink.connect and a full SSID, opens the screen with open(), then reads and fills fields
 * through text() and submit(). The name field shows the SSID without its model prefix, which sits
 * in its own view, so "0001" and the prefix are asserted separately. The CameraApi singleton is
 * released after every test, and also after each Ambarella pass inside the loop.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;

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

import standin.AmbarellaCamera;
import standin.NovatekCamera;
import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class CameraWifiScreenTest {
    /**
     * Each camera gets its own storage directory, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Releases the CameraApi singleton so a session opened by one test does not remain open in
        // the next.
        CameraApi.getInstance().release();
    }

    /** Opens the camera Wi-Fi screen as the settings' Wi-Fi row does. */
    private static Activity open() {
        // setup() takes the activity through create, start and resume, so the screen starts
        // loading camera values before this returns; those values arrive later, which is why
        // callers await them.
        return Robolectric.buildActivity(ActivityCameraWifiSetting_.class,
                ActivityCameraWifiSetting_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are set before the click because the OK handler reads both; a test can trip one
     * validation rule by leaving the other input valid.
     */
    private static void submit(Activity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.camerasetting_wifi_name)).setText(name);
        ((EditText) screen.findViewById(R.id.camerasetting_wifi_password)).setText(password);
        screen.findViewById(R.id.camerasetting_wifi_ok).performClick();
    }

    @Test
    public void eachFamilyShowsTheNameAndPasswordAndSavesNewOnes() throws Exception {
        // models and prefixes are parallel arrays: index 0 runs against an AmbarellaCamera, while
        // indexes 1 and 2 run against a NovatekCamera and its subclass Sp800Camera.
        ICamera[] models = {TwinA360Camera.getInstance(), SphereSCamera.getInstance(), Sphere800Camera.getInstance()};
        String[] prefixes = {"Twin_A_", "SphereS-", "Sphere-"};
        for (int i = 0; i < models.length; i++) {
            AmbarellaCamera amba = null;
            NovatekCamera novatek = null;
            if (i == 0) {
                amba = new AmbarellaCamera(folder.newFolder()).start();
            } else {
                novatek = i == 1 ? new NovatekCamera(folder.newFolder()) : new Sp800Camera(folder.newFolder());
                // The camera's SSID must equal the one passed to connect so the name field shows
                // "0001" once the prefix is removed; for example, i = 2 gives "Sphere-0001". The
                // Ambarella branch leaves its SSID unset, and the other test shows it already
                // reads "Twin_A_0001".
                novatek.ssid = prefixes[i] + "0001";
                novatek.start();
            }
            try {
                CameraLink.connect(models[i], prefixes[i] + "0001");
                final Activity screen = open();
                // The name is loaded from the camera asynchronously, so the test polls until the
                // field holds it.
                await(() -> text(screen, R.id.camerasetting_wifi_name).equals("0001"));
                assertEquals(prefixes[i], text(screen, R.id.tv_prefix));
                // This is the password the cameras report when started without one being set.
                assertEquals("12345678", text(screen, R.id.camerasetting_wifi_password));

                submit(screen, "Home", "abcdefgh");
                final AmbarellaCamera a = amba;
                final NovatekCamera n = novatek;
                // The test waits for a dialog that has a message view, so it checks the result tip
                // rather than the dialog shown while the screen loads.
                await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
                Dialog tip = ShadowDialog.getLatestDialog();
                assertEquals(screen.getString(R.string.ModifySSIDSuccess), ((TextView) tip.findViewById(R.id.message)).getText().toString());
                // Exactly one of a and n is non-null, chosen by the branch above. The stored SSID
                // is the prefix plus the typed name, for example "SphereS-" + "Home" gives
                // "SphereS-Home".
                assertEquals(prefixes[i] + "Home", a != null ? a.ssid : n.ssid);
                assertEquals("abcdefgh", a != null ? a.password : n.password);
                // Confirming the tip is what finishes the screen.
                tip.findViewById(R.id.tv_centerOk).performClick();
                assertTrue(screen.isFinishing());
            } finally {
                // The finally block runs even when an assertion fails, so the next iteration
                // starts a fresh camera. CameraApi is released here because tearDown runs only
                // once, after the whole loop.
                if (amba != null) {
                    amba.stop();
                    CameraApi.getInstance().release();
                } else {
                    novatek.stop();
                }
                // Clears the latest dialog so the next iteration's wait does not match this
                // iteration's tip.
                ShadowDialog.reset();
            }
        }
    }

    @Test
    public void anEmptyNameAndAShortPasswordAreRefused() throws Exception {
        AmbarellaCamera amba = new AmbarellaCamera(folder.newFolder()).start();
        try {
            CameraLink.connect(TwinA360Camera.getInstance(), "Twin_A_0001");
            final Activity screen = open();
            await(() -> text(screen, R.id.camerasetting_wifi_name).equals("0001"));
            // An empty name is refused with a toast while the password is valid.
            submit(screen, "", "abcdefgh");
            assertEquals("Enter a Wi-Fi name", ShadowToast.getTextOfLatestToast());
            // Seven characters is one below the eight-character minimum.
            submit(screen, "Home", "1234567");
            assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
            // Gives any request that was sent time to reach the camera before the test checks that
            // the SSID is unchanged.
            Thread.sleep(200);
            assertEquals("Twin_A_0001", amba.ssid);
        } finally {
            amba.stop();
        }
    }

    @Test
    public void aTwinA360WithNoPasswordShowsItsNameAndAnEmptyPassword() throws Exception {
        AmbarellaCamera amba = new AmbarellaCamera(folder.newFolder());
        // The password is emptied before start() so the camera reports it empty from the first
        // query.
        amba.password = "";
        amba.start();
        try {
            CameraLink.connect(TwinA360Camera.getInstance(), "Twin_A_0001");
            final Activity screen = open();
            // The expected password is empty, so watching that field cannot show when loading has
            // ended; the loading dialog closing marks it instead.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("0001", text(screen, R.id.camerasetting_wifi_name));
            assertEquals("", text(screen, R.id.camerasetting_wifi_password));
        } finally {
            amba.stop();
        }
    }
}
