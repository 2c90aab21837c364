/*
 * Wraps a panorama player in an Android surface view. The constructor builds the PanoPlayer,
 * installs it as the renderer, and registers this view as its player listener and video-plugin
 * listener, so those callbacks arrive here. Most callbacks are re-posted to the main thread before
 * they reach the optional PanoPlayerListener. The video plugin reference is captured only in
 * PluginVideoOnInit, so playback controls do nothing before then. View modes come from
 * per-orientation parameter tables chosen by camera index and by the current image's yawOffset,
 * which setCameraDirection writes just before it reapplies the mode.
 */
package com.lanlevan.module.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanlevan.module.libs.DebugLog;
import com.player.vr.model.ImageConfig;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.renderer.PanoPlayerSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Player Surface
 */
public class DTPanoPlayerSurfaceView extends PanoPlayerSurfaceView implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {

    private static final String TAG = DTPanoPlayerSurfaceView.class.getSimpleName();
    /**
     * Tap window in milliseconds from the platform; an up event that arrives sooner than this
     * after the down can count as a click.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Marker meaning no seek is waiting; seekVideo and PluginVideoOnInit compare pendingSeekMs
     * against it.
     */
    public static final int PENDING_NONE = -1;
    /**
     * Camera indices 6 and 8 select the applyViewModeSimple tables in applyCameraView; every other
     * index uses applyViewMode.
     */
    public static final int CAMERA_INDEX_SIX = 6;
    public static final int CAMERA_INDEX_EIGHT = 8; //8相机
    private PanoPlayer panoPlayer;
    private PanoPlayerListener panoPlayerListener;
    private boolean gyroEnabled;
    private VideoPlugin videoPlugin;
    /**
     * Seek position in milliseconds, held until a video plugin exists; PENDING_NONE when nothing
     * is waiting.
     */
    private int pendingSeekMs = PENDING_NONE;
    /**
     * Static, so one main-looper handler is shared by all instances; every posted listener
     * delivery and screenshot result goes through it.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Last mode applied through applyViewMode or applyViewModeSimple; null until the first
     * PanoPlayOnLoaded copies the player's mode. setVRModeEnable does not update it.
     */
    private ViewMode viewMode;
    /**
     * Read by nudgeDirection; set by both setSphereDirection and setCameraDirection, and null
     * until one of them runs.
     */
    private SphereDirection sphereDirection;
    private int cameraIndex = 11;//默认11相机
    /**
     * Public direction reapplied on each load by PanoPlayOnLoaded; only setCameraDirection keeps
     * it in step with sphereDirection.
     */
    public SphereDirection direction = SphereDirection.Forward;
    public enum SphereDirection {
        Forward, Up, Down,
    }

    /**
     * Receives taps found by dispatchTouchEvent; the overridden setOnClickListener stores
     * listeners here instead of handing them to View.
     */
    public View.OnClickListener clickListener;

