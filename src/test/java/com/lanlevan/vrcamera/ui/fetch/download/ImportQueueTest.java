/*
 * Tests the camera import queue end to end against a local HTTP camera that serves files from a
 * temporary folder. The class registers itself as a listener, so onImportListChanged keeps the
 * latest queue snapshot, which the tests poll until it reaches the size they expect.
 * cameraImport() builds an import for a path on that camera, and importedFile() finds the
 * file-list record it produced by name. Two DownloadManager classes are used: this package's one
 * manages the queue, and the core one is switched off to hold downloads still and switched back on
 * in tearDown.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper.DataFileList;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.NovatekCamera;

@RunWith(RobolectricTestRunner.class)
public class ImportQueueTest implements DownloadListener2 {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private NovatekCamera camera;
    /**
     * Null until the first list change, which is why every poll checks for null first.
     */
    private List<DataImport> queue;

    @Before
    public void setUp() throws Exception {
        // The camera serves the temporary folder over HTTP, so files written there become
        // downloadable paths.
        camera = new NovatekCamera(folder.getRoot()).start();
        // Registered on the singleton so queue snapshots reach this test; tearDown removes it so a
        // later test's instance is not called through this one.
        DownloadManager.getInstance().addListener(this);
    }

    @After
    public void tearDown() throws Exception {
        DownloadManager.getInstance().removeListener(this);
        // Turned back on so a test that disabled core downloads does not leave later tests with
        // downloads that never run.
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(true);
        camera.stop();
    }

    public void onImportItemChanged(DataImport dataImport) {
    }

    public void onImportListChanged(List<DataImport> dataImports) {
        // Keeps the list reference itself, so the test can compare it with the expected items.
        queue = dataImports;
    }

    private DataImport cameraImport(String path) {
        CameraFile file = new CameraFile();
        // The name is the path's last segment: "/CARDV/PHOTO/PANO_0001.JPG" gives "PANO_0001.JPG".
        file.setName(path.substring(path.lastIndexOf('/') + 1));
        file.setHttpPath("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + path);
        // Every import starts in state -2, which the second queued item still shows while it
        // waits.
        return new DataImport(SphereSCamera.getInstance().getTypeId(), "0011aabbccdd", -2, file);
    }

    private DataFileList importedFile(String name) {
        // Scans all file records and returns the first with a matching name, or null if none
        // match.
        for (DataFileList item : AppHelper.getInstance().getFileListHelper().getAllFiles()) {
            if (item.getFile().getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aCameraPhotoIsKeptAsAPanoramaWithItsXmpAndImportedOnce() throws Exception {
        File photo = new File(folder.getRoot(), "CARDV/PHOTO/PANO_0001.JPG");
        photo.getParentFile().mkdirs();
        // A blank 400 by 200 JPEG, whose size must reappear in the panorama metadata.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        DataImport dataImport = cameraImport("/CARDV/PHOTO/PANO_0001.JPG");
        DownloadManager.getInstance().addTask(dataImport);
        // An empty queue means the import has finished.
        await(() -> queue != null && queue.isEmpty());

        DataFileList imported = importedFile("PANO_0001.JPG");
        File pano = CameraFileMapper.getLocalFile(SphereSCamera.getInstance(), "PANO_0001.JPG");
        assertEquals(pano.getAbsolutePath(), imported.getPanoPath());
        assertEquals(1, dataImport.getImportState());
        assertTrue(MediaFiles.isPanoramaImage(pano));
        String bytes = new String(Files.readAllBytes(pano.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("GPano:ProjectionType=\"equirectangular\""));
        // The full-panorama width and height come from the 400 by 200 source image.
        assertTrue(bytes.contains("GPano:FullPanoWidthPixels=\"400\" GPano:FullPanoHeightPixels=\"200\""));

        // A freshly built import for the same path counts as downloaded, so the match is by path
        // and not by object identity.
        assertTrue(DownloadManager.getInstance().isDownloaded(cameraImport("/CARDV/PHOTO/PANO_0001.JPG")));
        assertFalse(DownloadManager.getInstance().isDownloaded(cameraImport("/CARDV/PHOTO/PANO_0002.JPG")));
    }

    @Test
    public void aCameraVideoIsImported() throws Exception {
        File video = new File(folder.getRoot(), "CARDV/MOVIE/VID_0001.MP4");
        video.getParentFile().mkdirs();
        // A tiny eight-byte body that the import has to copy unchanged.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});

        DownloadManager.getInstance().addTask(cameraImport("/CARDV/MOVIE/VID_0001.MP4"));
        await(() -> queue != null && queue.isEmpty());

        DataFileList imported = importedFile("VID_0001.MP4");
        assertEquals(SphereSCamera.getInstance().getTypeId(), imported.getDevice());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(imported.getPanoPath()).toPath()));
    }

    @Test
    public void theQueueShowsEachStateCancelsAndRetries() throws Exception {
        // With core downloads off, queued items stay put, so each state can be read.
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(false);
        DataImport first = cameraImport("/CARDV/PHOTO/IMG_0001.JPG");
        DataImport second = cameraImport("/CARDV/PHOTO/IMG_0002.JPG");
        DownloadManager.getInstance().addTasks(Arrays.asList(first, second));
        await(() -> queue != null && queue.size() == 2);
        // Only the head of the queue moves to 0; the second keeps the -2 it was built with.
        assertEquals(0, first.getImportState());
        assertEquals(-2, second.getImportState());

        // Cancelled through a new import of the same path, and the second item then becomes the
        // head at 0.
        DownloadManager.getInstance().cancelTask(cameraImport("/CARDV/PHOTO/IMG_0001.JPG"));
        await(() -> queue.size() == 1);
        assertEquals(0, second.getImportState());

        // the camera does not have the file yet, so the download fails and waits for a retry
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().setEnabled(true);
        DownloadManager.getInstance().cancelTask(second);
        // Cancelling and adding again passes the item to the core manager now that it is enabled.
        DownloadManager.getInstance().addTask(second);
        await(() -> second.getImportState() == -1);
        // The failed item stays queued, waiting for a retry.
        assertEquals(Arrays.asList(second), queue);

        File photo = new File(folder.getRoot(), "CARDV/PHOTO/IMG_0002.JPG");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The file now exists on the camera, so the retry completes and the item ends in state 1.
        DownloadManager.getInstance().retryImport(second);
        await(() -> queue.isEmpty());
        assertEquals(1, second.getImportState());
    }
}
