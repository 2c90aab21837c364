package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.player.model.DisplayModel;
import com.player.panoplayer.plugin.SpherePlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.render.GLTask;
import com.player.vr.DetuVrConfig;
import com.player.vr.model.SceneConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the pano engine's player (a GL renderer that cannot be had). It draws nothing: it
 * reads the scene XML with the app's own scene model, makes the initial scene the current
 * panorama, hands it to the plugin for its image type ("sphere" or "video"), runs the queued
 * tasks and the plugin's draw calls on the view's render thread, and keeps the view mode, gyro,
 * zoom and look-at it is given.
 */
public class PanoPlayer implements GLSurfaceView.Renderer {

    public enum PanoPlayerErrorCode {
        PANO_PLAY_SUCCESS, PANO_PLAY_MANAGER_DATA_IS_EMPTY, PANO_SETTING_DATA_IS_EMPTY,
        PANO_PANORAMALIST_IS_EMPTY, PANO_PLAY_URL_IS_EMPTY, PANO_IMAGE_LOAD_ERROR
    }

    public enum PanoPlayerErrorStatus {
        ERRORSTATUS_NERWORK, ERRORSTATUS_FORMAT
    }

    public enum PanoVideoPluginStatus {
        VIDEO_STATUS_PLAYING, VIDEO_STATUS_BUFFER_EMPTY, VIDEO_STATUS_STOP, VIDEO_STATUS_FINISH
    }

    /** The model the current plugin draws with. */
    public DisplayModel model;
    /** Work for the render thread, run before the next frame is drawn. */
    public final Queue<GLTask> events = new ConcurrentLinkedQueue<GLTask>();

    private final View view;
    private final Context context;
    private IPanoPlayerListener listener;
    private IPanoPlayerVideoPluginListener videoPluginListener;
    private PanoPlayerUrl playUrl;
    private DetuVrConfig managerData;
    private SceneConfig currentPanorama;
    private Plugin curPlugin;
    private ViewMode viewMode = ViewMode.VIEWMODE_DEF;
    private boolean gyroEnable;
    private boolean zoomEnable;
    private float hLookAt;
    private float vLookAt;
    private float fov;

