/*
 * Holds the article list for an account's page: data is a list of the nested MatchNewsBean, one
 * per article, empty until filled. The nested class shares its simple name with the top-level
 * MatchNewsBean in the same package, so code outside must write MatchMainNewsBean.MatchNewsBean to
 * reach this one.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The news on an account's page (competition.usernews), newest first.
 */
public class MatchMainNewsBean extends BaseBean {

    private ArrayList<MatchNewsBean> data = new ArrayList<MatchNewsBean>();

    public ArrayList<MatchNewsBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchNewsBean> data) {
        this.data = data;
    }

    /**
     * An article: id (the topic), game, title, subtitle, logo (its picture), publish_time in seconds,
     * comments (how many), has_video 1 when it holds a video.
     */
    public static class MatchNewsBean extends BaseBean {
        /**
         * The article's id is not declared here; it is inherited from BaseBean.
         */
        private String game;
        private String title;
        private String subtitle;
        private String logo;
        /**
         * Seconds as text, so turn it into a number before formatting a date; for example, "60" is
         * 60000 ms.
         */
        private String publish_time;
        private String comments;
        /**
         * Defaults to 0, which reads as no video; comments, unlike this field, is text.
         */
        private int has_video;

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public int getHas_video() {
            return has_video;
        }

        public void setHas_video(int has_video) {
            this.has_video = has_video;
        }
    }
}
