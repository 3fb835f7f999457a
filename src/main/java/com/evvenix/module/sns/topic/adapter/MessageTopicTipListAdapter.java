/*
 * Lists reply notices: each row shows the sender's avatar, name, time and emoji-parsed reply, plus
 * the content replied to, which is shown, prefixed or hidden according to status flags.
 * setDataList replaces the base class list and addDataList appends to it, getView reuses or
 * inflates a row, and bindDataToView fills the row and wires its clicks to TopicItemListener by
 * row position. Taps on the avatar, name or time go to onUserAvatarClick, and taps elsewhere on
 * the row go to onTopicItemClick.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.TopicTip;
import com.evvenix.module.sns.topic.callback.TopicItemListener;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.emoji.EmojiUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageTopicTipListAdapter extends AbstractAppListAdapter<TopicTip> {

    private TopicItemListener mItopicTpicClickListener;

    public MessageTopicTipListAdapter(Context context, TopicItemListener listener) {
        super(context, new ArrayList<TopicTip>());

        mItopicTpicClickListener = listener;

    }

    /**
     * Null is ignored; otherwise the given list itself becomes the backing list, so later
     * addDataList calls append into the caller's list.
     */
    public void setDataList(List<TopicTip> bean) {
        if (bean != null) {
            this.bean = bean;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends entries whose id is not already in the list. Accepted entries join the list during
     * the loop, so a repeated id within the same batch is dropped too, e.g. existing [1] plus [2,
     * 1, 2] gives [1, 2].
     */
    public void addDataList(List<TopicTip> list) {
        if (list != null) {
            for (TopicTip topicBean : list) {
                TopicTip tmp = topicBean;
                for (TopicTip topicBean1 : bean) {

                    if (topicBean.getId().equals(topicBean1.getId())) {
                        tmp = null;
                        break;
                    }
                }
                if (tmp != null) {
                    bean.add(tmp);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        TopicTipHolder holder;
        try {
            // Any recycled view whose tag is not a TopicTipHolder is replaced by a freshly
            // inflated row.
            if (convertView == null || !(convertView.getTag() instanceof TopicTipHolder)) {
                view = mInflater.inflate(R.layout.message_topic_tip_item, parent, false);
                holder = new TopicTipHolder();
                holder.avatarView = (CircleImageView) view.findViewById(R.id.user_avatar);
                holder.userNameView = (TextView) view.findViewById(R.id.user_name);
                holder.timeView = (TextView) view.findViewById(R.id.update_time);
                holder.replyContentView = (TextView) view.findViewById(R.id.reply_content);
                holder.topicContentView = (TextView) view.findViewById(R.id.topic_content);
                holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TopicTipHolder) view.getTag();
            }
            bindDataToView(holder, getList().get(position), position);

        } catch (Exception e) {
            // Any exception while inflating or binding, such as one from a null status string, is
            // swallowed and the row shows as an empty View.
            view = new View(mContext);
        }

        return view;
    }

    private void bindDataToView(TopicTipHolder holder, TopicTip bean, final int position) {
        ImageLoader.getInstance().displayImage(bean.getFrom_user_avatar(), holder.avatarView, AppConfig.AVATAR_OPTIONS_ALT);
        holder.userNameView.setText(bean.getFrom_username());
        holder.timeView.setText(TimeUtils.formatTime(bean.getCreate_time()));
        // Both the reply and the replied-to text go through EmojiUtils so their emoji render as
        // spans.
        SpannableStringBuilder replyContentStr = EmojiUtils.getInstance().parseEmoji(mContext, bean.getFrom_content());
        SpannableStringBuilder topicContentStr = EmojiUtils.getInstance().parseEmoji(mContext, bean.getTo_content());
        holder.replyContentView.setText(replyContentStr);
        // The reply counts as deleted unless its frompost_status is exactly "1".
        boolean isDeleted = true;
        if (bean.getFrompost_status().equals("1")) {
            isDeleted = false;
        }
        // Reset first because a recycled row may have been hidden by an earlier bind.
        holder.topicContentView.setVisibility(View.VISIBLE);
        // to_type "0" reads the target from the topic fields (topic_status, topic_user_name); any
        // other value reads the post fields.
        if (bean.getTo_type().equals("0")) {
            String userName = bean.getTopic_user_name();
            if (bean.getTopic_status().equals("1")) {

                // Target status "1" shows the author name, a full-width colon and then the
                // content, e.g. name user and content hi give "user：hi".
                holder.topicContentView.setText(new SpannableStringBuilder(userName + "：").append(topicContentStr));
            } else if (isDeleted) {

                // When the target status is not "1" and the reply is deleted, the target line is
                // hidden; otherwise it shows the content without the author prefix.
                holder.topicContentView.setVisibility(View.GONE);

            } else {

                holder.topicContentView.setText(topicContentStr);
            }
        } else {
            String userName = bean.getPost_user_name();
            if (bean.getTopost_status().equals("1")) {
                holder.topicContentView.setText(new SpannableStringBuilder(userName + "：").append(topicContentStr));
            } else if (isDeleted) {

                holder.topicContentView.setVisibility(View.GONE);

            } else {
                holder.topicContentView.setText(topicContentStr);
            }
        }

        // Avatar, name and time all report onUserAvatarClick with the same row position.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItopicTpicClickListener.onUserAvatarClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItopicTpicClickListener.onUserAvatarClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItopicTpicClickListener.onUserAvatarClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // A tap anywhere else on the row is reported as onTopicItemClick with the row position.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItopicTpicClickListener.onTopicItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    static class TopicTipHolder {
        CircleImageView avatarView;
        TextView userNameView;
        TextView timeView;
        TextView replyContentView;
        TextView topicContentView;
        LinearLayout rootLayout;
    }
}
