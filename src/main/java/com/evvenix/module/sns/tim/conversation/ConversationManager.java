package com.evvenix.module.sns.tim.conversation;

import com.evvenix.module.sns.tim.message.GroupConversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM conversations' unread counts kept while the app is in the background
 * (NotificationHelper): one count per one-to-one peer, and the group conversations by group id,
 * each counting its own.
 */
public class ConversationManager {

    private static ConversationManager instance;

    private final Map<String, Long> unread = new HashMap<String, Long>();

    private final Map<String, GroupConversation> groupConversations = new HashMap<String, GroupConversation>();

    private ConversationManager() {
    }

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /**
     * One more unread message from this one-to-one peer.
     */
    public synchronized void increaseUnread(String peer) {
        Long count = unread.get(peer);
        unread.put(peer, (count == null ? 0 : count) + 1);
    }

    /**
     * The group conversations by group id.
     */
    public Map<String, GroupConversation> getGroupConversations() {
        return groupConversations;
    }
}
