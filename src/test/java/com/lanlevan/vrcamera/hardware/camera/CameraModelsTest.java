/*
 * Tests how the app picks each camera model, connects to it, deletes files on it and builds viewer
 * scenes for it. Each model is a singleton ICamera. Connecting goes through NetControl as the
 * connecting screen uses it, with Wi-Fi faked through Robolectric shadows and a matching camera
 * server run over a temporary card folder, so the app's requests are answered locally. setUp
 * clears NetControl's cached instance and sets the Wi-Fi DHCP info so that every test starts from
 * the same network state, and tearDown releases the CameraApi singleton.
 */
package com.lanlevan.vrcamera.hardware.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import standin.AmbarellaCamera;
import standin.NovatekCamera;
import standin.Sp800Camera;

@RunWith(RobolectricTestRunner.class)
public class CameraModelsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application application;

    /** A camera model, the stand-in that answers it, and where its card keeps a photo. */
    private interface StandIn {
        /**
         * Starts the camera server for one model over a card folder and returns it, so that stop
         * can shut it down afterwards.
         */
        Object start(File card) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // NetControl keeps the system services of the application it first saw
        Field instance = NetControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a fresh NetControl
        // from this test's application.
        instance.set(null, null);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        CameraApi.getInstance().release();
    }

    /**
     * Fakes joining a Wi-Fi network. The SSID is stored wrapped in quotes, as Android reports it,
     * and the connectivity shadow marks Wi-Fi as connected, so NetControl sees a live network with
     * that name.
     */
    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Any server that is not an AmbarellaCamera is cast to NovatekCamera, so every other server
     * class used in the standIns arrays must be a NovatekCamera for the cast to hold.
     */
    private static void stop(Object standIn) throws Exception {
        if (standIn instanceof AmbarellaCamera) {
            ((AmbarellaCamera) standIn).stop();
        } else {
            ((NovatekCamera) standIn).stop();
        }
    }

    @Test
    public void aWifiNameSelectsItsModelAndAForeignOneNone() {
        // Each SSID pairs with the model at the same index. assertSame checks identity, so
        // getCamera must return the shared singleton rather than a copy.
        String[] ssids = {"SphereS-0001", "Sphere-0001", "TWIN-N0001", "Twin_A_0001", "X360_0001"};
        ICamera[] models = {SphereSCamera.getInstance(), Sphere800Camera.getInstance(), TwinN360Camera.getInstance(),
                TwinA360Camera.getInstance(), OtusCamera.getInstance()};
        for (int i = 0; i < ssids.length; i++) {
            joinWifi(ssids[i]);
            assertTrue(ssids[i], NetControl.getInstance().isConnectedToCamera());
            assertSame(ssids[i], models[i], NetControl.getInstance().getCamera());
        }
        // The camera chosen for the last SSID is cleared first, so the foreign network is judged
        // starting from no camera instead of keeping the previous model.
        NetControl.getInstance().setCamera(null);
        joinWifi("HomeNetwork");
        assertFalse(NetControl.getInstance().isConnectedToCamera());
        assertNull(NetControl.getInstance().getCamera());
    }

    /** Connects through NetControl as the connecting screen does; true when the camera was found. */
    private boolean connect(ICamera model) throws Exception {
        // found stays null until the listener reports. Only the failed-connect state or a found
        // camera sets it, and every other state is ignored, so the await below ends on one of
        // those two events.
        final Boolean[] found = {null};
        NetControl.getInstance().setStateListener(new NetControl.StateListener() {
            @Override
            public void onConnectStateChanged(NetControl.ConnectCameraState state) {
                if (state == NetControl.ConnectCameraState.WIFI_CONNECT_CAMERA_FAILED) {
                    found[0] = false;
                }
            }

            @Override
            public void onCameraFound(ICamera camera) {
                found[0] = true;
            }
        });
        NetControl.getInstance().setCamera(model);
        NetControl.getInstance().startConnect(application);
        await(() -> found[0] != null);
        return found[0];
    }

    @Test
    public void netControlConnectsEachModelAndReportsACameraThatDoesNotAnswer() throws Exception {
        // nothing to release yet
        NetControl.getInstance().releaseCamera();
        // No camera server is listening yet, so this connect must report failure.
        assertFalse(connect(SphereSCamera.getInstance()));

        ICamera[] models = {TwinA360Camera.getInstance(), SphereSCamera.getInstance(), TwinN360Camera.getInstance(),
                Sphere800Camera.getInstance(), OtusCamera.getInstance()};
        // standIns[i] starts the server that answers models[i]. The SphereS and TwinN360 models
        // share one server class.
        StandIn[] standIns = {card -> new AmbarellaCamera(card).start(), card -> new NovatekCamera(card).start(),
                card -> new NovatekCamera(card).start(), card -> new Sp800Camera(card).start(), card -> new standin.OtusCamera(card).start()};
        for (int i = 0; i < models.length; i++) {
            // Each model gets a fresh empty card folder, and the finally block stops its server,
            // so servers never overlap from one model to the next.
            Object standIn = standIns[i].start(folder.newFolder());
            try {
                assertTrue(models[i].getDisplayName(), connect(models[i]));
            } finally {
                stop(standIn);
            }
        }
    }

    @Test
    public void aSphereSWhoseFreeSpaceQueryFailedOnceConnectsOnTheNextTry() throws Exception {
        // The flag makes the fault happen only once. The first free-space query gets an empty
        // reply and sets the flag, and later queries go to the normal handler.
        final boolean[] failed = {false};
        NovatekCamera standIn = new NovatekCamera(folder.newFolder()) {
            @Override
            protected String handle(int cmd, Map<String, String> query, String path) throws IOException {
                if (cmd == Protocol.CMD_FREE_SPACE && !failed[0]) {
                    failed[0] = true;
                    // an empty reply, which the app cannot read
                    return "";
                }
                return super.handle(cmd, query, path);
            }
        }.start();
        try {
            // The first connect fails on the unreadable reply. The second, made with the same
            // singleton model, must succeed, which means nothing left over from the failed attempt
            // may block a retry.
            assertFalse(connect(SphereSCamera.getInstance()));
            assertTrue(connect(SphereSCamera.getInstance()));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void anOtusCameraStartsWithoutACallback() {
        // Passes a null callback; the test passes as long as start does not throw.
        OtusCamera.getInstance().start(application, null);
    }

    @Test
    public void deletingThroughEachModelRemovesTheFileFromItsCamera() throws Exception {
        ICamera[] models = {TwinA360Camera.getInstance(), SphereSCamera.getInstance(), TwinN360Camera.getInstance(),
                Sphere800Camera.getInstance(), OtusCamera.getInstance()};
        StandIn[] standIns = {card -> new AmbarellaCamera(card).start(), card -> new NovatekCamera(card).start(),
                card -> new NovatekCamera(card).start(), card -> new Sp800Camera(card).start(), card -> new standin.OtusCamera(card).start()};
        // cameraPaths are the paths each model's camera reports, and cardPaths are where the same
        // photo lies inside the card folder. The first model's camera path adds a /tmp/SD0/ prefix
        // to its card path, the next three add only a leading slash, and the last is identical to
        // its card path.
        String[] cameraPaths = {"/tmp/SD0/DCIM/100MEDIA/IMG_0001.JPG", "/CARDV/PHOTO/IMG_0001.JPG", "/CARDV/PHOTO/IMG_0001.JPG",
                "/CARDV/PHOTO/IMG_0001.JPG", "snapshots/img_0001.jpg"};
        String[] cardPaths = {"DCIM/100MEDIA/IMG_0001.JPG", "CARDV/PHOTO/IMG_0001.JPG", "CARDV/PHOTO/IMG_0001.JPG",
                "CARDV/PHOTO/IMG_0001.JPG", "snapshots/img_0001.jpg"};
        for (int i = 0; i < models.length; i++) {
            File card = folder.newFolder();
            File photo = new File(card, cardPaths[i]);
            photo.getParentFile().mkdirs();
            // One byte is enough, since only whether the file still exists is checked after the
            // delete.
            Files.write(photo.toPath(), new byte[]{1});
            Object standIn = standIns[i].start(card);
            try {
                CameraFile file = new CameraFile();
                file.setName(photo.getName());
                file.setPathInCamera(cameraPaths[i]);
                final boolean[] deleted = {false};
                models[i].deleteFile(file, new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        deleted[0] = true;
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                // onFailure sets nothing, so a failed delete shows up only through this await.
                await(() -> deleted[0]);
                assertFalse(models[i].getDisplayName(), photo.exists());
            } finally {
                stop(standIn);
            }
        }
    }

    @Test
    public void eachModelBuildsItsLivePhotoAndVideoScenes() {
        ICamera[] models = {SphereSCamera.getInstance(), Sphere800Camera.getInstance(), TwinN360Camera.getInstance(),
                TwinA360Camera.getInstance(), OtusCamera.getInstance()};
        // The expected live stream URLs by model: the first three share one URL, TwinA360 uses
        // /live and Otus uses /live1.sdp. devices holds the number that each model's scene must
        // quote.
        String[] live = {"rtsp://127.0.0.1/XXX.mov", "rtsp://127.0.0.1/XXX.mov", "rtsp://127.0.0.1/XXX.mov",
                "rtsp://" + "127.0.0.1" + "/live", "rtsp://127.0.0.1/live1.sdp"};
        int[] devices = {11, 1, 2002, 2002, 101};
        CameraApi.getInstance();
        // The socket server IP is set to the address the expected URLs use, after CameraApi has
        // been created.
        com.lanlevan.ambarella.SocketManager.setServerIp("127.0.0.1");
        for (int i = 0; i < models.length; i++) {
            String name = models[i].getDisplayName();
            String scene = models[i].buildRtspScene();
            // Two spacings of the video attribute are accepted, because the models' scene builders
            // do not write it the same way.
            assertTrue(name + scene, scene.contains("type='video' url='" + live[i] + "'") || scene.contains("type = 'video' url ='" + live[i] + "'"));
            assertTrue(name + scene, scene.contains("'" + devices[i] + "'"));
            assertTrue(name, models[i].buildSphereScene("http://127.0.0.1/a.jpg?x=1&y=2").contains("sphere"));
            // The & in the image URL must appear as &amp; in the scene markup, while the plain URL
            // is passed in.
            assertTrue(name, models[i].buildSphereScene("http://127.0.0.1/a.jpg?x=1&y=2").contains("http://127.0.0.1/a.jpg?x=1&amp;y=2"));
            assertTrue(name, models[i].buildVideoScene("http://127.0.0.1/v.mp4").contains("http://127.0.0.1/v.mp4"));
        }
    }

    @Test
    public void aLocalFilesCameraTypeIsFoundFromItsName() {
        ICamera[] models = {SphereSCamera.getInstance(), Sphere800Camera.getInstance(), TwinN360Camera.getInstance(),
                TwinA360Camera.getInstance(), OtusCamera.getInstance()};
        for (ICamera model : models) {
            // A display name followed by a date and time suffix must resolve to that model's type
            // id, and the id must map back to the same singleton.
            int type = CameraFinder.getTypeIdFromName(model.getDisplayName() + "_20170101_120000.jpg");
            assertEquals(model.getDisplayName(), model.getTypeId(), type);
            assertSame(model, CameraFinder.findCameraByType(type));
        }
        // A name without a model prefix gives type 2, and an empty name gives -1.
        assertEquals(2, CameraFinder.getTypeIdFromName("IMG_0001.jpg"));
        assertEquals(-1, CameraFinder.getTypeIdFromName(""));
    }
}
