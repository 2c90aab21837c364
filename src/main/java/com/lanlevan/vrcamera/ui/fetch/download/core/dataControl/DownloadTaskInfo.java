/*
 * Mutable holder for one download task: who owns it, its id, the source URL, where the file goes
 * and under what name, the total size and the bytes received so far, its type, and whether the
 * transfer can resume from a breakpoint. Each field is read and written through a plain getter and
 * setter pair, with no checks and no derived values, so callers keep the fields consistent with
 * each other.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core.dataControl;

public class DownloadTaskInfo {

    private String userId;
    private String taskId;//下载任务id
    private String url;//下载链接
    private String filePath;//文件路径
    private String fileName;//文件名
    private long fileSize;//文件大小
    private long downloadedBytes;//已下载字节
    private String fileType;//文件类型
    private boolean supportBreakpoint;//是否支持断点

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Stored as given: nothing here keeps the count between zero and fileSize.
     */
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isSupportBreakpoint() {
        return supportBreakpoint;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    @Override
    public String toString() {
        // Builds key=value pairs joined by semicolons, e.g.
        // userID=u1;taskID=t7;...;isSupportBreakpoint=true; unset string fields print as null, and
        // downloadedBytes is not part of the text.
        return "userID=" + userId + ";" +
                "taskID=" + taskId + ";" +
                "url=" + url + ";" +
                "filePath=" + filePath + ";" +
                "fileName=" + fileName + ";" +
                "fileSize=" + fileSize + ";" +
                "fileType=" + fileType + ";" +
                "isSupportBreakpoint=" + supportBreakpoint;
    }


}
