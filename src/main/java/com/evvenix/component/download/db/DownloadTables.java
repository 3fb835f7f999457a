/*
 * Names and versions the download database and lists the table definitions that createTables and
 * dropTables walk over, sending each statement through NBSSQLiteInstrumentation. The tables array
 * holds the single DownloadInfoDao, so a new table is added by putting its DownloadTable into that
 * array.
 */
package com.evvenix.component.download.db;

import android.database.sqlite.SQLiteDatabase;

import com.evvenix.component.download.db.dao.DownloadInfoDao;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DownloadTables {

	private static final String TAG = DownloadTables.class.getName();

	public static DownloadTables instance = null;
	public static final String DB_NAME = "com.evvenix.download";
	public static final int DB_VERSION = 2;
	private static final DownloadInfoDao downloadInfoDao = new DownloadInfoDao();
	/**
	 * Order here is the order in which tables are created and dropped.
	 */
	private static final DownloadTable[] tables = { downloadInfoDao };

	private DownloadTables() {
	}

	public static DownloadTables getInstance() {
		if (instance == null) {
			instance = new DownloadTables();
		}
		return instance;
	}

	/**
	 * Each create SQL uses if not exists, so running this over an existing schema leaves existing
	 * tables and their rows untouched.
	 */
	public static void createTables(SQLiteDatabase db) {
		String tmpSql;
		for (int i = 0; i < tables.length; i++) {
			tmpSql = tables[i].getCreateSql();
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(tmpSql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, tmpSql);
			}
		}
	}

	/**
	 * Removes every listed table, and if exists keeps a missing table from raising an error.
	 */
	public static void dropTables(SQLiteDatabase db) {
		String tmpSql;
		for (int i = 0; i < tables.length; i++) {
			tmpSql = "drop table if exists " + tables[i].getTableName();
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(tmpSql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, tmpSql);
			}
		}
	}

	public static void upgradeTables(SQLiteDatabase db, boolean drop) {

	}

}
