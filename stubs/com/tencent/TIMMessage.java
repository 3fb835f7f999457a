/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: one message.
 * A new message gets its id at once; sending stores it in the sender's conversation (isSelf true)
 * and a copy with the same id, elements, sender and time in the receiver's conversation (isSelf
 * false, unread until setReadMessage reaches it).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String msgId;

    private final List<TIMElem> elements;

    private String sender;

    private TIMConversation conversation;

    private long timestamp;

    private boolean self;

    private boolean read;

    private TIMMessageStatus status;

    public TIMMessage() {
        this.msgId = System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
        this.elements = new ArrayList<TIMElem>();
        this.timestamp = System.currentTimeMillis() / 1000;
        this.self = true;
        this.read = true;
        this.status = TIMMessageStatus.Sending;
    }

    /**
     * The receiver's copy of a sent message.
     */
    TIMMessage(TIMMessage sent, TIMConversation receiverConversation) {
        this.msgId = sent.msgId;
        this.elements = new ArrayList<TIMElem>(sent.elements);
        this.sender = sent.sender;
        this.timestamp = sent.timestamp;
        this.conversation = receiverConversation;
        this.self = false;
        this.read = false;
        this.status = TIMMessageStatus.SendSucc;
    }

    /**
     * Returns 0 when the element was added, 1 for a null element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        synchronized (elements) {
            elements.add(elem);
        }
        return 0;
    }

    public long getElementCount() {
        synchronized (elements) {
            return elements.size();
        }
    }

    /**
     * Null for an index out of range.
     */
    public TIMElem getElement(int index) {
        synchronized (elements) {
            if (index < 0 || index >= elements.size()) {
                return null;
            }
            return elements.get(index);
        }
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Null until the message is sent or received.
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Seconds since 1970: when the message was created, then when it was sent.
     */
    public long timestamp() {
        return timestamp;
    }

    /**
     * The identity that sent the message; null before it is sent.
     */
    public String getSender() {
        return sender;
    }

    List<TIMElem> elements() {
        synchronized (elements) {
            return new ArrayList<TIMElem>(elements);
        }
    }

    void markSending(String sender, TIMConversation conversation) {
        this.sender = sender;
        this.conversation = conversation;
        this.self = true;
        this.read = true;
        this.status = TIMMessageStatus.Sending;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    void markRead() {
        this.read = true;
    }
}
