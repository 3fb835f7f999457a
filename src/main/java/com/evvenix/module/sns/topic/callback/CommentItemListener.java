/*
 * Callbacks for comment list items: a long press with the comment and view, or a plain tap by
 * position.
 */
package com.evvenix.module.sns.topic.callback;

import android.view.View;

import com.evvenix.module.sns.topic.bean.CommentBean;

public interface CommentItemListener {

    void onCommentItemLongClick(int layoutPosition, CommentBean data, View v);

    void onCommentItemClick(int layoutPosition);

}
