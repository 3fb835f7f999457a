/*
 * Process-wide SQLiteOpenHelper for netcache.db, which holds the cache, status and matchredmine
 * tables. getInstance lazily builds one instance under the class lock. The constructor opens a
 * writable database once and keeps it for getDatabase, which CacheDao uses. At schema version 3,
 * onCreate builds all three tables and onUpgrade adds the tables that each older version lacks.
 */
package com.evvenix.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class NetCacheDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "netcache.db";
    private static final int DB_VERSION = 3;
    public static final String TABLE_CACHE = "cache";
    /**
     * time is declared VARCHAR, but CacheDao writes a long and reads it back with getLong.
     */
    private static final String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " ( _id VARCHAR PRIMARY KEY,value VARCHAR,time VARCHAR);";
    public static final String TABLE_STATUS = "status";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STATUS_TYPE = "status_type";
    private static final String CREATE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STATUS + " ( _id VARCHAR PRIMARY KEY,status_type INTEGER,read INTEGER);";
    private static final String CREATE_MATCH_REDMINE_TABLE = "create table if not exists matchredmine(_id INTEGER primary key  autoincrement,match_id text ,user_id text ,is_remind text ,remind_time text );";

    private static NetCacheDbHelper instance = null;

    /**
     * Synchronized so concurrent first calls build only one instance; the first caller's context
     * is used, and contexts passed later are ignored.
     */
    public static synchronized NetCacheDbHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new NetCacheDbHelper(context);
        }
        return instance;
    }
    public SQLiteDatabase getDatabase() {
        return database;
    }
    private SQLiteDatabase database;

    private NetCacheDbHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here runs onCreate or onUpgrade during construction, so the tables exist before
        // getInstance returns.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(CREATE_CACHE_TABLE);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_CACHE_TABLE);
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(CREATE_STATUS_TABLE);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_STATUS_TABLE);
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(CREATE_MATCH_REDMINE_TABLE);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_MATCH_REDMINE_TABLE);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Version 1 lacks the status table and versions below 3 lack matchredmine. The checks are
        // cumulative, so a version 1 database gets both, and IF NOT EXISTS leaves an existing
        // table alone.
        if (oldVersion < 2) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_STATUS_TABLE);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, CREATE_STATUS_TABLE);
            }
        }

        if (oldVersion < 3) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_MATCH_REDMINE_TABLE);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, CREATE_MATCH_REDMINE_TABLE);
            }
        }
    }
}
