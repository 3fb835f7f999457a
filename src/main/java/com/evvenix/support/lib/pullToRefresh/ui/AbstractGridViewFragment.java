/*
 * Base fragment that hosts a pull-to-refresh header GridView from the gridview_layout resource.
 * onCreateView inflates the layout, builds the loading and retry views, then calls buildLayout and
 * initTitle. onViewCreated attaches the refresh, pull-state and item-click listeners and then
 * calls buildListAdapter, so buildLayout must already have set mPullRefreshGridView. Pull-down and
 * pull-up refreshes go to the subclass's loadNewMsg and loadOldMsg, item clicks go to
 * gridViewItemClick, and pull states update the header labels. onThemeChange reapplies the theme
 * background to the root and the grid.
 */
package com.evvenix.support.lib.pullToRefresh.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.ListBean;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.Mode;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.OnPullEventListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.State;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshHeaderGridView;
import com.evvenix.support.lib.pullToRefresh.R;
import com.evvenix.ui.BaseFragment;

/**
 * 通用的第三方下拉刷新框架 GridView 支持下拉刷新、加载更多
 *
 * @param <T> GridView中的Adapter数据集
 */
public abstract class AbstractGridViewFragment<T extends ListBean> extends BaseFragment {

    protected View mRootView = null;
    protected View mLoadingView = null;
    protected View mRetryView = null;
    protected PullToRefreshHeaderGridView mPullRefreshGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gridview_layout, container,false);
        // mRootView is an inner element of the layout, not the inflated view itself; onThemeChange
        // paints its background.
        mRootView = rootView.findViewById(R.id.gridview_layout_root);
        // 创建加载view
        mLoadingView = LayoutInflater.from(getActivity()).inflate(
                R.layout.global_empty_loading, null);
        // The loading and retry views are inflated without a parent and are not attached here;
        // placing them is left to subclasses.
        mRetryView = LayoutInflater.from(getActivity()).inflate(R.layout.global_retry_loading,
                null);
        // An override of buildLayout must still assign mPullRefreshGridView, because onViewCreated
        // dereferences it without a null check.
        buildLayout(rootView);
        initTitle(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 下拉刷新
        mPullRefreshGridView.setOnRefreshListener(gridViewOnRefreshListener);
        // 下拉刷新状态监听
        mPullRefreshGridView.setOnPullEventListener(gridViewOnPullEventListener);
        // GridView Item点击事件
        getGridView().setOnItemClickListener(gridViewOnItemClickListener);

        // The adapter is built last, after all listeners are attached.
        buildListAdapter();
    }

    /**
     * 构建布局，自动调用
     * 主要是对view 与 mPullRefreshGridView 的初始化
     *
     * @param parent
     */
    protected void buildLayout(View parent) {
        mPullRefreshGridView = (PullToRefreshHeaderGridView) parent
                .findViewById(R.id.pull_refresh_gridview);
        // Only pulling from the top is enabled, so onPullUpToRefresh, and with it loadOldMsg,
        // fires only if a subclass changes the mode after this call.
        mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
    }

    public GridView getGridView() {
        // Returns the GridView wrapped by the pull-to-refresh container; this only works after
        // buildLayout has run.
        return mPullRefreshGridView.getRefreshableView();
    }

    /**
     * 设置Adapter
     * 当fragment 加载完view以后创建GridView的Adapter，子类可扩展
     */
    protected void buildListAdapter() {

    }

    /**
     * 子类可扩展的title的初始化 该方法默认执行，子类可扩展
     *
     * @param parent
     */
    protected void initTitle(View parent) {
    }

    /**
     * GridView Item点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    protected abstract void gridViewItemClick(AdapterView parent, View view,
                                              int position, long id);

    public abstract T getList();

    /**
     * GridView 下拉刷新的状态监听
     */
    private OnPullEventListener gridViewOnPullEventListener = new OnPullEventListener<ListView>() {

        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
                                Mode direction) {
            // States are compared by ordinal, and each branch updates the header through the
            // loading layout proxy. RESET stamps the current date and time as the last-refresh
            // label. Any exception while formatting or setting the label is printed and otherwise
            // ignored.
            if (state.ordinal() == State.RESET.ordinal()) {
                try {
                    String label = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_ABBREV_ALL
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_TIME);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            "上次刷新时间:"
                                    + label);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (state.ordinal() == State.PULL_TO_REFRESH.ordinal()) {
                refreshView.getLoadingLayoutProxy().setStateLabel(
                        getString(R.string.pull_to_refresh_pull_label));
            } else if (state.ordinal() == State.RELEASE_TO_REFRESH.ordinal()) {
                refreshView.getLoadingLayoutProxy().setStateLabel(
                        getString(R.string.pull_to_refresh_release_label));
            } else if (state.ordinal() == State.REFRESHING.ordinal()) {
                refreshView.getLoadingLayoutProxy().setStateLabel(
                        getString(R.string.pull_to_refresh_refreshing_label));
                // Only the REFRESHING branch sets a drawable, which is the progress image.
                refreshView.getLoadingLayoutProxy().setLoadingDrawable(
                        getResources().getDrawable(
                                R.drawable.global_progress_loading));
            } else if (state.ordinal() == State.MANUAL_REFRESHING.ordinal()) {
            }
        }
    };

    /**
     * GridView 下拉刷新获取点击最新消息的监听
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> gridViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        // 加载到最新
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<GridView> refreshView) {
            // Loading is skipped when the fragment has no activity attached.
            if (getActivity() != null) {

                loadNewMsg();
            }

        }

        // 加载更多
        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<GridView> refreshView) {
            if (getActivity() != null) {
                loadOldMsg();
            }

        }
    };

    /**
     * 加载新消息
     */
    protected abstract void loadNewMsg();

    /**
     * 加载旧消息
     */
    protected abstract void loadOldMsg();

    /**
     * 点击GridView Item的监听
     */
    private OnItemClickListener gridViewOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // The raw adapter position and id are passed on; no header offset is subtracted here.
            gridViewItemClick(adapterView, view, position, id);

        }
    };

    public void onThemeChange() {
        // Both mRootView and mPullRefreshGridView are null until onCreateView has run.
        ThemeHelper.applyBackground(R.attr.theme_background, mRootView);
        mPullRefreshGridView.onThemeChange();
    }
}
