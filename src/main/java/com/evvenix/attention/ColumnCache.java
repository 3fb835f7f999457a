/*
 * Keeps the subscribed columns in the esport_column table and mirrors them in an in-memory map
 * keyed first by game and then by column id. The singleton fills the map from a full table read
 * when it is created. Each write method changes the table first and then the map: inserts, deletes
 * and latest-marker updates patch single entries, while saveColumns rebuilds the whole map after
 * its transaction. Map changes lock on the map object itself. containsColumn answers from memory,
 * and toJsonString serialises the map.
 */
package com.evvenix.attention;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppHolder;
import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.attention.database.AttentionDbHelper;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnCache {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed cache to
     * other threads.
     */
    private static volatile ColumnCache instance;
    /**
     * Field initialisers run before the constructor body, so the helper is ready when
     * buildMemoryMap queries the table.
     */
    private AttentionDbHelper dbHelper = AttentionDbHelper.getInstance(AppHolder
            .getInstance().getContext());
    /**
     * Game name to (column id to column); only entries whose game and column id are both non-empty
     * are ever stored.
     */
    private Map<String, Map<String, ColumnSubcribedBean.Columns>> columnMap;

    private ColumnCache() {
        // The first getInstance call therefore reads the whole table on the calling thread.
        columnMap = buildMemoryMap();
    }

    public static ColumnCache getInstance() {
        if (instance == null) {
            synchronized (ColumnCache.class) {
                if (instance == null) {
                    instance = new ColumnCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a null bean or any exception. Only the first topic is stored, in the
     * Topic_* columns. The result is true once the insert call returns without throwing, whatever
     * row id it returns.
     */
    public boolean insertColumn(ColumnSubcribedBean.Columns columnsBean) {
        boolean result = false;
        if (columnsBean != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("column_id", columnsBean.getColumn_id());
                    values.put("game", columnsBean.getGame());
                    values.put("game_logo", columnsBean.getGame_logo());
                    values.put("title", columnsBean.getTitle());
                    values.put("subscribe_count", columnsBean.getSubscribe_count());
                    values.put("desc", columnsBean.getDesc());
                    values.put("cover_url", columnsBean.getCover_url());
                    values.put("update_count", columnsBean.getUpdate_count());
                    if (columnsBean.getTopic_list() != null
                            && columnsBean.getTopic_list().size() > 0) {
                        ColumnNewsBean newsBean = columnsBean.getTopic_list().get(0);
                        values.put("Topic_topic_id", newsBean.getTopic_id());
                        values.put("Topic_title", newsBean.getTitle());
                        values.put("Topic_desc", newsBean.getDesc());
                    }
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.insert(db, "esport_column", "",
                                values);
                    } else {
                        db.insert("esport_column", "", values);
                    }

                    // Memory is patched only after the insert returns, so an exception leaves the
                    // map as it was.
                    putToMemory(columnsBean);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * removeFromMemory(null) empties the whole map; if the delete throws, that line is skipped and
     * the map keeps its entries.
     */
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.delete(db, "esport_column", null, null);
                } else {
                    db.delete("esport_column", null, null);
                }
                removeFromMemory(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both column id and game must be non-empty, otherwise nothing happens and false is returned.
     * True means the calls did not throw, not that a matching row existed.
     */
    public boolean deleteColumn(ColumnSubcribedBean.Columns columnsBean) {
        boolean result = false;
        if (columnsBean != null && !TextUtils.isEmpty(columnsBean.getGame())
                && !TextUtils.isEmpty(columnsBean.getColumn_id())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.delete(db, "esport_column", "column_id=? and game=?", new String[]{columnsBean
                                .getColumn_id(), columnsBean.getGame()});
                    } else {
                        db.delete("esport_column", "column_id=? and game=?", new String[]{columnsBean
                                .getColumn_id(), columnsBean.getGame()});
                    }

                    removeFromMemory(columnsBean);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null only when no database is available; if reading fails partway, the rows read so
     * far are returned.
     */
    public ColumnRecommendBean queryAllColumns() {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ColumnRecommendBean bean = null;
        if (db != null) {
            bean = new ColumnRecommendBean();
            bean.setData(new ArrayList<ColumnSubcribedBean.Columns>());
            try {
                if (db instanceof SQLiteDatabase) {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * " +
                            "from esport_column", null);
                } else {
                    cursor = db.rawQuery("select * from esport_column", null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ColumnSubcribedBean.Columns columns = new ColumnSubcribedBean.Columns();
                        columns.setTopic_list(new ArrayList<ColumnNewsBean>());
                        columns.setColumn_id(cursor.getString(cursor
                                .getColumnIndex("column_id")));
                        columns.setGame(cursor.getString(cursor.getColumnIndex("game")));
                        columns.setGame_logo(cursor.getString(cursor
                                .getColumnIndex("game_logo")));
                        columns.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        columns.setSubscribe_count(cursor.getString(cursor
                                .getColumnIndex("subscribe_count")));
                        columns.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        columns.setCover_url(cursor.getString(cursor
                                .getColumnIndex("cover_url")));
                        columns.setUpdate_count(cursor.getString(cursor
                                .getColumnIndex("update_count")));
                        ColumnNewsBean newsBean = new ColumnNewsBean();
                        newsBean.setTopic_id(cursor.getString(cursor
                                .getColumnIndex("Topic_topic_id")));
                        newsBean.setTitle(cursor.getString(cursor
                                .getColumnIndex("Topic_title")));
                        newsBean.setDesc(cursor.getString(cursor
                                .getColumnIndex("Topic_desc")));
                        // Only updateLatest writes these two columns; insertColumn and saveColumns
                        // never set them.
                        columns.setLatest_id(cursor.getString(cursor
                                .getColumnIndex("latest_id")));
                        columns.setLatest_id_time(cursor.getString(cursor
                                .getColumnIndex("latest_id_time")));
                        // Added even when the row's Topic_* columns are null, so every column
                        // comes back with exactly one topic.
                        columns.getTopic_list().add(newsBean);
                        bean.getData().add(columns);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bean;
    }

    /**
     * Upserts a batch in one transaction, matching existing rows on column_id and game. A null or
     * empty list does nothing. Update values leave out latest_id and latest_id_time, so stored
     * read markers survive an update.
     */
    public void saveColumns(List<ColumnSubcribedBean.Columns> columns) {
        if (columns != null && columns.size() != 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    // If any row throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls back the whole batch.
                    db.beginTransaction();
                    for (ColumnSubcribedBean.Columns columnsBean : columns) {
                        ContentValues values = new ContentValues();
                        values.put("game", columnsBean.getGame());
                        values.put("game_logo", columnsBean.getGame_logo());
                        values.put("title", columnsBean.getTitle());
                        values.put("subscribe_count", columnsBean.getSubscribe_count());
                        values.put("desc", columnsBean.getDesc());
                        values.put("cover_url", columnsBean.getCover_url());
                        values.put("update_count", columnsBean.getUpdate_count());
                        if (columnsBean.getTopic_list() != null && columnsBean.getTopic_list().size() > 0) {
                            ColumnNewsBean newsBean = columnsBean.getTopic_list().get(0);
                            values.put("Topic_topic_id", newsBean.getTopic_id());
                            values.put("Topic_title", newsBean.getTitle());
                            values.put("Topic_desc", newsBean.getDesc());
                        }

                        // existsColumn returns false for an empty column id or game, so such a
                        // bean takes the insert branch.
                        if (existsColumn(columnsBean)) {
                            if (db instanceof SQLiteDatabase) {
                                NBSSQLiteInstrumentation.update(db, "esport_column", values, "column_id=? " +
                                        "and game=?", new String[]{columnsBean.getColumn_id(), columnsBean.getGame()});
                            } else {
                                db.update("esport_column", values, "column_id=? and game=?", new String[]{columnsBean.getColumn_id(), columnsBean.getGame()});
                            }

                        } else {
                            // Needed only for inserts; updates match on column_id in the where
                            // clause.
                            values.put("column_id", columnsBean.getColumn_id());
                            if (db instanceof SQLiteDatabase) {
                                NBSSQLiteInstrumentation.insert(db, "esport_column", "", values);
                            } else {
                                db.insert("esport_column", "", values);
                            }

                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    // Rebuilt in finally, so the map follows the table after a commit or a
                    // rollback. Clearing and refilling the same object keeps the lock object and
                    // references from getColumnMap valid.
                    synchronized (columnMap) {
                        Map<String, Map<String, ColumnSubcribedBean.Columns>> newMap = buildMemoryMap();
                        columnMap.clear();
                        columnMap.putAll(newMap);
                    }
                }
            }
        }
    }

    /**
     * True when a row with this column id and game exists; a null bean, empty keys, no database or
     * a query error give false.
     */
    public boolean existsColumn(ColumnSubcribedBean.Columns columnsBean) {
        boolean result = false;
        if (columnsBean != null
                && !TextUtils.isEmpty(columnsBean.getColumn_id())
                && !TextUtils.isEmpty(columnsBean.getGame())) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (db != null) {
                try {
                    if (db instanceof SQLiteDatabase) {
                        cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM esport_column " +
                                "where column_id=? and " +
                                "game=?", new String[]{columnsBean.getColumn_id(), columnsBean.getGame()});
                    } else {
                        cursor = db.rawQuery("SELECT * FROM esport_column " +
                                "where column_id=? and " +
                                "game=?", new String[]{columnsBean.getColumn_id(), columnsBean.getGame()});
                    }

                    if (cursor != null && cursor.moveToNext()) {
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the newest seen item and resets update_count to "0". Nothing happens unless latestId
     * and latestTime are both non-empty. The bean and map change only when at least one row was
     * updated, so a column not in the table is not added to memory.
     */
    public void updateLatest(ColumnSubcribedBean.Columns column, String latestId, String latestTime) {
        if (column != null && !TextUtils.isEmpty(latestId) && !TextUtils.isEmpty(latestTime)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("latest_id", latestId);
                    values.put("latest_id_time", latestTime);
                    values.put("update_count", "0");
                    int result = 0;
                    if (db instanceof SQLiteDatabase) {
                        result = NBSSQLiteInstrumentation.update(db, "esport_column", values, "column_id=? " +
                                "and game=?", new String[]{column.getColumn_id(), column.getGame()});
                    } else {
                        result = db.update("esport_column", values, "column_id=? " +
                                "and game=?", new String[]{column.getColumn_id(), column.getGame()});
                    }

                    if (result > 0) {
                        column.setLatest_id(latestId);
                        column.setLatest_id_time(latestTime);

                        putToMemory(column);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the shared map itself, the object the write methods lock on, so later changes show
     * through.
     */
    public Map<String, Map<String, ColumnSubcribedBean.Columns>> getColumnMap() {
        if (columnMap == null) {
            columnMap = buildMemoryMap();
        }
        return columnMap;
    }

    /**
     * Answers from memory without a query; false for a null bean or empty keys.
     */
    public boolean containsColumn(ColumnSubcribedBean.Columns column) {
        if (column != null && !TextUtils.isEmpty(column.getGame())
                && !TextUtils.isEmpty(column.getColumn_id())) {
            if (columnMap != null) {
                Map<String, ColumnSubcribedBean.Columns> columnsMap = columnMap.get((column.getGame()));
                if (columnsMap != null) {
                    return columnsMap.containsKey(column.getColumn_id());
                }
            }
        }
        return false;
    }

    /**
     * Adds or replaces the column under its game, creating the inner map on first use. The
     * caller's bean itself is stored, so later changes to it appear in the map.
     */
    private void putToMemory(ColumnSubcribedBean.Columns column) {
        if (column != null && !TextUtils.isEmpty(column.getGame())
                && !TextUtils.isEmpty(column.getColumn_id())) {
            synchronized (columnMap) {
                Map<String, ColumnSubcribedBean.Columns> columnsMap = columnMap.get((column.getGame()));
                if (columnsMap == null) {
                    columnsMap = new HashMap<String, ColumnSubcribedBean.Columns>();
                    columnMap.put(column.getGame(), columnsMap);
                }
                columnsMap.put(column.getColumn_id(), column);
            }
        }
    }

    /**
     * A null argument clears every game. Otherwise one id is removed and an emptied inner map
     * stays, which toJsonString then writes as a game with an empty array.
     */
    private void removeFromMemory(ColumnSubcribedBean.Columns column) {
        if (column == null) {
            synchronized (columnMap) {
                columnMap.clear();
            }
        } else if (!TextUtils.isEmpty(column.getGame())
                && !TextUtils.isEmpty(column.getColumn_id())) {
            synchronized (columnMap) {
                Map<String, ColumnSubcribedBean.Columns> columnsMap = columnMap.get((column.getGame()));
                if (columnsMap != null) {
                    columnsMap.remove(column.getColumn_id());
                }
            }
        }
    }

    /**
     * Rows with an empty game or column id are skipped; for a repeated (game, column id) pair the
     * later row wins. A null read gives an empty map.
     */
    private Map<String, Map<String, ColumnSubcribedBean.Columns>> buildMemoryMap() {
        Map<String, Map<String, ColumnSubcribedBean.Columns>> newMap = new HashMap<String, Map<String, ColumnSubcribedBean.Columns>>();
        ColumnRecommendBean bean = queryAllColumns();
        if (bean != null && bean.getData() != null) {
            for (ColumnSubcribedBean.Columns column : bean.getData()) {
                String game = column.getGame();
                String columnId = column.getColumn_id();
                if (!TextUtils.isEmpty(game) && !TextUtils.isEmpty(columnId)) {
                    Map<String, ColumnSubcribedBean.Columns> columnsMap = newMap.get((game));
                    if (columnsMap == null) {
                        columnsMap = new HashMap<String, ColumnSubcribedBean.Columns>();
                        newMap.put(game, columnsMap);
                    }
                    columnsMap.put(columnId, column);
                }
            }
        }
        return newMap;
    }

    /**
     * Writes one object per game mapping it to an array of {id, latest_id, latest_id_time}, with
     * empty markers written as "0". Example: game lol holding column 7 never read gives
     * [{"lol":[{"id":"7","latest_id":"0","latest_id_time":"0"}]}], key order aside. Holding the
     * map's lock keeps the write methods out during iteration. An exception ends the loop, and
     * whatever was built is returned.
     */
    public String toJsonString() {
        JSONArray jsonArray = new JSONArray();
        try {
            synchronized (getColumnMap()) {
            for (String game : getColumnMap().keySet()) {
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                // Fetches the same map again through the singleton; the local name hides the
                // field.
                Map<String, ColumnSubcribedBean.Columns> columnMap = ColumnCache.getInstance()
                        .getColumnMap().get(game);
                for (String column_id : columnMap.keySet()) {
                    ColumnSubcribedBean.Columns column = columnMap.get(column_id);
                    JSONObject object = new JSONObject();
                    object.put("id", column.getColumn_id());
                    object.put("latest_id", TextUtils.isEmpty(column.getLatest_id()) ? "0" : column.getLatest_id());
                    object.put("latest_id_time", TextUtils.isEmpty(column.getLatest_id_time()) ? "0" : column.getLatest_id_time());
                    array.add(object);
                }
                jsonObject.put(game, array);
                jsonArray.add(jsonObject);
            }
            }
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }

}
