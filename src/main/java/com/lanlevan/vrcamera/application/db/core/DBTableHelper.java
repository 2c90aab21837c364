/*
 * Base class for the table helpers. A subclass names its table and implements read to turn the
 * cursor's current row into a T. It then calls query, queryFirst, insert, update and delete, which
 * all go through the one shared SQLiteOpenHelper. Each read opens the readable database and each
 * write the writable one, per call; no cursor is kept between calls.
 */
package com.lanlevan.vrcamera.application.db.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table, each row read as a T.
 */
public abstract class DBTableHelper<T> {
    private final SQLiteOpenHelper dbHelper;
    private final String table;

    protected DBTableHelper(SQLiteOpenHelper dbHelper, String table) {
        this.dbHelper = dbHelper;
        this.table = table;
    }

    protected abstract T read(Cursor cursor);

    /**
     * A null projection selects every column, so read can look any column up by name; a null
     * orderBy leaves the row order to SQLite.
     */
    protected List<T> query(String selection, String[] selectionArgs, String orderBy) {
        List<T> items = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
        try {
            // The cursor starts before the first row, so an empty result gives an empty list,
            // never null.
            while (cursor.moveToNext()) {
                items.add(read(cursor));
            }
        } finally {
            // Closed in finally, so an exception thrown by read still closes the cursor.
            cursor.close();
        }
        return items;
    }

    /**
     * The first row the query finds, or null.
     */
    protected T queryFirst(String selection, String[] selectionArgs, String orderBy) {
        // Every matching row is read and built into a T before the first is taken.
        List<T> items = query(selection, selectionArgs, orderBy);
        return items.isEmpty() ? null : items.get(0);
    }

    protected long insert(ContentValues values) {
        return dbHelper.getWritableDatabase().insert(table, null, values);
    }

    protected int update(ContentValues values, String whereClause, String... whereArgs) {
        return dbHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    protected int delete(String whereClause, String... whereArgs) {
        return dbHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // result, instead of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
