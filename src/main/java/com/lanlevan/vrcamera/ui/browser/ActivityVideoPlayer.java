/*
 * Plays a panoramic video full screen from the source named by the intent's "source" extra: a file
 * on a camera, a stitched local file, an own or shared cloud item, or a history entry.
 * loadIntentData turns the extra data into currentFile and camera. It then hands playerView either
 * a scene XML built by the camera or a scene URL, and the player reports back through the
 * PanoPlayerListener callbacks that drive the loading animation, calibration, seek bar and replay
 * panel. sourceType is the state almost every method branches on, picking the menu items, settings
 * rows, delete path and share path that apply. Downloads go through the DownloadManager singleton,
 * which this activity listens to from onCreate until onDestroy, and transcoding runs ReVideoStitch
 * on a worker thread.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.module.libs.DebugLog;
import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.module.panoplayer.PanoPlayerListener;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.remux.CGSize;
import com.lanlevan.remux.IVideoStitchListener;
import com.lanlevan.remux.ReVideoStitch;
import com.lanlevan.spatialmedia.ConvertMedia;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetPanoData;
import com.lanlevan.vrcamera.application.network.NetUserCloud;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.DownloadCallback;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.OtusCamera;
import com.lanlevan.vrcamera.hardware.camera.RicohThetaCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadFailReason;
import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;
import com.lanlevan.vrcamera.ui.login.ActivityLogin;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.PlayerData;
import com.lanlevan.vrcamera.ui.widget.FlowRadioGroup;
import com.lanlevan.vrcamera.ui.widget.LazyToggleButton;
import com.lanlevan.vrcamera.ui.widget.dialog.DTChoiseListDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTDownloadDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTShareDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTShareTipDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
import com.lanlevan.vrcamera.ui.widget.popopwindow.DTPopupWindow;
import com.lanlevan.vrcamera.ui.widget.popopwindow.PopWindowDirection;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.ViewMode;
import com.player.vr.model.SceneConfig;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 播放器页面
 */
@EActivity(R.layout.activity_video_player)
public class ActivityVideoPlayer extends ActivityBase implements PanoPlayerListener, DownloadListener2 {
    private static final String TAG = ActivityVideoPlayer.class.getSimpleName();
    /**
     * Values of EXTRA_SOURCE. Each branch in the activity compares sourceType with these. A
     * missing extra leaves -1, which matches none, so loadIntentData plays nothing and
     * setupTitleMenu falls through to the share item.
     */
    public static final int SOURCE_CAMERA = 0;//相机视频播放
    public static final int SOURCE_LOCAL_FILE = 1;//本地视频播放
    public static final int SOURCE_CLOUD = 2;//云视频
    public static final int SOURCE_CLOUD_SHARED = 3;//云视频分享
    public static final int SOURCE_PLAYER_DATA = 5;//视频播放器  history
    /**
     * Same values as SOURCE_LOCAL_FILE and SOURCE_CLOUD, so intents built with either name take
     * identical branches.
     */
    public static final int SOURCE_LOCAL_FILE_ALT = 1;
    public static final int SOURCE_CLOUD_ALT = 2;
    public static final String EXTRA_SOURCE = "source";//来自哪里  相机  云空间  播放器(最近历史)
    /**
     * Its type depends on the source: a serializable CameraFile for SOURCE_CAMERA, a
     * DBFileListHelper.DataFileList for SOURCE_LOCAL_FILE, a NetUserCloud.DataCloudPanoInfo for
     * both cloud sources and a parcelable PlayerData for SOURCE_PLAYER_DATA. onActivityResult also
     * reads this key as a String title from returned results.
     */
    public static final String EXTRA_DATA = "data";//播放数据
    /**
     * An int camera type passed to CameraFinder.findCameraByType. When absent, 0 is used, both in
     * loadIntentData and in reloadSource.
     */
    public static final String EXTRA_CAMERA = "camera";//相机类型
    /**
     * Request codes matched in onActivityResult. A login result replays pendingAction, and a
     * return from the system Wi-Fi settings re-runs the network check before replaying it.
     */
    public static final int REQUEST_LOGIN = 1002;
    public static final int REQUEST_WIFI_SETTINGS = 1000;
    /**
     * Renders the panorama. initPlayer makes this activity its PanoPlayerListener, so loading,
     * progress, status and error events arrive in the callbacks at the end of the class.
     */
    @ViewById(R.id.ppsv_video)
    DTPanoPlayerSurfaceView playerView;

    /**
     * Its max and progress are overwritten on every onProgressChanged, so its units are whatever
     * the player reports, and onStopTrackingTouch feeds the value straight back to seekVideo.
     */
    @ViewById(R.id.sb_seek)
    SeekBar seekBar;
    /**
     * Checked means playback is paused or finished. The click handler checks it when pausing,
     * showReplayPanel checks it at the end, and VIDEO_STATUS_PLAYING clears it.
     */
    @ViewById(R.id.tb_play)
    LazyToggleButton playToggle;

    @ViewById(R.id.tv_total_time)
    TextView totalTimeView;

    @ViewById(R.id.tv_currrent_time)
    TextView currentTimeView;

    /**
     * Every full-screen popup (info, share, replay, mode and settings) is shown at this view.
     */
    @ViewById(R.id.tv_panel_anchor)
    TextView anchorView;

    @ViewById(R.id.ib_settings)
    ImageButton settingsButton;

    @ViewById(R.id.ib_mode)
    ImageButton modeButton;

    @ViewById(R.id.ll_panel)
    LinearLayout controlPanel;

    @ViewById(R.id.logo_loading)
    LinearLayout loadingLogo;

    @ViewById(R.id.ll_bottom)
    LinearLayout bottomPanel;

    final private int primaryMode = 1;
    final private int secondaryMode = 2;
    /**
     * Tracks whether controlPanel and the title bar are showing; only the tap handler on
     * playerView flips it.
     */
    private boolean controlsVisible = true;
    private int sourceType = -1;
    /**
     * Set by showReplayPanel when the video ends and cleared by reloadSource. While it is true,
     * the play toggle reloads the source instead of calling start.
     */
    private boolean playbackFinished = false;
    /**
     * Filled for every source, either from the intent, from the local list item, or built from
     * cloud or history data. Its name, size and create time feed the info panel, downloads,
     * transcoding and sharing.
     */
    private CameraFile currentFile;
    /**
     * Set only for SOURCE_LOCAL_FILE; onLoading reads the calibration header from this path.
     */
    private String localFilePath = null;
    /**
     * Resolved once per source in loadIntentData, and both cloud sources use one fixed camera
     * singleton. Its type id selects view modes, directions, calibration and transcode settings.
     * reloadSource resolves it again from the intent if it is null.
     */
    private ICamera camera;
    private final int defaultWidth = 2000;
    private final int defaultHeight = 1000;
    /**
     * Set to 2 by onShareRequested. After a login or Wi-Fi settings return, onActivityResult calls
     * onUploadRequested for 1 and onShareRequested for 2; the starting value 0 replays nothing.
     */
    private int pendingAction = 0;
    private String currentTitle;
    /**
     * Created by transcodeVideo. Stitch callbacks on the worker thread touch it only through posts
     * to the main looper.
     */
    private DTDownloadDialog transcodeDialog;
    /**
     * The stitcher's output before the spherical metadata is added (/sdcard/tmp1.mp4 on a phone).
     */
    private final String stitchTempPath = new File(Environment.getExternalStorageDirectory(), "tmp1.mp4").getPath();
    private boolean transcodeActive = false;
    boolean autoPlay = true;
    /**
     * Built by showTopMenu; its click handler dismisses it before running the chosen item.
     */
    private PopWindowDirection moreMenuPopup;
    /**
     * Shared by showVideoInfo and showSharePanel, so only the last one opened is held.
     * onBackPressed closes it before overlayPopup, and onLoaded updates its resolution text while
     * it is showing.
     */
    private DTPopupWindow infoPopup;
    /**
     * Shared by the replay panel and the mode panel. showReplayPanel dismisses any previous one
     * before replacing the reference.
     */
    private DTPopupWindow overlayPopup;
    private DTTipDialog tipDialog;
    /**
     * Cleared when a download starts and set on completion. The progress dialog's button cancels
     * the task only while this is false.
     */
    private boolean downloadCompleted = false;
    /**
     * Allows one screenshot request at a time. It is cleared when a request is sent and set again
     * in its callback, so presses in between only show the toast.
     */
    private boolean snapshotReady = true;


