/*
 * Opens attention.db as a single shared helper and defines its three tables: esport_attention for
 * follows, matchredmine for match reminders and esport_column for column subscriptions.
 * getInstance builds the helper once. Its constructor opens a writable database at once, so
 * onCreate or onUpgrade runs on first access instead of on the first query. Because the framework
 * passes a non-null db, every schema statement goes through NBSSQLiteInstrumentation.execSQL.
 */
package com.evvenix.attention.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * The private constructor leaves getInstance as the only way to get a helper.
 */
public class AttentionDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "attention.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which drops and
     * recreates all three tables and discards their rows.
     */
    private static final int DATABASE_VERSION = 2;

    // 关注数据库表建表语句
    private static final String CREATE_ATTENTION_TABLE = "create table if not exists esport_attention"
            + "(id INTEGER primary key  autoincrement,"
            + "attention_id text ,"// 关注ID
            + "game text ,"// 游戏关键字
            + "game_name text ,"// 游戏名称
            + "name text ,"// 角色,导师等名称
            + "type text ,"// 关注类型
            + " logo text ,"// logo
            + " game_logo text ,"// 游戏logo
            + " is_focus INTEGER ,"// 是否关注
            + " user_id text );";

    // 赛程表
    private static final String CREATE_MATCH_REDMINE_TABLE = "create table if not exists matchredmine" + "(_id INTEGER primary key  autoincrement," +
            "match_id text ,"// 赛程id
            + "user_id text ," // 用户id
            + "is_remind text ," // 是否已经设置提醒
            + "remind_time text );"; // 提醒时间

    // 专栏关注建表语句
    private static final String CREATE_ESPORT_COLUMN_TABLE = "create table if not exists esport_column" +
            "(id INTEGER primary key  autoincrement," +
            "column_id INTEGER ," +// 专栏id
            "game text ," +// 游戏关键字
            "game_logo text ," +// logo
            "title text ," +// 专栏名
            "subscribe_count INTEGER ," +// 关注人数
            "desc text ," +// 专栏简介
            "cover_url text ," +// 封面url
            "update_count INTEGER ," +// 更新数量
            "Topic_topic_id text ," +// 导读id
            "Topic_title text ," +// 导读名
            "Topic_desc text ," +// 导读简介
            "latest_id text ," +
            "latest_id_time text );";
    /**
     * Writable handle opened in the constructor and returned by getDatabase. The DAOs call
     * getWritableDatabase or getReadableDatabase instead; while this handle is open, both return
     * the same cached database.
     */
    private SQLiteDatabase database;
    private static AttentionDbHelper instance = null;

    /**
     * synchronized stops two threads from building two helpers over the same file. The Context
     * from the first call is kept, and later arguments are ignored.
     */
    public static synchronized AttentionDbHelper getInstance(Context context) {

        if (instance == null) {
            instance = new AttentionDbHelper(context);
        }

        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    private AttentionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here creates or upgrades the tables during construction, under getInstance's
        // lock, so a failure to open is thrown out of getInstance.
        database = getWritableDatabase();
    }

    /**
     * Runs only when attention.db does not exist yet. Each statement uses "if not exists", so
     * repeating it does no harm.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_ATTENTION_TABLE);
        } else {
            db.execSQL(CREATE_ATTENTION_TABLE);
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_MATCH_REDMINE_TABLE);
        } else {
            db.execSQL(CREATE_MATCH_REDMINE_TABLE);
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_ESPORT_COLUMN_TABLE);
        } else {
            db.execSQL(CREATE_ESPORT_COLUMN_TABLE);
        }
    }

    /**
     * Ignores oldVersion and newVersion. For any version change, it drops and recreates each table
     * with the current schema in this order: follows, match reminders, columns. All locally stored
     * follows, reminders and column subscriptions are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS esport_attention");
        } else {
            db.execSQL("DROP TABLE IF EXISTS esport_attention");
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_ATTENTION_TABLE);
        } else {
            db.execSQL(CREATE_ATTENTION_TABLE);
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS matchredmine");
        } else {
            db.execSQL("DROP TABLE IF EXISTS matchredmine");
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_MATCH_REDMINE_TABLE);
        } else {
            db.execSQL(CREATE_MATCH_REDMINE_TABLE);
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS esport_column");
        } else {
            db.execSQL("DROP TABLE IF EXISTS esport_column");
        }
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_ESPORT_COLUMN_TABLE);
        } else {
            db.execSQL(CREATE_ESPORT_COLUMN_TABLE);
        }
    }
}
