package com.evvenix.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * A reply whose data is an object the caller reads by key (e.g. the attachment just added).
 */
public class BaseObjectBean extends BaseBean {

    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
