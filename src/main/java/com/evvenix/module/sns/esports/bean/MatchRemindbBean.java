/*
 * Wraps a response whose data object reports a success flag together with a match_id and an
 * if_notice value, all reached through getData.
 */
package com.evvenix.module.sns.esports.bean;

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

        private boolean success;
        private String match_id;
        /**
         * Typed as a string, unlike the boolean success flag, so any check of its value is a
         * string comparison.
         */
        private String if_notice;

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
