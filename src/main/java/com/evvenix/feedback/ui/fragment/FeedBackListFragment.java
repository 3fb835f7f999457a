/*
 * Shows the user's feedback list with pull-to-refresh and paging, using one request id and one
 * request tag. mLastId is the shared state behind every branch: "0" marks a first-page load that
 * replaces mItems, and any other value marks a next-page load that appends. The same value picks
 * between the full-screen retry view and the footer error when a load fails. mFetching keeps one
 * request in flight: a next-page load is skipped while one runs, whereas a first-page load cancels
 * the running one by tag. Replies that arrive after the fragment is detached are dropped.
 */
package com.evvenix.feedback.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.BaseBean;
import com.evvenix.feedback.R;
import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.feedback.bean.FeedBackListContentBean;
import com.evvenix.feedback.ui.activity.FeedBackChatActivity;
import com.evvenix.feedback.ui.adapter.FeedBackListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的反馈：用户提交过的反馈，最新的在前（feedback.getuserfeedbacklist）。
 * <p>
 * Pages by params[last_id] (the id of the last feedback held, "0" for the first page); a page
 * shorter than the reply's list_size is the last one. Pulling down reads the first page again,
 * which also happens whenever the screen comes back (a new reply may have arrived). A tapped
 * feedback opens its conversation with support (FeedBackChatActivity: the feedback's id, its
 * kind and question, its status).
 */
public class FeedBackListFragment extends BaseFragment implements ResponseListener, RetryListener {

    private static final String TAG = "FeedBackListFragment";
    /**
     * The callbacks check this request id, so replies to other requests made through the same dao
     * are ignored.
     */
    private static final int REQUEST_LIST = 100;

