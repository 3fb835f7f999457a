/*
 * Flattens two comment sources into one list for a ListView: the hot comments, and the regular
 * comments held in the base class's `bean`. Each setter or add call updates its source list, then
 * rebuildItems rebuilds displayList, optionally inserting synthetic title beans whose ids are the
 * two title constants, and the list view is notified. getView branches on those ids. Title rows
 * are inflated fresh every time, while comment rows reuse a tagged ViewHolder and are filled by
 * bindComment and then bindClickListeners. Taps are forwarded to the CommentActionListener given
 * to the constructor, with positions counted in displayList rather than in either source list.
 */
package com.evvenix.module.sns.news;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.adapter.AbstractCommentsAdapter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.callback.CommentActionListener;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.report.IconLoader;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯评论列表适配器
 */

public class NewsCommentsAdapter extends AbstractCommentsAdapter {

    /**
     * Called directly from every click handler below without a check, so it must be non-null.
     */
    private CommentActionListener listener;

    /**
     * Ids given to the synthetic header beans in displayList. getView recognises title rows only
     * by comparing a bean's id with these, so a real comment carrying one of these ids would
     * render as a header.
     */
    public static final String HOT_COMMENTS_TITLE = "hot_comments_title";
    public static final String NEW_COMMENTS_TITLE = "new_comments_title";

    /**
     * Text color for comment and quoted text, read once from the theme; R.color.t_6 is used when
     * the theme does not set the attribute.
     */
    private int themeColor;

    private List<CommentBean> hotComments;
    /**
     * The rows actually shown: optional hot title, hot comments, optional new title, then regular
     * comments. getCount and getItem index into this list alone.
     */
    private List<CommentBean> displayList;

    /**
     * A change only takes effect at the next rebuildItems, which runs from the data setters, so
     * set this before supplying data.
     */
    private boolean showTitles = true;

