/*
 * Keeps two kinds of per-id values in one table of netcache.db, told apart by status_type: read
 * marks for news items (TYPE_READ) and int values under free-form keys (TYPE_STATUS). Both kinds
 * share the same value column and are written with insertWithOnConflict and CONFLICT_REPLACE, so a
 * row that clashes on a unique key is replaced rather than failing. Every read and delete filters
 * on status_type, so a read mark and a keyed status with the same id never affect each other.
 * Every method returns early, touching nothing, when context or key is null.
 */
package com.evvenix.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * Which news items the user has opened, kept in the status table of netcache.db so read items
 * stay greyed out across launches.
 */
public class ReadStatusManager {

    /**
     * status_type of a read news item.
     */
    public static final int TYPE_READ = 1;

    /**
     * Holds 1 for a read mark and, for a TYPE_STATUS row, the value passed to saveStatus.
     */
    private static final String COLUMN_READ = "read";

    /**
     * The ids of ids that are marked read, each mapped to true; ids never opened are absent.
     */
    public static HashMap<String, Boolean> getReadStatusMap(Context context, List<String> ids) {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();
        // Returning here also avoids building "IN ()", which is not valid SQL.
        if (context == null || ids == null || ids.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
        StringBuilder placeholders = new StringBuilder();
        // One slot per id plus a last slot for status_type, matching the order of the ? marks: ids
        // [a, b] give "IN (?,?) AND status_type = ?" with args [a, b, "1"].
        String[] args = new String[ids.size() + 1];
        for (int i = 0; i < ids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            // A null id becomes "" because Android's rawQuery rejects null bind arguments.
            args[i] = ids.get(i) == null ? "" : ids.get(i);
        }
        args[ids.size()] = String.valueOf(TYPE_READ);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + NetCacheDbHelper.COLUMN_ID + " FROM " + NetCacheDbHelper.TABLE_STATUS
                    + " WHERE " + NetCacheDbHelper.COLUMN_ID + " IN (" + placeholders + ") AND "
                    + NetCacheDbHelper.COLUMN_STATUS_TYPE + " = ? AND " + COLUMN_READ + " = 1", args);
            while (cursor.moveToNext()) {
                // Only read rows come back; duplicate ids in the input end up as one key.
                result.put(cursor.getString(0), true);
            }
        } finally {
            // cursor stays null if rawQuery itself threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Marks the item with id as read.
     */
    public static void saveReadStatus(Context context, String id) {
        if (context == null || id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NetCacheDbHelper.COLUMN_ID, id);
        values.put(NetCacheDbHelper.COLUMN_STATUS_TYPE, TYPE_READ);
        values.put(COLUMN_READ, 1);
        // CONFLICT_REPLACE lets the same item be opened again without an error.
        NetCacheDbHelper.getInstance(context).getDatabase().insertWithOnConflict(NetCacheDbHelper.TABLE_STATUS, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * status_type of a keyed status, e.g. "video_status_12_hd" = 1 for an offline video not
     * watched yet.
     */
    public static final int TYPE_STATUS = 2;

    /**
     * Keeps value under key.
     */
    public static void saveStatus(Context context, String key, int value) {
        if (context == null || key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NetCacheDbHelper.COLUMN_ID, key);
        values.put(NetCacheDbHelper.COLUMN_STATUS_TYPE, TYPE_STATUS);
        // The status value goes into the same column the read mark uses; status_type keeps the two
        // apart.
        values.put(COLUMN_READ, value);
        NetCacheDbHelper.getInstance(context).getDatabase().insertWithOnConflict(NetCacheDbHelper.TABLE_STATUS, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every kept status, key to value.
     */
    public static HashMap<String, Integer> getStatusMap(Context context) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        if (context == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Selects only TYPE_STATUS rows, so read marks never appear in this map.
            cursor = NetCacheDbHelper.getInstance(context).getDatabase().rawQuery("SELECT "
                    + NetCacheDbHelper.COLUMN_ID + ", " + COLUMN_READ + " FROM " + NetCacheDbHelper.TABLE_STATUS
                    + " WHERE " + NetCacheDbHelper.COLUMN_STATUS_TYPE + " = ?", new String[]{String.valueOf(TYPE_STATUS)});
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void removeStatus(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        // Matches on status_type too, so a read mark stored under the same id is left in place.
        NetCacheDbHelper.getInstance(context).getDatabase().delete(NetCacheDbHelper.TABLE_STATUS,
                NetCacheDbHelper.COLUMN_ID + " = ? AND " + NetCacheDbHelper.COLUMN_STATUS_TYPE + " = ?",
                new String[]{key, String.valueOf(TYPE_STATUS)});
    }
}
