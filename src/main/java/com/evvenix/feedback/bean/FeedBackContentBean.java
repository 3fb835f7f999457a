package com.evvenix.feedback.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The feedback questions (feedback.getquestionlist): the top-level kinds, or the questions of one
 * kind when params[parent_id] names it.
 */
public class FeedBackContentBean extends BaseBean {

    private ArrayList<FeedBackContent> data = new ArrayList<FeedBackContent>();

    public ArrayList<FeedBackContent> getData() {
        return data;
    }

    public void setData(ArrayList<FeedBackContent> data) {
        this.data = data;
    }

    /**
     * One question: id (sent as fq_id), name, prompt (the hint of the text box). script_name /
     * script_url name a check the app runs and attaches to the feedback (e.g. a network check
     * of that address); empty when the question has none.
     */
    public static class FeedBackContent extends BaseBean {
        private String name;
        private String prompt;
        private String script_name;
        private String script_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getScript_name() {
            return script_name;
        }

        public void setScript_name(String script_name) {
            this.script_name = script_name;
        }

        public String getScript_url() {
            return script_url;
        }

        public void setScript_url(String script_url) {
            this.script_url = script_url;
        }
    }
}
