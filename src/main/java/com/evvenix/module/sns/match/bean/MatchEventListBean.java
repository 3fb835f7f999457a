package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The competitions of a game (competition.complist), for the schedule's competition filter.
 */
public class MatchEventListBean extends BaseBean {

    private ArrayList<MatchEventListItemBean> data = new ArrayList<MatchEventListItemBean>();

    public ArrayList<MatchEventListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchEventListItemBean> data) {
        this.data = data;
    }

    /**
     * comp_id: the competition, sent as params[competition_id]; comp_name: its name; user_id:
     * the competition's own page (its account).
     */
    public static class MatchEventListItemBean extends BaseBean {
        private String comp_id;
        private String comp_name;
        private String user_id;

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getComp_name() {
            return comp_name;
        }

        public void setComp_name(String comp_name) {
            this.comp_name = comp_name;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
