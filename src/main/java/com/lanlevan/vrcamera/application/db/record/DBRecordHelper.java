/*
 * Stores the signed-in user's nickname, user code and domain name in the record table. save
 * appends a row, getUserInfo reads the oldest row back as a DataUserInfo, and clearAll empties the
 * table.
 */
package com.lanlevan.vrcamera.application.db.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.application.db.core.DBTableHelper;

/**
 * The signed-in user; the table is empty while no one is signed in.
 */
public class DBRecordHelper extends DBTableHelper<DataUserInfo> {
    public static final String CREATE_TABLE = "CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " nickname TEXT, usercode TEXT, domainname TEXT)";

    public DBRecordHelper(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "record");
    }

    public void save(DataUserInfo user) {
        ContentValues values = new ContentValues();
        values.put("nickname", user.getNickname());
        values.put("usercode", user.getUsercode());
        values.put("domainname", user.getDomainname());
        // save appends rather than replaces. A second save without clearAll leaves the earlier
        // user as the first row, and getUserInfo keeps returning that user.
        insert(values);
    }

    public void clearAll() {
        // A null where clause deletes every row.
        delete(null);
    }

    /**
     * The first user saved, or null.
     */
    public DataUserInfo getUserInfo() {
        return queryFirst(null, null, "_id");
    }

    @Override
    protected DataUserInfo read(Cursor cursor) {
        return new DataUserInfo(getString(cursor, "nickname"), getString(cursor, "usercode"), getString(cursor, "domainname"));
    }
}
