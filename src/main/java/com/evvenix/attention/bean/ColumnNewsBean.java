package com.evvenix.attention.bean;

import java.io.Serializable;

/**
 * One article of a column, as the column lists carry it in topic_list: create_time in seconds
 * (also the paging cursor of a column's list), cover_url (may be empty), has_video "1" when it
 * holds a video, good_count and comment_count as text.
 */
public class ColumnNewsBean implements Serializable {
    private String topic_id;
    private String title;
    private String desc;
    private String create_time;
    private String cover_url;
    private String has_video;
    private String good_count;
    private String comment_count;

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getHas_video() {
        return has_video;
    }

    public void setHas_video(String has_video) {
        this.has_video = has_video;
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
