/*
 * Carries a list of columns, each Columns entry describing one column. An entry holds its cover,
 * id, title, game names and logo, latest topic and latest article, counts, subscription state and
 * a nested ColumnNewsBean topic list. The same Columns type is the item type of
 * ColumnRecommendBean, so both responses share one column shape. Counts and times are kept as
 * Strings, so any arithmetic on them needs parsing first.
 */
package com.evvenix.attention.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ColumnSubcribedBean extends BaseBean {

    /**
     * Null until set. getColumns hands back this same list object, so changes made through it show
     * up here.
     */
    private ArrayList<Columns> columns;

    public ArrayList<Columns> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<Columns> columns) {
        this.columns = columns;
    }

    /**
     * Static, so entries can be created without an outer ColumnSubcribedBean. ColumnRecommendBean
     * builds its list from this type directly.
     */
    public static class Columns extends BaseBean {
        /*栏目封面*/
        String cover_url;
        /*栏目唯一标识*/
        String column_id;
        String title;
        /*游戏简称*/
        String game;
        String game_ch;

        String game_logo;
        /*该栏目最新更新的专题id*/
        String latest_topic_id;
        /*该栏目最新更新的专题标题*/
        String latest_topic_title;
        /*更新数*/
        String update_count;
        String desc;
        /*订阅数*/
        String subscribe_count;
        /*最新更新的文章ID*/
        private String latest_id;
        /*最新更新文章的时间*/
        private String latest_id_time;
        /**
         * Kept as a String like latest_id_time, with no parsing in this class.
         */
        private String subscribe_time;
        /*是否订阅过该栏目的标识*/
        private int user_subscribe;
        /**
         * Null until set. getTopic_list returns it as is, so callers must check for null before
         * iterating.
         */
        private List<ColumnNewsBean> topic_list;

        public String getGame_logo() {
            return game_logo;
        }

        public void setGame_logo(String game_logo) {
            this.game_logo = game_logo;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public String getColumn_id() {
            return column_id;
        }

        public void setColumn_id(String column_id) {
            this.column_id = column_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getGame_ch() {
            return game_ch;
        }

        public void setGame_ch(String game_ch) {
            this.game_ch = game_ch;
        }

        public String getLatest_topic_id() {
            return latest_topic_id;
        }

        public void setLatest_topic_id(String latest_topic_id) {
            this.latest_topic_id = latest_topic_id;
        }

        public String getLatest_topic_title() {
            return latest_topic_title;
        }

        public void setLatest_topic_title(String latest_topic_title) {
            this.latest_topic_title = latest_topic_title;
        }

        public String getUpdate_count() {
            return update_count;
        }

        public void setUpdate_count(String update_count) {
            this.update_count = update_count;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getSubscribe_count() {
            return subscribe_count;
        }

        public void setSubscribe_count(String subscribe_count) {
            this.subscribe_count = subscribe_count;
        }

        public List<ColumnNewsBean> getTopic_list() {
            return topic_list;
        }

        public void setTopic_list(List<ColumnNewsBean> topic_list) {
            this.topic_list = topic_list;
        }

        public String getLatest_id() {
            return latest_id;
        }

        public void setLatest_id(String latest_id) {
            this.latest_id = latest_id;
        }

        public String getLatest_id_time() {
            return latest_id_time;
        }

        public void setLatest_id_time(String latest_id_time) {
            this.latest_id_time = latest_id_time;
        }

        public String getSubscribe_time() {
            return subscribe_time;
        }

        public void setSubscribe_time(String subscribe_time) {
            this.subscribe_time = subscribe_time;
        }

        public int getUser_subscribe() {
            return user_subscribe;
        }

        public void setUser_subscribe(int user_subscribe) {
            this.user_subscribe = user_subscribe;
        }
    }
}
