package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * A reply whose data is text. A refused login answers with it: code names the reason (e.g.
 * "706" a name that is taken) and getMessage says it to the user.
 */
public class StringBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
