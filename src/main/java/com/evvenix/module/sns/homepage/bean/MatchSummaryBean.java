/*
 * Wraps a competition's description as one MatchSummary under data. data stays null until set, so
 * check it before reading desc, which is markup rather than plain text.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

/**
 * The description of a competition (competition.userdesc): data.desc is an HTML page.
 */
public class MatchSummaryBean extends BaseBean {

    private MatchSummary data;

    public MatchSummary getData() {
        return data;
    }

    public void setData(MatchSummary data) {
        this.data = data;
    }

    public static class MatchSummary extends BaseBean {
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
