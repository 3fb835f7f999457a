/*
 * Holds the teams listed on an account's page as TeamList entries, each giving the team's page id,
 * short name and logo.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The teams on an account's page (competition.hometeamlist).
 */
public class TeamBean extends BaseBean {

    /**
     * Empty by default, so a page with no teams gives an empty list, not null.
     */
    private ArrayList<TeamList> data = new ArrayList<TeamList>();

    public ArrayList<TeamList> getData() {
        return data;
    }

    public void setData(ArrayList<TeamList> data) {
        this.data = data;
    }

    /**
     * A team: user_id is the team's own page.
     */
    public static class TeamList extends BaseBean {
        private String user_id;
        private String short_name;
        /**
         * Named logo_url here, while PlayerBean names its picture logo, so read the right getter
         * for each.
         */
        private String logo_url;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }
    }
}
