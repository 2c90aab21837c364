/*
 * Album fragment for cameras that use the Novatek client: it lists the camera's files, opens them
 * in a player, deletes them and downloads the checked ones. refreshFiles fetches the file list;
 * pictures are listed right away, while each video first needs a detail request that gives its
 * resolution and duration. The list is handed to finishLoading only when the last detail request
 * finishes. Download progress comes back through the DownloadListener2 callbacks, and a SPALBUM
 * broadcast removes the matching item. The receiver and listener added in initViews are removed in
 * onDestroy.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.novatek.protocol.ErrorMapper;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.libs.RotateTransformation;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTaskDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_camera_album)
public class FragmentAlbumNovatek extends FragmentCameraAlbum<FragmentAlbumNovatek.NovatekItem> implements DownloadListener2 {

    /**
     * Grid item that wraps a CameraFile and keeps its thumbnail URL and in-camera path for loading
     * and listing.
     */
    public static class NovatekItem extends AlbumItem {

        String thumbUrl;

        String pathInCamera; // 文件在相机中的全路径

        public NovatekItem(CameraFile f) {
            super(f);
            setCreateTime(f.getCreateTimeCode());
            // Type is decided by file name: image paths become PIC, and every other name becomes
            // VIDEO.
            setMediaType(MediaFiles.isImagePath(f.getName()) ? CameraGridView.MediaType.PIC : CameraGridView.MediaType.VIDEO);
            thumbUrl = f.getThumbUrl();
            this.pathInCamera = f.getPathInCamera();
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

    @ViewById(R.id.camera_view)
    View cameraView;

    /**
     * Handles a full refresh, or drops the one item whose file name matches the broadcast file.
     * initViews registers only the SPALBUM action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.BROAD_ACTION_MINE_REFRESH))) {
                refreshFiles();
            } else if (intent.getAction().equals(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH))) {
                // The removed file arrives in the "data" extra; the loop stops at the first name
                // match, so only one item with a given name is dropped.
                CameraFile file = (CameraFile) intent.getSerializableExtra("data");
                for (NovatekItem item : getItems()) {
                    if (item.getFile().getName().equals(file.getName())) {
                        removeItem(item);
                        return;
                    }
                }
            }
        }
    };

    private DTTaskDialog taskDialog;

    @Override
    protected void loadThumbnail(TabPos pos, long position, final NovatekItem item, final CameraGridView.ItemViewHolder holder) {
        // The thumbnail is rotated 180 degrees and centre-cropped, with a placeholder shown until
        // it loads and no fade animation.
        Glide.with(context)
                .load(item.getThumbUrl())
                .placeholder(R.drawable.thumb_temp)
                .centerCrop()
                .transform(new BitmapTransformation[]{new RotateTransformation(context, 180)})
                .dontAnimate()
                .into(holder.thumbnail);
    }

    @Override
    protected void initViews() {
        setCameraView(cameraView);
        // registMyrefreashBroadCast
        activity.registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH)));
        // 导入回调
        DownloadManager.getInstance().addListener(this);

        // Switches the camera to playback mode; both callbacks are empty and refreshFiles is
        // called right after without waiting, so a mode failure is ignored.
        NovatekClient.getInstance().setMode(Protocol.NOVATEK_MODE_CMD.NOVATEK_MODE_PLAYBACK, new ResultCallback<NovatekResponse>() {

            @Override
            public void onSuccess(int taskId, int cmd, NovatekResponse response) {

            }

            @Override
            public void onError(int taskId, int errorCode) {
            }

        });

        // 请求数据
        refreshFiles();

        // Calibration is read only when the album was opened from MAIN.
        switch (((ActivityCameraAlbum) getActivity()).getFrom()) {
            case MAIN:
                camera.readCalibration();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onItemClicked(TabPos pos, CameraGridView<NovatekItem> grid, View view, int position, NovatekItem item) {
        // Video names are checked before image names; a name that is neither shows an error toast.
        if (MediaFiles.isVideoPath(item.getFile().getName())) {
            // The player gets the file, the camera source flag and the camera type id as extras.
            ActivityVideoPlayer_.intent(this).extra("data", item.getFile()).extra("source", ActivityVideoPlayer.SOURCE_CAMERA).extra("camera", camera.getTypeId()).start();
        } else if (MediaFiles.isImagePath(item.getFile().getName())) {
            ActivityPanoPlayer_.intent(this).extra("data", item.getFile()).extra("source", ActivityPanoPlayer.SOURCE_CAMERA).extra("camera", camera.getTypeId()).start();
        } else {
            showToast(R.string.error_file_type);
        }
    }

    @Override
    protected void deleteItems(List<NovatekItem> items) {
        // Each file is deleted on the camera with a null callback and removed from the grid at
        // once, without waiting for the camera's result.
        for (NovatekItem item : items) {
            removeFile(item);
            removeItem(item);
        }
    }

    @Override
    public void onActionRightClicked() {
        super.onActionRightClicked();

        // Counts every checked item, both already downloaded and pending, as the dialog total.
        final int number = gridView.getCheckedCount();
        if (number > 0) {
            List<NovatekItem> checkItems = gridView.getCheckedItems();
            int done = 0;
            int pending = 0;

            List<DataImport> importList = new ArrayList<DataImport>();

            for (NovatekItem album : checkItems) {
                String cid = NetControl.getInstance().getWifiMacAddress();
                // Each checked file becomes a DataImport keyed by camera type id and the Wi-Fi MAC
                // address.
                DataImport im = new DataImport(camera.getTypeId(), cid, -2, album.getFile());
                // Files already downloaded are marked with state 2 and counted as done; only the
                // rest go into importList.
                if (DownloadManager.getInstance().isDownloaded(im)) {
                    im.setImportState(2);
                    done++;
                } else {
                    pending++;
                    importList.add(im);
                }
            }

            // A new dialog is built on each click; importList is captured by the button listener.
            taskDialog = new DTTaskDialog(activity);
            // 按钮点击时间
            // Queueing, leaving edit mode and unchecking all items happen only on this button.
            taskDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.getInstance().addTasks(importList);
                    taskDialog.dismiss();
                    editBar.hide();
                    gridView.setEditMode(false);
                }
            });
            // 赋值数据已下载/总共想要下载的总数
            taskDialog.upDataText(number, done, DTTaskDialog.TYPE_TASK.APP);
            // Shows the total and done counts set just above, for example 5 checked with 2 done.
            taskDialog.show();
        }
    }

    @Override
    public void onImportItemChanged(DataImport im) {
        // Skipped when the fragment is detached, since getResources needs an attached fragment.
        if (isAdded()) {
            // State 0 shows the name and percentage, 1 broadcasts the mine refresh and hides the
            // bar, and -1 shows a failure; other states change nothing.
            if (im.getImportState() == 0) {
                downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + im.getFile().getName() + "\b"
                        + im.getProgress() + " %");
                downloadInfoView.setVisibility(View.VISIBLE);
            } else if (im.getImportState() == 1) {
                // 当有文件下载完成的时候发送广播刷新相机相册界面的mine（我的）页面
                getActivity().sendBroadcast(new Intent(getResources().getString(R.string.BROAD_ACTION_MINE_REFRESH)));
                downloadInfoView.setVisibility(View.GONE);
            } else if (im.getImportState() == -1) {
                // 当图片下载失败时的提示
                downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + im.getFile().getName() + "\b"
                        + getString(R.string.failure));
                downloadInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onImportListChanged(List<DataImport> queue) {
        // A null queue is ignored; the info bar is hidden once the queue is empty.
        if (queue != null) {
            if (queue.isEmpty()) {
                downloadInfoView.setVisibility(View.GONE);
            }
        }
    }

    public void removeFile(NovatekItem item) {
        // Deletes on the camera with a null callback, so the result is not reported here.
        camera.deleteFile(item.getFile(), null);
    }

    public void refreshFiles() {
        // Every path below ends in hideLoading: directly, after the last video detail, or in
        // onError.
        showLoading();

        NovatekClient.getInstance().getFileList(new ResultCallback<SPFile>() {
            @Override
            public void onSuccess(int taskId, int cmd, final SPFile sf) {
                // The response may arrive after the fragment is detached; then it is dropped.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                final List<NovatekItem> albums = new ArrayList<NovatekItem>(sf.getFiles().size());
                // Videos need their details fetched before they are listed
                final List<CameraFile> noPreviews = new ArrayList<CameraFile>();
                for (final SPFile.File f : sf.getFiles()) {
                    final CameraFile file = CameraFileMapper.toCameraFile(f);
                    if (MediaFiles.isVideoPath(file.getName())) {
                        noPreviews.add(file);
                    } else {
                        albums.add(new NovatekItem(file));
                    }
                }
                // With no videos the list is complete at once, for example three photos give three
                // items.
                if (noPreviews.isEmpty()) {
                    finishLoading(albums);
                    hideLoading();
                } else {
                    // One detail request is sent per video; each onFinish removes its video from
                    // noPreviews, and the last one to finish hands the list to finishLoading, so
                    // videos are listed after the photos, in the order they complete.
                    for (final CameraFile np : noPreviews) {
                        NovatekClient.getInstance().getFileDetail(np.getHttpPath(), new ResultCallback<FileDetail>() {

                            @Override
                            public void onSuccess(int taskId, int cmd, FileDetail f) {
                                // The first three ", "-separated fields hold width, height and duration
                                String infoLine = f.info;
                                int start;
                                int end;
                                String width = null;
                                String height = null;
                                if (!TextUtils.isEmpty(infoLine)) {
                                    String[] infos = infoLine.split(", ");
                                    if (infos.length >= 3) {
                                        // For an info line such as "W:1920, H:960, D:125 sec",
                                        // field 0 gives width "1920", field 1 gives height "960",
                                        // and field 2 is cut from after ':' to the last space,
                                        // giving duration 125.
                                        for (int i = 0; i < 3; i++) {
                                            String field = infos[i];
                                            switch (i) {
                                                case 0:
                                                    start = field.lastIndexOf(':') + 1;
                                                    end = field.length();
                                                    width = field.substring(start, end);
                                                    break;
                                                case 1:
                                                    start = field.lastIndexOf(':') + 1;
                                                    end = field.length();
                                                    height = field.substring(start, end);
                                                    break;
                                                case 2:
                                                    start = field.lastIndexOf(':') + 1;
                                                    // The last space must come after the ':'; the
                                                    // field's last word is dropped.
                                                    end = field.lastIndexOf(' ');
                                                    field = field.substring(start, end);
                                                    np.setDuration(Long.parseLong(field));
                                                    break;
                                            }
                                        }
                                        // Resolution is set only when both width and height were
                                        // found, giving for example "1920x960".
                                        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                            np.setResolution(width + "x" + height);
                                        }
                                    }
                                }

                                // Added even when the info line was empty or short, in which case
                                // duration and resolution are left as they were.
                                albums.add(new NovatekItem(np));
                            }

                            @Override
                            public void onError(int taskId, int errorCode) {
                            }

                            @Override
                            public void onFinish(int taskId) {
                                super.onFinish(taskId);
                                // Removal happens here, not in onSuccess, so a failed request also
                                // counts toward completion.
                                noPreviews.remove(np);

                                if (noPreviews.isEmpty()) {
                                    finishLoading(albums);
                                    hideLoading();
                                }
                            }

                        });
                    }
                }
            }

            @Override
            public void onError(int taskId, int errorCode) {
                // A failed list request shows the mapped error text and leaves the current grid
                // unchanged.
                showToast(ErrorMapper.getErrorMessage(errorCode));
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base class is torn down first, then the receiver and listener are removed.
        super.onDestroy();

        // Undoes the receiver and the listener added in initViews.
        activity.unregisterReceiver(refreshReceiver);
        DownloadManager.getInstance().removeListener(this);
    }
}
