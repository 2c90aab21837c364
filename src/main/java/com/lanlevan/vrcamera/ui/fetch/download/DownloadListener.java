/*
 * Callback that receives a DownloadInfo whenever its download task changes.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

public interface DownloadListener {
    void onTaskChanged(DownloadInfo downloadInfo);
}
