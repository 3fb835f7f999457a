package com.evvenix.bean;

/**
 * Where a message leads: text is the link's label; type "0" a topic, "2" a comment, "100" a web
 * page in the app, "101" a web page in the browser; data is the topic/comment id or the address.
 */
public class LinkBean extends BaseBean {
    private String type;
    private String text;
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
