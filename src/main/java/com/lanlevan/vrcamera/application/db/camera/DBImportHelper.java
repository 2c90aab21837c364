/*
 * Keeps the import queue in the import_list table. insert turns a DataImport into a row, and
 * getImports reads every row back in _id order through read. The camera type, MAC, state and
 * progress have their own columns; the camera file's columns come from CameraFileColumns, which
 * both writes and reads them. DatabaseHelper runs CREATE_TABLE when it first creates the database.
 */
package com.lanlevan.vrcamera.application.db.camera;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.core.DBTableHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;

import java.util.List;

/**
 * Camera files imported to the phone, in the order they were imported.
 */
public class DBImportHelper extends DBTableHelper<DBImportHelper.DataImport> {
    /**
     * The camera file's columns are appended from CameraFileColumns.DEFINITION, so they must match
     * what CameraFileColumns.put writes and CameraFileColumns.read reads.
     */
    public static final String CREATE_TABLE = "CREATE TABLE import_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " camera_type INTEGER, mac TEXT, state INTEGER, progress INTEGER, " + CameraFileColumns.DEFINITION + ")";

    public DBImportHelper(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "import_list");
    }

    public long insert(DataImport item) {
        ContentValues values = new ContentValues();
        values.put("camera_type", item.cameraType);
        values.put("mac", item.mac);
        values.put("state", item.importState);
        values.put("progress", item.progress);
        CameraFileColumns.put(values, item.file);
        // Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails; DataImport
        // has no id field, so the caller keeps this value itself.
        return insert(values);
    }

    public List<DataImport> getImports() {
        return query(null, null, "_id");
    }

    @Override
    protected DataImport read(Cursor cursor) {
        // progress is not a constructor argument, so it is set after construction; a DataImport
        // built elsewhere starts at progress 0.
        DataImport item = new DataImport(getInt(cursor, "camera_type"), getString(cursor, "mac"),
                getInt(cursor, "state"), CameraFileColumns.read(cursor));
        item.progress = getInt(cursor, "progress");
        return item;
    }

    /**
     * One file to import from a camera of the given type and Wi-Fi MAC address. The state is -2
     * while waiting, 0 while importing, 1 when done and -1 when it failed; the progress is a
     * percentage.
     */
    public static class DataImport {
        private final int cameraType;
        private final String mac;
        private int importState;
        private int progress;
        private final CameraFile file;

        public DataImport(int cameraType, String mac, int importState, CameraFile file) {
            this.cameraType = cameraType;
            this.mac = mac;
            this.importState = importState;
            this.file = file;
        }

        public int getCameraType() {
            return cameraType;
        }

        public String getMac() {
            return mac;
        }

        public CameraFile getFile() {
            return file;
        }

        public int getImportState() {
            return importState;
        }

        public void setImportState(int importState) {
            this.importState = importState;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }
}
