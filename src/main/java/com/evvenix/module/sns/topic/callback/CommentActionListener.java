package com.evvenix.module.sns.topic.callback;

import android.view.View;

import com.evvenix.module.sns.topic.bean.CommentBean;

/**
 * 评论列表的操作回调：评论列表适配器（FeedsCommentsAdapter、NewsCommentsAdapter）把条目上的点击、
 * 长按、点赞以及二级评论的点击交给承载列表的页面处理。
 * Positions are indexes into the adapter's items; secondPosition is the index of a reply inside
 * the comment's own reply list.
 */
public interface CommentActionListener {

    /**
     * 点击评论人的头像或昵称
     */
    void onUserAvatarClick(CommentBean comment);

    /**
     * 点赞或取消点赞一条评论
     */
    void onCommentUpClick(int position);

    /**
     * 点击评论的回复数
     */
    void onCommentCountClick(int position);

    /**
     * 点击一条评论
     */
    void onCommentItemClick(int position);

    /**
     * 点击一条评论（或它引用的评论）；view 是被点击的内容区域
     */
    void onCommentItemClick(int position, CommentBean comment, View view);

    /**
     * 删除一条评论
     */
    void onCommentDelClick(int position);

    /**
     * 长按一条评论；anchor 是弹出操作菜单的位置
     */
    void onCommentItemLongClick(int position, CommentBean comment, View anchor);

    /**
     * 点击一条二级评论
     */
    void onSecondCommentItemClick(int position, int secondPosition);

    /**
     * 长按一条二级评论
     */
    void onSecondCommentLongClick(int position, int secondPosition, CommentBean comment, View anchor);
}
