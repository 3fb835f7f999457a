/*
 * Shows the column home feed: a pull-to-refresh list of topics under a header holding a
 * four-column grid of recommended columns and buttons to the personal and manager screens.
 * ColumnApi sends two requests tagged with codes 100 (topic list) and 101 (recommended columns),
 * and the replies come back here through onStart, onSuccess and onError. Paging keeps a cursor in
 * lastId and publishTime, where "0"/"0" asks for the newest page and otherwise the last shown
 * item's id and recommend time ask for the next one. The loading flag keeps list requests from
 * overlapping, and the first load waits until the fragment is both visible and has its views
 * built.
 */
package com.evvenix.module.sns.news.column.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.column.activity.ColumnManagerActivity;
import com.evvenix.module.sns.news.column.activity.ColumnPersonalActivity;
import com.evvenix.module.sns.news.column.adapter.ColumnNewsAdapter;
import com.evvenix.module.sns.news.column.adapter.ColumnRecommendAdapter;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.text.ColumnJsonConverter;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

/**
 * 专栏页,首页->专栏
 */
public class ColumnFragment extends AbstractListFragment<ListBean> implements View.OnClickListener, ResponseListener, RetryListener {

    /**
     * Tag attached to every request so onDestroy can cancel all of them together.
     */
    private static final String TAG = ColumnFragment.class.getSimpleName();

    /**
     * Header added above the list; holds the recommend grid and the two navigation buttons.
     */
    private View headerView;
    private RecyclerView recommendRecycler;
    private ColumnRecommendAdapter recommendAdapter;
    private ColumnNewsAdapter newsAdapter;

    private ColumnApi listPresenter;
    /**
     * Paging cursor; "0" in both fields means the newest page, and loadNewMsg and onRequestRetry
     * reset them to it.
     */
    private String lastId = "0";
    private String publishTime = "0";
    /**
     * Added games as JSON, loaded once in onCreate and sent with both requests.
     */
    private String gamesParam;
    /**
     * Cached columns as JSON, rebuilt in onResume and sent only for logged-out users; empty when
     * the cache returns nothing.
     */
    private String columnsParam;

    /**
     * Null until the first list reply with data; later pages are merged into its data list rather
     * than replacing it.
     */
    private TopicListBean topicList;
    /**
     * Set by requestTopics and cleared only by a code-100 reply or error, so a second list request
     * is dropped while one runs.
     */
    private boolean loading;
    private boolean visibleToUser = false;
    /**
     * Set once onViewCreated has attached the header and adapters; refreshIfNeeded does nothing
     * until then.
     */
    private boolean headerReady = false;
    /**
     * Set from outside through markRefreshPending; the next successful list reply sends the column
     * update broadcast and clears it.
     */
    private boolean refreshPending;
    /**
     * Time the fragment was last hidden; zero means it has not been hidden yet, which skips the
     * stale check.
     */
    protected long lastRefreshTime = 0;
    private View errorView;

    /**
     * Second copy of the header, used as the list's empty view, with the retry area visible and
     * the recommend section hidden.
     */
    private View retryHeaderView;
    private RecyclerView retryRecommendRecycler;

