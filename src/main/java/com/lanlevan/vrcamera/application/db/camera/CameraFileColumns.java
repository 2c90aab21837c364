/*
 * Keeps one definition of the CameraFile columns. Each table splices DEFINITION into its CREATE
 * TABLE, fills a row with put and rebuilds a CameraFile with read, so all three must name the same
 * columns.
 */
package com.lanlevan.vrcamera.application.db.camera;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanlevan.vrcamera.application.db.core.DBTableHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;

/**
 * The columns that hold a row's CameraFile, shared by the file list and the import tables.
 */
class CameraFileColumns {
    static final String NAME = "name";
    /**
     * Adding a column means adding it here, in put and in read, and tables created with the old
     * definition lack it.
     */
    static final String DEFINITION = "name TEXT, http_path TEXT, thumb_url TEXT, create_time TEXT, size TEXT,"
            + " path_in_camera TEXT, playback_url TEXT, duration INTEGER, resolution TEXT";

    static void put(ContentValues values, CameraFile file) {
        values.put(NAME, file.getName());
        values.put("http_path", file.getHttpPath());
        values.put("thumb_url", file.getThumbUrl());
        values.put("create_time", file.getCreateTime());
        values.put("size", file.getSize());
        values.put("path_in_camera", file.getPathInCamera());
        values.put("playback_url", file.getPlaybackUrl());
        // duration is the one INTEGER column, so read takes it back with getLong.
        values.put("duration", file.getDuration());
        values.put("resolution", file.getResolution());
    }

    /**
     * Builds a new CameraFile each call. The cursor must already sit on a row from a table made
     * with DEFINITION, and the caller moves and closes it.
     */
    static CameraFile read(Cursor cursor) {
        CameraFile file = new CameraFile();
        file.setName(DBTableHelper.getString(cursor, NAME));
        file.setHttpPath(DBTableHelper.getString(cursor, "http_path"));
        file.setThumbUrl(DBTableHelper.getString(cursor, "thumb_url"));
        file.setCreateTime(DBTableHelper.getString(cursor, "create_time"));
        file.setSize(DBTableHelper.getString(cursor, "size"));
        file.setPathInCamera(DBTableHelper.getString(cursor, "path_in_camera"));
        file.setPlaybackUrl(DBTableHelper.getString(cursor, "playback_url"));
        file.setDuration(DBTableHelper.getLong(cursor, "duration"));
        file.setResolution(DBTableHelper.getString(cursor, "resolution"));
        return file;
    }
}
