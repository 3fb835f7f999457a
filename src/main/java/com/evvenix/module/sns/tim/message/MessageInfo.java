/*
 * Plain holder that pairs an IM SDK message with one of its elements, together with its
 * conversation type and id, time, read flag and send status. It is filled through setters after
 * the no-argument constructor, and none of the setters checks its value.
 */
package com.evvenix.module.sns.tim.message;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * 聊天信息载体
 */

public class MessageInfo {
    /**
     * 消息元素
     */
    private TIMElem elem;
    /**
     * 消息所在腾讯Api的vo对象
     */
    private TIMMessage message;

    /**
     * 会话的分类类型
     */
    private TIMConversationType conversationType;
    /**
     * 会话的id
     */
    private String conversationId;
    /**
     * 消息时间
     */
    private long time;
    /**
     * 消息读取状态
     */
    private boolean read;
    /**
     * 消息状态
     */
    private TIMMessageStatus status;

    public MessageInfo() {

    }

    public void setElem(TIMElem elem) {
        this.elem = elem;
    }

    public TIMElem getElem() {
        return this.elem;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return this.message;
    }

    public void setConversationType(TIMConversationType type) {
        this.conversationType = type;
    }

    public TIMConversationType getConversationType() {
        return this.conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }


    /**
     * Holds 0 until setTime is called. The unit is whatever the caller stores.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Stays false until setRead(true) is called.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    public TIMMessageStatus getStatus() {
        return status;
    }


}
