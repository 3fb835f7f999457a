/*
 * Holds a list of GameItemBean entries and exposes it through the ListBean methods for size, item
 * lookup and the whole list, all of which read the one data field. The list starts empty rather
 * than null, so size and lookup work before any data is set. Each item carries several strings
 * plus two flags with defaults.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

public class GameListBean extends ListBean<GameListBean.GameItemBean, GameListBean> {

    /**
     * Starts as an empty list, so getSize returns 0 and getItem returns null until setData
     * supplies entries.
     */
    private ArrayList<GameItemBean> data = new ArrayList<GameListBean.GameItemBean>();

    public ArrayList<GameItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameItemBean> data) {
        this.data = data;
    }

    @Override
    public void addNewData(GameListBean newBean) {

    }

    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public void addOldData(GameListBean oldBean) {

    }

    @Override
    public GameItemBean getItem(int pos) {
        // On an empty list this returns null instead of throwing; when entries exist, pos must be
        // between 0 and getSize() - 1, or ArrayList throws IndexOutOfBoundsException.
        return data.size() > 0 ? data.get(pos) : null;
    }

    @Override
    public List<GameItemBean> getItemList() {
        // Returns the live list, not a copy, so edits made through it change this bean.
        return data;
    }

    public static class GameItemBean extends BaseBean {

        private boolean is_showed_animated;
        /**
         * Defaults to 1; none of the constructors sets it, so it stays 1 until setIs_new changes
         * it.
         */
        private int is_new = 1;
        private String game;
        private String logo;
        private String full_name;
        private String fav;
        private String desc;

        public boolean is_showed_animated() {
            return is_showed_animated;
        }

        public void setIs_showed_animated(boolean is_showed_animated) {
            this.is_showed_animated = is_showed_animated;
        }

        public GameItemBean() {
        }

        /**
         * Leaves desc null and both flags at their defaults; the five-argument form below also
         * sets desc.
         */
        public GameItemBean(String game, String logo, String full_name, String fav) {
            this.game = game;
            this.logo = logo;
            this.full_name = full_name;
            this.fav = fav;
        }

        public GameItemBean(String game, String logo, String full_name, String fav, String desc) {
            this.game = game;
            this.logo = logo;
            this.full_name = full_name;
            this.fav = fav;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getIs_new() {
            return is_new;
        }

        public void setIs_new(int is_new) {
            this.is_new = is_new;
        }

        public String getFav() {
            return fav;
        }

        public void setFav(String fav) {
            this.fav = fav;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }
    }
}
