package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.vr.model.SceneConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import standin.Mp4Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;

/**
 * Stand-in for the pano engine's video plane (ijkplayer and a GL texture, not to be had here). It
 * decodes nothing: openVideo reads the MP4 header of the scene's video (duration from mvhd, size
 * from the first tkhd with one) and then plays on a clock, telling the video listener of init,
 * status, progress (position, buffered position, duration in ms) and finish. Frames are blank
 * bitmaps of the video's size. An rtsp:// source plays as a live stream: init and playing, with
 * no known duration or size, so no progress and no finish.
 */
public class MediaPlane {
    private static final long TICK_MS = 50;

    public interface MediaPlaneListener {
        void run(IMediaPlayer mediaPlayer);
    }

    private final String path;
    private IPanoPlayerVideoPluginListener videoPluginListener;
    private MediaPlaneListener mediaPlaneListener;
    private volatile boolean ready;
    private volatile boolean released;
    private boolean playing;
    private int duration;
    private int position;
    private long lastTick;
    private int videoWidth;
    private int videoHeight;

    public MediaPlane(PanoPlayer panoplayer, Context context, SceneConfig scene) {
        this(panoplayer, context, scene.image.url);
    }

    public MediaPlane(PanoPlayer panoplayer, Context context, String path) {
        this.path = path;
    }

    public void setVideoPluginListener(IPanoPlayerVideoPluginListener listener) {
        this.videoPluginListener = listener;
    }

    public void setMediaPlaneListener(MediaPlaneListener listener) {
        this.mediaPlaneListener = listener;
    }

    public void openVideo() {
        Thread thread = new Thread("MediaPlane") {
            @Override
            public void run() {
                try {
                    readHeader();
                } catch (IOException e) {
                    if (videoPluginListener != null) {
                        videoPluginListener.PluginVideOnPlayerError(path.contains("://") && !path.startsWith("file://")
                                ? PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_NERWORK
                                : PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_FORMAT, e.toString());
                    }
                    return;
                }
                ready = true;
                if (videoPluginListener != null) {
                    videoPluginListener.PluginVideoOnInit();
                }
                if (mediaPlaneListener != null) {
                    mediaPlaneListener.run(new IMediaPlayer() {
                        @Override
                        public int getVideoWidth() {
                            return videoWidth;
                        }

                        @Override
                        public int getVideoHeight() {
                            return videoHeight;
                        }
                    });
                }
                MediaPlane.this.start();
                while (!released) {
                    tick();
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void tick() {
        if (playing && duration > 0) {
            long now = System.currentTimeMillis();
            position = (int) Math.min(duration, position + now - lastTick);
            lastTick = now;
            progress();
            if (position >= duration) {
                playing = false;
                status(PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_FINISH);
            }
        }
    }

    private void progress() {
        if (videoPluginListener != null) {
            videoPluginListener.PluginVideoOnProgressChanged(position, duration, duration);
        }
    }

    private void status(PanoPlayer.PanoVideoPluginStatus status) {
        if (videoPluginListener != null) {
            videoPluginListener.PluginVideoOnStatusChanged(status);
        }
    }

    /** The header's duration and video size (mvhd, tkhd); a live rtsp:// source has neither. */
    private void readHeader() throws IOException {
        if (path.startsWith("rtsp://")) {
            return;
        }
        InputStream in = path.startsWith("file://") ? new FileInputStream(path.substring(7))
                : path.contains("://") ? new URL(path).openStream() : new FileInputStream(path);
        Mp4Header header = Mp4Header.read(in);
        if (header.duration <= 0) {
            throw new IOException("no movie header in " + path);
        }
        duration = header.duration;
        videoWidth = header.width;
        videoHeight = header.height;
    }

    public IjkMediaMeta getMediaMeta() {
        return new IjkMediaMeta();
    }

    public void setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public synchronized int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public int getBufferingTime() {
        return duration;
    }

    public int getReadBufferingPercent() {
        return 100;
    }

    public Bitmap getCurrentFrame() {
        return ready && videoWidth > 0 ? Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888) : null;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isHardwareDecoding() {
        return false;
    }

    public synchronized void pause() {
        playing = false;
    }

    public synchronized void stop() {
        playing = false;
        status(PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_STOP);
    }

    public synchronized void start() {
        lastTick = System.currentTimeMillis();
        playing = true;
        status(PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
    }

    public synchronized void seekTo(int ms) {
        position = Math.max(0, Math.min(duration, ms));
        lastTick = System.currentTimeMillis();
        progress();
        if (videoPluginListener != null) {
            videoPluginListener.PluginVideoOnSeekFinished();
        }
    }

    public synchronized void replay() {
        position = 0;
        start();
    }

    public synchronized void reset(boolean keep) {
        playing = false;
        position = 0;
    }

    public void drawFrame() {
    }

    public void release() {
        ready = false;
        synchronized (this) {
            playing = false;
        }
        released = true;
    }
}
