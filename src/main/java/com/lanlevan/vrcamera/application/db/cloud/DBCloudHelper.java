/*
 * Caches the cloud item list in the cloud table, one row per ItemCloud, appended a page at a time
 * by insert. Every listing reads back in _id order, so items come out in the order they were
 * cached. getLocalItems and getPendingItems split the rows on syncstatus. getPageToken reads the
 * server id of the newest row so the next request can start after it. After clear deletes every
 * row, getPageToken gives 0 again.
 */
package com.lanlevan.vrcamera.application.db.cloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.vrcamera.application.db.core.DBTableHelper;

import java.util.List;

/**
 * The cached pages of the user's cloud items, in the order the pages came. An item whose
 * syncstatus is "1" is synced to the phone (local); any other item is pending.
 */
public class DBCloudHelper extends DBTableHelper<DBCloudHelper.ItemCloud> {
    /**
     * Two ids are kept: _id is the local row order used for sorting, and id is the server's item
     * id, stored as given.
     */
    public static final String CREATE_TABLE = "CREATE TABLE cloud (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " id INTEGER, upload_time INTEGER, syncstatus TEXT, name TEXT, cut_size TEXT, type INTEGER,"
            + " thumb_url TEXT, url TEXT)";
    private static final String SYNCED = "1";

    public DBCloudHelper(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "cloud");
    }

    public void insert(ItemCloud item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("upload_time", item.uploadTime);
        values.put("syncstatus", item.syncstatus);
        values.put("name", item.name);
        values.put("cut_size", item.cutSize);
        values.put("type", item.type);
        values.put("thumb_url", item.thumbUrl);
        values.put("url", item.url);
        insert(values);
    }

    public List<ItemCloud> getCloudItems() {
        return query(null, null, "_id");
    }

    public List<ItemCloud> getLocalItems() {
        // syncstatus is a TEXT column, so rows are matched against the string "1" by text
        // comparison.
        return query("syncstatus = ?", new String[]{SYNCED}, "_id");
    }

    public List<ItemCloud> getPendingItems() {
        // IS NOT, unlike !=, also matches rows whose syncstatus is NULL. An item with no status
        // therefore counts as pending, and the local and pending lists together cover every row.
        return query("syncstatus IS NOT ?", new String[]{SYNCED}, "_id");
    }

    public void clear() {
        // A null where clause deletes every row in the table.
        delete(null);
    }

    /**
     * The id of the last item cached, from which the next page is asked for; 0 when the cache
     * is empty.
     */
    public long getPageToken() {
        // Ordering by _id descending puts the row inserted last first. Example: rows with _id 1, 2
        // and 3 holding ids 40, 41 and 42 give 42. queryFirst still reads every row before taking
        // the first.
        ItemCloud last = queryFirst(null, null, "_id DESC");
        return last == null ? 0 : last.id;
    }

    @Override
    protected ItemCloud read(Cursor cursor) {
        // The constructor takes the upload time before the id, unlike the column order in
        // CREATE_TABLE. checked is not stored, so every item read here starts unchecked.
        return new ItemCloud(getLong(cursor, "upload_time"), getLong(cursor, "id"), getString(cursor, "syncstatus"),
                getString(cursor, "name"), getString(cursor, "cut_size"), getInt(cursor, "type"),
                getString(cursor, "thumb_url"), getString(cursor, "url"));
    }

    /**
     * One cloud item; its type is 3 for a photo and 6 for a video, its upload time in epoch
     * milliseconds.
     */
    public static class ItemCloud {
        private final long uploadTime;
        private final long id;
        private final String syncstatus;
        private final String name;
        private final String cutSize;
        private final int type;
        private final String thumbUrl;
        private final String url;
        private boolean checked;

        public ItemCloud(long uploadTime, long id, String syncstatus, String name, String cutSize, int type, String thumbUrl, String url) {
            this.uploadTime = uploadTime;
            this.id = id;
            this.syncstatus = syncstatus;
            this.name = name;
            this.cutSize = cutSize;
            this.type = type;
            this.thumbUrl = thumbUrl;
            this.url = url;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
