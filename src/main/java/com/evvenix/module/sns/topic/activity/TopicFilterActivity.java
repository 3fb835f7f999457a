package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.FeedsListHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.TopicFilterAdapter;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.sns.topic.bean.SubjectFullBean;
import com.evvenix.module.sns.topic.bean.SubjectListBean;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题（#话题#）页：话题的头部（封面、标题、简介、参与数），先是话题的热门动态，可以一页页展开
 * （"更多精彩动态"），然后是话题的全部动态，下拉刷新、滚到底部加载下一页。
 * <p>
 * Started with the extra "subject_id" (route fromMy 6; a tap on a #topic# in a post). Requests go
 * through TopicDao, all tagged "TopicFilterActivity": dynamic.getdynamictopicbyid for the header
 * (code 100), dynamic.getHotList for the hot posts (code 101) and dynamic.getdynamiclist for the
 * posts (code 102), each with params[dynamicTopicId]; the lists page by params[sort] (the sort
 * value of the last post held, "0" for the first page) and params[pageSize]. Likes go through
 * FeedsListHelper (useraction.add, code 10024).
 */
public class TopicFilterActivity extends BaseActivity implements ResponseListener, RetryListener,
        FeedsListHelper.FeedsProvider {

    private static final String TAG = "TopicFilterActivity";

    private static final int REQUEST_SUBJECT = 100;
    private static final int REQUEST_HOT_FEEDS = 101;
    private static final int REQUEST_FEEDS = 102;

    private static final int HOT_PAGE_SIZE = 5;
    private static final int PAGE_SIZE = 20;

    private String mSubjectId;
    private TopicDao mTopicDao;
    private FeedsListHelper mFeedsListHelper;
    private TopicFilterAdapter mAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private View mLoadingView;
    private View mRetryView;

    private ImageView mCoverView;
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mJoinView;

    /**
     * Paging cursors: the sort value of the last post held, "0" for the first page.
     */
    private String mHotLastSort = "0";
    private String mLastSort = "0";
    private boolean mFetchingHot = false;
    private boolean mFetchingList = false;
    /**
     * Set when a refresh came while a page was in flight: that answer is dropped and the first
     * page is asked for again.
     */
    private boolean mHotStale = false;
    private boolean mListStale = false;
    private boolean mListLoaded = false;
    private boolean mNoMoreFeeds = false;
    private final List<FeedsBean> mHotFeeds = new ArrayList<FeedsBean>();
    private final List<FeedsBean> mFeeds = new ArrayList<FeedsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_filter);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.topic_filter_title));
        }
        mSubjectId = getIntent().getStringExtra("subject_id");

        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        mFeedsListHelper = new FeedsListHelper(this, this, mTopicDao);
        mAdapter = new TopicFilterAdapter(this, mFeedsListHelper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TopicFilterActivity.this, "topic_moreHot");
                loadHotFeeds(true);
            }
        });

        mLoadingView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_filter_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView listView = mPullRefreshListView.getRefreshableView();
        View header = LayoutInflater.from(this).inflate(R.layout.header_topic_filter, listView, false);
        mCoverView = (ImageView) header.findViewById(R.id.topic_filter_cover);
        mTitleView = (TextView) header.findViewById(R.id.topic_filter_name);
        mDescView = (TextView) header.findViewById(R.id.topic_filter_desc);
        mJoinView = (TextView) header.findViewById(R.id.topic_filter_join);
        listView.addHeaderView(header, null, false);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setRetryListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshAll(false);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMoreFeeds();
            }
        });

        if (TextUtils.isEmpty(mSubjectId)) {
            ToastUtil.showToast(this, getString(R.string.topic_filter_none));
            finish();
            return;
        }
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        refreshAll(true);
    }

    /**
     * Reloads the header and the first page of both lists; cache lets the app cache answer.
     */
    private void refreshAll(boolean cache) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[dynamicTopicId]", mSubjectId);
        mTopicDao.fetchTopicDetail(params, REQUEST_SUBJECT, cache);
        mHotStale = mFetchingHot;
        mListStale = mFetchingList;
        mHotLastSort = "0";
        mLastSort = "0";
        mNoMoreFeeds = false;
        loadHotFeeds(cache);
        loadFeeds(cache);
    }

    private void loadHotFeeds(boolean cache) {
        if (mFetchingHot) {
            return;
        }
        mFetchingHot = true;
        if (!"0".equals(mHotLastSort)) {
            mAdapter.setLoadStatus(TopicFilterAdapter.LOADING);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[dynamicTopicId]", mSubjectId);
        params.put("params[pageSize]", String.valueOf(HOT_PAGE_SIZE));
        params.put("params[sort]", mHotLastSort);
        mTopicDao.getHotFeedsList(params, REQUEST_HOT_FEEDS, cache);
    }

    private void loadFeeds(boolean cache) {
        if (mFetchingList) {
            return;
        }
        mFetchingList = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[dynamicTopicId]", mSubjectId);
        params.put("params[pageSize]", String.valueOf(PAGE_SIZE));
        params.put("params[sort]", mLastSort);
        mTopicDao.getFeedsList(params, REQUEST_FEEDS, cache);
    }

    private void loadMoreFeeds() {
        if (mListLoaded && !mNoMoreFeeds && !mFeeds.isEmpty() && !mFetchingList) {
            mLastSort = mFeeds.get(mFeeds.size() - 1).getSort();
            mPullRefreshListView.showLoadingFooter();
            loadFeeds(false);
        }
    }

    /**
     * The adapter's merged rows (hot posts, the two marker rows, posts): the positions the list
     * reports index into it.
     */
    @Override
    public List<FeedsBean> getFeeds() {
        return mAdapter.getList();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (requestId) {
            case REQUEST_SUBJECT:
                if (bean instanceof SubjectFullBean && ((SubjectFullBean) bean).getData() != null) {
                    showSubject(((SubjectFullBean) bean).getData());
                }
                break;
            case REQUEST_HOT_FEEDS:
                mFetchingHot = false;
                if (mHotStale) {
                    mHotStale = false;
                    loadHotFeeds(false);
                    break;
                }
                List<FeedsBean> hot = bean instanceof FeedsListBean ? ((FeedsListBean) bean).getData() : null;
                if (hot == null) {
                    hot = new ArrayList<FeedsBean>();
                }
                if ("0".equals(mHotLastSort)) {
                    mHotFeeds.clear();
                    mAdapter.setHotFeeds(hot);
                } else {
                    mAdapter.addHotFeeds(hot);
                }
                mHotFeeds.addAll(hot);
                if (!mHotFeeds.isEmpty()) {
                    mHotLastSort = mHotFeeds.get(mHotFeeds.size() - 1).getSort();
                }
                // A short page is the last one.
                mAdapter.setLoadStatus(hot.size() < HOT_PAGE_SIZE ? TopicFilterAdapter.NO_MORE : TopicFilterAdapter.HAS_MORE);
                break;
            case REQUEST_FEEDS:
                mFetchingList = false;
                if (mListStale) {
                    mListStale = false;
                    loadFeeds(false);
                    break;
                }
                mListLoaded = true;
                mPullRefreshListView.onRefreshComplete();
                List<FeedsBean> list = bean instanceof FeedsListBean ? ((FeedsListBean) bean).getData() : null;
                if (list == null) {
                    list = new ArrayList<FeedsBean>();
                }
                if ("0".equals(mLastSort)) {
                    mFeeds.clear();
                    mFeeds.addAll(list);
                    mAdapter.setDataList(list);
                } else {
                    mFeeds.addAll(list);
                    mAdapter.addDataList(list);
                }
                mNoMoreFeeds = list.size() < PAGE_SIZE;
                if (mNoMoreFeeds && !mFeeds.isEmpty() && !"0".equals(mLastSort)) {
                    mPullRefreshListView.showNoMoreFooter();
                } else {
                    mPullRefreshListView.hideFooter();
                }
                // The header and the two marker rows always show, so the list itself is never
                // empty; the loading view is taken away.
                mPullRefreshListView.setEmptyView(null);
                break;
            case FeedsListHelper.REQUEST_CODE_UP:
                if (bean != null && "200".equals(bean.getCode())) {
                    mFeedsListHelper.updateListViewItem(bean);
                    mAdapter.notifyDataSetChanged();
                } else if (bean != null && !TextUtils.isEmpty(bean.getMsg())) {
                    ToastUtil.showToast(this, bean.getMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (isFinishing()) {
            return;
        }
        switch (requestId) {
            case REQUEST_HOT_FEEDS:
                mFetchingHot = false;
                if (mHotStale) {
                    mHotStale = false;
                    loadHotFeeds(false);
                    break;
                }
                mAdapter.setLoadStatus(TopicFilterAdapter.HAS_MORE);
                break;
            case REQUEST_FEEDS:
                mFetchingList = false;
                if (mListStale) {
                    mListStale = false;
                    loadFeeds(false);
                    break;
                }
                mPullRefreshListView.onRefreshComplete();
                if (mListLoaded) {
                    if (!"0".equals(mLastSort)) {
                        mPullRefreshListView.showErrorFooter();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.topic_filter_error));
                    }
                } else {
                    mPullRefreshListView.showRetryView(mRetryView, this, "0");
                }
                break;
            default:
                break;
        }
    }

    private void showSubject(SubjectListBean.SubjectBean subject) {
        if (!TextUtils.isEmpty(subject.getTitle())) {
            mTitleView.setText("#" + subject.getTitle() + "#");
            if (mActionBar != null) {
                mActionBar.setTitle(subject.getTitle());
            }
        }
        mDescView.setText(subject.getDesc() != null ? subject.getDesc() : "");
        mDescView.setVisibility(TextUtils.isEmpty(subject.getDesc()) ? View.GONE : View.VISIBLE);
        String join = TextUtils.isEmpty(subject.getJoin_count()) ? "0" : subject.getJoin_count();
        mJoinView.setText(String.format(getString(R.string.topic_filter_join), join));
        if (!TextUtils.isEmpty(subject.getCover_url())) {
            mCoverView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(this, subject.getCover_url(), mCoverView, ImageOptions.basicOptions);
        } else {
            mCoverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestRetry() {
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        refreshAll(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        loadMoreFeeds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null) {
            // The detail page reports a like made there.
            if (data.getIntExtra("IsUp", 0) == 1) {
                mFeedsListHelper.updateViewItem(data.getIntExtra("pos", 0));
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 804 && data != null
                && AppContext.getInstance().getUserManager().isLoggedIn()) {
            // A like that needed the login is done now.
            String topicId = data.getStringExtra("topicid");
            if (!TextUtils.isEmpty(topicId)) {
                mFeedsListHelper.activityOnUpItem(topicId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicFilter");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicFilter");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        GameApiClient.cancelRequest(TAG);
        super.onDestroy();
    }
}