    @Override
    public ListBean getList() {
        return getTopicList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before any request can be made, so every reply reaches this
        // fragment's callbacks.
        listPresenter = new ColumnApi();
        listPresenter.setListener(this);
        GameManager manager = new GameManager(this.getActivity(), null);
        gamesParam = manager.loadGameNamesJson("added", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added before buildListAdapter sets the list adapter; false makes it
        // non-selectable.
        getListView().addHeaderView(headerView, null, false);
        buildListAdapter();
        // Marks the views ready and retries the first load, because setUserVisibleHint may have
        // arrived before the views existed.
        headerReady = true;
        refreshIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated here, before super builds the list, because onViewCreated attaches it as the
        // list header.
        headerView = inflater.inflate(R.layout.header_column_home, null);
        recommendRecycler = (RecyclerView) headerView.findViewById(R.id.recomment_recyclerview);
        View head = headerView.findViewById(R.id.column_personal);
        head.setOnClickListener(this);
        headerView.findViewById(R.id.column_manager).setOnClickListener(this);


        // Reuses the same layout with the recommend part hidden and the retry area shown; its
        // buttons get the same click listener as the main header.
        retryHeaderView = inflater.inflate(R.layout.header_column_home, null);
        retryHeaderView.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
        retryHeaderView.findViewById(R.id.global_retry_loading).setVisibility(View.VISIBLE);
        retryHeaderView.findViewById(R.id.column_personal).setOnClickListener(this);
        retryHeaderView.findViewById(R.id.column_manager).setOnClickListener(this);

        retryRecommendRecycler = (RecyclerView) retryHeaderView.findViewById(R.id.recomment_recyclerview);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records visibility so refreshIfNeeded can act; on hide, the time is stamped for the
        // five-minute stale check.
        visibleToUser = isVisibleToUser;
        refreshIfNeeded();
        if (!isVisibleToUser) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * 可见且视图就绪时刷新数据:
     * 1. 尚无数据时首次加载
     * 2. 距上次离开超过5分钟时刷新
     * 3. 有待处理的刷新且当前未在刷新时刷新
     */
    private void refreshIfNeeded() {
        if (visibleToUser && headerReady) {
            if (topicList == null) {
                // First load asks for recommendations too and passes isRefresh true.
                requestTopics(lastId, publishTime, true, true);
            } else {
                if(topicList!=null) {
                    // Example: hidden at time T and shown again 301000 ms later is over the 300000
                    // ms limit, so a pull refresh starts and the stamp is reset.
                    if(lastRefreshTime!=0 && ((System.currentTimeMillis() - lastRefreshTime) > 5*60*1000)) {
                        mPullRefreshListView.setRefreshing(true);
                        lastRefreshTime = System.currentTimeMillis();
                    }
                }
            }
            if (refreshPending) {
                // Checked so a refresh already running is not started again.
                if (!mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.setRefreshing(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ColumnRecommendBean recommendBean = ColumnCache.getInstance().queryAllColumns();
        // Rebuilt on each resume so a cache changed on another screen is sent with the next
        // request; an empty string is used when the cache returns null.
        columnsParam = recommendBean != null ? new ColumnJsonConverter().toJsonWithRecommendGroups(recommendBean) : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listPresenter != null) {
            // Cancels the requests sent under TAG.
            listPresenter.cancelRequests(TAG);
        }
    }

    @Override
    public void onClick(View v) {
        // Click handling sits between the tracing enter and exit calls; every header copy has both
        // buttons, so this one handler serves all of them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.column_personal) {
            ActivityLauncher.startActivity(getActivity(), ColumnPersonalActivity.class);
        } else if (id == R.id.column_manager) {
            ActivityLauncher.startActivity(getActivity(), ColumnManagerActivity.class);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void buildListAdapter() {
        recommendAdapter = new ColumnRecommendAdapter(getActivity());
        // Four items per row in the recommend grid.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);

        recommendRecycler.setLayoutManager(manager);
        recommendRecycler.setAdapter(recommendAdapter);


        // A RecyclerView cannot share a LayoutManager with another, so the retry grid gets its own
        // while sharing the adapter.
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 4);

        retryRecommendRecycler.setLayoutManager(manager1);
        // Both grids share one adapter, so setColumns fills the normal and the retry header at
        // once.
        retryRecommendRecycler.setAdapter(recommendAdapter);

        // Starts with no topics; setTopics fills it after the first list reply.
        newsAdapter = new ColumnNewsAdapter(getActivity(), null);
        getListView().setAdapter(newsAdapter);
        getListView().setDividerHeight(0);
    }

    /**
     * 加载数据
     *
     * @param lastid 最后一条记录的ID
     * @param pubtime 最后一条记录的发布时间
     * @param isRefresh 是否是初始化加载
     * @param needRefreshRecomment 是否同时请求推荐专栏
     */
    private void requestTopics(String lastid, String pubtime, boolean isRefresh, boolean needRefreshRecomment) {
        // A call made while loading is dropped entirely, including the recommend request.
        if (!loading) {
            loading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[last_id]", lastid);
            params.put("params[publish_time]", pubtime);
            params.put("params[games]", gamesParam);
            // Logged-in users send only games; logged-out users also send the cached columns.
            if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                params.put("params[columns]", columnsParam);
            }
            // Code 100 routes the reply to the topic-list branch of the callbacks; 101 below
            // routes it to the recommend branch.
            listPresenter.requestTopicList(params, 100, isRefresh, TAG);

            // Only first loads, refreshes and full retries ask for recommendations; paging passes
            // false.
            if (needRefreshRecomment) {
                HashMap<String, String> recommentparams = new HashMap<>();
                recommentparams.put("params[games]", gamesParam);
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                    recommentparams.put("params[columns]", columnsParam);
                }
                listPresenter.requestColumnFeed(recommentparams, 101, isRefresh, TAG);
            }
        }
    }

    /**
     * Only sets the flag; the refresh itself starts on the next refreshIfNeeded or
     * refreshOnVisible call while visible.
     */
    public void markRefreshPending() {
        refreshPending = true;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Unlike setUserVisibleHint, this handles only a pending refresh, with no first-load or stale
     * check and no isRefreshing check.
     */
    public void refreshOnVisible(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (refreshPending) {
                mPullRefreshListView.setRefreshing(true);
            }
        }
    }

    /**
     * Sends the message action with getui false and isColumnUpdate true once a pending refresh has
     * completed.
     */
    private void sendColumnUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.getMessageAction(getActivity()));
        intent.putExtra("getui", false);
        intent.putExtra("isColumnUpdate", true);
        getActivity().sendBroadcast(intent);
    }

    public TopicListBean getTopicList() {
        return topicList;
    }

    @Override
    protected void loadNewMsg() {
        // A pull refresh during a load ends the spinner at once instead of queuing another
        // request.
        if (loading) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        // Resetting the cursor makes onSuccess clear the old items before adding the new page.
        lastId = "0";
        publishTime = "0";
        requestTopics(lastId, publishTime, false, true);
    }

    @Override
    protected void loadOldMsg() {
        // Pages from the last loaded item: its id and recommend time become the cursor for the
        // next page.
        if (topicList != null && topicList.getSize() > 0) {
            TopicBean topicBean = topicList.getItem(topicList.getSize() - 1);
            if (topicBean != null && !loading) {
                this.lastId = topicBean.getId();
                this.publishTime = topicBean.getRecommend_time();
                requestTopics(lastId, publishTime, false, false);
                mPullRefreshListView.showLoadingFooter();
            }
        }
    }

    @Override
    protected void listViewItemClick(AdapterView adapterView, View view, int position, long l) {
        openTopicDetail(position);
    }

    private void openTopicDetail(int position) {
        TopicBean topicBean = getTopicList().getData().get(position);
        if (topicBean != null) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("topic_id", topicBean.getId());
            intent.putExtra("game", topicBean.getGame());
            intent.putExtra("pos", position);

            // Request code 201 marks the detail screen's result when it returns to the activity.
            ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        // Replies that arrive after the fragment is detached are ignored, since its activity and
        // views may be gone.
        if (!isAdded()) {
            return;
        }
        // A null reply just ends loading for the list, or hides the recommend section in both
        // headers.
        if (data == null) {
            switch (requestCode) {
                case 100:
                    loading = false;
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.hideFooter();
                    break;
                case 101:
                    headerView.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
                    retryHeaderView.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (requestCode) {
                case 100:// 100为文章列表
                    loading = false;
                    mPullRefreshListView.onRefreshComplete();
                    // After a list reply the retry header becomes the empty view shown when the
                    // list has no items, and pulling is limited to the start edge.
                    mPullRefreshListView.setEmptyView(retryHeaderView);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // First reply: the bean becomes topicList; a reply without a data list is
                    // dropped and topicList stays null, so the next reply is treated as the first
                    // again.
                    if (topicList == null) {
                        TopicListBean topicListBean = (TopicListBean) data;
                        if (topicListBean == null || topicListBean.getData() == null) {
                            break;
                        }
                        this.topicList = topicListBean;
                        newsAdapter.setTopics(topicListBean.getData());
                        mPullRefreshListView.hideFooter();
                    } else {
                        TopicListBean topicListBean = (TopicListBean) data;
                        // A "0" cursor means a refresh, so the old items are cleared before the
                        // new page is appended.
                        if ("0".equals(lastId)) {
                            topicList.getData().clear();
                        }
                        if (topicListBean.getData().isEmpty()) {
                            if (!"0".equals(lastId)) {
                                mPullRefreshListView.showNoMoreFooter();
                            } else {
                                mPullRefreshListView.hideFooter();
                            }
                        } else {
                            // A page shorter than the list size in the reply is the last one; e.g.
                            // 7 items with getList_size 10 shows the no-more footer and still
                            // appends the 7.
                            if (topicListBean.getData().size() < topicListBean.getList_size()) {
                                mPullRefreshListView.showNoMoreFooter();
                            }
                            topicList.getData().addAll(topicListBean.getData());
                        }
                        newsAdapter.notifyDataSetChanged();
                    }
                    // A pending refresh is reported once, by broadcast, after the list has been
                    // updated.
                    if (refreshPending) {
                        sendColumnUpdateBroadcast();
                        refreshPending = false;
                    }
                    break;
                case 101: // 101为推荐专栏
                    ColumnRecommendBean recommendBean = (ColumnRecommendBean) data;
                    // Recommendations are shown only with more than three columns; e.g. exactly 3
                    // hides the section in both headers.
                    if (recommendBean.getData() != null && recommendBean.getData().size() > 3) {
                            headerView.findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
                        retryHeaderView.findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
                            recommendAdapter.setColumns(recommendBean.getData());


                    } else {
                            headerView.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
                        retryHeaderView.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full loading view appears only before the first list arrives; later loads
                // rely on the pull or footer indicators.
                if (topicList == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, lastId);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 100:
                // The error view is built once and reused for later failures; errors from the
                // recommend request are ignored and leave the header as it was.
                if (errorView == null){
                    errorView = createErrorView();
                }
                mPullRefreshListView.showRetryView(errorView, this, lastId);
                loading = false;
                break;
        }
    }

    private View createErrorView() {
        // Builds a third header copy showing the retry image and message, with the recommend
        // section and update text hidden.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_column_home, null);
        view.findViewById(R.id.column_personal).setOnClickListener(this);
        view.findViewById(R.id.column_manager).setOnClickListener(this);
        View recommend = view.findViewById(R.id.recommend_layout);
        recommend.setVisibility(View.GONE);
        View updateText = view.findViewById(R.id.update_text);
        updateText.setVisibility(View.GONE);
        View retryView = view.findViewById(R.id.global_retry_loading);
        retryView.setVisibility(View.VISIBLE);
        ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.global_retry_icon);
        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText("加载失败，请点击屏幕重新加载");
        return view;
    }

    @Override
    public void onRequestRetry() {
        // Retry after a full failure starts again from the newest page and asks for
        // recommendations.
        lastId = "0";
        publishTime = "0";
        requestTopics(lastId, publishTime, false, true);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Load-more retry rebuilds the cursor from the last item, falling back to the first page
        // when there is no list or no item.
        if (topicList == null) {
            lastId = "0";
            publishTime = "0";
        } else {
            TopicBean topicBean = topicList.getItem(topicList.getSize() - 1);
            lastId = topicBean != null ? topicBean.getId() : "0";
            publishTime = topicBean != null ? topicBean.getRecommend_time() : "0";
        }
        requestTopics(lastId, publishTime, false, false);
    }
}
