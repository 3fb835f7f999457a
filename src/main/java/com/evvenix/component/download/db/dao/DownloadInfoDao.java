/*
 * Maps VideoDownloadInfo objects to rows of the DOWNLOAD_FILES table and back, and hands its
 * create SQL to DownloadTables through the DownloadTable interface. Every static method fetches
 * the shared handle from DownloadDbManager, builds its statement with ? placeholders, and turns
 * exceptions into a false, null or empty result. Writes go through toContentValues and reads
 * through readDownloadInfo, so a new column needs the create SQL, both mappers and a migration
 * step. Rows are matched by VIDEO_ID for save, exists and delete, by _ID for updateDownloadInfo
 * and by VIDEO_URL for the single-row query.
 */
package com.evvenix.component.download.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvenix.component.DownloadProgress;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.DownloadDbManager;
import com.evvenix.component.download.db.DownloadTable;
import com.evvenix.component.utils.DownloadLogger;
import com.evvenix.component.utils.NotifyLogger;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DownloadInfoDao implements DownloadTable {
	private static String LOG_TAG = "DownloadInfoTable";

	public static final String TABLE_NAME = "DOWNLOAD_FILES";

	public static final String COLUMN_ID = "_ID";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_VIDEO_URL = "VIDEO_URL";
	public static final String COLUMN_VIDEO_IMG_URL = "VIDEO_IMG_URL";
	public static final String COLUMN_TOTAL_FILE_SIZE = "TOTAL_FILE_SIZE";// 文件实际下载大小 byte
	public static final String COLUMN_DOWNLOAD_SIZE = "DOWNLOAD_SIZE";// 当前已下载文件大小 byte
	public static final String COLUMN_TYPE = "TYPE";// 保存文件类型
	public static final String COLUMN_LOCAL_PATH = "LOCAL_PATH";// 文件保存的本地路径
	public static final String COLUMN_VIDEO_ID = "VIDEO_ID";
	public static final String COLUMN_VIDEO_QUALITY = "VIDEO_QUALITY";// 视频清晰度
	public static final String COLUMN_STATUS = "STATUS";// 下载状态
	public static final String COLUMN_DATETIME = "DATETIME";// 下载时间
	public static final String COLUMN_M3U8_STR = "M3U8FILESTR";// m3u8内容
	
	
	public static final String COLUMN_SOURCE_URL = "SOURCE_URL";// 视频资源的地址
	public static final String COLUMN_PARSER_TYPE = "PARSER_TYPE";// 解析类型
	public static final String COLUMN_M3U8_COUNT= "DOWNLOAD_FILE_M3U8_COUNT";// 所有m3u8文件数量
	public static final String COLUMN_M3U8_INDEX = "DOWNLOAD_FILES_M3U8_INDEX";// 当前m3u8位置
	
	
    /**
     * Every column except _ID is VARCHAR, so with SQLite's TEXT affinity the numbers put from ints
     * are stored as text and read back through getInt or Integer.parseInt.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists " 
            + TABLE_NAME + "(" 
            + COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT "
            + ","+ COLUMN_NAME + " VARCHAR "
            + ","+ COLUMN_VIDEO_URL + " VARCHAR"
            + "," + COLUMN_VIDEO_IMG_URL + " VARCHAR"
            + "," + COLUMN_TOTAL_FILE_SIZE + " VARCHAR "
            + "," + COLUMN_DOWNLOAD_SIZE + " VARCHAR "
            + "," + COLUMN_TYPE + " VARCHAR "
            + ", " + COLUMN_LOCAL_PATH + " VARCHAR "
            + ", " + COLUMN_VIDEO_ID + " VARCHAR"
            + "," + COLUMN_VIDEO_QUALITY + " VARCHAR"
            + "," + COLUMN_SOURCE_URL + " VARCHAR"
            + "," + COLUMN_PARSER_TYPE + " VARCHAR"
            + "," + COLUMN_DATETIME + " VARCHAR"
            + "," + COLUMN_M3U8_COUNT+ " VARCHAR"
            + "," + COLUMN_M3U8_INDEX+ " VARCHAR"
            + "," + COLUMN_M3U8_STR + " VARCHAR"
            + "," + COLUMN_STATUS + " VARCHAR "
            + ");";


    /**
     * Exact match on VIDEO_ID. String.valueOf turns a null id into the text "null", which matches
     * only rows that store that text. Returns false when the query throws.
     */
    private static boolean existsByVideoId(VideoDownloadInfo info) {
        boolean result = false;
        try {
            String sql = " select * from " + TABLE_NAME + " where " + COLUMN_VIDEO_ID +" =?";
            String[] args = new String[] { String.valueOf(info.mVideoId) };
            SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, args);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            }
            result = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * LIKE with a trailing % makes this a prefix test: "abc" matches the stored ids "abc" and
     * "abc123". SQLite's LIKE ignores ASCII case, and any % or _ inside the argument also acts as
     * a wildcard.
     */
    private static boolean existsByVideoIdPrefix(String qvodUrl) {
        boolean result = false;
        try {
            String sql = " select * from " + TABLE_NAME + " where " + COLUMN_VIDEO_ID +" like ?";
            String[] args = new String[] { qvodUrl + "%" };
            SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, args);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            }
            result = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates every row with this VIDEO_ID. A state of 999 skips the write but still returns true,
     * and false comes only from an exception.
     */
    private static boolean updateDownloadInfoByVideoId(VideoDownloadInfo info) {
        NotifyLogger.log("TTNotify","modifyDownloadInfo , hasNotify:" + info.mHasNotifyFlag);
        DownloadLogger.error(LOG_TAG, "modifyDownloadInfo info.downloadsize=" + info.mDownloadSize);
        boolean result = false;
        ContentValues values = toContentValues(info);
        try {
            if (info.getState() != 999) {
                SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
                String where = COLUMN_VIDEO_ID + " = ?";
                String[] whereArgs = new String[] { String.valueOf(info.mVideoId) };
                if (!(db instanceof SQLiteDatabase)) {
                    db.update(TABLE_NAME, values,
                            where, whereArgs);
                } else {
                    NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, where, whereArgs);
                }
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

	/**
	 * Writes a new row and copies the row id that SQLite assigned into info.mId as text, which
	 * lets updateDownloadInfo find the row by _ID later. SQLiteDatabase.insert reports an error by
	 * returning -1 instead of throwing, so mId may become "-1" while true is still returned.
	 */
	public static boolean insertDownloadInfo(VideoDownloadInfo info) {
		DownloadLogger.error(LOG_TAG, "addDownloadInfo info.downloadsize=" + info.mDownloadSize);
		boolean result = false;
		ContentValues values = toContentValues(info);
		try {
			SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
			long id;
			if (!(db instanceof SQLiteDatabase)) {
				id = db.insert(TABLE_NAME, null, values);
			} else {
				id = NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values);
			}
			info.mId = String.valueOf(id);
			Log.e("NewDownload", "addDownloadInfo"+info.mName);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Matches on _ID, so info.mId must come from insertDownloadInfo or readDownloadInfo. The
	 * result is true even when no row matched, because the count is only logged.
	 */
	public static boolean updateDownloadInfo(VideoDownloadInfo info) {
		boolean result = false;
		ContentValues values = toContentValues(info);
		try {
			SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
			String where = COLUMN_ID + " = ?";
			String[] whereArgs = new String[] { String.valueOf(info.mId) };
			int count;
			if (!(db instanceof SQLiteDatabase)) {
				count = db.update(TABLE_NAME, values, where, whereArgs);
			} else {
				count = NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, where, whereArgs);
			}
			Log.e("NewDownload", "count" + count + "info id " + info.mId);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The argument is compared with VIDEO_ID exactly, and all matching rows are removed. Returns
	 * true unless an exception is thrown, even when nothing was deleted.
	 */
	public static boolean deleteDownloadInfo(String info) {
		boolean result = false;
		try {
			SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
			int count;
			String where = COLUMN_VIDEO_ID + "=?";
			String[] whereArgs = new String[] { String.valueOf(info) };
			if (!(db instanceof SQLiteDatabase)) {
				count = db.delete(TABLE_NAME, where, whereArgs);
			} else {
				count = NBSSQLiteInstrumentation.delete(db, TABLE_NAME, where, whereArgs);
			}
			Log.e("NewDownload", "deleteDownloadInfo"+count);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static VideoDownloadInfo queryDownloadInfoByUrl(String vedioUrl) {
		VideoDownloadInfo info = null;
		try {
			Cursor cursor;
			String sql = "select * from " + TABLE_NAME + " where "
					+ COLUMN_VIDEO_URL + " = ?";
			String[] args = new String[] { String.valueOf(vedioUrl) };
			SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery(sql, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
			}
			// Only the first matching row is read, and with no ORDER BY SQLite decides which of
			// several rows sharing a URL comes first. Returns null when nothing matches or the
			// query throws.
			cursor.moveToFirst();
			info = (cursor.isAfterLast()) ? null : readDownloadInfo(cursor);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The total size is put only when it is positive, so an update keeps a stored total while the
	 * object still holds 0, and a new row leaves that column NULL. DATETIME and _ID are never
	 * written here.
	 */
	private static ContentValues toContentValues(VideoDownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, info.mName);
		values.put(COLUMN_VIDEO_URL, info.mVideoUrl);
		values.put(COLUMN_VIDEO_IMG_URL, info.mImageUrl);
		if (info.mTotalSize > 0)
			values.put(COLUMN_TOTAL_FILE_SIZE, info.mTotalSize);
		values.put(COLUMN_DOWNLOAD_SIZE, info.mDownloadSize);
		values.put(COLUMN_TYPE, info.mFlag);
		values.put(COLUMN_STATUS, info.mState);
		values.put(COLUMN_VIDEO_ID, info.mVideoId);
		values.put(COLUMN_LOCAL_PATH, info.mPath);
		values.put(COLUMN_M3U8_STR, info.mM3u8FileStr);
		values.put(COLUMN_VIDEO_QUALITY, info.mQuality);
		
		
		values.put(COLUMN_SOURCE_URL, info.mSourceUrl);
		values.put(COLUMN_PARSER_TYPE, info.mParseType);
		values.put(COLUMN_M3U8_INDEX, info.currentDownloadM3u8Index);
		values.put(COLUMN_M3U8_COUNT, info.downloadM3u8FileCount);
		return values;
	}

	/**
	 * Reads the row at the cursor's current position; the caller positions and closes the cursor.
	 */
	private static VideoDownloadInfo readDownloadInfo(Cursor cursor) {
		VideoDownloadInfo info = new VideoDownloadInfo();
		info.mId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
		info.mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		info.mVideoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_URL));
		info.mImageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_IMG_URL));
		info.mTotalSize = cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_FILE_SIZE));
		info.mDownloadSize = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_SIZE));
		info.mFlag = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
		info.mState = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
		info.mVideoId = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_ID));
		info.mPath = cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_PATH));
		info.mQuality = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_QUALITY));
		info.mM3u8FileStr= cursor.getString(cursor.getColumnIndex(COLUMN_M3U8_STR));
		// Progress is worked out from the two sizes just read, so those reads must stay above this
		// line.
		info.mProcess = DownloadProgress.calculateProgress(info.mDownloadSize, info.getmTotalSize(), info);
		
		info.mSourceUrl =  cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_URL));
		info.mParseType = cursor.getString(cursor.getColumnIndex(COLUMN_PARSER_TYPE));
		// If the count column is NULL or not a number, parseInt throws and neither field is set.
		// If only the index fails, the count is kept and the index keeps whatever
		// VideoDownloadInfo set it to.
		try{
			info.downloadM3u8FileCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_M3U8_COUNT)));
			info.currentDownloadM3u8Index = Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_M3U8_INDEX)));
		}catch (Exception e){

		}
		return info;
	}

	/**
	 * 查询所有下载任务
	 * 
	 * @return 所有下载记录
	 */
	public static VideoDownloadInfo[] queryAllDownloadInfos() {
		// Starting with an empty array means callers get a zero-length array, not null, when the
		// table is empty or the query throws before any row is read.
		VideoDownloadInfo[] array = new VideoDownloadInfo[0];
		int count = 0;
		int index = 0;
		try {
			Cursor cursor;
			// DATETIME is text and toContentValues never writes it, so the order is lexical, and
			// rows with NULL there come last in a descending sort.
			String sql = "select * from " + TABLE_NAME + " order by "
					+ COLUMN_DATETIME + " desc";
			SQLiteDatabase db = DownloadDbManager.getInstance().getDatabase();
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery(sql, null);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			}
			count = cursor.getCount();
			if (count <= 0) {
				cursor.close();
				return array;
			}
			// The array is sized from getCount, so each row fills one slot in cursor order.
			array = new VideoDownloadInfo[count];
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				array[index++] = readDownloadInfo(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("NewDownload", "getAllDownloadFileInfo"+array.length);
		return array;
	}

	/**
	 * Upsert keyed on VIDEO_ID: when an info's mVideoId already has a row, that row is updated in
	 * place; otherwise a row is inserted and info.mId receives the new id.
	 */
	public static boolean saveDownloadInfo(VideoDownloadInfo info) {
		boolean hasDownloadInfo = existsByVideoId(info);
		boolean result = false;
		if (hasDownloadInfo) {
			result =  updateDownloadInfoByVideoId(info);
		} else {
			result = insertDownloadInfo(info);
		}
		return result;
	}

	/**
	 * Prefix check: an id counts as present when any stored VIDEO_ID starts with it, so "abc" is
	 * reported present when only "abc123" is stored.
	 */
	public static boolean hasDownloadInfo(String videoId) {
		return existsByVideoIdPrefix(videoId);
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateSql() {
		return CREATE_TABLE_SQL;
	}

	
	
}
