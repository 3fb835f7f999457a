package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The stages of a competition (competition.compschedule): each opens its own schedule page.
 */
public class MatchScheduleBean extends BaseBean {

    private ArrayList<MatchScheduleListBean> data = new ArrayList<MatchScheduleListBean>();

    public ArrayList<MatchScheduleListBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchScheduleListBean> data) {
        this.data = data;
    }

    /**
     * A stage: id (sent as params[phase_id]), name, status 0 not started, 1 playing, 2 finished.
     */
    public static class MatchScheduleListBean extends BaseBean {
        private String name;
        private int status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
