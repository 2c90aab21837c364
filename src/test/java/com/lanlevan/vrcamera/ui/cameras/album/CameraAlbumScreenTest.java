/*
 * Runs the camera album screen under Robolectric against camera servers started over temporary
 * card folders. It checks listing order and tabs, thumbnails, touch selection, delete, import with
 * progress, failure handling and the player that a tap opens. connect writes the card files a
 * minute apart, starts the matching server and links the model by SSID through CameraLink. open
 * then builds the album activity and waits for the fragment's three items or its empty view. The
 * controller lives in a static field shared by open and the tests; tearDown releases CameraApi,
 * stops the servers, re-enables the core DownloadManager and clears AppHelper's static helpers.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper.DataFileList;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.OtusCamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinN360Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.fetch.ActivityDownload_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AmbarellaCamera;
import standin.Mp4Header;
import standin.NovatekCamera;
import standin.Sp800Camera;
import testsupport.CameraLink;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Servers a test started; tearDown stops whichever is not null, and the multi-model test stops
     * and nulls them itself between models.
     */
    private AmbarellaCamera amba;
    private NovatekCamera novatek;
    /**
     * Static so the static open helper can set it; only some tests destroy it themselves.
     */
    private static ActivityController<ActivityCameraAlbum_> controller;

    @After
    public void tearDown() throws Exception {
        // Released after every test, whichever model the test linked.
        CameraApi.getInstance().release();
        if (amba != null) {
            amba.stop();
        }
        if (novatek != null) {
            novatek.stop();
        }
        // One import test disables the core DownloadManager to keep a task waiting; this turns it
        // back on for the next test.
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(true);
        // the next test's application gets its own database
        for (String helper : new String[]{"instance", "cloudHelper", "uploadHelper", "importHelper"}) {
            Field field = AppHelper.class.getDeclaredField(helper);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Writes a card file (a video of 2 s at 640x320), dated the given minutes into the day. */
    static File put(File card, String path, int minute) throws Exception {
        // Paths ending in .jpg, in any case, get a 64x32 JPEG; every other path gets the same MP4
        // header.
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        if (path.toLowerCase().endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            Files.write(file.toPath(), Mp4Header.write(2000, 640, 320));
        }
        // minute * 60000L is computed in long, so minute 2 is 120000 ms after the base time and
        // newer than minute 1.
        file.setLastModified(1700000000000L + minute * 60000L);
        return file;
    }

    /** Opens the album as the preview's album button does, once the files are shown. */
    private static FragmentCameraAlbum<AlbumItem> open(boolean empty) throws Exception {
        // The album is opened with the camera-album source and PREVIEW as its origin, both set
        // through the generated intent builder.
        controller = Robolectric.buildActivity(ActivityCameraAlbum_.class, ActivityCameraAlbum_.intentBuilder(RuntimeEnvironment.getApplication())
                .source(ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).from(ActivityCameraAlbum.ENUM_FROM.PREVIEW).get()).setup();
        FragmentActivity screen = controller.get();
        // The fragment is whatever fills fl_fragment_container; the cast to AlbumItem is
        // unchecked.
        final FragmentCameraAlbum<AlbumItem> album = (FragmentCameraAlbum<AlbumItem>) screen.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // Waits for exactly 3 items, which every filled card in these tests holds, or for the
        // empty view when empty is true.
        await(() -> empty ? album.emptyContainer.getVisibility() == View.VISIBLE : album.getItems().size() == 3);
        return album;
    }

    /**
     * Names in adapter order; null positions are left out.
     */
    private static List<String> names(CameraGridView<AlbumItem> grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            AlbumItem item = (AlbumItem) grid.getItemAtPosition(i);
            if (item != null) {
                names.add(item.getFile().getName());
            }
        }
        return names;
    }

    /** The grid cell that shows the file. */
    private static View cell(CameraGridView<AlbumItem> grid, String name) {
        // Only child views on screen are searched, each mapped back to its item through
        // getPositionForView, so a file scrolled out of view fails with "not shown".
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getPositionForView(grid.getChildAt(i)));
            if (item instanceof AlbumItem && ((AlbumItem) item).getFile().getName().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Taps the grid cell of the file, as a long press when asked. */
    private static void tap(CameraGridView<AlbumItem> grid, String name, boolean longPress) {
        View cell = cell(grid, name);
        int position = grid.getPositionForView(cell);
        if (longPress) {
            // Calls the long-click listener directly instead of timing a press; the id passed is
            // 0.
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, 0);
        } else {
            grid.performItemClick(cell, position, 0);
        }
    }

    /** Puts a finger on the middle of the file's cell and lifts it after the given time. */
    private static void touch(CameraGridView<AlbumItem> grid, String name, long millis) {
        View cell = cell(grid, name);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Down at the cell's centre, then the looper advances by millis so a long-press callback
        // can fire before the up; the last 500 ms let click handling run. Twice the long-press
        // timeout selects, while 0 ms is a plain tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Names in the order getCheckedItems returns them.
     */
    private static List<String> checked(CameraGridView<AlbumItem> grid) {
        List<String> names = new ArrayList<>();
        for (AlbumItem item : grid.getCheckedItems()) {
            names.add(item.getFile().getName());
        }
        return names;
    }

    private static Drawable thumbnail(CameraGridView<AlbumItem> grid, String name) {
        return ((ImageView) cell(grid, name).findViewById(R.id.civ_img)).getDrawable();
    }

    /** Connects the model to its stand-in over a new card holding these files, a minute apart; returns the card. */
    private File connect(ICamera model, String ssid, StandIn standIn, String... paths) throws Exception {
        // Files get minutes 1, 2, 3 by their position in paths, so the last path is the newest.
        File card = folder.newFolder();
        for (int i = 0; i < paths.length; i++) {
            put(card, paths[i], i + 1);
        }
        // The server is started on the card before CameraLink links the model with this SSID.
        standIn.start(card);
        CameraLink.connect(model, ssid);
        return card;
    }

    /** A SphereS whose card holds two photos and a video. */
    private File connectSphereS() throws Exception {
        return connect(SphereSCamera.getInstance(), "SphereS-0001", card -> novatek = new NovatekCamera(card).start(),
                "CARDV/PHOTO/IMG_0001.JPG", "CARDV/PHOTO/IMG_0002.JPG", "CARDV/MOVIE/VID_0003.MP4");
    }

    /**
     * Lets each test start the server type its model needs and keep it in amba or novatek.
     */
    interface StandIn {
        void start(File card) throws Exception;
    }

    @Test
    public void eachModelListsItsFilesNewestFirstInPhotoAndVideoTabsWithThumbnailsAndOpensThem() throws Exception {
        // The arrays are matched by model index; paths holds three card layouts, taken at 0 for
        // the TwinA360, 2 for the OtusCamera and 1 for the rest.
        ICamera[] models = {TwinA360Camera.getInstance(), SphereSCamera.getInstance(), TwinN360Camera.getInstance(),
                Sphere800Camera.getInstance(), OtusCamera.getInstance()};
        String[] ssids = {"Twin_A_0001", "SphereS-0001", "TWIN-N0001", "Sphere-0001", "X360_0001"};
        String[][] paths = {{"DCIM/100MEDIA/IMG_0001.JPG", "DCIM/100MEDIA/IMG_0002.JPG", "DCIM/100MEDIA/VID_0003A.MP4"},
                {"CARDV/PHOTO/IMG_0001.JPG", "CARDV/PHOTO/IMG_0002.JPG", "CARDV/MOVIE/VID_0003.MP4"},
                {"snapshots/img_0001.jpg", "snapshots/img_0002.jpg", "vid_0003.mp4"}};
        StandIn[] standIns = {card -> amba = new AmbarellaCamera(card).start(), card -> novatek = new NovatekCamera(card).start(),
                card -> novatek = new NovatekCamera(card).start(), card -> novatek = new Sp800Camera(card).start(),
                card -> novatek = new standin.OtusCamera(card).start()};
        for (int i = 0; i < models.length; i++) {
            String[] files = paths[i == 0 ? 0 : i == 4 ? 2 : 1];
            File card = folder.newFolder();
            // Minutes 1, 2, 3 set the order: older, newer, then the video.
            File older = put(card, files[0], 1);
            File newer = put(card, files[1], 2);
            File video = put(card, files[2], 3);
            standIns[i].start(card);
            CameraLink.connect(models[i], ssids[i]);
            FragmentCameraAlbum<AlbumItem> album = open(false);
            String model = models[i].getDisplayName();

            CameraGridView<AlbumItem> photos = album.gridView;
            // The photo tab lists newest first, IMG_0002 (minute 2) before IMG_0001 (minute 1).
            // album.gridView is read again after paging to 1, where the video tab holds only the
            // video.
            assertEquals(model, Arrays.asList(newer.getName(), older.getName()), names(photos));
            album.viewPager.setCurrentItem(1);
            CameraGridView<AlbumItem> videos = album.gridView;
            assertEquals(model, Arrays.asList(video.getName()), names(videos));
            if (i == 0) {
                // fetched through the data port into the local cache
                await(() -> new File(CameraFileMapper.getLocalThumbPath(TwinA360Camera.getInstance(), newer.getName())).length() > 0);
            } else {
                // by URL from the camera
                try (InputStream thumb = new URL(album.getItems().get(1).getFile().getThumbUrl()).openStream()) {
                    assertTrue(model, thumb.read() >= 0);
                }
            }

            tap(videos, video.getName(), false);
            // Each check consumes the start it reads, so the photo tap's check sees only its own
            // start.
            assertEquals(model, ActivityVideoPlayer_.class.getName(), shadowOf((Activity) album.getActivity()).getNextStartedActivity().getComponent().getClassName());
            album.viewPager.setCurrentItem(0);
            tap(photos, newer.getName(), false);
            assertEquals(model, ActivityPanoPlayer_.class.getName(), shadowOf((Activity) album.getActivity()).getNextStartedActivity().getComponent().getClassName());
            // Screen, link and server all end here, before the next model connects over a new
            // card.
            controller.pause().stop().destroy();
            CameraApi.getInstance().release();
            if (amba != null) {
                amba.stop();
                amba = null;
            }
            if (novatek != null) {
                novatek.stop();
                novatek = null;
            }
        }
    }

    @Test
    public void cellsHaveTheLayoutsSizeAndAPressSelectsTheFileUnderTheFinger() throws Exception {
        File card = connectSphereS();
        File older = new File(card, "CARDV/PHOTO/IMG_0001.JPG");
        File newer = new File(card, "CARDV/PHOTO/IMG_0002.JPG");
        CameraGridView<AlbumItem> grid = open(false).gridView;
        // 96 dp in pixels at the test density, rounded, e.g. 144 at density 1.5; both photo cells
        // must have exactly this height.
        int size = Math.round(96 * grid.getResources().getDisplayMetrics().density);
        assertEquals(size, cell(grid, older.getName()).getHeight());
        assertEquals(size, cell(grid, newer.getName()).getHeight());

        // A press twice the long-press timeout starts selection with the older photo; after that,
        // a plain tap adds the newer one, and checked lists the newer one first.
        touch(grid, older.getName(), ViewConfiguration.getLongPressTimeout() * 2);
        assertEquals(Arrays.asList(older.getName()), checked(grid));
        touch(grid, newer.getName(), 0);
        assertEquals(Arrays.asList(newer.getName(), older.getName()), checked(grid));
    }

    /** Fetched through the data port into the local cache, and shown from there. */
    @Test
    public void theTwinA360AlbumShowsTheThumbnailsItFetched() throws Exception {
        connect(TwinA360Camera.getInstance(), "Twin_A_0001", card -> amba = new AmbarellaCamera(card).start(),
                "DCIM/100MEDIA/IMG_0001.JPG", "DCIM/100MEDIA/IMG_0002.JPG", "DCIM/100MEDIA/VID_0003A.MP4");
        FragmentCameraAlbum<AlbumItem> album = open(false);
        // A thumbnail counts as shown once Glide has put a GlideBitmapDrawable in the cell's image
        // view, first in the photo tab, then in the video tab.
        await(() -> thumbnail(album.gridView, "IMG_0001.JPG") instanceof GlideBitmapDrawable);
        album.viewPager.setCurrentItem(1);
        await(() -> thumbnail(album.gridView, "VID_0003A.MP4") instanceof GlideBitmapDrawable);
        // the album's thumbnail queue ends with it
        controller.pause().stop().destroy();
    }

    /** Photos gone from the card before their thumbnails came leave the video's thumbnail to come. */
    @Test
    public void aTwinA360ThumbnailThatFailsLeavesTheNextToCome() throws Exception {
        File card = connect(TwinA360Camera.getInstance(), "Twin_A_0001", c -> amba = new AmbarellaCamera(c).start(),
                "DCIM/100MEDIA/IMG_0001.JPG", "DCIM/100MEDIA/IMG_0002.JPG", "DCIM/100MEDIA/VID_0003A.MP4");
        controller = Robolectric.buildActivity(ActivityCameraAlbum_.class, ActivityCameraAlbum_.intentBuilder(RuntimeEnvironment.getApplication())
                .source(ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).from(ActivityCameraAlbum.ENUM_FROM.PREVIEW).get()).setup();
        FragmentCameraAlbum<AlbumItem> album = (FragmentCameraAlbum<AlbumItem>) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // one main-thread task at a time, so no thumbnail is asked for before the photos go
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-thread tasks one at a time until 3 items appear or 10 s pass; sleeping while
        // idle gives background loading time to post its results.
        for (long end = System.currentTimeMillis() + 10000; album.getItems().size() < 3 && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        // Both photos are deleted from the card before their thumbnails are asked for; the video's
        // thumbnail must still arrive after paging to it.
        assertTrue(new File(card, "DCIM/100MEDIA/IMG_0001.JPG").delete() && new File(card, "DCIM/100MEDIA/IMG_0002.JPG").delete());
        album.viewPager.setCurrentItem(1);
        main.idle();
        await(() -> thumbnail(album.gridView, "VID_0003A.MP4") instanceof GlideBitmapDrawable);
        controller.pause().stop().destroy();
    }

    @Test
    public void anEmptyCardShowsTheEmptyView() throws Exception {
        // The server runs over an empty folder; open(true) waits for the empty view instead of
        // three items.
        novatek = new NovatekCamera(folder.newFolder()).start();
        CameraLink.connect(SphereSCamera.getInstance(), "SphereS-0001");
        FragmentCameraAlbum<AlbumItem> album = open(true);
        assertTrue(album.getItems().isEmpty());
    }

    @Test
    public void selectedFilesAreDeletedFromTheCameraAndTheGrid() throws Exception {
        File card = connectSphereS();
        File older = new File(card, "CARDV/PHOTO/IMG_0001.JPG");
        File newer = new File(card, "CARDV/PHOTO/IMG_0002.JPG");
        final FragmentCameraAlbum<AlbumItem> album = open(false);

        // A long press selects the newer photo, the left action asks to delete, and bt_ok
        // confirms; the grid drops to 2 items, with only the older photo in the photo tab.
        tap(album.gridView, newer.getName(), true);
        album.getActivity().getWindow().getDecorView().findViewById(R.id.tv_action_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        await(() -> !newer.exists() && album.getItems().size() == 2);
        assertTrue(older.exists());
        assertEquals(Arrays.asList(older.getName()), names(album.gridView));
    }

    @Test
    public void importingSelectedFilesShowsProgressLandsThemAndSaysWhichWereImported() throws Exception {
        File card = connectSphereS();
        File older = new File(card, "CARDV/PHOTO/IMG_0001.JPG");
        File newer = new File(card, "CARDV/PHOTO/IMG_0002.JPG");
        final FragmentCameraAlbum<AlbumItem> album = open(false);
        View decor = album.getActivity().getWindow().getDecorView();

        tap(album.gridView, older.getName(), true);
        decor.findViewById(R.id.tv_action_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Three waits in turn for the first import: its database row, the info line hiding, and
        // the cell's check mark going INVISIBLE.
        await(() -> imported(older.getName()) != null);
        await(() -> album.downloadInfoView.getVisibility() == View.GONE);
        await(() -> cell(album.gridView, older.getName()).findViewById(R.id.iv_check).getVisibility() == View.INVISIBLE);

        // the next import waits, so its progress stays in the info line
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(false);
        // A long press re-selects the older photo and a tap adds the newer one; the dialog counts
        // both and notes that one is already on the phone.
        tap(album.gridView, older.getName(), true);
        tap(album.gridView, newer.getName(), false);
        decor.findViewById(R.id.tv_action_right).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2 files to the phone, 1 already there", ((android.widget.TextView) dialog.findViewById(R.id.tv_total)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        await(() -> album.downloadInfoView.getVisibility() == View.VISIBLE);
        assertEquals("Downloading  IMG_0002.JPG\b0 %", album.downloadInfoView.getText().toString());

        // Tapping the info line starts the download screen.
        album.downloadInfoView.performClick();
        assertEquals(ActivityDownload_.class.getName(), shadowOf((Activity) album.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // This is the DownloadManager imported from ui.fetch.download, not the core one named in
        // full above; the call cancels the waiting task so it cannot run after the test.
        DownloadManager.getInstance().cancelTask(new DataImport(SphereSCamera.getInstance().getTypeId(),
                NetControl.getInstance().getWifiMacAddress(), -2, album.getItems().get(1).getFile()));
    }

    @Test
    public void theAlbumStopsLoadingWhenTheListOrAVideosInfoFails() throws Exception {
        // a SphereS that stops answering: the list fails and the loading view goes
        novatek = new NovatekCamera(folder.newFolder()).start();
        CameraLink.connect(SphereSCamera.getInstance(), "SphereS-0001");
        // Stopping the server after linking makes the album's list request fail; the test passes
        // once the loading dialog is no longer showing. This open leaves out from(PREVIEW).
        novatek.stop();
        novatek = null;
        controller = Robolectric.buildActivity(ActivityCameraAlbum_.class, ActivityCameraAlbum_.intentBuilder(RuntimeEnvironment.getApplication())
                .source(ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).get()).setup();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();

        // a Sphere800 video whose info the camera cannot give ('#' ends its URL's path) is listed anyway
        connect(Sphere800Camera.getInstance(), "Sphere-0001", card -> novatek = new Sp800Camera(card).start(),
                "CARDV/PHOTO/IMG_0001.JPG", "CARDV/MOVIE/VID_0002.MP4", "CARDV/MOVIE/VID#0003.MP4");
        FragmentCameraAlbum<AlbumItem> album = open(false);
        // Item 1 carries the 2 s from its header while item 0 stays at 0, and open still reached
        // all three items.
        assertEquals(2, album.getItems().get(1).getFile().getDuration());
        assertEquals(0, album.getItems().get(0).getFile().getDuration());
    }

    /** The album of a card with two photos and a video shows the video's 2 s; a tap opens the player. */
    private ActivityController<ActivityVideoPlayer_> openVideo(String[] paths, StandIn standIn, ICamera model, String ssid) throws Exception {
        // Durations show as mm:ss, so the 2000 ms header from put reads 00:02.
        connect(model, ssid, standIn, paths);
        FragmentCameraAlbum<AlbumItem> album = open(false);
        album.viewPager.setCurrentItem(1);
        String video = new File(paths[2]).getName();
        assertEquals("00:02", ((TextView) cell(album.gridView, video).findViewById(R.id.tv_duration)).getText().toString());
        tap(album.gridView, video, false);
        // The intent the album started is replayed into a new player controller, which the caller
        // must destroy.
        return Robolectric.buildActivity(ActivityVideoPlayer_.class, shadowOf((Activity) album.getActivity()).getNextStartedActivity()).setup();
    }

    @Test
    public void aVideosDurationAndResolutionAreItsMp4s() throws Exception {
        ActivityController<ActivityVideoPlayer_> player = openVideo(new String[]{"CARDV/PHOTO/IMG_0001.JPG", "CARDV/PHOTO/IMG_0002.JPG",
                "CARDV/MOVIE/VID_0003.MP4"}, card -> novatek = new NovatekCamera(card).start(), SphereSCamera.getInstance(), "SphereS-0001");
        player.get().getMoreMenuItem().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_info).performClick();
        View info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 640x320 is the size put wrote into the MP4 header.
        assertEquals("Resolution: 640x320", ((TextView) info.findViewById(R.id.tv_resolution)).getText().toString());
        player.pause().stop().destroy();
    }

    /** The player plays the camera's RTSP stream of the video. */
    @Test
    public void aTwinA360VideoOpensAndPlays() throws Exception {
        ActivityController<ActivityVideoPlayer_> player = openVideo(new String[]{"DCIM/100MEDIA/IMG_0001.JPG", "DCIM/100MEDIA/IMG_0002.JPG",
                "DCIM/100MEDIA/VID_0003A.MP4"}, card -> amba = new AmbarellaCamera(card).start(), TwinA360Camera.getInstance(), "Twin_A_0001");
        await(() -> player.get().findViewById(R.id.logo_loading).getVisibility() == View.INVISIBLE);
        // Loaded with the play toggle unchecked means the stream is playing, and a null toast
        // means no error was shown.
        assertFalse(((CompoundButton) player.get().findViewById(R.id.tb_play)).isChecked());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        player.pause().stop().destroy();
        // This test also destroys the album controller that openVideo left running.
        controller.pause().stop().destroy();
    }

    /**
     * Returns the imported row with this name, or null while the import has not landed, so an
     * await can poll it.
     */
    private static DataFileList imported(String name) {
        for (DataFileList item : AppHelper.getInstance().getFileListHelper().getAllFiles()) {
            if (item.getFile().getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
