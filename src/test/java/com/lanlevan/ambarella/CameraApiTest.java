/*
 * Runs the camera API end to end against a local camera object that serves a temporary card
 * folder. Each test starts connected, sends requests, waits on a Reply and checks both the reply
 * and the camera or card state. Replies arrive asynchronously, so every check waits through await
 * on flags that the callbacks set. The main looper is idled wherever late main-thread callbacks
 * must be counted. Paths from the camera begin with /tmp/SD0/, and the tests strip that prefix to
 * find the same file under the card folder.
 */
package com.lanlevan.ambarella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lanlevan.ambarella.enitity.AResAllSetting;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResBatteryLevel;
import com.lanlevan.ambarella.enitity.AResDeviceInfo;
import com.lanlevan.ambarella.enitity.AResMediaInfo;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetSetting;
import com.lanlevan.ambarella.enitity.AResSetting;
import com.lanlevan.ambarella.enitity.AResSettingOptions;
import com.lanlevan.ambarella.type.EnumPowerSource;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.ambarella.type.EnumSpace;
import com.lanlevan.ambarella.type.Notification;
import com.lanlevan.ambarella.type.RvalCode;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.AmbarellaCamera;

/**
 * Runs under Robolectric so the Application, the WifiManager shadow and the main Looper exist;
 * every test begins after connectToCamera has seen exactly one ready.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {
    /**
     * Holds the SD0 card folder; JUnit deletes it after each test, so no test sees another test's
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The camera serving the card; tests set its fields to change how it answers.
     */
    private AmbarellaCamera camera;
    private CameraApi api;
    private File card;

    /** Records one reply; an anonymous subclass names the reply type for ResultHandler. */
    abstract static class Reply<T extends AResBase> extends ResultHandler<T> {
        /**
         * Set only by onSuccess; it stays null when the request fails.
         */
        T result;
        /**
         * Set on both success and error, so waiting on it ends either way.
         */
        boolean done;
        boolean failed;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError() {
            failed = true;
            done = true;
        }
    }

    /**
     * Waits until the reply is done, fails the test if it came through onError, and returns the
     * result for further checks.
     */
    static <T extends AResBase> T ok(Reply<T> reply) throws InterruptedException {
        await(() -> reply.done);
        assertFalse("request failed", reply.failed);
        return reply.result;
    }

    /**
     * The counterpart of ok for requests that must fail: it waits for completion, then requires
     * onError.
     */
    static <T extends AResBase> void failed(Reply<T> reply) throws InterruptedException {
        await(() -> reply.done);
        assertTrue("request succeeded", reply.failed);
    }

    /** Connects as the app does, and counts how often the listener hears ready. */
    private int[] connect() throws InterruptedException {
        // A one-element array, so the anonymous listener, which can only capture effectively final
        // locals, can still count calls.
        final int[] ready = {0};
        api.connect(new StatusListener() {
            @Override
            public void onReady() {
                ready[0]++;
            }

            @Override
            public void onRvalCode(RvalCode rvalCode) {
                fail("connection failed: " + rvalCode);
            }
        });
        await(() -> ready[0] > 0);
        // After the first ready, this waits briefly and runs queued main-looper tasks, so a second
        // ready posted late is counted before the caller checks the count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return ready;
    }

    @Before
    public void connectToCamera() throws Exception {
        // Named SD0 so paths the camera reports under /tmp/SD0/ map onto this folder.
        card = folder.newFolder("SD0");
        camera = new AmbarellaCamera(card).start();
        Application application = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // connectStartsASessionAndReconnectingReportsReadyOnce expects SocketManager.getServerIp
        // to report this value as 127.0.0.1.
        dhcp.serverAddress = 0x0100007f;
        // Robolectric's WifiManager shadow hands this DhcpInfo to anything in the app that asks
        // for DHCP info.
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        CameraApi.setApplication(application);
        api = CameraApi.getInstance();
        // A fresh connection must report ready exactly once.
        assertEquals(1, connect()[0]);
    }

    @After
    public void release() throws Exception {
        // After api.release, getInstance hands out a different object (see
        // stopSessionThenRelease), so release runs only while api is still the live instance.
        if (CameraApi.getInstance() == api) {
            api.release();
        }
        camera.stop();
    }

    private String takePhoto() throws InterruptedException {
        // Reply is abstract, so the empty braces create the anonymous subclass that carries the
        // reply type.
        Reply<AResParam> photo = new Reply<AResParam>() {};
        api.takePhoto(photo);
        return ok(photo).getParam();
    }

    /**
     * Connecting the already connected api a second time must still report ready exactly once to
     * the new listener.
     */
    @Test
    public void connectStartsASessionAndReconnectingReportsReadyOnce() throws Exception {
        assertEquals("127.0.0.1", SocketManager.getServerIp());
        assertEquals(1, connect()[0]);
    }

    /**
     * Releases the setUp connection, closes the camera's data port, then connects a fresh
     * instance. The listener must hear a result code, and it must hear no ready even after a 500
     * ms wait and a looper idle.
     */
    @Test
    public void aCameraWhoseDataPortIsDownFailsToConnectWithoutReportingReady() throws Exception {
        api.release();
        camera.closeDataPort();
        api = CameraApi.getInstance();
        final int[] heard = {0, 0};
        api.connect(new StatusListener() {
            @Override
            public void onReady() {
                heard[0]++;
            }

            @Override
            public void onRvalCode(RvalCode rvalCode) {
                heard[1]++;
            }
        });
        await(() -> heard[1] > 0);
        // The wait and the idle give a late ready time to arrive, so a count of zero means none
        // came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard[0]);
    }

    @Test
    public void theReaderStopsWhenTheCameraClosesTheConnection() throws Exception {
        api.release();
        // Read-loop threads that are already alive, such as one left by the released setUp
        // instance, are recorded so they are not mistaken for the new reader.
        Set<Thread> others = readers();
        api = CameraApi.getInstance();
        connect();
        Set<Thread> ours = readers();
        ours.removeAll(others);
        assertEquals(1, ours.size());
        camera.disconnect();
        // After camera.disconnect, the single new reader must exit on its own.
        await(() -> !ours.iterator().next().isAlive());
    }

    /** The threads running JsonReceiver's read loop. */
    private static Set<Thread> readers() {
        // A thread counts as a reader if any frame of its current stack belongs to JsonReceiver's
        // nested ReadLoop class; the set keeps each thread once, even when several frames match.
        Set<Thread> readers = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("JsonReceiver$ReadLoop")) {
                    readers.add(thread.getKey());
                }
            }
        }
        return readers;
    }

    /**
     * A successful stopSession followed by release makes getInstance return a new object; that
     * object is released as well so it does not outlive the test.
     */
    @Test
    public void stopSessionThenRelease() throws Exception {
        Reply<AResBase> stop = new Reply<AResBase>() {};
        api.stopSession(stop);
        ok(stop);
        api.release();
        assertNotSame(api, CameraApi.getInstance());
        CameraApi.getInstance().release();
    }

    @Test
    public void takesAPhoto() throws Exception {
        String path = takePhoto();
        assertTrue(path, path.startsWith("/tmp/SD0/DCIM/"));
        // Stripping /tmp/SD0/ maps the reported path onto the card: /tmp/SD0/DCIM/a.jpg becomes
        // DCIM/a.jpg under card.
        assertTrue(new File(card, path.substring("/tmp/SD0/".length())).isFile());
    }

    @Test
    public void recordsAndReadsTheRecordTime() throws Exception {
        Reply<AResBase> start = new Reply<AResBase>() {};
        api.startRecord(start);
        ok(start);
        // Sleeps just over a second so the record time, read as whole seconds, is 1.
        Thread.sleep(1100);
        Reply<AResParam> time = new Reply<AResParam>() {};
        api.getRecordTime(time);
        assertEquals("1", ok(time).getParam());
        Reply<AResParam> stop = new Reply<AResParam>() {};
        api.stopRecord(stop);
        String video = ok(stop).getParam();
        assertTrue(video, video.endsWith("A.MP4"));
        assertTrue(new File(card, video.substring("/tmp/SD0/".length())).isFile());
    }

    /**
     * A photo and a video are made first, so the listing and the media-info calls each have a
     * known file of either kind.
     */
    @Test
    public void listsFilesRecursivelyWithMediaInfo() throws Exception {
        String photo = takePhoto();
        Reply<AResBase> start = new Reply<AResBase>() {};
        api.startRecord(start);
        ok(start);
        Reply<AResParam> stop = new Reply<AResParam>() {};
        api.stopRecord(stop);
        String video = ok(stop).getParam();

        final Map<String, String> files = new HashMap<>();
        final boolean[] listed = {false};
        // The completion callback ignores its argument and only marks the listing as finished.
        api.listFilesRecursive(files, "/tmp/SD0/DCIM/", result -> listed[0] = true);
        await(() -> listed[0]);
        // the second stream of a video (B.MP4) is left out
        assertEquals(new java.util.HashSet<>(Arrays.asList(photo, video)), files.keySet());

        Reply<AResMediaInfo> photoInfo = new Reply<AResMediaInfo>() {};
        api.getMediaInfo(photo, photoInfo);
        assertTrue(ok(photoInfo).isImage());
        assertEquals("64x32", photoInfo.result.getResolution());
        Reply<AResMediaInfo> videoInfo = new Reply<AResMediaInfo>() {};
        api.getMediaInfo(video, videoInfo);
        assertFalse(ok(videoInfo).isImage());
        assertEquals("1", videoInfo.result.getDuration());
        assertEquals(new File(card, video.substring("/tmp/SD0/".length())).length(), videoInfo.result.getSize());
    }

    @Test
    public void downloadsAThumbnailOverTheDataPort() throws Exception {
        String photo = takePhoto();
        final File dest = new File(folder.getRoot(), "thumb/photo.jpg");
        final File[] saved = {null};
        // The thumbnail request takes a drive-style path: /tmp/SD0/DCIM/a.jpg becomes
        // C:\DCIM\a.jpg by dropping /tmp/SD0 and turning slashes into backslashes.
        api.downloadThumbnail("C:" + photo.substring("/tmp/SD0".length()).replace('/', '\\'), dest, new DownloadListener() {
            @Override
            protected void onSuccess(File file) {
                saved[0] = file;
            }
        });
        await(() -> saved[0] != null);
        // substring(9) strips the nine characters of /tmp/SD0/; the saved bytes must equal the
        // photo's bytes exactly.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(card, photo.substring(9)).toPath()), Files.readAllBytes(dest.toPath())));
    }

    /**
     * With the camera's cuttingData flag set, the download must end through onFinish without
     * onSuccess, and it must leave nothing at dest.
     */
    @Test
    public void aThumbnailCutShortIsNeitherReportedNorKept() throws Exception {
        String photo = takePhoto();
        camera.cuttingData = true;
        final File dest = new File(folder.getRoot(), "thumb/photo.jpg");
        final File[] saved = {null};
        // onFinish is the only signal the test waits on, because onSuccess must never fire here.
        final boolean[] finished = {false};
        api.downloadThumbnail("C:" + photo.substring("/tmp/SD0".length()).replace('/', '\\'), dest, new DownloadListener() {
            @Override
            protected void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            protected void onFinish(String name) {
                finished[0] = true;
            }
        });
        await(() -> finished[0]);
        assertNull(saved[0]);
        assertFalse(dest.exists());
    }

    /**
     * Deleting removes the file from the card; a second delete of the same path must come back
     * through onError.
     */
    @Test
    public void deletesAFileAndFailsForAMissingOne() throws Exception {
        String photo = takePhoto();
        Reply<AResBase> delete = new Reply<AResBase>() {};
        api.deleteFile(photo, delete);
        ok(delete);
        assertFalse(new File(card, photo.substring(9)).exists());
        Reply<AResBase> again = new Reply<AResBase>() {};
        api.deleteFile(photo, again);
        failed(again);
    }

    /**
     * Reads white balance and the ISO options, changes ISO to 800, then checks that
     * fetchAllSettings shows the change while video quality keeps its initial value.
     */
    @Test
    public void readsASettingItsOptionsAndAllSettingsAndChangesOne() throws Exception {
        Reply<AResSetting> wb = new Reply<AResSetting>() {};
        api.fetchSetting(EnumSetting.DT_WB, wb);
        assertEquals("auto", ok(wb).getParam());
        Reply<AResSettingOptions> options = new Reply<AResSettingOptions>() {};
        api.fetchSettingOptions(EnumSetting.DT_ISO, options);
        assertEquals("dt_iso", ok(options).getParam());
        assertTrue(options.result.getOptions().contains("800"));

        Reply<AResSetSetting> set = new Reply<AResSetSetting>() {};
        api.setSetting(EnumSetting.DT_ISO, "800", set);
        // fromType maps the reply's type string back to an enum, which must be the setting just
        // changed.
        assertEquals(EnumSetting.DT_ISO, EnumSetting.fromType(ok(set).getType()));
        Reply<AResAllSetting> all = new Reply<AResAllSetting>() {};
        api.fetchAllSettings(all);
        assertEquals("800", ok(all).getValue(EnumSetting.DT_ISO));
        assertEquals("S.Fine", all.result.getValue(EnumSetting.VIDEO_QUALITY));
    }

    /**
     * The camera starts on battery at level 80; setting its powerSource field to adapter must
     * change the reported source.
     */
    @Test
    public void readsTheBatteryLevelAndPowerSource() throws Exception {
        Reply<AResBatteryLevel> battery = new Reply<AResBatteryLevel>() {};
        api.fetchBatteryLevel(battery);
        assertEquals(EnumPowerSource.BATTERY, ok(battery).getPowerSource());
        assertEquals(80, battery.result.getBatteryLevel());
        camera.powerSource = "adapter";
        Reply<AResBatteryLevel> charging = new Reply<AResBatteryLevel>() {};
        api.fetchBatteryLevel(charging);
        assertEquals(EnumPowerSource.ADAPTER, ok(charging).getPowerSource());
    }

    /**
     * A first device-info request is answered normally. Once the camera stops answering, a second
     * request of the same type must end in onError instead of receiving the earlier reply.
     */
    @Test
    public void aRequestTheCameraDoesNotAnswerFailsAndIsNotHandedAnEarlierReply() throws Exception {
        Reply<AResDeviceInfo> info = new Reply<AResDeviceInfo>() {};
        api.fetchDeviceInfo(info);
        assertEquals("TWIN_A", ok(info).getCamera_type());
        assertEquals("1.0.0", info.result.getFw_version());
        camera.answering = false;
        Reply<AResDeviceInfo> unanswered = new Reply<AResDeviceInfo>() {};
        api.fetchDeviceInfo(unanswered);
        failed(unanswered);
    }

    @Test
    public void readsTheFreeSpace() throws Exception {
        Reply<AResParam> space = new Reply<AResParam>() {};
        api.fetchSpace(EnumSpace.FREE, space);
        // Compares in whole MiB: the card's bytes are divided twice by 1024 and the reply once, so
        // the reply is read as KiB. For example, 5368709120 bytes and a reply of 5242880 both give
        // 5120.
        assertEquals(card.getUsableSpace() / 1024 / 1024, Long.parseLong(ok(space).getParam()) / 1024);
    }

    @Test
    public void formatsTheCard() throws Exception {
        // A photo is taken first so DCIM holds something the format has to remove.
        takePhoto();
        Reply<AResBase> format = new Reply<AResBase>() {};
        api.formatStorage(format);
        ok(format);
        assertEquals(0, new File(card, "DCIM").list().length);
    }

    @Test
    public void putsTheCameraOnStandby() throws Exception {
        Reply<AResBase> power = new Reply<AResBase>() {};
        api.managePower(power);
        ok(power);
        assertEquals("cam_stb", camera.powerState);
    }

    /**
     * The Wi-Fi read returns a single text of key=value lines, SSID first, holding the values just
     * set.
     */
    @Test
    public void changesAndReadsTheCameraWifi() throws Exception {
        Reply<AResBase> set = new Reply<AResBase>() {};
        api.setWifiSetting("Twin_A_home", "87654321", set);
        ok(set);
        Reply<AResParam> get = new Reply<AResParam>() {};
        api.getWifiSetting(get);
        assertEquals("AP_SSID=Twin_A_home\nAP_PASSWD=87654321", ok(get).getParam());
    }

    @Test
    public void readsTheLensParameters() throws Exception {
        Reply<AResParam> lens = new Reply<AResParam>() {};
        api.getLensParam(lens);
        assertEquals(camera.lensParam, ok(lens).getParam());
    }

    /**
     * The push state reads pushing between start and stop, and idle after stop.
     */
    @Test
    public void setsTheRtmpAddressStartsAndStopsThePush() throws Exception {
        Reply<AResBase> address = new Reply<AResBase>() {};
        api.setRtmpServerAddr("rtmp://127.0.0.1/live/test", address);
        ok(address);
        Reply<AResBase> start = new Reply<AResBase>() {};
        api.startRtmpPush(start);
        ok(start);
        Reply<AResParam> pushing = new Reply<AResParam>() {};
        api.getRtmpState(pushing);
        assertEquals("pushing", ok(pushing).getParam());
        Reply<AResBase> stop = new Reply<AResBase>() {};
        api.stopRtmpPush(stop);
        ok(stop);
        Reply<AResParam> idle = new Reply<AResParam>() {};
        api.getRtmpState(idle);
        assertEquals("idle", ok(idle).getParam());
    }

    @Test
    public void aLowBatteryNotificationReachesItsListener() throws Exception {
        final Object[] heard = {null, null};
        api.addNotificationListener((notification, param, server) -> {
            heard[0] = notification;
            heard[1] = param;
        });
        // The camera's raw notification name must map to LOW_BATTERY_WARNING, and its param must
        // arrive as text.
        camera.notify("low_battery_warning", "5");
        await(() -> heard[0] != null);
        assertEquals(Notification.LOW_BATTERY_WARNING, heard[0]);
        assertEquals("5", heard[1]);
    }

    /**
     * The camera is set to send the notification together with the next reply. Neither may be
     * lost: the battery reply must still parse, and the notification must still reach the
     * listener.
     */
    @Test
    public void aReplyAndANotificationInOneReadAreBothHandled() throws Exception {
        final Object[] heard = {null};
        api.addNotificationListener((notification, param, server) -> heard[0] = notification);
        camera.notifyWithNextReply("low_battery_warning", "5");
        Reply<AResBatteryLevel> battery = new Reply<AResBatteryLevel>() {};
        api.fetchBatteryLevel(battery);
        assertEquals(80, ok(battery).getBatteryLevel());
        await(() -> heard[0] != null);
        assertEquals(Notification.LOW_BATTERY_WARNING, heard[0]);
    }
}
