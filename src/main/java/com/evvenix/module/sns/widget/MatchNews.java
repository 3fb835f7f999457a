/*
 * Shows a list of related news titles for a match, one single-line row per item, hidden until
 * there is news. setNews clears and rebuilds the rows from a MatchNewsBean and shows the view only
 * when there is at least one item. Each row's NewsClickListener opens NewsDetailActivity with its
 * topic id and the game passed to the last setNews.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.MatchNewsBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 关联新闻列表
 */

public class MatchNews extends LinearLayout {
    private String gameName;
    /**
     * 新闻列表
     */
    private LinearLayout newsList;

    /**
     * Row text colour from the theme, with the resource colour as fallback; setNews applies it to
     * every row.
     */
    private int textColor;

    public MatchNews(Context context) {
        super(context);
        init();
    }

    public MatchNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the container layout, adds a 6dp bottom padding and hides the view until setNews
     * finds news.
     */
    private void init() {
        int margin = DensityUtils.dip2px(getContext(), 6);
        TypedArray ta = this.getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        textColor = ta.getColor(R.styleable.EvvenixTheme_t_1, this.getContext().getResources().getColor(R.color.t_1));
        ta.recycle();
        LayoutInflater.from(this.getContext()).inflate(R.layout.widget_match_news, this);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(0, 0, 0, margin);
        this.setVisibility(View.GONE);
        newsList = (LinearLayout) this.findViewById(R.id.news_list);
    }

    /**
     * Old rows are removed first, so repeated calls never stack entries. An empty list hides the
     * view through the else branch, and a null bean or list throws and hides it too.
     */
    public void setNews(String game, MatchNewsBean bean) {
        try {
            this.gameName = game;
            newsList.removeAllViews();
            List<MatchNewsBean.MatchNewsItemBean> news = bean.getData();
            if (news.size() > 0) {
                this.setVisibility(View.VISIBLE);
                for (MatchNewsBean.MatchNewsItemBean item : news) {
                    // Inflated with this as parent only to get layout params, without attaching;
                    // the row is added to newsList instead.
                    TextView div = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_match_news_item, this, false);
                    div.setText(item.getTitle());
                    div.setTextColor(textColor);
                    div.setMaxLines(1);
                    div.setEllipsize(TextUtils.TruncateAt.END);
                    div.setOnClickListener(new NewsClickListener(item.getId()));
                    newsList.addView(div);
                }
            } else {
                this.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            this.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Holds one topic id; the game name is read from the outer view at tap time.
     */
    private class NewsClickListener implements OnClickListener {
        private String topicId;

        public NewsClickListener(String id) {
            topicId = id;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Logs a relatedNews analytics event before opening the article.
            MobclickAgent.onEvent(getContext(), "relatedNews");

            Intent i = new Intent(BaseActivity.getCurrentActivity(), NewsDetailActivity.class);
            i.putExtra("topic_id", topicId);
            i.putExtra("game", gameName);
            ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), i);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
