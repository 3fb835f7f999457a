package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

/**
 * A frame of the match barrage socket: event names what it is ("barrage_notify" a new barrage,
 * "usercount_notify" the viewer count) and data is its payload as JSON text, read into the bean
 * of that event.
 */
public class BarrageBaseBean extends BaseBean {
    private String event;
    private String data;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
