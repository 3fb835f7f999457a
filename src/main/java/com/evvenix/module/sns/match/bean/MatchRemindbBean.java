/*
 * Response model that wraps a nested data object holding a match id, an if_notice value and a
 * success flag. Each field is a plain get/set pair, and no logic links them.
 */
package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

public class MatchRemindbBean extends BaseBean {

    private RemindbBean data;

    public RemindbBean getData() {
        return data;
    }

    public void setData(RemindbBean data) {
        this.data = data;
    }

    public static class RemindbBean {

        /**
         * if_notice is a String rather than a boolean, so callers compare its text. Only success
         * is a true boolean here.
         */
        private String if_notice;
        private String match_id;
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getIf_notice() {
            return if_notice;
        }

        public void setIf_notice(String if_notice) {
            this.if_notice = if_notice;
        }

        public String getMatch_id() {
            return match_id;
        }

        public void setMatch_id(String match_id) {
            this.match_id = match_id;
        }
    }
}
