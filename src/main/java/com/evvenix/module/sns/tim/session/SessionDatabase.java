/*
 * Single SQLite helper for the session table in tim.db. It keeps one writable handle open from
 * construction onward, and callers reach that handle through getDatabase and use the column
 * constants in their queries.
 */
package com.evvenix.module.sns.tim.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 会话数据库
 */

public class SessionDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "tim.db";

    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "session";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_AVATAR = "avatar";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_TIME = "time";

    /**
     * _id as INTEGER PRIMARY KEY aliases the rowid, so a row inserted without an id is given one.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME + " VARCHAR," +
            COLUMN_AVATAR + " VARCHAR," +
            COLUMN_CONTENT + " VARCHAR," +
            COLUMN_TIME + " INTEGER" +
            ");";

    private SQLiteDatabase database;

    private SessionDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening the database here creates the file and runs onCreate on first use, so the first
        // getInstance call does disk I/O.
        database = getWritableDatabase();
    }

    private static SessionDatabase instance = null;

    /**
     * Synchronized, so concurrent first calls build a single helper. Only the context from the
     * first call is used.
     */
    public static synchronized SessionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDatabase(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A non-null db is always a SQLiteDatabase, so the table is created through the
        // instrumentation wrapper's execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(CREATE_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }

    /**
     * Nothing runs on a version change, so raising DB_VERSION would leave the existing schema as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
