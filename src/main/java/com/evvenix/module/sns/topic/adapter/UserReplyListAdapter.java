/*
 * Shows a list of a user's replies, one row per reply item, and routes taps on a row to the
 * author's page or to the replied-to content. Callers load rows with setDataList, which takes the
 * given list as is, and page in more rows with addDataList, which appends only items whose id is
 * not yet present. getView fills a recycled or newly inflated row from the item at that position
 * and attaches click listeners built from that same item. The title label and the tap target both
 * branch on topic_status and topic_type in the same way, so a change to one should be mirrored in
 * the other.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.ViewFinder;
import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.emoji.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserReplyListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, parse emoji and start activities; the click handlers cast it to
     * Activity, so the adapter must be created with an Activity or taps throw a
     * ClassCastException.
     */
    private Context mContext;
    private List<UserRelpyListBean.UserReplyItemBean> mList;
    private final LayoutInflater mInflater;

    public UserReplyListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later addDataList calls also
     * append into the caller's list; a null argument leaves the current rows untouched and fires
     * no refresh.
     */
    public void setDataList(List<UserRelpyListBean.UserReplyItemBean> itemBeanList) {
        if (itemBeanList != null) {
            mList = itemBeanList;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends new items in order and skips any whose id matches a row already held, including rows
     * added earlier in this same call; for example, held ids [a, b] with incoming [b, c, c] end as
     * [a, b, c]. Every incoming item must have a non-null id. Each item is checked against the
     * whole list, so the cost grows with held rows times incoming rows.
     */
    public void addDataList(List<UserRelpyListBean.UserReplyItemBean> itemBeanList) {
        if (itemBeanList != null) {
            for (UserRelpyListBean.UserReplyItemBean itemBean : itemBeanList) {
                UserRelpyListBean.UserReplyItemBean tempBean = itemBean;
                for (UserRelpyListBean.UserReplyItemBean listBean : mList) {
                    if (tempBean.getId().equals(listBean.getId())) {
                        tempBean = null;
                        break;
                    }
                }
                if (tempBean != null) {
                    mList.add(tempBean);
                }
            }
            notifyDataSetChanged();
        }
    }

    public List<UserRelpyListBean.UserReplyItemBean> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, so ids shift whenever rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // A row is reused only if it contains the reply layout; the blank view returned after
            // a failed bind lacks user_name, so it is replaced by a fresh inflation the next time
            // it is offered.
            if (view == null || view.findViewById(R.id.user_name) == null) {
                view = mInflater.inflate(R.layout.user_reply_item, null);
            }
            TextView userName = (TextView) ViewFinder.getCachedView(view, R.id.user_name);
            TextView updateTime = (TextView) ViewFinder.getCachedView(view, R.id.update_time);
            TextView replyContent = (TextView) ViewFinder.getCachedView(view, R.id.reply_content);
            RelativeLayout replyToContentLayout = (RelativeLayout) ViewFinder.getCachedView(view, R.id.reply_to_content_layout);
            TextView replyToContent = (TextView) ViewFinder.getCachedView(view, R.id.reply_to_content);
            TextView topicTitle = (TextView) ViewFinder.getCachedView(view, R.id.topic_title);
            ImageView avatar = (ImageView) ViewFinder.getCachedView(view, R.id.user_avatar);

            UserRelpyListBean.UserReplyItemBean data = mList.get(i);
            ImageLoader.getInstance().displayImage(data.getAvatar_url(), avatar, AppConfig.AVATAR_OPTIONS_ALT);
            // New listeners are created on every bind, so a recycled row always opens the author
            // of the item it now shows.
            avatar.setOnClickListener(clickToUserHome(data));
            userName.setOnClickListener(clickToUserHome(data));

            // 显示回复评论者
            userName.setText(data.getUser_name());
            // 显示评论时间
            updateTime.setText(TimeUtils.formatTime(data.getCreate_time()));
            // 显示评论内容
            new FaceImgUtil(mContext, replyContent, data.getContent()).loadText();
            // 显示帖子相关信息
            if ("1".equals(data.getTopic_status())) {
                // The type label is added only for topic_status "1". Type "2" and type "6" get
                // fixed labels, and any other type gets the topic author's name. A missing status
                // counts as not "1", and a missing type as any other type.
                if ("2".equals(data.getTopic_type())) {
                    // 资讯类型：2

                    topicTitle.setText("资讯：");
                } else if ("6".equals(data.getTopic_type())) {
                    // 比赛类型：6

                    topicTitle.setText("比赛：");
                } else {
                    // 其他类型显示帖子作者

                    topicTitle.setText(data.getTopic_user_name() + "：");
                }

                // Appends the title after the prefix set above; for example, type "6" with title
                // "Final" shows "比赛：Final".
                topicTitle.append(data.getTopic_title());
            } else {
                // Without status "1" the title appears bare, and tapping it only shows the
                // deleted-content toast.
                topicTitle.setText(data.getTopic_title());
            }
            topicTitle.setOnClickListener(clickToTopicContent(data));
            // 显示被回复者信息
            CommentBean parent = data.getParent_post();
            // Both branches set visibility explicitly, because a recycled row may still show the
            // previous item's reply-to block.
            if (parent == null) {
                // parent为空，不显示被回复者
                replyToContentLayout.setVisibility(View.GONE);
            } else {
                // parent不为空，显示被回复者
                replyToContentLayout.setVisibility(View.VISIBLE);
                CommentBean toPost = data.getTo_post();
                // When a to_post is present, it replaces parent as the shown target; for example,
                // to_post user "A" with content "hi" yields "A：hi". A null name drops the prefix,
                // and null content becomes an empty string before emoji parsing.
                if (toPost == null) {
                    // to_post为空，直接显示被回复者信息
                    SpannableStringBuilder builder = new SpannableStringBuilder("");
                    builder.append(parent.getUser_name() == null ? "" : (parent.getUser_name() + "："));
                    builder.append(EmojiUtils.getInstance().parseEmoji(mContext, parent.getContent() == null ? "" : parent.getContent()));
                    replyToContent.setText(builder);
                } else {
                    // to_post不为空，显示to_post的信息
                    SpannableStringBuilder builder = new SpannableStringBuilder("");
                    builder.append(toPost.getUser_name() == null ? "" : (toPost.getUser_name() + "："));
                    builder.append(EmojiUtils.getInstance().parseEmoji(mContext, toPost.getContent() == null ? "" : toPost.getContent()));
                    replyToContent.setText(builder);
                }
            }
        } catch (Exception e) {
            // Any exception while binding yields an empty placeholder view instead of breaking the
            // list.
            view = new View(mContext);
        }

        return view;
    }

    private View.OnClickListener clickToUserHome(final UserRelpyListBean.UserReplyItemBean bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("user_id", bean.getUser_id());
                // Passes the user id of the item that was captured when this listener was built.
                AppContext.getInstance().getActivityRouter().openUserPage((Activity) mContext, 1, params);
            }
        };
    }

    private View.OnClickListener clickToTopicContent(final UserRelpyListBean.UserReplyItemBean bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same status gate as the title: anything other than "1", null included,
                // shows a toast and opens nothing.
                if (!"1".equals(bean.getTopic_status())) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.content_deleted));
                    return;
                }
                if ("2".equals(bean.getTopic_type())) {
                    // 跳转到资讯详情页
                    Intent intent = new Intent((Activity) mContext, NewsDetailActivity.class);
                    intent.putExtra("game", bean.getGame());
                    intent.putExtra("topic_id", bean.getTopic_id());
                    ActivityLauncher.startActivity((Activity) mContext, intent);
                } else if ("6".equals(bean.getTopic_type())) {
                    // 跳转到比赛详情页
                    Intent intent = new Intent((Activity) mContext, SportDetailActivity.class);
                    // Match rows are opened by related_id rather than topic_id, with the game
                    // passed as ext_game.
                    intent.putExtra("match_id", bean.getRelated_id());
                    intent.putExtra("ext_game", bean.getGame());
                    ActivityLauncher.startActivity((Activity) mContext, intent);
                } else {
                    // 跳转到帖子详情页
                    Bundle params = new Bundle();
                    params.putString("topic_id", bean.getTopic_id());
                    ActivityLauncher.startActivity((Activity) mContext, TopicDetailActivity.class, params);
                }
            }
        };
    }
}
