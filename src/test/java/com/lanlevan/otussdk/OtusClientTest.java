/*
 * Checks OtusClient's file deletion against an OtusCamera that uses a temporary folder as its
 * storage. The test first removes a photo that exists, then deletes it again to see the failure
 * reported. The nested Reply only records whichever of onSuccess or onError fires, and the test
 * polls those fields with await.
 */
package com.lanlevan.otussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testsupport.Await.await;

import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.otussdk.entity.OtusResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.OtusCamera;

@RunWith(RobolectricTestRunner.class)
public class OtusClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private OtusCamera camera;

    /** Records one reply. */
    static class Reply implements OtusCallback<OtusResponse> {
        /**
         * The test waits until either field is set. Neither field is ever cleared, so each Reply
         * serves a single request.
         */
        OtusResponse result;
        Throwable error;

        @Override
        public void onSuccess(OtusResponse response) {
            result = response;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    }

    @Before
    public void setUp() throws Exception {
        camera = new OtusCamera(folder.getRoot());
        camera.start();
        // the app sets up the request queue at start
        NovatekClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        camera.stop();
    }

    @Test
    public void deletesAPhotoAndAnErrorStatusReachesOnErrorWithItsMessage() throws Exception {
        File photo = new File(folder.getRoot(), "snapshots/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[16]);
        // The photo sits in the snapshots folder as 16 zero bytes. deleteFile takes the folder and
        // the file name as separate arguments.
        Reply delete = new Reply();
        OtusClient.getInstance().deleteFile("snapshots", "IMG_0001.jpg", delete);
        await(() -> delete.result != null || delete.error != null);
        assertNull(delete.error);
        assertFalse(photo.exists());

        // The second delete of the now missing file must arrive through onError, with the
        // Throwable's message carrying the error text.
        Reply again = new Reply();
        OtusClient.getInstance().deleteFile("snapshots", "IMG_0001.jpg", again);
        await(() -> again.error != null);
        assertEquals("No such file", again.error.getMessage());
    }
}
