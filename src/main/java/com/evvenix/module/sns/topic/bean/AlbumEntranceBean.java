/*
 * Holds the album entrance list: entries that each name an album with its cover image, game alias,
 * and a goto type and goto parameter kept as plain strings. getData returns null until setData has
 * been called.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class AlbumEntranceBean extends BaseBean {

    private ArrayList<AlbumEntranceDetailBean> data;

    public ArrayList<AlbumEntranceDetailBean> getData() {
        return data;
    }

    public void setData(ArrayList<AlbumEntranceDetailBean> data) {
        this.data = data;
    }


    /**
     * One entrance entry; it only stores values and does no checking or parsing of its fields.
     */
    public static class AlbumEntranceDetailBean {
        private String name;
        private String cover_image;
        private String game_alias;
        private String goto_param;
        private String goto_type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public String getGame_alias() {
            return game_alias;
        }

        public void setGame_alias(String game_alias) {
            this.game_alias = game_alias;
        }

        public String getGoto_param() {
            return goto_param;
        }

        public void setGoto_param(String goto_param) {
            this.goto_param = goto_param;
        }

        public String getGoto_type() {
            return goto_type;
        }

        public void setGoto_type(String goto_type) {
            this.goto_type = goto_type;
        }
    }


}
