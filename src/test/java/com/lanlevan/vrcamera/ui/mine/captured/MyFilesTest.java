/*
 * Checks the My Files screen against rows put straight into the file-list database. imported()
 * creates a temporary file and a DataFileList row that points at it, and records the row so that
 * tearDown deletes exactly those rows by id. page() reaches one child fragment's grid under
 * mine_container; index 0 holds photos, 1 videos and 2 uploaded files. shown() and positionOf()
 * read that grid's adapter and skip the null header and filler cells. The main looper is idled
 * after setup so that work posted during loading runs before the grids are read.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rows this test inserted, deleted again in tearDown.
     */
    private final List<DBFileListHelper.DataFileList> files = new ArrayList<>();

    @After
    public void tearDown() {
        for (DBFileListHelper.DataFileList file : files) {
            AppHelper.getInstance().getFileListHelper().deleteById(file.getId());
        }
    }

    /**
     * Uses the same name for the temporary file and the CameraFile, and the same path for both
     * path arguments, under TwinA360Camera's type id.
     */
    private DBFileListHelper.DataFileList imported(String name, long time) throws Exception {
        File pano = folder.newFile(name);
        CameraFile file = new CameraFile();
        file.setName(name);
        // The creation time is what the grid groups by day and sorts on.
        file.setCreateTimeWithCode(time);
        DBFileListHelper.DataFileList item = new DBFileListHelper.DataFileList(TwinA360Camera.getInstance().getTypeId(), "mac", name, file, pano.getAbsolutePath(), pano.getAbsolutePath());
        AppHelper.getInstance().getFileListHelper().insert(item);
        files.add(item);
        return item;
    }

    /** The file names a page shows. */
    private static List<String> shown(PullToRefushStickGridHeaderView grid) {
        List<String> names = new ArrayList<>();
        StickyGridHeadersGridView view = grid.getRefreshableView();
        // The adapter count includes header and filler cells, whose getItem is null, so only real
        // items are collected.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item != null) {
                names.add(((CapturedFileItem) item).getData().getFile().getName());
            }
        }
        return names;
    }

    /**
     * Returns the adapter position, headers and fillers included, which is what performItemClick
     * expects. It returns −1 when no cell shows that name.
     */
    private static int positionOf(PullToRefushStickGridHeaderView grid, String name) {
        StickyGridHeadersGridView view = grid.getRefreshableView();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item != null && ((CapturedFileItem) item).getData().getFile().getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static PullToRefushStickGridHeaderView page(ActivityMine_ screen, int index) {
        Fragment mine = screen.getSupportFragmentManager().findFragmentById(R.id.mine_container);
        // The order of the child fragments decides which page an index reaches.
        return (PullToRefushStickGridHeaderView) mine.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.refresh_asset_grid);
    }

    @Test
    public void importedFilesShowByDayOpenTheirPlayerAndSelectedOnesAreDeletedOrAskForSignIn() throws Exception {
        long now = System.currentTimeMillis();
        // a.jpg is two days old, b.jpg and v.mp4 are from now, and u.jpg is 1 ms older than now.
        // That puts u.jpg after b.jpg within today.
        DBFileListHelper.DataFileList older = imported("a.jpg", now - 2 * DAY);
        imported("b.jpg", now);
        imported("v.mp4", now);
        DBFileListHelper.DataFileList sent = imported("u.jpg", now - 1);
        // Setting upload id 7 and then marking 7 uploaded is what makes u.jpg also appear on the
        // uploaded page, index 2.
        AppHelper.getInstance().getFileListHelper().updateUploadId(sent.getId(), 7);
        AppHelper.getInstance().getFileListHelper().markUploaded(7);

        ActivityMine_ screen = Robolectric.buildActivity(ActivityMine_.class, ActivityMine_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefushStickGridHeaderView photos = page(screen, 0);
        // Only images show here, newest first: today's b.jpg and u.jpg, then the older a.jpg.
        assertEquals(Arrays.asList("b.jpg", "u.jpg", "a.jpg"), shown(photos));
        // each day's header takes a row of three cells: today's two photos, then the older one
        assertEquals(3 + 3 + 3 + 3, photos.getRefreshableView().getAdapter().getCount());
        // The video appears only on the video page.
        assertEquals(Arrays.asList("v.mp4"), shown(page(screen, 1)));
        assertEquals(Arrays.asList("u.jpg"), shown(page(screen, 2)));

        StickyGridHeadersGridView grid = photos.getRefreshableView();
        int a = positionOf(photos, "a.jpg");
        // A null view is enough here, because the click is resolved from the adapter position and
        // id.
        grid.performItemClick(null, a, grid.getAdapter().getItemId(a));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPanoPlayer_.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("source", -1));
        // The player receives source 1 and the row itself, which is checked by id.
        assertEquals(older.getId(), ((DBFileListHelper.DataFileList) play.getSerializableExtra("data")).getId());

        // a long press selects; upload asks to sign in first
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, a, grid.getAdapter().getItemId(a));
        assertEquals(screen.getString(R.string.select_count, 1), ((TextView) screen.findViewById(R.id.tv_select_count)).getText().toString());
        // The right action is upload, and with no user signed in it shows the mine_nologin dialog
        // instead.
        screen.findViewById(R.id.tv_action_right).performClick();
        assertEquals(screen.getString(R.string.mine_nologin), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Confirming that dialog starts the login screen.
        assertEquals(ActivityLogin_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // delete removes the row and the file
        screen.findViewById(R.id.tv_action_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Lets the posted refresh run before the grid is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b.jpg", "u.jpg"), shown(page(screen, 0)));
        // Both the file on disk and its database row are gone.
        assertFalse(new File(older.getPanoPath()).exists());
        assertTrue(AppHelper.getInstance().getFileListHelper().queryById(older.getId()).isEmpty());
    }

    /** The player's title bar keeps its own height, so the controls under it show. */
    @Test
    public void theVideoPlayerShowsItsPlayButtonAndSeekBarBelowItsTitleBar() throws Exception {
        imported("v.mp4", System.currentTimeMillis());
        ActivityMine_ screen = Robolectric.buildActivity(ActivityMine_.class, ActivityMine_.intentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The video sits on page 1, the video page.
        StickyGridHeadersGridView videos = page(screen, 1).getRefreshableView();
        int v = positionOf(page(screen, 1), "v.mp4");
        videos.performItemClick(null, v, videos.getAdapter().getItemId(v));
        ActivityController<ActivityVideoPlayer_> player = Robolectric.buildActivity(ActivityVideoPlayer_.class, shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        View bar = player.get().getTitleBar();
        // The title bar's height is 48 dp turned into pixels. At a density of 1.0 that is 48 px,
        // at 2.0 it is 96 px, rounded as Math.round does.
        assertEquals(Math.round(48 * screen.getResources().getDisplayMetrics().density), bar.getHeight());
        for (int id : new int[]{R.id.tb_play, R.id.sb_seek}) {
            View control = player.get().findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // Each control must have a width, be shown, and have its top in the window at or below
            // the bar's bottom edge.
            assertTrue(control.getWidth() > 0 && control.isShown() && at[1] >= bar.getBottom());
        }
        // The play toggle shows the pause label, so playback is running.
        assertEquals(screen.getString(R.string.player_pause), ((TextView) player.get().findViewById(R.id.tb_play)).getText().toString());
        // Takes the player down through its lifecycle after the checks.
        player.pause().stop().destroy();
    }
}