    // 通过触摸事件自行判断点击
    private long lastTouchTime;
    /**
     * Raw screen X of the last ACTION_DOWN; together with lastTouchTime it measures how far and
     * how long a touch went.
     */
    private int touchDownX;
    /**
     * Does not call super, so View's own click state is never set; the listener fires only from
     * dispatchTouchEvent.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The player is created and wired here and panoPlayer is not reassigned afterwards, so the
     * other methods use it without a null check.
     */
    public DTPanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanoPlayer(context);
    }

    /**
     * A tap is an up within TAP_TIMEOUT ms of the down whose raw X moved less than 50 px; vertical
     * movement is not checked. Example: down at x=300 and up at x=340 inside the window gives 40 <
     * 50, so onClick fires. Every event, taps included, still goes on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                touchDownX = (int) ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) ev.getRawX();
                if(System.currentTimeMillis() - lastTouchTime < TAP_TIMEOUT
                        && Math.abs(upX - touchDownX) < 50) {
                    if(clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The player is built with this view and context, installed as the surface's renderer, and
     * given this object as its listener and video-plugin listener, which is how the callbacks
     * below get called.
     */
    private void initPanoPlayer(Context context) {
        panoPlayer = new PanoPlayer(this, context);
        Log.i(TAG, "initPanoPlayer");
        setRenderer(panoPlayer);
        panoPlayer.setListener(this);
        panoPlayer.setVideoPluginListener(this);
    }

    public PanoPlayer getPanoPlayer() {
        return panoPlayer;
    }

    public ViewMode getCurrentViewMode(){
        return this.viewMode;
    }
    /**
     * Only stored; it takes effect at the next PanoPlayOnLoaded. setCameraDirection takes its
     * index as an argument instead.
     */
    public void setCameraIndex(int mIndex){
        this.cameraIndex = mIndex;
    }

    public SphereDirection getCurrentDirection(){
        return direction;
    }
    public void setPanoPlayerListener(PanoPlayerListener listener) {
        this.panoPlayerListener = listener;
    }

    public boolean getPlayerGyroEnable(){
        return gyroEnabled;
    }
    /**
     * Keeps a local copy so getPlayerGyroEnable can answer without asking the player.
     */
    public void setGyroEnable(boolean isEnable) {
        gyroEnabled = isEnable;
        panoPlayer.setGyroEnable(isEnable);
    }

    /**
     * 设置VR模式
     * @param value
     */
    public void setVRModeEnable(boolean value) {
        // Goes straight to the player, bypassing the orientation tables in applyCameraView and
        // leaving viewMode unchanged.
        if (value) {
            panoPlayer.setViewMode(ViewMode.VIEWMODE_VR);
        } else {
            panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
        }
    }

    /**
     * Null or empty input is ignored; otherwise a fresh PanoPlayerUrl carrying the URL is passed
     * to Play.
     */
    public void playXmlUrl(String xmlUrl) {
        if (!(TextUtils.isEmpty(xmlUrl))) {
            PanoPlayerUrl playerUrl = new PanoPlayerUrl();
            playerUrl.setXmlUrl(xmlUrl);
            panoPlayer.Play(playerUrl);
        }
    }

    /**
     * Same as playXmlUrl, but the XML is supplied inline instead of as a URL.
     */
    public void playXmlContent(String xmlContent) {
        if (!(TextUtils.isEmpty(xmlContent))) {
            PanoPlayerUrl playerUrl = new PanoPlayerUrl();
            playerUrl.setXmlContent(xmlContent);
            panoPlayer.Play(playerUrl);
        }
    }

    /**
     * Wraps the caller's callback so the bitmap is delivered on the main thread, whatever thread
     * the player reports it on.
     */
    public void requestScreenShot(final IScreenShot screenShot) {
        panoPlayer.getScreenShot(new IScreenShot() {
            @Override
            public void onGetScreenShot(final Bitmap bitmap) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        screenShot.onGetScreenShot(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Width from the current panorama's image config, or 0 when it has none;
     * getCurrentPanoramaData itself must be non-null.
     */
    public int getSouthWidth(){
        int width = 0;
        if(panoPlayer.getCurrentPanoramaData().image!=null){
            Log.d(TAG,"AAA "+panoPlayer.getCurrentPanoramaData().image.width);
            width = panoPlayer.getCurrentPanoramaData().image.width;
        }else{
            Log.d(TAG,"BBB");
        }

        return width;
    }
    /**
     * Height counterpart of getSouthWidth, with the same 0 fallback and the same precondition.
     */
    public int getSouthHeight(){
        if(panoPlayer.getCurrentPanoramaData().image!=null){
            return panoPlayer.getCurrentPanoramaData().image.height;
        }else{
            return 0;
        }
    }

    /**
     * Encodes the captured frame to PNG in memory and decodes it twice: first for bounds only,
     * then subsampled toward width x height. The original is recycled before the scaled bitmap is
     * posted to the caller on the main thread, so the callback gets only the reduced copy.
     */
    public void requestScaledScreenShot(final int width, final int height, final IScreenShot screenShot) {
        panoPlayer.getScreenShot(new IScreenShot() {
            @Override
            public void onGetScreenShot(final Bitmap originalBitmap) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value, so the in-memory round trip keeps
                // every pixel of the frame.
                originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call allocates no pixels and only fills
                // outWidth and outHeight for calculateSampleSize.
                BitmapFactory.decodeStream(bais, null, options);
                // Calculate inSampleSize
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options, width, height);
                // Decode bitmap with inSampleSize set
                bais.reset();
                // The stream was rewound just above; ByteArrayInputStream's mark starts at
                // position 0, so this second decode reads the whole PNG again.
                final Bitmap scaledBitmap = BitmapFactory.decodeStream(bais, null, options);
                if (!originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        screenShot.onGetScreenShot(scaledBitmap);
                    }
                });
            }
        });


    }

    /**
     * Raises the divisor one step at a time, using integer division, until the width fits
     * reqWidth, then keeps raising it until the height fits too. Example: 2000x1000 with a 500x500
     * request; the width loop stops at 4 because 2000/4 = 500, and 1000/4 = 250 already fits, so 4
     * is returned. The result is at least 1, so an image already within bounds decodes at full
     * size.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (width / inSampleSize > reqWidth) {
            inSampleSize++;
        }
        while (height / inSampleSize > reqHeight) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Save the camera frame
     */
    public void saveCameraFrame(){

        /**
         * setStaticTexture() is run on a separate thread named SAVE_CAMERA_FRAME.
         * */
        if(handlerThread == null){
            // Started on the first call and kept afterwards, so all frame saves run in posting
            // order on one background looper.
            handlerThread = new HandlerThread("SAVE_CAMERA_FRAME");
            handlerThread.start();
        }

        // A new Handler is made per call on that looper. The videoPlugin check happens when the
        // task runs, so a save requested before plugin init does nothing.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(videoPlugin != null){
                    videoPlugin.setStaticTexture();
                }
            }
        });
    }

    /**
     * Background thread for saveCameraFrame; null until the first save.
     */
    HandlerThread handlerThread;


    /**
     * Goes through the video plugin, so it does nothing before PluginVideoOnInit; restart instead
     * calls the player's rePlay and needs no plugin.
     */
    public void replay(){
        if (videoPlugin != null) {
            this.videoPlugin.replayer();
            DebugLog.log(TAG,"replayer");
        }
    }
    /**
     * Video playback is stopped before the player itself is released.
     */
    public void release() {
        if (panoPlayer != null) {
            this.stop();
            this.panoPlayer.release();
            DebugLog.log(TAG, "mVideoPlugin.release");
        }
    }
    /**
     * stop, pause and start all forward to the video plugin and do nothing until PluginVideoOnInit
     * has set it.
     */
    public void stop() {
        if (videoPlugin != null) {
            DebugLog.log(TAG, "mVideoPlugin.stop");
            this.videoPlugin.stop();
        }
    }
    public void pause() {
        if (videoPlugin != null) {
            DebugLog.log(TAG, "mVideoPlugin.pause");
            this.videoPlugin.pause();
        }
    }
    public void start() {
        if (videoPlugin != null) {
            DebugLog.log(TAG, "mVideoPlugin.start");
            this.videoPlugin.start();
        }
    }
    public void resume(){
    start();
     }
    public void restart() {
        if (panoPlayer != null) {
            DebugLog.log(TAG, "mVideoPlugin.rePlay");
            this.panoPlayer.rePlay();
        }
    }

    /**
     * With a plugin present the seek happens at once and the position resets to PENDING_NONE, so
     * the same position can be requested again. Without a plugin the position is only stored, and a
     * repeat of that position is ignored; PluginVideoOnInit seeks to it. The field starts at
     * PENDING_NONE.
     */
    public void seekVideo(int timeMs) {
        // A request equal to the stored value is dropped; with nothing stored, a request for
        // PENDING_NONE is dropped as well.
        if (timeMs != pendingSeekMs) {
            pendingSeekMs = timeMs;
            // Passing PENDING_NONE while a position is stored clears it. Example: without a
            // plugin, seekVideo(5000) then seekVideo(-1) leaves nothing for init to apply.
            if (videoPlugin != null && pendingSeekMs != PENDING_NONE) {
                videoPlugin.seekTo(timeMs);
                pendingSeekMs = PENDING_NONE;
            }
        }
    }

    /**
     * Unlike most callbacks here, onLoading is called directly on the reporting thread rather than
     * posted to the main thread.
     */
    @Override
    public void PanoPlayOnLoading() {
        DebugLog.log(TAG, "PanoPlayOnLoading");
        if(panoPlayerListener!=null){
            panoPlayerListener.onLoading();
        }
    }

    /**
     * On the first load viewMode is copied from the player; on later loads the remembered mode is
     * reapplied for cameraIndex. setCameraDirection then rewrites the image orientation and calls
     * applyCameraView itself, so on later loads the view is applied twice. onLoaded reaches the
     * listener on the main thread.
     */
    @Override
    public void PanoPlayOnLoaded() {
        if(viewMode == null){
            viewMode = panoPlayer.getViewMode();
        }else{
            applyCameraView(cameraIndex, viewMode, true);
        }
        setCameraDirection(cameraIndex, direction);
        if(panoPlayerListener!=null){
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onLoaded();
                }
            });
        }

        DebugLog.log(TAG, "PanoPlayOnLoaded");

    }

    /**
     * Reads the first point of the first scene in the manager data, not the current panorama.
     * Joins, after a literal 5_ prefix and with underscores between them: centre X, centre Y,
     * radius, image width, height, fov, yaw, pitch, roll. Returns an empty string when that image
     * config is null or has no points.
     */
    public String getCalibration(){
        StringBuilder sb = new StringBuilder();
        ImageConfig imageConfig = panoPlayer.getManagerData().scenes.scenes.get(0).image;

        if(imageConfig != null && imageConfig.points.size()>0){
            sb.append("5_");
            sb.append(imageConfig.points.get(0).centerX + "_");
            sb.append(imageConfig.points.get(0).centerY+ "_");
            sb.append(imageConfig.points.get(0).radius+ "_");
            sb.append(imageConfig.width + "_");
            sb.append(imageConfig.height+ "_");
            sb.append(imageConfig.fov+ "_");
            sb.append(imageConfig.points.get(0).yaw+ "_");
            sb.append(imageConfig.points.get(0).pitch+ "_");
            sb.append(imageConfig.points.get(0).roll);
        }

        return sb.toString();
    }
    /**
     * The scene config is captured as final so the posted task can hand it to onPanoEvent on the
     * main thread.
     */
    @Override
    public void PanoPlayOnEnter(final SceneConfig sceneConfig) {
        DebugLog.log(TAG, "PanoPlayOnEnter");
        if (panoPlayerListener != null) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        panoPlayerListener.onPanoEvent(sceneConfig);
                    }
                });
        }

    }

    /**
     * Leaving a scene is only logged; the listener is not told.
     */
    @Override
    public void PanoPlayOnLeave(SceneConfig sceneConfig) {
        DebugLog.log(TAG, "PanoPlayOnLeave");
    }

    @Override
    public void PanoPlayOnError(final PanoPlayer.PanoPlayerErrorCode errorCode) {
        Log.d(TAG, "PanoPlayOnError");
        if (panoPlayerListener != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onPlayerError(errorCode);
                }
            });
        }
    }

    /**
     * Only a current plugin that is a VideoPlugin is kept. Any other plugin type leaves
     * videoPlugin as it was, so the playback controls keep their earlier target or stay no-ops.
     */
    @Override
    public void PluginVideoOnInit() {
        DebugLog.log(TAG, "PluginVideoOnInit");
        Plugin plugin = panoPlayer.getCurPlugin();
        if (plugin != null) {
            if (plugin instanceof VideoPlugin) {
                videoPlugin = (VideoPlugin)plugin;
                videoPlugin.setLogLevel(0);
                // A seek asked for before the plugin existed is applied now.
                if (pendingSeekMs != PENDING_NONE) {
                    videoPlugin.seekTo(pendingSeekMs);
                    pendingSeekMs = PENDING_NONE;
                }
            }
        }
    }

    /**
     * The listener null check sits inside the posted task, so what counts is the listener set when
     * the task runs, not when the status arrived.
     */
    @Override
    public void PluginVideoOnStatusChanged(final PanoPlayer.PanoVideoPluginStatus status) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (panoPlayerListener != null)
                    panoPlayerListener.onVideoPluginStatusChanged(status);
            }
        });

    }

    @Override
    public void PluginVideoOnProgressChanged(final int position, final int buffered, final int duration) {
        if (panoPlayerListener != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onProgressChanged(position, buffered, duration);
                }
            });
        }
    }

    /**
     * Seek completion is not forwarded; pendingSeekMs was already reset when the seek was issued.
     */
    @Override
    public void PluginVideoOnSeekFinished() {

    }

    /**
     * Only the status reaches onVideoPluginError; the errorLog text is dropped.
     */
    @Override
    public void PluginVideOnPlayerError(final PanoPlayer.PanoPlayerErrorStatus status, String errorLog) {
        if (panoPlayerListener != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onVideoPluginError(status);
                }
            });

        }
    }

    /**
     * CAMERA_INDEX_SIX and CAMERA_INDEX_EIGHT use the applyViewModeSimple tables; any other index,
     * the default 11 included, uses applyViewMode. Both methods change nothing while viewMode is
     * null.
     */
    public void applyCameraView(int cameraIndex, ViewMode viewMode, boolean needAnim){
        DebugLog.log(TAG, "cameraIndex :" + cameraIndex+",mode :"+viewMode);
        if(cameraIndex == CAMERA_INDEX_SIX
                ||cameraIndex == CAMERA_INDEX_EIGHT
                ){
            applyViewModeSimple(viewMode,needAnim);
        }else{
            applyViewMode(viewMode, needAnim);
        }
    }

    /**
     * Picks animation parameters from the current image's yawOffset by exact float equality
     * against 0, 90 or 180 (some rows by absolute value). For example, setCameraDirection Forward
     * writes -90, which matches the 90 row for DEF and the final else for FISHEYE and SPHERE. With
     * needAnim false, the mode is set without those parameters. viewMode is recorded whenever the
     * guard passes, even if no branch changed the player.
     */
    public void applyViewMode(ViewMode modeName, boolean needAnim) {
        if (panoPlayer != null && modeName != null && panoPlayer.getCurrentPanoramaData() != null) {
            //获取新shot参数
            ImageConfig currentFrame = panoPlayer.getCurrentPanoramaData().image;
            if (currentFrame != null) {
                DebugLog.log(TAG, "currentFrame rx :" + currentFrame.rollOffset + ",ry:" + currentFrame.pitch + ",rz:" + currentFrame.yawOffset);
            }

            //根据当前画面的朝向对各种模式预配置预览参数
            if (modeName == ViewMode.VIEWMODE_FISHEYE) {
                panoPlayer.setZoomEnable(true);
                // A null image config fails every test here and falls through to the final else of
                // this block.
                if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 106, 90, 0f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 106, -90, 180f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 106, 0f, 180f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                }
            } else if (modeName == ViewMode.VIEWMODE_DEF) {
                // The default mode is the only branch in this method that turns zoom off.
                panoPlayer.setZoomEnable(false);
                if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 90) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, -120, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                } else if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, 0f, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, 180, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                }
            } else if (modeName == ViewMode.VIEWMODE_LITTLEPLANET) {
                // This block has no final else. An image config that is null or whose yawOffset is
                // not 0, ±90 or ±180 only enables zoom and leaves the mode unchanged.
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 90) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 0f, 0, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 90, 0, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 0) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, -90, 0, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                }
            } else if (modeName == ViewMode.VIEWMODEL_SPHERE) {
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 113, 22, 0, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 113, -25, 180f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 118, -68, -180, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                }
            } else if (modeName == ViewMode.VIEWMODE_VR) {
                // Look-at angles are set before switching to VR. An unmatched or missing
                // orientation leaves the mode unchanged, and yaw 0 and 180 both look at 0.
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 90) {
                    panoPlayer.setVLookAt(0f);
                    panoPlayer.setHLookAt(180);
                    panoPlayer.setViewMode(ViewMode.VIEWMODE_VR);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 0) {
                    panoPlayer.setVLookAt(0f);
                    panoPlayer.setHLookAt(0);
                    panoPlayer.setViewMode(ViewMode.VIEWMODE_VR);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    panoPlayer.setVLookAt(0f);
                    panoPlayer.setHLookAt(0);
                    panoPlayer.setViewMode(ViewMode.VIEWMODE_VR);
                }
            } else {
                // Any other mode is applied as given, with zoom on, ignoring orientation and
                // needAnim.
                panoPlayer.setZoomEnable(true);
                panoPlayer.setViewMode(modeName);
            }
            this.viewMode = modeName;
        }
    }


    /**
     * Parallel to applyViewMode, with the tables for camera indices 6 and 8. Here the fisheye rows
     * for yaw 0 and 180 are identical, the default-mode rows differ only for yaw ±90, little
     * planet has a final fallback row, and VR ignores orientation entirely.
     */
    public void applyViewModeSimple(ViewMode modeName, boolean needAnim) {
        if (panoPlayer != null && modeName != null && panoPlayer.getCurrentPanoramaData() != null) {
            //获取新shot参数
            ImageConfig currentFrame = panoPlayer.getCurrentPanoramaData().image;

            //根据当前画面的朝向对各种模式预配置预览参数
            if (modeName == ViewMode.VIEWMODE_FISHEYE) {
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 75, 0,  -90f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 75, 0, -90f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_FISHEYE, 106, 0f, 180f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_FISHEYE);
                }
            } else if (modeName == ViewMode.VIEWMODE_DEF) {
                panoPlayer.setZoomEnable(false);
                if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 90) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, -120, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                } else if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, -90f, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_DEF, 100, 0f, -90f, 0, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_DEF);
                }
            } else if (modeName == ViewMode.VIEWMODE_LITTLEPLANET) {
                // Each little-planet row logs which case matched; the final else covers a null
                // image config or any other yawOffset.
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 90) {
                    DebugLog.log(TAG, "currentFrame rz 90");
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 0, -90, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    DebugLog.log(TAG, "currentFrame rz 180");
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 90, -90, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 0) {
                    DebugLog.log(TAG, "currentFrame rz 0");
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, -90, -90, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                } else {
                    DebugLog.log(TAG, "currentFrame rz -90");

                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODE_LITTLEPLANET, 120, 0, -0f, -0.9f, 0.1f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODE_LITTLEPLANET);
                }
            } else if (modeName == ViewMode.VIEWMODEL_SPHERE) {
                panoPlayer.setZoomEnable(true);
                if (currentFrame != null && currentFrame.yawOffset == 0f) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 113, 22, 0, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                } else if (currentFrame != null && Math.abs(currentFrame.yawOffset) == 180) {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 113, -25, 180f, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                } else {
                    if (needAnim)
                        panoPlayer.setAnimationViewMode(ViewMode.VIEWMODEL_SPHERE, 118, 0f, -185, -1.2f, 0.34f);
                    else
                        panoPlayer.setViewMode(ViewMode.VIEWMODEL_SPHERE);
                }
            } else if (modeName == ViewMode.VIEWMODE_VR) {
                // VR resets both look-at angles to 0 whatever the orientation.
                panoPlayer.setZoomEnable(true);
                panoPlayer.setVLookAt(0f);
                panoPlayer.setHLookAt(0);
                panoPlayer.setViewMode(ViewMode.VIEWMODE_VR);
            } else {
                panoPlayer.setZoomEnable(true);
                panoPlayer.setViewMode(modeName);
            }
            this.viewMode = modeName;
        }
    }


    /**
     * Sets look-at angles and writes pitch and yawOffset into the current image config, which must
     * be non-null. It updates sphereDirection but not the public direction, and it does not
     * reapply the view mode, so the next applyCameraView picks its row from the yawOffset written
     * here: Up 0, Forward -90, Down -180.
     */
    public void setSphereDirection(SphereDirection direction) {
        this.sphereDirection = direction;

        if (direction == SphereDirection.Up) {
            panoPlayer.setVLookAt(90);
            panoPlayer.setHLookAt(0);
            panoPlayer.getCurrentPanoramaData().image.pitch = 0;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = 0;
        } else if (direction == SphereDirection.Forward) {
            panoPlayer.setVLookAt(0);
            panoPlayer.setHLookAt(-115);
            panoPlayer.getCurrentPanoramaData().image.pitch = 0;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = -90;
        } else if (direction == SphereDirection.Down) {
            panoPlayer.setVLookAt(-90);
            panoPlayer.setHLookAt(90);
            panoPlayer.getCurrentPanoramaData().image.pitch = -90;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = -180;
        }
    }

    /**
     * Writes roll, pitch and yaw for the chosen direction, then reapplies viewMode, whose table
     * row depends on the yawOffset just written: Up 0, Forward -90, Down 180. Example: Forward
     * with fisheye and index 11 lands in applyViewMode's final fisheye row. The index argument is
     * used, not the cameraIndex field.
     */
    public void setCameraDirection(int index, SphereDirection direction) {
        this.sphereDirection = direction;
        this.direction = direction;
        // A panorama without image config has no orientation to write; the view is still applied.
        ImageConfig currentFrame = panoPlayer.getCurrentPanoramaData().image;

        // A null direction matches no branch and leaves the orientation values as they were.
        if (currentFrame != null && direction == SphereDirection.Up) {
            panoPlayer.getCurrentPanoramaData().image.rollOffset = 0;
            panoPlayer.getCurrentPanoramaData().image.pitch = 0;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = 0;
        } else if (currentFrame != null && direction == SphereDirection.Forward) {
            panoPlayer.getCurrentPanoramaData().image.rollOffset = 0;
            panoPlayer.getCurrentPanoramaData().image.pitch = 0;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = -90;
        } else if (currentFrame != null && direction == SphereDirection.Down) {

            panoPlayer.getCurrentPanoramaData().image.rollOffset = 0;
            panoPlayer.getCurrentPanoramaData().image.pitch = 180;
            panoPlayer.getCurrentPanoramaData().image.yawOffset = 180;
        }
        applyCameraView(index, viewMode, true);
    }

    /**
     * Turns the image a further 90 degrees per call: pitch for Up and Down, roll for Forward.
     * Changes accumulate without wrapping; after setCameraDirection Up, two nudges take pitch from
     * 0 to -90 to -180. The view is not reapplied. Nothing happens while sphereDirection is null;
     * otherwise the image config must be non-null.
     */
    public void nudgeDirection() {
        if (sphereDirection == SphereDirection.Up) {
            panoPlayer.getCurrentPanoramaData().image.pitch -= 90;
        } else if (sphereDirection == SphereDirection.Down) {
            panoPlayer.getCurrentPanoramaData().image.pitch += 90;
        } else if (sphereDirection == SphereDirection.Forward) {
            panoPlayer.getCurrentPanoramaData().image.rollOffset -= 90;
        }
    }
}
