/*
 * Drives the camera settings activity under Robolectric for each camera model, checking that rows
 * show what the camera reported and that choices made in list dialogs and switches reach the
 * camera. A screen is opened either directly with open() or through a live preview with
 * fromPreview and settings(), as the app does. value() reads a row's shown text and choose() picks
 * an entry in the list a row opens, while await polls for answers that arrive off the main thread.
 * tearDown releases CameraApi and the app's link, then stops whichever camera a field holds.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.OtusCamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinN360Camera;
import com.lanlevan.vrcamera.ui.cameras.preview.ActivityPreview_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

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

import standin.AmbarellaCamera;
import standin.NovatekCamera;
import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by the helpers that start a camera, so tearDown knows what to stop; tests that stop a
     * camera in a finally block leave these unset.
     */
    private AmbarellaCamera amba;
    private NovatekCamera novatek;
    /**
     * The preview the settings were opened from, kept so settings() can open them again.
     */
    private Activity preview;

    @After
    public void tearDown() throws Exception {
        // Runs for every test, so no CameraApi state carries into the next one.
        CameraApi.getInstance().release();
        if (amba != null) {
            amba.stop();
        }
        if (novatek != null) {
            // The app's link is released only alongside a camera in `novatek`, and before that
            // camera stops.
            NetControl.getInstance().releaseCamera();
            novatek.stop();
        }
    }

    /** Starts the camera, connects and opens its preview, then its settings from there. */
    private Activity fromPreview(NovatekCamera camera, ICamera model, String ssid) throws Exception {
        // start() returns the camera, which is kept for tearDown and for tests that read its
        // settings.
        novatek = camera.start();
        CameraLink.connect(model, ssid);
        preview = Robolectric.buildActivity(ActivityPreview_.class,
                ActivityPreview_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // Lets the preview finish its posted setup before its settings item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return settings();
    }

    /** Taps the preview's settings item and opens the screen it starts. */
    private Activity settings() {
        preview.findViewById(R.id.dtmi_right).performClick();
        // The started intent is only recorded, so the screen is built from it; each call opens a
        // new screen, which tests use to check that values stay.
        return Robolectric.buildActivity(ActivityCameraSetting_.class, shadowOf(preview).getNextStartedActivity()).setup().get();
    }

    /** Opens the camera settings as the preview's settings item does. */
    private static Activity open() {
        // Opens with no preview behind it; the camera must already be linked by
        // CameraLink.connect.
        return Robolectric.buildActivity(ActivityCameraSetting_.class,
                ActivityCameraSetting_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /** The value a settings row shows on its right. */
    static String value(Activity screen, int row) {
        SetMenuView menu = (SetMenuView) screen.findViewById(row);
        // The value is the row's third child, which relies on how SetMenuView lays out its
        // children.
        return ((TextView) menu.getChildAt(2)).getText().toString();
    }

    /** Taps the row, then the choice at that position of the list it opens. */
    private static void choose(Activity screen, int row, int position) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The item view comes from the adapter itself, and the position serves as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Activity openTwinA360(String hdr) throws Exception {
        amba = new AmbarellaCamera(folder.newFolder()).start();
        CameraLink.connect(TwinA360Camera.getInstance(), "Twin_A_0001");
        // as the camera reported it
        CameraApi.settingValues.put(EnumSetting.DT_HDR, hdr);
        final Activity screen = open();
        // The SD card and serial rows fill in asynchronously, so the screen is returned only once
        // both show text.
        await(() -> value(screen, R.id.amba_setting_SDcard).length() > 0 && value(screen, R.id.amba_setting_SnNumber).length() > 0);
        return screen;
    }

    @Test
    public void twinA360ShowsTheCameraValuesAndChangesOne() throws Exception {
        final Activity screen = openTwinA360("hdr_on");
        assertEquals("S.Fine", value(screen, R.id.amba_setting_videoquality));
        assertTrue(((SwitchButton) screen.findViewById(R.id.amba_setting_HDR)).isChecked());
        assertEquals("auto", value(screen, R.id.amba_setting_ISO));
        assertEquals("TA0000000001", value(screen, R.id.amba_setting_SnNumber));
        assertEquals("1.0.0", value(screen, R.id.amba_setting_FwVersion));
        assertTrue(value(screen, R.id.amba_setting_SDcard).startsWith("Free: "));

        // Position 2 in the quality list is Normal.
        choose(screen, R.id.amba_setting_videoquality, 2);
        await(() -> "Normal".equals(value(screen, R.id.amba_setting_videoquality)));
        assertEquals("Normal", amba.getSetting("video_quality"));
    }

    @Test
    public void twinA360HdrSwitchReachesTheCamera() throws Exception {
        final Activity screen = openTwinA360("hdr_off");
        ((SwitchButton) screen.findViewById(R.id.amba_setting_HDR)).performClick();
        await(() -> "hdr_on".equals(amba.getSetting("dt_hdr")));
    }

    @Test
    public void twinA360AsksBeforeFormattingAndPoweringOff() throws Exception {
        final Activity screen = openTwinA360("hdr_off");
        // A photo on the camera's card makes the format visible: it is gone once the card is
        // formatted.
        final File photo = new File(folder.getRoot().listFiles()[0], "DCIM/100MEDIA/IMG_0001.JPG");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});

        // Position 1 in these confirmations declines and 0 confirms, as the checks after each
        // show.
        choose(screen, R.id.amba_setting_SDcard, 1);
        choose(screen, R.id.amba_setting_power_off, 1);
        // Gives any command sent time to reach the camera, so the checks below show that nothing
        // was sent.
        Thread.sleep(300);
        assertTrue(photo.exists());
        assertEquals("on", amba.powerState);

        choose(screen, R.id.amba_setting_SDcard, 0);
        await(() -> !photo.exists() && "The SD card was formatted".equals(ShadowToast.getTextOfLatestToast()));
        choose(screen, R.id.amba_setting_power_off, 0);
        await(() -> "cam_stb".equals(amba.powerState));
    }

    @Test
    public void twinA360FactoryResetShowsTheCamerasDefaultsWhenTheSettingsReopen() throws Exception {
        final Activity screen = openTwinA360("hdr_off");
        choose(screen, R.id.amba_setting_videoquality, 2);
        await(() -> "Normal".equals(amba.getSetting("video_quality")));
        // the reset offers the camera's own choices: on, off
        choose(screen, R.id.amba_setting_recovery, 0);
        // The reset sets the quality back to the camera's default, S.Fine.
        await(() -> "S.Fine".equals(amba.getSetting("video_quality")));
        // the app reads the camera's settings when it connects again
        CameraApi.getInstance().release();
        CameraLink.connect(TwinA360Camera.getInstance(), "Twin_A_0001");
        assertEquals("S.Fine", value(open(), R.id.amba_setting_videoquality));
    }

    @Test
    public void sphereSTwinN360AndSphere800ShowTheirValues() throws Exception {
        ICamera[] models = {SphereSCamera.getInstance(), TwinN360Camera.getInstance(), Sphere800Camera.getInstance()};
        String[] ssids = {"SphereS-0001", "TWIN-N0001", "Sphere-0001"};
        for (int i = 0; i < models.length; i++) {
            // The first two models run on a NovatekCamera and the Sphere800 on an Sp800Camera.
            NovatekCamera camera = i < 2 ? new NovatekCamera(folder.newFolder()) : new Sp800Camera(folder.newFolder());
            // These stored positions show as "400" and "Cloudy" on every model.
            camera.settings.put(Protocol.CMD_ISO, 3);
            camera.settings.put(Protocol.CMD_WHITE_BALANCE, 2);
            camera.start();
            // The camera is not in a field, so tearDown cannot stop it and finally must, even when
            // an assertion fails.
            try {
                CameraLink.connect(models[i], ssids[i]);
                Activity screen = open();
                // The SSID as message tells which model failed.
                assertEquals(ssids[i], "400", value(screen, R.id.camerasetting_ISO));
                assertEquals(ssids[i], "Cloudy", value(screen, R.id.camerasetting_balance));
            } finally {
                camera.stop();
            }
        }
    }

    @Test
    public void otusSettingsOpen() throws Exception {
        // Written in full, since the imported OtusCamera is the app's model, not the test camera.
        NovatekCamera camera = new standin.OtusCamera(folder.newFolder()).start();
        try {
            CameraLink.connect(OtusCamera.getInstance(), "X360_0001");
            Activity screen = open();
            assertFalse(screen.isFinishing());
            assertEquals(OtusCamera.getInstance().getDisplayName(), value(screen, R.id.camerasetting_cameraVersion));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.camerasetting_ISO).getVisibility());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void sphereSIsoAndWhiteBalanceChangeOnTheCameraAndStay() throws Exception {
        final Activity screen = fromPreview(new NovatekCamera(folder.newFolder()), SphereSCamera.getInstance(), "SphereS-0001");
        // Positions 4 and 1 are 800 and Sunny.
        choose(screen, R.id.camerasetting_ISO, 4);
        choose(screen, R.id.camerasetting_balance, 1);
        await(() -> "800".equals(value(screen, R.id.camerasetting_ISO)) && "Sunny".equals(value(screen, R.id.camerasetting_balance)));
        assertEquals(Protocol.NOVATEK_ISO.ISO_800.ordinal(), (int) novatek.settings.get(Protocol.CMD_ISO));
        assertEquals(Protocol.NOVATEK_WB.WB_SUNNY.ordinal(), (int) novatek.settings.get(Protocol.CMD_WHITE_BALANCE));

        // Reopened from the preview, to show that the camera's new values are what the screen
        // reads.
        Activity again = settings();
        assertEquals("800", value(again, R.id.camerasetting_ISO));
        assertEquals("Sunny", value(again, R.id.camerasetting_balance));
    }

    @Test
    public void sphere800AndTwinN360ChangeASetting() throws Exception {
        // the Sphere800 first, with no SphereS connected before it to set the size lists
        final Activity sphere = fromPreview(new Sp800Camera(folder.newFolder()), Sphere800Camera.getInstance(), "Sphere-0001");
        // and its info rows: what it reported of itself at connect
        assertEquals(novatek.firmware, value(sphere, R.id.camerasetting_FwVersion));
        assertEquals(novatek.deviceInfo, value(sphere, R.id.camerasetting_cameraVersion));
        choose(sphere, R.id.camerasetting_autooff, 2);
        await(() -> "3 min".equals(value(sphere, R.id.camerasetting_autooff)));
        // The camera stores the chosen position, 2, under key 3007.
        assertEquals(2, (int) novatek.settings.get(3007));
        ((SwitchButton) sphere.findViewById(R.id.camerasetting_HDR)).performClick();
        await(() -> novatek.settings.get(Protocol.CMD_HDR) == 1);
        // Releases and stops the Sphere800 before the second camera; fromPreview then reassigns
        // the field.
        tearDown();

        final Activity twin = fromPreview(new NovatekCamera(folder.newFolder()), TwinN360Camera.getInstance(), "TWIN-N0001");
        choose(twin, R.id.camerasetting_exposure, 2);
        // Position 2 of the exposure list is +1.0, stored as the EV_P1_0 ordinal.
        await(() -> "+1.0".equals(value(twin, R.id.camerasetting_exposure)));
        assertEquals(Protocol.NOVATEK_EXPOSURE.EV_P1_0.ordinal(), (int) novatek.settings.get(Protocol.CMD_EXPOSURE));
    }

    @Test
    public void sphereSHdrSwitchShowsTheCameraValueAndChangesIt() throws Exception {
        NovatekCamera camera = new NovatekCamera(folder.newFolder());
        camera.settings.put(Protocol.CMD_HDR, 1);
        Activity screen = fromPreview(camera, SphereSCamera.getInstance(), "SphereS-0001");
        SwitchButton hdr = (SwitchButton) screen.findViewById(R.id.camerasetting_HDR);
        assertTrue(hdr.isChecked());
        hdr.performClick();
        await(() -> novatek.settings.get(Protocol.CMD_HDR) == 0);
        // Runs the main looper's pending work before the settings are reopened from the preview.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchButton) settings().findViewById(R.id.camerasetting_HDR)).isChecked());
    }

    @Test
    public void sphereSInfoRowsShowFirmwareSerialNumberAndFreeSpace() throws Exception {
        NovatekCamera camera = new NovatekCamera(folder.newFolder());
        camera.firmware = "NT96660_2.0.1";
        camera.deviceInfo = "SN20170042";
        Activity screen = fromPreview(camera, SphereSCamera.getInstance(), "SphereS-0001");
        assertEquals("NT96660_2.0.1", value(screen, R.id.camerasetting_FwVersion));
        assertEquals("SN20170042", value(screen, R.id.camerasetting_SnNumber));
        assertEquals("Sphere Camera S", value(screen, R.id.camerasetting_cameraVersion));
        assertTrue(value(screen, R.id.camerasetting_SDcard).matches("Free: [0-9.]+(KB|MB|GB|TB)"));
    }

    @Test
    public void aValueTheCameraRefusesShowsWhyAndKeepsTheRow() throws Exception {
        NovatekCamera camera = new NovatekCamera(folder.newFolder());
        // a camera that does not know the ISO and HDR commands
        camera.settings.remove(Protocol.CMD_ISO);
        camera.settings.remove(Protocol.CMD_HDR);
        Activity screen = fromPreview(camera, SphereSCamera.getInstance(), "SphereS-0001");
        String before = value(screen, R.id.camerasetting_ISO);
        // Position 5 is any value the camera will refuse; the row must keep its old text.
        choose(screen, R.id.camerasetting_ISO, 5);
        await(() -> "The camera does not know this command".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, value(screen, R.id.camerasetting_ISO));

        // Clears the toasts, so the next await sees a new toast and not the one above.
        ShadowToast.reset();
        SwitchButton hdr = (SwitchButton) screen.findViewById(R.id.camerasetting_HDR);
        boolean hdrBefore = hdr.isChecked();
        hdr.performClick();
        await(() -> "The camera does not know this command".equals(ShadowToast.getTextOfLatestToast()));
        // The switch goes back to where it was when the camera refuses.
        assertEquals(hdrBefore, hdr.isChecked());
    }
}
