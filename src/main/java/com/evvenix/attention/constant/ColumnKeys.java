/*
 * Supplies String constants naming a local table of columns and its columns. Most of them echo
 * ColumnSubcribedBean.Columns field names, so rows map to those entries by these exact strings.
 */
package com.evvenix.attention.constant;

/***
 * 栏目表
 */
public class ColumnKeys {

    public static final String TABLE_NAME = "esport_column";

    public static final String KEY_ID = "id";
    /*栏目唯一标识*/
    public static final String KEY_COLUMN_ID = "column_id";
    /*游戏简称*/
    public static final String KEY_GAME = "game";
    /*游戏logo*/
    public static final String KEY_GAME_LOGO = "game_logo";

    public static final String KEY_TITLE = "title";
    /*订阅数*/
    public static final String KEY_SUBSCRIBE_COUNT = "subscribe_count";

    /**
     * desc is an SQL keyword, so raw SQL that uses this column name needs it quoted.
     */
    public static final String KEY_DESC = "desc";
    /*栏目封面*/
    public static final String KEY_COVER_URL = "cover_url";
    /*更新数*/
    public static final String KEY_UPDATE_COUNT = "update_count";
    /*栏目列表的专题ID*/
    public static final String KEY_TOPIC_ID = "Topic_topic_id";
    /*栏目列表的专题标题*/
    public static final String KEY_TOPIC_TITLE = "Topic_title";
    /*栏目列表的专题描述*/
    public static final String KEY_TOPIC_DESC = "Topic_desc";
    /*最新更新的文章ID*/
    public static final String KEY_LATEST_ID = "latest_id";
    /*最新更新的文章id的时间*/
    public static final String KEY_LATEST_ID_TIME = "latest_id_time";
}
