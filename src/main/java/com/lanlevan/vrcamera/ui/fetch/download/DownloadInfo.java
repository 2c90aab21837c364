/*
 * Holds one download task's URL, file id, save path, progress and State. A new task starts at
 * progress 0 and PAUSED, and its identity for equals and hashCode is the URL plus save path, not
 * the file id.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

public class DownloadInfo {
    String url;
    int progress;//下载进度
    State state;//下载状态
    String savePath;//存储路径
    String fileId;//文件id

    public DownloadInfo(String url, String fileId, String savePath) {
        this.url=url;
        this.fileId=fileId;
        this.progress=0;
        this.state= State.PAUSED;
        this.savePath=savePath;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }

    public State getState() {
        return state;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileId() {
        return fileId;
    }

    //任务更新
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(State state) {
        this.state = state;
    }


    /**
     * Sums both hashes, so objects equal under equals (same URL and same save path) hash alike;
     * url and savePath must be non-null here.
     */
    @Override
    public int hashCode() {
        //文件下载需要的文件标识
        //1,url  2 filePath
        return this.url.hashCode()+savePath.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        DownloadInfo downloadInfo=(DownloadInfo) obj;
        return this.url.equals(downloadInfo.url)&&(this.savePath.equals(downloadInfo.getSavePath()));
    }
}
