package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.vr.model.SceneConfig;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;

/**
 * Stand-in for the pano engine's video plane (ijkplayer and a GL texture, not to be had here). It
 * decodes nothing: openVideo reads the MP4 header of the scene's video (duration from mvhd, size
 * from the first tkhd with one) and then plays on a clock, telling the video listener of init,
 * status, progress (position, buffered position, duration in ms) and finish. Frames are blank
 * bitmaps of the video's size.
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
        if (playing) {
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

    /** Walks the MP4 boxes down through moov and trak for mvhd and tkhd. */
    private void readHeader() throws IOException {
        InputStream in = path.startsWith("file://") ? new FileInputStream(path.substring(7))
                : path.contains("://") ? new URL(path).openStream() : new FileInputStream(path);
        try {
            DataInputStream data = new DataInputStream(in);
            readBoxes(data, Long.MAX_VALUE);
        } catch (EOFException e) {
            // the end of the file ends the walk
        } finally {
            in.close();
        }
        if (duration <= 0) {
            throw new IOException("no movie header in " + path);
        }
    }

    private void readBoxes(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read < length) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, body);
            } else if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                duration = (int) (units * 1000 / timescale);
                in.skipBytes((int) body - (version == 1 ? 32 : 20));
            } else if (type.equals("tkhd")) {
                int version = in.readInt() >>> 24;
                int skip = (version == 1 ? 32 : 20) + 8 + 8 + 36;
                in.skipBytes(skip);
                int width = in.readInt() >> 16;
                int height = in.readInt() >> 16;
                if (videoWidth == 0 && width > 0) {
                    videoWidth = width;
                    videoHeight = height;
                }
                in.skipBytes((int) body - skip - 12);
            } else {
                for (long left = body; left > 0; ) {
                    long n = in.skip(left);
                    if (n <= 0) {
                        throw new EOFException();
                    }
                    left -= n;
                }
            }
            read += size;
        }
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
