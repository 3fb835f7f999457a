package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The players of a competition or team (competition.playerlist), for the schedule's player
 * filter. id is sent as params[player_id]; name is shown.
 */
public class MatchPlayerListBean extends BaseBean {

    private ArrayList<MatchPlayerListItemBean> data = new ArrayList<MatchPlayerListItemBean>();

    public ArrayList<MatchPlayerListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchPlayerListItemBean> data) {
        this.data = data;
    }

    public static class MatchPlayerListItemBean extends BaseBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
