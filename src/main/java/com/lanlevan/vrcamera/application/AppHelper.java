/*
 * Lazily built singleton that owns one SQLiteOpenHelper for the app set by setApp and hands out
 * table helpers over it. File list and record helpers are new on each call, while cloud, upload
 * and import helpers are cached in static fields until setApp clears them. setApp must run before
 * the first getInstance, since the constructor reads the app. It also starts activities with or
 * without a caller context and builds thumbnail URLs.
 */
package com.lanlevan.vrcamera.application;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.db.core.DatabaseHelper;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;
import com.lanlevan.vrcamera.libs.Logger;

public class AppHelper {
    private static AppHelper instance = null;
    public static boolean enabled = true;
    private static App app;
    private static final String TAG = AppHelper.class.getSimpleName();

    private SQLiteOpenHelper dbHelper = null;

    private static DBCloudHelper cloudHelper = null;
    private static DBUploadHelper uploadHelper = null;
    private static DBImportHelper importHelper = null;


    /**
     * Uses the static app, so before setApp the DatabaseHelper would be given null.
     */
    private AppHelper() {
        dbHelper = new DatabaseHelper(app);
    }

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public static synchronized void setApp(App app) {
        AppHelper.app = app;
        // helpers hold the database of the app they were made for
        instance = null;
        cloudHelper = null;
        uploadHelper = null;
        importHelper = null;
    }

    public static boolean isReleaseMode() {
        return !App.debugMode;
    }

    public void startActivitySafely(Context context, Intent intent) {
        if (context != null) {
            context.startActivity(intent);
        } else {
            // Without a caller context the application context starts the activity, which needs
            // NEW_TASK; setFlags replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }


    /**
     * Not cached: each call wraps the shared dbHelper in a new helper.
     */
    public DBFileListHelper getFileListHelper() {
        return new DBFileListHelper(dbHelper);
    }

    public DBRecordHelper getRecordHelper() {
        return new DBRecordHelper(dbHelper);
    }

    public synchronized DBCloudHelper getCloudHelper() {
        if (cloudHelper == null) {
            cloudHelper = new DBCloudHelper(dbHelper);
        }
        return cloudHelper;
    }

    public synchronized DBUploadHelper getUploadHelper() {
        if (uploadHelper == null) {
            uploadHelper = new DBUploadHelper(dbHelper);
        }
        return uploadHelper;
    }

    public synchronized DBImportHelper getImportHelper() {
        if (importHelper == null) {
            importHelper = new DBImportHelper(dbHelper);
        }
        return importHelper;
    }

    public static String buildThumbnailUrl(String thumbnail, int width, int height) {
        // For thumbnail a.jpg, 200, 100 this gives a.jpg?imageView/2/w/200/h/100; the query is
        // appended even if one is already present.
        thumbnail = thumbnail + String.format("?imageView/2/w/%d/h/%d", width, height);
        Logger.log(TAG, thumbnail);
        return thumbnail;
    }
}
