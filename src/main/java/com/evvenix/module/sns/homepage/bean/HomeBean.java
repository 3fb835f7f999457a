/*
 * Holds the reply for an account's page as one HomeType under data, which carries who the account
 * is, whether and how often it is followed, the ordered tab keys and the games it belongs to as
 * Games entries. Every class here only stores what it is given through getters and setters, and
 * nothing is computed, checked or defaulted beyond the empty lists.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The page of a followable account (competition.userhome): a competition, team, player or
 * anchor, with the tabs its page shows.
 */
public class HomeBean extends BaseBean {

    /**
     * Stays null until set, unlike the lists below, so a reader must check it before touching any
     * page field.
     */
    private HomeType data;

    public HomeType getData() {
        return data;
    }

    public void setData(HomeType data) {
        this.data = data;
    }

    /**
     * user_id: the account; role_type: 1 competition, 2 team, 3 player, 4 anchor; role_id: the
     * competition/team/player it stands for and role_game its game; focus: how many follow it;
     * is_focus "1" when the user follows it. tabs: the page's tabs in order, from "dynamic",
     * "news", "video", "match", "phase", "team", "player", "desc". super_game / super_subid:
     * the game and sub-forum its dynamic tab posts to.
     */
    public static class HomeType extends BaseBean {
        private String user_id;
        private String name;
        private String logo;
        private String short_desc;
        /**
         * An int, so a missing role reads as 0, which is none of the four roles listed above.
         */
        private int role_type;
        private String role_id;
        private String role_game;
        /**
         * focus is a count kept as an int, while is_focus is text. Testing whether the user
         * follows means comparing is_focus with the string "1", and a null is_focus then reads as
         * not following.
         */
        private int focus;
        private String is_focus;
        private String super_game;
        private String super_subid;
        /**
         * Starts as an empty list, so a page with no tabs gives size 0 rather than null unless
         * setTabs is later handed null. The list's order is the order the tabs are shown in.
         */
        private ArrayList<String> tabs = new ArrayList<String>();
        /**
         * Also starts empty, so an account tied to no game yields an empty list.
         */
        private ArrayList<Games> games = new ArrayList<Games>();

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

        public String getShort_desc() {
            return short_desc;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public int getRole_type() {
            return role_type;
        }

        public void setRole_type(int role_type) {
            this.role_type = role_type;
        }

        public String getRole_id() {
            return role_id;
        }

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public String getRole_game() {
            return role_game;
        }

        public void setRole_game(String role_game) {
            this.role_game = role_game;
        }

        public int getFocus() {
            return focus;
        }

        public void setFocus(int focus) {
            this.focus = focus;
        }

        public String getIs_focus() {
            return is_focus;
        }

        public void setIs_focus(String is_focus) {
            this.is_focus = is_focus;
        }

        public String getSuper_game() {
            return super_game;
        }

        public void setSuper_game(String super_game) {
            this.super_game = super_game;
        }

        public String getSuper_subid() {
            return super_subid;
        }

        public void setSuper_subid(String super_subid) {
            this.super_subid = super_subid;
        }

        public ArrayList<String> getTabs() {
            return tabs;
        }

        /**
         * Keeps the given list itself rather than a copy, so later changes made through the
         * caller's reference show here too. setGames does the same.
         */
        public void setTabs(ArrayList<String> tabs) {
            this.tabs = tabs;
        }

        public ArrayList<Games> getGames() {
            return games;
        }

        public void setGames(ArrayList<Games> games) {
            this.games = games;
        }

        /**
         * A game the account belongs to.
         */
        public static class Games extends BaseBean {
            /**
             * All three are free text with no check, and each reads null if never set.
             */
            private String game;
            private String game_name;
            private String game_logo;

            public String getGame() {
                return game;
            }

            public void setGame(String game) {
                this.game = game;
            }

            public String getGame_name() {
                return game_name;
            }

            public void setGame_name(String game_name) {
                this.game_name = game_name;
            }

            public String getGame_logo() {
                return game_logo;
            }

            public void setGame_logo(String game_logo) {
                this.game_logo = game_logo;
            }
        }
    }
}
