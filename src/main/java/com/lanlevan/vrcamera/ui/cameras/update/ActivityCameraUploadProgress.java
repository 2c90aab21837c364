/*
 * Uploads the local firmware file to the camera. It asks Sp800Client for an upload path, cuts it
 * to its directory, and posts the file as a multipart form through a static AsyncHttpClient while
 * a round progress bar follows the bytes sent. Back is blocked the whole time. On success the
 * local file is deleted and the success screen opens. A failed path query or a failed upload just
 * finishes the screen.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.content.Intent;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.Sp800Errors;
import com.lanlevan.sp800.entity.FileInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.widget.RoundProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_camera_updata_progress)
public class ActivityCameraUploadProgress extends ActivityBase{

    private static final String TAG = ActivityCameraUploadProgress.class.getSimpleName();

    /**
     * One client is shared by every instance, and its timeouts are set once in the static block
     * below.
     */
    private static AsyncHttpClient httpClient =
            new AsyncHttpClient();

    @ViewById(R.id.rpb)
    RoundProgressBar progressBar;

    /**
     * Progress counter that moves in steps of 2 and controls how often the bar is redrawn in
     * onProgress.
     */
    int uploadedProgress = 0;


    @Override
    protected void init() {
        setBackEnabled(false);
        fetchUploadPath();
        // Starting at 1 lets the bar show some progress before the first onProgress call.
        progressBar.setProgress(1);
    }

    static {
        // Both values are in milliseconds. The second call allows up to 3 retries, with 10000 ms
        // as the retry wait.
        httpClient.setTimeout(10000);
        httpClient.setMaxRetriesAndTimeout(3, 10000);
    }

    /**
     * The empty body swallows the back key, so the upload cannot be left part way.
     */
    @Override
    public void onBackPressed() {
        //上传过程中 禁止返回
        return ;
    }

    private void fetchUploadPath() {
        Sp800Client.getInstance().queryUploadPath(new Sp800Callback<FileInfo>() {
            @Override
            public void onSuccess(int protocol, int code, FileInfo info) {
                String uploadPath = info.path;
                Logger.debug(TAG, "uploadPath:" + uploadPath);
                // Keeps everything before the last slash: "a/b/fw.bin" becomes "a/b". A path with
                // no slash gives lastIndexOf of -1, and substring then throws.
                String uploadDir = uploadPath.substring(0, uploadPath.lastIndexOf("/"));
                String fwPath = CameraSettings.getInstance().getFwLocalPath();
                uploadFirmware(uploadDir,new File(fwPath));
            }

            @Override
            public void onError(int protocol, int errorCode) {
                Sp800Errors.handleError(errorCode);
                ActivityCameraUploadProgress.this.finish();
            }
        });
    }


    public void uploadFirmware(String uploadPath, File firmwareFile) {
        // 上传文件
        Logger.debug(TAG, "上传路径--->" + uploadPath + "文件路径-->" + firmwareFile);
        RequestParams rp = new RequestParams();
        try {
            // If the file is missing, the exception is only printed and the post below is still
            // sent.
            rp.put("uploadfile", new File(firmwareFile.getAbsolutePath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        httpClient.post(uploadPath, rp, new BaseJsonHttpResponseHandler<String>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, String responseObject) {
                showToast(R.string.fwUploadError);
                ActivityCameraUploadProgress.this.finish();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Example: 300 of 1000 bytes gives 30. The bar is redrawn only when progress is
                // more than 2 above the counter, and the counter then rises by just 2. With the
                // counter at 0, progress 3 draws 3 and sets the counter to 2; progress 4 is
                // skipped; progress 5 draws and sets it to 4. A totalSize of 0 with 0 bytes
                // written gives NaN, which casts to 0.
                int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                if (progress - 2 > uploadedProgress) {
                    uploadedProgress += 2;
                    progressBar.setProgress(progress);

                    Logger.debug(TAG, " downLoad app progress " + progress + "%");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, String response) {
                //更新完成
                File file = new File(CameraSettings.getInstance().getFwLocalPath());
                //删除文件
                Logger.info(TAG, "固件上传完成,删除APP固件");
                // Deleting the file means the download page finds no firmware next time and offers
                // a new download.
                if (file.exists()) {
                    file.delete();
                }
                startActivity(new Intent(ActivityCameraUploadProgress.this, ActivityCameraUploadSuccess_.class));

                ActivityCameraUploadProgress.this.finish();
            }

            @Override
            protected String parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Logger.debug(TAG, rawJsonData);
                return rawJsonData;
            }
        });
    }

}