    /**
     * Set only for SOURCE_LOCAL_FILE; delete and transcode read its paths and device from it.
     */
    private DBFileListHelper.DataFileList fileListItem;
    /**
     * initPlayer starts it as an empty object, and loadIntentData replaces it with the intent's
     * data for the cloud sources. Quality switching and the settings panel then read its URLs and
     * max quality.
     */
    private NetUserCloud.DataCloudPanoInfo cloudInfo;
    /**
     * Starts at FLUENT and is replaced by setVideoQuality; the settings panel preselects the
     * matching button from it.
     */
    private NetUserCloud.VideoQuality videoQuality = NetUserCloud.VideoQuality.FLUENT;
    /**
     * Starts at Forward. setSphereDirection keeps it in step with the player, and the settings
     * panel preselects from it.
     */
    DTPanoPlayerSurfaceView.SphereDirection sphereDirection = DTPanoPlayerSurfaceView.SphereDirection.Forward;
    private DBFileListHelper fileListHelper;

    /**
     * Set only for SOURCE_PLAYER_DATA, from the parcelable extra.
     */
    private PlayerData playerData;

    /**
     * Fixes sourceType from the intent and registers for download events around the base class's
     * own creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is already on the window before the base setup runs; initPlayer
        // sets it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // sourceType is read before super.onCreate so that it is already in place if the base
        // class reaches setupTitleMenu or initPlayer from there, since both branch on it.
        if (getIntent() != null) {
            sourceType = getIntent().getIntExtra(EXTRA_SOURCE, -1);
        }

        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy. The listener callbacks at the end restore the
        // more-menu icon when the import list empties.
        DownloadManager.getInstance().addListener(this);
    }


    private long lastPosition;

    /**
     * Sets up the injected views and the player: loading animation on, gyro off, this activity as
     * player listener, seek and play handlers, tap-to-toggle controls, then playback through
     * loadIntentData.
     */
    @Override
    protected void initPlayer() {
        initTitleBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitleBarVisible(true);
        // Gives non-cloud sources a non-null cloudInfo; the cloud branches of loadIntentData
        // overwrite it.
        cloudInfo = new NetUserCloud.DataCloudPanoInfo();
        fileListHelper = AppHelper.getInstance().getFileListHelper();
        // The cast requires iv_loading's drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        // Stays visible until onLoaded hides it.
        setLoadingVisible(true);
        // The gyro starts off; only the VR mode or the settings panel turns it on.
        playerView.setGyroEnable(false);
        playerView.setPanoPlayerListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger is lifted, so dragging does not issue a seek per
                // step. Progress is in the units onProgressChanged reports.
                playerView.seekVideo(seekBar.getProgress());
            }
        });
        // The toggle state decides the action. Unchecked pauses and becomes checked. Checked
        // either resumes or, after the end, reloads the source, and becomes unchecked in both
        // cases.
        playToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playToggle.isChecked()) {
                    playerView.pause();
                    playToggle.setChecked(true);
                } else {
                    // Once the replay panel has set playbackFinished, the press goes through
                    // reloadSource, which clears the flag, rather than start.
                    if (playbackFinished) {
                        reloadSource();
                        playToggle.setChecked(false);
                    } else {
                        playerView.start();
                        playToggle.setChecked(false);
                    }
                }
            }
        });
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is computed first and stored only after toggleControls has applied
                // it, so controlsVisible matches what was last applied.
                boolean controlsChangedTo = !controlsVisible;
                toggleControls(controlsChangedTo);
                controlsVisible = controlsChangedTo;
            }
        });
        // Runs last so that the listener and handlers are attached before the first scene is
        // loaded.
        loadIntentData();
    }


    /**
     * Takes transient focus on the music stream with no listener while the activity is visible, so
     * later focus changes are not reported here; onStop gives it back.
     */
    @Override
    public void onStart() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Abandons focus with the same null listener that onStart used for the request.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    protected boolean isFullscreenEnabled() {
        return true;
    }

    /**
     * Reads EXTRA_DATA according to sourceType, fills currentFile and camera, and starts playback.
     * A null intent or an unknown source plays nothing and leaves the loading animation running.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (sourceType == SOURCE_CAMERA) {
                currentFile = (CameraFile) intent.getSerializableExtra(EXTRA_DATA);
                // A missing camera extra falls back to type 0.
                camera = CameraFinder.findCameraByType(intent.getIntExtra(EXTRA_CAMERA, 0));
                playCameraVideo(camera,currentFile.getName(),currentFile.getPlaybackUrl());
            } else if (sourceType == SOURCE_LOCAL_FILE) {
                fileListItem = (DBFileListHelper.DataFileList) intent.getSerializableExtra(EXTRA_DATA);
                camera =  CameraFinder.findCameraByType(intent.getIntExtra(EXTRA_CAMERA, 0));
                currentFile = fileListItem.getFile();
                String currentVideoName = fileListItem.getTitle();
                // A list item without a title falls back to the file name.
                if(currentVideoName == null){
                    currentVideoName = currentFile.getName();
                }
                localFilePath = fileListItem.getPanoPath();
                Logger.debug(TAG, "fileAbsPath :" + localFilePath);
                if (new File(localFilePath).exists()) {
                    playCameraVideo(camera, currentVideoName, "file://" + localFilePath);
                } else {
                    showToast(R.string.not_exist);
                    finish();
                }

            } else if (sourceType == SOURCE_CLOUD || sourceType == SOURCE_CLOUD_SHARED) {
                cloudInfo = (NetUserCloud.DataCloudPanoInfo) intent.getSerializableExtra(EXTRA_DATA);
                // Without data the error is only logged: no scene loads and the activity stays
                // open.
                if (cloudInfo == null) {
                    Logger.error(TAG, new Exception("FROM_MINE_CLOUD data is null"));
                } else {
                    // Both cloud sources use one fixed camera instance, so mode, direction and
                    // onLoaded view calls use its type id.
                    camera = RicohThetaCamera.getInstance();
                    currentFile = new CameraFile();
                    currentFile.setName(cloudInfo.getName());
                    // The CameraFile is built from cloud fields so the info panel can show name,
                    // size and upload time as it does for other sources.
                    currentFile.setSize(cloudInfo.getImagesize());
                    currentFile.setCreateTimeWithCode(cloudInfo.getUploadtime());
                    // The default URL plays first; the settings panel can switch to another
                    // quality later.
                    playNetworkVideo(cloudInfo.getName(), cloudInfo.getDefaultVideoUrl());
                }
            }
            else if(sourceType == SOURCE_PLAYER_DATA){
                playerData = intent.getParcelableExtra(EXTRA_DATA);
                camera   =  CameraFinder.findCameraByType(playerData.cameraType);
                currentFile = new CameraFile();
                currentFile.setName(playerData.name);
                currentFile.setSize(String.valueOf(playerData.size));
                currentFile.setThumbUrl(playerData.path);
                currentFile.setCreateTimeWithCode(playerData.createTime);
                playCameraVideo(camera,playerData.name,"file://"+playerData.path);
            }
        }
    }

    /**
     * Camera files get a download item, history entries get none (false), and every other source
     * gets a share item. onRightMenuClicked dispatches on the same split.
     */
    @Override
    protected boolean setupTitleMenu(DTMenuItem item) {
        if (sourceType == SOURCE_CAMERA) {
            getPriorRightMenuItem().setIcon(R.drawable.download_player, R.string.title_download);
        }
        else if(sourceType == SOURCE_PLAYER_DATA){
            return false;
        }
        else {
            getPriorRightMenuItem().setIcon(R.drawable.titlebar_share, R.string.title_share);
        }
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Restarts after the video ends. Camera sources whose camera is a TwinA360Camera rebuild the
     * scene from the playback URL. Other camera, local and history sources call replay. Cloud
     * sources reload the default URL from cloudInfo, not the quality last chosen.
     */
    private void reloadSource() {
        // Falls back to the camera type in the intent when none was resolved.
        if (camera == null) camera = CameraFinder.findCameraByType(getIntent().getIntExtra(EXTRA_CAMERA, 0));
        // Cleared before replaying so that the next toggle press pauses or resumes normally.
        playbackFinished = false;
        if (sourceType == SOURCE_CAMERA) {
            if (camera instanceof TwinA360Camera) {
                playCameraVideo(camera, currentFile.getName(), currentFile.getPlaybackUrl());
            } else {
                playerView.replay();
            }
        } else if (sourceType == SOURCE_LOCAL_FILE) {
            playerView.replay();
        } else if (sourceType == SOURCE_CLOUD || sourceType == SOURCE_CLOUD_SHARED) {
            playNetworkVideo(cloudInfo.getName(), cloudInfo.getDefaultVideoUrl());
        }
        else if(sourceType == SOURCE_PLAYER_DATA){
           playerView.replay();
        }
    }
    /**
     * 相机视频播放
     * */
    private void playCameraVideo(ICamera camera, String title, String baseUrl) {
        // Asks the camera to wrap baseUrl in scene XML for its type and plays that content
        // directly. currentTitle feeds snapshot file names and the title restored after a
        // configuration change.
        currentTitle = title;
        Logger.debug(TAG, "相机名称:" + camera.getDisplayName() + "\t 相机编号:" + camera.getDeviceCode());
        String sceneXml = camera.buildVideoScene(baseUrl);
        Logger.info(TAG, "播放地址--->" + sceneXml);
        setTitleText(title);
        currentTitle = title;
        playerView.playXmlContent(sceneXml);
    }

    /**
     * 网络视频播放
     * */
    private void playNetworkVideo(String title, String playPath) {
        // Plays a scene loaded from a URL. A null URL, whether the default one or one picked by
        // setVideoQuality, shows a toast and finishes the activity.
        currentTitle = title;
        if (playPath == null) {
            showToast(R.string.source_error);
            finish();
        } else {
            Logger.info(TAG, "播放地址--->" + playPath);
            // The title bar text is set only for cloud sources; currentTitle is stored either way.
            if (sourceType == SOURCE_CLOUD || sourceType == SOURCE_CLOUD_SHARED)
                setTitleText(title);
            currentTitle = title;
            playerView.playXmlUrl(playPath);
        }
    }

    /**
     * After a configuration change, only SOURCE_CLOUD and SOURCE_LOCAL_FILE re-apply currentTitle
     * to the title bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sourceType == SOURCE_CLOUD || sourceType == SOURCE_LOCAL_FILE) {
            setTitleText(currentTitle);
        }
    }

    /**
     * Fades the bottom panel and the title bar in or out over 800 ms. INVISIBLE keeps the panel's
     * space in its parent layout.
     */
    private void toggleControls(boolean visible) {
        animateFade(controlPanel, visible);
        controlPanel.setVisibility(visible ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
        animateFade(getTitleBar(), visible);
        setTitleBarVisible(visible);
    }

    /**
     * Starts a YoYo fade on v; the caller sets the visibility itself.
     */
    private void animateFade(View v, boolean in) {
        if (in) {
            YoYo.with(Techniques.FadeIn).duration(800).playOn(v);
        } else {
            YoYo.with(Techniques.FadeOut).duration(800).playOn(v);
        }
    }


    private AnimationDrawable loadingAnimation;
    @ViewById(R.id.iv_loading)
    ImageView loadingImage;

    /**
     * Starts or stops the frame animation and shows or hides the logo container. The drawable is
     * fetched again on each call, so whichever drawable iv_loading holds at that moment is the one
     * controlled.
     */
    private void setLoadingVisible(boolean visible) {

        if (visible) {
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
            loadingLogo.setVisibility(View.VISIBLE);
        } else {
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.stop();
            loadingLogo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Confirms, then deletes by source: camera files through the camera, local files through
     * VideoFileManager, own cloud items through the server. Shared cloud and history sources have
     * no branch here, and showTopMenu hides the delete item for them.
     */
    void showDeleteDialog() {
        final DTTipDialog dialog = new DTTipDialog(this);
        dialog.updataMessage(R.string.delete_tip);
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sourceType == SOURCE_CAMERA) {
                    // The player is released before the delete is sent and is not restarted on
                    // failure, where only a toast is shown.
                    playerView.release();
                    camera.deleteFile(currentFile, new DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            showToast(R.string.del_success);
                            // The album refresh broadcast carries the deleted CameraFile under the
                            // "data" extra.
                            Intent intent = new Intent(App.getContext().getString(R.string.BROAD_ACTION_SPALBUM_REFRESH));
                            intent.putExtra("data", currentFile);
                            sendBroadcast(intent);
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            showToast(R.string.del_failure);
                        }
                    });

                } else if (sourceType == SOURCE_LOCAL_FILE) {
                    // A false result closes only the dialog, with no message and the activity
                    // still open.
                    if (VideoFileManager.deleteFiles(fileListItem)) {
                        sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
                        showToast(R.string.del_success);
                        finish();
                    }
                } else if (sourceType == SOURCE_CLOUD) {
                    // The cloud id is a string parsed to long, so a non-numeric id throws
                    // NumberFormatException. On success the local upload record is cleared, both
                    // list refresh broadcasts go out and the activity closes.
                    NetPanoData.deletePanoOrVideoById(Long.parseLong(cloudInfo.getId()), new NetBase.JsonToDataListener<Void>() {
                        @Override
                        public void onSuccess(int statusCode, NetBase.NetData<Void> jsonData) {
                            showToast(R.string.del_success);
                            fileListHelper.clearUpload(Long.parseLong(cloudInfo.getId()));
                            sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH)));
                            sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable exception) {
                            // Failure is left to the listener's base class, and the activity stays
                            // open.
                            super.onFailure(statusCode, exception);
                        }
                    });
                }
            }
        });
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds a full-screen info popup from currentFile and the source. When the camera's type
     * equals OtusCamera's, the size is shown as stored. Other sizes are parsed as a byte count and
     * formatted, so a non-numeric size throws NumberFormatException.
     */
    void showVideoInfo() {
        View contentView = View.inflate(this, R.layout.layout_player_info, null);
        TextView dialog_Title = ViewFinder.findView(contentView, R.id.tv_title);
        dialog_Title.setText(R.string.video_info);
        TextView tv_mediaTitle = ViewFinder.findView(contentView, R.id.tv_media_title);
        TextView tv_time = ViewFinder.findView(contentView, R.id.tv_time);
        TextView tv_address = ViewFinder.findView(contentView, R.id.tv_address);
        TextView tv_resolution = ViewFinder.findView(contentView, R.id.tv_resolution);
        TextView tv_filesize = ViewFinder.findView(contentView, R.id.tv_filesize);
        if (currentFile != null) {
            tv_time.setText(getString(R.string.photo_info_time, currentFile.getCreateTime()));
            if (camera != null && camera.getTypeId() == OtusCamera.getInstance().getTypeId()) {
                tv_filesize.setText(getString(R.string.photo_info_filesize, currentFile.getSize()));
            } else {
                tv_filesize.setText(getString(R.string.photo_info_filesize, FileUtils.formatSize(Long.parseLong(currentFile.getSize()))));
            }
        }
        String resolution = "";
        if (sourceType == SOURCE_LOCAL_FILE || sourceType == SOURCE_CAMERA|| sourceType == SOURCE_PLAYER_DATA){
            // An empty stored resolution falls back to the size the player reports. onLoaded
            // refreshes the text if it still shows 0x0.
            if (currentFile != null && !"".equals(currentFile.getResolution())) {
                resolution = currentFile.getResolution();
            } else {
                resolution = playerView.getSouthWidth() + "x" + playerView.getSouthHeight();
            }
        }
        else if(sourceType == SOURCE_CLOUD || sourceType == SOURCE_CLOUD_SHARED){
            // Both values go through Integer.parseInt, so "2000" and "1000" give "2000x1000", and
            // a non-numeric value throws NumberFormatException.
            resolution = Integer.parseInt(cloudInfo.getWidth()) + "x" + Integer.parseInt(cloudInfo.getHeight());
        }
        tv_resolution.setText(getString(R.string.photo_info_resolution, resolution));
        tv_mediaTitle.setText(getString(R.string.photo_info_name, getTitle()));
        // Held in infoPopup so that back dismisses it first and onLoaded can refresh its
        // resolution.
        infoPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight());
        infoPopup.showAtLocation(anchorView);
    }

    /**
     * Runs on VIDEO_STATUS_FINISH. The time label and seek bar jump to the end, playback is marked
     * finished and the toggle shows the paused state. The panel's replay text restarts the player,
     * and a tap anywhere else only closes the panel.
     */
    private void showReplayPanel(){
        currentTimeView.setText(totalTimeView.getText().toString());
        seekBar.setProgress(seekBar.getMax());
        playbackFinished = true;
        playToggle.setChecked(true);
        // A still-open mode or replay popup is closed before overlayPopup is replaced, since its
        // reference would otherwise be lost.
        if (overlayPopup != null)
            overlayPopup.dismiss();
        View contentView = View.inflate(this, R.layout.layout_player_replay_land, null);
        overlayPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight());
        TextView replayView = ViewFinder.findView(contentView, R.id.tv_replay);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_replay:
                        playerView.restart();
                        overlayPopup.dismiss();
                        break;
                    default:
                        overlayPopup.dismiss();
                        break;
                }
            }
        };
        replayView.setOnClickListener(onClickListener);
        contentView.setOnClickListener(onClickListener);
        overlayPopup.showAtLocation(anchorView);
    }
    /**
     * Stitches src into stitchTempPath at width by height. ConvertMedia then writes dst from the
     * temp file, which is deleted. Cancel stops the stitcher and finishes the activity. On
     * success, dst is sent to the media scanner, optionally shared, recorded as an import, and the
     * mine list is refreshed. Only SOURCE_LOCAL_FILE reaches this method, through the transcode
     * item of showTopMenu.
     */
    private void transcodeVideo(String src, final String dst, int width, int height, boolean share) {
        // Create default options which will be used for every
        // displayImage(...) call if no options will be passed to this method
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE).cacheInMemory().cacheOnDisc().build();
        // Create configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
        // ReVideoStitch is configured through public fields: source, temp output, view and pano
        // sizes, device id and calibration offset.
        final ReVideoStitch stitch = new ReVideoStitch();

        // At first the dialog's button cancels. VideoStitchEnd replaces that listener with one
        // that only closes, and both listeners finish the activity.
        transcodeDialog = new DTDownloadDialog(this);
        transcodeDialog.setTitle(getString(R.string.transcoding));
        transcodeDialog.setContent(currentFile.getName());
        transcodeDialog.setBtnText(R.string.cancel);
        transcodeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transcodeDialog.dismiss();
                stitch.Stop();
                finish();
            }
        });
        transcodeDialog.show();
        stitch.path = src;
        stitch.savepath = stitchTempPath;
        stitch.viewSize = new CGSize(width, height);
        stitch.panoSize = new CGSize(width, height);
        // Camera types TYPE_TWIN_N360, TYPE_ID_7 and TYPE_TWIN_A360 carry calibration inside the
        // source file. TYPE_TWIN_N360 reads it from the 1024-byte buffer and TYPE_TWIN_A360 from
        // the 512-byte one. TYPE_ID_7 leaves the offset null.
        if (camera.getTypeId() == ICamera.TYPE_TWIN_N360 || camera.getTypeId() == ICamera.TYPE_TWIN_A360
                || camera.getTypeId() == ICamera.TYPE_ID_7) {
            Logger.debug(TAG, "Twins device");
            // Twin types use device id 0 with a calibration string read from the source file's
            // header.
            stitch.deivceid = 0;
            byte[] tmp = new byte[1024];
            byte[] cali1 = new byte[512];
            String calibration = null;
            Logger.debug(TAG, "getFmtAndInf start");
            ConvertMedia.getFmtAndInf(src, tmp, cali1);
            Logger.debug(TAG, "getFmtAndInf end");
            if (camera.getTypeId() == ICamera.TYPE_TWIN_N360) {
                calibration = new String(tmp).trim();

            } else if (camera.getTypeId() == ICamera.TYPE_TWIN_A360) {
                calibration = new String(cali1).trim();
            }
            Logger.debug(TAG, "calibration is " + calibration);
            stitch.offset = calibration;
        } else if (fileListItem.getDevice() == ICamera.TYPE_SPHERE_800
                || fileListItem.getDevice() == ICamera.TYPE_SPHERE_S
                || fileListItem.getDevice() == ICamera.TYPE_OTUS) {
            Logger.debug(TAG, "Sphere device");
            // Sphere-type devices, judged from the device stored on fileListItem rather than from
            // camera, use device id 2 with an empty offset. Any other device leaves deivceid and
            // offset at ReVideoStitch's own values.
            stitch.deivceid = 2;
            stitch.offset = "";
        }
        stitch.setListener(new IVideoStitchListener() {

            @Override
            public void VideoStitchState(final long dw, final long dwAll) {
                Log.d(TAG, "VideoStitchState" + dw + "," + dwAll);
                // Float division gives the percentage; for example, dw 250 of dwAll 1000 gives 25.
                // A dwAll of 0 gives NaN when dw is 0, which casts to 0, and infinity otherwise,
                // which casts to Integer.MAX_VALUE.
                final int progress = (int) ((float) dw / dwAll * 100f);
                // Called on the stitching thread, so the dialog update is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        transcodeDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void VideoStitchEnd() {
                // Only the dialog changes are posted. The conversion, temp-file deletion,
                // broadcasts, share and import record below run on the stitching thread, so the
                // dialog can show the finished state before dst has been written.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        transcodeDialog.setProgress(100);
                        transcodeDialog.setTitle(getString(R.string.transcode_over));
                        transcodeDialog.setBtnText(getString(R.string.ok));
                        transcodeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                transcodeDialog.dismiss();
                                finish();
                            }
                        });
                    }
                });
                ConvertMedia.startConvert(stitchTempPath, dst);
                CameraFileMapper.deleteFile(stitchTempPath);
                // refresh media database
                App.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dst)));
                // Both callers pass share as false, so the transcoded file is shared only when a
                // caller asks for it.
                if (share)
                    shareFile(dst);
                String mac = NetControl.getInstance().getWifiMacAddress();
                // The import record uses the camera type, the current Wi-Fi MAC, -2 and
                // currentFile, the same form downloadVideo builds.
                DBImportHelper.DataImport autoImport  = new DBImportHelper.DataImport(camera.getTypeId(), mac,-2, currentFile);
                AppHelper.getInstance().getImportHelper().insert(autoImport);
                sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
            }

            @Override
            public void VideoStitchError(int code, String info) {

            }

            // Returns a parameter string built from the frame size: half the height, half the
            // width, half the height again, then width and height, among fixed fields. A 2000x1000
            // frame gives "5_500_1000_500_2000_1000_236_0_0_0".
            @Override
            public String VideoStitch_FindCircle_CallBack(Bitmap bitmap) {
                Log.e("VideoStitch", "VideoStitch_FindCircle_CallBack ");
                int in_sx, in_ex, in_sy;
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();

                in_sx = bitmap.getHeight() / 2;
                in_sy = bitmap.getWidth() / 2;

                in_ex = bitmap.getHeight() / 2;

                return String.format("5_%d_%d_%d_%d_%d_236_0_0_0", in_sx, in_sy, in_ex, w, h);
            }
        });

        // The GL setup runs on the calling UI thread; only Stitch runs on the new thread, which
        // ends when Stitch returns.
        stitch.InitGLES2();
        new Thread(new Runnable() {
            @Override
            public void run() {
                stitch.Stitch();
            }
        }).start();
    }



    private void clearTranscodeState(){
    }


    /**
     * Returns true after showing a tip when the phone is on a Wi-Fi network whose SSID
     * selectCameraBySsid accepts, or has neither Wi-Fi nor mobile data. Callers stop on true. The
     * tip's positive button opens the Wi-Fi settings with REQUEST_WIFI_SETTINGS, and the return
     * re-runs this check. For example, Wi-Fi off with mobile data on gives false, and the action
     * proceeds.
     */
    boolean showWifiTipIfNeeded() {
        boolean showTip = (NetControl.getInstance().isWifiConnected()
                && NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid()))
                || (!NetControl.getInstance().isWifiConnected()
                && !NetControl.getInstance().isMobileNetworkConnected());
        if (showTip) {
            final DTTipDialog dialog = new DTTipDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(wifiSettingsIntent, REQUEST_WIFI_SETTINGS);
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return showTip;
    }

    void onUploadRequested() {
    }
    /**
     * Shares the transcoded copy. Its path is the same CameraFileMapper.getLocalFile result that
     * transcoding writes to, and onShareRequested calls this only once that file exists.
     */
    void shareVideo(){
        final String filePath = CameraFileMapper.getLocalFile(camera,currentFile.getName()).getAbsolutePath();
        DTShareDialog shareDialog = new DTShareDialog(this);
        shareDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        }).setShareFileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                DebugLog.debug(TAG,"share file path :"+filePath);
                shareFile(filePath);
            }
        }).show();
    }
    void shareFile(String path){
        File file = new File(path);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, path);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "share video!!");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(shareIntent);
    }
    /**
     * pendingAction is set first so that a return from login or Wi-Fi settings can repeat the
     * request. Camera files only get a tip; for other sources the Wi-Fi check may stop the action.
     * Local files are shared only once a transcoded copy exists, and shared cloud items open the
     * share panel. SOURCE_CLOUD and history sources do nothing past the check.
     */
    void onShareRequested() {
        pendingAction = 2;
        if (sourceType == SOURCE_CAMERA) {
            final DTShareTipDialog shareTipDialog = new DTShareTipDialog(this);
            shareTipDialog.setTitle(getString(R.string.tip));
            shareTipDialog.setContent(getString(R.string.share_tip));
            shareTipDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTipDialog.dismiss();
                }
            });
            shareTipDialog.show();
        } else if (!showWifiTipIfNeeded()) {
            if (sourceType == SOURCE_LOCAL_FILE ) {
                if(!CameraFileMapper.fileExists(CameraFileMapper.getLocalFile(camera,currentFile.getName()).getAbsolutePath())){
                    final DTShareTipDialog shareTipDialog = new DTShareTipDialog(this);
                    shareTipDialog.setTitle(getString(R.string.tip));
                    shareTipDialog.setContent(getString(R.string.transcode_share_tip));
                    shareTipDialog.setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareTipDialog.dismiss();
                        }
                    });
                    shareTipDialog.show();
                }
                else{
                    shareVideo();
                }
            }
            else if (sourceType == SOURCE_CLOUD_SHARED) {

                // The share URL is built from the numeric cloud id, and currentFile's name serves
                // as both the title and the content.
                showSharePanel(currentFile.getName(), currentFile.getName(), cloudInfo.getThumburl(), ConfigHelper.getShareUrl(Long.parseLong(cloudInfo.getId())));
            }
        }
    }

    /**
     * Shows the share layout at 80% of the screen width, for example 864 px on a 1080 px screen.
     * It is held in infoPopup so that back closes it first.
     */
    private void showSharePanel(String title, String content, String imagePath, String url) {
        View contentView = View.inflate(this, R.layout.layout_player_share, null);
        infoPopup = new DTPopupWindow(contentView, (int) (getScreenWidth() * 0.8), getScreenHeight());
        TextView weiboView = ViewFinder.findView(contentView, R.id.tv_weibo);
        TextView pengyouquanView = ViewFinder.findView(contentView, R.id.tv_pengyouquan);
        TextView weixinView = ViewFinder.findView(contentView, R.id.tv_weixin);
        TextView qqzoneView = ViewFinder.findView(contentView, R.id.tv_qqzone);
        TextView facebookView = ViewFinder.findView(contentView, R.id.tv_facebook);
        TextView twitterView = ViewFinder.findView(contentView, R.id.tv_twitter);

        //显示窗口
        infoPopup.showAtLocation(anchorView);
    }

    /**
     * A login result replays pendingAction only on RESULT_LOGIN_SUCCESS. Any other result carrying
     * EXTRA_DATA with RESULT_OK renames the title. That test comes before the Wi-Fi code, so a
     * Wi-Fi result carrying the extra is treated as a rename. A Wi-Fi return without the extra
     * re-runs the network check and replays pendingAction when no tip is needed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == ActivityLogin.RESULT_LOGIN_SUCCESS) {
                Logger.debug(TAG, "// 本地数据分享时时请求登录,成功后执行的方法--->直接去分享");
                if (pendingAction == 1) {
                    onUploadRequested();
                } else if (pendingAction == 2) {
                    onShareRequested();
                }
            }

        } else if ((data != null) && (data.hasExtra(EXTRA_DATA))) {
            String newTitle = data.getStringExtra(EXTRA_DATA);
            if ((resultCode == RESULT_OK) && (newTitle != null)) {
                setTitleText(newTitle);
            }
        } else if (requestCode == REQUEST_WIFI_SETTINGS) {
            if (!showWifiTipIfNeeded()) {
                if (pendingAction == 1) {
                    onUploadRequested();
                } else if (pendingAction == 2) {
                    onShareRequested();
                }
            }
        }
    }

    /**
     * AndroidAnnotations binds this method to clicks on ib_mode.
     */
    @Click(R.id.ib_mode)
    void onModeButtonClicked() {
        showModePanel();
    }
    /**
     * Preselects the button for the player's current mode before the listener is attached, so the
     * preselection does not reapply a mode. A mode with no matching button leaves none checked.
     * Choosing a button closes the panel and applies that mode.
     */
    private void showModePanel() {
        View contentView = View.inflate(this, R.layout.layout_mode_panel_portrait, null);
        overlayPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight());
        FlowRadioGroup rg = ViewFinder.findView(contentView, R.id.rg_mode);
        if (playerView.getCurrentViewMode() == ViewMode.VIEWMODE_DEF)
            rg.check(R.id.rb_mode_def);
        else if (playerView.getCurrentViewMode() == ViewMode.VIEWMODE_FISHEYE)
            rg.check(R.id.rb_mode_fish);
        else if (playerView.getCurrentViewMode() == ViewMode.VIEWMODE_LITTLEPLANET)
            rg.check(R.id.rb_mode_planet);
        else if (playerView.getCurrentViewMode() == ViewMode.VIEWMODEL_SPHERE)
            rg.check(R.id.rb_mode_sphere);
        else if (playerView.getCurrentViewMode() == ViewMode.VIEWMODE_VR)
            rg.check(R.id.rb_mode_vr);
        rg.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                overlayPopup.dismiss();
                applyViewMode(checkedId);
            }
        });
        overlayPopup.showAtLocation(anchorView);
    }

    /**
     * Each mode is applied with the camera's type id. Only VR turns the gyro on; the other four
     * modes turn it off. An id outside the five buttons changes nothing.
     */
    private void applyViewMode(int checkedId) {
        switch (checkedId) {
            case R.id.rb_mode_fish:
                playerView.setGyroEnable(false);
                playerView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_FISHEYE, true);
                break;
            case R.id.rb_mode_def:
                playerView.setGyroEnable(false);
                playerView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_DEF, true);
                break;
            case R.id.rb_mode_planet:
                playerView.setGyroEnable(false);
                playerView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_LITTLEPLANET, true);
                break;
            case R.id.rb_mode_sphere:
                playerView.setGyroEnable(false);
                playerView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODEL_SPHERE, true);
                break;
            case R.id.rb_mode_vr:
                playerView.setGyroEnable(true);
                playerView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_VR, true);
                break;
        }
    }
    /**
     * Closes one popup per press, infoPopup before overlayPopup. The settings and more-menu popups
     * are not checked, so when neither of the first two is showing, back goes to the base class.
     */
    @Override
    public void onBackPressed() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        else if (overlayPopup != null && overlayPopup.isShowing()) {
            overlayPopup.dismiss();
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    protected boolean isTitleBarAlwaysVisible() {
        return false;
    }

    @Override
    protected boolean setupMoreMenuIcon(DTMenuItem more) {
        more.setIcon(R.drawable.titlebar_more, R.string.title_more);
        return true;
    }
    /**
     * Builds the more menu for the current source and shows it at the more item. Delete is hidden
     * for shared cloud and history sources, and transcode appears only for local files.
     */
    @Override
    protected void showTopMenu(DTMenuItem more) {
        super.showTopMenu(more);
        View contentView = View.inflate(this, R.layout.layout_pop_player_top, null);
        if (sourceType == SOURCE_CLOUD_SHARED || sourceType == SOURCE_PLAYER_DATA) {
            contentView.findViewById(R.id.tv_del).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
        }

        if (sourceType == SOURCE_LOCAL_FILE) {
            contentView.findViewById(R.id.tv_transcode).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_upload).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.tv_transcode).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_upload).setVisibility(View.GONE);
        }
        if (sourceType == SOURCE_CAMERA) {
            contentView.findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.tv_share).setVisibility(View.GONE);
        }
        moreMenuPopup = new PopWindowDirection(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuPopup.dismiss();
                switch (v.getId()) {
                    case R.id.tv_info:
                        showVideoInfo();
                        break;
                    case R.id.tv_snapShot:
                        takeScreenshot();
                        break;
                    case R.id.tv_share:
                        onShareRequested();
                        break;
                    case R.id.tv_transcode: {
                        // This output path is the same one that shareVideo and onShareRequested
                        // use, so an existing file blocks a second transcode with a toast.
                        final File outputFile = CameraFileMapper.getLocalFile(camera, currentFile.getName());
                        final String src = fileListItem.getPanoPath();
                        Logger.debug(TAG, "transcode ... src :" + src + "dest :" + outputFile);
                        if (CameraFileMapper.fileExists(outputFile.getAbsolutePath())) {
                            showToast(R.string.transcode_exist);
                        } else {
                            Logger.debug(TAG, "ppsvVideo release");
                            final DTChoiseListDialog choiseDialog = new DTChoiseListDialog(ActivityVideoPlayer.this);

                            choiseDialog.setTitle(getString(R.string.transcoding_resolution));

                            choiseDialog.setOnThreeKClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The player is paused, stopped and released before stitching
                                    // and is not restarted; the transcode dialog's button finishes
                                    // the activity in every case.
                                    playerView.pause();
                                    playerView.stop();
                                    playerView.release();
                                    // The 3K choice stitches at 3000x1500 and the 2K choice below
                                    // at 2000x1000, both 2:1.
                                    transcodeVideo(src,outputFile.getAbsolutePath(),3000,1500,false);
                                    choiseDialog.dismiss();
                                }
                            }).setOnTwoKClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerView.pause();
                                    playerView.stop();
                                    playerView.release();
                                    transcodeVideo(src,outputFile.getAbsolutePath(),2000,1000,false);
                                    choiseDialog.dismiss();
                                }
                            }).setOnCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    choiseDialog.dismiss();
                                }
                            });
                            choiseDialog.show();
                        }
                        break;
                    }
                    case R.id.tv_upload:
                        onUploadRequested();
                        break;
                    case R.id.tv_del:
                        showDeleteDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        contentView.findViewById(R.id.tv_snapShot).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_share).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_upload).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_transcode).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_info).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_del).setOnClickListener(onClickListener);
        // These run after the per-source checks above, so share and upload stay hidden for every
        // source.
        contentView.findViewById(R.id.tv_share).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_upload).setVisibility(View.GONE);
        // Opens with bottom gravity relative to the more item.
        moreMenuPopup.setPopGravity(Gravity.BOTTOM);
        moreMenuPopup.showAtLocation(more, getMoreMenuItem());
       }

    /**
     * Downloads the camera file through DownloadManager with a progress dialog. An already
     * downloaded file only gets a toast and has the right title item, disabled by
     * onRightMenuClicked, enabled again. Otherwise playback pauses, and the dialog's button
     * cancels the task unless it has completed and re-enables the item. The more icon also starts
     * an animation, which onImportListChanged resets when the import list empties.
     */
    private void downloadVideo() {


        String mac = NetControl.getInstance().getWifiMacAddress();
        // Built from the camera type, the Wi-Fi MAC, -2 and currentFile; isDownloaded is asked
        // about this record.
        final DBImportHelper.DataImport dataImport = new DBImportHelper.DataImport(camera.getTypeId(), mac, -2, currentFile);
        dataImport.setProgress(0);
        if(DownloadManager.getInstance().isDownloaded(dataImport)){
            dataImport.setImportState(2);
            showToast(R.string.file_has_downLoad);
            findViewById(R.id.dtmi_prior_right).setEnabled(true);
        }
        else {
            playerView.pause();
            // progress dialog
            final DTDownloadDialog progressDialog = new DTDownloadDialog(this);
            progressDialog.setTitle(getString(R.string.downLoading));
            progressDialog.setContent(currentFile.getName());
            progressDialog.setBtnText(getString(R.string.cancel));
            progressDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!downloadCompleted) {

                        DownloadManager.getInstance().cancelTask(dataImport);
                    }
                    findViewById(R.id.dtmi_prior_right).setEnabled(true);
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
            // download
            DownloadManager.getInstance().setDownloadCallback(new com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback() {
                @Override
                public void onStart(DownloadTaskInfo downloadTaskInfo) {
                    downloadCompleted = false;
                }

                @Override
                public void onProgress(DownloadTaskInfo downloadTaskInfo, int progress) {
                    progressDialog.setProgress(progress);
                }

                @Override
                public void onPause(DownloadTaskInfo downloadTaskInfo) {

                }

                @Override
                public void onFailure(DownloadTaskInfo downloadTaskInfo, DownloadFailReason downloadFailReason) {

                }

                @Override
                public void onComplete(DownloadTaskInfo downloadTaskInfo) {

                    // The import queue has already recorded the import.
                    downloadCompleted = true;
                    // Completion is handled as possibly arriving off the main thread, so the
                    // dialog change is posted, while downloadCompleted is set on the calling
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setBtnText(R.string.ok);
                            progressDialog.setTitle(R.string.download_success);
                        }
                    });
                }
            });
            // Queued after the callback above is installed, so the task's first events reach it.
            DownloadManager.getInstance().addTask(dataImport);
            // The cast requires icon_more to be an AnimationDrawable.
            getMoreMenuItem().setIcon(R.drawable.icon_more);
            ((AnimationDrawable) getMoreMenuItem().getDrawable()).start();
        }
    }
    /**
     * Uses the same duplicate check and queueing as downloadVideo, but with a caller-supplied
     * callback and a toast instead of a dialog. It does not pause playback or touch the right
     * title item.
     */
    private void startDownloadWithListener(com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback listener) {
        // save current file to local
        String mac = NetControl.getInstance().getWifiMacAddress();
        DBImportHelper.DataImport dataImport = new DBImportHelper.DataImport(camera.getTypeId(), mac, -2, currentFile);
        dataImport.setProgress(0);
        if(DownloadManager.getInstance().isDownloaded(dataImport)){
            dataImport.setImportState(2);
            showToast(R.string.file_has_downLoad);
        }
        else {
            DownloadManager.getInstance().setDownloadCallback(listener);
            DownloadManager.getInstance().addTask(dataImport);
            showToast(R.string.downLoading);
            getMoreMenuItem().setIcon(R.drawable.icon_more);
            ((AnimationDrawable) getMoreMenuItem().getDrawable()).start();
        }
    }
    /**
     * The "taking" toast shows on every press, but a request is sent only when none is pending.
     * The bitmap is saved as currentTitle, a dash, the current millis and ".png"; for example,
     * title "clip" at millis 123 gives "clip-123.png". A null file from saveBitmap gives the error
     * toast.
     */
    private void takeScreenshot() {
        Logger.debug(TAG, "正在获取截图...");
        showToast(R.string.snapShot_ing);
        if (snapshotReady) {
            snapshotReady = false;
            playerView.requestScreenShot(new IScreenShot() {
                @Override
                public void onGetScreenShot(android.graphics.Bitmap bitmap) {
                    Logger.debug(TAG, "获取截图成功...");
                    File file = CameraFileMapper.saveBitmap(bitmap, currentTitle + "-" + String.valueOf(System.currentTimeMillis()) + ".png");
                    snapshotReady = true;
                    if (file == null)
                        showToast(R.string.error_saveToNative);
                    else
                        showToast(R.string.saveSuccess);
                }
            });

        }
    }

    /**
     * Held so that dismissAllPopups can close it; onBackPressed does not check it.
     */
    DTPopupWindow settingsPopup;

    /**
     * Builds the settings popup. Video quality appears only for cloud sources, limited by
     * cloudInfo's max quality, where 4 keeps every option. The rotate row appears only for history
     * entries. The gyro and direction groups follow. Each group is preselected from the current
     * state before its listener is set, so opening the panel neither reloads the stream nor
     * changes direction.
     */
    @Click(R.id.ib_settings)
    void showVideoSettings() {
        View contentView = View.inflate(this, R.layout.layout_player_video_settings, null);
        // 设置 码率 根据 video的品质
        if (sourceType == SOURCE_CLOUD_SHARED || sourceType == SOURCE_CLOUD) {
            contentView.findViewById(R.id.ll_video_quality).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ll_rotatey).setVisibility(View.GONE);
            // A max quality of 1 leaves only Fluent, 2 also keeps Standard and 3 adds HD.
            if (cloudInfo.getMax_quality() == 1) {
                contentView.findViewById(R.id.rb_video_quality_standard).setVisibility(View.GONE);
                contentView.findViewById(R.id.rb_video_quality_super_clear).setVisibility(View.GONE);
                contentView.findViewById(R.id.rb_video_quality_high_definition).setVisibility(View.GONE);
            } else if (cloudInfo.getMax_quality() == 2) {
                contentView.findViewById(R.id.rb_video_quality_super_clear).setVisibility(View.GONE);
                contentView.findViewById(R.id.rb_video_quality_high_definition).setVisibility(View.GONE);

            } else if (cloudInfo.getMax_quality() == 3) {
                contentView.findViewById(R.id.rb_video_quality_super_clear).setVisibility(View.GONE);
            } else if (cloudInfo.getMax_quality() == 4) {

            }
        }else if(sourceType == SOURCE_PLAYER_DATA){
            contentView.findViewById(R.id.ll_video_quality).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_rotatey).setVisibility(View.VISIBLE);

        }
        else {
            contentView.findViewById(R.id.ll_video_quality).setVisibility(View.GONE);
        }
        // The forward direction is hidden for camera types TYPE_TWIN_N360 and TYPE_TWIN_A360.
        if (camera.getTypeId() != ICamera.TYPE_TWIN_A360 && camera.getTypeId() != ICamera.TYPE_TWIN_N360) {
            contentView.findViewById(R.id.rb_direction_sphere800_forward).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.rb_direction_sphere800_forward).setVisibility(View.GONE);
        }

        settingsPopup = new DTPopupWindow(contentView, getScreenWidth(), getScreenHeight());
        // A quality change reloads the stream through setVideoQuality; the row is hidden for
        // non-cloud sources, so only cloud sources can fire it.
        RadioGroup rg = ViewFinder.findView(contentView, R.id.rg_video_quality);
        NetUserCloud.VideoQuality videoQuality = getVideoQuality();
        if (videoQuality == NetUserCloud.VideoQuality.SUPER_CLEAR)
            rg.check(R.id.rb_video_quality_super_clear);
        else if (videoQuality == NetUserCloud.VideoQuality.STANDARD)
            rg.check(R.id.rb_video_quality_standard);
        else if (videoQuality == NetUserCloud.VideoQuality.HIGH_DEFINITION)
            rg.check(R.id.rb_video_quality_high_definition);
        else if (videoQuality == NetUserCloud.VideoQuality.FLUENT)
            rg.check(R.id.rb_video_quality_Fluent);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_video_quality_super_clear:
                        setVideoQuality(NetUserCloud.VideoQuality.SUPER_CLEAR);
                        break;
                    case R.id.rb_video_quality_high_definition:
                        setVideoQuality(NetUserCloud.VideoQuality.HIGH_DEFINITION);
                        break;
                    case R.id.rb_video_quality_standard:
                        setVideoQuality(NetUserCloud.VideoQuality.STANDARD);
                        break;
                    case R.id.rb_video_quality_Fluent:
                        setVideoQuality(NetUserCloud.VideoQuality.FLUENT);
                        break;
                }
            }
        });

        RadioGroup rg_gyro = ViewFinder.findView(contentView, R.id.rg_video_gyro);
        // Reflects the player's own gyro flag, which both applyViewMode and this group change.
        if (playerView.getPlayerGyroEnable())
            rg_gyro.check(R.id.rb_GyroOpen);
        else
            rg_gyro.check(R.id.rb_GyroClose);
        rg_gyro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_GyroOpen:
                        playerView.setGyroEnable(true);
                        break;
                    case R.id.rb_GyroClose:
                        playerView.setGyroEnable(false);
                        break;
                }
            }
        });
        RadioGroup rg_direction = ViewFinder.findView(contentView, R.id.rg_Direction);

        // With the default Forward, the forward button is the one preselected.
        if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Down)
            rg_direction.check(R.id.rb_direction_sphere800_down);
        else if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Forward)
            rg_direction.check(R.id.rb_direction_sphere800_forward);
        else if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Up)
            rg_direction.check(R.id.rb_direction_sphere800_up);
        rg_direction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_direction_sphere800_forward:
                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Forward);
                        break;
                    case R.id.rb_direction_sphere800_up:
                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Up);
                        break;
                    case R.id.rb_direction_sphere800_down:
                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Down);
                        break;

                }
            }
        });
        settingsPopup.showAtLocation(anchorView);
    }
    /**
     * The prior-right item is disabled first, so taps do nothing while the action runs.
     * downloadVideo enables it again on its duplicate path and from its dialog button, and the
     * share path enables it at once.
     */
    @Override
    protected void onRightMenuClicked(DTMenuItem item) {
        super.onRightMenuClicked(item);
        findViewById(R.id.dtmi_prior_right).setEnabled(false);
        if (sourceType == SOURCE_CAMERA)
            downloadVideo();
        else {
            onShareRequested();
            findViewById(R.id.dtmi_prior_right).setEnabled(true);
        }

    }
    /**
     * The null checks let this run before any of the popups has been created.
     */
    private void dismissAllPopups()
    {
        if (overlayPopup != null) overlayPopup.dismiss();
        if (infoPopup != null) infoPopup.dismiss();
        if (settingsPopup != null) settingsPopup.dismiss();
        if (moreMenuPopup != null) moreMenuPopup.dismiss();
    }
    /**
     * Pauses with the activity; onResume calls start again, including on the first resume after
     * creation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.start();

    }

    /**
     * Releases the player and removes the download listener that onCreate added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.release();
        DownloadManager.getInstance().removeListener(this);
    }
    /**
     * Stores the choice and reloads the cloud stream from that quality's URL; if that URL is null,
     * playNetworkVideo closes the activity.
     */
    public void setVideoQuality(NetUserCloud.VideoQuality quality)
    {
        videoQuality = quality;
        playNetworkVideo(cloudInfo.getName(),cloudInfo.getVideoUrlByQuality(quality));
    }
    public NetUserCloud.VideoQuality getVideoQuality()
    {
        return  videoQuality;
    }
    public DTPanoPlayerSurfaceView.SphereDirection getSphereDirection(){
        return sphereDirection;
    }
    /**
     * Stores the direction and applies it to the player for the camera's type.
     */
    public void  setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection direction){
        sphereDirection = direction;
        playerView.setCameraDirection(camera.getTypeId(), direction);
    }

    /**
     * Fills in calibration for the panorama the player has just begun loading. Local files of
     * camera type TYPE_TWIN_A360 take it from the second buffer of the file header,
     * TYPE_TWIN_N360 from the first. Camera sources other than TYPE_SPHERE_S ask the camera
     * itself. Any other combination leaves it unchanged.
     */
    @Override
    public void onLoading() {
        // Shown at the start of every load, reloads included, and hidden again in onLoaded.
        setLoadingVisible(true);
        // These are the same 1024- and 512-byte buffers that transcodeVideo passes to
        // getFmtAndInf. new String followed by trim turns each into its text, dropping the NUL
        // characters that unfilled zero bytes decode to.
        byte[] tmp = new byte[1024];
        byte[] cali1 = new byte[512];

        if(sourceType == SOURCE_LOCAL_FILE) {
            if (camera.getTypeId() == ICamera.TYPE_TWIN_A360) {
                ConvertMedia.getFmtAndInf(localFilePath, tmp, cali1);

                Logger.debug(TAG, "amba fmt :" + new String(tmp).trim() + "calibration:" + new String(cali1).trim());
                playerView.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(new String(cali1).trim());
            } else if (camera.getTypeId() == ICamera.TYPE_TWIN_N360) {
                ConvertMedia.getFmtAndInf(localFilePath, tmp, cali1);
                Logger.debug(TAG, "sphereS fmt :" + new String(tmp).trim() + "calibration:" + new String(cali1).trim());
                playerView.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(new String(tmp).trim());
            }
        }
        else if(sourceType == SOURCE_CAMERA && camera.getTypeId() != ICamera.TYPE_SPHERE_S){
            // Camera sources take calibration from the camera object, whatever URL is playing.
            playerView.getPanoPlayer().getCurrentPanoramaData().image.parseAnnotation(camera.getCalibrationData());
        }

    }

    /**
     * Refreshes an open info popup's resolution, hides the loading animation and reapplies the
     * current view mode for the camera type. For cloud sources, sphere mode becomes fisheye:
     * VIEWMODEL_SPHERE is applied as VIEWMODE_FISHEYE. Other modes and sources keep their mode,
     * and a null mode skips the reapply.
     */
    @Override
    public void onLoaded() {
        if (infoPopup != null && infoPopup.isShowing()) {
            //update resolution
            TextView tv_resolution = infoPopup.getContentView().findViewById(R.id.tv_resolution);
            String textHolder = getString(R.string.photo_info_resolution, "0x0");
            // Fills in the resolution only while the text still shows the size reported before
            // loading.
            if (textHolder.equals(tv_resolution.getText())) {
                textHolder = getString(R.string.photo_info_resolution, playerView.getSouthWidth() + "x" + playerView.getSouthHeight());
                tv_resolution.setText(textHolder);
            }
        }
        setLoadingVisible(false);
        ViewMode mode = playerView.getCurrentViewMode();
        if (mode != null)
        {
            Logger.debug(TAG,"当前模式"+mode.name());
            ViewMode newMode = mode;
            if (sourceType == SOURCE_CLOUD_SHARED || sourceType == SOURCE_CLOUD) {
                if (mode == ViewMode.VIEWMODEL_SPHERE)
                    newMode = ViewMode.VIEWMODE_FISHEYE;
            }
            playerView.applyCameraView(camera.getTypeId(), newMode, true);
        }
    }

    @Override
    public void onPanoEvent(SceneConfig config) {

    }

    /**
     * Maps player errors to toasts. The three empty-data codes share the data-parse message, an
     * empty URL shows the enum constant's name as is, success shows nothing, and any other code
     * shows the unknown-error message.
     */
    @Override
    public void onPlayerError(PanoPlayer.PanoPlayerErrorCode errorCode) {
        switch (errorCode) {
            case PANO_PLAY_SUCCESS:
                break;
            case PANO_PLAY_MANAGER_DATA_IS_EMPTY:
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_SETTING_DATA_IS_EMPTY:
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_PANORAMALIST_IS_EMPTY:
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_PLAY_URL_IS_EMPTY:
                showToast(errorCode.name());
                break;
            default:
                showToast(R.string.net_error_unknown);
                break;
        }
    }

    /**
     * The network status gives the no-network toast, the format status gives the data-parse toast,
     * and any other status gives the unknown-error toast.
     */
    @Override
    public void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus errorStatus) {
        switch (errorStatus) {
            case ERRORSTATUS_NERWORK:
                showToast(R.string.net_error_nonet);
                break;
            case ERRORSTATUS_FORMAT:
                showToast(R.string.net_error_dataparse);
                break;
            default:
                showToast(R.string.net_error_unknown);
                break;
        }
    }

    /**
     * setMax comes before setProgress because SeekBar clamps progress to its current max. With an
     * old max of 100, a new total of 5000 and prog 300, the opposite order would leave the bar at
     * 100.
     */
    @Override
    public void onProgressChanged(int prog, int secondary, int total) {
        seekBar.setMax(total);
        seekBar.setProgress(prog);
        currentTimeView.setText(StringUtils.formatDuration(prog));
        totalTimeView.setText(StringUtils.formatDuration(total));
    }

    /**
     * The buffer view is hidden on every status change. VIDEO_STATUS_FINISH opens the replay
     * panel, VIDEO_STATUS_PLAYING unchecks the toggle, and other statuses are only logged.
     */
    @Override
    public void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus status) {
        findViewById(R.id.buffer).setVisibility(View.GONE);
        switch (status) {
            case VIDEO_STATUS_BUFFER_EMPTY: {
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to BUFFER_EMPTY");
                break;
            }
            case VIDEO_STATUS_FINISH: {
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to FINISH");
                showReplayPanel();
                break;
            }
            case VIDEO_STATUS_PLAYING: {
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to play");
                playToggle.setChecked(false);
                break;
            }
            case VIDEO_STATUS_STOP: {
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to stop");
                break;
            }
            default:
                Log.d("PanoPlay", "PluginVideoOnStatusChanged to UNPREPARED;");
                break;
        }
    }

    @Override
    public void onImportItemChanged(DBImportHelper.DataImport dataImport) {

    }

    /**
     * Only an empty, non-null list restores the plain more icon, which ends the animation that
     * downloadVideo started.
     */
    @Override
    public void onImportListChanged(List<DBImportHelper.DataImport> list) {
        if(list != null && list.isEmpty()) {
            getMoreMenuItem().setIcon(R.drawable.titlebar_more);
        }
    }



}
