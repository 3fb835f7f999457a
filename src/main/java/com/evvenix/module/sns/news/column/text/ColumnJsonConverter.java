/*
 * Builds the JSON strings that group columns by game. Each group is an object keyed by game name
 * whose value is an array of column entries. Two methods group a ColumnRecommendBean's list in
 * place, and subscribedToJson walks the grouping already held in ColumnCache. The three instance
 * methods append to the single resultArray created in the constructor and never clear it. A second
 * call on the same instance therefore also returns the groups from earlier calls. columnsToJson is
 * static and independent of that state.
 */
package com.evvenix.module.sns.news.column.text;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;

import java.util.List;
import java.util.Map;

public class ColumnJsonConverter {

    // 最终生成的JSON结果数组
    private JSONArray resultArray;
    /**
     * A fresh array per instance; a new converter is needed for each independent result.
     */
    public ColumnJsonConverter() {
        resultArray = new JSONArray();
    }

    /**
     * 将推荐栏目数据列表转换为按游戏分组的JSON字符串
     */
    public String toJsonWithRecommendGroups(ColumnRecommendBean columnBean) {
        // A null bean or null data list throws inside the try, so the method only logs and returns
        // whatever the array holds at that point, possibly "[]".
        try {
            for (int i = 0; i < columnBean.getData().size(); i++) {
                JSONObject gameGroup = new JSONObject();
                JSONArray columnsArray = new JSONArray();
                ColumnSubcribedBean.Columns currentColumn = columnBean.getData().get(i);
                JSONObject currentObj = new JSONObject();
                currentObj.put("id", currentColumn.getColumn_id());
                // Missing latest_id and latest_id_time values are sent as "0" rather than omitted.
                currentObj.put("latest_id", TextUtils.isEmpty(currentColumn.getLatest_id()) ? "0" : currentColumn.getLatest_id());
                currentObj.put("latest_id_time", TextUtils.isEmpty(currentColumn.getLatest_id_time()) ? "0" : currentColumn.getLatest_id_time());
                columnsArray.add(currentObj);
                // Starts at i so that the current column is compared with itself. The column_id
                // check skips it, and it also skips any later entry with the same game and the
                // same id. Such a duplicate stays in the list and later forms a second group under
                // the same game key.
                for (int j = i; j < columnBean.getData().size(); j++) {
                    if (j < 0) {
                        j = 0;
                    }
                    ColumnSubcribedBean.Columns laterColumn = columnBean.getData().get(j);

                    // 检查游戏名称是否相同且不是当前栏目
                    if (currentColumn.getGame().equals(laterColumn.getGame()) &&
                            !currentColumn.getColumn_id().equals(laterColumn.getColumn_id())) {

                        // 创建后续栏目的JSON对象
                        JSONObject laterObj = new JSONObject();
                        laterObj.put("id", laterColumn.getColumn_id());
                        laterObj.put("latest_id", TextUtils.isEmpty(laterColumn.getLatest_id()) ? "0" : laterColumn.getLatest_id());
                        laterObj.put("latest_id_time", TextUtils.isEmpty(laterColumn.getLatest_id_time()) ? "0" : laterColumn.getLatest_id_time());

                        // 添加到临时数组并从原列表移除
                        columnsArray.add(laterObj);
                        // Removing a merged column means the outer loop never starts a group from
                        // it, which modifies the caller's list. For example, [A(g1,c1), B(g2,c2),
                        // C(g1,c3)] gives [{g1:[c1,c3]}, {g2:[c2]}] and leaves the list as [A, B].
                        columnBean.getData().remove(j);
                        j--; // 调整索引以抵消列表大小的变化
                    }
                }

                // 将当前游戏的所有栏目数组添加到结果中
                gameGroup.put(currentColumn.getGame(), columnsArray);
                // Groups appear in the order of each game's first occurrence in the list.
                resultArray.add(gameGroup);
            }

        } catch (Exception e) {
            Log.e("wtu","异常==="+e.toString());
        }
        // 转换为JSON字符串并返回
        String jsonString = resultArray.toString();
        Log.e("wtu","jsonArrayName====="+jsonString);
        return jsonString;
    }


