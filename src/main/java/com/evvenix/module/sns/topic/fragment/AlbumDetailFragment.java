/*
 * Shows a pull-to-refresh list of the topics in one album, chosen by the "game" and "sub_id"
 * arguments, and opens a topic's detail screen when a row is tapped. Every request goes through
 * initTopicList to TopicDao.getAlbumSubjectList with action id 100, and the answer returns through
 * the ResponseListener callbacks onStart, onSuccess and onError. Paging runs on mLastId: "0" asks
 * for the first page, and the id of the last loaded topic asks for the page after it.
 * mFetchingList is set when a request is sent and cleared by onSuccess or onError, so at most one
 * list request is outstanding.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.RecommendListAdapter;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;

import java.util.HashMap;
import java.util.List;

/**
 * 专辑详情
 */
public class AlbumDetailFragment extends AbstractListFragment<ListBean> implements ResponseListener,
        RetryListener {
    /**
     * Passed with every list request and again to onRelease in onDestroy, so both calls use the
     * same tag.
     */
    private static final String TAG = AlbumDetailFragment.class.getSimpleName();
    private String mGameName, mSubId;
    private boolean mFetchingList;
    private TopicListBean mTopicListBean = null;
    private RecommendListAdapter mRecommendListAdapter;
    /**
     * Paging cursor sent as params[last_id]; the value "0" also tells onSuccess to replace the
     * list rather than append to it.
     */
    private String mLastId = "0";
    private TopicDao mTopicDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGameName = bundle.getString("game");
            mSubId = bundle.getString("sub_id");
        }
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildListAdapter();
        initTopicList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTopicDao != null) {
            mTopicDao.onRelease(TAG);
        }
    }

    /**
     * A call made while a request is outstanding is dropped without being queued; any cursor the
     * caller set just before it is kept, but no request is sent.
     */
    private void initTopicList(boolean init) {
        if (!mFetchingList) {
            mFetchingList = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[game]", mGameName);
            params.put("params[last_id]", mLastId);
            params.put("params[sub_id]", mSubId);
            mTopicDao.getAlbumSubjectList(params, 100, init, TAG);
        }
    }

    @Override
    protected void buildListAdapter() {
        mRecommendListAdapter = new RecommendListAdapter(getActivity());
        getListView().setAdapter(mRecommendListAdapter);
        getListView().setDividerHeight(0);
    }

    @Override
    public TopicListBean getList() {
        return mTopicListBean;
    }

    @Override
    protected void loadNewMsg() {
        if (mFetchingList) {
            return;
        }
        mLastId = "0";
        initTopicList(false);
    }

    @Override
    protected void loadOldMsg() {
        if (mFetchingList) {
            return;
        }
        // Pages only from a non-empty list: with 20 loaded topics whose last id is "345",
        // params[last_id] becomes "345" and the loading footer is shown.
        if (mTopicListBean != null && mTopicListBean.getSize() > 0) {
            TopicBean lastBean = mTopicListBean.getItem(mTopicListBean.getSize() - 1);
            if (lastBean != null) {
                mLastId = lastBean.getId();
                initTopicList(false);
                mPullRefreshListView.showLoadingFooter();
            }
        }
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        gotoDetailPage(position);
    }

    @Override
    public void onRequestRetry() {
        mLastId = "0";
        initTopicList(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With nothing loaded, the load-more retry falls back to the first page; otherwise it
        // resumes after the last loaded topic, keeping the old cursor if that entry is null.
        if (mTopicListBean == null) {
            mLastId = "0";
        } else {
            TopicBean lastBean = mTopicListBean.getItem(mTopicListBean.getSize() - 1);
            if (lastBean != null) {
                mLastId = lastBean.getId();
            }
        }
        mPullRefreshListView.showLoadingFooter();
        initTopicList(false);
    }

    @Override
    public void onSuccess(int actionId, BaseBean bean) {
        // A response that arrives after the fragment is detached is dropped before any view or
        // getActivity() is touched.
        if (!isAdded()) {
            return;
        }
        // A null bean ends the refresh and hides the footer but leaves the current list and
        // adapter contents as they are.
        if (bean == null) {
            switch (actionId) {
                case 100:
                    mFetchingList = false;
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.hideFooter();
                    break;

            }
        } else {
            switch (actionId) {
                case 100:
                    try {
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(),
                                R.drawable.empty_icon_4, "该游戏暂时还未发布资讯哦~"));
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        List<TopicBean> subjects = ((TopicListBean) bean).getData();
                        mTopicListBean = (TopicListBean) bean;
                        // A cursor other than "0" means this response is a further page, so it is
                        // appended; otherwise it replaces the adapter's whole list.
                        if (!"0".equals(mLastId) && mTopicListBean != null) {
                            if (subjects.isEmpty()) {
                                mPullRefreshListView.showNoMoreFooter();
                            } else {
                                // A short page ends paging: with list_size 20 and 12 items
                                // returned, the no-more footer is shown, and the 12 items are
                                // still added.
                                if (subjects.size() < ((TopicListBean) bean).getList_size()) {
                                    mPullRefreshListView.showNoMoreFooter();
                                }
                                mRecommendListAdapter.addDataList(subjects);
                            }
                            // mTopicListBean now holds only the new page, so its data is rebuilt
                            // from the adapter's full list; getList, loadOldMsg and gotoDetailPage
                            // then see every loaded topic, and positions line up with rows.
                            mTopicListBean.getData().clear();
                            mTopicListBean.getData().addAll(mRecommendListAdapter.getList());
                        } else {
                            mRecommendListAdapter.setDataList(subjects);
                            mPullRefreshListView.hideFooter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart(int actionId) {
        switch (actionId) {
            case 100:
                // The full-screen loading view appears only before the first list arrives, so
                // later refreshes keep the existing rows visible.
                if (mTopicListBean == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int actionId) {
        switch (actionId) {
            case 100:
                mFetchingList = false;
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                mPullRefreshListView.showErrorFooter();
                break;
        }
    }

    private void gotoDetailPage(int pos) {
        // position indexes getList().getData(), which onSuccess keeps equal to the adapter's list,
        // so the tapped row and the chosen topic match.
        TopicBean topic = getList().getData().get(pos);
        if (topic != null) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("topic_id", topic.getId());
            intent.putExtra("game", mGameName);
            intent.putExtra("pos", pos);
            ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
            // The topic is marked in the adapter at once, but the redraw that shows the mark runs
            // 500 ms later on the list view's message queue.
            mRecommendListAdapter.addTopicStatus(topic.getId());
            mPullRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecommendListAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }
}
