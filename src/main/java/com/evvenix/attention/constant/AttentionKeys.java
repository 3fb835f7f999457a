/*
 * Supplies String constants naming a local table and its columns for followed entries. Most column
 * names line up with AttentionDataBean fields, and code that maps rows to beans depends on these
 * exact strings.
 */
package com.evvenix.attention.constant;

/***
 * 存储游戏与大神关注的数据库
 */
public class AttentionKeys {


    /**
     * Every query on followed entries must use this name so that all of them reach the same table.
     */
    public static final String TABLE_NAME = "esport_attention";
    /*关注数据库的主键ID*/
    public static final String KEY_ID = "id";
    /*游戏或者大神的focus_id*/
    public static final String KEY_ATTENTION_ID = "attention_id";

    /*游戏的简称*/
    public static final String KEY_GAME = "game";
    /*游戏的全称*/
    public static final String KEY_GAME_NAME = "game_name";
    /*关注的类型*/
    public static final String KEY_TYPE = "type";
    /*大神的logo图*/
    public static final String KEY_LOGO = "logo";
    /*游戏简称对应的 logo*/
    public static final String KEY_GAME_LOGO = "game_logo";
    /*大神的简称*/
    public static final String KEY_NAME = "name";
    /*是否关注*/
    public static final String KEY_IS_FOCUS = "is_focus";
    /*用户的ID 区别于不同账号*/
    public static final String KEY_USER_ID = "user_id";
}
