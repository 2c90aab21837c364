/*
 * IntentService that downloads a firmware file over HTTP into the path CameraFileMapper gives for
 * the current Sphere800Camera type and the URL. Only ACTION_DOWNLOAD, with the URL in EXTRA_URL,
 * is handled, one intent at a time on the service's worker thread. Progress, completion and
 * failure go out as broadcasts carrying EXTRA_PROGRESS. CameraSettings' firmware-downloaded flag
 * is cleared at the start and set only after the body has been written and closed.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceDownLoadFw extends IntentService {
    public static final String ACTION_DOWNLOAD = "com.lanlevan.main.fw.action.download";
    public static final String ACTION_DOWNLOAD_ONE_FINISH = "com.lanlevan.main.fw.download_one_finish";
    public static final String ACTION_DOWNLOAD_ONE_ERROR = "com.lanlevan.main.fw.download_one_error";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_URL = "url";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.lanlevan.main.action.fw.downloadprogerss";
    private static final String LOG_TAG = "DownLoadFwService";
    /**
     * This field is static and reassigned on each download; the finally block disconnects
     * whichever connection the current download opened.
     */
    private static HttpURLConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(LOG_TAG, "  onBind  ");
        // Returning null means the service cannot be bound; it runs only from start intents.
        return null;
    }

    public ServiceDownLoadFw() {
        super("UpDateFwService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals(ACTION_DOWNLOAD)) {
            String url = intent.getStringExtra(EXTRA_URL);
            downloadFirmware(url);
        }
    }

    private void downloadFirmware(String url) {
        Logger.log(LOG_TAG, "开始下载...");
        InputStream is;
        int count;
        int fileSize; // 文件大小
        // The flag is cleared first so that an interrupted or failed download is not reported as
        // present.
        CameraSettings.getInstance().setFirmwareDownloaded(false);
        File file = new File(CameraFileMapper.getFirmwareFilePath(Sphere800Camera.getInstance().getTypeId(), url));
        OutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            is = connection.getInputStream();
            fileSize = connection.getContentLength();
            byte[] data = new byte[1024]; // 每次最多读取1024byte
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            long reportedProgress = 0; // 进度广播阈值
            int downloaded = 0;
            while ((count = is.read(data)) != -1) {
                downloaded += count;
                outputStream.write(data, 0, count);
                // This is a whole percentage of the reported content length, computed in floating
                // point: 30000 of 100000 bytes gives 30. When the length is unknown,
                // getContentLength returns -1 and the value is negative, so no progress broadcast
                // is sent and only the finish broadcast follows.
                int progress = (int) (downloaded / Double.parseDouble("" + fileSize) * 100);
                // The threshold rises by 2 per broadcast, not to the current progress. For
                // example, take 100000 bytes read 1024 at a time. The chunk reaching 3% broadcasts
                // 3 and lifts the threshold to 2, 4% is skipped, and 5% broadcasts and lifts it to
                // 4.
                if (progress - 2 > reportedProgress) {
                    Logger.log(LOG_TAG, "固件下载进度:" + progress);
                    reportedProgress += 2;
                    Intent updateIntent = new Intent(ACTION_DOWNLOAD_PROGRESS);
                    updateIntent.putExtra(EXTRA_PROGRESS, progress);
                    sendBroadcast(updateIntent);
                }
            }
            // The finish broadcast carries 100 and is sent before the stream is flushed and closed
            // and before the downloaded flag is set.
            Intent updateIntent = new Intent(ACTION_DOWNLOAD_ONE_FINISH);
            updateIntent.putExtra(EXTRA_PROGRESS, 100);
            sendBroadcast(updateIntent);
            outputStream.flush();
            outputStream.close();
            data.clone();
            is.close();
            // The flag is set only when every step above succeeded; any exception goes to the
            // catch below instead.
            CameraSettings.getInstance().setFirmwareDownloaded(true);
            Logger.log(LOG_TAG, "固件下载完成");
        } catch (Exception e) {
            Logger.log(LOG_TAG, "固件下载出错");
            e.printStackTrace();
            Logger.error(LOG_TAG, e);
            CameraSettings.getInstance().setFirmwareDownloaded(false);
            Intent updateIntent = new Intent(ACTION_DOWNLOAD_ONE_ERROR);
            updateIntent.putExtra(EXTRA_PROGRESS, -1);
            sendBroadcast(updateIntent);
            file.delete();
        } finally {
            // An error skips the close above, so the file is closed here; a second close does
            // nothing. The connection is let go either way.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
