/*
 * Fetches each URL over HTTP into a file named by the task, one task after another on a single
 * background thread; startDownload only builds a DownloadTaskInfo and queues it. Each task reports
 * onStart, then onProgress for each chunk, then onComplete or onFailure to every registered
 * callback, all on that thread. setDownloadDir and setEnabled configure the shared instance before
 * any download is queued.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core;

import android.app.Application;

import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads URLs into the download folder, one at a time on its own thread, and reports each
 * task to every callback added.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * One thread, so tasks queued by several callers run in order and never write at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Checked only in startDownload, so a task queued before disabling still runs.
     */
    private boolean enabled = true;
    /**
     * With no folder set, new File(null, name) gives a path made from the name alone, relative to
     * the working directory.
     */
    private String downloadDir;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is taken from the application: downloads need only the folder set below.
     */
    public DownloadManager init(Application application) {
        return this;
    }

    /**
     * While disabled, startDownload does nothing.
     */
    public DownloadManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DownloadManager setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
        return this;
    }

    public void addCallback(DownloadCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Saves the URL's content as the named file in the download folder.
     */
    public void startDownload(String url, String name) {
        if (!enabled) {
            return;
        }
        final DownloadTaskInfo info = new DownloadTaskInfo();
        // The URL doubles as the task id, so two downloads of the same URL look alike to
        // callbacks.
        info.setTaskId(url);
        info.setUrl(url);
        info.setFileName(name);
        // A file with the same name already in the folder is overwritten when the task runs.
        info.setFilePath(new File(downloadDir, name).getAbsolutePath());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    private void download(DownloadTaskInfo info) {
        for (DownloadCallback callback : callbacks) {
            callback.onStart(info);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            // Only the connect is limited to 5 seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            // Any status other than 200 ends as SERVER_ERROR before the file is opened, so nothing
            // is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail(info, DownloadFailReason.SERVER_ERROR);
                return;
            }
            // -1 when the server sends no length.
            info.setFileSize(connection.getContentLength());
            File file = new File(info.getFilePath());
            // Its result is not checked; if the folder cannot be made, opening the file throws an
            // IOException that ends as IO_ERROR.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    info.setDownloadedBytes(info.getDownloadedBytes() + count);
                    // Example: 409,600 of 819,200 bytes gives 50; with an unknown or zero length
                    // the check keeps progress at 0 instead of dividing by zero.
                    int progress = info.getFileSize() > 0 ? (int) (info.getDownloadedBytes() * 100 / info.getFileSize()) : 0;
                    for (DownloadCallback callback : callbacks) {
                        callback.onProgress(info, progress);
                    }
                }
            }
            // Reached only once the stream returns -1; the byte count is not compared with the
            // announced length.
            for (DownloadCallback callback : callbacks) {
                callback.onComplete(info);
            }
        } catch (IOException e) {
            // Covers the connect, the status read and stream errors, including a malformed URL; a
            // partly written file is left in place.
            fail(info, DownloadFailReason.IO_ERROR);
        } finally {
            if (connection != null) {
                // Runs on every outcome, including the early SERVER_ERROR return.
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadTaskInfo info, DownloadFailReason reason) {
        for (DownloadCallback callback : callbacks) {
            callback.onFailure(info, reason);
        }
    }
}
