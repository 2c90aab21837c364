/*
 * Runs an upload queue kept in the upload table, one file at a time, sending each file to Qiniu
 * cloud storage. handleFileList and retryUpload add or reset rows and then call startNextUpload.
 * That method takes the next row, asks NetSign for a key and token, and may convert a panorama
 * image to a new file. It then hands the file to the Qiniu UploadManager, with this object as the
 * progress and completion handler. complete either stores the server id on the file list and
 * deletes the row, or marks the row failed; either way it clears the uploading flag and starts the
 * next row, so the queue drains itself while listeners hear of list changes, progress and errors.
 */
package com.lanlevan.vrcamera.ui.fetch.upload;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetPanoData;
import com.lanlevan.vrcamera.application.network.NetSign;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.fetch.UploadListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.player.util.BitmapConverter;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DTUploadManager implements UpCompletionHandler, UpProgressHandler {
    private final static String TAG = DTUploadManager.class.getSimpleName();
    private static DTUploadManager instance = null;
    /**
     * Null when the constructor's configuration fails; startNextUpload then starts nothing.
     */
    private UploadManager qiniuUploadManager;
    /**
     * Set before the sign request and cleared by markUploadDone or markUploadFailed, so one
     * upload runs at a time.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Polled through the cancellation signal of the upload in flight; set by cancelUpload and
     * reset just before each new put.
     */
    private boolean cancelled = false;
    private Set<UploadListener> listeners = new HashSet<>();
    private DBFileListHelper fileListHelper = AppHelper.getInstance().getFileListHelper();
    private DBUploadHelper uploadHelper = AppHelper.getInstance().getUploadHelper();

    private DTUploadManager() {
        try {
            // Files above the 512 KB put threshold go up in 256 KB chunks, and FileRecorder keeps
            // chunk progress on disk so an interrupted upload can resume; timeouts are in seconds.
            Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60).
                    recorder(new FileRecorder(getRecorderDir())).
                    zone(getZone()).build();

            qiniuUploadManager = new UploadManager(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Qiniu's zone 0, or the upload host named by the cloud.upload.url property.
     */
    private static Zone getZone() {
        String url = System.getProperty("cloud.upload.url");
        // When the property is set, the same address serves as both the upload host and the backup
        // host.
        return url == null ? Zone.zone0 : new Zone(new ServiceAddress(url), new ServiceAddress(url));
    }

    private String getRecorderDir() {
        String recorderPath = "/recorderPath";
        File file = new File(Environment.getExternalStorageDirectory(), recorderPath);
        return file.getAbsolutePath();
    }

    public static DTUploadManager getInstance() {
        if (instance == null) {
            synchronized (DTUploadManager.class) {
                if (instance == null)
                    instance = new DTUploadManager();
            }
        }
        return instance;
    }



    private void reset() {
    }

    /**
     * Queues each file (its panorama on the phone, else the imported file) and starts uploading.
     */
    public void handleFileList(List<DBFileListHelper.DataFileList> dataFileLists) {
        for (DBFileListHelper.DataFileList dataFileList : dataFileLists) {
            // Prefers the camera file mapped to local storage; if that file does not exist, the
            // panorama path is used instead.
            File file = CameraFileMapper.getLocalFile(CameraFinder.findCameraByType(dataFileList.getDevice()), dataFileList.getFile().getName());
            if (!file.exists()) {
                file = new File(dataFileList.getPanoPath());
            }
            // The size is stored as text from File.length, which gives 0 when neither file exists;
            // no duplicate check is made here, so the same file id can be queued twice.
            uploadHelper.insert(new DBUploadHelper.DataUpload(dataFileList.getId(), dataFileList.getFile().getName(),
                    dataFileList.getDevice(), file, String.valueOf(file.length()), dataFileList.getTitle()));
        }
        notifyListChanged();
        // Returns at once if an upload is already running; the new rows wait until that upload
        // ends.
        startNextUpload();
    }

    /**
     * Whether the file is in the upload list already.
     */
    public boolean hasTask(DBFileListHelper.DataFileList dataFileList) {
        // Linear scan that matches each queued row's file id against the file list id.
        for (DBUploadHelper.DataUpload dataUpload : uploadHelper.getUploads()) {
            if (dataUpload.getFileId() == dataFileList.getId()) {
                return true;
            }
        }
        return false;
    }

    private void notifyListChanged() {
        for (UploadListener listener : listeners) {
            listener.onUploadListChanged();
        }
    }

    /**
     * Marks the upload failed, tells the listeners and goes on with the next one.
     */
    private void markUploadFailed(DBUploadHelper.DataUpload dataUpload, String error) {
        // The row gets state 1 and stays in the table, so retryUpload can still find it.
        uploadHelper.updateState(dataUpload.getId(), 1);
        // Cleared before startNextUpload below, which would otherwise see the flag and return as
        // busy.
        uploading.set(false);
        for (UploadListener listener : listeners) {
            listener.onUploadError(dataUpload, 1, error);
        }
        notifyListChanged();
        startNextUpload();
    }

    private boolean markUploadDone(DBUploadHelper.DataUpload dataUpload) {
        // Cleared first for the same reason as in markUploadFailed, so the startNextUpload that
        // follows is not refused as busy.
        uploading.set(false);
        dataUpload.getShareContent();

        fileListHelper.markUploaded(dataUpload.getUploadId());//标记文件已上传
        uploadHelper.deleteById(dataUpload.getId());//上传成功，清除上传列表中的该文件
        notifyListChanged();
        startNextUpload();

        return false;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

    /**
     * 七牛上传进度监听接口
     *
     * @param key      上传文件的key值
     * @param progress 上传进度
     */
    @Override
    public void progress(final String key, double progress) {
        // Qiniu reports a fraction; e.g. 0.427 becomes 42, since the cast truncates.
        int progressInt = (int) (progress * 100);
        // Keys of rows already deleted, for example by cancelUpload, find nothing, and the update
        // is skipped.
        DBUploadHelper.DataUpload dataUpload = uploadHelper.queryByKey(key);
        Log.i(TAG, "progress():" + progressInt + "\b%");
        if (dataUpload != null) {
            dataUpload.setProgress(progressInt);
        }
        if (dataUpload != null) {
            // Written to the table, then every listener gets the row already carrying the new
            // value.
            uploadHelper.updateProgress((dataUpload.getId()), progressInt);
            for (UploadListener listener : listeners) {
                listener.onUploadProgress(dataUpload);
            }
        }
    }

    /**
     * 七牛上传完成监听接口
     *
     * @param key          上传文件的key值
     * @param responseInfo 七牛sdk 响应信息
     * @param response     七牛sdk json数据
     */
    @Override
    public void complete(final String key, ResponseInfo responseInfo, JSONObject response) {
        Log.i(TAG, "complete()-->ResponseInfo:" + responseInfo.toString());
        DBUploadHelper.DataUpload dataUpload = uploadHelper.queryByKey(key);
        // A cancelled or deleted upload has no row left; the queue just goes on.
        if (dataUpload == null) {
            uploading.set(false);
            startNextUpload();
            return;
        }
        // A successful response must carry data.id; without it, getJSONObject or getLong throws
        // and the upload is marked failed instead.
        if (responseInfo.isOK()) {
            Log.i(TAG, "complete()-->response:" + response.toString());
            Gson gson = new Gson();
            NetPanoData.DataUploadPanoResult result = gson.fromJson(response.toString(), NetPanoData.DataUploadPanoResult.class);
            try {
                JSONObject object = response.getJSONObject("data");
                // The server id goes on the row and is copied to the file list entry, where
                // isUploaded later looks for a value above zero.
                dataUpload.setUploadId(object.getLong("id"));
                uploadHelper.updateState(dataUpload.getId(), 0);

                //修改数据
                boolean flag = fileListHelper.updateUploadId(dataUpload.getFileId(), dataUpload.getUploadId());
                Log.d(TAG, "modify " + flag);
                markUploadDone(dataUpload);
            } catch (JSONException e) {
                e.printStackTrace();
                markUploadFailed(dataUpload, e.getMessage());
            }
        } else {
            markUploadFailed(dataUpload, responseInfo.error);
        }
    }

    private void startNextUpload() {
        // Single-flight guard: only one row is signed and uploaded at a time.
        if (uploading.get()) {
            Log.i(TAG, "IS BUSY!!!");
            return;
        }
        final DBUploadHelper.DataUpload dataUpload = uploadHelper.queryNextUpload();
        if (dataUpload == null) {
            Log.i(TAG, "dataUpload is  null...");
        }
        if (qiniuUploadManager == null) {
            Log.i(TAG, "qiniuUploadManager is  null...");
        }
        if (qiniuUploadManager == null || dataUpload == null) {
            Log.e(TAG, "break uploading!!!");
            return;
        }
        // Set before the asynchronous sign request, so calls made while it is pending return as
        // busy.
        uploading.set(true);
        // The row gets state 2 and listeners refresh before the sign request goes out.
        uploadHelper.updateState(dataUpload.getId(), 2);
        notifyListChanged();
        NetSign.getSign(dataUpload.getName(), new NetBase.JsonToDataListener<NetSign.DataSign>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetSign.DataSign> responseObj) {
                Logger.log(TAG, "getVideoSign签名成功");
                List<NetSign.DataSign> dataSigns = responseObj.getData();
                // Exactly one sign is expected; anything else fails the upload.
                if (dataSigns == null || dataSigns.size() != 1) {
                    markUploadFailed(dataUpload, "no sign");
                    return;
                }

                // The key and token are kept on the row object and in the table; the key later
                // ties progress and completion callbacks back to this row through queryByKey.
                dataUpload.setSign(dataSigns.get(0));
                //更新签名
                uploadHelper.updateSign(dataUpload.getId(), dataSigns.get(0).getKey(), dataSigns.get(0).getToken());

                String path = null;
                // Only images from the camera whose type id matches Sphere800Camera are converted;
                // any other file, or a conversion that returns null, uploads the original.
                if (dataUpload.getDeviceIndex() == Sphere800Camera.getInstance().getTypeId() && isImageFile(dataUpload.getName())) {
                    try {
                        path = convertImageForUpload(dataUpload);
                    } catch (OutOfMemoryException e) {
                        Log.e(TAG, "2:1转换失败!开始上传原图");
                    }
                }
                if (TextUtils.isEmpty(path)) {
                    path = dataUpload.getUploadFile().getAbsolutePath();
                }
                File file = new File(path);
                // Checked after the path is chosen, so whichever file was picked, converted or
                // original, must exist on disk.
                if (!file.exists()) {
                    Log.e(TAG, "文件不存在Path:" + path);
                    markUploadFailed(dataUpload, "no file");
                    return;
                }

                // Entries starting with x: are Qiniu custom variables sent with the upload;
                // x:prealign carries the Direction ordinal, e.g. DOWN sends 2.
                Map<String, String> params = new HashMap<>();
                params.put("key", dataUpload.getSign().getKey());
                params.put("token", dataUpload.getSign().getToken());
                params.put("x:usercode", SessionManager.getUserCode());
                params.put("x:name", dataUpload.getName());
                params.put("x:devicename", String.valueOf(dataUpload.getDeviceIndex()));
                params.put("x:infojson", "");
                params.put("x:extjson", "");
                params.put("x:identifier", "");
                params.put("x:prealign", String.valueOf(dataUpload.getDirection().ordinal()));
                params.put("file", path);
                Log.d(TAG, "七牛开始上传啦!!!" + dataUpload.getSign().getKey() + "," + dataUpload.getUploadFile());
                // Reset so that a cancel aimed at an earlier upload does not stop this one.
                cancelled = false;
                // Completion goes to complete and progress to progress on this object; the boolean
                // in UploadOptions turns on a checksum check.
                qiniuUploadManager.put(file,
                        dataUpload.getSign().getKey(),
                        dataUpload.getSign().getToken(),
                        DTUploadManager.this,
                        new UploadOptions(params, null, true,
                                DTUploadManager.this,
                                new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        Logger.log(TAG, "isCancelled :" + cancelled);
                                        return cancelled;
                                    }
                                }));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (error != null) {
                    Logger.log(TAG, "getVideoSign签名失败---->" + "resultCode:" + statusCode + "///+" + "throwable:" + error.getMessage());
                    Logger.error(TAG, error);
                }
                markUploadFailed(dataUpload, error == null ? null : error.getMessage());
            }
        });
    }

    /**
     * 将图片转换为2:1后保存，失败时返回null
     */
    private String convertImageForUpload(DBUploadHelper.DataUpload dataUpload) throws OutOfMemoryException {
        String img = dataUpload.getUploadFile().getAbsolutePath();
        Log.i("upload", "开始转换");
        BitmapConverter util = new BitmapConverter();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Very large bounds, so the image loader decodes the file at full size instead of scaling
        // it down.
        int maxWidth = 999999;
        int maxHeight = 999999;
        File convertedFile = null;
        // Null when the file cannot be decoded, which leads to a null result and an upload of the
        // original.
        Bitmap localBitmap = imageLoader.loadImageSync("file://" + img,
                new ImageSize(maxWidth, maxHeight));
        Bitmap convertedBitmap = null;
        if (localBitmap != null) {
            try {
                convertedBitmap = util.convert(localBitmap, 1);
            } catch (OutOfMemoryError e) {
                // Running out of memory during conversion leaves convertedBitmap null, so nothing
                // is saved.
                Logger.error(TAG, e.getMessage());
                if (convertedBitmap != null && convertedBitmap.isRecycled()) {
                    convertedBitmap.recycle();
                    convertedBitmap = null;
                }
            }

        }
        if (convertedBitmap != null) {
            convertedFile = CameraFileMapper.saveBitmap(convertedBitmap, dataUpload.getName());
        } else {
            Log.w("upload", "catch 2:1转换失败");
        }
        // Null when decoding, conversion or saving yields nothing; startNextUpload then falls back
        // to the original file.
        return convertedFile != null ? convertedFile.getAbsolutePath() : null;
    }

    public boolean isUploaded(DBFileListHelper.DataFileList dataFileList) {
        //本地文件路径在数据库中是否是已上传的
        if (dataFileList.getUploadId() > 0) {
            Logger.log(TAG, dataFileList.getFile().getName() + "文件已上传过...");
            return true;
        } else {
            // Expects the row to exist: an empty result makes get(0) throw
            // IndexOutOfBoundsException.
            List<DBFileListHelper.DataFileList> storedFiles = fileListHelper.queryById(dataFileList.getId());
            if (storedFiles.get(0).getUploadId() > 0) {
                Logger.log(TAG, dataFileList.getFile().getName() + "本地数据库记录文件已上传过...");
                return true;
            }
        }
        Logger.log(TAG, dataFileList.getFile().getName() + "文件未上传过...");
        return false;
    }

    public void deleteUpload(long id) {
        // The upload in flight is not cancelled; if this row was the one uploading, complete later
        // finds no row and starts the next one.
        uploadHelper.deleteById(id);
        notifyListChanged();
    }

    public void cancelUpload(long id) {
        // The flag stops the running put through its cancellation signal, whichever row it belongs
        // to; the deleted row then makes complete go straight to the next upload.
        cancelled = true;
        uploadHelper.deleteById(id);
    }

    /**
     * 上传错误，刷新状态以便重试
     */
    public void retryUpload(long id) {
        // Expects the row to exist, because get(0) throws on an empty result.
        List<DBUploadHelper.DataUpload> dataUploadList = uploadHelper.queryById(id);
        Logger.log(TAG, dataUploadList.get(0).getName() + "上传失败,正在重试");
        // State 3 is set and startNextUpload runs; it starts this row only if nothing is uploading
        // and queryNextUpload returns this row.
        uploadHelper.updateState(id, 3);
        notifyListChanged();
        startNextUpload();
    }

    /**
     * 清空上传列表
     */
    public void clearUploads() {
        uploadHelper.clearAll();
    }

    /**
     * 判断是否是图片文件
     */
    private static boolean isImageFile(String name) {
        String[] imageSuffixs = new String[]{"jpg", "jpeg", "png", "bmp", "gif"};
        String extension = getFileExtension(name);
        for (String imageSuffix : imageSuffixs) {
            // The match ignores case, so PANO.JPG counts as an image.
            if (imageSuffix.equalsIgnoreCase(extension)) return true;
        }
        return false;
    }

    private static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');

            // A name with no dot, or with a dot at the end, comes back whole: a.b.png gives png,
            // while a bare name jpg gives jpg and so still counts as an image.
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * Checked exception declared by convertImageForUpload and caught in startNextUpload.
     */
    public static class OutOfMemoryException extends Exception {
    }

}
