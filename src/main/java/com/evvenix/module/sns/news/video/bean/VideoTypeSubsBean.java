package com.evvenix.module.sns.news.video.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The video categories of a game (competition.getcatsubs), each with its sub-categories.
 */
public class VideoTypeSubsBean extends BaseBean {

    private ArrayList<VideoType> data = new ArrayList<VideoType>();

    public ArrayList<VideoType> getData() {
        return data;
    }

    public void setData(ArrayList<VideoType> data) {
        this.data = data;
    }

    /**
     * A category: id (sent as params[cat_id]), name, subjects its sub-categories.
     */
    public static class VideoType extends BaseBean {
        private String name;
        private ArrayList<Subjects> subjects = new ArrayList<Subjects>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Subjects> getSubjects() {
            return subjects;
        }

        public void setSubjects(ArrayList<Subjects> subjects) {
            this.subjects = subjects;
        }
    }

    /**
     * A sub-category: id (sent as params[sub_id]; "-1" all), name.
     */
    public static class Subjects extends BaseBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
