package com.evvenix.bean;

/**
 * One entry of an assistant message with several parts: a title, an image and where it leads.
 */
public class MessageDataBean extends BaseBean {
    private String title;
    private String image;
    private LinkBean link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }
}
