/*
 * A screen subclasses it and overrides only the events it shows; each failure call also carries
 * failCount and the error text, and each progress call carries the DataUpload itself.
 */
package com.lanlevan.vrcamera.ui.fetch;

import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper.DataUpload;

/**
 * Told by DTUploadManager, on the main thread, when the upload list changes, when an upload fails
 * and as an upload goes on. Each method does nothing unless overridden.
 */
public class UploadListener {

    public void onUploadListChanged() {
    }

    public void onUploadError(DataUpload dataUpload, int failCount, String error) {
    }

    public void onUploadProgress(DataUpload dataUpload) {
    }
}
