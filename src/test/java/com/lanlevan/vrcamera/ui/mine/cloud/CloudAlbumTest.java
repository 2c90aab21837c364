/*
 * Exercises the cloud album and the panorama player it opens, against the Cloud rule's server.
 * setUp adds an account and saves its nickname, user code and domain as the stored user, so the
 * screens act signed in without going through login; tearDown clears that record. shown() and
 * tap() read the grid and click a cell by item identity. play() opens the album, waits for the
 * first page and opens the player of the first item. The tests cover paging, renaming through the
 * share screen, deletion on the server and in the My Files rows, and the info popup.
 */
package com.lanlevan.vrcamera.ui.mine.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.share.ActivityShare_;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest {
    @Rule
    public Cloud cloud = new Cloud();
    /**
     * The server account set up by setUp and used as the owner of every added item.
     */
    private CloudServer.Account user;

    @Before
    public void setUp() {
        user = cloud.server.addAccount("13800000002", "secret2");
        AppHelper.getInstance().getRecordHelper().save(new DataUserInfo(user.nickname, user.usercode, user.domainname));
    }

    @After
    public void tearDown() {
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    /** The grid's items (the library's adapter also has header and filler cells). */
    static List<Object> shown(PullToRefushStickGridHeaderView grid) {
        List<Object> items = new ArrayList<>();
        StickyGridHeadersGridView view = grid.getRefreshableView();
        // The adapter can still be null before the first load, and the list then counts as empty.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) != null) {
                items.add(view.getAdapter().getItem(i));
            }
        }
        return items;
    }

    /** Taps the grid cell that shows the item. */
    static void tap(PullToRefushStickGridHeaderView grid, Object item) {
        StickyGridHeadersGridView view = grid.getRefreshableView();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Matches by reference, so the item must be one that shown() returned. If no cell
            // holds it, nothing is clicked.
            if (view.getAdapter().getItem(i) == item) {
                view.performItemClick(null, i, view.getAdapter().getItemId(i));
                return;
            }
        }
    }

    /** Opens the album and the player of its newest item, as a tap on it does. */
    private static ActivityPanoPlayer_ play() throws Exception {
        ActivityMineCloudV2_ screen = Robolectric.buildActivity(ActivityMineCloudV2_.class, ActivityMineCloudV2_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        PullToRefushStickGridHeaderView grid = (PullToRefushStickGridHeaderView) screen.findViewById(R.id.cloud_grid);
        // Waits for the first page to load, which happens asynchronously.
        await(() -> !shown(grid).isEmpty());
        tap(grid, shown(grid).get(0));
        return Robolectric.buildActivity(ActivityPanoPlayer_.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSharedPhotosNewTitleIsSetOnTheServerAndInThePlayer() throws Exception {
        CloudServer.Item item = cloud.server.addItem(user, "old.jpg", 3);
        ActivityPanoPlayer_ player = play();
        // The prior right item opens the share screen for the current item.
        player.getPriorRightItem().performClick();
        Intent started = shadowOf(player).getNextStartedActivity();
        ActivityShare_ share = Robolectric.buildActivity(ActivityShare_.class, started).setup().get();
        EditText title = (EditText) share.findViewById(R.id.et_title);
        // The title field starts with the item's name, without its extension.
        assertEquals("old", title.getText().toString());
        title.setText("Beach at dawn");
        share.findViewById(R.id.bt_share).performClick();
        // The share screen starts the send intent only after the rename has reached the server, so
        // waiting for that intent also waits for the server update.
        await(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertEquals("Beach at dawn", item.name);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the share link built for the item's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ConfigHelper.getShareUrl(item.id)));
        // Passing the share result back lets the player show the new title.
        shadowOf(player).receiveResult(started, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals("Beach at dawn", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void deletingACloudItemLeavesEveryOtherMyFilesRow() throws Exception {
        DBFileListHelper files = AppHelper.getInstance().getFileListHelper();
        DBFileListHelper.DataFileList other = row(files, "other.jpg");
        DBFileListHelper.DataFileList sent = row(files, "sent.jpg");
        CloudServer.Item item = cloud.server.addItem(user, "sent.jpg", 3);
        // Both numberings start fresh, so the unrelated row gets the same id as the cloud item.
        // The test thereby checks that deleting touches only the row linked through its upload id.
        assertEquals(other.getId(), item.id); // both fresh: the unrelated row has the item's id
        // Links sent.jpg to the cloud item and marks it uploaded.
        files.updateUploadId(sent.getId(), item.id);
        files.markUploaded(item.id);

        ActivityPanoPlayer_ player = play();
        // The right item opens a popup whose delete entry asks for confirmation.
        player.getRightItem().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        await(player::isFinishing);
        // No row is removed from My Files.
        assertEquals(2, files.getAllFiles().size());
        // the row uploaded as it is no longer marked uploaded
        assertTrue(files.getUploadFiles().isEmpty());
        // The linked row's upload id goes back to 0.
        assertEquals(0, files.queryById(sent.getId()).get(0).getUploadId());
    }

    private static DBFileListHelper.DataFileList row(DBFileListHelper files, String name) {
        CameraFile file = new CameraFile();
        file.setName(name);
        // Builds a row with type id 3 and empty paths, and inserts it directly.
        DBFileListHelper.DataFileList row = new DBFileListHelper.DataFileList(3, "mac", name, file, "", "");
        files.insert(row);
        return row;
    }

    @Test
    public void theSignedInUsersItemsListPageByPageOneOpensInThePlayerAndIsDeleted() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Adds 25 items, which is more than one page: the first page shows 20.
            cloud.server.addItem(user, "pano" + i, 3);
        }
        ActivityMineCloudV2_ screen = Robolectric.buildActivity(ActivityMineCloudV2_.class, ActivityMineCloudV2_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        PullToRefushStickGridHeaderView grid = (PullToRefushStickGridHeaderView) screen.findViewById(R.id.cloud_grid);
        await(() -> shown(grid).size() == 20);
        // scrolled to the end, the next page comes
        grid.onScroll(grid.getRefreshableView(), 0, 40, 40);
        grid.onScrollStateChanged(grid.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> shown(grid).size() == 25);

        // Items are listed newest first, so the first one is pano25.
        DBCloudHelper.ItemCloud first = (DBCloudHelper.ItemCloud) shown(grid).get(0);
        tap(grid, first);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPanoPlayer_.class.getName(), play.getComponent().getClassName());
        assertEquals(ActivityPanoPlayer.SOURCE_MINE_CLOUD, play.getIntExtra("source", -1));
        DataInfoCommon info = (DataInfoCommon) play.getSerializableExtra("data");
        assertEquals("pano25", info.getName());

        // the player deletes it on the server and tells the album
        ActivityPanoPlayer_ player = Robolectric.buildActivity(ActivityPanoPlayer_.class, play).setup().get();
        player.getRightItem().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // After the delete, the album reloads its first page of 20, and the server no longer holds
        // item 25.
        await(() -> shown(grid).size() == 20 && !cloud.server.items.containsKey(25L));
        // The newest remaining item, 24, now heads the grid.
        assertEquals(24, ((DBCloudHelper.ItemCloud) shown(grid).get(0)).getId());
    }

    @Test
    public void aPhotosInfoShowsTheStoredImagesSizeAndResolution() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a 64 × 32 JPEG in memory, and those bytes become the item's stored file.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        cloud.server.addItem(user, "pano1", 3).file = jpeg.toByteArray();
        ActivityMineCloudV2_ screen = Robolectric.buildActivity(ActivityMineCloudV2_.class, ActivityMineCloudV2_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        PullToRefushStickGridHeaderView grid = (PullToRefushStickGridHeaderView) screen.findViewById(R.id.cloud_grid);
        await(() -> shown(grid).size() == 1);
        tap(grid, shown(grid).get(0));
        ActivityPanoPlayer_ player = Robolectric.buildActivity(ActivityPanoPlayer_.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        player.getRightItem().performClick();
        // The info entry replaces the menu popup with an info popup, which is read from the latest
        // popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_info).performClick();
        View info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Resolution: 64x32", ((TextView) info.findViewById(R.id.tv_resolution)).getText().toString());
        // The size line uses FileUtils.formatSize on the encoded byte count.
        assertEquals("Size: " + FileUtils.formatSize(jpeg.size()), ((TextView) info.findViewById(R.id.tv_filesize)).getText().toString());
    }
}
