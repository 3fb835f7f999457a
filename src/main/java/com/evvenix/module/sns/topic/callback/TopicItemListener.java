package com.evvenix.module.sns.topic.callback;

/**
 * Taps in a topic reply/comment message row; position is the row's position in the list.
 */
public interface TopicItemListener {

    void onUserAvatarClick(int position);

    void onTopicItemClick(int position);

}
