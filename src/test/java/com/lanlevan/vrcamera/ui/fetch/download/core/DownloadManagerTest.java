/*
 * Exercises the core DownloadManager with plain URL downloads from a local HTTP camera. A file the
 * camera has must complete into the download directory with its bytes intact, and one it lacks
 * must fail. A callback stores the completed task info and the failure reason in one-element
 * arrays, which the test polls. The camera is stopped in finally so its port is freed even when an
 * assertion fails.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.Await.await;

import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.NovatekCamera;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aUrlDownloadLandsInTheDownloadFolderAndAMissingFileFails() throws Exception {
        File photo = new File(folder.getRoot(), "CARDV/PHOTO/IMG_0001.JPG");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        NovatekCamera camera = new NovatekCamera(folder.getRoot()).start();
        // Single-element arrays, because the anonymous callback can only capture effectively final
        // locals.
        final DownloadTaskInfo[] done = {null};
        final DownloadFailReason[] failed = {null};
        DownloadManager.getInstance().addCallback(new DownloadCallback() {
            public void onStart(DownloadTaskInfo info) {
            }

            public void onProgress(DownloadTaskInfo info, int progress) {
            }

            public void onPause(DownloadTaskInfo info) {
            }

            public void onFailure(DownloadTaskInfo info, DownloadFailReason reason) {
                failed[0] = reason;
            }

            public void onComplete(DownloadTaskInfo info) {
                done[0] = info;
            }
        });
        try {
            // The second argument is the file name the download is saved under in the download
            // directory.
            DownloadManager.getInstance().startDownload("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + "/CARDV/PHOTO/IMG_0001.JPG", "IMG_0001.JPG");
            await(() -> done[0] != null);
            File saved = new File(CameraFileMapper.getDownloadDir(), "IMG_0001.JPG");
            assertEquals(saved.getAbsolutePath(), done[0].getFilePath());
            assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(saved.toPath()));

            DownloadManager.getInstance().startDownload("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + "/CARDV/PHOTO/MISSING.JPG", "MISSING.JPG");
            await(() -> failed[0] != null);
            // A path missing on the camera is reported as SERVER_ERROR.
            assertEquals(DownloadFailReason.SERVER_ERROR, failed[0]);
        } finally {
            camera.stop();
        }
    }
}
