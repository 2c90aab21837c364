/*
 * Lists the files on an SP800 camera in a grid album, opens a tapped file in a player, and queues
 * checked files for import to the phone. loadFileList asks Sp800Client for the file list and shows
 * non-video files as they are. It then asks the camera for each video's info before calling
 * finishLoading. initViews registers refreshReceiver and this fragment as a DownloadManager
 * listener, and onDestroy unregisters both, so the two must come in that order. Import callbacks
 * drive downloadInfoView, and SphereItem wraps each CameraFile for the grid.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Errors;
import com.lanlevan.sp800.entity.FileInfo;
import com.lanlevan.sp800.entity.SPFile;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTaskDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * SP800
 */

@EFragment(R.layout.fragment_camera_album)
public class FragmentAlbumSphere800 extends FragmentCameraAlbum<FragmentAlbumSphere800.SphereItem> implements DownloadListener2 {

    /**
     * Extra key used both for the CameraFile handed to the players and for the CameraFile read
     * back from the album-refresh broadcast.
     */
    public static final String DATA_KEY = "data";

    /**
     * Bound by id once the view exists, then handed to setCameraView in initViews.
     */
    @ViewById(R.id.camera_view)
    View cameraView;
    /**
     * Recreated on every right-action click with a selection; the button listener reaches it
     * through this field to dismiss it.
     */
    private DTTaskDialog taskDialog;
    /**
     * The album-refresh broadcast must carry the affected CameraFile under DATA_KEY. Only the name
     * of that file is used to find the grid item.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.BROAD_ACTION_MINE_REFRESH))) {
                loadFileList();
            } else if (intent.getAction().equals(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH))) {
                CameraFile file = (CameraFile) intent.getSerializableExtra(DATA_KEY);
                for (SphereItem s : getItems()) {
                    // Camera files are matched by name, and only the first matching item is
                    // removed.
                    if (s.getFile().getName().equals(file.getName())) {
                        removeItem(s);
                        break;
                    }
                }
            }

        }
    };

    @Override
    protected void loadThumbnail(TabPos tab, long position, SphereItem item, CameraGridView.ItemViewHolder holder) {
        // The placeholder shows until the camera's thumbnail URL has loaded; the image is
        // center-cropped into the cell without a transition.
        Glide.with(context)
                .load(item.getThumbUrl())
                .placeholder(R.drawable.thumb_temp)
                .centerCrop()
                .dontAnimate()
                .into(holder.thumbnail);
    }

    @Override
    protected void initViews() {
        setCameraView(cameraView);
        // Registered before loadFileList runs, so a refresh broadcast that arrives during the
        // first load is still handled.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_SPALBUM_REFRESH)));
        // This pairs with removeListener in onDestroy. Import progress arrives through
        // onImportItemChanged and onImportListChanged.
        DownloadManager.getInstance().addListener(this);
        loadFileList();
    }


    @Override
    protected void onItemClicked(TabPos tab, CameraGridView<SphereItem> grid, View view, int position, SphereItem item) {
        // The file type is chosen from the file name alone, and video is tested first. An
        // unrecognised name only shows a toast. Both players get the CameraFile, a camera-source
        // flag and the camera type id.
        if (MediaFiles.isVideoPath(item.getFile().getName())) {
            ActivityVideoPlayer_.intent(this)
                    .extra(DATA_KEY, item.getFile())
                    .extra("source", ActivityVideoPlayer.SOURCE_CAMERA)
                    .extra("camera", camera.getTypeId())
                    .start();
        } else if (MediaFiles.isImagePath(item.getFile().getName())) {
            ActivityPanoPlayer_.intent(this)
                    .extra(DATA_KEY, item.getFile())
                    .extra("source", ActivityPanoPlayer.SOURCE_CAMERA)
                    .extra("camera", camera.getTypeId())
                    .start();
        } else {
            showToast(R.string.error_file_type);
        }
    }

    @Override
    protected void deleteItems(List<SphereItem> items) {
        // In list order, each file is deleted on the camera and its item taken off the grid.
        for (SphereItem item : items) {
            // deleteItem passes no callback, so the item leaves the grid at once whether or not
            // the camera deletion succeeds.
            deleteItem(item);
            removeItem(item);
        }
    }

    @Override
    public void onActionRightClicked() {
        super.onActionRightClicked();
        // With nothing checked the method does nothing beyond the base action.
        int selectedCount = gridView.getCheckedCount();
        if (selectedCount > 0) {
            List<DataImport> importList = new ArrayList<>();
            int pending = 0;
            int done = 0;
            // Files already being imported are only counted in done and are kept out of
            // importList, so pressing the dialog button does not queue them again.
            for (SphereItem item : gridView.getCheckedItems()) {
                // Each DataImport is keyed by camera type id and the phone's Wi-Fi MAC address,
                // which DownloadManager uses to decide isDownloaded.
                String id = NetControl.getInstance().getWifiMacAddress();
                DataImport dataImport = new DataImport(camera.getTypeId(), id, -2, item.getFile());
                if (DownloadManager.getInstance().isDownloaded(dataImport)) {
                    dataImport.setImportState(2);
                    done++;
                } else {
                    pending++;
                    importList.add(dataImport);
                }
            }
            // Nothing is queued until the dialog button is pressed; closing the dialog another way
            // leaves importList unused.
            taskDialog = new DTTaskDialog(getActivity());
            taskDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After queuing, the dialog closes, the edit bar hides and the grid leaves
                    // edit mode, so the checked selection is dropped.
                    DownloadManager.getInstance().addTasks(importList);
                    taskDialog.dismiss();
                    editBar.hide();
                    FragmentAlbumSphere800.this.gridView.setEditMode(false);
                }
            });
            // Example: with 5 items checked and 2 already imported, the dialog gets (5, 2) and
            // importList holds the other 3.
            taskDialog.upDataText(selectedCount, done, DTTaskDialog.TYPE_TASK.APP);
            taskDialog.show();
        }
    }

    @Override
    public void onImportItemChanged(final DataImport dataImport) {
        // DownloadManager can call back while the fragment is not attached, and getResources and
        // getActivity need an attached fragment.
        if (isAdded()) {
            // Import state: 0 in progress, 1 finished, -1 failed
            if (dataImport.getImportState() == 0) {
                downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + dataImport.getFile().getName()
                        + "\b" + dataImport.getProgress() + " %");
                downloadInfoView.setVisibility(View.VISIBLE);
            } else if (dataImport.getImportState() == 1) {
                // A finished import is announced with the MINE_REFRESH broadcast so that other
                // screens listening for it can reload.
                getActivity().sendBroadcast(new Intent(getResources().getString(R.string.BROAD_ACTION_MINE_REFRESH)));
                downloadInfoView.setVisibility(View.GONE);
            } else if (dataImport.getImportState() == -1) {
                downloadInfoView.setText(getResources().getString(R.string.downLoading) + "  " + dataImport.getFile().getName()
                        + "\b" + getString(R.string.failure));
                downloadInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onImportListChanged(List<DataImport> dataImports) {
        // The info bar is hidden only when the queue is known to be empty; a null list leaves it
        // as it is.
        if (dataImports != null && dataImports.isEmpty()) {
            downloadInfoView.setVisibility(View.GONE);
        }
    }

    public void deleteItem(SphereItem sphereItem) {
        // The camera's answer is ignored because no callback is given.
        camera.deleteFile(sphereItem.getFile(), null);
    }

    public void loadFileList() {
        // Every path that builds the grid, and the error path, ends with hideLoading. The result
        // is applied through finishLoading, so non-video files come first and videos follow in the
        // order their info replies arrive.
        showLoading();
        Sp800Client.getInstance().getFileList(new Sp800Callback<SPFile>() {
            @Override
            public void onSuccess(int flag, int id, final SPFile spFile) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() != null && isAdded()) {
                    // Sized for the whole list because the videos are appended later by the info
                    // callbacks.
                    final List<SphereItem> albumItems = new ArrayList<>(spFile.getFiles().size());
                    final List<CameraFile> videoList = new ArrayList<>();
                    for (SPFile.File file : spFile.getFiles()) {
                        CameraFile cameraFile = CameraFileMapper.toCameraFile(file);
                        if (MediaFiles.isVideoPath(cameraFile.getName())) {
                            videoList.add(cameraFile);
                        } else {
                            albumItems.add(new SphereItem(cameraFile));
                        }
                    }
                    if (videoList.isEmpty()) {
                        finishLoading(albumItems);
                        hideLoading();
                    } else {
                        // Fetch the info of each video; the list is shown once all have answered
                        for (CameraFile file : videoList) {
                            // videoList is shared by all these callbacks. Each success or error
                            // removes its own file, and whichever reply empties the list shows the
                            // album. Example: with 3 images and 2 videos, finishLoading gets 5
                            // items after the second video answers.
                            Sp800Client.getInstance().getFileInfo(file.getHttpPath(), new Sp800Callback<FileInfo>() {
                                @Override
                                public void onSuccess(int flag, int id, FileInfo fileInfo) {
                                    videoList.remove(file);
                                    // Set resolution and duration
                                    String info = fileInfo.info;
                                    if (!TextUtils.isEmpty(info)) {
                                        // Only the first three comma-separated entries are read,
                                        // and each value is the text after its last colon.
                                        // Example: "w:3840, h:1920, d:12 s" gives resolution
                                        // "3840x1920" and duration 12.
                                        String[] keyVals = info.split(", ");
                                        if (keyVals.length >= 3) {
                                            String resH = null;
                                            String resV = null;
                                            for (int i = 0; i < 3; i++) {
                                                String kv = keyVals[i];
                                                switch (i) {
                                                    case 0:
                                                        resH = kv.substring(kv.lastIndexOf(':') + 1);
                                                        break;
                                                    case 1:
                                                        resV = kv.substring(kv.lastIndexOf(':') + 1);
                                                        break;
                                                    case 2:
                                                        // The duration is the text between the last colon
                                                        // and the last space, so "d:12 s" yields "12".
                                                        String duration = kv.substring(kv.lastIndexOf(':') + 1, kv.lastIndexOf(' '));
                                                        file.setDuration(Long.parseLong(duration));
                                                        break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(resH) && !TextUtils.isEmpty(resV)) {
                                                file.setResolution(resH + "x" + resV);
                                            }
                                        }
                                    }
                                    // The video is listed even when its info is empty or too short
                                    // to parse; it then keeps whatever duration and resolution it
                                    // had.
                                    albumItems.add(new SphereItem(file));
                                    if (videoList.isEmpty()) {
                                        finishLoading(albumItems);
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void onError(int flag, int errorCode) {
                                    // A video without its info is listed without duration
                                    videoList.remove(file);
                                    albumItems.add(new SphereItem(file));
                                    if (videoList.isEmpty()) {
                                        finishLoading(albumItems);
                                        hideLoading();
                                    }
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void onError(int flag, int errorCode) {
                // A failed list request shows the message mapped from the error code and leaves
                // the grid unchanged.
                showToast(Sp800Errors.getMessage(errorCode));
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initViews.
        getActivity().unregisterReceiver(refreshReceiver);
        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * Grid item for one camera file. The thumbnail URL and the path on the camera are copied at
     * construction, so later changes to the CameraFile do not reach them. Any name that is not an
     * image, including unknown types, is marked as VIDEO.
     */
    public static class SphereItem extends AlbumItem {

        String thumbUrl;
        String pathInCamera;

        public SphereItem(CameraFile f) {
            super(f);
            // The grid's create time comes from the file's create-time code.
            setCreateTime(f.getCreateTimeCode());
            setMediaType(MediaFiles.isImagePath(f.getName()) ?
                    CameraGridView.MediaType.PIC : CameraGridView.MediaType.VIDEO);
            thumbUrl = f.getThumbUrl();
            pathInCamera = f.getPathInCamera();
            this.file = f;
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
}
