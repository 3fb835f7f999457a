package com.evvenix.bean;

/**
 * A reply that carries only its outcome: code "200" and msg, with data the server's short answer
 * as text (e.g. "true").
 */
public class ResponseBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
