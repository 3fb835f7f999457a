package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * A news tag: id (sent as params[tagId]) and name.
 */
public class TopicLabelBean extends BaseBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
