package com.evvenix.module.sns.topic.callback;

/**
 * Tap on the link of an assistant/system message. type is the link type the server sends (for
 * example "0" a topic, "2" a comment, "100" an in-app web page, "101" an outside url) and id is
 * the link data for that type (topic id, comment id or url).
 */
public interface MessageItemClickListener {

    void onItemClick(String type, String id);

}