    /**
     * 将推荐栏目数据列表转换为按游戏分组的JSON字符串
     */
    public String toGroupedJson(ColumnRecommendBean columnBean) {
        // Only a null bean returns an empty string; failures inside the loop still return the JSON
        // array.
        if (columnBean == null) {
            return "";
        }
        try {
            for (int i = 0; i < columnBean.getData().size(); i++) {
                JSONObject gameGroup = new JSONObject();
                JSONArray columnsArray = new JSONArray();
                ColumnSubcribedBean.Columns currentColumn = columnBean.getData().get(i);
                JSONObject currentObj = new JSONObject();
                currentObj.put("id", currentColumn.getColumn_id());
                columnsArray.add(currentObj);
                // Unlike toJsonWithRecommendGroups, this starts after the current entry and
                // ignores column_id, so a repeated column is merged into its game's group. Entries
                // carry only the id.
                for (int j = i + 1; j < columnBean.getData().size(); j++) {
                    if (j < 0) {
                        j = 0;
                    }
                    ColumnSubcribedBean.Columns laterColumn = columnBean.getData().get(j);
                    // 检查游戏名称是否相同
                    if (currentColumn.getGame().equals(laterColumn.getGame())) {
                        JSONObject laterObj = new JSONObject();
                        laterObj.put("id", laterColumn.getColumn_id());

                        // 添加到临时数组并从原列表移除
                        columnsArray.add(laterObj);
                        // The index goes back by one so that the element shifted into slot j is
                        // still examined.
                        columnBean.getData().remove(j);
                        j--; // 调整索引以抵消列表大小的变化
                    }
                }

                // 将当前游戏的所有栏目数组添加到结果中
                gameGroup.put(currentColumn.getGame(), columnsArray);
                resultArray.add(gameGroup);
            }

        } catch (Exception e) {
            Log.e("wtu","异常==="+e.toString());
        }
        // 转换为JSON字符串并返回
        String jsonString = resultArray.toString();
        return jsonString;
    }

    /**
     * 将缓存中的栏目数据转换为按游戏分组的JSON字符串
     */

    public String subscribedToJson() {
        try {
        // Holds the cache map's monitor for the whole walk, so writers that lock the same map
        // cannot change it partway through.
        synchronized (ColumnCache.getInstance().getColumnMap()) {
        for (String key : ColumnCache.getInstance().getColumnMap().keySet()) {
            Log.i("wtuaaaa","Key = " + key);
            JSONObject gameGroup = new JSONObject();
            // Each outer value is itself a map of column keys to columns, and the cast is
            // unchecked. A value of another type fails here and ends the walk through the catch
            // below, leaving only the groups built so far.
            Map<String, ColumnSubcribedBean.Columns> columnMap = (Map) ColumnCache.getInstance().getColumnMap().get(key);
            JSONArray columnsArray = new JSONArray();
            for(String cKey : columnMap.keySet()) {
                ColumnSubcribedBean.Columns column = columnMap.get(cKey);
                JSONObject laterObj = new JSONObject();
                laterObj.put("id", column.getColumn_id());
                laterObj.put("latest_id", TextUtils.isEmpty(column.getLatest_id()) ? "0" : column.getLatest_id());
                laterObj.put("latest_id_time", TextUtils.isEmpty(column.getLatest_id_time()) ? "0" : column.getLatest_id_time());
                columnsArray.add(laterObj);
            }
            // 将当前游戏的所有栏目数组添加到结果中
            gameGroup.put(key, columnsArray);
            resultArray.add(gameGroup);
        }
        }
        } catch (Exception e) {
            Log.i("wtu","转JSON异常===="+e.toString());
        }
        // 转换为JSON字符串并返回
        String jsonString = resultArray.toString();
        Log.e("wtu","jsonArrayName====="+jsonString);
        return jsonString;
    }


    /**
     * 将栏目列表转换为JSON字符串
     *
     * @param list 栏目列表
     * @return JSON字符串
     */
    public static String columnsToJson(List<ColumnSubcribedBean.Columns> list) {
        // A null list gives an empty string, while an empty list gives "[]".
        if (list == null) {
            return "";
        }

        JSONArray array = new JSONArray();
        for (ColumnSubcribedBean.Columns column : list) {
            JSONObject obj = new JSONObject();
            obj.put("game", column.getGame());
            obj.put("column_id", column.getColumn_id());
            array.add(obj);
        }

        // Each entry carries only game and column_id, in list order, with no grouping.
        return array.toJSONString();
    }

}
