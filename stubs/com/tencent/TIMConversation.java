/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: a
 * conversation of the identity that was logged in when it was fetched, with one peer. Its messages
 * live in the in-memory service (TIMManager); this object only names them, so it stops working
 * once that identity logs out.
 */
package com.tencent;

import java.util.List;

public class TIMConversation {

    private final String owner;

    private final TIMConversationType type;

    private final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Answers (on the main thread) up to count messages older than last, newest first; a null last
     * starts from the newest message. Fails when the owner is no longer logged in.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        TIMManager.getInstance().loadHistory(this, count, last, callback);
    }

    /**
     * Stores the message at once with status Sending (a message already in this conversation, as
     * when resending, keeps its place), then delivers it and answers with the message on the main
     * thread. See TIMManager for what makes a send fail.
     */
    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().send(this, message, callback);
    }

    /**
     * Marks the given message and every older one of this conversation as read; null marks all.
     */
    public void setReadMessage(TIMMessage message) {
        TIMManager.getInstance().markRead(this, message);
    }

    String getOwner() {
        return owner;
    }
}
