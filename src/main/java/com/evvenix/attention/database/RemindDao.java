/*
 * Records match reminders in the matchredmine table of the shared attention.db, getting the handle
 * from AttentionDbHelper's singleton on each call instead of caching it. addRemind writes a row
 * only when the match has none yet. hasRemind reads the is_remind flag back, and deleteRemind
 * removes every row for a match. Times are stored as the given strings, with no parsing.
 */
package com.evvenix.attention.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvenix.AppHolder;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class RemindDao {
    /**
     * The class offers only static methods.
     */
    private RemindDao() {

    }

    /**
     * 获取可写数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getWritableDb() {
        return AttentionDbHelper.getInstance(AppHolder.getInstance().getContext()).getWritableDatabase();
    }

    /**
     * 获取可读数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getReadableDb() {
        return AttentionDbHelper.getInstance(AppHolder.getInstance().getContext()).getReadableDatabase();
    }

    /**
     * 添加提醒，此处只保存信息到数据库
     *
     * @param matchId 赛程id
     * @param time    提醒时间
     * @return 是否添加成功
     */
    public static boolean addRemind(String matchId, String time) {
        SQLiteDatabase database = getWritableDb();
        if (database != null) {
            // A null matchId or time returns false without writing.
            if (matchId != null && time != null) {
                ContentValues values = new ContentValues();
                values.put("match_id", matchId);
                values.put("remind_time", time);
                // is_remind is stored as the string "1"; hasRemind treats any value other than "0"
                // as set.
                String remind = "1";
                values.put("is_remind", remind);
                Cursor c = null;
                try {
                    String sql = "SELECT * FROM matchredmine WHERE match_id = ?";
                    c = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, new String[]{matchId}) : NBSSQLiteInstrumentation.rawQuery(database, sql, new String[]{matchId});
                    if (null == c) {
                        return false;
                    }

                    // Any existing row for the match blocks the insert and returns false, even one
                    // whose is_remind is "0". So this method never adds a second row for a match.
                    // The finally block still closes the cursor on these early returns.
                    if (c.getCount() > 0) {
                        return false;
                    }
                } catch (Exception e) {
                    // If the lookup throws, the exception is only printed and the insert below
                    // still runs.
                    e.printStackTrace();
                } finally {
                    if (null != c) {
                        c.close();
                    }
                }
                // insert reports failure by returning -1 instead of throwing, so only a real row
                // id gives true.
                if ((!(database instanceof SQLiteDatabase) ? database.insert("matchredmine", "", values) : NBSSQLiteInstrumentation.insert(database, "matchredmine", "", values)) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No matching row gives false. With several rows for one match, each pass overwrites result,
     * so the last row read decides. A null is_remind counts as set, because only "0" means off.
     */
    public static boolean hasRemind(String match_id) {
        boolean result = false;
        Cursor cursor = null;
        String sql = null;
        try {
            sql = "select * from matchredmine where match_id = ?";
            String[] args = {match_id};

            SQLiteDatabase database = getReadableDb();
            cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(database, sql, args);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String is_remind = cursor.getString(cursor
                            .getColumnIndex("is_remind"));
                    if ("0".equals(is_remind)) {
                        result = false;
                    } else {
                        result = true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        }
        return result;
    }

    /**
     * Deletes every row for the match, not just one. The affected row count is discarded, so
     * callers learn nothing about what was removed.
     */
    public static void deleteRemind(String matchId) {
        SQLiteDatabase database = getWritableDb();
        if (database != null) {
            if (!(database instanceof SQLiteDatabase)) {
                database.delete("matchredmine", "match_id=?", new String[]{matchId});
            } else {
                NBSSQLiteInstrumentation.delete(database, "matchredmine", "match_id=?", new String[]{matchId});
            }
        }
    }
}
