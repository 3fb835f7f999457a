package com.evvenix.bean;

/**
 * What a web page asks the app to share: title, desc (the text), url (the page) and imgLink
 * (the picture, may be empty).
 */
public class ShareBaseBean extends BaseBean {
    private String title;
    private String desc;
    private String url;
    private String imgLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }
}
