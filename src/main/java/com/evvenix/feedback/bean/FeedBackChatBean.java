package com.evvenix.feedback.bean;

import com.evvenix.bean.BaseBean;

/**
 * One message of a feedback conversation: is_user true from the user, false from the service;
 * is_question true for the feedback itself. Text (content) or a picture (pic_path /
 * attachment_id); create_time in seconds. status and isLocal describe a message the user is still
 * sending and are not sent by the server.
 */
public class FeedBackChatBean extends BaseBean {
    private String feedback_id;
    private String content;
    private String pic_path;
    private String attachment_id;
    private String create_time;
    private boolean is_user;
    private boolean is_question;
    private String status;
    private boolean isLocal;

    public String getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getAttachment_id() {
        return attachment_id;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean getIs_user() {
        return is_user;
    }

    public void setIs_user(boolean is_user) {
        this.is_user = is_user;
    }

    public boolean getIs_question() {
        return is_question;
    }

    public void setIs_question(boolean is_question) {
        this.is_question = is_question;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
}
