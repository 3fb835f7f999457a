package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The news tags of a game (tag.list), in tab order.
 */
public class TopicLabelListBean extends BaseBean {

    private ArrayList<TopicLabelBean> data = new ArrayList<TopicLabelBean>();

    public ArrayList<TopicLabelBean> getData() {
        return data;
    }

    public void setData(ArrayList<TopicLabelBean> data) {
        this.data = data;
    }
}
