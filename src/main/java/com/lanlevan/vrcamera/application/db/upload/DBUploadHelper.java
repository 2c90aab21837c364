/*
 * Keeps the upload queue in the upload table. insert writes a DataUpload and copies the new row id
 * back into it. queryNextUpload picks the oldest row still waiting. updateState, updateProgress
 * and updateSign each change one row by _id as an upload moves on, and queryByKey finds a row
 * again by the sign key that updateSign stored. read rebuilds a DataUpload from every column, so
 * the state and progress held in the table replace the object's defaults.
 */
package com.lanlevan.vrcamera.application.db.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.core.DBTableHelper;
import com.lanlevan.vrcamera.application.network.NetSign;
import com.lanlevan.vrcamera.ui.fetch.upload.Direction;

import java.io.File;
import java.util.List;

/**
 * The upload queue, in the order files were queued. A row's state is 0 when done, 1 when it
 * failed, 2 while uploading and 3 while waiting.
 */
public class DBUploadHelper extends DBTableHelper<DBUploadHelper.DataUpload> {
    /**
     * upload_id defaults to 0 because insert never writes it; sign_key and sign_token stay NULL
     * until updateSign sets them.
     */
    public static final String CREATE_TABLE = "CREATE TABLE upload (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " file_id INTEGER, upload_id INTEGER DEFAULT 0, name TEXT, device_index INTEGER, upload_file TEXT,"
            + " size TEXT, share_content TEXT, state INTEGER, progress INTEGER, sign_key TEXT, sign_token TEXT)";
    /**
     * Also the initial state of every new DataUpload, so a freshly inserted item is the kind
     * queryNextUpload picks.
     */
    private static final int STATE_WAITING = 3;

    public DBUploadHelper(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "upload");
    }

    /**
     * Stores the row and gives it its new id.
     */
    public long insert(DataUpload item) {
        ContentValues values = new ContentValues();
        values.put("file_id", item.fileId);
        values.put("name", item.name);
        values.put("device_index", item.deviceIndex);
        // Only the absolute path is stored, and read turns it back into a File; uploadFile must
        // not be null here.
        values.put("upload_file", item.uploadFile.getAbsolutePath());
        values.put("size", item.size);
        values.put("share_content", item.shareContent);
        values.put("state", item.state);
        values.put("progress", item.progress);
        // SQLiteDatabase.insert returns -1 when it fails, and that value then becomes the item's
        // id.
        item.id = insert(values);
        return item.id;
    }

    public List<DataUpload> getUploads() {
        return query(null, null, "_id");
    }

    public List<DataUpload> queryById(long id) {
        // Returns a list although _id is the primary key, so the list holds at most one row.
        return query("_id = ?", new String[]{String.valueOf(id)}, null);
    }

    /**
     * The row whose sign key is key, or null.
     */
    public DataUpload queryByKey(String key) {
        // A NULL sign_key never equals the argument, so rows that have not been through updateSign
        // are never found here.
        return queryFirst("sign_key = ?", new String[]{key}, null);
    }

    /**
     * The earliest waiting row, or null when none waits.
     */
    public DataUpload queryNextUpload() {
        // Ordering by _id makes uploads run in queue order. Example: rows 4 (done), 5 (waiting)
        // and 6 (waiting) give row 5.
        return queryFirst("state = ?", new String[]{String.valueOf(STATE_WAITING)}, "_id");
    }

    /**
     * Only the progress column is written; the row's other columns stay as they are.
     */
    public void updateProgress(long id, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        updateById(id, values);
    }

    public void updateState(long id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        updateById(id, values);
    }

    public void updateSign(long id, String key, String token) {
        ContentValues values = new ContentValues();
        values.put("sign_key", key);
        values.put("sign_token", token);
        updateById(id, values);
    }

    public void deleteById(long id) {
        delete("_id = ?", String.valueOf(id));
    }

    public void clearAll() {
        delete(null);
    }

    private void updateById(long id, ContentValues values) {
        // An id with no matching row updates zero rows, and the count is dropped, so nothing
        // reports it.
        update(values, "_id = ?", String.valueOf(id));
    }

    @Override
    protected DataUpload read(Cursor cursor) {
        DataUpload item = new DataUpload(getLong(cursor, "file_id"), getString(cursor, "name"),
                getInt(cursor, "device_index"), new File(getString(cursor, "upload_file")),
                getString(cursor, "size"), getString(cursor, "share_content"));
        // _id, upload_id, state and progress are not constructor arguments, so they are set
        // afterwards; the stored state replaces the STATE_WAITING default.
        item.id = getLong(cursor, "_id");
        item.uploadId = getLong(cursor, "upload_id");
        item.state = getInt(cursor, "state");
        item.progress = getInt(cursor, "progress");
        return item;
    }

    /**
     * One file to upload: the file-list row it comes from, its name, the camera type it was taken
     * with, the file sent and its size in bytes as text. A new upload is waiting.
     */
    public static class DataUpload {
        /**
         * 0 until insert or read sets it from the row's _id.
         */
        private long id;
        private final long fileId;
        private long uploadId;
        private final String name;
        private final int deviceIndex;
        private final File uploadFile;
        private final String size;
        private final String shareContent;
        /**
         * There is no setter. updateState changes only the table, so an object read earlier keeps
         * the state it had when read.
         */
        private int state = STATE_WAITING;
        private int progress;
        private final Direction direction = Direction.UP;
        /**
         * Held in memory only: insert and read never touch it, and the table's key and token
         * columns are written separately through updateSign.
         */
        private NetSign.DataSign sign;

        public DataUpload(long fileId, String name, int deviceIndex, File uploadFile, String size, String shareContent) {
            this.fileId = fileId;
            this.name = name;
            this.deviceIndex = deviceIndex;
            this.uploadFile = uploadFile;
            this.size = size;
            this.shareContent = shareContent;
        }

        public long getId() {
            return id;
        }

        public long getFileId() {
            return fileId;
        }

        public long getUploadId() {
            return uploadId;
        }

        public void setUploadId(long uploadId) {
            this.uploadId = uploadId;
        }

        public String getName() {
            return name;
        }

        public int getDeviceIndex() {
            return deviceIndex;
        }

        public File getUploadFile() {
            return uploadFile;
        }

        public String getSize() {
            return size;
        }

        public String getShareContent() {
            return shareContent;
        }

        public int getState() {
            return state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * The way the camera faced; files are sent as taken, upright.
         */
        public Direction getDirection() {
            return direction;
        }

        public NetSign.DataSign getSign() {
            return sign;
        }

        public void setSign(NetSign.DataSign sign) {
            this.sign = sign;
        }
    }
}
