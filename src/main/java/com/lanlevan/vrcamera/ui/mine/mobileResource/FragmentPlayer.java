/*
 * Lists the device folders that hold the media found by a scan and opens one folder's files in a
 * detail screen. initViews starts a worker HandlerThread that reads accepted images and 2:1 videos
 * from MediaStore, then the files in four camera directories. It sends each match as a PlayerData
 * message to a handler on the main thread. That handler alone edits folderFiles, grouping each
 * file under its parent folder and rebuilding the list after every file, so the list fills in as
 * the scan goes. onDestroyView stops the worker and discards queued messages.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinN360Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.ui.FragmentBase;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.Folder;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.PlayerData;
import com.lanlevan.vrcamera.ui.mine.mobileResource.detail.ActivityPlayerDetail;
import com.lanlevan.vrcamera.ui.mine.mobileResource.detail.ActivityPlayerDetail_;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_player)
public class FragmentPlayer extends FragmentBase {

    private final String LOG_TAG = FragmentPlayer.class.getSimpleName();
    /**
     * These names are only used to look columns up by name. The queries pass a null projection and
     * fetch every column, so a name missing from the cursor throws from getColumnIndexOrThrow.
     */
    private final String IMAGE_COLUMNS[] = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };
    private final String VIDEO_COLUMNS[] = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    @ViewById(R.id.mRecyclerView)
    RecyclerView recyclerView;

    private FolderAdapter folderAdapter;
    /**
     * Sorted by the natural ordering of Folder, which TreeMap also uses instead of equals to
     * decide whether a folder is already a key. It is read and written only on the main thread.
     */
    private TreeMap<Folder, ArrayList<PlayerData>> folderFiles;
    private Looper workerLooper; // work线程中的looper（用于循环读取数据库）
    private PlayerHandler mainHandler; // 与主线程绑定的handler（用于更新UI）

    @Override
    protected void initViews() {
        folderFiles = new TreeMap<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // This adapter is never attached, so the list stays empty until the first file reaches the
        // handler and refreshFolders sets an adapter.
        folderAdapter = new FolderAdapter(folderFiles.keySet());

        HandlerThread workerThread = new HandlerThread("QueryMediaDataThread");
        workerThread.start();
        workerLooper = workerThread.getLooper();
        mainHandler = new PlayerHandler(Looper.getMainLooper());
        // All six scans run one after another inside a single posted task. Images, then videos,
        // then each camera directory's files therefore reach the handler in that order.
        new Handler(workerLooper).post(new Runnable() {
            @Override
            public void run() {
                queryImages();
                queryVideos();
                loadCameraFiles(Sphere800Camera.getInstance());
                loadCameraFiles(SphereSCamera.getInstance());
                loadCameraFiles(TwinN360Camera.getInstance());
                loadCameraFiles(TwinA360Camera.getInstance());
            }
        });
    }

    /**
     * The scan started for this view ends with it; a file it still reports finds no view and is
     * dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // quit does not stop the task already running. That scan runs to its end, and the thread
        // ends after it returns.
        workerLooper.quit();
        // A null token removes every pending message, so files queued before this point are never
        // added to the list.
        mainHandler.removeCallbacksAndMessages(null);
    }

    void refreshFolders() {
        // A fresh adapter is built and attached on every call.
        folderAdapter = new FolderAdapter(folderFiles.keySet());
        recyclerView.setAdapter(folderAdapter);
        folderAdapter.notifyDataSetChanged();
        folderAdapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String folderPath) {
                Intent intent = new Intent(getActivity(), ActivityPlayerDetail_.class);
                // Folders are matched by path; if none matches, nothing is started.
                for (Folder folder : folderFiles.keySet()) {
                    if (folderPath.equals(folder.path)) {
                        // PlayerData travels as a Parcelable list extra, so the detail screen gets
                        // this folder's files in the order they arrived.
                        intent.putParcelableArrayListExtra(ActivityPlayerDetail.EXTRA_PLAYER_DATA, folderFiles.get(folder));
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, String folderPath) {

            }
        });
    }

    private void queryImages() {
        Logger.debug(LOG_TAG, "queryAll_2_1_Images()");
        // A fragment that is no longer attached has no context, and the image scan is skipped.
        if (getContext() != null) {
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[0])); // path
                    String imageName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[1])); // name
                    long imageTakenTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[2])); // takenTime
                    long imageSize = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[4])); // size
                    long imageId = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[5])); // id
                    int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[6])); // width
                    int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_COLUMNS[7])); // height
                    File imageFile = new File(imagePath);
                    // Only rows whose file passes MediaFiles.isPanoramaImage and still exists on
                    // disk are kept; rows with stale paths are dropped.
                    if (MediaFiles.isPanoramaImage(imageFile) && isValidFile(imagePath)) {
                        Logger.debug(LOG_TAG, "source path :" + imagePath);
                        int cameraIndex;
                        // Files under a VR Camera path, outside its transcode/ and thumb/
                        // subfolders, get the camera index that CameraFinder derives from the
                        // path. Every other accepted image is given a fixed index of 2.
                        if (imagePath.contains("VR Camera") && !imagePath.contains("transcode/") && !imagePath.contains("thumb/")) { // VR Camera 目录
                            cameraIndex = CameraFinder.getTypeIdFromName(imagePath);
                            Logger.debug(LOG_TAG, "source camera index :" + cameraIndex);
                            PlayerData data = new PlayerData(imagePath, imageName, imageTakenTime, cameraIndex, imageWidth, imageHeight, imageSize);
                            Message m = mainHandler.obtainMessage();
                            m.obj = data;
                            mainHandler.sendMessage(m);
                        } else {
                            PlayerData data = new PlayerData(imagePath, imageName, imageTakenTime, 2, imageWidth, imageHeight, imageSize);
                            Message m = mainHandler.obtainMessage();
                            m.obj = data;
                            mainHandler.sendMessage(m);

                        }

                    }
                }
                cursor.close();
            }
        }
    }

    private void queryVideos() {
        Logger.debug(LOG_TAG, "queryAll_2_1_Video()");
        if (getContext() != null) {
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[0])); // path
                    String videoName = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])); // name
                    long videoTakenTime = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2])); // takenTime
                    long videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[4])); // size
                    int videoWidth = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[6])); // width
                    int videoHeight = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[7])); // height
                    // A video is kept only if its file exists and it is exactly twice as wide as
                    // it is tall. For example, 3840 by 1920 passes and 1920 by 1080 fails. Rows
                    // with no stored size (0) fail the first checks.
                    if (videoWidth > 0 && videoHeight > 0 && videoWidth == 2 * videoHeight && isValidFile(videoPath)) {
                        Logger.debug(LOG_TAG, "source path :" + videoPath);
                        int cameraIndex;
                        // Unlike images, videos are excluded only for transcode/, so a video under
                        // thumb/ on a VR Camera path still gets its index from CameraFinder.
                        if (videoPath.contains("VR Camera") && !videoPath.contains("transcode/")) { // VR Camera 目录
                            cameraIndex = CameraFinder.getTypeIdFromName(videoPath);
                            Logger.debug(LOG_TAG, "source camera index :" + cameraIndex);
                            PlayerData data = new PlayerData(videoPath, videoName, videoTakenTime, cameraIndex, videoWidth, videoHeight, videoSize);
                            Message m = mainHandler.obtainMessage();
                            m.obj = data;
                            mainHandler.sendMessage(m);
                        } else {
                            PlayerData data = new PlayerData(videoPath, videoName, videoTakenTime, 2, videoWidth, videoHeight, videoSize);
                            Message m = mainHandler.obtainMessage();
                            m.obj = data;
                            mainHandler.sendMessage(m);

                        }

                    }
                }
                cursor.close();
            }
        }
    }

    private void loadCameraFiles(ICamera camera) {
        File cameraDir = CameraFileMapper.getCameraDir(camera);
        if (!cameraDir.exists()) {
            // The directory is created if missing, so the first scan for a new camera finds it
            // empty.
            cameraDir.mkdirs();
        }
        // listFiles gives null when the directory cannot be read.
        File[] files = cameraDir.listFiles();
        // An empty directory, or one that could not be created, is skipped.
        if (cameraDir.exists() && cameraDir.isDirectory() && files != null && files.length > 0) {
            for (File file : files) {
                if (MediaFiles.isImagePath(file.getAbsolutePath()) || MediaFiles.isVideoPath(file.getAbsolutePath())) {
                    int width = 0;
                    int height = 0;
                    if (MediaFiles.isImagePath(file.getAbsolutePath())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the image header to fill outWidth and
                        // outHeight without allocating pixels. BitmapFactory sets outWidth to -1
                        // when it cannot decode the file.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        width = options.outWidth;
                        height = options.outHeight;
                    }
                    // Files from the camera directories skip the panorama and aspect checks.
                    // Videos keep 0 by 0 as their size, the file's last-modified time is used as
                    // the taken time, and the camera's own type id is recorded.
                    PlayerData data = new PlayerData(file.getAbsolutePath(), file.getName(), file.lastModified(), camera.getTypeId(), width, height, file.length());
                    Message m = mainHandler.obtainMessage();
                    m.obj = data;
                    mainHandler.sendMessage(m);
                }
            }
        }
    }

    /**
     * Returns the existing key whose path equals the file's parent directory, or else a new Folder
     * that is not yet in the map, which the caller must store itself. A path that is not a regular
     * file now, for example one deleted since the scan, gives null.
     */
    private Folder findOrCreateFolder(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            File folderFile = file.getParentFile();
            for (Folder folder : folderFiles.keySet()) {
                if (folder.path.equals(folderFile.getAbsolutePath())) {
                    return folder;
                }
            }
            // The new folder takes the file's own path as its first argument, alongside the parent
            // directory's name and path.
            return new Folder(file.getAbsolutePath(), folderFile.getName(), folderFile.getAbsolutePath());
        } else {
            return null;
        }
    }

    private boolean isValidFile(String filePath) {
        return !StringUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getView() == null) {
                return;
            }
            PlayerData newData = (PlayerData) msg.obj;
            Folder folder = findOrCreateFolder(newData.path);
            if (folder == null) {
                return;
            }
            // The count is raised before the folder is stored, so a newly created folder enters
            // the map already counting this file.
            folder.increaseCount();
            if (folderFiles.containsKey(folder)) {
                folderFiles.get(folder).add(newData);
            } else {
                ArrayList<PlayerData> list = new ArrayList<>();
                list.add(newData);
                folderFiles.put(folder, list);
            }
            // Each file triggers a full adapter rebuild, which is what makes the list grow while
            // the scan runs.
            FragmentPlayer.this.refreshFolders();

        }
    }

}
