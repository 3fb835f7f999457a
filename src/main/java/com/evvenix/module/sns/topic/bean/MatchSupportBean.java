package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * The reply to a team support of the older schedule (competition.ding): data the team's
 * supporters after it.
 */
public class MatchSupportBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
