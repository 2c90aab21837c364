/*
 * Keeps one ordered list of imports and runs them through the core downloader strictly one at a
 * time. startNext picks the first waiting entry and holds it in running, and the core callbacks
 * move it to done or failed and then call startNext again. Every method that touches imports or
 * running is synchronized, because the callbacks arrive on the download thread while the UI calls
 * in from the main thread. Listeners hear of changes through a Handler on the main looper, and an
 * optional DownloadCallback receives the raw download events after the queue has handled them.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper.DataFileList;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadFailReason;
import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;
import com.lanlevan.xmp.XmpUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The import queue shared by the albums and the players. Camera files are fetched one at a time
 * by the core downloader into the download folder; a photo that is already a 2:1 panorama is
 * kept as the camera's local file with its panorama XMP. Each finished import is recorded in the
 * import table and in the file list. An import's state is -2 waiting, 0 running, 1 done or -1
 * failed; listeners hear of changes on the main thread.
 */
public class DownloadManager implements DownloadCallback {
    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Created lazily under the synchronized getInstance, so only one instance ever registers with
     * the core downloader.
     */
    private static DownloadManager instance;

    /**
     * Holds waiting, running and failed imports in the order they were added; finished imports are
     * removed, so the first waiting entry is always the oldest one.
     */
    private final List<DataImport> imports = new ArrayList<>();
    /**
     * Copy-on-write so the posted notification loops can iterate while a screen adds or removes
     * itself.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one import the core downloader is working on, or null; while it is set, startNext does
     * nothing, which keeps downloads to one at a time.
     */
    private DataImport running;
    private DownloadCallback downloadCallback;

