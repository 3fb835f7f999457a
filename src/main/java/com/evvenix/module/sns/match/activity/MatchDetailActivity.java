/*
 * Abstract ContentDetailActivity subclass that only holds two string constants with the same
 * value.
 */
package com.evvenix.module.sns.match.activity;

import com.evvenix.module.sns.topic.activity.ContentDetailActivity;

/**
 * 赛事的详情页面
 */
public abstract class MatchDetailActivity extends ContentDetailActivity {
    public static final String DETAIL_TAG = "NewsDetailActivity";
    /**
     * MatchListActivity uses this key to pass a match id to SportDetailActivity.
     */
    public static final String DETAIL_EXTRA_KEY = "NewsDetailActivity";
}
