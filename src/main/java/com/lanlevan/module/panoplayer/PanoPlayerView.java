/*
 * Wraps a PanoPlayer that draws into a surface view, and turns the player's scene and video-plugin
 * callbacks into PanoPlayerListener calls that are mostly posted to the main thread. The
 * constructor registers the view itself as both player listeners. createProxy then puts in a
 * reflection proxy, so each player callback is first re-dispatched on the main looper and only
 * then reaches these methods. Playback controls go to the VideoPlugin captured in
 * PluginVideoOnInit, and a seek requested before that is held in pendingSeek until the plugin
 * appears. Screenshots are taken by the player and handed back on the main thread, either as they
 * are or downsampled first.
 */
package com.lanlevan.module.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lanlevan.module.libs.DebugLog;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.plugin.VideoPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PanoPlayerView implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {
    private final static String TAG = PanoPlayerView.class.getSimpleName();
    /**
     * Marks that no seek is waiting; seekTo and PluginVideoOnInit compare pendingSeek against it.
     */
    public static final int NO_SEEK = -1;

    /**
     * Set only by PluginVideoOnInit, when the player's current plugin is a VideoPlugin. It is null
     * until then, so pause, start and the stop in release skip it.
     */
    private VideoPlugin videoPlugin;
    private Context context;
    private DTPanoPlayerSurfaceView surfaceView;
    private PanoPlayer player;
    private PanoPlayerListener listener;
    /**
     * Static, so every instance shares one handler bound to the main looper; all callbacks posted
     * here run on that thread in the order they were posted.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds a position that has not yet reached the plugin, or NO_SEEK.
     */
    private int pendingSeek = NO_SEEK;

    public PanoPlayerView(Context context, DTPanoPlayerSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        if (this.surfaceView != null) {
            this.surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                    }
                }
            });
        }
        // The player renders into the surface view and reports to this object until createProxy
        // replaces both listener registrations.
        player = new PanoPlayer(this.surfaceView, this.context);
        this.surfaceView.setRenderer(player);
        player.setListener(this);
        player.setVideoPluginListener(this);
    }

    /**
     * The player's callbacks reach the returned view through a proxy of the interfaces
     * PanoPlayerView implements, so every callback goes through ListenerInvocationHandler.
     */
    public static PanoPlayerView createProxy(Context context, DTPanoPlayerSurfaceView surfaceView) {
        PanoPlayerView instance = new PanoPlayerView(context, surfaceView);
        Class<?> clazz = instance.getClass();
        // clazz.getInterfaces() gives the two player listener interfaces PanoPlayerView declares,
        // so the proxy can be cast to either one; every call on it is handed to the handler, which
        // runs the matching method on instance.
        Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), new ListenerInvocationHandler(instance));
        // These calls overwrite the direct registrations the constructor made.
        instance.player.setListener((IPanoPlayerListener) proxy);
        instance.player.setVideoPluginListener((IPanoPlayerVideoPluginListener) proxy);
        return instance;
    }


    public void setListener(PanoPlayerListener listener) {
        this.listener = listener;
    }

    public void setGyroEnabled(boolean enabled) {
        player.setGyroEnable(enabled);
    }

    public void setViewMode(ViewMode mode) {
        player.setViewMode(mode);
    }

    public void setVrMode(boolean enabled) {
        // Passing false always selects VIEWMODE_DEF, not any mode set earlier through setViewMode.
        player.setViewMode(enabled ? ViewMode.VIEWMODE_VR : ViewMode.VIEWMODE_DEF);
    }

    //设置显示url
    public void playXmlUrl(String xmlUrl) {
        // Null or empty input makes no Play call.
        if (!TextUtils.isEmpty(xmlUrl)) {
            PanoPlayerUrl mPlayUrl = new PanoPlayerUrl();
            mPlayUrl.setXmlUrl(xmlUrl);
            player.Play(mPlayUrl);
        }
    }

    public void playXmlContent(String xmlContent) {
        if (!TextUtils.isEmpty(xmlContent)) {
            PanoPlayerUrl mPlayUrl = new PanoPlayerUrl();
            mPlayUrl.setXmlContent(xmlContent);
            player.Play(mPlayUrl);
        }
    }

    private void playXmlUrlInternal(String xmlUrl) {
        if (!TextUtils.isEmpty(xmlUrl)) {
            PanoPlayerUrl mPlayUrl = new PanoPlayerUrl();
            mPlayUrl.setXmlUrl(xmlUrl);
            player.Play(mPlayUrl);
        }
    }

    public void getScreenShot(final IScreenShot screenShot) {
        // Deliver the screenshot on the main thread
        player.getScreenShot(new IScreenShot() {
            @Override
            public void onGetScreenShot(final Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        screenShot.onGetScreenShot(bitmap);
                    }
                });
            }
        });
    }

    public void getScaledScreenShot(final int width, final int height, final IScreenShot screenShot) {
        player.getScreenShot(new IScreenShot() {
            @Override
            public void onGetScreenShot(Bitmap bitmap) {
                // The screenshot is round-tripped through PNG bytes, so BitmapFactory can first
                // read its size and then decode it again with a sample size.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight in opts and decodes no pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);

                opts.inJustDecodeBounds = false;
                opts.inSampleSize = calculateInSampleSize(opts, width, height);
                // Rewinds the byte stream to its start, so the second decode reads the whole image
                // again.
                is.reset();
                final Bitmap scaledBitmap = BitmapFactory.decodeStream(is, null, opts);
                // The full-size bitmap is recycled once the scaled copy exists; the callback
                // receives only scaledBitmap.
                if (!bitmap.isRecycled()) bitmap.recycle();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        screenShot.onGetScreenShot(scaledBitmap);
                    }
                });
            }
        });
    }

    /**
     * Finds the smallest whole divisor, not only powers of two, that brings the width within
     * reqWidth, then keeps raising it until the height fits as well. Example: a 4000x2000 source
     * with a 1000x600 target gives 4, because 4000/3 = 1333 is still too wide while 4000/4 = 1000
     * fits, and 2000/4 = 500 already fits. Integer division means a size equal to the target
     * counts as fitting, and a target of 0 yields one more than that dimension.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 逐步增大采样率，直到宽和高都不超过目标宽高
        while (width / inSampleSize > reqWidth) {
            inSampleSize++;
        }
        while (height / inSampleSize > reqHeight) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public void release() {
        if (player != null) {
            // The plugin is stopped before the player it belongs to is released.
            if (videoPlugin != null) {
                videoPlugin.stop();
            }
            player.release();
        }
    }

    public void pause() {
        if (this.videoPlugin != null) {
            videoPlugin.pause();
        }
    }

    public void start() {
        if (this.videoPlugin != null) {
            videoPlugin.start();
        }
    }

    public void replay() {
        if (this.player != null) {
            // Unlike pause and start, this goes to the player and does not depend on videoPlugin.
            player.rePlay();
        }
    }

    /**
     * A position equal to the stored one is ignored. After a seek reaches the plugin the stored
     * value becomes NO_SEEK, so the same position can be sent again. A position stored before the
     * plugin exists is sent by PluginVideoOnInit.
     */
    public void seekTo(int pos) {
        if (pos != pendingSeek) {
            pendingSeek = pos;
            // Passing NO_SEEK clears a stored position, because this check sends nothing for it.
            if (videoPlugin != null && pendingSeek != NO_SEEK) {
                videoPlugin.seekTo(pos);
                pendingSeek = NO_SEEK;
            }
        }
    }

    @Override
    public void PanoPlayOnLoading() {
        // Called directly rather than posted, so without the proxy it runs on whichever thread the
        // player calls from.
        if (this.listener != null) {
            listener.onLoading();
        }
    }

    @Override
    public void PanoPlayOnLoaded() {
        if (listener != null) {
            // The listener is checked now; the call itself runs later on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoaded();
                }
            });
        }
    }

    @Override
    public void PanoPlayOnEnter(SceneConfig panoScene) {

    }

    @Override
    public void PanoPlayOnLeave(SceneConfig panoScene) {

    }

    @Override
    public void PanoPlayOnError(final PanoPlayer.PanoPlayerErrorCode panoPlayerErrorCode) {
        if (this.listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerError(panoPlayerErrorCode);
                }
            });
        }
    }

    /**
     * Only a VideoPlugin is kept. Until this runs, pause and start reach no plugin, and seekTo only
     * stores its position.
     */
    @Override
    public void PluginVideoOnInit() {
        DebugLog.log(TAG, "PluginVideoOnInit");
        Plugin plugin = player.getCurPlugin();
        // A plugin of any other type leaves videoPlugin as it was.
        if (plugin != null && plugin instanceof VideoPlugin) {
            videoPlugin = (VideoPlugin)plugin;
            videoPlugin.setLogLevel(0);
            if (pendingSeek != NO_SEEK) {
                videoPlugin.seekTo(pendingSeek);
                pendingSeek = NO_SEEK;
            }
        }
    }

    @Override
    public void PluginVideoOnStatusChanged(final PanoPlayer.PanoVideoPluginStatus status) {
        // Unlike the other callbacks, this one checks the listener inside the runnable, when it
        // runs on the main thread, so a listener set or cleared in between is honoured.
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onVideoPluginStatusChanged(status);
                }
            }
        });
    }

    @Override
    public void PluginVideoOnSeekFinished() {

    }

    @Override
    public void PluginVideoOnProgressChanged(final int position, final int bufferedPosition, final int duration) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    listener.onProgressChanged(position, bufferedPosition, duration);
                }
            });
        }
    }

    @Override
    public void PluginVideOnPlayerError(final PanoPlayer.PanoPlayerErrorStatus panoPlayerErrorStatus, String error) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoPluginError(panoPlayerErrorStatus);
                }
            });
        }
    }

    /**
     * Posts each proxied call to the main looper and invokes the same method on owner there, so
     * every listener method on owner runs on the main thread, after any work posted before it.
     */
    private static class ListenerInvocationHandler implements InvocationHandler {

        private PanoPlayerView owner;
        public ListenerInvocationHandler(PanoPlayerView owner) {
            this.owner = owner;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A throw inside the target method arrives as InvocationTargetException
                        // and is only printed; nothing is passed back to the player.
                        method.invoke(owner, args);
                    }  catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returns null at once, before the posted call has run, so the caller never waits for
            // the listener method.
            return null;
        }
    }
}
