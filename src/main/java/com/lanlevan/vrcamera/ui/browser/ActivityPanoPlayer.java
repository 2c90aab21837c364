/*
 * Plays one panorama full-screen in a DTPanoPlayerSurfaceView and offers actions that depend on
 * where the item came from. The integer source is read from the intent in onCreate, and initViews
 * branches on it to build the camera and CameraFile. It then plays XML built by the camera, an XML
 * URL, or XML fetched from a live URL. For camera files, a download goes through the
 * DownloadManager singleton with a callback; a worker thread then stitches the image into a
 * panorama, adds XMP and asks the media scanner to index it. The pendingAction field lets
 * onActivityResult replay a share or upload after login or Wi-Fi settings.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.module.panoplayer.PanoPlayerListener;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.remux.CGSize;
import com.lanlevan.remux.IVideoStitchListener;
import com.lanlevan.remux.ReVideoStitch;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetPanoData;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;
import com.lanlevan.vrcamera.hardware.camera.DownloadCallback;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.RicohThetaCamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.download.ImageLoadListener;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadFailReason;
import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;
import com.lanlevan.vrcamera.ui.login.ActivityLogin;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.PlayerData;
import com.lanlevan.vrcamera.ui.share.ActivityShare;
import com.lanlevan.vrcamera.ui.share.ActivityShare_;
import com.lanlevan.vrcamera.ui.widget.FlowRadioGroup;
import com.lanlevan.vrcamera.ui.widget.dialog.DTDownloadDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTShareDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
import com.lanlevan.vrcamera.ui.widget.popopwindow.DTPopupWindow;
import com.lanlevan.vrcamera.ui.widget.popopwindow.PopWindowDirection;
import com.lanlevan.xmp.XmpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.panoplayer.IScreenShot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.ViewMode;
import com.player.vr.model.SceneConfig;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/***
 * 全景文件播放器
 *
 */
@EActivity(R.layout.activity_pano_player)
public class ActivityPanoPlayer extends ActivityBase implements PanoPlayerListener, ImageLoadListener,DownloadListener2 {
    /***
     * 用于传过来的 相机编号
     */
    public static final String EXTRA_CAMERA = "camera";

    /***
     * 用于传过来的 文件Model
     */
    public static final String EXTRA_DATA = "data";

    /**
     * Intent int key holding one of the SOURCE_* values. If it is missing, source stays -1, which
     * matches no branch in initViews, so nothing is played.
     */
    public static final String EXTRA_SOURCE = "source";

    /**
     * String key read only for SOURCE_LIVE. Its value is both the address fetched for the scene
     * XML and the text shown as the title.
     */
    public static final String EXTRA_LIVE_URL = "live_url";

    /**
     * Tag passed to every Logger call in this activity.
     */
    private static final String TAG = ActivityPanoPlayer.class.getSimpleName();

    /***
     * 请求wifi连接返回
     */
    public static final int REQUEST_WIFI_SETTINGS = 1000;
    /**
     * Request code checked first in onActivityResult; only a RESULT_LOGIN_SUCCESS result replays
     * pendingAction.
     */
    public static final int REQUEST_LOGIN = 1002;
    /**
     * Used when starting ActivityShare for cloud items. onActivityResult has no branch of its own
     * for it, so its result goes to the rename branch or to the final log.
     */
    public static final int REQUEST_SHARE = 1003;

    /***
     * 来源于相机内部文件
     */
    public static final int SOURCE_CAMERA = 0;

    /***
     * 来源于本地文件
     */
    public static final int SOURCE_LOCAL_FILE = 1;

    /***
     * 来源于用户全景云端文件
     */
    public static final int SOURCE_MINE_CLOUD = 2;

    /***
     * 来源于社区全景
     */
    public static final int SOURCE_FIND = 3;

    /***
     * 来源于 实时视频
     */
    public static final int SOURCE_LIVE = 4;
    /**
     * Item described by a parcelable PlayerData with a local path. This source gets no prior-right
     * title item and no delete entry.
     */
    public static final int SOURCE_PLAYER_DATA = 5;

    /**
     * Values stored in pendingAction; 0 means no action is pending.
     */
    public static final int ACTION_UPLOAD = 1;
    public static final int ACTION_SHARE = 2;
    /**
     * Built or read for every source except live, so it stays null for live streams. Info, share,
     * download, delete and snapshot flows read it.
     */
    private CameraFile cameraFile;// 全景本地数据
    /**
     * Holds either the info popup or the share popup, whichever was opened last. onBackPressed and
     * dismissPopups therefore reach both through this one field.
     */
    private DTPopupWindow infoPopup;
    private DTPopupWindow modePopup;
    /**
     * The small menu opened from the right title item; kept so dismissPopups can close it on
     * rotation.
     */
    private PopWindowDirection topPopup;
    /**
     * Set only for the cloud and find sources. The info popup parses width and height from it, and
     * delete and share parse its id as a long.
     */
    private DataInfoCommon dataInfo;// 全景云端数据
    private AnimationDrawable loadingAnimation;
    /**
     * Flipped by each tap on the player; starts true because the chrome is shown at launch.
     */
    private boolean controlsVisible = true;
    /**
     * Last title passed to a play method; also the prefix of snapshot file names.
     */
    private String title;

    @ViewById(R.id.ppsv_pano)
    DTPanoPlayerSurfaceView panoView;

    @ViewById(R.id.ll_bottom)
    LinearLayout bottomLayout;

    /**
     * Anchor view for every full-screen popup opened from this activity.
     */
    @ViewById(R.id.tv_panel_anchor)
    TextView anchorText;

    /**
     * Container for the loading animation; setLoading switches it between VISIBLE and INVISIBLE.
     */
    @ViewById(R.id.logo_loading)
    LinearLayout loadingLayout;

