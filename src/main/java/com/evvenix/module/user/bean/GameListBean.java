/*
 * Holds a list of games, each with a full name and a game value, and exposes that list through the
 * ListBean accessors. The list starts out empty, so getSize only fails if setData is given null.
 */
package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

public class GameListBean extends ListBean<GameListBean.GameItemBean, GameListBean> {

    private ArrayList<GameItemBean> data;

    public GameListBean() {
        data = new ArrayList<>();
    }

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
    public GameItemBean getItem(int i) {
        // Returns null only when the list is empty. Any index into a non-empty list goes straight
        // to ArrayList.get.
        return data.size() > 0 ? data.get(i) : null;
    }

    @Override
    public List<GameItemBean> getItemList() {
        // Returns the live list, not a copy, so changes made by callers affect this bean.
        return data;
    }

    @Override
    public void addNewData(GameListBean newData) {

    }

    @Override
    public void addOldData(GameListBean oldData) {

    }

    public static class GameItemBean extends BaseBean {

        private String full_name;

        private String game;

        public GameItemBean() {
            super();
        }

        public GameItemBean(String fullName, String game) {
            this.full_name = fullName;
            this.game = game;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }
    }

}
