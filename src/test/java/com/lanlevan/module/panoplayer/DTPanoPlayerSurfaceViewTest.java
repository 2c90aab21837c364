/*
 * Drives the pano player surface view with real scene XML, generated image and video files, and
 * its plugins. Every listener callback is recorded as a string in heard, so tests can wait for
 * callbacks and assert their order. A callback that arrives off the main looper is recorded with a
 * leading !, so checking that no entry starts with it proves main-thread delivery. Other tests
 * parse the camera scene templates and calibration text straight into the scene model.
 */
package com.lanlevan.module.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.graphics.Bitmap;
import android.os.Looper;

import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.OtusCamera;
import com.lanlevan.vrcamera.hardware.camera.RicohThetaCamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinN360Camera;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.hotpot.view.Impl.HotpotDefaultStyleView;
import com.player.panoplayer.hotpot.view.Impl.HotpotGraphicStyleView;
import com.player.panoplayer.plugin.CubePlugin;
import com.player.panoplayer.plugin.Video4Plugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.vr.DetuVrConfig;
import com.player.vr.model.Hotspot;
import com.player.vr.model.ImageConfig;
import com.player.vr.model.SceneConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Mp4Header;

@RunWith(RobolectricTestRunner.class)
public class DTPanoPlayerSurfaceViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DTPanoPlayerSurfaceView view;
    /** What the player view told its listener, in order; "!" marks a call off the main thread. */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * When set, onLoading passes this text to the current image's parseAnnotation, as if
     * calibration were read while the scene loads.
     */
    private String calibrationOnLoading;
    /**
     * Kept so a second player view can report into the same heard list.
     */
    private PanoPlayerListener listener;

    @Before
    public void setUp() {
        view = new DTPanoPlayerSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setPanoPlayerListener(listener = new PanoPlayerListener() {
            public void onLoading() {
                hear("loading");
                // Parsing happens inside the loading callback, before loaded, so a later
                // getCalibration can be checked against the same text.
                if (calibrationOnLoading != null) {
                    view.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(calibrationOnLoading);
                }
            }

            public void onLoaded() {
                hear("loaded");
            }

            public void onPlayerError(PanoPlayer.PanoPlayerErrorCode code) {
                hear("error " + code);
            }

            public void onPanoEvent(SceneConfig scene) {
            }

            public void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus status) {
                hear(status.name());
            }

            public void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus status) {
                hear("video error " + status);
            }

            public void onProgressChanged(int position, int buffered, int duration) {
                // buffered is left out, so entries read as position then duration, for example
                // progress 2500 3000.
                hear("progress " + position + " " + duration);
            }
        });
    }

    private void hear(String what) {
        // Looper.myLooper is null on a thread without a looper, which also counts as off the main
        // thread.
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? what : "!" + what);
    }

    private boolean heard(String prefix) {
        // A synchronizedList must be locked by hand while iterating, because callbacks can add
        // entries at the same time.
        synchronized (heard) {
            for (String s : heard) {
                if (s.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A 64x32 photo on the card, shown through the SphereS camera's scene. */
    private void playPhoto() throws Exception {
        // The png is a blank 64x32 RGB image; the helper returns only after loaded has been heard.
        File photo = folder.newFile("pano.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", photo);
        view.playXmlContent(new SphereSCamera().buildSphereScene("file://" + photo.getPath()));
        await(() -> heard("loaded"));
    }

    @Test
    public void photoSceneLoadsOnTheMainThreadWithItsImageSize() throws Exception {
        playPhoto();
        // Exactly these two entries, with no ! prefix and no error, means both callbacks came on
        // the main thread.
        assertEquals("[loading, loaded]", heard.toString());
        assertEquals(64, view.getSouthWidth());
        assertEquals(32, view.getSouthHeight());
    }

    @Test
    public void videoSceneInitsProgressesSeeksAndFinishes() throws Exception {
        File video = folder.newFile("clip.mp4");
        // A clip whose progress duration reads 3000 and whose frames are 128 wide, so a seek to
        // 2500 lands near the end.
        Files.write(video.toPath(), Mp4Header.write(3000, 128, 64));
        view.playXmlContent(new SphereSCamera().buildVideoScene("file://" + video.getPath()));
        await(() -> heard("progress") && heard("loaded"));
        assertTrue(heard.toString(), heard.contains("VIDEO_STATUS_PLAYING"));
        assertEquals(128, view.getSouthWidth());

        // The seek must show up as a progress of 2500. Playback must then finish with a final
        // progress of 3000, and no callback may come off the main thread.
        view.seekVideo(2500);
        await(() -> heard.contains("progress 2500 3000"));
        await(() -> heard.contains("VIDEO_STATUS_FINISH"));
        assertTrue(heard.toString(), heard.contains("progress 3000 3000") && !heard("!"));
    }

    /** A seek asked for before the video has opened is where it plays from, in either player view. */
    @Test
    public void aSeekBeforeTheVideoOpensIsWhereItPlaysFrom() throws Exception {
        File video = folder.newFile("clip.mp4");
        Files.write(video.toPath(), Mp4Header.write(3000, 128, 64));
        String scene = new SphereSCamera().buildVideoScene("file://" + video.getPath());
        // The seek comes before playXmlContent, while no video is open, so the first progress
        // entry must already read 2500.
        view.seekVideo(2500);
        view.playXmlContent(scene);
        await(() -> heard.contains("VIDEO_STATUS_FINISH"));
        synchronized (heard) {
            for (String s : heard) {
                if (s.startsWith("progress")) {
                    assertEquals(heard.toString(), "progress 2500 3000", s);
                    break;
                }
            }
        }

        heard.clear();
        // The same check through the proxy view, which wraps a second surface view and reuses
        // listener after heard is cleared.
        PanoPlayerView other = PanoPlayerView.createProxy(RuntimeEnvironment.getApplication(),
                new DTPanoPlayerSurfaceView(RuntimeEnvironment.getApplication(), null));
        other.setListener(listener);
        other.seekTo(2500);
        other.playXmlContent(scene);
        await(() -> heard.contains("VIDEO_STATUS_FINISH"));
        assertTrue(heard.toString(), heard.contains("progress 2500 3000") && !heard("!"));
    }

    @Test
    public void viewModesGyroAndMountDirectionReachThePlayer() throws Exception {
        playPhoto();
        PanoPlayer player = view.getPanoPlayer();
        for (ViewMode mode : ViewMode.values()) {
            // Each ViewMode must reach both the player and the view's own record of the current
            // mode.
            view.applyCameraView(SphereSCamera.TYPE_SPHERE_S, mode, true);
            assertEquals(mode, player.getViewMode());
            assertEquals(mode, view.getCurrentViewMode());
        }
        view.setGyroEnable(true);
        assertTrue(player.isGyroEnable());

        ImageConfig image = player.getCurrentPanoramaData().image;
        view.setCameraDirection(SphereSCamera.TYPE_SPHERE_S, DTPanoPlayerSurfaceView.SphereDirection.Down);
        assertEquals(180f, image.pitch, 0);
        assertEquals(180f, image.yawOffset, 0);
        // The loop above leaves the last ViewMode value selected, which the check below expects to
        // be VR. A forward mount must keep that mode while turning the horizontal look-at to 180.
        view.setCameraDirection(SphereSCamera.TYPE_SPHERE_S, DTPanoPlayerSurfaceView.SphereDirection.Forward);
        assertEquals(-90f, image.yawOffset, 0);
        // VR looks back along the lens axis of a forward mount, and the mode stays as chosen
        assertEquals(ViewMode.VIEWMODE_VR, player.getViewMode());
        assertEquals(180f, player.getHLookAt(), 0);
        view.setCameraDirection(SphereSCamera.TYPE_SPHERE_S, DTPanoPlayerSurfaceView.SphereDirection.Up);
        assertEquals(0f, image.yawOffset, 0);
        assertEquals(0f, player.getHLookAt(), 0);

        // a reload keeps the chosen mount direction
        view.setCameraDirection(SphereSCamera.TYPE_SPHERE_S, DTPanoPlayerSurfaceView.SphereDirection.Down);
        heard.clear();
        view.restart();
        await(() -> heard("loaded"));
        // Read again through getCurrentPanoramaData, so the check sees the reloaded scene's image
        // rather than the one held before the reload.
        assertEquals(180f, player.getCurrentPanoramaData().image.yawOffset, 0);
    }

    @Test
    public void screenshotHasTheViewsSize() throws Exception {
        // A 320x240 layout sets the size the screenshot must match, and the callback must run on
        // the main thread.
        view.layout(0, 0, 320, 240);
        final Bitmap[] shot = new Bitmap[1];
        view.requestScreenShot(new IScreenShot() {
            public void onGetScreenShot(Bitmap bitmap) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                shot[0] = bitmap;
            }
        });
        await(() -> shot[0] != null);
        assertEquals(320, shot[0].getWidth());
        assertEquals(240, shot[0].getHeight());
    }

    @Test
    public void calibrationReadWhileLoadingIsGivenBack() throws Exception {
        // One lens group: centre 30,17, radius 14, measured on 64x32, field of view 200.0, yaw
        // 1.5, pitch -2.0, roll 90.0. The view must hand back the exact text.
        calibrationOnLoading = "5_30_17_14_64_32_200.0_1.5_-2.0_90.0";
        playPhoto();
        assertEquals(calibrationOnLoading, view.getCalibration());
    }

    @Test
    public void emptyOrBrokenSceneReachesTheErrorCallback() throws Exception {
        view.playXmlContent("<DetuVr><settings init='pano1' initmode='default' enablevr='false' title=''/>"
                + "<scenes></scenes></DetuVr>");
        // The first scene list is empty and the second XML is cut off. Each must give loading and
        // then the data-is-empty error; waiting for four entries covers both, and the order shows
        // both loadings came before either error.
        view.playXmlContent("<DetuVr><scenes>");
        await(() -> heard.size() == 4);
        assertEquals("[loading, loading, error PANO_PLAY_MANAGER_DATA_IS_EMPTY, error PANO_PLAY_MANAGER_DATA_IS_EMPTY]",
                heard.toString());
    }

    /** Every camera's own scene template reads into the scene model. */
    @Test
    public void everyCameraSceneTemplateParses() {
        // Every camera class builds a sphere scene from the same file URL; its class name labels
        // any failed assertion.
        ICamera[] cameras = {new Sphere800Camera(), new SphereSCamera(), TwinA360Camera.getInstance(),
                new TwinN360Camera(), new OtusCamera(), RicohThetaCamera.getInstance()};
        for (ICamera camera : cameras) {
            DetuVrConfig config = DetuVrConfig.fromXml(camera.buildSphereScene("file:///card/a.jpg"));
            assertNotNull(camera.getClass().getSimpleName(), config);
            ImageConfig image = config.scenes.scenes.get(0).image;
            assertEquals("sphere", image.type);
            assertEquals("file:///card/a.jpg", image.url);
            // The parsed image's device must equal the code the camera itself reports.
            assertEquals(camera.getClass().getSimpleName(), camera.getDeviceCode(), image.device);
        }
    }

    private static SceneConfig scene(String xml) {
        return DetuVrConfig.fromXml(xml).scenes.scenes.get(0);
    }

    /** A video plugin given a second scene plays that scene's video alone. */
    @Test
    public void aSecondSceneFreesTheFirstScenesVideo() throws Exception {
        File first = folder.newFile("a.mp4");
        File second = folder.newFile("b.mp4");
        // Durations of 60000 and 90000: any entry holding 60000 after the switch could only come
        // from the first video.
        Files.write(first.toPath(), Mp4Header.write(60000, 128, 64));
        Files.write(second.toPath(), Mp4Header.write(90000, 128, 64));
        view.playXmlContent(new SphereSCamera().buildVideoScene("file://" + first.getPath()));
        await(() -> heard("progress"));
        VideoPlugin plugin = (VideoPlugin) view.getPanoPlayer().getCurPlugin();
        // Hands the running plugin the second scene directly, then idles the main looper so the
        // work it posted runs before heard is cleared.
        plugin.SetPanoData(scene(new SphereSCamera().buildVideoScene("file://" + second.getPath())));
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        // Eight fresh callbacks give any leftover first-video progress time to appear.
        await(() -> heard.size() >= 8);
        assertFalse(heard.toString(), heard.toString().contains(" 60000"));
    }

    /** A four-part video loads from its four files; a cube with missing faces reports the failure. */
    @Test
    public void fourPartVideoLoadsAndMissingCubeFacesAreAnError() throws Exception {
        // A photo is played first so the player holds a loaded scene before the plugins are built
        // on it.
        playPhoto();
        for (int i = 0; i < 4; i++) {
            Files.write(folder.newFile("v_" + i + ".mp4").toPath(), Mp4Header.write(3000, 128, 64));
        }
        heard.clear();
        Video4Plugin video = new Video4Plugin(view.getPanoPlayer());
        // The %s pattern in the URL matches the v_0 to v_3 files written above.
        video.SetPanoData(scene(new SphereSCamera().buildVideoScene("file://" + folder.getRoot() + "/v_%s.mp4")));
        // Each poll of the wait runs one draw pass, so the plugin keeps being drawn until loaded
        // is heard.
        await(() -> {
            video.startdraw();
            video.enddraw();
            return heard("loaded");
        });
        video.DisablePlugin();

        CubePlugin cube = new CubePlugin(view.getPanoPlayer());
        cube.EnablePlugin();
        // No c_ files exist, so loading the cube faces must end in PANO_IMAGE_LOAD_ERROR.
        cube.SetPanoData(scene(new SphereSCamera().buildSphereScene("file://" + folder.getRoot() + "/c_%s.jpg")));
        await(() -> heard("error PANO_IMAGE_LOAD_ERROR"));
    }

    /** A graphic hotspot with no type, and an icon hotspot with only a right image, still build and size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hotspotsWithoutTypeOrRowShow() {
        Hotspot graphic = new Hotspot();
        graphic.styleArg = "{}";
        // Four points as x,y pairs split by |, with no type given in styleArg; rendering with a
        // null argument must not throw.
        graphic.label = "0,0|10,0|0,10|10,10";
        new HotpotGraphicStyleView(view.getPanoPlayer(), graphic).HotRender(null);

        Hotspot icon = new Hotspot();
        icon.styleArg = "{'bgr':'file:///none/r.png','h':5}";
        HotpotDefaultStyleView iconView = new HotpotDefaultStyleView(view.getPanoPlayer(), icon);
        // Width before any image has loaded; delivering a 40x20 bitmap must make it grow.
        int ringOnly = iconView.sw;
        iconView.onLoadingComplete("file:///none/r.png", null, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertTrue(ringOnly + " -> " + iconView.sw, iconView.sw > ringOnly);
    }

    /** Two-lens calibration text fills both circles before the lens turns; the default scene is filled in. */
    @Test
    public void twoLensCalibrationAndDefaultSceneRead() {
        ImageConfig image = new ImageConfig();
        image.device = ImageConfig.TYPE_INSTA360;
        // Two nine-number groups after the tag. Lens 0 has centre 30,17 and pitch -2, lens 1 has
        // centre 90,17 and pitch 0, and both were measured on 64x32 with field of view 200.
        image.annotationData = "5_30_17_14_64_32_200_1.5_-2_90_90_17_14_64_32_200_0_0_90";
        image.applyBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        // 88 and -90 are the values after applyBitmap, not the raw pitches -2 and 0 from the text.
        assertEquals(88f, image.points.get(0).pitch, 0);
        assertEquals(-90f, image.points.get(1).pitch, 0);

        DetuVrConfig config = new DetuVrConfig().createDefault();
        SceneConfig scene = config.scenes.scenes.get(0);
        // The default scene is the one settings.init names, and no % placeholder is left in its
        // name or image URL.
        assertEquals(config.settings.init, scene.name);
        assertFalse(scene.name + scene.image.url, (scene.name + scene.image.url).contains("%"));
    }
}
