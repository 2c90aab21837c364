/*
 * Implemented by the screens that show imports; DownloadManager posts onImportItemChanged for each
 * state or progress step, and onImportListChanged with a copy of the queue.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;

import java.util.List;

/**
 * Hears the import queue, on the main thread: one import's state or progress changed, or the
 * queue itself changed (it is empty once every import has finished or been cancelled).
 */
public interface DownloadListener2 {
    void onImportItemChanged(DataImport dataImport);

    void onImportListChanged(List<DataImport> dataImports);
}
