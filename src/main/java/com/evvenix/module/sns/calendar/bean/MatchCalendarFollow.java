/*
 * Holds the parsed reply of the follow-status and follow-toggle requests in MatchCalendarHttpDao:
 * a data object that wraps one integer flag, if_focus, read and written through plain accessors.
 */
package com.evvenix.module.sns.calendar.bean;

import com.evvenix.bean.BaseBean;

public class MatchCalendarFollow extends BaseBean {

    private Follow data;

    public Follow getData() {
        return data;
    }

    public void setData(Follow data) {
        this.data = data;
    }

    public static class Follow {
        private int if_focus;

        public int getIf_focus() {
            return if_focus;
        }

        public void setIf_focus(int if_focus) {
            this.if_focus = if_focus;
        }
    }
}