    public NewsCommentsAdapter(Context context, CommentActionListener listener) {
        super(context);
        this.listener = listener;
        //get theme color
        TypedArray typedArray = mContext.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        themeColor = typedArray.getColor(R.styleable.EvvenixTheme_t_6, mContext.getResources().getColor(R.color.t_6));
        typedArray.recycle();

        hotComments = new ArrayList<>();
        displayList = new ArrayList<>();
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public void setHotComments(List<CommentBean> hotComments) {
        // A null list is ignored and keeps the current hot comments; an empty list clears them,
        // which also removes the hot title row.
        if (hotComments != null) {
            this.hotComments.clear();
            this.hotComments.addAll(hotComments);
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setDataList(List<CommentBean> list) {
        // Replaces the base class's regular comments by copying into `bean`; null is ignored as in
        // setHotComments.
        if (list != null) {
            bean.clear();
            bean.addAll(list);
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    public boolean hasComments() {
        // True if either source holds a comment; title rows are not counted because they exist
        // only in displayList.
        return !(hotComments.isEmpty() && bean.isEmpty());
    }

    @Override
    public void addDataList(List<CommentBean> list) {
        super.addDataList(list);
        // The base class appends to `bean` only, so displayList must be rebuilt, or getCount and
        // getItem would keep showing the old rows.
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Example: 2 hot and 3 regular comments with titles on gives 7 rows (hot title, 2 hot, new
     * title, 3 regular); with titles off it gives 5. An empty source contributes neither its title
     * nor any rows.
     */
    private void rebuildItems() {
        displayList.clear();
        if (!hotComments.isEmpty()) {
            if (showTitles) {
                CommentBean b = new CommentBean();
                b.setId(HOT_COMMENTS_TITLE);
                displayList.add(b);
            }
            displayList.addAll(hotComments);
        }
        if (!bean.isEmpty()) {
            if (showTitles) {
                CommentBean b = new CommentBean();
                b.setId(NEW_COMMENTS_TITLE);
                displayList.add(b);
            }
            displayList.addAll(bean);
        }
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CommentBean getItem(int position) {
        // An out-of-range position returns a fresh empty bean instead of throwing, so callers
        // always get a non-null item.
        CommentBean item = new CommentBean();
        try {
            item = displayList.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        try {
            CommentBean comment = getItem(position);
            if (HOT_COMMENTS_TITLE.equals(comment.getId()) || NEW_COMMENTS_TITLE.equals(comment.getId())) {
                view = getTitleView(comment, parent);
            } else {
                // A recycled title view has no ViewHolder tag. Dropping it here makes
                // getCommentView inflate a comment layout instead of reading a null holder.
                if(convertView != null){
                    if(convertView.getTag() == null){
                        convertView = null;
                    }
                }
                view = getCommentView(position, convertView, parent);
            }
        } catch (Exception e) {
            // Any failure while building a row yields an empty View, so the list still draws.
            view = new View(mContext);
        }

        return view;
    }

    private View getTitleView(CommentBean b, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_title_comment, parent, false);
        TextView title = (TextView) v.findViewById(R.id.title);
        if (HOT_COMMENTS_TITLE.equals(b.getId())) {
            title.setText(R.string.hot_comments);
        } else {
            title.setText(R.string.new_comments);
        }
        return v;
    }

    private View getCommentView(int position, View view, ViewGroup parent) {
        View itemView;
        try {
            ViewHolder holder;
            // The holder is stored as the view's tag so that recycled rows skip the findViewById
            // lookups.
            if (view == null) {
                itemView = mInflater.inflate(R.layout.news_comment_item, parent, false);
                holder = new ViewHolder();
                holder.rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
                holder.userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
                holder.avatarFrame = (ImageView) itemView.findViewById(R.id.avatar_frame);
                holder.username = (TextView) itemView.findViewById(R.id.username);
                holder.publishTime = (TextView) itemView.findViewById(R.id.publish_time);
                holder.upCount = (TextView) itemView.findViewById(R.id.up_count);
                holder.contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
                holder.deletedQuoted = (TextView) itemView.findViewById(R.id.deleted_quoted);
                holder.quotedComment = (RelativeLayout) itemView.findViewById(R.id.quoted_comment);
                holder.quotedUsername = (TextView) itemView.findViewById(R.id.quoted_username);
                holder.quotedContentContainer = (LinearLayout) itemView.findViewById(R.id.quoted_content_container);
                itemView.setTag(holder);
            } else {
                itemView = view;
                holder = (ViewHolder) itemView.getTag();
            }

            CommentBean b = getItem(position);
            // Data is bound before listeners; both read the same bean fetched by the same
            // position.
            bindComment(holder, b, position);
            bindClickListeners(holder, b, position);
        } catch (Throwable e) {
            itemView = new View(mContext);
        }
        return itemView;
    }

    /**
     * Listeners are set again on every bind because they capture this row's bean and position; a
     * recycled view would otherwise act on the item it showed before.
     */
    private void bindClickListeners(final ViewHolder holder, final CommentBean bean, final int position) {
        holder.upCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // When offline, checkNetwork handles the notice and no like is sent. The trace
                // exit is called before the early return so that every enter is paired with an
                // exit.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    NetworkUtil.checkNetwork(mContext);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    // Is_up "0" means not yet liked: the count animates with the base class's
                    // animation and the listener does the work with the displayList position. Any
                    // other value only shows a toast saying the comment was already liked.
                    if ("0".equals(bean.getIs_up())) {
                        holder.upCount.startAnimation(animation);
                        listener.onCommentUpClick(position);
                    } else {
                        ToastUtil.showToast(mContext, "您已经点过赞了");
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                listener.onUserAvatarClick(bean);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The name opens the same user callback as the avatar.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                listener.onUserAvatarClick(bean);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The text container is passed along so the listener can act on the displayed text
                // view.
                listener.onCommentItemClick(position, bean, holder.contentContainer);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onCommentItemLongClick(position, bean, holder.contentContainer);
                // Returning true consumes the long press, so the view's normal click handling
                // does not follow it when the finger lifts.
                return true;
            }
        });
    }

    private void bindComment(final ViewHolder holder, CommentBean bean, final int position) {
        ImageLoader.getInstance().displayImage(mContext,bean.getAvatar_url(),
        		new com.nostra13.universalimageloader.core.ImageViewTarget(holder.userAvatar, bean.getAvatar_url()), AppConfig.AVATAR_OPTIONS_ALT, null);
        IconLoader.getInstance().loadIcon(mContext, bean.getUserLogoFrameId(), holder.avatarFrame);
        holder.username.setText(bean.getUser_name());
        holder.publishTime.setText(TimeUtils.formatTime(bean.getPublish_time()));
        // A count of "0" shows no number next to the icon; any other value is shown as given.
        if ("0".equals(bean.getGood_count())) {
            holder.upCount.setText("");
        } else {
            holder.upCount.setText(bean.getGood_count());
        }
        Resources res = mContext.getResources();
        Drawable gray = res.getDrawable(R.drawable.comments_like_p);
        Drawable blue = res.getDrawable(R.drawable.comments_like_d);
        // setCompoundDrawables uses each drawable's bounds, so both are first sized to their
        // minimum dimensions; without bounds the icon would not draw.
        gray.setBounds(0, 0, gray.getMinimumWidth(), gray.getMinimumHeight());
        blue.setBounds(0, 0, blue.getMinimumWidth(), blue.getMinimumHeight());
        // Is_up "0" shows comments_like_d and "1" shows comments_like_p. Any other value leaves
        // whatever drawable the recycled view already had.
        if ("0".equals(bean.getIs_up())) {
            holder.upCount.setCompoundDrawables(blue, null, null, null);
        } else if ("1".equals(bean.getIs_up())) {
            holder.upCount.setCompoundDrawables(gray, null, null, null);
        }
        final String content = bean.getContent();
        // Recycled containers still hold the previous comment's text views, so they are cleared
        // before adding.
        holder.contentContainer.removeAllViews();
        bean.setDelete(true);
        if (!TextUtils.isEmpty(content)) {
            addTextContent(holder.contentContainer, content);
        }

        // No parent hides both quote areas. A parent with status "1" shows the quote block; any
        // other status shows the placeholder text instead. A null status throws, and
        // getCommentView then returns an empty View.
        if (bean.getParent() == null) {
            holder.quotedComment.setVisibility(View.GONE);
            holder.deletedQuoted.setVisibility(View.GONE);
        } else {
            final CommentBean parentBean = bean.getParent();
            final String parentContent = parentBean.getContent();
            if (parentBean.getStatus().equals("1")) {
                holder.quotedComment.setVisibility(View.VISIBLE);
                holder.deletedQuoted.setVisibility(View.GONE);
                //绑定数据
                holder.quotedUsername.setText(parentBean.getUser_name());
                holder.quotedContentContainer.removeAllViews();
                parentBean.setDelete(false);
                if (!TextUtils.isEmpty(parentContent)) {
                    addTextContent(holder.quotedContentContainer, parentContent);
                }
                // The click listener makes the name clickable, so a tap on it is consumed here and
                // does not reach quotedComment's handler.
                holder.quotedUsername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.quotedComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The quoted bean is reported with the outer row's position.
                        listener.onCommentItemClick(position, parentBean, holder.quotedContentContainer);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.quotedComment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onCommentItemLongClick(position, parentBean, holder.quotedContentContainer);
                        return true;
                    }
                });
            } else {
                holder.deletedQuoted.setVisibility(View.VISIBLE);
                holder.quotedComment.setVisibility(View.GONE);
                // The placeholder shows the parent's content string as given.
                holder.deletedQuoted.setText(parentContent);
                holder.deletedQuoted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        listener.onCommentItemClick(position, parentBean, holder.deletedQuoted);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Each call appends one TextView with themeColor at 16sp, and FaceImgUtil then fills it from
     * the text. A failure is only logged, and the empty TextView may stay in the container.
     */
    private void addTextContent(LinearLayout container, String text) {
        try {
            TextView tv = new TextView(mContext);
            tv.setTextColor(themeColor);
            tv.setTextSize(16f);
            container.addView(tv);
            new FaceImgUtil(mContext, tv, text).loadText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views of one comment row, looked up once at inflation and kept as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout rootView;
        CircleImageView userAvatar;
        ImageView avatarFrame;
        TextView username;
        TextView publishTime;
        TextView upCount;
        LinearLayout contentContainer;
        TextView deletedQuoted;
        RelativeLayout quotedComment;
        TextView quotedUsername;
        LinearLayout quotedContentContainer;
    }

    /**
     * Intentionally empty: this list adds no extra fade row.
     */
    @Override
    public void addFadeItem() {
        // do nothing
    }
}