    private PullToRefreshListView mPullRefreshListView;
    private View mLoadingView;
    private View mRetryView;
    private FeedbackDao mFeedbackDao;
    private FeedBackListAdapter mAdapter;
    /**
     * Owned here and handed to the adapter by reference, so each change must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<FeedBackListContentBean.FeedBackItemBean> mItems = new ArrayList<FeedBackListContentBean.FeedBackItemBean>();

    /**
     * "0" means the next load is a first page; otherwise it holds the id of the last item held,
     * sent as params[last_id].
     */
    private String mLastId = "0";
    private boolean mFetching = false;
    /**
     * Set from the latest page; it blocks next-page loads until a first-page reply finds more.
     */
    private boolean mNoMore = false;
    /**
     * Becomes true after any successful page; from then on a failed first-page reload keeps the
     * shown list instead of showing the retry screen.
     */
    private boolean mLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feedback_list, container, false);
        mLoadingView = inflater.inflate(R.layout.global_empty_loading, null);
        mRetryView = inflater.inflate(R.layout.global_retry_loading, null);
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.feedback_list);
        // Only pulling down refreshes; later pages come from the last-item-visible listener below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new FeedBackListAdapter(getActivity(), mItems);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setRetryListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always restarts from the first page, and loadList cancels any next-page
                // request still in flight.
                mLastId = "0";
                loadList();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skipped while a request runs, after the last page, and while nothing is loaded
                // yet, since there is no last id then.
                if (!mNoMore && !mFetching && !mItems.isEmpty()) {
                    // The cursor is the id of the last item held, so the server returns the items
                    // that follow it.
                    mLastId = mItems.get(mItems.size() - 1).getId();
                    mPullRefreshListView.showLoadingFooter();
                    loadList();
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so those are subtracted; taps that land
                // outside 0..size-1, such as on a header or footer, are ignored.
                int index = position - mPullRefreshListView.getRefreshableView().getHeaderViewsCount();
                if (index >= 0 && index < mItems.size()) {
                    openChat(mItems.get(index));
                }
            }
        });
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFeedbackDao = new FeedbackDao(getActivity());
        mFeedbackDao.setListener(this);
        // The loading view stays until the first reply; the load itself starts in onResume, which
        // runs after this.
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page and replaces the list.
        mLastId = "0";
        loadList();
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag stops replies to a destroyed view, and clearing mFetching lets a
        // recreated view load at once.
        GameApiClient.cancelRequest(TAG);
        mFetching = false;
        super.onDestroyView();
    }

    private void loadList() {
        if (mFetching) {
            // A next-page load while a request runs is skipped; a first-page load instead cancels
            // the older request, so that reply cannot append to or clear the list out of turn.
            if (!"0".equals(mLastId)) {
                return;
            }
            GameApiClient.cancelRequest(TAG);
        }
        mFetching = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[last_id]", mLastId);
        mFeedbackDao.getUserFeedbackList(params, TAG, REQUEST_LIST, false);
    }

    private void openChat(FeedBackListContentBean.FeedBackItemBean item) {
        Intent intent = new Intent(getActivity(), FeedBackChatActivity.class);
        intent.putExtra(FeedBackChatActivity.EXTRA_FEEDBACK_ID, item.getId());
        String type = item.getFq_parent_name();
        // Gives "kind - question" when both are present and either one alone otherwise; e.g. kind
        // "Account" and question "Login" give "Account - Login".
        if (!TextUtils.isEmpty(item.getFq_name())) {
            type = TextUtils.isEmpty(type) ? item.getFq_name() : type + " - " + item.getFq_name();
        }
        intent.putExtra(FeedBackChatActivity.EXTRA_QUESTION_TYPE, type);
        intent.putExtra(FeedBackChatActivity.EXTRA_QUESTION_STATUS, item.getStatus());
        ActivityLauncher.startActivity(getActivity(), intent);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        // Replies that arrive after the fragment is detached, or that belong to another request
        // id, are ignored.
        if (!isAdded() || requestId != REQUEST_LIST) {
            return;
        }
        mFetching = false;
        mPullRefreshListView.onRefreshComplete();
        FeedBackListContentBean list = bean instanceof FeedBackListContentBean ? (FeedBackListContentBean) bean : null;
        // A missing or mistyped bean, a code other than "200" or a null data list is handled like
        // a network error.
        if (list == null || !"200".equals(list.getCode()) || list.getData() == null) {
            onListFailed();
            return;
        }
        mLoaded = true;
        // mLastId still holds this request's cursor, so "0" marks a first-page reply that replaces
        // the list.
        if ("0".equals(mLastId)) {
            mItems.clear();
        }
        mItems.addAll(list.getData());
        mAdapter.notifyDataSetChanged();
        // Paging ends when the page is empty, or when list_size is positive and the page falls
        // short of it; e.g. list_size 20 with 12 items ends paging, while list_size 0 with 12
        // items does not.
        mNoMore = list.getData().isEmpty() || (list.getList_size() > 0 && list.getData().size() < list.getList_size());
        // The no-more footer appears only after a next page; after a first page the footer is
        // hidden even when that page was the last.
        if (mNoMore && !"0".equals(mLastId)) {
            mPullRefreshListView.showNoMoreFooter();
        } else {
            mPullRefreshListView.hideFooter();
        }
        // The empty view is chosen only after a successful reply, from whether any items remain.
        if (mItems.isEmpty()) {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_4,
                    getString(R.string.feedback_list_empty)));
        } else {
            mPullRefreshListView.setEmptyView(null);
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (!isAdded() || requestId != REQUEST_LIST) {
            return;
        }
        mFetching = false;
        mPullRefreshListView.onRefreshComplete();
        onListFailed();
    }

    private void onListFailed() {
        // A failed next page shows a footer error, retried through onRequestLoadMoreRetry; a
        // failed first page shows the retry screen only if nothing has ever loaded, and otherwise
        // the current list stays.
        if (!"0".equals(mLastId)) {
            mPullRefreshListView.showErrorFooter();
        } else if (!mLoaded) {
            mPullRefreshListView.showRetryView(mRetryView, this, "0");
        }
    }

    @Override
    public void onRequestRetry() {
        mLastId = "0";
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        loadList();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // mLastId still holds the failed page's cursor, so the same page is requested again.
        loadList();
    }
}
