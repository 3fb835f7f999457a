package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * Search results of one kind (competition.search with params[type]).
 */
public class SearchKeywordBean extends BaseBean {

    private ArrayList<SearchKeywordData> data = new ArrayList<SearchKeywordData>();

    public ArrayList<SearchKeywordData> getData() {
        return data;
    }

    public void setData(ArrayList<SearchKeywordData> data) {
        this.data = data;
    }

    /**
     * One result: id (a post) or user_id (a competition, team, player or anchor page), user_name and
     * avatar (the name and picture shown), content (the matching text).
     */
    public static class SearchKeywordData extends BaseBean {
        private String user_id;
        private String user_name;
        private String avatar;
        private String content;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
