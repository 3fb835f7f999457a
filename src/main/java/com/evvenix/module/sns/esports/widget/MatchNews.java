/*
 * Box listing news items related to a match, one tappable title per item, hidden whenever there is
 * nothing to show. setNews rebuilds the list from scratch and records the game name. Each row's
 * listener holds that item's topic id and, when tapped, reports an analytics event and opens
 * NewsDetailActivity with the id and the game name.
 */
package com.evvenix.module.sns.esports.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.MatchNewsBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.DisplayUtil;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 赛事相关新闻列表
 */
public class MatchNews extends LinearLayout {

    private LinearLayout newsList;
    private String gameName;

    private int textColor;

    public MatchNews(Context context) {
        super(context);
        initView();
    }

    public MatchNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 6 dp, converted to pixels, is used as bottom padding.
        int margin = DisplayUtil.dip2px(getContext(), 6.0f);

        // Title color comes from the theme, falling back to the t_1 color resource.
        TypedArray array = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        textColor = array.getColor(R.styleable.EvvenixTheme_t_1, getContext().getResources().getColor(R.color.t_1));
        array.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.widget_match_news, this);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, margin);
        // Stays hidden until setNews receives at least one item.
        setVisibility(GONE);

        newsList = (LinearLayout) findViewById(R.id.news_list);

    }

    public void setNews(String game, MatchNewsBean data) {
        try {
            gameName = game;
            // Old rows are removed first, so repeated calls replace the list rather than append to
            // it.
            newsList.removeAllViews();
            List<MatchNewsBean.MatchNewsItemBean> newsArray = data.getData();
            if (newsArray.size() > 0) {
                setVisibility(VISIBLE);
                for (MatchNewsBean.MatchNewsItemBean bean : newsArray) {
                    // Inflating with this as parent but not attached gives each row layout params
                    // that fit a LinearLayout before it is added to newsList.
                    TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_match_news_item, this, false);
                    item.setText(bean.getTitle());
                    item.setTextColor(textColor);
                    item.setOnClickListener(new RelatedNewsClickListener(bean.getId()));
                    newsList.addView(item);
                }
            } else {
                setVisibility(GONE);
            }
        } catch (Exception e) {
            setVisibility(GONE);
            e.printStackTrace();
        }
    }

    private class RelatedNewsClickListener implements OnClickListener {
        private String topicId;

        public RelatedNewsClickListener(String TID) {
            topicId = TID;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getContext(), "relatedNews");
            Intent i = new Intent(BaseActivity.getCurrentActivity(), NewsDetailActivity.class);
            i.putExtra("topic_id", topicId);
            // gameName is read at tap time, so rows open with the game from the latest setNews
            // call.
            i.putExtra("game", gameName);
            ActivityUtil.startActivity(BaseActivity.getCurrentActivity(), i);
        }
    }

}
