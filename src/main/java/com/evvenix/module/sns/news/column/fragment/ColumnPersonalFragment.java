/*
 * Shows the user's subscribed columns in a pull-to-refresh list, with a header that links to
 * column management and, for signed-out users, to login. When the view is created it loads the
 * list from the server through ColumnApi, or from ColumnCache when offline. Request 100 fetches
 * the list and request 101 uploads local subscriptions after login. Paging uses a cursor pair
 * (lastColumnId, lastSubscribeTime) taken from the last item, where "0" means the first page. The
 * loading flag stops list requests from overlapping and is cleared in the success and error
 * callbacks.
 */
package com.evvenix.module.sns.news.column.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.column.activity.ColumnDetailActivity;
import com.evvenix.module.sns.news.column.activity.ColumnManagerActivity;
import com.evvenix.module.sns.news.column.adapter.ColumnPersonalAdapter;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.text.ColumnJsonConverter;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 专栏分页
 */
public class ColumnPersonalFragment extends AbstractListFragment<ListBean> implements View.OnClickListener, ResponseListener, RetryListener {
    /**
     * Request codes for startActivityForResult, which let onActivityResult tell the manager and
     * detail screens apart; the login screen uses the literal 801 instead.
     */
    private static final int REQUEST_COLUMN_MANAGER = 1000;
    private static final int REQUEST_COLUMN_DETAIL = 1001;
    private View headerView;
    private View emptyHeaderView;
    private ColumnPersonalAdapter adapter;
    private ColumnRecommendBean recommendBean;
    /**
     * Paging cursor, "0" in both means start from the top; onSuccess also treats lastColumnId "0"
     * as a refresh and clears the list before appending.
     */
    private String lastColumnId = "0";
    private String lastSubscribeTime = "0";
    private LoadingDialog loadingDialog;
    private ColumnApi columnPresenter;
    /**
     * Used as the tag on every ColumnApi request so onDestroy can cancel all of this fragment's
     * pending requests at once.
     */
    private static final String TAG = ColumnPersonalFragment.class.getSimpleName();
    // 请求是否正在加载
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and its listener are set up here, before any view exists, so results from
        // both request codes come back to onStart, onSuccess and onError.
        columnPresenter = new ColumnApi();
        columnPresenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same header layout is inflated twice: this copy is added to the list, and the second
        // copy, with its empty hint shown, later becomes the list's empty view; both need the same
        // click listeners and login visibility.
        headerView = inflater.inflate(R.layout.header_column_personal, null);
        headerView.findViewById(R.id.more_column_layout).setOnClickListener(this);
        headerView.findViewById(R.id.login_Layout).setOnClickListener(this);

