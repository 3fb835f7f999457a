/*
 * Drives a RecyclerView of match comments as up to three row kinds, chosen by position: an
 * optional title row, one row per entry in newComments, and an optional trailing footer row. The
 * owner pages comments in with addNewComments, reads getLastNewComment to request the next page,
 * and swaps the footer with setFooterView. Tapping a comment's like count queues that comment in
 * pendingLikes and notifies the listener. The owner then calls likeComment once a like is
 * confirmed, or clearPendingLikes when it fails, so confirmations are matched to taps in order.
 */
package com.evvenix.module.sns.match.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事评论列表: 可选的"最新评论"标题行, 最新评论(分页追加), 以及列表底部的加载行.
 * 每条评论显示头像, 昵称, 时间, 点赞数, 内容和被回复的评论(引用).
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * 评论行上的操作
     */
    public interface CommentActionListener {
        /**
         * 点了评论者的头像或昵称
         */
        void onCommentClick(CommentBean comment);

        /**
         * 点了评论的赞(只对还没赞过的评论回调); 赞成功后调用 likeComment 更新这一行
         */
        void onCommentLongClick(CommentBean comment);

        /**
         * 点了评论(或它引用的评论), anchor 是内容所在的视图
         */
        void onItemClick(int position, CommentBean comment, View anchor);

        /**
         * 长按评论(或它引用的评论), anchor 是内容所在的视图
         */
        void onItemLongClick(int position, CommentBean comment, View anchor);
    }

    private Context context;
    private LayoutInflater inflater;
    private CommentActionListener listener;
    /**
     * Attached to every comment row's root view when non-null; null leaves rows without a touch
     * listener.
     */
    private View.OnTouchListener touchListener;

    /**
     * Comments in display order; the last one is the paging cursor returned by getLastNewComment.
     */
    private List<CommentBean> newComments = new ArrayList<CommentBean>();
    /**
     * The title row shows only when this is true and at least one comment is loaded; see
     * titleCount.
     */
    private boolean showTitles = true;
    /**
     * When non-null, adds exactly one row after the comments; this one view is moved into
     * whichever footer container gets bound.
     */
    private View footerView;

    /**
     * 点过赞还没确认的评论, 按点赞顺序; likeComment 时更新最早的一条
     */
    private List<CommentBean> pendingLikes = new ArrayList<CommentBean>();

    /**
     * Both listener and touchListener may be null, since every use checks them first.
     */
    public CommentListAdapter(Context context, CommentActionListener listener, View.OnTouchListener touchListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.touchListener = touchListener;
    }

    /**
     * 是否在评论前显示"最新评论"标题行
     */
    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
        notifyDataSetChanged();
    }

    /**
     * 列表最后一行显示的视图(如加载中/没有更多), null 表示不显示
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * 加入一页最新评论. reset 为 true 时(从第一页刷新)替换原有评论, 否则追加到末尾, 已有的评论(按 id)不重复加入.
     */
    public void addNewComments(List<CommentBean> comments, boolean reset) {
        // Clearing first means a reset with a null or empty page leaves the list empty, as when a
        // refresh returns nothing.
        if (reset) {
            newComments.clear();
        }
        if (comments != null) {
            for (CommentBean comment : comments) {
                // The check runs against the growing list, so duplicates inside one page are
                // dropped too; a comment whose id is null never counts as a duplicate and is
                // always added.
                if (comment != null && !containsComment(comment.getId())) {
                    newComments.add(comment);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 最后一条最新评论, 用它的 id 请求下一页; 没有评论时为 null
     */
    public CommentBean getLastNewComment() {
        // Null when empty, so the caller can tell there is no cursor for a next page.
        if (newComments.isEmpty()) {
            return null;
        }
        return newComments.get(newComments.size() - 1);
    }

    /**
     * 服务器确认点赞后调用: 最早点赞且还没确认的评论赞数加一并标为已赞
     */
    public void likeComment() {
        if (pendingLikes.isEmpty()) {
            return;
        }
        // Confirmations are matched to taps first-in-first-out: after liking A and then B, the
        // first call updates A.
        CommentBean pendingLike = pendingLikes.remove(0);
        int count = 0;
        try {
            // good_count is a string, so "12" becomes "13", while null or "abc" fails to parse and
            // becomes "1".
            count = Integer.parseInt(pendingLike.getGood_count());
        } catch (Exception e) {
            // 没有或不是数字时从0算起
        }
        pendingLike.setGood_count(String.valueOf(count + 1));
        pendingLike.setIs_up("1");
        // Rebinding all rows lets bindLike show the new count and the liked icon.
        notifyDataSetChanged();
    }

    /**
     * 点赞请求没发出或失败时调用: 丢掉还没确认的评论, 以后的确认不会记到它们身上
     */
    public void clearPendingLikes() {
        pendingLikes.clear();
    }

    /**
     * 列表的总行数(标题, 评论和底部行), 与 getItemCount 相同
     */
    public int computeItemCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        // For example, with titles on, five comments and a footer set, this gives 1 + 5 + 1 = 7
        // rows; with no comments the title row disappears as well, leaving only the footer, if
        // any.
        return titleCount() + newComments.size() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Continuing the example, position 0 is the title, 1 to 5 are comments and 6 is the
        // footer; any position past the comments maps to the footer.
        if (position < titleCount()) {
            return TYPE_TITLE;
        }
        if (position < titleCount() + newComments.size()) {
            return TYPE_COMMENT;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own holder class, and onBindViewHolder tells them apart with
        // instanceof.
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_title_comment, parent, false));
        }
        if (viewType == TYPE_FOOTER) {
            // 底部视图由调用方给出, 放进一个容器里, 换底部视图时不用重建这一行
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(container);
        }
        return new CommentHolder(inflater.inflate(R.layout.news_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(R.string.new_comments);
        } else if (holder instanceof FooterHolder) {
            FrameLayout container = (FrameLayout) holder.itemView;
            // Skips the work when the footer already sits in this container, so rebinding the same
            // row does not detach and reattach it.
            if (footerView != null && footerView.getParent() != container) {
                // A view can have only one parent, so it is detached from any older container
                // before addView, which would otherwise throw.
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                // Leaves the container holding only the current footer view.
                container.removeAllViews();
                container.addView(footerView);
            }
        } else if (holder instanceof CommentHolder) {
            // The comment index skips the title row: with a title, adapter position 3 binds
            // newComments index 2.
            int commentPosition = position - titleCount();
            bindComment((CommentHolder) holder, newComments.get(commentPosition), commentPosition);
        }
    }

    private int titleCount() {
        // Returns 0 or 1, and every position calculation offsets by this value.
        return showTitles && !newComments.isEmpty() ? 1 : 0;
    }

    private boolean containsComment(String id) {
        if (id == null) {
            return false;
        }
        for (CommentBean comment : newComments) {
            if (id.equals(comment.getId())) {
                return true;
            }
        }
        return false;
    }

    private void bindComment(final CommentHolder holder, final CommentBean comment, final int position) {
        ImageLoader.getInstance().displayImage(comment.getAvatar_url(), holder.userAvatar, AppConfig.AVATAR_OPTIONS_ALT);
        holder.username.setText(comment.getUser_name());
        holder.publishTime.setText(TimeUtils.formatTime(comment.getPublish_time()));
        bindLike(holder, comment);

        // Content views are added dynamically, so old ones are removed first; otherwise a recycled
        // row would still show a previous comment's text.
        holder.contentContainer.removeAllViews();
        if (!TextUtils.isEmpty(comment.getContent())) {
            addTextContent(holder.contentContainer, comment.getContent());
        }
        // position is the index in newComments, not the adapter position, and it is what the
        // listeners receive.
        bindQuote(holder, comment.getParent(), position);

        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment);
                }
            }
        };
        holder.userAvatar.setOnClickListener(userClick);
        holder.username.setOnClickListener(userClick);
        holder.upCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-liked comment only gets a toast and is neither queued nor passed to
                // the listener.
                if ("1".equals(comment.getIs_up())) {
                    ToastUtil.showToast(context, "您已经点过赞了");
                    return;
                }
                // A comment tapped again before confirmation is queued only once, so a single
                // likeComment call counts it.
                if (!pendingLikes.contains(comment)) {
                    pendingLikes.add(comment);
                }
                // Queueing happens before the callback, so the entry is already in pendingLikes
                // whenever the owner calls likeComment.
                if (listener != null) {
                    listener.onCommentLongClick(comment);
                }
            }
        });
        // Both the tap and the long press hand the listener contentContainer as the anchor, not
        // the row itself.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, comment, holder.contentContainer);
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, comment, holder.contentContainer);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire for it.
                return true;
            }
        });
        if (touchListener != null) {
            holder.rootView.setOnTouchListener(touchListener);
        }
    }

    /**
     * 赞数为0时只显示图标; 已赞("1")用已赞的图标
     */
    private void bindLike(CommentHolder holder, CommentBean comment) {
        String count = comment.getGood_count();
        // Missing or "0" counts give empty text, so "0" shows only the icon while "7" shows 7
        // beside it.
        holder.upCount.setText(TextUtils.isEmpty(count) || "0".equals(count) ? "" : count);
        Drawable icon = context.getResources().getDrawable(
                "1".equals(comment.getIs_up()) ? R.drawable.global_up_p : R.drawable.global_up_d);
        // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
        // minimum dimensions.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        holder.upCount.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * 回复的评论: 被回复的评论正常(status "1")时显示昵称和内容, 否则只显示服务器给的提示文字
     */
    private void bindQuote(final CommentHolder holder, final CommentBean parent, final int position) {
        // Both quote views are hidden for a top-level comment, because a recycled row may have
        // shown one.
        if (parent == null) {
            holder.quotedComment.setVisibility(View.GONE);
            holder.deletedQuoted.setVisibility(View.GONE);
            return;
        }
        // Any status other than "1", null included, takes the else branch and shows the parent's
        // content in deletedQuoted instead of the quote block.
        if ("1".equals(parent.getStatus())) {
            holder.quotedComment.setVisibility(View.VISIBLE);
            holder.deletedQuoted.setVisibility(View.GONE);
            holder.quotedUsername.setText(parent.getUser_name());
            holder.quotedContentContainer.removeAllViews();
            if (!TextUtils.isEmpty(parent.getContent())) {
                addTextContent(holder.quotedContentContainer, parent.getContent());
            }
            // Taps on the quote report the parent comment, paired with the replying comment's
            // position and the quote's content container as the anchor.
            holder.quotedComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, parent, holder.quotedContentContainer);
                    }
                }
            });
            holder.quotedComment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(position, parent, holder.quotedContentContainer);
                    }
                    return true;
                }
            });
        } else {
            holder.quotedComment.setVisibility(View.GONE);
            holder.deletedQuoted.setVisibility(View.VISIBLE);
            holder.deletedQuoted.setText(parent.getContent());
        }
    }

    /**
     * Builds and appends one styled TextView per call; callers clear the container first, so a row
     * holds at most one.
     */
    private void addTextContent(LinearLayout container, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.t_1));
        textView.setTextSize(16f);
        container.addView(textView);
        new FaceImgUtil(context, textView, text).loadText();
    }

    /**
     * Holder for the title row; its text is set again on every bind.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;

        TitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Keeps no fields, because the footer view is placed into the FrameLayout itemView during
     * binding.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every child of news_comment_item once, so bindComment can reuse the views for each
     * comment the row shows.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        CircleImageView userAvatar;
        TextView username;
        TextView publishTime;
        TextView upCount;
        LinearLayout contentContainer;
        TextView deletedQuoted;
        RelativeLayout quotedComment;
        TextView quotedUsername;
        LinearLayout quotedContentContainer;

        CommentHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
            userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            upCount = (TextView) itemView.findViewById(R.id.up_count);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
            deletedQuoted = (TextView) itemView.findViewById(R.id.deleted_quoted);
            quotedComment = (RelativeLayout) itemView.findViewById(R.id.quoted_comment);
            quotedUsername = (TextView) itemView.findViewById(R.id.quoted_username);
            quotedContentContainer = (LinearLayout) itemView.findViewById(R.id.quoted_content_container);
        }
    }
}
