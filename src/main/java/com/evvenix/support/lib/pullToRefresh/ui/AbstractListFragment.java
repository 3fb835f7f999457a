/*
 * Base fragment that hosts a PullToRefreshListView from the listview_layout resource, with
 * pull-down refresh and loading of older items at the end of the list. onCreateView inflates the
 * layout, builds the loading and retry views, then calls buildLayout and initTitle. onViewCreated
 * then attaches the refresh, last-item-visible, item-click and pull-state listeners. A pull down
 * calls loadNewMsg, and reaching the last item calls loadOldMsg. Clicks are converted from list
 * positions, which include header views, to data indexes before they reach listViewItemClick. This
 * class never calls buildListAdapter itself.
 */
package com.evvenix.support.lib.pullToRefresh.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.Mode;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.OnPullEventListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.State;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.R;
import com.evvenix.ui.BaseFragment;

/**
 * 通用的第三方下拉刷新框架 ListView 支持下拉刷新、加载更多
 *
 * @param <T> ListAdapter中的Adapter数据集
 */
public abstract class AbstractListFragment<T extends ListBean> extends
        BaseFragment  {

    protected String mLastId = "0";
    protected View mLoadingView = null;
    protected View mRetryView = null;
    protected PullToRefreshListView mPullRefreshListView;
    protected BaseAdapter topicListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_layout, container, false);
        // rootV is the inner root element whose background onThemeChange sets, so it stays null
        // until onCreateView runs.
        rootV = rootView.findViewById(R.id.listview_layout_root_ll);
        // 创建加载view
        mLoadingView = LayoutInflater.from(getActivity()).inflate(
                R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(getActivity()).inflate(R.layout.global_retry_loading,
                null);
        // buildLayout must assign mPullRefreshListView here, because onViewCreated uses it without
        // a null check.
        buildLayout(rootView);
        initTitle(rootView);
        return rootView;
    }

    protected void buildLayout(View parent) {
        mPullRefreshListView = (PullToRefreshListView) parent
                .findViewById(R.id.pull_refresh_list);
        // Only pulling from the top is enabled; older items are loaded through the
        // last-item-visible listener or a click past the data.
        mPullRefreshListView.setMode(Mode.PULL_FROM_START);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The item-click listener goes on the wrapper, so positions count header views, and
        // onItemClick corrects for them.
        super.onViewCreated(view, savedInstanceState);
        // 下拉刷新
        mPullRefreshListView.setOnRefreshListener(listViewOnRefreshListener);
        // 滑动到底部时监听
        mPullRefreshListView.setOnLastItemVisibleListener(listViewOnLastItemVisibleListener);

        // ListView Item点击事件
        mPullRefreshListView.setOnItemClickListener(listViewOnItemClickListener);

        // 下拉刷新状态监听
        mPullRefreshListView.setOnPullEventListener(listViewOnPullEventListener);
    }

    /**
     * 设置ListAdapter，子类可扩展
     */
    protected void buildListAdapter() {
    }

    /**
     * 子类可扩展的title的初始化， 该方法默认执行 子类可扩展
     *
     * @param parent
     */
    protected void initTitle(View parent) {

    }

    /**
     * 获取刷新的ListView对象
     *
     * @return
     */
    public ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    /**
     * ListView Item点击事件
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    protected abstract void listViewItemClick(AdapterView adapterView,
                                              View view, int position, long id);

    /**
     * 获取数据集Bean
     *
     * @return
     */
    public abstract T getList();

    boolean isItemInRange(int position) {

        // Converts a ListView position to a data index by subtracting the header count, then
        // checks 0 <= index < getSize(). Example: with 1 header and 10 items, positions 1 to 10
        // are in range, 0 is the header, and 11 is past the end.
        return getList() != null && position - getListView().getHeaderViewsCount() < getList().getSize()
                && position - getListView().getHeaderViewsCount() >= 0;
    }

    /**
     * ListView 下拉刷新的状态监听
     */
    private OnPullEventListener listViewOnPullEventListener = new OnPullEventListener<ListView>() {

        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
                                Mode direction) {
            // Each state sets a header label through the loading layout proxy. RESET writes the
            // current date and time as the last-refresh label, and any exception while doing so is
            // printed and ignored.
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
                // REFRESHING is the only state that sets a drawable, the progress image.
                refreshView.getLoadingLayoutProxy().setLoadingDrawable(
                        getResources().getDrawable(
                                R.drawable.global_progress_loading));
            } else if (state.ordinal() == State.MANUAL_REFRESHING.ordinal()) {
            }
        }
    };

    /**
     * listview 下拉刷新获取点击最新消息的监听
     */
    private PullToRefreshBase.OnRefreshListener<ListView> listViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The refresh is ignored when no activity is attached.
            if (getActivity() != null) {
                loadNewMsg();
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
     * 下拉到最底部的监听
     */
    private PullToRefreshBase.OnLastItemVisibleListener listViewOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        // 加载更多
        @Override
        public void onLastItemVisible() {
            // Nothing here blocks repeated calls, so loadOldMsg runs each time this fires while an
            // activity is attached.
            if (getActivity() != null) {
                loadOldMsg();
            }
        }
    };

    /**
     * 点击ListView Item的监听
     */
    private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Clears any checked state on the list before handling the click.
            getListView().clearChoices();
            int headerCnt = getListView().getHeaderViewsCount();

            if (isItemInRange(position)) {// 点击的position位置在数据集中

                // 修正因为headerview引起的点击position变化
                position = position - headerCnt;

                // getItem receives the adjusted index; for example, position 3 with one header
                // reads item 2.
                BaseBean bean = getList().getItem(position);
                if (isNullBean(bean)) {// 除去最后空的一个item
                    // A null bean at a valid index ends the click without notifying the subclass.
                    return;
                }

            } else if (isPastLastItem(position)) {// 下拉划到最底部，则执行加载更多
                //加载更多
                loadOldMsg();
                // A click past the data, such as on a footer row, loads older items instead of
                // reporting a click.
                return;
            } else {// 其余情况不响应点击事件
                return;
            }

            // Only in-range, non-null items reach this call. The subclass gets the adjusted data
            // index, while id still belongs to the original position.
            listViewItemClick(parent, view, position, id);

        }

        /**
         * 逻辑验证，是不是因为滚动到底部而点击
         *
         *
         * @param position
         * @return
         */
        boolean isPastLastItem(int position) {
            // Example: with 10 items, positions 11 and up count as past the end, whatever the
            // header count.
            return getList() != null && position - 1 >= getList().getSize();
        }

        /**
         * 是不是无效bean
         *
         *
         * @param bean
         * @return
         */
        boolean isNullBean(BaseBean bean) {
            return null == bean;
        }
    };

    public void onThemeChange() {
        // rootV and mPullRefreshListView are null until onCreateView has run.
        ThemeHelper.applyBackground(R.attr.theme_background, rootV);
        mPullRefreshListView.onThemeChange();
    }

}
