package com.evvenix.module.sns.tim.message;

/**
 * A group conversation of the IM service, by its group id, with its unread count
 * (ConversationManager.getGroupConversations).
 */
public class GroupConversation {

    private final String groupId;

    private long unread;

    public GroupConversation(String groupId) {
        this.groupId = groupId;
    }

    public synchronized void increaseUnread() {
        unread++;
    }
}
