/*
 * Shows the media stored on an Ambarella-based camera as a grid album, lets the user open, delete
 * or queue files for download to the phone, and fetches missing thumbnails one at a time. When
 * opened from MAIN it connects first, then reads calibration, then lists files. Otherwise it lists
 * files straight away. loadFiles lists the card, asks the camera for each file's media info, and
 * passes the results to buildItems, which turns them into AmbaAlbumItem rows and hands them to
 * finishLoading. loadThumbnail and ThumbnailLoader share pendingThumbnails and handler as a queue
 * that only one download works through at a time. Download progress arrives through the
 * DownloadListener2 callbacks and is shown in downloadInfoView.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.DownloadListener;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.SocketManager;
import com.lanlevan.ambarella.StatusListener;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResMediaInfo;
import com.lanlevan.ambarella.util.FileUtils;
import com.lanlevan.ambarella.type.RvalCode;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.DownloadCallback;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.ClientInfoUtils;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_camera_album)
public class FragmentAlbumTwinsAmba extends FragmentCameraAlbum<FragmentAlbumTwinsAmba.AmbaAlbumItem> implements DownloadListener2 {

    @ViewById(R.id.camera_view)
    View cameraView;

    /**
     * Singleton client for the camera, set in initViews and used for listing, media info, client
     * info and thumbnail downloads.
     */
    private CameraApi cameraApi;

    private RequestManager glideManager;

    private DTTaskDialog taskDialog;

    /**
     * Items whose thumbnail is not on disk yet, each with its loader. Because this is a HashMap,
     * the next one to load is whichever key its iteration returns first, not the order in which
     * items were added.
     */
    private Map<AmbaAlbumItem, ThumbnailLoader> pendingThumbnails;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment. Every thumbnail loader is posted through it.
     */
    private Handler handler;

    /**
     * Matches on the action text. MINE_REFRESH reloads the whole list. SPALBUM_REFRESH removes
     * only the first item whose name equals the broadcast file's name.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.BROAD_ACTION_MINE_REFRESH))) {
                loadFiles();
            } else if (intent.getAction().equals(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH))) {
                CameraFile cameraFile = (CameraFile) intent.getSerializableExtra("data");
                for (AmbaAlbumItem albumItem : getItems()) {
                    String name = albumItem.getFile().getName();
                    if (name.equals(cameraFile.getName())) {
                        removeItem(albumItem);
                        break;
                    }
                }
            }
        }
    };


    public FragmentAlbumTwinsAmba() {
        pendingThumbnails = new HashMap<>();
        handler = new Handler();
    }

    @Override
    protected void initViews() {
        glideManager = Glide.with(context);
        setCameraView(cameraView);
        cameraApi = CameraApi.getInstance();
        // Paired with unregisterReceiver in onDestroy. The DownloadManager listener added next is
        // likewise removed there.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH)));
        DownloadManager.getInstance().addListener(this);
        switch (((ActivityCameraAlbum) getActivity()).getFrom()) {
            case MAIN:
                // If there is no camera, nothing is connected or listed and the grid stays as it
                // is.
                if (camera != null) {
                    cameraApi.connect(new StatusListener() {
                        @Override
                        public void onReady() {
                            // Calibration is read before files are listed, and only once the
                            // connection reports ready.
                            camera.readCalibration();
                            loadFiles();
                        }

                        @Override
                        public void onRvalCode(RvalCode code) {

                        }
                    });
                }
                break;
            default:
                loadFiles();
                break;
        }
    }

    private void loadFiles() {
        // Clears the grid first, so a refresh never shows stale rows while the new listing is in
        // progress.
        updateItems(new ArrayList<AmbaAlbumItem>());
        final List<AResMediaInfo> items = new ArrayList<>();
        cameraApi.listFilesRecursive(new HashMap<String, String>(), "/tmp/SD0/DCIM/", new CameraApi.FilesCallback() {
            @Override
            public void onFilesListed(Map<String, String> files) {
                // An empty or missing listing only hides the loading state, which leaves the list
                // emptied above.
                if (files == null || files.isEmpty()) {
                    hideLoading();
                    return;
                }
                // keys is the map's own key view and doubles as the set of paths still awaiting a
                // reply. Each callback removes its path, and whichever callback empties it builds
                // the list.
                final Set<String> keys = files.keySet();
                for (String path : keys) {
                    cameraApi.getMediaInfo(path, new ResultHandler<AResMediaInfo>() {
                        @Override
                        public void onSuccess(AResMediaInfo result) {
                            super.onSuccess(result);
                            // The camera reply is filled in with the requested path and the file
                            // name taken from it, and every '-' in its date becomes '/'.
                            result.setPath(path);
                            result.setName(FileUtils.getFileName(path));
                            result.setDate(result.getDate().replace('-', '/'));
                            items.add(result);
                            keys.remove(path);
                            if (keys.isEmpty()) {
                                buildItems(items);
                                hideLoading();
                            }
                        }

                        @Override
                        public void onError() {
                            super.onError();
                            // A path whose info fails still counts as answered, so it is left out
                            // of the list without blocking the others.
                            keys.remove(path);
                            if (keys.isEmpty()) {
                                buildItems(items);
                                hideLoading();
                            }
                        }
                    });
                }
            }
        });
    }


    //数据更新和刷新界面
    @Override
    public void onImportItemChanged(DBImportHelper.DataImport aDataImport) {
        // getResources needs an attached fragment, so callbacks arriving after detach are ignored.
        if (!isAdded()) {
            return;
        }
        // State 0 shows the running percentage, 1 hides the bar and broadcasts MINE_REFRESH, -1
        // shows the failure text. Any other state changes nothing.
        if (aDataImport.getImportState() == 0) {
            downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + aDataImport.getFile().getName() + "\b" + aDataImport.getProgress() + " %");
            downloadInfoView.setVisibility(View.VISIBLE);
        } else if (aDataImport.getImportState() == 1) {
            appContext.sendBroadcast(new Intent(getResources().getString(R.string.BROAD_ACTION_MINE_REFRESH)));
            downloadInfoView.setVisibility(View.GONE);
        } else if (aDataImport.getImportState() == -1) {
            downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + aDataImport.getFile().getName() + "\b" + getString(R.string.failure));
            downloadInfoView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onImportListChanged(List<DBImportHelper.DataImport> aDataImports) {
        // The bar is hidden only for a non-null list that is empty. A null list leaves it as it
        // is.
        if (null != aDataImports && aDataImports.isEmpty()) {
            downloadInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadThumbnail(TabPos tab, long id, final AmbaAlbumItem item, CameraGridView.ItemViewHolder cell) {
        if (!TextUtils.isEmpty(item.getFile().getName())) {
            // The local thumbnail file is named after the camera file name. Its presence decides
            // between loading from disk and queuing a download.
            String path = CameraFileMapper.getLocalThumbPath(camera, item.getFile().getName());
            File file = new File(path);
            if (file.exists()) {
                glideManager.load(file)
                        .placeholder(R.drawable.thumb_temp)
                        .transform(new ThumbnailTransformation(context) {
                            @Override
                            public String getId() {
                                // Glide 3 uses the transformation id in its cache key, so keying
                                // it by path keeps each file's thumbnail cached on its own.
                                return path;
                            }
                        })
                        .dontAnimate().into(cell.thumbnail);
            } else {
                // An item already queued is not queued twice. A new loader is posted only when
                // this entry is the sole one, because otherwise a running loader will reach it
                // through the chain.
                if (!pendingThumbnails.keySet().contains(item)) {
                    pendingThumbnails.put(item, new ThumbnailLoader(item, cell));
                    if (pendingThumbnails.size() <= 1) {
                        handler.post(new ThumbnailLoader(item, cell));
                    }
                }
                // The placeholder stays until the download completes and the grid is redrawn.
                cell.thumbnail.setImageResource(R.drawable.thumb_temp);
            }
        } else {
            // Items with an empty name get the placeholder alone.
            glideManager.load(R.drawable.thumb_temp)
                    .centerCrop().dontAnimate()
                    .into(cell.thumbnail);
        }
    }

    @Override
    protected void onItemClicked(TabPos tab, final CameraGridView<AmbaAlbumItem> parent, View v, int pos, final AmbaAlbumItem item) {
        // Picks the player from the extension of the in-camera path. The file, SOURCE_CAMERA and the
        // camera type id go along as extras.
        if (MediaFiles.isVideoPath(item.getPathInCamera())) {
            ActivityVideoPlayer_
                    .intent(this)
                    .extra("data", item.getFile())
                    .extra("source", ActivityVideoPlayer.SOURCE_CAMERA)
                    .extra("camera", camera.getTypeId())
                    .start();

        } else if (MediaFiles.isImagePath(item.getPathInCamera())) {
            ActivityPanoPlayer_
                    .intent(this)
                    .extra("data", item.getFile())
                    .extra("source", ActivityPanoPlayer.SOURCE_CAMERA)
                    .extra("camera", camera.getTypeId())
                    .start();
        } else {
            showToast(R.string.error_file_type);
        }
    }

    @Override
    protected void deleteItems(List<AmbaAlbumItem> items) {
        for (final AmbaAlbumItem item : items) {
            // Each file is deleted on its own. Success takes that item off the grid; failure leaves
            // it unchanged.
            camera.deleteFile(item.getFile(), new DownloadCallback() {
                @Override
                public void onSuccess() {
                    removeItem(item);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * The generated subclass runs this on a background thread and hands the result to finishLoading.
     */
    @Background
    void buildItems(List<AResMediaInfo> infos) {
        final List<AmbaAlbumItem> items = new ArrayList<>(infos.size());
        for (AResMediaInfo info : infos) {
            // Any item that is not an image is treated as video, which selects the jpg or mp4
            // thumbnail type in the URL.
            CameraGridView.MediaType type = info.isImage() ? CameraGridView.MediaType.PIC : CameraGridView.MediaType.VIDEO;
            // substring(8) strips the eight-character "/tmp/SD0" prefix, so "/tmp/SD0/DCIM/a.jpg"
            // is sent as filename=/DCIM/a.jpg to port 8989 on the camera's IP.
            String url = type == CameraGridView.MediaType.PIC ?
                    "http://" + SocketManager.getServerIp() + ":8989/cgi-bin/get_thumb?type=jpg&filename=" + info.getPath().substring(8) :
                    "http://" + SocketManager.getServerIp() + ":8989/cgi-bin/get_thumb?type=mp4&filename=" + info.getPath().substring(8);

            CameraFile file = new CameraFile();
            file.setName(info.getName());
            // The HTTP and RTSP addresses both come from the in-camera path, for download and for
            // streaming playback.
            file.setHttpPath(CameraApi.getInstance().getHttpUrl(info.getPath()));
            file.setPlaybackUrl(CameraApi.getInstance().getRtspUrl(info.getPath()));
            file.setCreateTime(info.getDate());
            file.setThumbUrl(url);
            file.setPathInCamera(info.getPath());
            file.setSize(String.valueOf(info.getSize()));
            file.setResolution(info.getResolution());
            // The duration must be a whole-number string. Anything else throws
            // NumberFormatException and stops the whole build.
            file.setDuration(Long.parseLong(info.getDuration()));
            items.add(new AmbaAlbumItem(file));
        }
        // Runs only once every info has been converted, so the grid receives the full list in one
        // call.
        finishLoading(items);
    }

    @Override
    public void onActionRightClicked() {
        super.onActionRightClicked();
        int size = gridView.getCheckedCount();
        if (size > 0) {
            final List<DBImportHelper.DataImport> importList = new ArrayList<>();
            List<AmbaAlbumItem> albumItems = gridView.getCheckedItems();
            int done = 0;
            int pending = 0;
            for (AmbaAlbumItem albumItem : albumItems) {
                // Each checked item gets an import record for the TwinA360 type with state -2.
                // Files the manager reports as already downloaded are marked 2 and counted rather
                // than queued.
                DBImportHelper.DataImport dataImport = new DBImportHelper.DataImport(TwinA360Camera.getInstance().getTypeId(), "", -2, albumItem.getFile());
                if (DownloadManager.getInstance().isDownloaded(dataImport)) {
                    dataImport.setImportState(2);
                    done++;
                } else {
                    importList.add(dataImport);
                    pending++;
                }
            }
            taskDialog = new DTTaskDialog(getActivity());
            taskDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records that have not been downloaded are queued. For example, with 5
                    // checked and 2 already on the phone, the dialog shows 5 and 2, and the button
                    // queues 3.
                    DownloadManager.getInstance().addTasks(importList);
                    taskDialog.dismiss();
                    editBar.hide();
                    gridView.setEditMode(false);
                }
            });
            taskDialog.upDataText(size, done, DTTaskDialog.TYPE_TASK.APP);
            taskDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
        DownloadManager.getInstance().removeListener(this);
        // a thumbnail still queued would ask a camera that may be released by now
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Album row for one camera file, holding the thumbnail URL and the in-camera path next to the
     * CameraFile itself.
     */
    public static class AmbaAlbumItem extends com.lanlevan.vrcamera.ui.cameras.album.AlbumItem {

        String thumbUrl;
        String pathInCamera;

        public AmbaAlbumItem(CameraFile cameraFile) {
            super(cameraFile);
            setCreateTime(cameraFile.getCreateTimeCode());
            // The media type is taken from the file name's extension, and a name that is not an
            // image counts as video.
            setMediaType(MediaFiles.isImagePath(cameraFile.getName()) ? CameraGridView.MediaType.PIC : CameraGridView.MediaType.VIDEO);
            this.thumbUrl = cameraFile.getThumbUrl();
            this.pathInCamera = cameraFile.getPathInCamera();
            // Keeps the exact CameraFile passed in, which getFile returns typed as CameraFile.
            this.file = cameraFile;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getPathInCamera() {
            return pathInCamera;
        }

        @Override
        public CameraFile getFile() {
            return file;
        }
    }

    //缩略图逐个下载，完成一个后再取下一个
    private class ThumbnailLoader implements Runnable {

        private final AmbaAlbumItem item;
        private final CameraGridView.ItemViewHolder cell;

        public ThumbnailLoader(AmbaAlbumItem item, CameraGridView.ItemViewHolder cell) {
            this.item = item;
            this.cell = cell;
        }

        @Override
        public void run() {
            // Same local path that loadThumbnail checks, so a finished download is found there on
            // the next redraw.
            final String toPath = CameraFileMapper.getLocalThumbPath(camera, item.getFile().getName());
            final File thumbFile = new File(toPath);
            // Client info is sent before every thumbnail request. The download starts only from
            // its success callback.
            cameraApi.setClientInfo(ClientInfoUtils.getClientInfo(getActivity()), new ResultHandler<AResBase>() {
                @Override
                public void onSuccess(AResBase result) {
                    //转换为相机端的路径格式
                    CameraApi.getInstance().downloadThumbnail(item.getFile().getPathInCamera().replace("/tmp/SD0", "C:").replace("/", "\\"), thumbFile, new DownloadListener() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onProgress(String path, long max, long process, int percent) {
                            super.onProgress(path, max, process, percent);
                        }

                        @Override
                        protected void onFinish(String path) {
                            super.onFinish(path);
                            // A failed download ends here without onSuccess, its entry still
                            // queued.
                            dropAndPostNext();
                        }

                        @Override
                        protected void onSuccess(File file) {
                            super.onSuccess(file);
                            Log.d("FileDownloadListener", "thumb path:" + file.getAbsolutePath());
                            // After detach the chain stops here and the remaining entries stay
                            // queued.
                            if (getActivity() != null && isAdded()) {
                                // Every grid is told its data changed, so cells are redrawn and
                                // loadThumbnail now finds the file on disk.
                                for (CameraGridView<AmbaAlbumItem> grid : grids.values()) {
                                    grid.notifyDataChanged();
                                }
                                pendingThumbnails.remove(item);
                                if (pendingThumbnails.size() > 0) {
                                    // The next entry is the first key of the map and is posted
                                    // through the handler rather than run inline.
                                    AmbaAlbumItem itemNext = pendingThumbnails.keySet().iterator().next();
                                    handler.post(pendingThumbnails.get(itemNext));
                                }
                            }
                        }

                    });
                }

                @Override
                public void onError() {
                    super.onError();
                    // Without client info no thumbnail is asked for.
                    dropAndPostNext();
                }
            });
        }

        /**
         * Drops this entry if it is still queued and, while the fragment is attached, posts the next.
         */
        private void dropAndPostNext() {
            // Only the call that actually removes this entry posts a successor, so an entry
            // already dropped by onSuccess does not start a second chain here.
            if (pendingThumbnails.remove(item) != null && getActivity() != null && isAdded() && pendingThumbnails.size() > 0) {
                handler.post(pendingThumbnails.get(pendingThumbnails.keySet().iterator().next()));
            }
        }
    }

}
