/*
 * Drives NovatekClient end to end against a NovatekCamera that serves a temporary folder as its
 * card. Each test sends real requests and then checks the replies, the camera's recorded fields,
 * or files on disk. setUp starts the camera before initialising the client and Protocol, and
 * tearDown releases the client before stopping the camera. Requests carry anonymous Reply
 * subclasses that are read back through ok or await. Helpers take a photo, switch recording on or
 * off, and count socket reader threads, so the message socket tests can watch readers start and
 * end.
 */
package com.lanlevan.novatek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;
import static testsupport.Reply.ok;

import android.app.Application;
import android.content.Context;

import com.lanlevan.novatek.callback.RequestManager;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.entity.NovatekData;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.NovatekWifiConfig;
import com.lanlevan.novatek.entity.PhotoResult;
import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.novatek.entity.SettingsResponse;
import com.lanlevan.novatek.entity.StatusResponse;
import com.lanlevan.novatek.protocol.ErrorMapper;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.novatek.socket.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.NovatekCamera;
import testsupport.Reply;

@RunWith(RobolectricTestRunner.class)
public class NovatekClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private NovatekCamera camera;
    private NovatekClient client;
    private Application application;

    @Before
    public void setUp() throws Exception {
        // The camera's card is the temporary folder root, which is why cardFile resolves camera
        // paths against that root.
        camera = new NovatekCamera(folder.getRoot()).start();
        application = RuntimeEnvironment.getApplication();
        // init runs before getInstance. Protocol.init is repeated in every setUp, so a test that
        // switches the model, as the start-up test does with TWIN_N, does not carry that model
        // into the next test.
        NovatekClient.init(application);
        client = NovatekClient.getInstance();
        Protocol.init(application, Protocol.CAMERA.SPHERE_S);
    }

    @After
    public void tearDown() throws Exception {
        client.release();
        camera.stop();
    }

    /**
     * Maps a camera path such as /CARDV/PHOTO/IMG_0001.JPG onto a file under the folder root, with
     * the leading slash treated as a child path of the root.
     */
    private File cardFile(String cameraPath) {
        return new File(folder.getRoot(), cameraPath);
    }

    /**
     * Switches to photo mode and waits for that reply before shooting, then returns the thumbnail
     * URL from the photo result. The empty braces make anonymous subclasses, so each Reply keeps
     * its type argument in its generic superclass.
     */
    private String takePhoto() throws InterruptedException {
        Reply<NovatekResponse> photoMode = new Reply<NovatekResponse>() {};
        client.setMode(Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_PHOTO, photoMode);
        ok(photoMode);
        Reply<PhotoResult> photo = new Reply<PhotoResult>() {};
        client.takePhoto(photo);
        return ok(photo).getThumbPath();
    }

    /**
     * Starts or stops recording and requires the reply's value to be 0.
     */
    private void record(boolean on) throws InterruptedException {
        Reply<NovatekResponse> record = new Reply<NovatekResponse>() {};
        client.setRecording(on, record);
        assertEquals(0, ok(record).value);
    }

    @Test
    public void startUpSequenceStoresWhatTheCameraReports() throws Exception {
        // stopTimer and the three setters are not waited on, and the setters get null callbacks.
        // Their effects are checked only after later replies arrive, so this test relies on the
        // client handling requests in the order they are sent.
        client.stopTimer();
        client.setFrequency(Protocol.NOVATEK_FREQUENCY.FR_60HZ, null);
        client.setDate(null);
        client.setTime(null);
        Reply<SettingsResponse> settings = new Reply<SettingsResponse>() {};
        client.queryAllSettings(settings);
        Reply<FileDetail> firmware = new Reply<FileDetail>() {};
        client.queryFirmwareVersion(firmware);
        Reply<FileDetail> device = new Reply<FileDetail>() {};
        client.queryDeviceInfo(device);
        Reply<StatusResponse> card = new Reply<StatusResponse>() {};
        client.querySdCardStatus(card);
        Reply<StatusResponse> space = new Reply<StatusResponse>() {};
        client.queryFreeSpace(space);
        Reply<FileDetail> calibration = new Reply<FileDetail>() {};
        client.queryCalibration(calibration);
        Reply<StatusResponse> mode = new Reply<StatusResponse>() {};
        client.queryOperationMode(mode);

        // Copies every reported key and value into CameraSettings, which getDisplayValue reads
        // below.
        for (Map.Entry<Integer, Integer> entry : ok(settings).getSettings().entrySet()) {
            CameraSettings.getInstance().saveInt(entry.getKey(), entry.getValue());
        }
        // These first checks read the camera's own stored fields rather than a reply. The date and
        // time strings must have the yyyy-MM-dd and HH:mm:ss shapes.
        assertEquals(1, (int) camera.settings.get(8007));
        assertTrue(camera.date.matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(camera.time.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(camera.firmware, ok(firmware).value);
        assertEquals(camera.deviceInfo, ok(device).value);
        // The card status and operation mode values are decimal strings used as indexes into each
        // enum's values(). The camera's numbers must therefore follow the enums' declaration
        // order, and a number outside that range throws ArrayIndexOutOfBoundsException.
        assertEquals(Protocol.NOVATEK_SDCARD_STATE.CARD_INSERTED, Protocol.NOVATEK_SDCARD_STATE.values()[Integer.parseInt(ok(card).value)]);
        assertTrue(Long.parseLong(ok(space).value) > 0);
        assertEquals(camera.calibration, ok(calibration).value);
        assertEquals(Protocol.OPERATION_MODE.PREVIEW_START, Protocol.OPERATION_MODE.values()[Integer.parseInt(ok(mode).value)]);
        // sizes are shown from the model's own list
        assertEquals("7680x3840", CameraSettings.getInstance().getDisplayValue(1002));
        // Nothing is saved again between these assertions. Re-initialising Protocol with another
        // model alone changes how the same stored value displays, from 7680x3840 to 5760x2880.
        Protocol.init(application, Protocol.CAMERA.TWIN_N);
        assertEquals("5760x2880", CameraSettings.getInstance().getDisplayValue(1002));
        assertEquals("2880x1440 30fps", CameraSettings.getInstance().getDisplayValue(2002));
    }

    @Test
    public void takesAPhotoAndServesItsThumbnail() throws Exception {
        String thumb = takePhoto();
        // The thumbnail URL must point at the camera's HTTP port on the loopback address. The URL
        // itself is passed as the failure message.
        assertTrue(thumb, thumb.startsWith("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + "/CARDV/PHOTO/"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reads the served bytes one at a time and compares them with the first photo's file on
        // the card.
        try (InputStream in = new URL(thumb).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
        }
        assertArrayEquals(Files.readAllBytes(cardFile("/CARDV/PHOTO/IMG_0001.JPG").toPath()), served.toByteArray());
    }

    @Test
    public void recordsAndReadsTheRecordTime() throws Exception {
        record(true);
        // Waits just over one second, so the camera's record time has reached 1 when it is
        // queried.
        Thread.sleep(1100);
        Reply<NovatekData> time = new Reply<NovatekData>() {};
        client.queryRecordTime(time);
        assertEquals("1", ok(time).value);
        record(false);
        // Stopping the recording must leave the first movie file on the card.
        assertTrue(cardFile("/CARDV/MOVIE/VID_0001.MP4").isFile());
    }

    @Test
    public void changesModeBetweenPhotoMovieAndPlayback() throws Exception {
        // expected is paired with values() by index, so it must follow the enum's declaration
        // order and hold one entry per constant. The camera's operationMode is compared as an
        // ordinal.
        Protocol.NOVATEK_MODE_CMD[] modes = Protocol.NOVATEK_MODE_CMD.values();
        Protocol.OPERATION_MODE[] expected = {Protocol.OPERATION_MODE.PHOTO, Protocol.OPERATION_MODE.PREVIEW_START, Protocol.OPERATION_MODE.PLAYBACK};
        for (int i = 0; i < modes.length; i++) {
            Reply<NovatekResponse> change = new Reply<NovatekResponse>() {};
            client.setMode(modes[i], change);
            ok(change);
            assertEquals(expected[i].ordinal(), camera.operationMode);
        }
    }

    @Test
    public void settingsChangedOnTheCameraAreShownAsText() throws Exception {
        List<Reply<NovatekResponse>> changes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            changes.add(new Reply<NovatekResponse>() {});
        }
        // The four setters are sent back to back, each with its own reply, and are waited on only
        // afterwards.
        client.setIso(Protocol.NOVATEK_ISO.ISO_800, changes.get(0));
        client.setWhiteBalance(Protocol.NOVATEK_WB.WB_CLOUDY, changes.get(1));
        client.setExposure(Protocol.NOVATEK_EXPOSURE.EV_N1_0, changes.get(2));
        client.setHdr(true, changes.get(3));
        for (Reply<NovatekResponse> change : changes) {
            ok(change);
        }
        Reply<SettingsResponse> settings = new Reply<SettingsResponse>() {};
        client.queryAllSettings(settings);
        // The stored values are read back as text through getDisplayValue, and the HDR switch
        // through getBoolean.
        for (Map.Entry<Integer, Integer> entry : ok(settings).getSettings().entrySet()) {
            CameraSettings.getInstance().saveInt(entry.getKey(), entry.getValue());
        }
        CameraSettings shown = CameraSettings.getInstance();
        assertEquals("800", shown.getDisplayValue(1009));
        assertEquals("Cloudy", shown.getDisplayValue(1007));
        assertEquals("-1.0", shown.getDisplayValue(1010));
        assertTrue(shown.getBoolean(8023));
    }

    @Test
    public void listsFilesAndReadsAVideosDetail() throws Exception {
        takePhoto();
        record(true);
        record(false);
        // After one photo and one recording, the list must hold exactly two entries, with the
        // video first.
        Reply<SPFile> list = new Reply<SPFile>() {};
        client.getFileList(list);
        List<SPFile.File> files = ok(list).getFiles();
        assertEquals(2, files.size());
        SPFile.File video = files.get(0);
        assertEquals("VID_0002.MP4", video.getName());
        Reply<FileDetail> detail = new Reply<FileDetail>() {};
        // The detail is fetched by the video's HTTP path and reported as width, height and
        // seconds.
        client.getFileDetail(video.getHttpPath(), detail);
        assertEquals("w:3840, h:1920, t:1 s", ok(detail).info);
    }

    @Test
    public void deletesAFileAndAnErrorStatusReachesOnErrorWithItsMessage() throws Exception {
        takePhoto();
        Reply<NovatekResponse> delete = new Reply<NovatekResponse>() {};
        client.deleteFile("/CARDV/PHOTO/IMG_0001.JPG", delete);
        ok(delete);
        assertFalse(cardFile("/CARDV/PHOTO/IMG_0001.JPG").exists());

        // Deleting the same path again fails, so the test waits on done instead of ok. ErrorMapper
        // then turns the error code -1 into text.
        Reply<NovatekResponse> again = new Reply<NovatekResponse>() {};
        client.deleteFile("/CARDV/PHOTO/IMG_0001.JPG", again);
        await(() -> again.done);
        assertEquals(-1, again.error);
        assertEquals("No such file", ErrorMapper.getErrorMessage(again.error));
    }

    @Test
    public void changesAndAppliesTheCameraWifi() throws Exception {
        Reply<NovatekResponse> ssid = new Reply<NovatekResponse>() {};
        // The SSID and password replies are not waited on, only apply is. The config read
        // therefore relies on the earlier requests having been handled first.
        client.setWifiSsid("SphereS-home", ssid);
        Reply<NovatekResponse> password = new Reply<NovatekResponse>() {};
        client.setWifiPassword("87654321", password);
        Reply<NovatekResponse> apply = new Reply<NovatekResponse>() {};
        client.applyWifiSettings(apply);
        ok(apply);
        Reply<NovatekWifiConfig> config = new Reply<NovatekWifiConfig>() {};
        client.getWifiConfig(config);
        assertEquals("SphereS-home", ok(config).ssid);
        assertEquals("87654321", config.result.password);
    }

    @Test
    public void writesTheCalibration() throws Exception {
        Reply<NovatekResponse> write = new Reply<NovatekResponse>() {};
        // The calibration string must be stored on the camera exactly as sent.
        client.writeCalibration("0.5,0.1,0.2,0.9", write);
        ok(write);
        assertEquals("0.5,0.1,0.2,0.9", camera.calibration);
    }

    @Test
    public void aCameraThatStopsAnsweringFailsThatRequestAndTheQueueGoesOn() throws Exception {
        // takes the request and never answers it
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The server socket binds an ephemeral loopback port with a backlog of one. The
            // connection is queued by the system, but nothing ever reads from it or replies.
            // getFileDetail is aimed at this socket, and the free-space query is queued behind it.
            Reply<FileDetail> stalled = new Reply<FileDetail>() {};
            client.getFileDetail("http://127.0.0.1:" + silent.getLocalPort() + "/CARDV/MOVIE/VID_0001.MP4", stalled);
            Reply<StatusResponse> next = new Reply<StatusResponse>() {};
            client.queryFreeSpace(next);
            // After ten seconds the queued query must have succeeded and the stalled request must
            // carry error -1000. This shows that an unanswered request is failed within that time
            // and does not block the requests behind it.
            Thread.sleep(10000);
            ok(next);
            assertEquals(-1000, stalled.error);
        }
        // a manager of its own, which no request left by another test keeps busy
        Constructor<RequestManager> make = RequestManager.class.getDeclaredConstructor(Context.class);
        // The constructor taking a Context is not public, so it is opened by reflection before a
        // new instance is made with the application.
        make.setAccessible(true);
        RequestManager manager = make.newInstance(application);
        Reply<StatusResponse> done = new Reply<StatusResponse>() {};
        manager.send(new RequestManager.RequestBuilder(Protocol.CMD_FREE_SPACE), done);
        ok(done);
        // Once its only request completes, the manager must report itself not busy.
        await(() -> !manager.isBusy());
    }

    @Test
    public void aBatteryMessagePushedByTheCameraReachesItsListener() throws Exception {
        // A one-element array lets the lambda store the pushed message, because the local variable
        // it captures must be effectively final.
        final NovatekResponse[] heard = {null};
        client.addMessageListener(response -> heard[0] = response);
        // Waits until the camera sees the client's message connection, so the push goes out only
        // after that connection is open.
        await(camera::isListening);
        camera.push(Protocol.CMD_BATTERY, 2);
        await(() -> heard[0] != null);
        assertEquals(Protocol.CMD_BATTERY, heard[0].type);
        assertEquals(2, heard[0].value);
    }

    /** How many message socket readers are running. */
    private static int readers() {
        // Counts stack frames in SocketManager.readLoop across a snapshot of all live threads. A
        // thread with that method on its stack more than once would be counted more than once.
        int readers = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SocketManager.class.getName()) && frame.getMethodName().equals("readLoop")) {
                    readers++;
                }
            }
        }
        return readers;
    }

    @Test
    public void theMessageReaderEndsWhenTheCameraClosesTheSocket() throws Exception {
        // Takes a baseline first, because readers from earlier tests may still be alive. The test
        // then only needs the count to rise above the baseline and, after the camera hangs up,
        // fall back to it.
        int before = readers();
        client.addMessageListener(response -> { });
        await(camera::isListening);
        await(() -> readers() > before);
        camera.hangUp();
        await(() -> readers() == before);
    }

    @Test
    public void aSocketOpenedAgainAfterDisconnectHearsTheCamera() throws Exception {
        final NovatekResponse[] heard = {null};
        // Uses a SocketManager of its own, separate from the client. It connects, disconnects
        // while the camera hangs up, then connects again, and the pushed battery message must
        // still reach the listener added before the first connect.
        SocketManager messages = new SocketManager();
        messages.addListener(response -> heard[0] = response);
        messages.connect();
        await(camera::isListening);
        messages.disconnect();
        camera.hangUp();
        messages.connect();
        await(camera::isListening);
        camera.push(Protocol.CMD_BATTERY, 2);
        await(() -> heard[0] != null);
        // Disconnecting before the assertion closes the socket whether or not the value matches.
        messages.disconnect();
        assertEquals(2, heard[0].value);
    }
}
