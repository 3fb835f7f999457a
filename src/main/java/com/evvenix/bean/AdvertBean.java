package com.evvenix.bean;

/**
 * One advert of a banner: image_url is shown; a tap opens url when type is "web", or the topic
 * target_id when type is "topic".
 */
public class AdvertBean extends BaseBean {
    private String title;
    private String image_url;
    private String url;
    private String type;
    private String target_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }
}
