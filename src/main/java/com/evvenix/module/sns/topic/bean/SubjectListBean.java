/*
 * Holds a list of subjects in data. Each SubjectBean carries a subject's text and cover, its post
 * count and two flags for where it is shown, and SubjectFullBean reuses SubjectBean for a single
 * subject.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * Discussion subjects (dynamic.getfrontdynamictopic, dynamic.gethotdynamictopic).
 */
public class SubjectListBean extends BaseBean {

    /**
     * Starts empty, so getData is non-null until setData is handed null.
     */
    private ArrayList<SubjectBean> data = new ArrayList<SubjectBean>();

    public ArrayList<SubjectBean> getData() {
        return data;
    }

    public void setData(ArrayList<SubjectBean> data) {
        this.data = data;
    }

    /**
     * A subject: id, title, desc, cover_url, join_count (how many posts).
     */
    public static class SubjectBean extends BaseBean {
        private String title;
        private String desc;
        private String cover_url;
        /**
         * Post count as text; parse it before doing arithmetic, e.g. "120" plus one post gives 121
         * only after Integer.parseInt.
         */
        private String join_count;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public String getJoin_count() {
            return join_count;
        }

        public void setJoin_count(String join_count) {
            this.join_count = join_count;
        }

        /** hot: listed among the hot subjects; front: shown with the front-page badge. */
        private boolean hot;
        private boolean front;

        /**
         * Both flags are primitives that default to false, so a subject the reply leaves unmarked
         * is neither hot nor front.
         */
        public boolean isHot() {
            return hot;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        public boolean isFront() {
            return front;
        }

        public void setFront(boolean front) {
            this.front = front;
        }
    }
}
