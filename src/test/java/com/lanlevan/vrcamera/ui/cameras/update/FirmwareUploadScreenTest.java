/*
 * Runs the three firmware upload screens for a Sphere800 in the order a user meets them. The start
 * screen shows the stored version and message, and its button launches the progress screen. The
 * progress screen copies the file onto the camera's card and starts the success screen.
 * Robolectric does not launch started activities, so each screen is built from the intent the
 * previous one recorded. CameraSettings is filled first, as the home screen leaves it after a
 * download.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.ui.widget.RoundProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUploadScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSphere800GetsTheFirmwareWithProgressThenSuccessAndThePowerOffSetting() throws Exception {
        // 300000 random bytes from fixed seed 2 keep the content repeatable, so a truncated or
        // reordered upload fails the byte comparison below.
        byte[] firmware = new byte[300000];
        new Random(2).nextBytes(firmware);
        File local = folder.newFile("FW96660A.bin");
        Files.write(local.toPath(), firmware);
        // what the home screen keeps of the newest firmware once it is downloaded
        CameraSettings.getInstance().setFwVersion("1.0.1");
        CameraSettings.getInstance().setFwUpdateMessage("Faster start");
        CameraSettings.getInstance().setFwLocalPath(local.getAbsolutePath());
        File card = folder.newFolder();
        Sp800Camera camera = new Sp800Camera(card);
        camera.ssid = "Sphere-0001";
        // Setting 3007 starts at 2 so the later check can see the success screen change it to 0.
        camera.settings.put(3007, 2);
        camera.start();
        try {
            CameraLink.connect(Sphere800Camera.getInstance(), "Sphere-0001");
            Activity start = Robolectric.buildActivity(ActivityCameraUploadFwStart_.class,
                    ActivityCameraUploadFwStart_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
            assertEquals("Faster start", ((TextView) start.findViewById(R.id.upDataMsg)).getText().toString());
            // Only the end of the text is compared, so whatever precedes the version in this view
            // is not checked.
            assertTrue(((TextView) start.findViewById(R.id.fw_version)).getText().toString().endsWith("1.0.1"));

            start.findViewById(R.id.bt_startUpdate).performClick();
            Intent next = shadowOf(start).getNextStartedActivity();
            final Activity progress = Robolectric.buildActivity(ActivityCameraUploadProgress_.class, next).setup().get();
            // The progress screen finishes itself once the upload ends.
            await(progress::isFinishing);
            assertTrue(((RoundProgressBar) progress.findViewById(R.id.rpb)).getProgress() > 90);
            // The camera's card must hold FIRMWARE.BIN equal byte for byte to the local file.
            assertArrayEquals(firmware, Files.readAllBytes(new File(card, "FIRMWARE.BIN").toPath()));

            next = shadowOf(progress).getNextStartedActivity();
            Activity success = Robolectric.buildActivity(ActivityCameraUploadSuccess_.class, next).setup().get();
            // The test waits for the toast before reading the setting, so the success screen has
            // had time to send its setting change.
            await(() -> "The camera firmware was updated".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, (int) camera.settings.get(3007));
            success.findViewById(R.id.bt_back).performClick();
            assertTrue(success.isFinishing());
        } finally {
            // Stops the camera even when an assertion fails.
            camera.stop();
        }
    }
}
