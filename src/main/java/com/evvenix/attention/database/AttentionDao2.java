/*
 * Keeps the locally cached follow records in the esport_attention table of the database opened by
 * AttentionDbHelper. After checking its input, each read or write method calls openDb, which
 * reuses one static SQLiteDatabase handle and reopens it only when it is null or closed. It then
 * runs its statement and ends with closeDb, which leaves the handle open. Writes map
 * AttentionDataBean getters onto table columns, and reads rebuild beans or AttentionKey triples
 * from cursor rows. Exceptions inside the try blocks are printed and become a false result or a
 * partly filled list instead of being thrown.
 */
package com.evvenix.attention.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.AppHolder;
import com.evvenix.attention.bean.AttentionDataBean;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class AttentionDao2 {

    /**
     * Created when the class is first loaded, so AppHolder must already hold a Context by then.
     * Because getInstance returns the single helper, this DAO and RemindDao work on the same
     * attention.db file.
     */
    private static AttentionDbHelper dbHelper = AttentionDbHelper.getInstance(AppHolder.getInstance().getContext());
    /**
     * Shared handle cached by openDb. closeDb neither clears nor closes it, so after the first
     * open every method reuses this one connection.
     */
    private static SQLiteDatabase database;

    /**
     * 获取可写数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * 获取可读数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * A handle found closed is replaced with a fresh writable one, so callers never need to reopen
     * it themselves.
     */
    public static void openDb() {
        if (database == null || !database.isOpen()) {
            database = getWritableDb();
        }
    }

    /**
     * Every method calls this in its finally block, so any closing added here would run after each
     * operation and force openDb to reopen the database every time.
     */
    public static void closeDb() {
        // 数据库连接保持打开，此处不做处理
    }

    /**
     * Adds one bean as a new row. The id comes from the autoincrement key, so inserting the same
     * bean twice gives two rows. Returns false for null data; otherwise returns true once the
     * insert call returns without throwing.
     */
    public static boolean insert(AttentionDataBean data) {
        boolean success = false;
        if (data == null) {
            return success;
        }
        openDb();
        if (database != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("attention_id", data.getFocus_id());
                cv.put("game", data.getGame());
                cv.put("game_name", data.getGame_name());
                cv.put("name", data.getName());
                cv.put("type", data.getRole_type());
                cv.put("logo", data.getLogo());
                cv.put("game_logo", data.getGame_logo());
                cv.put("is_focus", data.getIs_focus());
                cv.put("user_id", data.getUser_id());
                // database is non-null and typed SQLiteDatabase here, so this negated test is
                // false and the NBSSQLiteInstrumentation wrapper runs the insert. The same holds
                // for every such test below.
                if (!(database instanceof SQLiteDatabase)) {
                    database.insert("esport_attention", "", cv);
                } else {
                    NBSSQLiteInstrumentation.insert(database, "esport_attention", "", cv);
                }
                success = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb();
            }
        }
        return success;
    }

    /**
     * Inserts the whole list inside one transaction. If any row throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back every row of this call. A null or empty list
     * returns before the database is opened.
     */
    public static void insertAll(List<AttentionDataBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        openDb();
        if (database != null) {
            database.beginTransaction();
            try {
                AttentionDataBean data = null;
                for (int i = 0; i < dataList.size(); i++) {
                    data = dataList.get(i);
                    // NULL fills the autoincrement id column. With no column list, the nine
                    // placeholders must follow the column order of CREATE_ATTENTION_TABLE:
                    // attention_id, game, game_name, name, type, logo, game_logo, is_focus,
                    // user_id. If a column is added to the table, this statement fails for every
                    // row.
                    database.execSQL("INSERT INTO esport_attention VALUES(NULL, ?, ?,?, ?, ?, ?, ?, ?, ?)", new Object[]{data.getFocus_id(), data.getGame(), data.getGame_name(), data.getName(), data.getRole_type(), data.getLogo(),
                            data.getGame_logo(), data.getIs_focus(), data.getUser_id()});
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Must run even after an exception, or the shared connection would stay inside an
                // open transaction for the next caller.
                database.endTransaction();
                closeDb();
            }
        }
    }

    /**
     * Removes every row for all users. There is no try block, so an SQLite exception propagates to
     * the caller.
     */
    public static void deleteAll() {
        openDb();
        if (database != null) {
            if (!(database instanceof SQLiteDatabase)) {
                database.delete("esport_attention", null, null);
            } else {
                NBSSQLiteInstrumentation.delete(database, "esport_attention", null, null);
            }
        }
        closeDb();
    }

    /**
     * Removes only rows where focus id, role type and game all match, so the same id under another
     * type or game is kept. Returns true whenever a handle exists, however many rows matched.
     * Exceptions are not caught here.
     */
    public static boolean delete(AttentionDataBean data) {
        if (data == null) {
            return false;
        }
        openDb();
        if (database != null) {
            if (!(database instanceof SQLiteDatabase)) {
                database.delete("esport_attention", "attention_id=? and type=? and game=?", new String[]{data.getFocus_id(), data.getRole_type(), data.getGame()});
            } else {
                NBSSQLiteInstrumentation.delete(database, "esport_attention", "attention_id=? and type=? and game=?", new String[]{data.getFocus_id(), data.getRole_type(), data.getGame()});
            }

            closeDb();
            return true;
        }

        return false;
    }

    public static boolean deleteByUserId(String userId) {
        boolean success = false;
        // Null and empty ids both return false before the database is opened, so this call never
        // deletes rows whose user_id is empty.
        if (userId == null || TextUtils.isEmpty(userId)) {
            return success;
        }
        openDb();
        if (database != null) {
            try {
                // execSQL returns nothing, so success only means no exception was thrown; deleting
                // zero rows still counts as success.
                database.execSQL("DELETE FROM esport_attention where user_id=?", new String[]{userId});
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb();
            }
        }

        return success;
    }

    /**
     * Matches the same three columns as delete, but takes raw values, and only focusId is checked
     * for null. A null type or game is bound as SQL NULL, and since NULL = NULL is not true in
     * SQL, such a call deletes nothing.
     */
    public static boolean deleteByAttention(String focusId, String type, String game) {
        boolean success = false;
        if (focusId == null) {
            return success;
        }
        openDb();
        if (database != null) {
            try {
                database.execSQL("DELETE FROM esport_attention where attention_id=? and type=? and game=?", new String[]{focusId, type, game});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb();
            }
            success = true;
        }

        return success;
    }

    /**
     * Returns null only when no handle could be obtained. Otherwise it returns a list covering
     * every user: empty for an empty table, and holding only the rows read before the exception if
     * one occurs mid-scan.
     */
    public static List<AttentionKey> getAttentionKeys() {
        List<AttentionKey> keys = null;
        openDb();
        if (database != null) {
            keys = new ArrayList<AttentionKey>();

            Cursor cursor = null;
            String sql = null;
            try {
                sql = "select * from esport_attention";

                cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, null) : NBSSQLiteInstrumentation.rawQuery(database, sql, null);


                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for an unknown name and getString(-1) throws.
                    // Renaming a schema column without updating these strings therefore ends the
                    // scan in the catch block.
                    String game = cursor.getString(cursor.getColumnIndex("game"));
                    String focusId = cursor.getString(cursor.getColumnIndex("attention_id"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // The constructor takes game first, then focus id, then type.
                    AttentionKey attentionKey = new AttentionKey(game, focusId, type);
                    // AttentionKey defines no toString, so this logs the default class name and
                    // hash code, not the field values.
                    Log.e("AttentionDBTask", attentionKey.toString());
                    keys.add(attentionKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                closeDb();
            }

        }
        return keys;
    }

    /**
     * Filters on the type column across all users. Android rejects a null bind value with an
     * exception, so a null type reaches the catch block and yields an empty list.
     */
    public static List<AttentionDataBean> queryByType(String type) {
        List<AttentionDataBean> attentionList = null;
        openDb();
        if (database != null) {
            attentionList = new ArrayList<AttentionDataBean>();

            Cursor cursor = null;
            String sql = null;
            try {
                sql = "select * from esport_attention where type = ?";
                String[] args = {type};
                cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(database, sql, args);


                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("attention_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String game = cursor.getString(cursor.getColumnIndex("game"));
                    String game_name = cursor.getString(cursor.getColumnIndex("game_name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    String game_logo = cursor.getString(cursor.getColumnIndex("game_logo"));
                    String roleType = cursor.getString(cursor.getColumnIndex("type"));
                    int isFocus = cursor.getInt(cursor.getColumnIndex("is_focus"));
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    // The constructor takes focus id first and name seventh, after game_logo.
                    // Keeping this argument order is what puts each column into the right field.
                    AttentionDataBean attention = new AttentionDataBean(id, game, game_name, roleType, logo, game_logo, name, isFocus, userId);
                    Log.e("AttentionDBTask", attention.toString());
                    attentionList.add(attention);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                closeDb();
            }
        }
        return attentionList;
    }


    /**
     * Only checks whether moveToNext finds a first row. A null userId is rejected as a bind value,
     * and that exception, like any other, leaves the result false.
     */
    public static boolean existsByUserId(String userId) {
        boolean exists = false;
        openDb();
        if (database != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM esport_attention where user_id=?";
                String[] args = {userId};
                cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(database, sql, args);


                if (cursor.moveToNext()) {
                    exists = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDb();
            }

        }
        return exists;
    }

    /**
     * DISTINCT collapses duplicates, so each user id appears once. Rows with a NULL user_id add a
     * single null entry.
     */
    public static List<String> getDistinctUserIds() {
        List<String> userIds = null;
        openDb();
        if (database != null) {
            userIds = new ArrayList<String>();

            Cursor cursor = null;
            try {
                cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery("select distinct user_id from esport_attention", null) : NBSSQLiteInstrumentation.rawQuery(database, "select distinct user_id from esport_attention", null);
                String userId;
                while (cursor.moveToNext()) {
                    userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    userIds.add(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                closeDb();
            }

        }
        return userIds;
    }

    /**
     * Uses the same row mapping as queryByType but with no filter, so every user and type is
     * returned. The result is null only when no handle could be obtained.
     */
    public static List<AttentionDataBean> getAllAttentions() {
        List<AttentionDataBean> attentionList = null;
        openDb();
        if (database != null) {
            attentionList = new ArrayList<AttentionDataBean>();

            Cursor cursor = null;
            String sql = null;
            try {
                sql = "select * from esport_attention";
                cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, null) : NBSSQLiteInstrumentation.rawQuery(database, sql, null);


                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("attention_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String game = cursor.getString(cursor.getColumnIndex("game"));
                    String game_name = cursor.getString(cursor.getColumnIndex("game_name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    String game_logo = cursor.getString(cursor.getColumnIndex("game_logo"));
                    String roleType = cursor.getString(cursor.getColumnIndex("type"));
                    int isFocus = cursor.getInt(cursor.getColumnIndex("is_focus"));
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    AttentionDataBean attention = new AttentionDataBean(id, game, game_name, roleType, logo, game_logo, name, isFocus, userId);
                    Log.e("AttentionDBTask", attention.toString());
                    attentionList.add(attention);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                closeDb();
            }
        }
        return attentionList;
    }

    /**
     * Names a row by the three columns that delete and deleteByAttention match on: game, attention
     * id and type. It has no equals or hashCode, so two keys with equal fields are different
     * objects in collections.
     */
    public static class AttentionKey {
        private String game;
        private String attentionId;
        private String type;

        public AttentionKey() {
        }

        public AttentionKey(String game, String focusId, String type) {
            this.game = game;
            this.attentionId = focusId;
            this.type = type;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getAttentionId() {
            return attentionId;
        }

        public void setAttentionId(String attentionId) {
            this.attentionId = attentionId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
