/*
 * Holds the video articles for an account's page: data lists Videos entries, and each carries its
 * own list of Video items from which a cover is taken. Every list starts empty, so iteration needs
 * no null check unless a setter was given null.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The video articles on an account's page (competition.supersubjectlist), newest first.
 */
public class VideoBean extends BaseBean {

    private ArrayList<Videos> data = new ArrayList<Videos>();

    public ArrayList<Videos> getData() {
        return data;
    }

    public void setData(ArrayList<Videos> data) {
        this.data = data;
    }

    /**
     * A video article: id (the topic), title, content (its summary), publish_time in seconds,
     * comment_count, videos (the first one's cover is shown).
     */
    public static class Videos extends BaseBean {
        /**
         * game is stored as given; the article's id is inherited from BaseBean rather than
         * declared here.
         */
        private String game;
        private String title;
        private String content;
        /**
         * Seconds as text, like the other beans' publish_time, so parse it before formatting; for
         * example, "120" is 120000 ms.
         */
        private String publish_time;
        private String comment_count;
        /**
         * Starts empty, so reading the first cover must check videos.isEmpty() first; an article
         * without videos would otherwise throw on get(0).
         */
        private ArrayList<Video> videos = new ArrayList<Video>();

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        public String getComment_count() {
            return comment_count;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }

        public ArrayList<Video> getVideos() {
            return videos;
        }

        public void setVideos(ArrayList<Video> videos) {
            this.videos = videos;
        }

        /**
         * A video of the article: image_url its cover.
         */
        public static class Video extends BaseBean {
            /**
             * Null when the reply gives no cover.
             */
            private String image_url;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }
    }
}