    private DownloadManager() {
        // Registered once, when the first instance is made; every core download reaches this
        // object, not only this queue's, which is why each callback checks isRunning.
        com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance().addCallback(this);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addListener(DownloadListener2 listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * The queue as it stands: waiting, running and failed imports.
     */
    public synchronized List<DataImport> getImports() {
        // A copy, so the caller can iterate it while the download thread changes the queue.
        return new ArrayList<>(imports);
    }

    /**
     * Also hears the downloads of the queue's imports, on the download thread.
     */
    public void setDownloadCallback(DownloadCallback callback) {
        // Only one callback is kept; a second call replaces the first.
        downloadCallback = callback;
    }

    /**
     * True while the file is in the queue, and once it has been imported from that camera.
     */
    public synchronized boolean isDownloaded(DataImport dataImport) {
        // The queue check matches by object or by camera type, MAC and file name, so a failed
        // import still counts as downloaded until it is cancelled.
        if (find(dataImport) != null) {
            return true;
        }
        // Reads every stored import on each call, on the caller's thread and while holding the
        // queue lock.
        for (DataImport imported : AppHelper.getInstance().getImportHelper().getImports()) {
            if (isSameFile(imported, dataImport)) {
                return true;
            }
        }
        return false;
    }

    public void addTask(DataImport dataImport) {
        addTasks(Collections.singletonList(dataImport));
    }

    /**
     * Every added import is reset to waiting with 0 progress, whatever state it had; a file
     * already in the queue is added a second time.
     */
    public synchronized void addTasks(List<DataImport> dataImports) {
        for (DataImport dataImport : dataImports) {
            dataImport.setImportState(-2);
            dataImport.setProgress(0);
            imports.add(dataImport);
        }
        // The list change is posted before startNext runs, so listeners see the new entries before
        // the first one turns to running.
        notifyListChanged();
        startNext();
    }

    /**
     * Takes the import out of the queue, waiting or running; a running download's result is
     * then ignored.
     */
    public synchronized void cancelTask(DataImport dataImport) {
        // Matching by file lets a caller pass a copy it built itself rather than the queued
        // object.
        DataImport queued = find(dataImport);
        if (queued == null) {
            return;
        }
        imports.remove(queued);
        notifyListChanged();
        // The core download keeps running on its thread; clearing running makes isRunning false
        // for its later callbacks, and the next download is queued behind it on the core's single
        // thread.
        if (queued == running) {
            running = null;
            startNext();
        }
    }

    /**
     * A failed import waits for its turn again.
     */
    public synchronized void retryImport(DataImport dataImport) {
        DataImport queued = find(dataImport);
        // Only failed entries are reset; a waiting or running entry is left alone.
        if (queued != null && queued.getImportState() == -1) {
            queued.setImportState(-2);
            queued.setProgress(0);
            notifyItemChanged(queued);
            startNext();
        }
    }

    private void startNext() {
        if (running != null) {
            return;
        }
        // Scans from the front, so the oldest waiting import goes first; failed entries (-1) are
        // skipped until retryImport sets them back to -2.
        for (DataImport dataImport : imports) {
            if (dataImport.getImportState() == -2) {
                running = dataImport;
                dataImport.setImportState(0);
                notifyItemChanged(dataImport);
                // Only queues the work on the core executor and returns, so the lock is held
                // briefly.
                com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager.getInstance()
                        .startDownload(dataImport.getFile().getHttpPath(), dataImport.getFile().getName());
                return;
            }
        }
    }

    @Override
    public synchronized void onStart(DownloadTaskInfo info) {
        // onStart from a cancelled or unrelated download is dropped.
        if (isRunning(info) && downloadCallback != null) {
            downloadCallback.onStart(info);
        }
    }

    @Override
    public synchronized void onProgress(DownloadTaskInfo info, int progress) {
        if (!isRunning(info)) {
            return;
        }
        // Example: the core reports 40 for the running file, so the entry shows 40 and listeners
        // get a post; reports for other URLs never reach this line.
        running.setProgress(progress);
        notifyItemChanged(running);
        if (downloadCallback != null) {
            downloadCallback.onProgress(info, progress);
        }
    }

    /**
     * The core download method never calls onPause, so the queue keeps no paused state.
     */
    @Override
    public void onPause(DownloadTaskInfo info) {
    }

    @Override
    public synchronized void onFailure(DownloadTaskInfo info, DownloadFailReason reason) {
        if (!isRunning(info)) {
            return;
        }
        // running is cleared before startNext; otherwise startNext would return at once and the
        // queue would stall behind the failed entry.
        DataImport failed = running;
        running = null;
        failed.setImportState(-1);
        notifyItemChanged(failed);
        if (downloadCallback != null) {
            downloadCallback.onFailure(info, reason);
        }
        // The failed entry stays in the queue with state -1, so the next waiting one starts while
        // the failure stays visible for retry or cancel.
        startNext();
    }

    @Override
    public synchronized void onComplete(DownloadTaskInfo info) {
        if (!isRunning(info)) {
            return;
        }
        DataImport done = running;
        running = null;
        done.setImportState(1);
        done.setProgress(100);
        // Recorded before the entry is removed and before listeners run, so a listener reacting to
        // the change finds the file in the import table and the file list.
        record(done, info.getFilePath());
        // From here on, isDownloaded finds this file through the import table instead of the
        // queue.
        imports.remove(done);
        notifyItemChanged(done);
        notifyListChanged();
        if (downloadCallback != null) {
            downloadCallback.onComplete(info);
        }
        startNext();
    }

    /**
     * The downloaded file stays as the source; a 2:1 photo is copied to the camera's local file
     * and marked as a panorama, and that copy is what the file list plays.
     */
    private void record(DataImport dataImport, String downloadedPath) {
        // Runs on the download thread inside onComplete, holding the queue lock while it copies
        // the file and writes the database.
        CameraFile file = dataImport.getFile();
        String panoPath = downloadedPath;
        // Both checks must pass: the name decides that the file is a photo, and the decoded image
        // decides that it is a panorama; videos and other photos keep the downloaded path.
        if (MediaFiles.isImagePath(file.getName()) && MediaFiles.isPanoramaImage(new File(downloadedPath))) {
            File local = CameraFileMapper.getLocalFile(CameraFinder.findCameraByType(dataImport.getCameraType()), file.getName());
            try {
                CameraFileMapper.prepareDir(local.getParentFile());
                // REPLACE_EXISTING lets a re-import overwrite an earlier local copy instead of
                // throwing FileAlreadyExistsException.
                Files.copy(new File(downloadedPath).toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The XMP result is only logged; the copy becomes the pano path whatever the
                // result is.
                int result = XmpUtil.addXmpToJPEG(local.getAbsolutePath());
                Logger.debug(TAG, "add xmp to " + local + ": " + result);
                panoPath = local.getAbsolutePath();
            } catch (IOException e) {
                Logger.error(TAG, e);
            }
        }
        // Both inserts happen for every completed import, panorama or not.
        AppHelper.getInstance().getImportHelper().insert(dataImport);
        AppHelper.getInstance().getFileListHelper().insert(new DataFileList(dataImport.getCameraType(),
                dataImport.getMac(), null, file, panoPath, null));
    }

    private boolean isRunning(DownloadTaskInfo info) {
        // The core sets each task's URL from the file's HTTP path, so URL equality ties a callback
        // to the running import.
        return running != null && info.getUrl().equals(running.getFile().getHttpPath());
    }

    private DataImport find(DataImport dataImport) {
        for (DataImport queued : imports) {
            // Identity is checked first, then the same camera type, MAC and file name; the first
            // match in queue order wins.
            if (queued == dataImport || isSameFile(queued, dataImport)) {
                return queued;
            }
        }
        return null;
    }

    private static boolean isSameFile(DataImport a, DataImport b) {
        // TextUtils.equals counts two nulls as equal, so imports without a MAC still match by type
        // and name.
        return a.getCameraType() == b.getCameraType() && TextUtils.equals(a.getMac(), b.getMac())
                && TextUtils.equals(a.getFile().getName(), b.getFile().getName());
    }

    /**
     * Posts the same object, so a listener reads its state and progress when the post runs, which
     * may already be later than when it was posted.
     */
    private void notifyItemChanged(final DataImport dataImport) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listeners) {
                    listener.onImportItemChanged(dataImport);
                }
            }
        });
    }

    private void notifyListChanged() {
        // The snapshot is taken now, under the caller's lock, so the main thread sees the queue as
        // it was and never iterates the live list.
        final List<DataImport> snapshot = new ArrayList<>(imports);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listeners) {
                    listener.onImportListChanged(snapshot);
                }
            }
        });
    }
}
