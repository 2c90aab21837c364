/*
 * Stores each imported file as a file_list row: its camera, MAC address, title, local panorama and
 * thumbnail paths, and the camera's own file fields. Rows are read back as DataFileList items
 * through read. Uploads happen in two steps. updateUploadId first ties a row to the server's
 * upload id, then markUploaded flags every row holding that id as uploaded, and clearUpload undoes
 * both. The photo and video lists are the full list filtered in memory by file name.
 */
package com.lanlevan.vrcamera.application.db.camera;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.core.DBOperationParam;
import com.lanlevan.vrcamera.application.db.core.DBTableHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.libs.MediaFiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The files imported to the phone. Lists come newest first by the file's create time. A file
 * counts as uploaded once markUploaded is called with the upload id written to its row.
 */
public class DBFileListHelper extends DBTableHelper<DBFileListHelper.DataFileList> {
    /**
     * upload_id and uploaded default to 0, and insert never sets them, so a new row starts out not
     * uploaded.
     */
    public static final String CREATE_TABLE = "CREATE TABLE file_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " device INTEGER, mac TEXT, title TEXT, pano_path TEXT, thumb_path TEXT,"
            + " upload_id INTEGER DEFAULT 0, uploaded INTEGER DEFAULT 0, " + CameraFileColumns.DEFINITION + ")";
    /**
     * create_time is a TEXT column, so rows sort by its text and not by any parsed time.
     */
    private static final String ORDER = "create_time DESC";

    public DBFileListHelper(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "file_list");
    }

    /**
     * Stores the row and gives it its new id.
     */
    public long insert(DataFileList item) {
        ContentValues values = new ContentValues();
        values.put("device", item.device);
        values.put("mac", item.mac);
        values.put("title", item.title);
        values.put("pano_path", item.panoPath);
        values.put("thumb_path", item.thumbPath);
        CameraFileColumns.put(values, item.file);
        // The id returned by the base class's insert is also written into the item, so the caller
        // can refer to the row afterwards.
        item.id = insert(values);
        return item.id;
    }

    public List<DataFileList> getAllFiles() {
        return query(null, null, ORDER);
    }

    public List<DataFileList> getPhotoFiles() {
        return filesOfKind(true);
    }

    public List<DataFileList> getVideoFiles() {
        return filesOfKind(false);
    }

    public List<DataFileList> getUploadFiles() {
        // Only rows that markUploaded has flagged. A row with an upload id but no flag is left
        // out.
        return query("uploaded = ?", new String[]{"1"}, ORDER);
    }

    public List<DataFileList> queryById(long id) {
        // A list with at most one item, since _id is the primary key, and empty when no row has
        // that id.
        return query("_id = ?", new String[]{String.valueOf(id)}, null);
    }

    public int deleteById(long id) {
        return delete("_id = ?", String.valueOf(id));
    }

    public int updateTitleById(long id, String title) {
        return updateTitle(new DBOperationParam().addParam("_id", String.valueOf(id)), title);
    }

    public int updateTitleByFile(String mac, String name, String title) {
        // Matches by camera MAC and file name, so every row for that file from that camera gets
        // the new title.
        return updateTitle(new DBOperationParam().addParam("mac", mac).addParam(CameraFileColumns.NAME, name), title);
    }

    public boolean updateUploadId(long fileId, long uploadId) {
        ContentValues values = new ContentValues();
        values.put("upload_id", uploadId);
        // false when no row has that _id.
        return update(new DBOperationParam().addParam("_id", String.valueOf(fileId)), values) > 0;
    }

    public void markUploaded(long uploadId) {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        // Finds rows by upload id, so it does nothing unless updateUploadId already wrote that id.
        // For example, updateUploadId(7, 42) followed by markUploaded(42) sets uploaded = 1 on row
        // 7.
        update(new DBOperationParam().addParam("upload_id", String.valueOf(uploadId)), values);
    }

    /**
     * The row uploaded as that cloud item, if any, is no longer marked uploaded.
     */
    public void clearUpload(long uploadId) {
        ContentValues values = new ContentValues();
        values.put("upload_id", 0);
        values.put("uploaded", 0);
        update(new DBOperationParam().addParam("upload_id", String.valueOf(uploadId)), values);
    }

    public int update(DBOperationParam param, ContentValues values) {
        return update(values, param.getWhereClause(), param.getWhereArgs());
    }

    private int updateTitle(DBOperationParam param, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return update(param, values);
    }

    /**
     * Loads every row, newest first, and keeps those whose name MediaFiles counts as an image or
     * as a video. A name that is neither appears in neither list.
     */
    private List<DataFileList> filesOfKind(boolean photos) {
        List<DataFileList> files = new ArrayList<>();
        for (DataFileList item : getAllFiles()) {
            String name = item.file.getName();
            if (photos ? MediaFiles.isImagePath(name) : MediaFiles.isVideoPath(name)) {
                files.add(item);
            }
        }
        return files;
    }

    @Override
    protected DataFileList read(Cursor cursor) {
        DataFileList item = new DataFileList(getInt(cursor, "device"), getString(cursor, "mac"),
                getString(cursor, "title"), CameraFileColumns.read(cursor),
                getString(cursor, "pano_path"), getString(cursor, "thumb_path"));
        // id and uploadId are not constructor arguments, so they are set straight after building
        // the item.
        item.id = getLong(cursor, "_id");
        item.uploadId = getLong(cursor, "upload_id");
        return item;
    }

    /**
     * One imported file: the camera type it came from, the camera's Wi-Fi MAC address, the
     * title shown for it, and its panorama and thumbnail on the phone.
     */
    public static class DataFileList implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 0 until insert stores the row or read loads it.
         */
        private long id;
        private final int device;
        private final String mac;
        /**
         * The only field a caller can change here besides the ids, and changing it does not touch
         * the row unless one of the title updates is called.
         */
        private String title;
        private final CameraFile file;
        private final String panoPath;
        private final String thumbPath;
        private long uploadId;

        public DataFileList(int device, String mac, String title, CameraFile file, String panoPath, String thumbPath) {
            this.device = device;
            this.mac = mac;
            this.title = title;
            this.file = file;
            this.panoPath = panoPath;
            this.thumbPath = thumbPath;
        }

        public long getId() {
            return id;
        }

        public int getDevice() {
            return device;
        }

        public String getMac() {
            return mac;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public CameraFile getFile() {
            return file;
        }

        public String getPanoPath() {
            return panoPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        /**
         * The server's id of the uploaded file; 0 until one is written.
         */
        public long getUploadId() {
            return uploadId;
        }
    }
}
