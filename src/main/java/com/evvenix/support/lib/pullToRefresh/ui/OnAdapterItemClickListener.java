package com.evvenix.support.lib.pullToRefresh.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.ListBean;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.R;

/**
 * 列表页的辅助类：把 PullToRefreshListView 的下拉刷新、滚动到底部、条目点击事件转给子类。
 * <p>
 * The constructor registers this helper as the list's refresh, last-item and item-click listener.
 * Item clicks are passed on with the header rows subtracted, and only for rows inside the current
 * {@link #getListBean()}. It also inflates the shared loading and retry views that callers hand to
 * showLoadingView / showRetryView.
 */
public abstract class OnAdapterItemClickListener implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    protected final Context mContext;
    protected final PullToRefreshListView mListView;
    private final View mLoadingView;
    private final View mRetryView;

    public OnAdapterItemClickListener(Context context, PullToRefreshListView listView) {
        mContext = context;
        mListView = listView;
        LayoutInflater inflater = LayoutInflater.from(context);
        mLoadingView = inflater.inflate(R.layout.global_empty_loading, null);
        mRetryView = inflater.inflate(R.layout.global_retry_loading, null);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 全屏加载中视图
     */
    public View getLoadingView() {
        return mLoadingView;
    }

    /**
     * 全屏加载失败视图
     */
    public View getRetryView() {
        return mRetryView;
    }

    /**
     * 当前列表的数据集，可为 null
     */
    public abstract ListBean getListBean();

    /**
     * 下拉刷新
     */
    public abstract void onRefresh();

    /**
     * 滚动到底部，加载更多
     */
    public abstract void onLoadMore();

    /**
     * 条目点击，position 已减去 header 的数量
     */
    public abstract void onListItemClick(AdapterView adapterView, View view, int position, long id);

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }

    @Override
    public void onLastItemVisible() {
        onLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
        ListBean listBean = getListBean();
        // Header, footer and rows outside the loaded data are ignored.
        if (listBean == null || dataPosition < 0 || dataPosition >= listBean.getSize()) {
            return;
        }
        onListItemClick(parent, view, dataPosition, id);
    }
}
