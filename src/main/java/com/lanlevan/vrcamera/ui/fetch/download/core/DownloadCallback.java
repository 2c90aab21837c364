/*
 * Implemented by the queue DownloadManager, which forwards to its own optional callback; the core
 * calls every added callback in turn, and progress is 0 to 100.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core;

import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;

/**
 * Hears each download's progress; called on the download thread.
 */
public interface DownloadCallback {
    void onStart(DownloadTaskInfo info);

    void onProgress(DownloadTaskInfo info, int progress);

    void onPause(DownloadTaskInfo info);

    void onFailure(DownloadTaskInfo info, DownloadFailReason reason);

    void onComplete(DownloadTaskInfo info);
}
