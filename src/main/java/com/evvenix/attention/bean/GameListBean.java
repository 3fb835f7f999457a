/*
 * Serves a list of GameItemBean entries as a ListBean page, each entry describing one selectable
 * game: short name, logo, full name, fav, desc and display flags. The list starts empty rather
 * than null, so getSize, getItem and getItemList work on a fresh instance without null checks.
 */
package com.evvenix.attention.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

public class GameListBean extends ListBean<GameListBean.GameItemBean,GameListBean> {

    /**
     * Initialised to an empty list, which is why getSize calls data.size() without a null guard.
     */
    private ArrayList<GameItemBean> data = new ArrayList<>();

    public ArrayList<GameItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameItemBean> data) {
        this.data = data;
    }
    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public GameItemBean getItem(int position) {
        // Only the empty case is guarded. With two items, position 0 returns the first item, while
        // position 2 throws IndexOutOfBoundsException.
        return (data.size()>0)?data.get(position):null;
    }

    @Override
    public List<GameItemBean> getItemList() {
        return data;
    }



    @Override
    public void addNewData(GameListBean data) {

    }

    @Override
    public void addOldData(GameListBean data) {

    }

    public static class GameItemBean extends BaseBean {
        private String game;
        private String logo;
        private String full_name;
        /**
         * No constructor touches it, so every new item starts at "1" until setShow_in_match
         * changes it.
         */
        private String show_in_match ="1";
        private String fav;
        private String desc;
        /**
         * Defaults to 1 for every constructor. Only setIs_new changes it.
         */
        private int is_new = 1;
        /**
         * Starts false and changes only through setIs_showed_animated.
         */
        private boolean is_showed_animated;

        public GameItemBean() {
        }

        /**
         * Sets only full_name and logo. game, fav and desc stay null.
         */
        public GameItemBean(String full_name, String logo) {
            this.full_name = full_name;
            this.logo = logo;
        }

        /**
         * Same as the five-argument constructor below except that desc stays null.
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


        public boolean is_showed_animated() {
            return is_showed_animated;
        }

        public void setIs_showed_animated(boolean is_showed_animated) {
            this.is_showed_animated = is_showed_animated;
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

        public String getShow_in_match() {
            return show_in_match;
        }

        public void setShow_in_match(String show_in_match) {
            this.show_in_match = show_in_match;
        }


    }

}
