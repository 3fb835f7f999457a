package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The teams of a competition (competition.teamlist), for the schedule's team filter. id is sent
 * as params[team_id]; short_name is shown.
 */
public class MatchTeamListBean extends BaseBean {

    private ArrayList<MatchTeamListItemBean> data = new ArrayList<MatchTeamListItemBean>();

    public ArrayList<MatchTeamListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchTeamListItemBean> data) {
        this.data = data;
    }

    public static class MatchTeamListItemBean extends BaseBean {
        private String short_name;

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }
    }
}
