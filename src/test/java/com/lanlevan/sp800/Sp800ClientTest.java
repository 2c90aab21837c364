/*
 * Runs Sp800Client against an Sp800Camera that serves a temporary folder as its card. The tests
 * cover storing settings at start-up, file listing and video info, deletion errors shown as
 * toasts, Wi-Fi changes, and a firmware upload followed by a power-off setting. setUp starts the
 * camera, then initialises the client with the Robolectric application before calling getInstance.
 * Tests place files on the card through cardFile, send requests through anonymous Reply
 * subclasses, and assert on replies, on the camera's fields, or on SharedPreferences.
 */
package com.lanlevan.sp800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;
import static testsupport.Reply.ok;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.sp800.entity.FileInfo;
import com.lanlevan.sp800.entity.SPFile;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.sp800.entity.Sp800SettingsResponse;
import com.lanlevan.sp800.entity.Sp800WifiConfig;
import com.lanlevan.sp800.protocol.Protocol;
import com.lanlevan.sp800.protocol.Sp800Protocol;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.Mp4Header;
import standin.Sp800Camera;
import testsupport.Reply;

@RunWith(RobolectricTestRunner.class)
public class Sp800ClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Sp800Camera camera;
    private Sp800Client client;
    private Application application;

    @Before
    public void setUp() throws Exception {
        camera = new Sp800Camera(folder.getRoot());
        camera.start();
        application = RuntimeEnvironment.getApplication();
        Sp800Client.init(application);
        client = Sp800Client.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        camera.stop();
    }

    /**
     * Resolves a camera path under the folder root and creates its parent directories, so tests
     * can write card files directly.
     */
    private File cardFile(String cameraPath) throws Exception {
        File file = new File(folder.getRoot(), cameraPath);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void startUpEnablesTheCameraAndStoresAllItsSettings() throws Exception {
        // The value 3 is seeded before the query, so the stored preferences can be checked for it
        // below.
        camera.settings.put(1009, 3);
        Reply<Sp800Response> enable = new Reply<Sp800Response>() {};
        client.setEnabled(true, enable);
        ok(enable);
        // The camera's enabled flag must change, not just the reply.
        assertTrue(camera.enabled);

        Reply<Sp800SettingsResponse> settings = new Reply<Sp800SettingsResponse>() {};
        client.queryAllSettings(settings);
        for (Map.Entry<Integer, Integer> entry : ok(settings).getSettings().entrySet()) {
            CameraSettings.getInstance().saveInt(entry.getKey(), entry.getValue());
        }
        // Saving goes to the sp800_camera_setting preferences, with one entry expected per camera
        // setting. The int 3 is stored as the string "3" under the key "1009".
        SharedPreferences stored = application.getSharedPreferences("sp800_camera_setting", Context.MODE_PRIVATE);
        assertEquals(camera.settings.size(), stored.getAll().size());
        assertEquals("3", stored.getString("1009", null));
    }

    @Test
    public void listsFilesAndReadsAVideosInfo() throws Exception {
        // The movie header written with 2000, 3840 and 1920 must be reported back as t:2 s, w:3840
        // and h:1920. The photo is 16 zero bytes.
        Files.write(cardFile("/CARDV/MOVIE/VID_0001.MP4").toPath(), Mp4Header.write(2000, 3840, 1920));
        Files.write(cardFile("/CARDV/PHOTO/IMG_0001.JPG").toPath(), new byte[16]);
        Reply<SPFile> list = new Reply<SPFile>() {};
        client.getFileList(list);
        List<SPFile.File> files = ok(list).getFiles();
        assertEquals(2, files.size());
        // The video must be listed first, and its HTTP path must be the file's full URL on the
        // camera's HTTP port.
        SPFile.File video = files.get(0);
        assertEquals("http://127.0.0.1:" + Sp800Camera.HTTP_PORT + "/CARDV/MOVIE/VID_0001.MP4", video.getHttpPath());
        Reply<FileInfo> info = new Reply<FileInfo>() {};
        client.getFileInfo(video.getHttpPath(), info);
        assertEquals("w:3840, h:1920, t:2 s", ok(info).info);
    }

    @Test
    public void deletesAFileAndAnErrorStatusReachesOnErrorWithItsMessage() throws Exception {
        File photo = cardFile("/CARDV/PHOTO/IMG_0001.JPG");
        Files.write(photo.toPath(), new byte[16]);
        Reply<Sp800Response> delete = new Reply<Sp800Response>() {};
        client.deleteFile("/CARDV/PHOTO/IMG_0001.JPG", delete);
        ok(delete);
        assertFalse(photo.exists());

        Reply<Sp800Response> again = new Reply<Sp800Response>() {};
        client.deleteFile("/CARDV/PHOTO/IMG_0001.JPG", again);
        // The failing delete is waited on through done. Error -1 maps to "No such file", and
        // handleError shows that text as a toast, which is read back through ShadowToast.
        await(() -> again.done);
        assertEquals(-1, again.error);
        assertEquals("No such file", Sp800Errors.getMessage(again.error));
        Sp800Errors.handleError(again.error);
        assertEquals("No such file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesAndAppliesTheCameraWifi() throws Exception {
        Reply<Sp800Response> ssid = new Reply<Sp800Response>() {};
        client.setWifiSsid("Sphere-home", ssid);
        Reply<Sp800Response> password = new Reply<Sp800Response>() {};
        // Only apply is waited on, so the config read depends on the SSID and password requests
        // having been handled first.
        client.setWifiPassword("87654321", password);
        Reply<Sp800Response> apply = new Reply<Sp800Response>() {};
        client.applyWifiSettings(apply);
        ok(apply);
        Reply<Sp800WifiConfig> config = new Reply<Sp800WifiConfig>() {};
        client.getWifiConfig(config);
        assertEquals("Sphere-home", ok(config).ssid);
        assertEquals("87654321", config.result.password);
    }

    @Test
    public void uploadsFirmwareToTheGivenPathAndSetsThePowerOff() throws Exception {
        File firmware = folder.newFile("fw.bin");
        byte[] bytes = "firmware 1.0.1".getBytes("UTF-8");
        Files.write(firmware.toPath(), bytes);
        Reply<FileInfo> upload = new Reply<FileInfo>() {};
        // The upload path comes from the camera. The post goes to that path with its last segment
        // removed, sending the file as a multipart field named uploadfile.
        client.queryUploadPath(upload);
        String path = ok(upload).path;

        RequestParams params = new RequestParams();
        params.put("uploadfile", firmware);
        // posted stays 0 until a callback runs, then becomes 1 on success or -1 on failure. await
        // waits for the change and the assertion checks for success.
        final int[] posted = {0};
        new AsyncHttpClient().post(path.substring(0, path.lastIndexOf("/")), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                posted[0] = 1;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                posted[0] = -1;
            }
        });
        await(() -> posted[0] != 0);
        assertEquals(1, posted[0]);
        // The uploaded bytes must land unchanged at FIRMWARE_FILE under the card root.
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder.getRoot(), Sp800Protocol.FIRMWARE_FILE).toPath()));

        // The camera's power-off setting is seeded with 3. After the request it must hold the
        // ordinal of POWEROFF_SETTING_MAX.
        camera.settings.put(Sp800Protocol.CMD_POWEROFF, 3);
        Reply<Sp800Response> powerOff = new Reply<Sp800Response>() {};
        client.setPowerOffSetting(Protocol.POWEROFF_SETTING.POWEROFF_SETTING_MAX, powerOff);
        ok(powerOff);
        assertEquals(Protocol.POWEROFF_SETTING.POWEROFF_SETTING_MAX.ordinal(), (int) camera.settings.get(Sp800Protocol.CMD_POWEROFF));
    }
}
