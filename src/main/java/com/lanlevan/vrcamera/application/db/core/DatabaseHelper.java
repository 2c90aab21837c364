/*
 * Opens the app's SQLite file and, when the file is first created, makes the tables of the five
 * table helpers from their CREATE_TABLE strings. Each helper takes this SQLiteOpenHelper in its
 * constructor and works only on its own table.
 */
package com.lanlevan.vrcamera.application.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;

/**
 * The app's one database; each helper owns one of its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "vrcamera.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist. A table added or changed
        // here later reaches an existing install only through onUpgrade, which runs when
        // DATABASE_VERSION is raised.
        db.execSQL(DBFileListHelper.CREATE_TABLE);
        db.execSQL(DBImportHelper.CREATE_TABLE);
        db.execSQL(DBUploadHelper.CREATE_TABLE);
        db.execSQL(DBCloudHelper.CREATE_TABLE);
        db.execSQL(DBRecordHelper.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