    @ViewById(R.id.iv_loading)
    ImageView loadingImage;
    /**
     * Both database helpers come from the AppHelper singleton in initViews. They are not valid
     * before that runs.
     */
    private DBFileListHelper fileListHelper;
    private DBImportHelper importHelper;
    /**
     * Created anew by each showDownloadDialog call. Both the download callbacks and the stitching
     * thread close over this field, not a local copy.
     */
    private DTDownloadDialog downloadDialog;
    /**
     * -1 until onCreate reads the intent; none of the SOURCE_* constants is negative.
     */
    private int source = -1;
    private String panoPath = null;
    private ICamera camera;
    private DBFileListHelper.DataFileList dataFileList;
    /**
     * Only set for SOURCE_PLAYER_DATA.
     */
    private PlayerData playerData;
    private PanoPlayerUrl panoPlayerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen window flag, matching isFullScreen and isImmersive below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Source is read before super.onCreate, so any setup the base class runs there already
        // sees the right value.
        if (getIntent() != null)
            source = getIntent().getIntExtra(EXTRA_SOURCE, -1);
        super.onCreate(savedInstanceState);
        // Registers for import-list callbacks; onDestroy removes the same listener so the
        // singleton does not keep this activity.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void initViews() {
        setTitlePosition(ActivityWithTitleBar.TitlePosition.BACK_ARROW_RIGHT);
        setTitleBarEnabled(true);

