/*
 * Holds the video home as a list of per-game blocks. Each HomeVideo carries the game's display
 * fields plus two lists: its categories as VideoCats and its newest articles as VideoTopics. The
 * two item types sit at the top level rather than nested in HomeVideo, and all lists start empty.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The video home (competition.hotvideos): one block per game, each with its video categories
 * and its newest video articles.
 */
public class HomeVideoBean extends BaseBean {

    /**
     * Empty by default, so a reply with no games gives an empty list rather than null.
     */
    private ArrayList<HomeVideo> data = new ArrayList<HomeVideo>();

    public ArrayList<HomeVideo> getData() {
        return data;
    }

    public void setData(ArrayList<HomeVideo> data) {
        this.data = data;
    }

    /**
     * A game's block: game (its name shown), game_alias (its key, e.g. "lol"), game_icon.
     */
    public static class HomeVideo extends BaseBean {
        private String game;
        /**
         * Use game_alias, not game, wherever a key is expected; game is display text.
         */
        private String game_alias;
        private String game_icon;
        /**
         * The two lists are independent: a category list may be empty while articles are present,
         * and the reverse.
         */
        private ArrayList<VideoCats> video_cats = new ArrayList<VideoCats>();
        private ArrayList<VideoTopics> video_topics = new ArrayList<VideoTopics>();

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getGame_alias() {
            return game_alias;
        }

        public void setGame_alias(String game_alias) {
            this.game_alias = game_alias;
        }

        public String getGame_icon() {
            return game_icon;
        }

        public void setGame_icon(String game_icon) {
            this.game_icon = game_icon;
        }

        public ArrayList<VideoCats> getVideo_cats() {
            return video_cats;
        }

        public void setVideo_cats(ArrayList<VideoCats> video_cats) {
            this.video_cats = video_cats;
        }

        public ArrayList<VideoTopics> getVideo_topics() {
            return video_topics;
        }

        public void setVideo_topics(ArrayList<VideoTopics> video_topics) {
            this.video_topics = video_topics;
        }
    }

    /**
     * A video category: id (sent as params[cat_id]), name, pic.
     */
    public static class VideoCats extends BaseBean {
        /**
         * Declares no id of its own; the id a category is sent with comes through BaseBean.
         */
        private String name;
        private String pic;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    /**
     * A video article: id (the topic), title, cover_image, good_count and comment_count as text.
     */
    public static class VideoTopics extends BaseBean {
        /**
         * Like its category sibling, the article's id is not declared here but inherited from
         * BaseBean.
         */
        private String title;
        private String cover_image;
        /**
         * Both counts are text, shown as given. Any arithmetic, such as adding a like locally,
         * needs Integer.parseInt first and must allow for null or non-numeric values.
         */
        private String good_count;
        private String comment_count;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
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
