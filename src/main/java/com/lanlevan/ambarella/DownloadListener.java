/*
 * Base class for download callbacks whose hooks do nothing or only log, so subclasses override
 * just the stages they need: start, progress, finish and success.
 */
package com.lanlevan.ambarella;

import com.lanlevan.ambarella.util.Logger;

import java.io.File;

public abstract class DownloadListener {

    protected void onStart() {
    }

    protected void onProgress(String name, long accu, long total, int progress) {
        Logger.log("download progress:" + name + ",written:" + accu + ",total:" + total + ",progress:" + progress);
    }

    protected void onFinish(String name) {
        Logger.log("download " + name + " finish!");
    }

    protected void onSuccess(File dest) {
        Logger.log("download " + dest.getAbsolutePath() + " success!");
    }
}
