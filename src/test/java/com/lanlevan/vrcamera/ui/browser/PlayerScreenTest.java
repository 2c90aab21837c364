/*
 * Drives the photo, video and screencap player screens under Robolectric against a NovatekCamera
 * HTTP server started over a temporary card folder. Each test builds its input in one of two ways:
 * a CameraFile whose URL points at a file written on the card, or a DataFileList row inserted into
 * the app database over a file in the download dir. It then opens a screen with source, data and
 * camera extras and checks loading, playback, view settings, info, delete, download, export and
 * share. Every controller goes into opened so tearDown can end each screen before the server
 * stops. The static AppHelper helpers are nulled so nothing carries into the next test.
 */
package com.lanlevan.vrcamera.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper.DataFileList;
import com.lanlevan.vrcamera.application.network.NetUserCloud;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.player.panoplayer.ViewMode;
import com.player.vr.model.ImageConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Mp4Header;
import standin.NovatekCamera;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * JUnit deletes this folder and the card inside it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent and every inserted database row carries this same camera type, so the players
     * and the stored rows agree on SphereS.
     */
    private final int type = SphereSCamera.TYPE_SPHERE_S;
    private File card;
    private NovatekCamera standIn;
    /**
     * Every controller a test opens, through open or by hand, is added here so tearDown can pause,
     * stop and destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new empty card, so files from an earlier test never appear, and the
        // server is running before any screen asks it for a file.
        card = folder.newFolder("card");
        standIn = new NovatekCamera(card).start();
    }

    @After
    public void tearDown() throws Exception {
        // the players' media threads end with the screens
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        standIn.stop();
        // AppHelper keeps these helpers in static fields; nulling them by reflection keeps this
        // test's helpers and database out of the next test.
        for (String helper : new String[]{"instance", "cloudHelper", "uploadHelper", "importHelper"}) {
            Field field = AppHelper.class.getDeclaredField(helper);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Encodes an all-black width x height JPEG through a temp file and returns its bytes; the
     * players read the size back, so jpeg(64, 32) must give a south width of 64.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Files.readAllBytes(file.toPath());
    }

    /** A file on the stand-in's card, as the camera album lists it. */
    private CameraFile onCamera(String path, byte[] content) throws Exception {
        // path starts with '/', so the same string places the file under the card and, appended to
        // the server's address, gives its URL, e.g. /CARDV/PHOTO/IMG_0001.JPG.
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        CameraFile cameraFile = new CameraFile();
        cameraFile.setName(file.getName());
        cameraFile.setHttpPath("http://127.0.0.1:" + NovatekCamera.HTTP_PORT + path);
        // Playback uses the same HTTP address as the file itself.
        cameraFile.setPlaybackUrl(cameraFile.getHttpPath());
        cameraFile.setPathInCamera(path);
        // The size is the byte count as a decimal string; the info popup test parses it back and
        // formats it.
        cameraFile.setSize(String.valueOf(content.length));
        cameraFile.setCreateTimeWithCode(1500000000000L);
        return cameraFile;
    }

    /** A file imported to the phone, as the captured list hands it to the players. */
    private DataFileList onPhone(String name, byte[] content) throws Exception {
        // The file goes in the download dir under its own name; with null content nothing is
        // written, so the row points at a missing file, which the missing-photo case relies on.
        File file = new File(CameraFileMapper.getDownloadDir(), name);
        if (content != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
        }
        CameraFile cameraFile = new CameraFile();
        cameraFile.setName(name);
        // file.length() is 0 when the file does not exist, so a missing file is stored with size
        // "0".
        cameraFile.setSize(String.valueOf(file.length()));
        // After inserting, the row is looked up by name in getAllFiles so the players get the row
        // as stored; if no row matches, an AssertionError names the file.
        AppHelper.getInstance().getFileListHelper().insert(new DataFileList(type, "", null, cameraFile, file.getPath(), null));
        for (DataFileList item : AppHelper.getInstance().getFileListHelper().getAllFiles()) {
            if (item.getFile().getName().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * setup runs the screen through create, start and resume. Tests pass source 0 with a camera
     * file, 1 with a phone row and 2 with cloud info; the camera extra is always this test's type.
     */
    private <T extends Activity> T open(Class<T> screen, int source, Serializable data) {
        Intent intent = new Intent(app, screen).putExtra("source", source).putExtra("data", data).putExtra("camera", type);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Only INVISIBLE counts as loaded; a logo still VISIBLE, or GONE, does not.
     */
    private static boolean loaded(Activity screen) {
        return screen.findViewById(R.id.logo_loading).getVisibility() == View.INVISIBLE;
    }

    /** Taps the view with this id in the popup or dialog shown last. */
    private static void tapInPopup(int id) {
        // Uses the latest popup window the application shadow recorded, so the menu or settings
        // popup holding id must be the one opened just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static void tapInDialog(String text) {
        // Pending main-thread work runs first so the dialog shown by the previous click exists
        // before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text, clicking the
     * first match; returns false when nothing matches, which tapInDialog ignores, so a wrong label
     * fails at a later assertion.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first recorded broadcast whose action equals the string resource; throws with
     * that string when none was sent.
     */
    private Intent told(int action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(app.getString(action))) {
                return intent;
            }
        }
        throw new AssertionError(app.getString(action));
    }

    /**
     * getNextStartedActivity consumes the start it returns, so each call sees a different start.
     */
    private Intent lastStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void cameraAndLocalPhotosLoadAndAMissingOneCloses() throws Exception {
        // Source 0 loads the photo by URL from the server; the 64-pixel width of the JPEG shows up
        // as the pano view's south width.
        ActivityPanoPlayer camera = open(ActivityPanoPlayer_.class, 0, onCamera("/CARDV/PHOTO/IMG_0001.JPG", jpeg(64, 32)));
        await(() -> loaded(camera));
        assertEquals("IMG_0001.JPG", camera.getTitle().toString());
        assertEquals(64, camera.panoView.getSouthWidth());

        ActivityPanoPlayer local = open(ActivityPanoPlayer_.class, 1, onPhone("IMG_0002.JPG", jpeg(80, 40)));
        await(() -> loaded(local));
        assertEquals(80, local.panoView.getSouthWidth());

        // The row's file was never written, so the screen toasts not_exist and is finishing right
        // after setup, with no await.
        ActivityPanoPlayer missing = open(ActivityPanoPlayer_.class, 1, onPhone("IMG_0003.JPG", null));
        assertEquals(app.getString(R.string.not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void cameraAndLocalVideosPlayPauseSeekAndReplay() throws Exception {
        ActivityVideoPlayer screen = open(ActivityVideoPlayer_.class, 0,
                onCamera("/CARDV/MOVIE/VID_0001.MP4", Mp4Header.write(1500, 128, 64)));
        // The seek bar max must match the 1500 ms header before the toggle is clicked; once
        // checked, the progress must not move over 200 ms of real time.
        await(() -> loaded(screen) && screen.seekBar.getMax() == 1500);
        screen.playToggle.performClick();
        assertTrue(screen.playToggle.isChecked());
        int paused = screen.seekBar.getProgress();
        Thread.sleep(200);
        // Idling the main looper runs any progress update posted during the sleep before the
        // comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, screen.seekBar.getProgress());

        // setProgress alone is not a user seek; calling onStopTrackingTouch makes the screen's
        // listener seek to 1400 ms, which the time view shows as 00:01.
        screen.seekBar.setProgress(1400);
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar);
        await(() -> "00:01".equals(screen.currentTimeView.getText().toString()));
        // Unchecking resumes playback from 1400 ms, so the last 100 ms run out and the end state
        // follows.
        screen.playToggle.performClick();
        assertFalse(screen.playToggle.isChecked());
        // the end shows the replay panel, which plays the video again
        await(() -> screen.playToggle.isChecked() && screen.seekBar.getProgress() == 1500);
        tapInPopup(R.id.tv_replay);
        // Replay unchecks the toggle and starts again from below the 1500 ms end.
        await(() -> !screen.playToggle.isChecked() && screen.seekBar.getProgress() < 1500);

        ActivityVideoPlayer local = open(ActivityVideoPlayer_.class, 1,
                onPhone("VID_0002.MP4", Mp4Header.write(1000, 128, 64)));
        // A 1000 ms phone video gives a total time of 00:01.
        await(() -> loaded(local) && "00:01".equals(local.totalTimeView.getText().toString()));
    }

    @Test
    public void viewModeGyroAndMountDirectionChangeTheView() throws Exception {
        ActivityPanoPlayer screen = open(ActivityPanoPlayer_.class, 0, onCamera("/CARDV/PHOTO/IMG_0001.JPG", jpeg(64, 32)));
        await(() -> loaded(screen));
        // The mode button opens a popup whose little-planet option changes the view mode at once,
        // with no await.
        screen.findViewById(R.id.ib_mode).performClick();
        tapInPopup(R.id.rb_mode_planet);
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, screen.panoView.getCurrentViewMode());

        screen.findViewById(R.id.ib_settings).performClick();
        // Both the gyro option and the mount direction sit in the settings popup, so two taps
        // follow one open.
        tapInPopup(R.id.rb_GyroOpen);
        assertTrue(screen.panoView.getPanoPlayer().isGyroEnable());
        // The down-mount option turns the image: pitch and yaw offset must each be exactly 180
        // degrees.
        tapInPopup(R.id.rb_direction_sphere800_down);
        ImageConfig image = screen.panoView.getPanoPlayer().getCurrentPanoramaData().image;
        assertEquals(180f, image.pitch, 0);
        assertEquals(180f, image.yawOffset, 0);
    }

    /** A live stream plays the scene fetched from its URL and takes a view mode. */
    @Test
    public void aLiveStreamLoadsAndTakesAViewMode() throws Exception {
        // The scene text from SphereSCamera is written to the card so the server returns it at
        // /live.xml.
        Files.write(new File(card, "live.xml").toPath(), SphereSCamera.getInstance().buildRtspScene().getBytes(StandardCharsets.UTF_8));
        // Source 4 takes a live_url instead of data, so open cannot be used; the controller is
        // still added to opened for tearDown.
        Intent intent = new Intent(app, ActivityPanoPlayer_.class).putExtra("source", 4)
                .putExtra("live_url", "http://127.0.0.1:" + NovatekCamera.HTTP_PORT + "/live.xml");
        ActivityController<ActivityPanoPlayer_> controller = Robolectric.buildActivity(ActivityPanoPlayer_.class, intent).setup();
        opened.add(controller);
        ActivityPanoPlayer screen = controller.get();
        await(() -> loaded(screen));
        screen.findViewById(R.id.ib_mode).performClick();
        tapInPopup(R.id.rb_mode_planet);
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, screen.panoView.getCurrentViewMode());
    }

    @Test
    public void aScreenshotIsSavedInTheAppsFolder() throws Exception {
        ActivityPanoPlayer screen = open(ActivityPanoPlayer_.class, 0, onCamera("/CARDV/PHOTO/IMG_0001.JPG", jpeg(64, 32)));
        await(() -> loaded(screen));
        // The right item opens a menu whose snapshot option saves a PNG into the output dir, named
        // after the photo followed by '-'.
        screen.getRightItem().performClick();
        tapInPopup(R.id.tv_snapShot);
        await(() -> app.getString(R.string.saveSuccess).equals(ShadowToast.getTextOfLatestToast()));
        String[] shots = CameraFileMapper.getOutputDir().list();
        // Exactly one file is expected, so the output dir must hold nothing else from this test.
        assertEquals(1, shots.length);
        assertTrue(shots[0], shots[0].startsWith("IMG_0001.JPG-") && shots[0].endsWith(".png"));
    }

    /** Opened before the video has loaded, the popup gets the resolution once it has. */
    @Test
    public void theInfoPopupShowsNameTimeSizeAndResolution() throws Exception {
        CameraFile video = onCamera("/CARDV/MOVIE/VID_0001.MP4", Mp4Header.write(3000, 128, 64));
        View info;
        synchronized (standIn) { // the stand-in holds the video back until the popup is open
            ActivityVideoPlayer screen = open(ActivityVideoPlayer_.class, 0, video);
            screen.getMoreMenuItem().performClick();
            tapInPopup(R.id.tv_info);
            info = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals("Resolution: 0x0", ((TextView) info.findViewById(R.id.tv_resolution)).getText().toString());
        }
        // Leaving the synchronized block lets the video load, and the popup that is already open
        // updates to 128x64 without being reopened.
        await(() -> "Resolution: 128x64".equals(((TextView) info.findViewById(R.id.tv_resolution)).getText().toString()));
        assertEquals("Name: VID_0001.MP4", ((TextView) info.findViewById(R.id.tv_media_title)).getText().toString());
        // The expected time and size come from the same CameraFile the screen got; the size goes
        // through FileUtils.formatSize, as on screen.
        assertEquals("Time: " + video.getCreateTime(), ((TextView) info.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Size: " + FileUtils.formatSize(Long.parseLong(video.getSize())), ((TextView) info.findViewById(R.id.tv_filesize)).getText().toString());
    }

    /** A cloud video whose best quality is standard offers fluent and standard only. */
    @Test
    public void theQualityChoiceStopsAtTheVideosBest() throws Exception {
        // Gson reads the single-quoted JSON leniently; app_config points at a path on the local
        // server and max_quality 2 caps the quality choices.
        NetUserCloud.DataCloudPanoInfo cloud = new Gson().fromJson("{'app_config': 'http://127.0.0.1:"
                + NovatekCamera.HTTP_PORT + "/cloud/video', 'max_quality': 2}", NetUserCloud.DataCloudPanoInfo.class);
        // Source 2 takes the cloud info; the settings popup is read without waiting for any
        // loading.
        ActivityVideoPlayer screen = open(ActivityVideoPlayer_.class, 2, cloud);
        screen.findViewById(R.id.ib_settings).performClick();
        View settings = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rb_video_quality_standard).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rb_video_quality_high_definition).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rb_video_quality_super_clear).getVisibility());
    }

    @Test
    public void deletingACameraPhotoRemovesItFromTheCameraAndTellsTheAlbum() throws Exception {
        ActivityPanoPlayer screen = open(ActivityPanoPlayer_.class, 0, onCamera("/CARDV/PHOTO/IMG_0001.JPG", jpeg(64, 32)));
        // Delete runs in this order: right item, del in its menu, then ok in the confirm dialog.
        // The file leaves the card, and the album refresh broadcast carries the CameraFile under
        // data.
        screen.getRightItem().performClick();
        tapInPopup(R.id.tv_del);
        tapInDialog(app.getString(R.string.dialog_ok));
        await(screen::isFinishing);
        assertFalse(new File(card, "CARDV/PHOTO/IMG_0001.JPG").exists());
        Intent told = told(R.string.BROAD_ACTION_SPALBUM_REFRESH);
        assertEquals("IMG_0001.JPG", ((CameraFile) told.getSerializableExtra("data")).getName());
    }

    @Test
    public void deletingALocalFileRemovesItsRowAndFiles() throws Exception {
        DataFileList photo = onPhone("IMG_0002.JPG", jpeg(80, 40));
        // A copy at the local-file path is written too, so the test can check that both this copy
        // and the row's pano path are removed.
        File pano = CameraFileMapper.getLocalFile(SphereSCamera.getInstance(), "IMG_0002.JPG");
        Files.write(pano.toPath(), jpeg(80, 40));
        ActivityPanoPlayer screen = open(ActivityPanoPlayer_.class, 1, photo);
        screen.getRightItem().performClick();
        tapInPopup(R.id.tv_del);
        tapInDialog(app.getString(R.string.dialog_ok));
        // The phone delete has the screen finishing right after the dialog, without the await the
        // camera delete needs.
        assertTrue(screen.isFinishing());
        assertTrue(AppHelper.getInstance().getFileListHelper().getAllFiles().isEmpty());
        assertFalse(pano.exists() || new File(photo.getPanoPath()).exists());
        // told throws if no mine-refresh broadcast was sent.
        told(R.string.BROAD_ACTION_MINE_REFRESH);
    }

    /** A fisheye photo becomes a 2:1 panorama with its XMP; each download is recorded once. */
    @Test
    public void downloadingACameraPhotoOrVideoImportsIt() throws Exception {
        // A 64x48 image is not 2:1; the imported panorama must be, and must carry XMP naming the
        // equirectangular projection. The bytes are searched as ISO-8859-1 so each byte maps to
        // one char.
        ActivityPanoPlayer photo = open(ActivityPanoPlayer_.class, 0, onCamera("/CARDV/PHOTO/IMG_0001.JPG", jpeg(64, 48)));
        photo.getPriorRightItem().performClick();
        File pano = CameraFileMapper.getLocalFile(SphereSCamera.getInstance(), "IMG_0001.JPG");
        await(() -> pano.exists() && new String(readAll(pano), StandardCharsets.ISO_8859_1).contains("GPano:ProjectionType=\"equirectangular\""));
        BufferedImage image = ImageIO.read(pano);
        assertEquals(2 * image.getHeight(), image.getWidth());

        ActivityVideoPlayer video = open(ActivityVideoPlayer_.class, 0,
                onCamera("/CARDV/MOVIE/VID_0001.MP4", Mp4Header.write(3000, 128, 64)));
        video.getPriorRightMenuItem().performClick();
        // importedNames lists the rows in getAllFiles order; the two downloads must leave exactly
        // one row and one import record each.
        await(() -> "[IMG_0001.JPG, VID_0001.MP4]".equals(importedNames()));
        assertEquals(2, AppHelper.getInstance().getImportHelper().getImports().size());
    }

    /**
     * Any read error gives an empty array, so an await can keep polling a file that is missing or
     * still being written.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Builds the same text as List.toString, e.g. [IMG_0001.JPG, VID_0001.MP4], from the database
     * rows.
     */
    private static String importedNames() {
        StringBuilder names = new StringBuilder();
        for (DataFileList item : AppHelper.getInstance().getFileListHelper().getAllFiles()) {
            names.append(names.length() == 0 ? "" : ", ").append(item.getFile().getName());
        }
        return "[" + names + "]";
    }

    /** The export carries the spherical metadata; sharing hands the exported copy to the system. */
    @Test
    public void aLocalVideoIsExportedAt3KOr2KAndShared() throws Exception {
        // The 2K export writes to the local-file path; the test waits for the GSpherical marker in
        // it, then ok in the result dialog closes the screen.
        DataFileList local = onPhone("VID_0002.MP4", Mp4Header.write(3000, 128, 64));
        ActivityVideoPlayer screen = open(ActivityVideoPlayer_.class, 1, local);
        screen.getMoreMenuItem().performClick();
        tapInPopup(R.id.tv_transcode);
        tapInDialog(app.getString(R.string.dialog_2k));
        File exported = CameraFileMapper.getLocalFile(SphereSCamera.getInstance(), "VID_0002.MP4");
        await(() -> new String(readAll(exported), StandardCharsets.ISO_8859_1).contains("<GSpherical:Spherical>true"));
        tapInDialog(app.getString(R.string.ok));
        assertTrue(screen.isFinishing());

        // Reopening the same row and sharing sends the exported copy's file URI, not the
        // download-dir file.
        ActivityVideoPlayer again = open(ActivityVideoPlayer_.class, 1, local);
        again.getPriorRightMenuItem().performClick();
        tapInDialog(app.getString(R.string.dialog_share_file));
        Intent send = lastStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(exported), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingALocalPhotoHandsItToTheSystem() throws Exception {
        DataFileList local = onPhone("IMG_0002.JPG", jpeg(80, 40));
        ActivityPanoPlayer screen = open(ActivityPanoPlayer_.class, 1, local);
        screen.getPriorRightItem().performClick();
        tapInDialog(app.getString(R.string.dialog_share_file));
        Intent send = lastStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("file://" + CameraFileMapper.getLocalFile(SphereSCamera.getInstance(), "IMG_0002.JPG"),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void theScreencapScreenConvertsALocalVideoAndCloses() throws Exception {
        // Opened with source 1, the screen starts converting at once; when its dialog appears, the
        // output-dir file must already carry the spherical marker, and ok closes the screen.
        ActivityScreencap screen = open(ActivityScreencap_.class, 1,
                onPhone("VID_0003.MP4", Mp4Header.write(300, 128, 64)));
        File converted = new File(CameraFileMapper.getOutputDir(), "VID_0003.MP4");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(new String(readAll(converted), StandardCharsets.ISO_8859_1).contains("<GSpherical:Spherical>true"));
        tapInDialog(app.getString(R.string.dialog_ok));
        assertTrue(screen.isFinishing());
    }
}
