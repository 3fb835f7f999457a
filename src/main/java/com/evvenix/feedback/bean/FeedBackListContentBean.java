/*
 * Holds one page of the user's feedback list: a data list of items plus list_size, the page length
 * the server reports. Both classes are plain property holders that extend BaseBean, and their
 * field names follow the reply's keys. Each item's id comes from BaseBean, which is where the list
 * screen reads getId as its paging cursor.
 */
package com.evvenix.feedback.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The user's own feedbacks (feedback.getuserfeedbacklist), newest first.
 */
public class FeedBackListContentBean extends BaseBean {

    /**
     * It starts as an empty list, so getData returns null only if setData was given null; the list
     * screen still checks for null.
     */
    private ArrayList<FeedBackItemBean> data = new ArrayList<FeedBackItemBean>();
    /**
     * A page with fewer items than this is the last one; the list screen treats 0 as not given.
     */
    private int list_size;

    public ArrayList<FeedBackItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<FeedBackItemBean> data) {
        this.data = data;
    }

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }

    /**
     * One feedback: its kind (fq_parent_name) and question (fq_name), the text, the picture, when
     * it was sent (create_time, seconds) and status ("0" waiting, "1" answered, "2" closed).
     */
    public static class FeedBackItemBean extends BaseBean {
        private String fq_parent_name;
        private String fq_name;
        private String content;
        private String pic_path;
        private String create_time;
        /**
         * Kept as the string code, which the list screen passes unchanged to the conversation
         * screen.
         */
        private String status;

        public String getFq_parent_name() {
            return fq_parent_name;
        }

        public void setFq_parent_name(String fq_parent_name) {
            this.fq_parent_name = fq_parent_name;
        }

        public String getFq_name() {
            return fq_name;
        }

        public void setFq_name(String fq_name) {
            this.fq_name = fq_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPic_path() {
            return pic_path;
        }

        public void setPic_path(String pic_path) {
            this.pic_path = pic_path;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
