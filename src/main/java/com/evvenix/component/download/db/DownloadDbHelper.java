/*
 * Creates and upgrades the SQLite file that holds download records, using the name and version
 * from DownloadTables. When the file is opened, SQLiteOpenHelper calls onCreate, onUpgrade or
 * onDowngrade, and each hands off to createTables, migrate or downgrade. The schema itself comes
 * from the DAO's create SQL through DownloadTables.createTables.
 */
package com.evvenix.component.download.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenix.component.download.db.dao.DownloadInfoDao;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String TAG = DownloadDbHelper.class.getSimpleName();

    public DownloadDbHelper(Context context) {
        super(context, DownloadTables.DB_NAME, null, DownloadTables.DB_VERSION);
    }

    /**
     * Exceptions from the create statements are printed and swallowed, so onCreate returns
     * normally even when a statement fails.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            DownloadTables.createTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an upgrade from version 1 changes anything: its four ALTER statements run inside one
     * transaction and are committed together. Any other old version leaves appliedMigrations
     * false, so endTransaction closes the transaction without marking it successful. When
     * newVersion is not above oldVersion the create path runs instead, which leaves an existing
     * table alone because the create SQL uses if not exists.
     */
    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean appliedMigrations = false;
        if (newVersion > oldVersion) {
            db.beginTransaction();
            int currentVersion = oldVersion;
            switch (currentVersion) {
                // A file created at version 2 already has these four columns from the create SQL,
                // so only an upgrade from version 1 reaches this case.
                case 1:
                    // version 1 -> 2: add the new download columns
                    String sql = "ALTER TABLE " + DownloadInfoDao.TABLE_NAME + " ADD COLUMN "
                            + DownloadInfoDao.COLUMN_SOURCE_URL + " VARCHAR ";
                    // Any non-null db is a SQLiteDatabase, so each statement here goes through
                    // NBSSQLiteInstrumentation.execSQL.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                    sql = "ALTER TABLE " + DownloadInfoDao.TABLE_NAME + " ADD COLUMN "
                            + DownloadInfoDao.COLUMN_PARSER_TYPE + " VARCHAR ";
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                    sql = "ALTER TABLE " + DownloadInfoDao.TABLE_NAME + " ADD COLUMN "
                            + DownloadInfoDao.COLUMN_M3U8_COUNT + " VARCHAR ";
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                    sql = "ALTER TABLE " + DownloadInfoDao.TABLE_NAME + " ADD COLUMN "
                            + DownloadInfoDao.COLUMN_M3U8_INDEX + " VARCHAR ";
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                    currentVersion++;
                    appliedMigrations = true;
            }
            if (appliedMigrations) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } else {
            this.onCreate(db);
        }
    }
    
    public void downgrade(SQLiteDatabase db) {
        // 不处理版本回退
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion, newVersion);
    }
    
    /**
     * Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
     * version is higher, so a file from a newer version is opened as it stands.
     */
    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        downgrade(db);
    }
}
