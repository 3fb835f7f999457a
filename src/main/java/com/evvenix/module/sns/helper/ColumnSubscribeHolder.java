/*
 * Binds one column's header views (cover, title, game logo, author, publish time) inside a parent
 * view and keeps a subscribe button in step with the column's subscribe state. bind must run
 * before updateSubscribeState, because only bind assigns subscribeButton. Tapping the button while
 * not subscribed asks ColumnSubscriberHelper to subscribe, and its callback calls
 * updateSubscribeState only on success. Tapping the parent opens the column detail screen for a
 * result. The subscribed flag and the column field are shared by bind, the click handler and the
 * callback, and each successful bind replaces them.
 */
package com.evvenix.module.sns.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnSubcribedBean.Columns;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.column.ColumnSubscriberHelper;
import com.evvenix.module.sns.news.column.activity.ColumnDetailActivity;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务于栏目内容订阅的订阅状态管理
 * 
 */
public class ColumnSubscribeHolder implements View.OnClickListener {

    /**
     * Request code handed to startActivityForResult when the parent view is tapped.
     */
    public static final int REQUEST_DETAIL = 1001;

    /**
     * State the button currently shows: bind sets it from the cache or the server flag, and
     * updateSubscribeState overwrites it.
     */
    private boolean subscribed;

    private Activity activity;
    private ImageView subscribeButton;
    private ColumnSubscriberHelper subscriberHelper;

    private Columns column;
    /**
     * Runs after each subscribe request. A failed request leaves the button as it was; on success
     * a SUBSCRIBER result shows the subscribed image and any other type shows the unsubscribed
     * one.
     */
    private ColumnSubscriberHelper.SubscribeCallback subscriberListener = new ColumnSubscriberHelper
        .SubscribeCallback() {
        @Override
        public void onResult(Columns column, ColumnSubscriberHelper.SubscriberType type,
                             boolean success) {
            if (success) {
                boolean subcsribe = (type == ColumnSubscriberHelper.SubscriberType.SUBSCRIBER);
                updateSubscribeState(subcsribe);
            }
        }
    };

    public ColumnSubscribeHolder(Activity activity) {
        this.activity = activity;
        subscriberHelper = new ColumnSubscriberHelper(activity, subscriberListener);
    }

    /**
     * Returns without touching any view if any argument is null, so column and subscribeButton
     * keep their earlier values, which are null on first use.
     */
    public void bind(View parent, final Columns column, TopicBean bean) {
        if (parent == null || column == null || bean == null) {
            return;
        }

        this.column = column;

        ImageView columnIcon = (ImageView) parent.findViewById(R.id.column_image);
        ImageLoader.getInstance().displayImage(column.getCover_url(), columnIcon, ImageOptions.columnIconOptions);

        TextView title = (TextView) parent.findViewById(R.id.column_title);
        title.setText(column.getTitle() != null ? column.getTitle() : "");

        ImageView game_logo = (ImageView) parent.findViewById(R.id.game_logo);
        if (TextUtils.isEmpty(column.getGame_logo())) {
            game_logo.setVisibility(View.GONE);
        } else {
            game_logo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(column.getGame_logo(), game_logo, ImageOptions.columnLogoOptions);
        }

        TextView author = (TextView) parent.findViewById(R.id.author);
        author.setText(bean.getAuthor());

        TextView timeView = (TextView) parent.findViewById(R.id.publish_time);
        timeView.setText(TimeUtils.formatTime(bean.getPublish_time()));

        // The column counts as subscribed when it is in the local ColumnCache or the server sent
        // user_subscribe "1"; either source is enough.
        subscribed = ColumnCache.getInstance().existsColumn(column)
            || "1".equals(column.getUser_subscribe());

        subscribeButton = (ImageView) parent.findViewById(R.id.user_subscriber);
        subscribeButton.setOnClickListener(this);
        updateSubscribeState(subscribed);

        // The listener captures the final column parameter, so each bind gives the parent its own
        // target even if the field changes later.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle bundle = new Bundle();
                bundle.putString("game", column.getGame());
                bundle.putString("column_id", column.getColumn_id());
                ActivityLauncher.startActivityForResult(activity, ColumnDetailActivity.class, bundle, REQUEST_DETAIL);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Needs a prior successful bind, since subscribeButton stays null until then.
     */
    public void updateSubscribeState(boolean subscribe) {
        subscribed = subscribe;
        subscribeButton.setBackgroundResource(subscribed
            ? R.drawable.article_ydy : R.drawable.article_dy);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view.getId() == R.id.user_subscriber) {
            // column stays null until bind succeeds, so a tap before then does nothing. The trace
            // exit call still runs before returning, so enter and exit calls stay paired.
            if (column == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Only subscribing happens here; tapping an already subscribed button does nothing.
            if (!subscribed) {
                subscriberHelper.subscribe(column, ColumnSubscriberHelper.SubscriberType.SUBSCRIBER);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
