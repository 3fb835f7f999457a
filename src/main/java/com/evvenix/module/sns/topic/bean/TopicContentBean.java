package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * A post or news article with its content (competition.gettopicbyid, dynamic.getbyid).
 */
public class TopicContentBean extends BaseBean {

    private TopicBean data;

    public TopicBean getData() {
        return data;
    }

    public void setData(TopicBean data) {
        this.data = data;
    }
}
