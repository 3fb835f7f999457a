/*
 * Describes one game's community block: the game's name, logo and circle background image, plus
 * the circles listed under it. Each CommunityItemBean entry carries a circle's name, ids, images,
 * description, dynamic topic title and main-topic flag, all as strings with no parsing or checks.
 * circles stays null until setCircles is called, so readers must handle that case.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class CommunityListBeans extends BaseBean {

    private String game_name;
    private String game_logo;
    /**
     * Background image address for the circle area, stored exactly as given.
     */
    private String circle_bg_url;

    /**
     * Kept in the order passed to setCircles; the bean neither sorts nor filters it.
     */
    private List<CommunityItemBean> circles;


    public List<CommunityItemBean> getCircles() {
        return circles;
    }

    public void setCircles(List<CommunityItemBean> circles) {
        this.circles = circles;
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

    public String getCircle_bg_url() {
        return circle_bg_url;
    }

    public void setCircle_bg_url(String circle_bg_url) {
        this.circle_bg_url = circle_bg_url;
    }


    /**
     * Plain holder for one circle; its fields are only stored and returned.
     */
    public static class CommunityItemBean {

        private String name;
        private String game_alias;
        private String dynamicTopicId;
        private String circle_id;
        private String logo;
        private String cover;
        private String dynamic_topic_title;
        private String desc;
        /**
         * Kept as a string; any interpretation of this flag happens in the code that reads it.
         */
        private String is_main_topic;

        public String getGame_alias() {
            return game_alias;
        }

        public void setGame_alias(String game_alias) {
            this.game_alias = game_alias;
        }

        public String getCircle_id() {
            return circle_id;
        }

        public void setCircle_id(String circle_id) {
            this.circle_id = circle_id;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDynamicTopicId() {
            return dynamicTopicId;
        }

        public void setDynamicTopicId(String dynamicTopicId) {
            this.dynamicTopicId = dynamicTopicId;
        }

        public String getDynamic_topic_title() {
            return dynamic_topic_title;
        }

        public void setDynamic_topic_title(String dynamic_topic_title) {
            this.dynamic_topic_title = dynamic_topic_title;
        }
        public String getIs_main_topic() {
            return is_main_topic;
        }

        public void setIs_main_topic(String is_main_topic) {
            this.is_main_topic = is_main_topic;
        }
        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
