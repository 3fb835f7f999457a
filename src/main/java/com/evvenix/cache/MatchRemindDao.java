/*
 * Static store of match start reminders in the matchredmine table of the NetCacheDbHelper
 * database. addRemind inserts a row only when the match id has none yet. isRemind reads the
 * is_remind flag of that match's rows, and removeRemind deletes them. Each call asks the single
 * helper instance for a writable or readable handle through AppContext's context, rather than
 * using the helper's cached database.
 */
package com.evvenix.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvenix.base.AppContext;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class MatchRemindDao {

    /**
     * The private constructor leaves only the static methods for use.
     */
    private MatchRemindDao() {

    }

    public static SQLiteDatabase getWritableDb() {
        return NetCacheDbHelper.getInstance(AppContext.getInstance().getContext()).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDb() {
        return NetCacheDbHelper.getInstance(AppContext.getInstance().getContext()).getReadableDatabase();
    }

    /**
     * 设置开赛提醒
     */
    public static boolean addRemind(String matchId, String remindTime) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            // A null id or time returns false before the table is touched.
            if (matchId == null || remindTime == null) {
                return false;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("match_id", matchId);
                cv.put("remind_time", remindTime);
                // New reminders are always stored with is_remind set to "1".
                cv.put("is_remind", "1");
                Cursor cursor = null;
                try {
                    String sql = "SELECT * FROM matchredmine WHERE match_id = ?";
                    String[] params = new String[]{
                            matchId};

                    if (!(db instanceof SQLiteDatabase)) {
                        cursor = db.rawQuery(sql, params);
                    } else {
                        cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, params);
                    }
                    if (cursor == null) {
                        return false;
                    }
                    int count = cursor.getCount();
                    // Any existing row for the match, whatever its is_remind value, blocks the
                    // insert and returns false.
                    if (count > 0) {
                        // 认为不需要插入
                        return false;
                    }

                } catch (Exception e) {
                    // A failed lookup is only logged; the insert below still runs.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                long msg = -1;
                if (!(db instanceof SQLiteDatabase)) {
                    msg = db.insert("matchredmine", "", cv);
                } else {
                    msg = NBSSQLiteInstrumentation.insert(db, "matchredmine", "", cv);
                }
                // NetCacheDbHelper's shared connection stays open: CacheDao goes on using it.
                // insert returns -1 on failure, so true means a row was added.
                if (msg != -1) {
                    return true;
                }

            }
        }
        return false;

    }

    /**
     * 查看是否有提醒
     */
    public static boolean isRemind(String matchId) {
        Cursor cursor = null;
        boolean isRemind = false;
        try {
            String sql = "select * from matchredmine where match_id = ?";
            String[] params = new String[]{matchId};
            SQLiteDatabase db = getReadableDb();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, params);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, params);
            }
            if (cursor != null) {
                // The last row read decides the result: "0" means off, and any other value, null
                // included, means on. No rows gives false.
                while (cursor.moveToNext()) {
                    if ("0".equals(cursor.getString(cursor.getColumnIndex("is_remind")))) {
                        isRemind = false;
                    } else {
                        isRemind = true;
                    }
                }
            }
            return isRemind;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query throws, returning whatever the loop had set so far.
        return isRemind;

    }

    /**
     * 取消开赛提醒
     */
    public static void removeRemind(String matchId) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            if (!(db instanceof SQLiteDatabase)) {
                // Deletes every row for the match instead of setting is_remind to "0", so isRemind
                // then returns false and addRemind can add the match again.
                db.delete("matchredmine", "match_id=?", new String[]{matchId});
            } else {
                NBSSQLiteInstrumentation.delete(db, "matchredmine", "match_id=?", new String[]{matchId});
            }
        }

    }

}
