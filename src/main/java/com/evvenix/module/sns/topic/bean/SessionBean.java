package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageBean;

/**
 * One row of the session list. type "tim" is a chat with another user (id: the peer's IM id,
 * avatar and lastMsg: the peer's avatar and the last message's summary); any other type is a
 * message group of the server ("notification" replies, "announcement" assistant, match notices),
 * carried in messageBean. time is the last activity (seconds or milliseconds since the epoch, as
 * text); unreadCount the messages not seen yet.
 */
public class SessionBean extends BaseBean {

    private String type;
    private String name;
    private String avatar;
    private String lastMsg;
    private String time;
    private long unreadCount;
    private MessageBean messageBean;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(MessageBean messageBean) {
        this.messageBean = messageBean;
    }
}
