/*
 * Holds a post's state in data: the user's like flag together with the like and comment counts,
 * both counts kept as text.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * A post's counts after an action or a refresh (topic.getdynamic, news.getdynamic).
 */
public class TopicActionBean extends BaseBean {

    /**
     * Null until set, so check it before reading the counts.
     */
    private TopicAction data;

    public TopicAction getData() {
        return data;
    }

    public void setData(TopicAction data) {
        this.data = data;
    }

    /**
     * had_good: whether the user liked it; good_count and comment_count as text.
     */
    public static class TopicAction extends BaseBean {
        private boolean had_good;
        /**
         * Text, so parse it before arithmetic: "7" plus one is 8 only after Integer.parseInt.
         */
        private String good_count;
        private String comment_count;

        /**
         * The getter keeps the field's name rather than isHad_good; it returns false unless set.
         */
        public boolean had_good() {
            return had_good;
        }

        public void setHad_good(boolean had_good) {
            this.had_good = had_good;
        }

        public String getGood_count() {
            return good_count;
        }

        public void setGood_count(String good_count) {
            this.good_count = good_count;
        }

        public String getComment_count() {
            return comment_count;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }
    }
}
