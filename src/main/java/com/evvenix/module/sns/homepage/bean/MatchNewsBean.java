package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The news of a match (competition.matchnews): articles about it, newest first.
 */
public class MatchNewsBean extends BaseBean {

    private ArrayList<MatchNewsItemBean> data = new ArrayList<MatchNewsItemBean>();

    public ArrayList<MatchNewsItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchNewsItemBean> data) {
        this.data = data;
    }

    /**
     * id: the article (topic id); title.
     */
    public static class MatchNewsItemBean extends BaseBean {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
