/*
 * Callbacks a topic feed item raises for taps, up-votes, comments, avatar taps, deletion and the
 * down action; the onTopicUpClick and onUserAvatarClick overloads carry different amounts of item
 * and user data.
 */
package com.evvenix.module.sns.topic.callback;

import android.view.View;

import com.evvenix.module.sns.topic.bean.FeedsBean;

public interface TopicListener {

    void onTopicItemClick(int layoutPosition);

    void onTopicUpClick(View v, int layoutPosition, boolean isLong);

    void onTopicUpClick(View itemView, FeedsBean data, int layoutPosition, boolean isOwnTopic);

    void onTopicCommentClick(int layoutPosition);

    void onUserAvatarClick(int id, String nikeName, String url);

    void onUserAvatarClick(int userId);

    void onUserAvatarClick(int userId, String constellationText);

    void onTopicDelClick(int layoutPosition);

    void onTopicDownClick(int layoutPosition, boolean isShow);

}
