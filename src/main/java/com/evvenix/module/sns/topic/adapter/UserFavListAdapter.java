/*
 * Lists a user's favorited topics, showing for each TopicBean a title, formatted publish time, a
 * video or image marker, the author name and like and comment counts. getView reuses a recycled
 * row only when its tag is a FavViewHolder and hands the holder to bindDataToView. bindDataToView
 * also sets a click handler that reports the row position to the TopicListener from the
 * constructor. setDataList swaps in a new list and redraws, and any error while building a row
 * yields an empty View.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收藏列表Adapter
 */
public class UserFavListAdapter extends AbstractAppListAdapter<TopicBean> {

    /**
     * Receives the position of each tapped row through onTopicItemClick.
     */
    private TopicListener mIitemClickListener;

    public UserFavListAdapter(Context context, TopicListener listener) {
        super(context, new ArrayList<TopicBean>());
        this.mIitemClickListener = listener;
    }

    /**
     * Stores the caller's list itself in the inherited bean field, so later changes to it appear
     * once the adapter is notified again; null is ignored.
     */
    public void setDataList(List<TopicBean> list) {
        if (list != null) {
            this.bean = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            FavViewHolder viewHolder = null;
            // The empty View returned by the catch below carries no FavViewHolder tag, so this
            // check makes it be replaced by a fresh row instead of failing the cast.
            if (convertView == null || !(convertView.getTag() instanceof FavViewHolder)) {
                convertView = mInflater.inflate(R.layout.user_fav_item, parent, false);
                viewHolder = new FavViewHolder();
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
                viewHolder.favTitle = (TextView) convertView.findViewById(R.id.fav_title);
                viewHolder.favUserName = (TextView) convertView.findViewById(R.id.fav_user_name);
                viewHolder.favTime = (TextView) convertView.findViewById(R.id.fav_time);
                viewHolder.favUpCount = (TextView) convertView.findViewById(R.id.fav_up_count);
                viewHolder.favCommentCount = (TextView) convertView.findViewById(R.id.fav_comment_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FavViewHolder) convertView.getTag();
            }
            bindDataToView(viewHolder, getList().get(position), position);
        } catch (Exception e) {
            convertView = new View(mContext);
        }

        return convertView;
    }

    private void bindDataToView(FavViewHolder holder, TopicBean bean, final int position) {
        holder.favTitle.setText(bean.getTitle());
        holder.favTime.setText(TimeUtils.formatTime(bean.getPublish_time()));
        // A video flag of "1" wins over images, so a topic with both shows only the video icon;
        // with neither, the icon is hidden.
        if ("1".equals(bean.getHas_video())) {
            holder.favIcon.setVisibility(View.VISIBLE);
            holder.favIcon.setImageResource(R.drawable.global_icon_video);
        } else if (bean.getImage_urls() != null && bean.getImage_urls().size() > 0) {
            holder.favIcon.setVisibility(View.VISIBLE);
            holder.favIcon.setImageResource(R.drawable.global_icon_image);
        } else {
            holder.favIcon.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bean.getUser_name())) {
            holder.favUserName.setVisibility(View.GONE);
        } else {
            holder.favUserName.setVisibility(View.VISIBLE);
            holder.favUserName.setText(bean.getUser_name());
        }

        int goodCount = 0;
        int commentCount = 0;
        // Both counts are parsed in one try, so if the like count fails to parse, the comment
        // count stays 0 too: "abc" and "5" hide both labels.
        try {
            goodCount = Integer.valueOf(bean.getGood_count());
            commentCount = Integer.valueOf(bean.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero, negative or unparseable counts hide the label rather than showing 0.
        if (goodCount > 0) {
            holder.favUpCount.setVisibility(View.VISIBLE);
            holder.favUpCount.setText("赞 " + goodCount);
        } else {
            holder.favUpCount.setVisibility(View.GONE);
        }
        if (commentCount > 0) {
            holder.favCommentCount.setVisibility(View.VISIBLE);
            holder.favCommentCount.setText("评论 " + commentCount);
        } else {
            holder.favCommentCount.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mIitemClickListener.onTopicItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    static class FavViewHolder {
        public View rootView;
        public ImageView favIcon;
        public TextView favTitle;
        public TextView favUserName;
        public TextView favTime;
        public TextView favUpCount;
        public TextView favCommentCount;
    }
}
