/*
 * Key-value cache kept in the cache table of the shared NetCacheDbHelper database. Each row holds
 * a value string and its write time in milliseconds. putCache deletes and then inserts, so there
 * is one row per key. getCacheWithin only returns values younger than a given age, while
 * removeCache deletes by key pattern and clearCache deletes everything. Every method swallows
 * exceptions, so failures show up as null results or silently skipped writes.
 */
package com.evvenix.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evvenix.support.component.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Date;

public class CacheDao {
	public static String getCacheWithin(String key,int inSeconds,Context context) {
		String ret = null;
		Cursor cursor = null;
		if (key != null) {
			SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
			try {
				// Each call is dispatched on db's runtime type: a SQLiteDatabase goes through
				// NBSSQLiteInstrumentation, anything else calls its own method. The same pattern
				// repeats through this file.
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(NetCacheDbHelper.TABLE_CACHE, new String[] {"value", "time" }, "_id = ?", new String[] { key }, null, null, null);
				} else {
					cursor = NBSSQLiteInstrumentation.query(db, NetCacheDbHelper.TABLE_CACHE, new String[] {"value", "time" }, "_id = ?", new String[] { key }, null, null, null);
				}
				if (cursor != null && cursor.moveToNext()) {
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					Date now = new Date();
					// The value is fresh if written within inSeconds; e.g. time 1,000,000 with
					// inSeconds 60 stays valid up to 1,060,000 ms. The 1000L keeps the product in
					// long arithmetic, so large ages do not overflow int.
					if (now.getTime() <= time + inSeconds * 1000L) {
						ret = cursor.getString(cursor.getColumnIndex("value"));
					} else {
						ret = null;
					}
				} else {
					ret = null;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}
	public static String getCache(String key,Context context) {
		String ret = null;
		Cursor cursor = null;
		if (key != null) {
			try {
				SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.query(NetCacheDbHelper.TABLE_CACHE, new String[] { "value", "time" }, "_id = ?", new String[] { key }, null, null, null);
				} else {
					cursor = NBSSQLiteInstrumentation.query(db, NetCacheDbHelper.TABLE_CACHE, new String[] { "value", "time" }, "_id = ?", new String[] { key }, null, null, null);
				}

				// Ignores the time column. With no matching row, getString throws and the empty
				// catch swallows it, so a missing key yields null.
				cursor.moveToFirst();
				ret = cursor.getString(cursor.getColumnIndex("value"));

			} catch (final Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	public static void putCache(final String key, final String cache,Context context) {
		// A null or empty key or value is ignored, so an empty string is never cached.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(cache)) {
			SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
			try {
				ContentValues cacheCv = new ContentValues();
				cacheCv.put("_id", key);
				cacheCv.put("value", cache);
				cacheCv.put("time", new Date().getTime());
				if (!(db instanceof SQLiteDatabase)) {
					// Deleting the old row first lets the insert pass the _id primary key, giving
					// replace-on-write with a fresh timestamp.
					db.delete(NetCacheDbHelper.TABLE_CACHE, "_id = ?", new String[] { key });
				} else {
					NBSSQLiteInstrumentation.delete(db, NetCacheDbHelper.TABLE_CACHE, "_id = ?", new String[] { key });
				}

				if (!(db instanceof SQLiteDatabase)) {
					db.insert(NetCacheDbHelper.TABLE_CACHE, "", cacheCv);
				} else {
					NBSSQLiteInstrumentation.insert(db, NetCacheDbHelper.TABLE_CACHE, "", cacheCv);
				}


			} catch (Exception e) {
			}
		}
	}
	public static void removeCache(final String key,Context context){
		if (!TextUtils.isEmpty(key)) {
			SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
			try{
				ContentValues cacheCv = new ContentValues();
				cacheCv.put("_id", key);
				int count = -1;
				if (!(db instanceof SQLiteDatabase)) {
					// LIKE with % on both sides matches the key as a substring, so removing "a"
					// also deletes "abc" and "ba"; any % or _ inside the key acts as a wildcard.
					count = db.delete(NetCacheDbHelper.TABLE_CACHE, "_id like ?", new String[]{"%" + key + "%"});
				} else {
					count = NBSSQLiteInstrumentation.delete(db, NetCacheDbHelper.TABLE_CACHE, "_id like ?", new String[]{"%" + key + "%"});
				}
				Logger.log("deleteCache :" + key + ",count:" + count);
				
			}catch(Exception e){
					
			}
		}
	}
	public static void clearCache(Context context){
		SQLiteDatabase db = NetCacheDbHelper.getInstance(context).getDatabase();
		try {
			if (!(db instanceof SQLiteDatabase)) {
				// A null where clause deletes every row of the cache table; the status and
				// matchredmine tables are left as they are.
				db.delete(NetCacheDbHelper.TABLE_CACHE, null, null);
			} else {
				NBSSQLiteInstrumentation.delete(db, NetCacheDbHelper.TABLE_CACHE, null, null);
			}
		} catch (final Exception e) {
		}
	}
}
