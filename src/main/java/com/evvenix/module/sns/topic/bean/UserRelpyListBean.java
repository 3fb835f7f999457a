/*
 * Holds one page of the user's comments in data. Each UserReplyItemBean carries the comment
 * itself, the item it sits under and, for a reply, the comments it answers as nested CommentBean
 * objects. Every scalar field is text, so codes such as topic_type and parent_id are compared with
 * equals, and numbers are parsed before use. The nested parent_post and to_post are null until
 * set.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of the user's comments (competition.mycomments).
 */
public class UserRelpyListBean extends BaseBean {

    /**
     * Starts empty, so getData is non-null until setData is handed null; getData returns this list
     * itself, not a copy.
     */
    private ArrayList<UserReplyItemBean> data = new ArrayList<UserReplyItemBean>();

    public ArrayList<UserReplyItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<UserReplyItemBean> data) {
        this.data = data;
    }

    /**
     * One comment: id; content; create_time in seconds; sort (its place, the paging cursor); floor.
     * What it is on: topic_id / topic_title / topic_user_name, topic_type ("2" news, "6" match, else a
     * post), topic_status ("1" still there), related_id (the match of a match comment), game.
     * parent_id: the comment it answers ("0" none) with parent_post; to_post: the reply it answers;
     * post_last_id: "0" unless it is a post of a thread.
     */
    public static class UserReplyItemBean extends BaseBean {
        private String user_id;
        private String user_name;
        private String avatar_url;
        private String content;
        /**
         * Seconds as text: parse it and multiply by 1000 for a millisecond time, e.g. "1500000000"
         * becomes 1500000000000.
         */
        private String create_time;
        /**
         * Parse it before comparing, since as strings "9" sorts after "10".
         */
        private String sort;
        private String floor;
        private String game;
        private String topic_id;
        private String topic_title;
        private String topic_user_name;
        /**
         * Compare with "2".equals(topic_type) and "6".equals(topic_type); any other value, null
         * included, falls to a post.
         */
        private String topic_type;
        /**
         * Only "1" counts as still there, so null or any other value reads as gone.
         */
        private String topic_status;
        /**
         * Read together with topic_type: it names the match only when topic_type is "6".
         */
        private String related_id;
        /**
         * Compare with "0".equals(parent_id) rather than ==, which tests whether two String
         * objects are the same and can fail for equal text.
         */
        private String parent_id;
        /**
         * Compared with "0" by equals, as parent_id is.
         */
        private String post_last_id;
        /**
         * Null until set, so check it before reading it, even when parent_id names a comment.
         */
        private CommentBean parent_post;
        /**
         * Null until set, like parent_post; check it before reading it.
         */
        private CommentBean to_post;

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

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getTopic_title() {
            return topic_title;
        }

        public void setTopic_title(String topic_title) {
            this.topic_title = topic_title;
        }

        public String getTopic_user_name() {
            return topic_user_name;
        }

        public void setTopic_user_name(String topic_user_name) {
            this.topic_user_name = topic_user_name;
        }

        public String getTopic_type() {
            return topic_type;
        }

        public void setTopic_type(String topic_type) {
            this.topic_type = topic_type;
        }

        public String getTopic_status() {
            return topic_status;
        }

        public void setTopic_status(String topic_status) {
            this.topic_status = topic_status;
        }

        public String getRelated_id() {
            return related_id;
        }

        public void setRelated_id(String related_id) {
            this.related_id = related_id;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getPost_last_id() {
            return post_last_id;
        }

        public void setPost_last_id(String post_last_id) {
            this.post_last_id = post_last_id;
        }

        public CommentBean getParent_post() {
            return parent_post;
        }

        public void setParent_post(CommentBean parent_post) {
            this.parent_post = parent_post;
        }

        public CommentBean getTo_post() {
            return to_post;
        }

        public void setTo_post(CommentBean to_post) {
            this.to_post = to_post;
        }
    }
}
