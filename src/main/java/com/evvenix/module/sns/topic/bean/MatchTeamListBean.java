package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The teams of the older schedule's filter (competition.teamlist).
 */
public class MatchTeamListBean extends BaseBean {

    private ArrayList<MatchTeamListItemBean> data;

    public ArrayList<MatchTeamListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchTeamListItemBean> data) {
        this.data = data;
    }

    /**
     * One team: tid its id (a number), short_name the label shown.
     */
    public static class MatchTeamListItemBean extends BaseBean {
        private String tid;
        private String short_name;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

    }
}