        // Both helpers are shared singletons owned by AppHelper, not by this activity.
        fileListHelper = AppHelper.getInstance().getFileListHelper();
        importHelper = AppHelper.getInstance().getImportHelper();
        // Cast assumes the loading ImageView's drawable is an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        // The loading indicator stays up until the player reports onLoaded.
        setLoading(true);
        // Gyro starts off. Only VR mode in applyViewMode or the settings popup turns it on.
        panoView.setGyroEnable(false);
        panoView.setPanoPlayerListener(this);
        // Each tap inverts the chrome. With controlsVisible true, a tap hides the title bar and
        // bottom bar and stores false; the next tap shows them and stores true.
        panoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean visible = true;
                if (controlsVisible) {
                    visible = false;
                }
                toggleChrome(visible);
                controlsVisible = visible;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            //相机内部文件
            if (source == SOURCE_CAMERA) {
                // An absent camera extra falls back to type 0. The camera then builds sphere-scene
                // XML around the file's HTTP path on the camera, and that XML is played as
                // content.
                camera = CameraFinder.findCameraByType(intent.getIntExtra(EXTRA_CAMERA, 0));
                cameraFile = (CameraFile) intent.getSerializableExtra(EXTRA_DATA);
                playCameraFile(cameraFile.getName(), camera.buildSphereScene(cameraFile.getHttpPath()));
            }
            //交由我的全景播放
            else if (source == SOURCE_LOCAL_FILE) {
                dataFileList = (DBFileListHelper.DataFileList) intent.getSerializableExtra(EXTRA_DATA);
                camera = CameraFinder.findCameraByType(intent.getIntExtra(EXTRA_CAMERA, 0));
                cameraFile = dataFileList.getFile();
                panoPath = dataFileList.getPanoPath();

                if (!new File(panoPath).exists()) {
                    showToast(R.string.not_exist);

                    finish();
                    return;
                }
                panoPath = "file://" + panoPath;
                // A null stored title falls back to the camera file name.
                playCameraFile(dataFileList.getTitle() == null ? cameraFile.getName()
                        : dataFileList.getTitle(), camera.buildSphereScene(panoPath));
            } else if (source == SOURCE_MINE_CLOUD) {
                dataInfo = (DataInfoCommon) intent.getSerializableExtra(EXTRA_DATA);
                // Without data the method returns after logging. Nothing is played, the loading
                // animation keeps running, cameraFile stays null and initTitleBar is not called.
                if (dataInfo == null) {
                    Logger.error(TAG, new Exception("FROM_MINE_CLOUD data is null"));
                    return;
                }
                // Cloud items have no camera extra, so a fixed camera instance supplies the type
                // id used for view modes and sphere direction.
                camera = RicohThetaCamera.getInstance();
                cameraFile = new CameraFile();
                cameraFile.setName(dataInfo.getName());
                // The size is kept as the server's string; showInfoPopup later parses it with
                // Long.parseLong.
                cameraFile.setSize(dataInfo.getImagesize());
                cameraFile.setThumbUrl(dataInfo.getThumburl());
                cameraFile.setCreateTimeWithCode(dataInfo.getUploadtime());
                // App_config is handed to playXmlUrl as the scene XML address. When it is null,
                // playPanoUrl sets only the title field and plays nothing.
                playPanoUrl(dataInfo.getName(), dataInfo.getApp_config());
            } else if (source == SOURCE_FIND) {
                // Same setup as the cloud branch. The two sources differ later in delete, share
                // and info handling.
                dataInfo = (DataInfoCommon) intent.getSerializableExtra(EXTRA_DATA);
                if (dataInfo == null) {
                    Logger.error(TAG, new Exception("FROM_FIND data is null"));
                    return;
                }
                camera = RicohThetaCamera.getInstance();
                cameraFile = new CameraFile();
                cameraFile.setName(dataInfo.getName());
                cameraFile.setSize(dataInfo.getImagesize());
                cameraFile.setThumbUrl(dataInfo.getThumburl());
                cameraFile.setCreateTimeWithCode(dataInfo.getUploadtime());
                playPanoUrl(dataInfo.getName(), dataInfo.getApp_config());
            }
            //实时全景文件
            else if (source == SOURCE_LIVE) {
                // Live streams hide the settings button; their fetched scene takes the view presets
                // of the cloud and find sources.
                findViewById(R.id.ib_settings).setVisibility(View.GONE);
                // A live stream also uses the fixed camera instance for view and direction calls.
                camera = RicohThetaCamera.getInstance();
                // The scene XML is fetched asynchronously; playback starts only in the HTTP
                // success callback.
                loadLiveUrl(getIntent().getStringExtra(EXTRA_LIVE_URL));
            } else if (source == SOURCE_PLAYER_DATA) {
                playerData = intent.getParcelableExtra(EXTRA_DATA);
                // The camera type comes from the parcelable rather than from an intent extra.
                camera = CameraFinder.findCameraByType(playerData.cameraType);
                cameraFile = new CameraFile();
                cameraFile.setName(playerData.name);
                // Size is turned into a string so the info popup can parse it like every other
                // source.
                cameraFile.setSize(String.valueOf(playerData.size));
                cameraFile.setThumbUrl(playerData.path);
                cameraFile.setCreateTimeWithCode(playerData.createTime);
                playCameraFile(playerData.name, camera.buildSphereScene("file://" + playerData.path));
            }
        }
        // Runs for every branch that did not return early.
        initTitleBar();
    }

    @Override
    protected boolean isFullScreen() {
        return true;//播放全景时,全屏显示
    }

    @Override
    protected boolean onCreatePriorRightItem(DTMenuItem item) {
        // The camera source gets a download button and other stored sources get share. Live and
        // player-data sources return false to decline the item.
        if (source == SOURCE_CAMERA)
            getPriorRightItem().setIcon(R.drawable.download_player, R.string.title_download);
        else if (source == SOURCE_LIVE || source == SOURCE_PLAYER_DATA)
            return false;
        else
            getPriorRightItem().setIcon(R.drawable.titlebar_share, R.string.title_share);
        return true;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return false;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * The title bar and bottom bar both fade over 800 ms. The bottom bar's visibility is set at
     * once, and the title bar is enabled or disabled through setTitleBarEnabled.
     */
    private void toggleChrome(boolean visible) {
        animateView(getTitleBar(), visible);
        setTitleBarEnabled(visible);
        animateView(bottomLayout, visible);
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The drawable is fetched again on each call, so the animation that is started or stopped is
     * always the one the ImageView holds now. INVISIBLE keeps the layout's space reserved.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.stop();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void animateView(View view, boolean visible) {
        if (visible)
            YoYo.with(Techniques.FadeIn).duration(800).playOn(view);
        else
            YoYo.with(Techniques.FadeOut).duration(800).playOn(view);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Popups are sized from the screen width and height when they are built, so they are
        // closed on rotation instead of staying at the old size.
        dismissPopups();
    }

    /***
     * 播放相机文件
     */
    private void playCameraFile(String title, String data) {
        this.title = title;
        Logger.debug(TAG, "相机名称:" + camera.getDisplayName() + "\t 相机编号:" +
                camera.getDeviceCode() + "\t播放地址--->" + data);
        setPlayerTitle(title);
        this.title = title;
        // PlayXmlContent takes the scene XML text itself, unlike playXmlUrl, which takes an
        // address.
        panoView.playXmlContent(data);
    }

    /***
     * 播放全景url
     */
    private void playPanoUrl(String title, String url) {
        this.title = title;
        Logger.debug(TAG, "播放地址--->" + url);
        // A null URL leaves the title bar unchanged and plays nothing, so the loading animation
        // keeps running.
        if (url != null) {
            // Only the cloud and find branches call this method, so in practice this condition
            // always holds.
            if (source == SOURCE_MINE_CLOUD || source == SOURCE_FIND)
                setPlayerTitle(title);
            this.title = title;

            panoView.playXmlUrl(url);
        }
    }


    /***
     * 播放实时视频流
     */
    private void playLiveStream(String liveUrl, String data) {
        // The live URL itself is used as the title. When it is empty, the title bar is disabled
        // instead.
        if (!TextUtils.isEmpty(liveUrl)) {
            // 名称
            setPlayerTitle(liveUrl);

        } else {
            setTitleBarEnabled(false);
        }
        Logger.debug(TAG, "实时视频流地址--->>>" + data);
        // The body fetched by loadLiveUrl is passed through as scene XML.
        panoView.playXmlContent(data);
    }

    /**
     * Confirmation dialog whose positive button deletes according to source. Find, live and
     * player-data items have no branch here, and the top menu hides the delete entry for them.
     */
    void showDeleteDialog() {
        final DTTipDialog dialog = new DTTipDialog(this);
        dialog.updataMessage(R.string.delete_tip);
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (source == SOURCE_CAMERA) {
                    // Camera deletion is asynchronous. On success it broadcasts an album refresh
                    // carrying the deleted CameraFile, then closes the player.
                    camera.deleteFile(cameraFile, new DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            showToast(R.string.del_success);
                            Intent intent = new Intent(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH));
                            intent.putExtra(EXTRA_DATA, cameraFile);
                            sendBroadcast(intent);
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            showToast(R.string.del_failure);
                        }
                    });
                } else if (source == SOURCE_LOCAL_FILE) {
                    // On a false return nothing is shown and the player stays open.
                    if (VideoFileManager.deleteFiles(dataFileList)) {
                        // 发送删除广播
                        sendBroadcast(new Intent(getString(
                                R.string.BROAD_ACTION_MINE_REFRESH)));

                        showToast(R.string.del_success);
                        finish();
                    }
                } else if (source == SOURCE_MINE_CLOUD) {
                    // The id string is parsed as a long both for the request and for clearing the
                    // upload record, so a non-numeric id throws NumberFormatException.
                    NetPanoData.deletePanoOrVideoById(Long.parseLong(dataInfo.getId()),
                            new NetBase.JsonToDataListener<Void>() {
                                @Override
                                public void onSuccess(int statusCode, NetBase.NetData<Void> netData) {
                                    showToast(R.string.del_success);
                                    fileListHelper.clearUpload(Long.parseLong(dataInfo.getId()));

                                    // Two broadcasts are sent so that both the album list and the
                                    // mine list refresh.
                                    sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH)));
                                    // 发送删除广播
                                    sendBroadcast(new Intent(getString(
                                            R.string.BROAD_ACTION_MINE_REFRESH)));
                                    finish();
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable throwable) {
                                    // Failure handling is left to the base listener's onFailure.
                                    super.onFailure(statusCode, throwable);
                                }
                            });
                }
            }
        });
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a full-screen info popup each time. It reads cameraFile, so the live source, where
     * cameraFile is null, hides the info entry in the top menu.
     */
    void showInfoPopup() {
        View popView = View.inflate(this, R.layout.layout_player_info, null);
        infoPopup = new DTPopupWindow(popView, getScreenWidth(), getScreenHeight());
        TextView mediaTitle = ViewFinder.findView(popView, R.id.tv_media_title);
        TextView time = ViewFinder.findView(popView, R.id.tv_time);
        TextView address = ViewFinder.findView(popView, R.id.tv_address);
        TextView resolution = ViewFinder.findView(popView, R.id.tv_resolution);
        TextView filesize = ViewFinder.findView(popView, R.id.tv_filesize);
        // The size string goes through Long.parseLong before formatting, so it must be a plain
        // integer string.
        time.setText(getString(R.string.photo_info_time, cameraFile.getCreateTime()));
        filesize.setText(getString(R.string.photo_info_filesize,
                FileUtils.formatSize(Long.parseLong(cameraFile.getSize()))));

        // Stays empty when no resolution can be found, and onLoaded fills it in later if the popup
        // is still open.
        String resolutionStr = "";
        if (source == SOURCE_LOCAL_FILE || source == SOURCE_CAMERA || source == SOURCE_PLAYER_DATA) {
            // 我的文件，读取文件属性
            if (cameraFile != null && !"".equals(cameraFile.getResolution())) {
                resolutionStr = cameraFile.getResolution();
            } else {
                // 获取南做标的分辨率
                int w = panoView.getSouthWidth(), h = panoView.getSouthHeight();
                if (w != 0 || h != 0)
                    resolutionStr = w + "x" + h;
            }
        } else if (source == SOURCE_MINE_CLOUD || source == SOURCE_FIND) {
            // Cloud metadata stores width and height as strings. For example "6000" and "3000"
            // give "6000x3000"; a non-numeric value throws NumberFormatException.
            int w = Integer.parseInt(dataInfo.getWidth()), h = Integer.parseInt(dataInfo.getHeight());
            resolutionStr = w + "x" + h;
        }

        resolution.setText(getString(R.string.photo_info_resolution, resolutionStr));
        mediaTitle.setText(getString(R.string.photo_info_name, getTitle()));

        // Shown against the anchor text view, like the other full-screen popups.
        infoPopup.showAtLocation(anchorText);

    }

    /***
     * 分享操作
     */
    void showShareDialog() {
        // Cancel only dismisses the dialog. The share-file button shares the local copy that
        // CameraFileMapper maps for this camera and file name.
        final DTShareDialog dialog = new DTShareDialog(this);
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setShareFileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareFile(CameraFileMapper.getLocalFile(camera, cameraFile.getName()).getAbsolutePath());
            }
        }).show();
    }

    void shareFile(String file) {
        Logger.debug(TAG, "share file :" + file);
        Uri uri = Uri.parse("file://" + file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, file);
        intent.putExtra(Intent.EXTRA_TEXT, "share photo!!");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(intent);
    }

    /**
     * 处理全景显示比例 考虑到内存问题 如果图片宽度大于3000或高度大于1500 按宽度等比例缩放到3000， 否则按照0.8的系数缩放
     */
    private static Bitmap scaleForPano(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        final int MAX_PANO_WIDTH = 3000;
        final int MAX_PANO_HEIGHT = 1500;
        if (bitmap.getWidth() > MAX_PANO_WIDTH || bitmap.getHeight() > MAX_PANO_HEIGHT) {
            float scale = (float) MAX_PANO_WIDTH / (float) bitmap.getWidth();
            matrix.postScale(scale, scale);
        } else {
            matrix.postScale(0.8f, 0.8f);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /***
     * 全景转码
     */
    private void transcodeAndImport(final String srcPath, final String desPath,
                                    final boolean exportEnable) {
        // Runs on a new thread because decoding, scaling and stitching are heavy. Any UI work at
        // the end is posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                ReVideoStitch stitch = new ReVideoStitch();
                stitch.path = srcPath;
                stitch.savepath = desPath;
                // 3000x1500 matches the width cap in scaleForPano.
                stitch.viewSize = new CGSize(3000, 1500);
                stitch.panoSize = new CGSize(3000, 1500);
                ExifInterface exifInterface = new ExifInterface();
                try {
                    // A read failure is only printed; the lens-specs lookup below then runs on an
                    // empty ExifInterface.
                    exifInterface.readExif(srcPath, ExifInterface.Options.OPTION_ALL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String value = exifInterface.getTagStringValue(ExifInterface.TAG_LENS_SPECS);
                Logger.debug(TAG, "photo ---> pano calib:" + value);
                // The lens-specs EXIF string is passed to the stitcher as its offset value.
                stitch.offset = value;
                Bitmap oldImg = BitmapFactory.decodeFile(srcPath);
                Bitmap panoBitmap = scaleForPano(oldImg);
                // The three listed camera types use stitcher device id 0; every other camera type
                // uses 2.
                if (camera.getTypeId() == ICamera.TYPE_TWIN_A360
                        || camera.getTypeId() == ICamera.TYPE_TWIN_N360
                        || camera.getTypeId() == ICamera.TYPE_ID_7) {
                    stitch.deivceid = 0;
                } else {
                    stitch.deivceid = 2;
                }

                // GL setup runs on this worker thread, the same thread that later calls
                // StitchImage.
                stitch.InitGLES2();
                stitch.setListener(new IVideoStitchListener() {

                    @Override
                    public void VideoStitchState(long currenttime, long countTime) {// 视频转码进度
                    }

                    @Override
                    public void VideoStitchError(int code, String info) {// 视频转码失败回调
                    }

                    @Override
                    public String VideoStitch_FindCircle_CallBack(Bitmap bitmap) {// 转码反查圆中心

                        // Builds the circle string from the bitmap size. A 3000x1500 bitmap gives
                        // cntX = 1500/2 = 750, cntY = 3000/2 = 1500 and r = 750, so it returns
                        // "5_750_1500_750_3000_1500_236_0_0_0".
                        int w = bitmap.getWidth();

                        int h = bitmap.getHeight();

                        int cntX = bitmap.getHeight() / 2;
                        int cntY = bitmap.getWidth() / 2;
                        int r = bitmap.getHeight() / 2;

                        return String.format("5_%d_%d_%d_%d_%d_236_0_0_0", cntX, cntY, r, w, h);
                    }

                    @Override
                    public void VideoStitchEnd() {// 视频转码结束
                    }

                });
                Logger.debug(TAG, "come into StitchImage");
                // Blocks this thread until the stitched image is produced from the scaled bitmap.
                stitch.StitchImage(panoBitmap);
                Logger.debug(TAG, "photo ---> pano over");
                // Adds XMP to desPath, the stitcher's save path; a result of 0 is logged as
                // success.
                int result = XmpUtil.addXmpToJPEG(desPath);
                if (result == 0) {
                    Logger.debug(TAG, "add xmp success .");
                } else {
                    Logger.debug(TAG, "add xmp failed :" + result);
                }
                // 执行成功后,通知相册更新
                App.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + desPath)));
                // The import queue has already recorded the import.
                if (exportEnable) {
                    // The tip is a dialog, so it is made on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The download dialog is closed here, once the stitching finishes,
                            // rather than in onComplete.
                            downloadDialog.dismiss();
                            if (!showWifiTipIfNeeded()) {
                            }
                        }
                    });
                }

            }
        }).start();
    }

    void uploadPano() {
    }

    /**
     * Shows a Wi-Fi tip and returns true when Wi-Fi is connected and selectCameraBySsid accepts
     * the current SSID, or when neither Wi-Fi nor mobile data is connected. The positive button
     * opens system Wi-Fi settings with REQUEST_WIFI_SETTINGS, and onActivityResult checks again on
     * return.
     */
    boolean showWifiTipIfNeeded() {
        if ((NetControl.getInstance().isWifiConnected() && NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) ||
                (!NetControl.getInstance().isWifiConnected() && !NetControl.getInstance().isMobileNetworkConnected())) {
            final DTTipDialog dialog = new DTTipDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set by doShare and read in onActivityResult to replay the action after login or after Wi-Fi
     * settings.
     */
    private int pendingAction = 0;

    /***
     * 分享操作判断
     */
    void doShare() {
        // Set before any early return, so a share blocked by the Wi-Fi tip is retried when the
        // settings screen returns.
        pendingAction = ACTION_SHARE;
        if (source == SOURCE_CAMERA) {
            // Camera items are shared from their local copy. When that file is missing, they are
            // downloaded first with exportEnable set, and the network check below is skipped.
            if (!CameraFileMapper.fileExists(CameraFileMapper.getLocalFile(camera, cameraFile.getName()).getAbsolutePath()))
                showDownloadDialog(true);
            else
                showShareDialog();
        } else {
            // Returns early while the Wi-Fi tip is shown; onActivityResult calls doShare again
            // after the settings screen.
            if (showWifiTipIfNeeded()) {
                return;
            }

            if (source == SOURCE_LOCAL_FILE) {
                showShareDialog();
            } else if (source == SOURCE_MINE_CLOUD) {
                // Cloud items are shared through ActivityShare with the online source and the
                // cloud data; its result comes back under REQUEST_SHARE.
                ActivityShare_.intent(this).extra(ActivityShare.EXTRA_SOURCE, ActivityShare.SOURCE_ONLINE)
                        .extra(ActivityShare.EXTRA_DATA, dataInfo).startForResult(REQUEST_SHARE);
            } else if (source == SOURCE_FIND) {
                //分享
                showSharePopup(cameraFile.getName(),
                        cameraFile.getName(), dataInfo.getThumburl(),
                        ConfigHelper.getShareUrl(Long.parseLong(dataInfo.getId())));
            }
        }
    }

    /**
     * The popup is 80% of the screen width, so 1080 pixels give 864. It is kept in infoPopup so
     * back press and rotation close it, and all six targets share a listener that dismisses it.
     */
    private void showSharePopup(String title, String content, String imagePath, String url) {
        View popView = View.inflate(this, R.layout.layout_player_share, null);
        infoPopup = new DTPopupWindow(popView, (int) (getScreenWidth() * 0.8), getScreenHeight());
        TextView tvWeibo = ViewFinder.findView(popView, R.id.tv_weibo);
        TextView tvPengyouquan = ViewFinder.findView(popView, R.id.tv_pengyouquan);
        TextView tvWeixin = ViewFinder.findView(popView, R.id.tv_weixin);
        TextView tvQq = ViewFinder.findView(popView, R.id.tv_qqzone);
        TextView tvFacebook = ViewFinder.findView(popView, R.id.tv_facebook);
        TextView tvTwitter = ViewFinder.findView(popView, R.id.tv_twitter);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoPopup.dismiss();
            }
        };
        tvWeibo.setOnClickListener(listener);
        tvPengyouquan.setOnClickListener(listener);
        tvWeixin.setOnClickListener(listener);
        tvQq.setOnClickListener(listener);
        tvFacebook.setOnClickListener(listener);
        tvTwitter.setOnClickListener(listener);

        infoPopup.showAtLocation(anchorText);
    }

    /**
     * Branch order matters. Any result that carries EXTRA_DATA is treated as a rename before the
     * Wi-Fi branch is reached. After login, only RESULT_LOGIN_SUCCESS replays the pending action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == ActivityLogin.RESULT_LOGIN_SUCCESS) {

                Logger.debug(TAG, "// 本地数据分享时时请求登录,成功后执行的方法--->直接去分享");

                if (pendingAction == ACTION_UPLOAD)
                    uploadPano();
                else if (pendingAction == ACTION_SHARE)
                    doShare();
            }
        } else if (data != null && data.hasExtra(EXTRA_DATA)) {
            Logger.debug(TAG, "// 修改名稱");
            String newTitle = data.getStringExtra(EXTRA_DATA);
            if (resultCode == RESULT_OK && newTitle != null)
                setPlayerTitle(newTitle);
        } else if (requestCode == REQUEST_WIFI_SETTINGS) {
            // Coming back from Wi-Fi settings checks again. If the condition still holds, the tip
            // reappears and nothing is replayed; otherwise the pending upload or share runs.
            if (!showWifiTipIfNeeded()) {
                if (pendingAction == ACTION_UPLOAD)
                    uploadPano();
                else if (pendingAction == ACTION_SHARE)
                    doShare();
            }
        } else {
            Logger.debug(TAG, "分享回調");
        }
    }

    @Click(R.id.ib_mode)
    void ibModePanel() {
        showModePanel();
    }

    @Click(R.id.ib_settings)
    void ibSettings() {
        // Builds a new settings popup on each click. The quality row is always hidden, and the
        // rotation row is hidden for cloud, find and player-data items.
        View popView = View.inflate(this, R.layout.layout_player_video_settings, null);
        popView.findViewById(R.id.ll_video_quality).setVisibility(View.GONE);
        if (source == SOURCE_MINE_CLOUD || source == SOURCE_FIND || source == SOURCE_PLAYER_DATA)
            popView.findViewById(R.id.ll_rotatey).setVisibility(View.GONE);


        // The forward direction option is hidden for the two listed twin camera types.
        if (camera.getTypeId() == ICamera.TYPE_TWIN_A360 || camera.getTypeId() == ICamera.TYPE_TWIN_N360) {
            popView.findViewById(R.id.rb_direction_sphere800_forward).setVisibility(View.GONE);
        } else {
            popView.findViewById(R.id.rb_direction_sphere800_forward).setVisibility(View.VISIBLE);
        }


        settingsPopup = new DTPopupWindow(popView, getScreenWidth(), getScreenHeight());

        RadioGroup gyroGroup = ViewFinder.findView(popView, R.id.rg_video_gyro);
        // The radio buttons are set from the player's gyro state before the listener is attached,
        // so opening the popup does not call setGyroEnable again.
        if (panoView.getPlayerGyroEnable())
            gyroGroup.check(R.id.rb_GyroOpen);
        else
            gyroGroup.check(R.id.rb_GyroClose);
        gyroGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_GyroOpen:
                        panoView.setGyroEnable(true);
                        break;
                    case R.id.rb_GyroClose:
                        panoView.setGyroEnable(false);
                        break;
                }
            }
        });


        //视频旋转方式
        final RadioGroup rgDirection = ViewFinder.findView(popView, R.id.rg_Direction);
        // The direction checks are also made before the listener is attached. A direction outside
        // the three values leaves nothing checked after clearCheck.
        rgDirection.clearCheck();
        if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Down) {
            rgDirection.check(R.id.rb_direction_sphere800_down);
        } else if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Forward) {
            rgDirection.check(R.id.rb_direction_sphere800_forward);
        } else if (getSphereDirection() == DTPanoPlayerSurfaceView.SphereDirection.Up) {
            rgDirection.check(R.id.rb_direction_sphere800_up);
        }
        rgDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_direction_sphere800_down:

                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Down);
                        break;
                    case R.id.rb_direction_sphere800_forward:
                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Forward);


                        break;
                    case R.id.rb_direction_sphere800_up:
                        setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection.Up);
                        break;
                }
            }
        });
        settingsPopup.showAtLocation(anchorText);
    }

    /**
     * Each selection first dismisses the panel, then switches the view mode. A current mode
     * outside the five listed values leaves no button checked.
     */
    private void showModePanel() {
        View popView = View.inflate(this, R.layout.layout_mode_panel_portrait, null);

        modePopup = new DTPopupWindow(popView, getScreenWidth(), getScreenHeight());
        final FlowRadioGroup rgMode = ViewFinder.findView(popView, R.id.rg_mode);
        // The current mode is checked before the listener is attached, so showing the panel does
        // not call applyViewMode.
        if (panoView.getCurrentViewMode() == ViewMode.VIEWMODE_DEF) {
            rgMode.check(R.id.rb_mode_def);
        } else if (panoView.getCurrentViewMode() == ViewMode.VIEWMODE_FISHEYE) {
            rgMode.check(R.id.rb_mode_fish);
        } else if (panoView.getCurrentViewMode() == ViewMode.VIEWMODE_LITTLEPLANET) {
            rgMode.check(R.id.rb_mode_planet);
        } else if (panoView.getCurrentViewMode() == ViewMode.VIEWMODEL_SPHERE) {
            rgMode.check(R.id.rb_mode_sphere);
        } else if (panoView.getCurrentViewMode() == ViewMode.VIEWMODE_VR) {
            rgMode.check(R.id.rb_mode_vr);
        }
        rgMode.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                modePopup.dismiss();
                applyViewMode(checkedId);
            }
        });
        modePopup.showAtLocation(anchorText);
    }

    /***
     * 设置播放器模式
     */
    private void applyViewMode(int modeId) {
        switch (modeId) {
            case R.id.rb_mode_vr: // VR模式 开启陀螺仪
                panoView.setGyroEnable(true);
                panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_VR, true);
                break;
            case R.id.rb_mode_fish: // 鱼眼模式
                panoView.setGyroEnable(false);

                panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_FISHEYE, true);
                break;
            case R.id.rb_mode_planet:// 小行星
                panoView.setGyroEnable(false);
                panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_LITTLEPLANET, true);
                break;
            case R.id.rb_mode_sphere:// 球体模式
                panoView.setGyroEnable(false);
                panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODEL_SPHERE, true);
                break;
            case R.id.rb_mode_def:// 普通模式
                panoView.setGyroEnable(false);
                panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_DEF, true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the mode popup first, then the info or share popup, and only then falls back to
        // the normal back behaviour.
        if (modePopup != null && modePopup.isShowing())
            modePopup.dismiss();
        else if (infoPopup != null && infoPopup.isShowing())
            infoPopup.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    protected boolean onCreateRightItem(DTMenuItem item) {
        item.setIcon(R.drawable.titlebar_more, R.string.title_more);
        return true;
    }


    @Override
    protected void onPriorRightItemClick(DTMenuItem item) {
        super.onPriorRightItemClick(item);
        if (source == SOURCE_CAMERA)
            showDownloadDialog(false);
        else
            doShare();
    }


    @Override
    protected void onRightItemClick(DTMenuItem item) {
        super.onRightItemClick(item);
        View popView = View.inflate(this, R.layout.layout_pop_player_top, null);
        // Delete is hidden for find, live and player-data items, which have no branch in
        // showDeleteDialog.
        if (source == SOURCE_FIND || source == SOURCE_LIVE || source == SOURCE_PLAYER_DATA)
            popView.findViewById(R.id.tv_del).setVisibility(View.GONE);
        else
            popView.findViewById(R.id.tv_del).setVisibility(View.VISIBLE);

        if (source == SOURCE_LOCAL_FILE)
            popView.findViewById(R.id.tv_upload).setVisibility(View.VISIBLE);
        else
            popView.findViewById(R.id.tv_upload).setVisibility(View.GONE);

        //实时视频 隐藏全景信息
        if (source == SOURCE_LIVE)
            popView.findViewById(R.id.tv_info).setVisibility(View.GONE);

        popView.findViewById(R.id.tv_transcode).setVisibility(View.GONE);

        if (source == SOURCE_CAMERA)
            popView.findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
        else
            popView.findViewById(R.id.tv_share).setVisibility(View.GONE);

        // Sized to its content and shown below the right title item.
        topPopup = new PopWindowDirection(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topPopup.dismiss();
                switch (v.getId()) {
                    case R.id.tv_del:
                        //删除
                        showDeleteDialog();
                        break;
                    case R.id.tv_upload:
                        //上传
                        uploadPano();
                        break;
                    case R.id.tv_info:
                        //全景文件信息
                        showInfoPopup();
                        break;
                    case R.id.tv_share:
                        // 分享
                        doShare();
                        break;
                    // The snapshot entry is never hidden, so it is available for every source.
                    case R.id.tv_snapShot:
                        takeScreenShot();
                        break;
                    default:
                        break;
                }
            }
        };
        popView.findViewById(R.id.tv_snapShot).setOnClickListener(listener);
        popView.findViewById(R.id.tv_share).setOnClickListener(listener);
        popView.findViewById(R.id.tv_upload).setOnClickListener(listener);
        popView.findViewById(R.id.tv_info).setOnClickListener(listener);
        popView.findViewById(R.id.tv_del).setOnClickListener(listener);
        popView.findViewById(R.id.tv_share).setVisibility(View.GONE);
        popView.findViewById(R.id.tv_upload).setVisibility(View.GONE);
        popView.findViewById(R.id.tv_transcode).setVisibility(View.GONE);

        topPopup.setPopGravity(Gravity.BOTTOM);
        topPopup.showAtLocation(item, getRightItem());
    }

    /**
     * Blocks overlapping snapshot requests. It is cleared only inside the screenshot callback, and
     * further taps just repeat the toast until then.
     */
    private boolean snapShotAvailable = true;

    /**
     * 截取快照
     */
    private void takeScreenShot() {
        showToast(R.string.snapShot_ing);

        if (snapShotAvailable) {
            snapShotAvailable = false;
            Logger.debug(TAG, "正在获取截图..." + System.currentTimeMillis());
            panoView.requestScreenShot(new IScreenShot() {
                @Override
                public void onGetScreenShot(Bitmap bitmap) {
                    Logger.debug(TAG, "获取截图成功..." + System.currentTimeMillis());
                    // Saved as "<title>-<millis>.png". A null file from saveBitmap shows the
                    // save-error toast, and the guard is reset before either toast.
                    File file = CameraFileMapper.saveBitmap(bitmap,
                            title + "-" + String.valueOf(System.currentTimeMillis()) + ".png");
                    snapShotAvailable = true;
                    if (file == null) {
                        showToast(R.string.error_saveToNative);

                    } else {
                        showToast(R.string.saveSuccess);

                    }
                }
            });
        }
    }

    private void showDownloadOrStart() {
        String macAddress = NetControl.getInstance().getWifiMacAddress();
        DataImport di = new DataImport(camera.getTypeId(), macAddress, -2, cameraFile);
        di.setProgress(0);
        if (DownloadManager.getInstance().isDownloaded(di)) {
            di.setImportState(2);
            showToast(R.string.file_has_downLoad);
        } else {
            DownloadManager.getInstance().addTask(di);
            showToast(R.string.downLoading);

            getRightItem().setIcon(R.drawable.icon_more);
            AnimationDrawable moreAnimation = (AnimationDrawable) getRightItem().getDrawable();
            moreAnimation.start();
        }
    }

    /**
     * Returns true, without registering the callback, only when the manager reports the file
     * downloaded and the local copy exists. Otherwise it installs the callback on the shared
     * manager, queues the task and swaps the right item to an animated icon.
     */
    private boolean startDownload(com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback callback) {
        String macAddress = NetControl.getInstance().getWifiMacAddress();
        DataImport di = new DataImport(camera.getTypeId(), macAddress, -2, cameraFile);
        di.setProgress(0);
        if (DownloadManager.getInstance().isDownloaded(di) && CameraFileMapper.fileExists(CameraFileMapper.getLocalFile(camera, cameraFile.getName()).getAbsolutePath())) {
            di.setImportState(2);
            showToast(R.string.file_has_downLoad);

            return true;
        } else {
            DownloadManager.getInstance().setDownloadCallback(callback);
            DownloadManager.getInstance().addTask(di);
            getRightItem().setIcon(R.drawable.icon_more);
            AnimationDrawable moreAnimation = (AnimationDrawable) getRightItem().getDrawable();
            moreAnimation.start();
            return false;
        }
    }

    /**
     * Lets the dialog button tell a cancel from a close; after onComplete it no longer cancels the
     * task.
     */
    private boolean downloadFinished = false;

    /**
     * The dialog is built here but shown only from onStart. If startDownload finds the file
     * already present, no callback is registered and only its toast appears.
     */
    public void showDownloadDialog(final boolean exportEnable) {
        String macAddress = NetControl.getInstance().getWifiMacAddress();
        final DataImport di = new DataImport(camera.getTypeId(), macAddress, -2, cameraFile);

        di.setProgress(0);
        downloadDialog = new DTDownloadDialog(ActivityPanoPlayer.this);
        downloadDialog.setTitle(getString(R.string.download_processing_title));
        downloadDialog.setContent(cameraFile.getName());
        downloadDialog.setBtnText(R.string.cancel);
        downloadDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels only an unfinished task. Either way, the prior-right title item is
                // re-enabled and the dialog dismissed.
                if (!downloadFinished) {
                    DownloadManager.getInstance().cancelTask(di);
                }
                findViewById(R.id.dtmi_prior_right).setEnabled(true);
                downloadDialog.dismiss();
            }
        });
        startDownload(new com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback() {
            @Override
            public void onStart(DownloadTaskInfo info) {
                downloadFinished = false;
                // The queue starts the download on its own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.show();
                    }
                });
            }

            @Override
            public void onPause(DownloadTaskInfo info) {

            }

            @Override
            public void onProgress(DownloadTaskInfo info, int progress) {
                Logger.debug(TAG, "file download progress :" + (progress / 2));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog receives the raw progress value reported by the download
                        // manager.
                        downloadDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFailure(DownloadTaskInfo info, DownloadFailReason reason) {

            }

            @Override
            public void onComplete(DownloadTaskInfo info) {
                // The downloaded file at info's path is the stitching source. The CameraFileMapper
                // path for this camera and name is the target, the same path doShare checks and
                // shareFile sends.
                File file = CameraFileMapper.getLocalFile(camera, cameraFile.getName());
                Logger.debug(TAG, "download file :" + info.getFilePath() + ",save transcode file:" + file);
                // Stitching starts on its own thread, so the dialog below switches to success
                // right away, before the panorama is written.
                transcodeAndImport(info.getFilePath(), file.getAbsolutePath(), exportEnable);
                downloadFinished = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.setTitle(R.string.download_success);
                        downloadDialog.setBtnText(R.string.ok);
                        findViewById(R.id.dtmi_prior_right).setEnabled(true);
                    }
                });
            }
        });
    }


    /**
     * Each popup is created lazily, so each one is null-checked before it is dismissed.
     */
    private void dismissPopups() {
        if (modePopup != null)
            modePopup.dismiss();
        if (infoPopup != null)
            infoPopup.dismiss();
        if (settingsPopup != null)
            settingsPopup.dismiss();
        if (topPopup != null)
            topPopup.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base teardown and unregisters from the download manager.
        panoView.release();
        DownloadManager.getInstance().removeListener(this);
    }

    private final int MAX_PANO_WIDTH = 3000;
    private final int MAX_PANO_HEIGHT = 1500;
    boolean enabledFlag = true;
    /**
     * Forward is the starting value the settings popup checks until the user picks another
     * direction.
     */
    DTPanoPlayerSurfaceView.SphereDirection sphereDirection = DTPanoPlayerSurfaceView.SphereDirection.Forward;

    public DTPanoPlayerSurfaceView.SphereDirection getSphereDirection() {
        return sphereDirection;
    }

    /**
     * Created in ibSettings and closed by dismissPopups on rotation.
     */
    DTPopupWindow settingsPopup;

    /**
     * Stores the choice for the next settings popup and applies it to the view along with the
     * camera type id.
     */
    public void setSphereDirection(DTPanoPlayerSurfaceView.SphereDirection sphereDirection) {
        this.sphereDirection = sphereDirection;
        this.panoView.setCameraDirection(this.camera.getTypeId(), this.sphereDirection);
    }

    /**
     * Fetches the live scene XML asynchronously. On success the body is decoded as UTF-8, a
     * charset every Java platform supports, and played. On failure the body text, or "null" when
     * there is none, is toasted and the activity finishes.
     */
    public void loadLiveUrl(String url) {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    playLiveStream(getIntent().getStringExtra(EXTRA_LIVE_URL), new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.error(TAG, e);

                    showToast(R.string.net_error_dataparse);

                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showToast(String.valueOf(responseBody == null ? null : new String(responseBody)));

                finish();
            }
        });
    }

    @Override
    public void onFailed(String path, FailReason reason) {
        // Image-loader failure only logs the reason and closes the progress display.
        Logger.info(TAG, "图片下载失败>>>>路径\b:" + path + "\b原因:\b" + reason.getType().name());
        dismissProgress();
    }


    @Override
    public void onLoaded(String path, Bitmap bitmap) {
        Logger.info(TAG, "图片下载成功>>>>路径\b:" + path);
        dismissProgress();
        // A downloaded image is played as a sphere scene built from its local path.
        playCameraFile(cameraFile.getName(), camera.buildSphereScene("file://" + path));
    }

    @Override
    public void onProgress(String uri, int percent) {
        Logger.debug(TAG, "图片下载>>>>路径\b:" + uri + "\b进度:\b" + percent);
        // Shows the download percentage as progress text.
        showDownloadProgress("已下载:\b" + percent + "\b%");
    }


    // Player Listener
    @Override
    public void onLoading() {
        // The player calls this when it starts loading, and the loading animation is shown again.
        setLoading(true);
    }

    @Override
    public void onLoaded() {//图片或者视频已经播放 即可进行
        // An info popup opened before loading finished gets the resolution from the south face
        // here.
        if (infoPopup != null && infoPopup.isShowing()) {
            TextView resolution = infoPopup.getContentView().findViewById(R.id.tv_resolution);
            // 获取南做标的分辨率
            resolution.setText(getString(
                    R.string.photo_info_resolution, panoView.getSouthWidth() + "x" + panoView.getSouthHeight()));
        }

        setLoading(false);

        ViewMode mode = panoView.getCurrentViewMode();
        if (mode != null) {
            Logger.debug(TAG, "当前模式" + mode.name());
            // Cloud items shown in sphere mode are switched to fisheye; every other source keeps
            // its current mode. The mode is applied with false as the third argument.
            ViewMode viewMode = mode;
            if (source == SOURCE_MINE_CLOUD && mode == ViewMode.VIEWMODEL_SPHERE) {
                viewMode = ViewMode.VIEWMODE_FISHEYE;
            }
            panoView.applyCameraView(camera.getTypeId(), viewMode, false);
        }
        panoView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_FISHEYE, true);

    }

    @Override
    public void onPanoEvent(SceneConfig event) {

    }

    @Override
    public void onPlayerError(PanoPlayer.PanoPlayerErrorCode errorCode) {
        // Success does nothing. The three empty-data codes share the parse-error message, an empty
        // URL shows the code name, and any other code shows the unknown-error message.
        switch (errorCode) {
            case PANO_PLAY_SUCCESS://播放成功
                break;
            case PANO_PLAY_MANAGER_DATA_IS_EMPTY://播放列表内容为空
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_SETTING_DATA_IS_EMPTY://播放列表设置数据为空
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_PANORAMALIST_IS_EMPTY://播放列表数据为空
                showToast(R.string.net_error_dataparse);
                break;
            case PANO_PLAY_URL_IS_EMPTY://播放地址为空
                showToast(errorCode.name());
                break;
            default:
                showToast(R.string.net_error_unknown);
                break;
        }
    }

    @Override
    public void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus errorStatus) {
        // Network and format errors get their own messages; any other status shows the
        // unknown-error message.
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

    @Override
    public void onProgressChanged(int position, int buffered, int duration) {

    }

    @Override
    public void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus panoVideoPluginStatus) {
    }

    @Override
    public void onImportItemChanged(DataImport dataImport) {

    }

    @Override
    public void onImportListChanged(List<DataImport> list) {
        // Once the import list is empty, the animated icon set when a download was queued is
        // replaced by the static more icon. A null list is ignored.
        if (list != null && list.isEmpty())
            getRightItem().setIcon(R.drawable.titlebar_more);
    }
}
