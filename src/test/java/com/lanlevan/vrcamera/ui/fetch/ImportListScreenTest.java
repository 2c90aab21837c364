/*
 * Tests ActivityDownload_, the list of imports from a camera, which is fed by
 * ui.fetch.download.DownloadManager. That manager queues DataImport tasks, and a second, core
 * DownloadManager holds them when setEnabled(false) so the screen can be inspected before anything
 * runs. Files are served by a NovatekCamera over its card folder, so a task for a missing file
 * fails. tearDown re-enables the core manager, stops the camera and nulls AppHelper's static
 * fields through reflection so the next test builds fresh helpers. The two managers share a simple
 * name, so the core one is written out in full.
 */
package com.lanlevan.vrcamera.ui.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import standin.NovatekCamera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class ImportListScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every test assigns this field, and tearDown calls stop() on it without a null check.
     */
    private NovatekCamera camera;

    @After
    public void tearDown() throws Exception {
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(true);
        camera.stop();
        // These names must match AppHelper's declared static fields; a missing one throws
        // NoSuchFieldException and fails teardown.
        for (String helper : new String[]{"instance", "cloudHelper", "uploadHelper", "importHelper"}) {
            Field field = AppHelper.class.getDeclaredField(helper);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static DataImport cameraImport(String path) {
        CameraFile file = new CameraFile();
        // The name is the last path segment, for example "/CARDV/PHOTO/IMG_0001.JPG" gives
        // "IMG_0001.JPG".
        file.setName(path.substring(path.lastIndexOf('/') + 1));
        // Points at the camera's HTTP port on the loopback address, where the card folder is
        // served.
        file.setHttpPath("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + path);
        // The size "3" matches the three-byte file the first test writes before retrying.
        file.setSize("3");
        return new DataImport(SphereSCamera.getInstance().getTypeId(), "0011aabbccdd", -2, file);
    }

    /** The status and the action a row shows. */
    private static String row(RecyclerView list, int position) {
        android.view.View row = list.getLayoutManager().findViewByPosition(position);
        // Joins a row's status and action with "|", for example "0%|Cancel".
        return ((TextView) row.findViewById(R.id.upLoadInfo)).getText() + "|" + ((TextView) row.findViewById(R.id.checkTv)).getText();
    }

    @Test
    public void showsQueuedRunningAndFailedImportsAndCancelsAndRetriesOne() throws Exception {
        File card = folder.newFolder();
        camera = new NovatekCamera(card).start();
        CameraLink.connect(SphereSCamera.getInstance(), "SphereS-0001");
        // The core manager is disabled before the tasks are added, so they stay queued while the
        // screen is opened.
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(false);
        DownloadManager.getInstance().addTasks(Arrays.asList(cameraImport("/CARDV/PHOTO/IMG_0001.JPG"), cameraImport("/CARDV/PHOTO/IMG_0002.JPG")));

        // Idling lets the work the tasks posted to the main thread finish before the screen reads
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        // opened later, from an album's info line
        final Activity screen = Robolectric.buildActivity(ActivityDownload_.class,
                ActivityDownload_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.downLoadRecyclerView);
        await(() -> list.getChildCount() == 2);
        // The first row is listed as in progress with Cancel, and the second as waiting with
        // Delete.
        assertEquals("0%|Cancel", row(list, 0));
        assertEquals("Waiting|Delete", row(list, 1));

        // the camera has neither file: once the first is cancelled, the second runs and fails
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(true);
        // The core manager was re-enabled just before this click, so once the first task is
        // cancelled the second one really runs.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkTv).performClick();
        // Neither file exists on the card, so the second task fails and is left as the only row,
        // showing Retry.
        await(() -> list.getChildCount() == 1 && "Failed|Retry".equals(row(list, 0)));

        new File(card, "CARDV/PHOTO").mkdirs();
        Files.write(new File(card, "CARDV/PHOTO/IMG_0002.JPG").toPath(), new byte[]{1, 2, 3});
        // After the three-byte file is written, the retry succeeds, the list empties and the
        // screen finishes itself.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkTv).performClick();
        await(screen::isFinishing);
    }

    @Test
    public void aScreenGoneWithoutFinishingHearsNoMoreOfTheImports() throws Exception {
        camera = new NovatekCamera(folder.newFolder()).start();
        CameraLink.connect(SphereSCamera.getInstance(), "SphereS-0001");
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(false);
        DataImport photo = cameraImport("/CARDV/PHOTO/IMG_0003.JPG");
        DownloadManager.getInstance().addTask(photo);
        ActivityController<ActivityDownload_> screen = Robolectric.buildActivity(ActivityDownload_.class,
                ActivityDownload_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup();
        // Destroys the screen without finishing it, so the cancel that follows happens with no
        // live screen listening.
        screen.pause().stop().destroy(); // as when the phone turns

        DownloadManager.getInstance().cancelTask(photo);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the only task empties the list, which would make a screen that is still
        // listening finish itself; isFinishing staying false shows the destroyed screen no longer
        // receives updates.
        assertFalse(screen.get().isFinishing());
    }
}
