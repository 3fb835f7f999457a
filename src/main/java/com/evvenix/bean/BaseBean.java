package com.evvenix.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Every server reply carries code ("200" on success) and msg beside its data; beans that are
 * items of a list also carry their id.
 */
public class BaseBean implements Serializable {
    private String code;
    private String msg;
    private String id;
    /**
     * What the request was about (a list position, the action sent, ...), set by the DAO so the
     * listener can match the reply to it. Not part of the JSON.
     */
    private transient Object params;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The reply's message (msg), under the name the account screens read it by.
     */
    public String getMessage() {
        return msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JSONField(serialize = false, deserialize = false)
    public Object getParams() {
        return params;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setParams(Object params) {
        this.params = params;
    }
}
