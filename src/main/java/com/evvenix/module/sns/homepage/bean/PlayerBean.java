/*
 * Holds the players listed on an account's page as PlayerObject entries, each giving the player's
 * page id, name and picture.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The players on an account's page (competition.homeplayerlist).
 */
public class PlayerBean extends BaseBean {

    /**
     * Empty by default, so a page with no players gives an empty list, not null.
     */
    private ArrayList<PlayerObject> data = new ArrayList<PlayerObject>();

    public ArrayList<PlayerObject> getData() {
        return data;
    }

    public void setData(ArrayList<PlayerObject> data) {
        this.data = data;
    }

    /**
     * A player: user_id is the player's own page.
     */
    public static class PlayerObject extends BaseBean {
        /**
         * The only link to the player here is user_id; the item declares no separate player id of
         * its own.
         */
        private String user_id;
        private String name;
        private String logo;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}
