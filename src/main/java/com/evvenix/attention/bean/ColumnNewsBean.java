package com.evvenix.attention.bean;

import java.io.Serializable;

/**
 * One article of a column, as the column lists carry it in topic_list.
 */
public class ColumnNewsBean implements Serializable {
    private String topic_id;
    private String title;
    private String desc;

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
}
