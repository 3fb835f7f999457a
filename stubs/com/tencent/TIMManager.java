/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves, and for the
 * IM server behind it, which can't be had: a small IM service held in memory for this process.
 * One identity is logged in at a time. Every identity has its conversations, one per peer, each a
 * list of messages in the order they were stored. Sending stores the message in the sender's
 * conversation and a copy in the peer's conversation with the sender, and reports the copy to the
 * message listeners, whichever identity received it (the service plays both ends, so two
 * identities in one process can chat: log in as one, send, log in as the other). All callbacks run
 * on the main thread.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** The conversation's identity is not (or no longer) the logged-in one. */
    static final int ERR_NOT_LOGGED_IN = 6014;

    /** An element or the message holds nothing that can be sent. */
    static final int ERR_NO_DATA = 6004;

    /** The message can't be delivered: no peer, or a group (this service keeps no groups). */
    static final int ERR_NO_RECEIVER = 6011;

    /** The identifier given to login is empty. */
    static final int ERR_INVALID_IDENTIFIER = 6013;

    private static final TIMManager instance = new TIMManager();

    private static Handler mainHandler;

    private String loginUser;

    /** identity -> conversation key -> messages, oldest first */
    private final Map<String, Map<String, List<TIMMessage>>> store = new HashMap<String, Map<String, List<TIMMessage>>>();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Logs the identity in, replacing any identity logged in before. Its conversations are kept
     * from earlier logins.
     */
    public void login(final String identifier, final TIMCallBack callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (identifier == null || identifier.length() == 0) {
                    if (callback != null) {
                        callback.onError(ERR_INVALID_IDENTIFIER, "identifier is empty");
                    }
                    return;
                }
                synchronized (TIMManager.this) {
                    loginUser = identifier;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                synchronized (TIMManager.this) {
                    loginUser = null;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The logged-in identity, or null.
     */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /**
     * The logged-in identity's conversation with the peer. Fetched while nobody is logged in, it
     * refuses every operation.
     */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(loginUser, type, peer);
    }

    /**
     * Deletes the logged-in identity's conversation with the peer; its messages become
     * HasDeleted. Returns false when nobody is logged in or there was no such conversation.
     */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        if (loginUser == null) {
            return false;
        }
        Map<String, List<TIMMessage>> conversations = store.get(loginUser);
        List<TIMMessage> messages = conversations == null ? null : conversations.remove(key(type, peer));
        if (messages == null) {
            return false;
        }
        for (TIMMessage message : messages) {
            message.setStatus(TIMMessageStatus.HasDeleted);
        }
        return true;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------------------------------
    // The service behind TIMConversation
    // ---------------------------------------------------------------------------------------

    void loadHistory(final TIMConversation conversation, final int count, final TIMMessage last,
                     final TIMValueCallBack<List<TIMMessage>> callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> page = new ArrayList<TIMMessage>();
                synchronized (TIMManager.this) {
                    if (!isLoggedIn(conversation)) {
                        page = null;
                    } else {
                        List<TIMMessage> messages = messages(conversation.getOwner(), conversation.getType(), conversation.getPeer(), false);
                        if (messages != null) {
                            int end = last == null ? messages.size() : indexOf(messages, last);
                            if (end < 0) {
                                end = messages.size();
                            }
                            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                                page.add(messages.get(i));
                            }
                        }
                    }
                }
                if (callback == null) {
                    return;
                }
                if (page == null) {
                    callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callback.onSuccess(page);
                }
            }
        });
    }

    void send(final TIMConversation conversation, final TIMMessage message, final TIMValueCallBack<TIMMessage> callback) {
        if (message == null) {
            return;
        }
        final boolean stored;
        synchronized (this) {
            stored = isLoggedIn(conversation);
            if (stored) {
                List<TIMMessage> messages = messages(conversation.getOwner(), conversation.getType(), conversation.getPeer(), true);
                if (indexOf(messages, message) < 0) {
                    message.markSending(conversation.getOwner(), conversation);
                    messages.add(message);
                } else {
                    message.setStatus(TIMMessageStatus.Sending);
                }
            }
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!stored) {
                    if (callback != null) {
                        callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                int code = 0;
                String error = null;
                if (conversation.getType() != TIMConversationType.C2C) {
                    code = ERR_NO_RECEIVER;
                    error = "no such group: " + conversation.getPeer();
                } else if (conversation.getPeer() == null || conversation.getPeer().length() == 0) {
                    code = ERR_NO_RECEIVER;
                    error = "no receiver";
                } else if (message.getElementCount() == 0) {
                    code = ERR_NO_DATA;
                    error = "message has no element";
                } else {
                    for (TIMElem elem : message.elements()) {
                        if (elem instanceof TIMImageElem) {
                            error = ((TIMImageElem) elem).upload();
                        } else if (elem instanceof TIMSoundElem) {
                            error = ((TIMSoundElem) elem).upload();
                        }
                        if (error != null) {
                            code = ERR_NO_DATA;
                            break;
                        }
                    }
                }
                if (error != null) {
                    message.setStatus(TIMMessageStatus.SendFail);
                    if (callback != null) {
                        callback.onError(code, error);
                    }
                    return;
                }
                TIMMessage delivered = deliver(conversation, message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
                if (delivered != null) {
                    List<TIMMessage> news = new ArrayList<TIMMessage>();
                    news.add(delivered);
                    for (TIMMessageListener listener : listeners) {
                        if (listener.onNewMessages(Collections.unmodifiableList(news))) {
                            break;
                        }
                    }
                }
            }
        });
    }

    void markRead(TIMConversation conversation, TIMMessage message) {
        synchronized (this) {
            if (!isLoggedIn(conversation)) {
                return;
            }
            List<TIMMessage> messages = messages(conversation.getOwner(), conversation.getType(), conversation.getPeer(), false);
            if (messages == null) {
                return;
            }
            int end = message == null ? messages.size() - 1 : indexOf(messages, message);
            for (int i = 0; i <= end; i++) {
                messages.get(i).markRead();
            }
        }
    }

    /**
     * Marks the message sent and puts the receiver's copy into the peer's conversation with the
     * sender. Returns the copy, or null when it was there already or the message went to the
     * sender's own identity (then the sent message is the received one).
     */
    private synchronized TIMMessage deliver(TIMConversation conversation, TIMMessage message) {
        message.setStatus(TIMMessageStatus.SendSucc);
        String sender = conversation.getOwner();
        String receiver = conversation.getPeer();
        if (receiver.equals(sender)) {
            return null;
        }
        List<TIMMessage> inbox = messages(receiver, TIMConversationType.C2C, sender, true);
        if (indexOf(inbox, message) >= 0) {
            return null;
        }
        TIMMessage copy = new TIMMessage(message, new TIMConversation(receiver, TIMConversationType.C2C, sender));
        inbox.add(copy);
        return copy;
    }

    private boolean isLoggedIn(TIMConversation conversation) {
        return conversation != null && conversation.getOwner() != null && conversation.getOwner().equals(loginUser);
    }

    private List<TIMMessage> messages(String owner, TIMConversationType type, String peer, boolean create) {
        Map<String, List<TIMMessage>> conversations = store.get(owner);
        if (conversations == null) {
            if (!create) {
                return null;
            }
            conversations = new LinkedHashMap<String, List<TIMMessage>>();
            store.put(owner, conversations);
        }
        String key = key(type, peer);
        List<TIMMessage> messages = conversations.get(key);
        if (messages == null && create) {
            messages = new ArrayList<TIMMessage>();
            conversations.put(key, messages);
        }
        return messages;
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    private static int indexOf(List<TIMMessage> messages, TIMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    static synchronized void postToMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