    public PanoPlayer(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setListener(IPanoPlayerListener listener) {
        this.listener = listener;
    }

    public IPanoPlayerListener getListener() {
        return listener;
    }

    public void setVideoPluginListener(IPanoPlayerVideoPluginListener videoPluginListener) {
        this.videoPluginListener = videoPluginListener;
    }

    public IPanoPlayerVideoPluginListener getVideoPluginListener() {
        return videoPluginListener;
    }

    /**
     * Scene text is read at once, so the new scene is already the current panorama when
     * PanoPlayOnLoading runs on the caller's thread; a scene URL is fetched on a thread of its own.
     */
    public void Play(final PanoPlayerUrl url) {
        playUrl = url;
        if (url.xmlContent != null) {
            DetuVrConfig config = DetuVrConfig.fromXml(url.xmlContent);
            PanoPlayerErrorCode code = check(config);
            if (code == PanoPlayerErrorCode.PANO_PLAY_SUCCESS) {
                enter(config);
            }
            if (listener != null) {
                listener.PanoPlayOnLoading();
            }
            finish(code);
            return;
        }
        if (listener != null) {
            listener.PanoPlayOnLoading();
        }
        if (url.xmlUrl == null) {
            finish(PanoPlayerErrorCode.PANO_PLAY_URL_IS_EMPTY);
            return;
        }
        new Thread("PanoPlayer-xml") {
            @Override
            public void run() {
                DetuVrConfig config = DetuVrConfig.fromXml(read(url.xmlUrl));
                PanoPlayerErrorCode code = check(config);
                if (code == PanoPlayerErrorCode.PANO_PLAY_SUCCESS) {
                    enter(config);
                }
                finish(code);
            }
        }.start();
    }

    private static PanoPlayerErrorCode check(DetuVrConfig config) {
        if (config == null) {
            return PanoPlayerErrorCode.PANO_PLAY_MANAGER_DATA_IS_EMPTY;
        }
        if (config.settings == null) {
            return PanoPlayerErrorCode.PANO_SETTING_DATA_IS_EMPTY;
        }
        if (config.scenes == null || config.scenes.scenes.isEmpty()) {
            return PanoPlayerErrorCode.PANO_PANORAMALIST_IS_EMPTY;
        }
        return PanoPlayerErrorCode.PANO_PLAY_SUCCESS;
    }

    /** The scene the settings name first, else the first scene, becomes the current panorama. */
    private void enter(DetuVrConfig config) {
        SceneConfig scene = config.scenes.scenes.get(0);
        for (SceneConfig s : config.scenes.scenes) {
            if (s.name != null && s.name.equals(config.settings.init)) {
                scene = s;
            }
        }
        managerData = config;
        currentPanorama = scene;
        if (scene.view != null) {
            hLookAt = scene.view.hLookAt;
            vLookAt = scene.view.vLookAt;
            fov = scene.view.fov;
        }
    }

    private void finish(PanoPlayerErrorCode code) {
        if (code != PanoPlayerErrorCode.PANO_PLAY_SUCCESS) {
            if (listener != null) {
                listener.PanoPlayOnError(code);
            }
            return;
        }
        final SceneConfig scene = currentPanorama;
        events.add(new GLTask() {
            @Override
            public void run() {
                Plugin plugin = null;
                if ("sphere".equals(scene.image.type)) {
                    plugin = new SpherePlugin(PanoPlayer.this);
                } else if ("video".equals(scene.image.type)) {
                    plugin = new VideoPlugin(PanoPlayer.this);
                }
                if (plugin == null) {
                    if (listener != null) {
                        listener.PanoPlayOnError(PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
                    }
                    return;
                }
                if (curPlugin != null) {
                    curPlugin.DisablePlugin();
                    if (listener != null) {
                        listener.PanoPlayOnLeave(curPlugin.panoramaData);
                    }
                }
                curPlugin = plugin;
                plugin.EnablePlugin();
                plugin.SetPanoData(scene);
                if (listener != null) {
                    listener.PanoPlayOnEnter(scene);
                }
            }
        });
    }

    /** The scene text at a URL or file path, or null when it cannot be read. */
    private static String read(String url) {
        try {
            InputStream in = url.startsWith("file://") ? new FileInputStream(new File(url.substring(7)))
                    : url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Plays the last scene again from the start. */
    public void rePlay() {
        if (playUrl != null) {
            Play(playUrl);
        }
    }

    public void release() {
        events.clear();
        if (curPlugin != null) {
            curPlugin.DisablePlugin();
            curPlugin = null;
        }
    }

    public Plugin getCurPlugin() {
        return curPlugin;
    }

    public void setMode(DisplayModel model) {
        this.model = model;
    }

    public SceneConfig getCurrentPanoramaData() {
        return currentPanorama;
    }

    public DetuVrConfig getManagerData() {
        return managerData;
    }

    /** The bitmap has the view's size and is handed over on the render thread. */
    public void getScreenShot(final IScreenShot screenShot) {
        events.add(new GLTask() {
            @Override
            public void run() {
                screenShot.onGetScreenShot(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888));
            }
        });
    }

    public void setGyroEnable(boolean enable) {
        gyroEnable = enable;
    }

    public boolean isGyroEnable() {
        return gyroEnable;
    }

    public void setViewMode(ViewMode mode) {
        viewMode = mode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
    }

    /**
     * Moves to the mode with the given field of view and look-at; the last two values shape the
     * animation and are not kept.
     */
    public void setAnimationViewMode(ViewMode mode, float fov, float vLookAt, float hLookAt,
                                     float cameraZ, float duration) {
        this.viewMode = mode;
        this.fov = fov;
        this.vLookAt = vLookAt;
        this.hLookAt = hLookAt;
    }

    public void setHLookAt(float hLookAt) {
        this.hLookAt = hLookAt;
    }

    public float getHLookAt() {
        return hLookAt;
    }

    public void setVLookAt(float vLookAt) {
        this.vLookAt = vLookAt;
    }

    public float getVLookAt() {
        return vLookAt;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        for (GLTask task; (task = events.poll()) != null; ) {
            task.run();
        }
        Plugin plugin = curPlugin;
        if (plugin != null) {
            plugin.startdraw();
            plugin.enddraw();
        }
    }
}
