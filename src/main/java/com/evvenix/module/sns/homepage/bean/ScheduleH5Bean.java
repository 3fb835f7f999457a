package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

/**
 * The head of a stage's schedule page (competition.getcompschedulecontent): data is an HTML page.
 */
public class ScheduleH5Bean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