        emptyHeaderView = inflater.inflate(R.layout.header_column_personal, null);
        emptyHeaderView.findViewById(R.id.empty_hint_layout).setVisibility(View.VISIBLE);
        emptyHeaderView.findViewById(R.id.more_column_layout).setOnClickListener(this);
        emptyHeaderView.findViewById(R.id.login_Layout).setOnClickListener(this);
        //已登录,隐藏登录入口
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            headerView.findViewById(R.id.login_Layout).setVisibility(View.GONE);
            headerView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            emptyHeaderView.findViewById(R.id.login_Layout).setVisibility(View.GONE);
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added before buildListAdapter sets the adapter, because older ListView
        // versions reject addHeaderView after setAdapter.
        getListView().addHeaderView(headerView, null, false);
        buildListAdapter();
        loadColumns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) loadingDialog.dismiss();
        // Cancelling by TAG keeps late responses from reaching callbacks that touch views after
        // the fragment is gone.
        if (columnPresenter != null) columnPresenter.cancelRequests(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity act = getActivity();
        // Only RESULT_OK returns are handled; a cancelled screen leaves the list as it is.
        if (resultCode != act.RESULT_OK) return;
        switch (requestCode) {
            // 801 matches the request code that onClick passes when it opens the login page.
            case 801:
                //登录返回
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    headerView.findViewById(R.id.login_Layout).setVisibility(View.GONE);
                    headerView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    emptyHeaderView.findViewById(R.id.login_Layout).setVisibility(View.GONE);
                    // The dialog stays up through request 101 and, if that leads to a reload,
                    // until request 100 succeeds.
                    loadingDialog.show("数据正在同步中...");
                    saveSubscribedColumns();
                }
                break;
            case REQUEST_COLUMN_MANAGER:
                //从管理界面返回。更新数据
                mPullRefreshListView.setRefreshing(true);
                break;
            case REQUEST_COLUMN_DETAIL:
                if (data != null) handleDetailResult(data);
                break;
        }
    }

    /**
     * 从专栏详情页返回后，清空未读数或移除已取消订阅的专栏
     */
    private void handleDetailResult(Intent data) {
        String game = data.getStringExtra("game");
        String column = data.getStringExtra("column_id");
        // A missing extra counts as still subscribed, so the worst case is only an unread-count
        // reset; false removes the matching column.
        boolean hasSubscriber = data.getBooleanExtra("hasSubscriber", true);
        if (TextUtils.isEmpty(game) || TextUtils.isEmpty(column)) return;
        //是否已取消订阅？
        List<ColumnSubcribedBean.Columns> list = recommendBean.getData();
        if (list == null || list.size() <= 0) return;
        // An explicit iterator is used so that iterator.remove() can drop an unsubscribed column
        // during the loop; the loop returns after the first match on game and column_id.
        for (Iterator<ColumnSubcribedBean.Columns> iterator = list.iterator(); iterator.hasNext(); ) {
            ColumnSubcribedBean.Columns column1 = iterator.next();
            if (game.equals(column1.getGame()) && column.equals(column1.getColumn_id())) {
                if (hasSubscriber) {
                    column1.setUpdate_count("0");
                    adapter.notifyDataSetChanged();
                } else {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    protected void buildListAdapter() {
        adapter = new ColumnPersonalAdapter(getActivity());
        getListView().setAdapter(adapter);
        getListView().setDividerHeight(0);
    }

    /**
     * 加载订阅专栏列表
     */
    private void loadColumns() {
        Activity activity = getActivity();
        // Offline: show a toast and replace the list with the last cached columns; no request is
        // made, so loading stays false.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, getResources().getString(R.string.no_network_tip));
            //无网络时加载本地缓存最近一次成功的数据
            recommendBean = ColumnCache.getInstance().queryAllColumns();
            adapter.setColumns(recommendBean.getData());
            return;
        }
        requestRecommendList();
    }

    /**
     * 从服务器加载最新订阅的专栏列表
     */
    private void requestRecommendList() {
        // Skips the call while a list request is in flight; loadNewMsg and loadOldMsg check the
        // same flag.
        if (loading) return;
        loading = true;
        // The currently subscribed columns, as JSON, are sent with the cursor; request code 100
        // routes the reply to the list branch of onSuccess.
        String json = new ColumnJsonConverter().subscribedToJson();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[columns]", json);
        params.put("params[is_all]", "0");
        params.put("params[last_id]", lastColumnId);
        params.put("params[subscribe_time]", lastSubscribeTime);
        columnPresenter.requestRecommendColumns(params, 100, false, TAG);
    }

    private void saveSubscribedColumns() {
        // Sends the columns in recommendBean, grouped into JSON, as request 101; this call does
        // not check or set the loading flag.
        String json = new ColumnJsonConverter().toGroupedJson(recommendBean);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[columns]", json);
        columnPresenter.requestSubscribeState(params, 101, false, TAG);
    }

    @Override
    public void onClick(View view) {
        // The trace engine's enter and exit calls bracket the click handling.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.more_column_layout) {
            //管理
            ActivityLauncher.startActivityForResult(getActivity(), ColumnManagerActivity.class, null, REQUEST_COLUMN_MANAGER);
        } else if (id == R.id.login_Layout) {
            //登录
            AppContext.getInstance().getActivityRouter().openUserPageForResult(getActivity(), 0, null, 801);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public ListBean getList() {
        // Null until the first successful load or cache read.
        return recommendBean;
    }

    @Override
    protected void loadNewMsg() {
        // When a request is already running, the pull-down indicator is closed at once, because no
        // new request starts to close it.
        if (loading) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        // Resetting the cursor makes onSuccess clear the list and refill it from the first page.
        lastColumnId = "0";
        lastSubscribeTime = "0";
        requestRecommendList();
    }

    @Override
    protected void loadOldMsg() {
        // Load-more runs only for logged-in users with a non-empty list. For example, if the last
        // item has column_id "57", the next request sends last_id "57" together with that item's
        // subscribe_time.
        boolean isLogin = AppContext.getInstance().getUserManager().isLoggedIn();
        if (!isLogin) return;
        if (loading) return;
        if (recommendBean == null || recommendBean.getSize() <= 0) return;
        ColumnSubcribedBean.Columns item = recommendBean.getItem(recommendBean.getSize() - 1);
        if (item == null) return;
        lastColumnId = item.getColumn_id();
        lastSubscribeTime = item.getSubscribe_time();
        requestRecommendList();
        // The loading footer is shown after the request is issued; onSuccess hides it when a page
        // comes back empty.
        mPullRefreshListView.showLoadingFooter();
        return;
    }

    @Override
    protected void listViewItemClick(AdapterView adapterView, View view, int i, long l) {
        // A null item is ignored; the detail screen receives the same "game" and "column_id" keys
        // that handleDetailResult reads back.
        ColumnSubcribedBean.Columns column = recommendBean.getItem(i);
        if (column == null) return;
        Bundle args = new Bundle();
        args.putString("game", column.getGame());
        args.putString("column_id", column.getColumn_id());
        ActivityLauncher.startActivityForResult(getActivity(), ColumnDetailActivity.class, args, REQUEST_COLUMN_DETAIL);
    }

    @Override
    public void onRequestRetry() {
        // Retry of a failed first load: restart from the top of the list.
        lastColumnId = "0";
        lastSubscribeTime = "0";
        requestRecommendList();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // The load-more retry rebuilds the cursor from the current last item. With no list, or no
        // last item, the id falls back to "0", which makes onSuccess clear the list. The subscribe
        // time becomes "0" when there is no list and an empty string when there is no last item.
        if (recommendBean == null) {
            lastColumnId = "0";
            lastSubscribeTime = "0";
        } else {
            ColumnSubcribedBean.Columns column = recommendBean.getItem(recommendBean.getSize() - 1);
            lastColumnId = column != null ? column.getColumn_id() : "0";
            lastSubscribeTime = column != null ? column.getSubscribe_time() : "";
        }
        requestRecommendList();
    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        // A null result only releases the loading flag (100) or the dialog (101); this runs before
        // the isAdded check, so it also happens when the fragment is detached.
        if (data == null) {
            switch (requestCode) {
                case 100:
                    loading = false;
                    break;
                case 101:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    break;
            }
            return;
        }
        // Once the fragment is detached, no view is updated.
        if (!isAdded()) return;
        switch (requestCode) {
            case 100:
                if (loadingDialog != null) loadingDialog.dismiss();
                loading = false;
                mPullRefreshListView.onRefreshComplete();
                // The second header copy becomes the empty view only after the first response, so
                // the empty hint does not show while the first load is running.
                mPullRefreshListView.setEmptyView(emptyHeaderView);
                // The first successful response is adopted as the list and written to the cache.
                // Later responses are merged into the existing bean.
                if (recommendBean == null) {
                    ColumnRecommendBean subscribedBean = (ColumnRecommendBean) data;
                    if (subscribedBean != null && subscribedBean.getData() != null) {
                        recommendBean = subscribedBean;
                        adapter.setColumns(recommendBean.getData());
                        mPullRefreshListView.hideFooter();
                        ColumnCache.getInstance().saveColumns(recommendBean.getData());
                    }
                } else {
                    ColumnRecommendBean recommendBean = (ColumnRecommendBean) data;
                    // A refresh (cursor "0") empties the list first, so the new page replaces it
                    // instead of being appended.
                    if ("0".equals(lastColumnId)) this.recommendBean.getData().clear();
                    if (recommendBean.getData().isEmpty()) {
                        mPullRefreshListView.hideFooter();
                    } else {
                        this.recommendBean.getData().addAll(recommendBean.getData());
                        // Only the newly received page is passed to the cache.
                        ColumnCache.getInstance().saveColumns(recommendBean.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 101:
                // True from the subscription upload triggers a full reload from the first page;
                // otherwise the sync dialog is simply closed.
                boolean increase = ((BooleanBean) data).isData();
                if (increase) {
                    lastColumnId = "0";
                    lastSubscribeTime = "0";
                    requestRecommendList();
                } else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full loading view is shown only when there is no list yet; later loads keep
                // the current rows visible.
                if (recommendBean == null) mPullRefreshListView.showLoadingView(mLoadingView, lastColumnId);
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // The dialog is closed on any error, but only a list error shows the retry view, with this
        // fragment as the RetryListener for onRequestRetry and onRequestLoadMoreRetry.
        if (loadingDialog != null) loadingDialog.dismiss();
        switch (requestCode) {
            case 100:
                mPullRefreshListView.showRetryView(mRetryView, this, lastColumnId);
                loading = false;
                break;
        }
    }
}
