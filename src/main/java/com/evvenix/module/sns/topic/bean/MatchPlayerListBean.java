package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The players of the older schedule's filter (competition.playerlist).
 */
public class MatchPlayerListBean extends BaseBean {

    private ArrayList<MatchPlayerListItemBean> data;

    public ArrayList<MatchPlayerListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchPlayerListItemBean> data) {
        this.data = data;
    }

    /**
     * One player: pid its id (a number), player_name the label shown.
     */
    public static class MatchPlayerListItemBean extends BaseBean {
        private String pid;
        private String player_name;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getPlayer_name() {
            return player_name;
        }

        public void setPlayer_name(String player_name) {
            this.player_name = player_name;
        }

    }
}
