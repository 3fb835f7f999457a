package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The role models of the bound game, read from the app's bundled file
 * guide/game_userinfo_bind_rolemodel/total/total.json: each model's name (the role id a bound
 * account reports) and the address of its icon.
 */
public class GameMouldBean extends BaseBean {

    private ArrayList<GameMouldData> data = new ArrayList<GameMouldData>();

    public ArrayList<GameMouldData> getData() {
        return data;
    }

    public void setData(ArrayList<GameMouldData> data) {
        this.data = data;
    }

    /**
     * One role model: name (matched against the bound role id, ignoring case) and icon_ossdata
     * (the icon address).
     */
    public static class GameMouldData extends BaseBean {
        private String name;
        private String icon_ossdata;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon_ossdata() {
            return icon_ossdata;
        }

        public void setIcon_ossdata(String icon_ossdata) {
            this.icon_ossdata = icon_ossdata;
        }
    }
}
