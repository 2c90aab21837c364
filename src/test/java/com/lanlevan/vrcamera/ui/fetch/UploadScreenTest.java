/*
 * Drives the upload queue and its screen against the cloud server held by the Cloud rule. setUp
 * signs a user in and resets the upload manager singleton. imported() writes zero-filled photos
 * and registers them in the file list, and rows() and tap() read and press the list rows after a
 * forced layout. Holding the server's monitor stops uploads from moving on, so a test can inspect
 * and change the queue before any answer arrives. tearDown clears the user, the upload records and
 * every inserted file, so the shared database starts empty for the next test.
 */
package com.lanlevan.vrcamera.ui.fetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.ui.fetch.upload.DTUploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class UploadScreenTest {
    @Rule
    public Cloud cloud = new Cloud();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Account whose usercode prefixes each stored upload key, as in usercode + "/a.jpg".
     */
    private CloudServer.Account user;
    /**
     * Every item inserted by imported(), kept so tearDown can delete them by id.
     */
    private final List<DBFileListHelper.DataFileList> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = cloud.server.addAccount("13800000001", "secret1");
        // Records the account as the current user, which is why the server later stores the files
        // under its usercode.
        AppHelper.getInstance().getRecordHelper().save(new DataUserInfo(user.nickname, user.usercode, user.domainname));
        // the manager keeps the database of the test that made it
        Field manager = DTUploadManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // Clearing the static field keeps the next getInstance() call from reusing the previous
        // test's manager.
        manager.set(null, null);
    }

    @After
    public void tearDown() {
        AppHelper.getInstance().getRecordHelper().clearAll();
        AppHelper.getInstance().getUploadHelper().clearAll();
        for (DBFileListHelper.DataFileList file : files) {
            // Only rows this test inserted are removed, by their database id.
            AppHelper.getInstance().getFileListHelper().deleteById(file.getId());
        }
    }

    /** An imported photo of `size` bytes, as the import queue stores it. */
    private DBFileListHelper.DataFileList imported(String name, int size) throws Exception {
        File pano = folder.newFile(name);
        // The body is size zero bytes, so a stored upload can be compared with new byte[size].
        Files.write(pano.toPath(), new byte[size]);
        CameraFile file = new CameraFile();
        file.setName(name);
        file.setCreateTimeWithCode(System.currentTimeMillis());
        DBFileListHelper.DataFileList item = new DBFileListHelper.DataFileList(TwinA360Camera.getInstance().getTypeId(), "mac", name, file, pano.getAbsolutePath(), pano.getAbsolutePath());
        AppHelper.getInstance().getFileListHelper().insert(item);
        files.add(item);
        return item;
    }

    /** Each row's name, state and action, after a layout pass. */
    private static List<String> rows(RecyclerView list) {
        // RecyclerView creates its child rows only during layout, so without a 480 by 800 measure
        // and layout getChildCount() would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView action = row.findViewById(R.id.checkTv);
            // Joins name, state and the action only when visible: "b.jpg Waiting Delete" with a
            // visible action, or "a.jpg 0%" when the action is hidden.
            rows.add(((TextView) row.findViewById(R.id.tv_fileName)).getText() + " " + ((TextView) row.findViewById(R.id.upLoadInfo)).getText()
                    + (action.getVisibility() == View.VISIBLE ? " " + action.getText() : ""));
        }
        return rows;
    }

    private static void tap(RecyclerView list, int row) {
        // Lays the list out first so getChildAt(row) matches what the adapter shows now.
        rows(list);
        list.getChildAt(row).findViewById(R.id.checkTv).performClick();
    }

    @Test
    public void selectedFilesUploadWithProgressAFailedOneIsRetriedAndAWaitingOneDeleted() throws Exception {
        DBFileListHelper.DataFileList a = imported("a.jpg", 1000), b = imported("b.jpg", 2000), c = imported("c.jpg", 500);
        // With a quota of 1500, a.jpg at 1000 bytes fits and b.jpg at 2000 does not, so b is the
        // one that fails.
        cloud.server.uploadQuota = 1500;
        ActivityUpload_ screen;
        RecyclerView list;
        synchronized (cloud.server) { // the server answers nothing meanwhile
            // Queued while the server is held, so a shows 0% and b and c wait with a Delete
            // action.
            DTUploadManager.getInstance().handleFileList(Arrays.asList(a, b, c));
            screen = Robolectric.buildActivity(ActivityUpload_.class, ActivityUpload_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
            list = (RecyclerView) screen.findViewById(R.id.downLoadRecyclerView);
            assertEquals(Arrays.asList("a.jpg 0%", "b.jpg Waiting Delete", "c.jpg Waiting Delete"), rows(list));
            // Row 2 is c.jpg, and its Delete drops it before it ever uploads, leaving two rows.
            tap(list, 2);
            assertEquals(2, rows(list).size());
        }
        RecyclerView shown = list;
        // Once the lock is released, a uploads and leaves the list, and b goes over the quota and
        // stays with Retry.
        await(() -> rows(shown).equals(Arrays.asList("b.jpg Failed Retry")));
        // a.jpg reached the server whole: 1000 zero bytes under the user's key.
        assertArrayEquals(new byte[1000], cloud.server.uploads.get(user.usercode + "/a.jpg"));

        // Lifting the quota lets the retried b.jpg succeed.
        cloud.server.uploadQuota = Long.MAX_VALUE;
        // Row 0 is now b.jpg, so this presses its Retry.
        tap(list, 0);
        ActivityUpload_ open = screen;
        // The screen closes by itself once nothing is left to upload.
        await(open::isFinishing);
        assertEquals(2, cloud.server.uploads.size());
        // a.jpg, uploaded first, is the first entry and b.jpg, retried later, the last.
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), Arrays.asList(cloud.server.items.lastEntry().getValue().name, cloud.server.items.firstEntry().getValue().name));
        List<DBFileListHelper.DataFileList> uploaded = AppHelper.getInstance().getFileListHelper().getUploadFiles();
        assertEquals(2, uploaded.size());
        // A positive upload id shows the file-list record was tied to its server upload.
        assertTrue(uploaded.get(0).getUploadId() > 0);
    }

    @Test
    public void anUploadCancelledWhileRunningLetsTheNextOneGoOn() throws Exception {
        DBFileListHelper.DataFileList a = imported("a.jpg", 1000), b = imported("b.jpg", 2000);
        synchronized (cloud.server) {
            DTUploadManager.getInstance().handleFileList(Arrays.asList(a, b));
            // The first upload record is cancelled while the server is held, so it is cancelled in
            // flight.
            DTUploadManager.getInstance().cancelUpload(AppHelper.getInstance().getUploadHelper().getUploads().get(0).getId());
        }
        await(() -> AppHelper.getInstance().getUploadHelper().getUploads().isEmpty());
        // b.jpg still arrives whole, 2000 bytes, after a's cancellation.
        assertArrayEquals(new byte[2000], cloud.server.uploads.get(user.usercode + "/b.jpg"));
    }
}
