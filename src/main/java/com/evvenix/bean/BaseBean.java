package com.evvenix.bean;

import java.io.Serializable;

/**
 * Every server reply carries code ("200" on success) and msg beside its data; beans that are
 * items of a list also carry their id.
 */
public class BaseBean implements Serializable {
    private String code;
    private String msg;
    private String id;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
