/*
 * Runs the local-panorama screens under Robolectric. Real JPEG files are written to the camera's
 * folder and to external storage, and a provider registered for the MediaStore authority answers
 * the phone's image query. The tests then read what the folder list and a folder's detail list
 * render. The first test follows clicks from the folder list to the detail screen and on to the
 * player, building each next activity from the intent the previous one started. The second holds
 * the provider's query on a latch, so it can check what happens when the screen closes in the
 * middle of a scan.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.PlayerData;
import com.lanlevan.vrcamera.ui.mine.mobileResource.detail.ActivityPlayerDetail;
import com.lanlevan.vrcamera.ui.mine.mobileResource.detail.ActivityPlayerDetail_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LocalPanoramasTest {

    /** A 2:1 JPEG. */
    private static File pano(File file) throws Exception {
        // The camera directory and DCIM may not exist yet in the test's file system. The result of
        // mkdirs is ignored, so a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 200 by 100 pixels gives the 2:1 shape. The pixels stay blank, and quality 80 only
            // changes the file size.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** Each row's name and count, after a layout pass. */
    private static List<String> rows(RecyclerView list) {
        // RecyclerView creates its children only during layout, so measuring and laying out at 480
        // by 800 forces the rows into existence. Rows that fall outside that height would not be
        // children and would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.tv_count);
            // A row with an empty tv_count yields only its name. So folder rows read like "DCIM
            // 1", while detail rows read as plain file names like "p1.jpg".
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + (count.getText().length() > 0 ? " " + count.getText() : ""));
        }
        return rows;
    }

    @Test
    public void panoramasOnThePhoneAndInTheCameraFoldersShowByFolderAndOpenTheirPlayer() throws Exception {
        // Only this first camera file is kept, for the path check at the end. Together with p2 it
        // should form one folder row with count 2.
        File camera = pano(new File(CameraFileMapper.getCameraDir(TwinA360Camera.getInstance()), "p1.jpg"));
        pano(new File(CameraFileMapper.getCameraDir(TwinA360Camera.getInstance()), "p2.jpg"));
        // This file reaches the list only through the media index below, whose row points at its
        // absolute path.
        File phone = pano(new File(Environment.getExternalStorageDirectory(), "DCIM/p3.jpg"));
        // the phone's media index: one panorama photo, no videos
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        // The values follow the column order above: path, name, date taken 1, MIME type, the real
        // file length, id 1, then width 200 and height 100, which match the JPEG.
        images.addRow(new Object[]{phone.getAbsolutePath(), "p3.jpg", 1L, "image/jpeg", phone.length(), 1L, 200, 100});
        // Replaces the media provider for this test. A query for any URI other than external
        // images, videos included, gets null instead of rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : null;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        // setup() takes the activity through create, start and resume. The scan answers later,
        // which is why the rows are awaited rather than read at once.
        ActivityPlayer_ screen = Robolectric.buildActivity(ActivityPlayer_.class, ActivityPlayer_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        RecyclerView folders = (RecyclerView) screen.findViewById(R.id.mRecyclerView);
        String cameraFolder = CameraFileMapper.getCameraDir(TwinA360Camera.getInstance()).getName();
        // Also fixes the order, DCIM first and the camera folder second. await keeps idling the
        // main looper until the rows match, and fails after 10 s.
        await(() -> rows(folders).equals(Arrays.asList("DCIM 1", cameraFolder + " 2")));

        // Index 1 is the camera folder, by the order just checked.
        folders.getChildAt(1).performClick();
        Intent folder = shadowOf(screen).getNextStartedActivity();
        // The folder's files travel to the detail screen as a parcelable list extra, and the
        // detail activity is built from this same intent.
        List<PlayerData> files = folder.getParcelableArrayListExtra(ActivityPlayerDetail.EXTRA_PLAYER_DATA);
        assertEquals(2, files.size());

        ActivityPlayerDetail_ detail = Robolectric.buildActivity(ActivityPlayerDetail_.class, folder).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_detail);
        assertEquals(2, rows(list).size());
        // The detail order is not asserted, so p1's row is found by its name.
        list.getChildAt(rows(list).indexOf("p1.jpg")).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityPanoPlayer_.class.getName(), play.getComponent().getClassName());
        // The source code tells the player to read a PlayerData from the "data" extra, and its
        // path must be the camera file's absolute path.
        assertEquals(ActivityPanoPlayer.SOURCE_PLAYER_DATA, play.getIntExtra("source", -1));
        assertEquals(camera.getAbsolutePath(), ((PlayerData) play.getParcelableExtra("data")).path);
    }

    @Test
    public void aScanStillRunningWhenTheScreenClosesEndsAndTouchesNoListView() throws Exception {
        // A single indexed phone photo is enough here; no camera files are written.
        File phone = pano(new File(Environment.getExternalStorageDirectory(), "DCIM/p4.jpg"));
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        images.addRow(new Object[]{phone.getAbsolutePath(), "p4.jpg", 1L, "image/jpeg", phone.length(), 1L, 200, 100});
        // A one-slot array lets the provider, which runs on the scan thread, hand its Thread to
        // the test thread for the join below.
        final Thread[] scan = {null};
        // Counted down only after the activity is destroyed, so the query cannot return while the
        // screen is alive.
        final CountDownLatch closed = new CountDownLatch(1);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                scan[0] = Thread.currentThread();
                try {
                    closed.await(); // the phone's index answers only once the screen is gone
                } catch (InterruptedException e) {
                    // An interrupted wait answers null, so the scan gets no cursor.
                    return null;
                }
                return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : null;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        ActivityController<ActivityPlayer_> controller = Robolectric.buildActivity(ActivityPlayer_.class, ActivityPlayer_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup();
        RecyclerView folders = (RecyclerView) controller.get().findViewById(R.id.mRecyclerView);
        // Waits until the scan thread is inside query, so the destroy below surely falls in the
        // middle of the scan.
        await(() -> scan[0] != null);
        controller.pause().stop().destroy();
        closed.countDown();
        // The join is bounded at 10 s. isAlive then tells a finished scan apart from a join that
        // merely timed out.
        scan[0].join(10000);
        assertFalse(scan[0].isAlive());
        // Runs anything the scan posted to the main thread, so any late update to the list would
        // happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A null adapter shows the finished scan never filled the destroyed screen's list.
        assertNull(folders.getAdapter());
    }
}
