/*
 * Exercises the local database helpers against a DatabaseHelper that is built fresh for each test
 * and closed afterwards. The helpers covered are the imported-file list, the import queue, the
 * upload queue, the cloud item cache, and the signed-in user record that SessionManager reads.
 * Each test writes rows through a helper and reads them back through that helper's queries, which
 * pins both the column mapping and the filtering and order of each query. cameraFile builds test
 * files and names reduces query results to file names for order checks.
 */
package com.lanlevan.vrcamera.application.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.lanlevan.module.ModuleManager;
import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper.DataFileList;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper.ItemCloud;
import com.lanlevan.vrcamera.application.db.core.DBOperationParam;
import com.lanlevan.vrcamera.application.db.core.DatabaseHelper;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper.DataUpload;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private Context context;
    private DatabaseHelper database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new helper for each test; tearDown closes it, so no open helper carries over to the
        // next test.
        database = new DatabaseHelper(context);
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Size and duration are fixed so tests can check that they survive a round trip. The name and
     * creation time vary per call, and the creation time sets list order.
     */
    static CameraFile cameraFile(String name, String createTime) {
        CameraFile file = new CameraFile();
        file.setName(name);
        file.setCreateTime(createTime);
        file.setSize("2048");
        file.setDuration(12);
        return file;
    }

    static List<String> names(List<DataFileList> files) {
        List<String> names = new ArrayList<>();
        for (DataFileList file : files) {
            names.add(file.getFile().getName());
        }
        return names;
    }

    @Test
    public void importedFilesAreListedAsPhotosVideosAndUploaded() {
        DBFileListHelper files = new DBFileListHelper(database);
        long photoId = files.insert(new DataFileList(8, "mac", "Beach", cameraFile("A.JPG", "2024/01/01 10:00:00"), "/pano/A.JPG", "/thumb/A.JPG"));
        files.insert(new DataFileList(8, "mac", "Walk", cameraFile("B.MP4", "2024/01/02 10:00:00"), "/pano/B.MP4", "/thumb/B.MP4"));

        // Newest first: B's creation time is later than A's, so B leads even though it was
        // inserted second. .JPG files land in the photo list and .MP4 files in the video list, and
        // nothing counts as uploaded yet.
        assertEquals(Arrays.asList("B.MP4", "A.JPG"), names(files.getAllFiles()));
        assertEquals(Arrays.asList("A.JPG"), names(files.getPhotoFiles()));
        assertEquals(Arrays.asList("B.MP4"), names(files.getVideoFiles()));
        assertTrue(files.getUploadFiles().isEmpty());

        DataFileList photo = files.queryById(photoId).get(0);
        assertEquals(8, photo.getDevice());
        assertEquals("Beach", photo.getTitle());
        assertEquals("/pano/A.JPG", photo.getPanoPath());
        assertEquals("2048", photo.getFile().getSize());
        assertEquals(12, photo.getFile().getDuration());

        // Marking a file uploaded takes two steps. updateUploadId links the row to upload 77, then
        // markUploaded(77) finds the row by that id, and only after both does the file appear
        // among uploaded files. An unknown row id such as 999 returns false.
        assertTrue(files.updateUploadId(photoId, 77));
        files.markUploaded(77);
        List<DataFileList> uploaded = files.getUploadFiles();
        assertEquals(Arrays.asList("A.JPG"), names(uploaded));
        assertEquals(77, uploaded.get(0).getUploadId());
        assertFalse(files.updateUploadId(999, 78));
    }

    @Test
    public void importedFilesAreRenamedAndDeleted() {
        DBFileListHelper files = new DBFileListHelper(database);
        long id = files.insert(new DataFileList(5, "mac", "Old", cameraFile("C.JPG", "2024/01/03 10:00:00"), null, null));

        // The title can be changed by row id or by the pair of device key and file name. A pair
        // that matches no row updates 0 rows and leaves the title unchanged.
        assertEquals(1, files.updateTitleById(id, "New"));
        assertEquals("New", files.queryById(id).get(0).getTitle());
        assertEquals(1, files.updateTitleByFile("mac", "C.JPG", "Newer"));
        assertEquals(0, files.updateTitleByFile("other", "C.JPG", "Lost"));
        assertEquals("Newer", files.queryById(id).get(0).getTitle());

        ContentValues values = new ContentValues();
        values.put("name", "D.JPG");
        // The generic update takes a column filter built with DBOperationParam and raw
        // ContentValues keyed by column name; here it renames the stored file.
        assertEquals(1, files.update(new DBOperationParam().addParam("_id", String.valueOf(id)), values));
        assertEquals("D.JPG", files.queryById(id).get(0).getFile().getName());

        assertEquals(1, files.deleteById(id));
        // Deleting the same id a second time returns 0, so callers can tell that nothing was
        // removed.
        assertEquals(0, files.deleteById(id));
        assertTrue(files.getAllFiles().isEmpty());
    }

    @Test
    public void queuedImportKeepsItsState() {
        DBImportHelper imports = new DBImportHelper(database);
        // An import state of -2 and a progress of 40 are stored as given and must read back
        // unchanged.
        DataImport queued = new DataImport(6, "mac", -2, cameraFile("E.MP4", "2024/01/04 10:00:00"));
        queued.setProgress(40);
        imports.insert(queued);

        List<DataImport> read = imports.getImports();
        assertEquals(1, read.size());
        assertEquals(-2, read.get(0).getImportState());
        assertEquals(40, read.get(0).getProgress());
        assertEquals("E.MP4", read.get(0).getFile().getName());
    }

    @Test
    public void uploadQueueHandsOutWaitingUploadsInOrder() {
        DBUploadHelper uploads = new DBUploadHelper(database);
        long first = uploads.insert(new DataUpload(1, "F.JPG", 5, new File("/f/F.JPG"), "100", null));
        long second = uploads.insert(new DataUpload(2, "G.JPG", 5, new File("/f/G.JPG"), "200", null));

        // queryNextUpload hands out the earliest inserted upload. Once the first upload is set to
        // state 2 it is no longer offered and the second comes next. After the second is deleted,
        // nothing is handed out even though the first row still exists.
        assertEquals(first, uploads.queryNextUpload().getId());
        uploads.updateState(first, 2);
        uploads.updateProgress(first, 45);
        DataUpload running = uploads.queryById(first).get(0);
        assertEquals(2, running.getState());
        assertEquals(45, running.getProgress());
        assertEquals(new File("/f/F.JPG"), running.getUploadFile());
        assertEquals(second, uploads.queryNextUpload().getId());

        // updateSign stores a key and a token on a row so the row can later be found by key. An
        // unknown key gives null rather than an exception.
        uploads.updateSign(first, "key-1", "token");
        assertEquals(first, uploads.queryByKey("key-1").getId());
        assertNull(uploads.queryByKey("key-2"));

        uploads.deleteById(second);
        assertNull(uploads.queryNextUpload());
        uploads.clearAll();
        assertTrue(uploads.getUploads().isEmpty());
    }

    @Test
    public void cloudCacheKeepsItemsAndPageTokenUntilCleared() {
        DBCloudHelper cloud = new DBCloudHelper(database);
        // The page token is 0 on an empty cache. After inserting items whose second arguments are
        // 31 and 32 it reads 32, the value of the item inserted last, which is also the larger.
        assertEquals(0, cloud.getPageToken());
        cloud.insert(new ItemCloud(1000, 31, "1", "photo", "10", 3, "http://t/1", "http://u/1"));
        cloud.insert(new ItemCloud(2000, 32, "0", "video", "20", 6, "http://t/2", "http://u/2"));

        List<ItemCloud> items = cloud.getCloudItems();
        assertEquals(2, items.size());
        assertEquals(3, items.get(0).getType());
        assertEquals(6, items.get(1).getType());
        assertEquals("http://t/2", items.get(1).getThumbUrl());
        // The item built with "1" is listed among local items and the one built with "0" among
        // pending items, so each list holds one item here.
        assertEquals(1000, cloud.getLocalItems().get(0).getUploadTime());
        assertEquals(2000, cloud.getPendingItems().get(0).getUploadTime());
        assertEquals(32, cloud.getPageToken());

        cloud.clear();
        assertTrue(cloud.getCloudItems().isEmpty());
        assertEquals(0, cloud.getPageToken());
    }

    @Test
    public void signedInUserIsReadBySessionManagerUntilCleared() {
        // ModuleManager.init runs first so that AppHelper can hand out the record helper. clearAll
        // then removes any user left over before the null checks.
        ModuleManager.init(context);
        DBRecordHelper record = AppHelper.getInstance().getRecordHelper();
        record.clearAll();
        assertNull(SessionManager.getUserInfo());
        assertNull(SessionManager.getUserCode());

        record.save(new DataUserInfo("Ann", "u-1", "ann.example"));
        // A save is visible to SessionManager at once, and clearAll makes getUserInfo null again,
        // so SessionManager keeps no copy of its own past the record.
        assertEquals("Ann", SessionManager.getUserInfo().getNickname());
        assertEquals("u-1", SessionManager.getUserCode());
        assertEquals("ann.example", SessionManager.getInstance().getDomainname());

        record.clearAll();
        assertNull(SessionManager.getUserInfo());
    }
}
