/*
 * Searches topics by keyword, lists the results paged by the id of the last result, and opens a
 * news or topic detail page when a result is tapped. A tap on the search button stores the trimmed
 * keyword, resets the cursor and the stored results, and calls searchTopic, which sends a type-100
 * request through TopicDao. onStart, onSuccess and onError then drive the loading, list, footer
 * and retry views. A null mTopicListBean marks a fresh search whose results replace the list,
 * while a non-null bean gets later pages appended or, with cursor "0", refreshed.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.custom.widget.ClearEditText;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.NewsSearchListAdapter;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

public class TopicSearchActivity extends BaseActivity implements View.OnClickListener, ResponseListener, RetryListener {
    private ImageView mBackBtn;
    private TextView mSearchBtn;

    private TopicDao mTopicDao;
    private ClearEditText mClearEditText;

    private NewsSearchListAdapter mTopicSearchListAdapter;
    private SearchListHelper mListHelper;
    protected PullToRefreshListView mPullRefreshListView;
    private TopicListBean mTopicListBean;
    /**
     * Keyword of the last search tap; it is also passed to the adapter along with the first page
     * of results.
     */
    private String mSearchKey;
    /**
     * Paging cursor sent as params[last_id]: "0" for the first page, otherwise the id of the last
     * loaded result.
     */
    protected String mLastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        hiddenAcitonBar();
        initTitle();
        // The keyboard opens on entry and is hidden again in searchTopic each time a request is
        // sent.
        KeyboardUtils.showKeyboard(mClearEditText);
        initList();
    }

    private void initTitle() {
        mBackBtn = (ImageView) findViewById(R.id.back);
        mSearchBtn = (TextView) findViewById(R.id.search_btn);
        mClearEditText = (ClearEditText) findViewById(R.id.search_edittext);

        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are turned off, but the retry listener is still registered for
        // onRequestRetry and onRequestLoadMoreRetry.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setRetryListener(this);
        mTopicSearchListAdapter = new NewsSearchListAdapter(this);
        mPullRefreshListView.setAdapter(mTopicSearchListAdapter);
        mListHelper = new SearchListHelper(this, mPullRefreshListView);
    }

    @Override
    public void onSuccess(int requestType, BaseBean baseBean) {
        if (baseBean == null) {
            // A null response only clears the loading states and keeps any results already shown.
            mPullRefreshListView.hideLoadingView(this);
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.hideFooter();
            return;
        }
        mPullRefreshListView.hideLoadingView(this);
        switch (requestType) {
            case 100:
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, getString(R.string.search_topic_empty)));
                // A null bean means a new search, because the search tap sets it to null. The
                // response becomes the stored bean and replaces the adapter's rows. A non-empty
                // page shorter than list_size is the last one: 12 results with a list_size of 20
                // shows the no-more footer.
                if (mTopicListBean == null){
                    mTopicListBean = (TopicListBean) baseBean;
                    if (mTopicListBean != null && mTopicListBean.getData() != null){
                            mTopicSearchListAdapter.setDataList(mTopicListBean.getData(), mSearchKey);
                        mPullRefreshListView.hideFooter();
                        if (mTopicListBean != null && !mTopicListBean.getData().isEmpty() &&
                                mTopicListBean.getData().size() < mTopicListBean.getList_size()) {
                            mPullRefreshListView.showNoMoreFooter();
                        }
                    }
                }else{
                    TopicListBean topicListBean = (TopicListBean) baseBean;
                    if (topicListBean != null && topicListBean.getData() != null) {
                        if (mTopicListBean != null && mTopicListBean.getData() != null) {
                            // With the cursor at "0" the response is a refresh, so the old rows
                            // are dropped before the new ones are added.
                            if ("0".equals(mLastId)) {//刷新数据
                                mTopicListBean.getData().clear();
                            }
                            // An empty page after a cursor means paging has ended, while an empty
                            // refresh just hides the footer.
                            if (topicListBean.getData().isEmpty()) {
                                if (!"0".equals(mLastId)) {
                                    mPullRefreshListView.showNoMoreFooter();
                                }
                                else {
                                    mPullRefreshListView.hideFooter();
                                }
                            } else {
                                // A page shorter than list_size is the last one, so the no-more
                                // footer is shown and its rows are then appended to the stored
                                // list.
                                if (topicListBean.getData().size() < topicListBean.getList_size()) {
                                    mPullRefreshListView.showNoMoreFooter();
                                }
                                mTopicListBean.getData().addAll(topicListBean.getData());
                            }
                            mTopicSearchListAdapter.notifyDataSetChanged();
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onStart(int requestType) {
        switch (requestType) {
            case 100:
                // Every type-100 request shows the full loading view, which onSuccess hides again.
                mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        switch (requestType) {
            case 100:
                // A failure on any page shows the retry view carrying the current cursor.
                mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                break;
        }
    }


    @Override
    public void onRequestRetry() {
        // A retry restarts from the first page; searchTopic still needs a stored keyword to send
        // it.
        mLastId = "0";
        searchTopic();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        if (mTopicListBean == null)
            mLastId = "0";
        else
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
        mPullRefreshListView.showLoadingFooter();
        searchTopic();
    }

    @Override
    public void onClick(View v) {
        // Every click is wrapped in the tracing engine's enter and exit calls, which stay paired
        // around all branches.
        NBSEventTraceEngine.onClickEventEnter(v,this);
        int id = v.getId();
        if (id == R.id.back) {
            TopicSearchActivity.this.finish();
        } else if (id == R.id.search_btn) {
            // A blank or all-space field shows a toast and sends nothing.
            if (TextUtils.isEmpty(mClearEditText.getText().toString().trim())) {
                ToastUtil.show(getCurrentActivity(), getResources().getString(R.string.no_Search_key));
            } else {
                mSearchKey = mClearEditText.getText().toString().trim();
                mLastId = "0";
                // Nulling the bean makes onSuccess treat the response as a new search; the list
                // then scrolls to the top.
                mTopicListBean = null;
                searchTopic();
                mPullRefreshListView.getRefreshableView().setSelection(0);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Maps list gestures and taps to this activity. Refresh and load-more set the cursor and call
     * searchTopic, and getListBean exposes the stored results.
     */
    private class SearchListHelper<TopicListBean> extends OnAdapterItemClickListener {

        public SearchListHelper(Context context, PullToRefreshListView pullToRefreshListView) {
            super(context, pullToRefreshListView);
        }

        @Override
        public ListBean getListBean() {
            return mTopicListBean;
        }

        @Override
        public void onRefresh() {
            mLastId = "0";
            searchTopic();
        }

        @Override
        public void onLoadMore() {
            // Load-more waits until at least one result exists, since the cursor is taken from the
            // last one.
            if (mTopicListBean == null || mTopicListBean.getSize() <= 0) return;
            mPullRefreshListView.showLoadingFooter();
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getId();
            searchTopic();
        }

        @Override
        public void onListItemClick(AdapterView adapterView, View view, int i, long l) {
            // Positions past the stored results are ignored. Results of type "2" open the news
            // detail page and all others open the topic detail page, each with the result's id as
            // topic_id.
            if (i < mTopicListBean.getData().size()) {
                TopicBean bean = mTopicListBean.getData().get(i);
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id",bean.getId());
                    if ("2".equals(bean.getType())){
                        ActivityLauncher.startActivity(TopicSearchActivity.this, NewsDetailActivity.class, bundle);
                    }else{
                        ActivityLauncher.startActivity(TopicSearchActivity.this, TopicDetailActivity.class, bundle);
                    }
                }
            }
        }
    }

    private void searchTopic() {
        // A request goes out when a keyword has been searched or a later page is wanted. The keyword sent
        // is mSearchKey from the last search tap, so editing the field without tapping search does
        // not change the keyword of load-more or retry requests.
        if (!(TextUtils.isEmpty(mSearchKey)) || !"0".equals(mLastId)) {
            HashMap<String, String> post = new HashMap<>();
            post.put("params[keyword]", mSearchKey);
            post.put("params[last_id]", mLastId);
            mTopicDao.searchTopics(post, 100);
            KeyboardUtils.hideKeyboard(mClearEditText);
        }
    }
}
