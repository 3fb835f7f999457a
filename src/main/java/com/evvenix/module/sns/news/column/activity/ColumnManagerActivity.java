/*
 * Shows a column-management screen with game tabs on the left and the selected game's columns,
 * paged from the server, on the right. initData builds the tab list, and initViews gives every tab
 * key an empty entry in columnCache. onSuccess appends each fetched page to the current game's
 * entry, and selectTab replays that entry instead of fetching again. Paging is driven by the
 * scroll listener, which sends the last item's id and subscribe count as the cursor, with
 * loadingMore and hasMore stopping repeated scroll-triggered requests. Subscribe toggles go
 * through ColumnSubscriberHelper, whose callback adjusts the shown count, and hasChanged decides
 * whether the screen finishes with RESULT_OK.
 */
package com.evvenix.module.sns.news.column.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.column.ColumnSubscriberHelper;
import com.evvenix.module.sns.news.column.adapter.ColumnNameAdapter;
import com.evvenix.module.sns.news.column.adapter.ColumnSubscribedAdapter;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.text.GameNameFormatter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专栏管理
 */
public class ColumnManagerActivity extends BaseActivity implements View.OnClickListener, GameManager.GameManagerListener,
        ColumnSubscribedAdapter.OnSubscribeListener, ResponseListener {
    /**
     * 订阅页面tag（展示在最左侧，标识订阅过的tag）
     */
    private RecyclerView tabRecycler;
    /**
     * 订阅列表显示(右侧显示内容)
     */
    private RecyclerView contentRecycler;
    /**
     * 订阅列表数据集合
     */
    private ColumnRecommendBean columnData;
    /**
     * 订阅数据缓存
     */
    private Map<String, ColumnRecommendBean> columnCache;
    /**
     * 专栏获取列表接口
     */
    private ColumnApi presenter;
    /**
     * 游戏Tag适配器
     */
    private ColumnNameAdapter tabAdapter;
    /**
     * 专栏列表适配
     */
    private ColumnSubscribedAdapter contentAdapter;
    /**
     * 配置文件存储
     */
    private GameManager subscriptionStore;
    /**
     * Made unique per instance in onCreate; the same value is used both to send and to cancel this
     * screen's requests.
     */
    private String tag = "ColumnManagerActivity";
    /**
     * Request code checked in onSuccess; only this code is handled there.
     */
    private final int recommendRequestCode = 101;
    private final int subscribeRequestCode = 102;
    /**
     * 当前订阅需要显示的游戏
     */
    private String currentGame = "tj";
    /**
     * 是否请求推荐接口
     */
    private String isRecommend = "1";

    /**
     * Index of the last visible row, updated on every scroll event and compared with the item
     * count when scrolling stops, to decide whether to fetch the next page.
     */
    private int lastVisiblePosition = 0;
    private int scrollState = 0;
    /**
     * 标识是否正在加载更多
     */
    private boolean loadingMore = false;
    private List<GameListBean.GameItemBean> gameList;
    private int lastSubscribeState = 1;
    /**
     * Row of the most recent subscribe toggle; the subscriber callback changes the count of this
     * row.
     */
    private int selectedPosition = 0;
    /**
     * Becomes false once a page comes back empty, and is reset to true on every tab switch.
     */
    private boolean hasMore = true;
    /**
     * Set when another screen is opened from here, so that onResume rebinds columnData to the
     * adapter and redraws on return.
     */
    private boolean needRefresh = false;
    /**
     * 存放用户添加的游戏
     */
    private String addedGameIds = "";
    private RelativeLayout errorLayout;
    private LinearLayout searchLayout;
    /**
     * 加载动画显示
     */
    private LoadingDialog loadingDialog;

    /**
     * 未关注分组位置
     */
    private int recommendIndex = -1;

    /**
     * Set when a tab is tapped while the content list is still scrolling; selectedTab and
     * selectedTabGame hold that tap until the scroll listener applies it on idle.
     */
    private boolean pendingScroll = false;
    private int selectedTab = 0;
    private String selectedTabGame = "";

    /**
     * 标识用户是否做了订阅、取消订阅操作
     */
    private boolean hasChanged = false;
    private ColumnSubscriberHelper subscriberHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_manager_layout);
        // Appending the creation time gives each instance its own request tag, so onDestroy
        // cancels only the requests of this instance.
        tag += System.currentTimeMillis();
        subscriberHelper = new ColumnSubscriberHelper(this, subscriberCallback);
        columnCache = new HashMap<String, ColumnRecommendBean>();
        // initData must run first, because initViews builds the cache and the tab adapter from
        // gameList.
        initData();
        initViews();
        // First page of the default tj tab; the same start values are used for an error retry and
        // for an uncached tab switch.
        loadColumns("0", "-1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // Cleared before the rebind, so it happens once per return from a launched screen.
            needRefresh = false;
            contentAdapter.setData(columnData);
            contentAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        presenter = new ColumnApi();
        presenter.setListener(this);
        subscriptionStore = new GameManager(this, this);
        // The ids of the added games are sent as params[games] with every list request.
        addedGameIds = subscriptionStore.loadGameNamesJson("added", false);
        gameList = new ArrayList<GameListBean.GameItemBean>();
        // Two fixed tabs always come first: tj, the only key that selectTab queries as a
        // recommendation, and esportsapp.
        GameListBean.GameItemBean recommend = new GameListBean.GameItemBean();
        recommend.setFull_name("推荐");
        recommend.setGame("tj");
        gameList.add(recommend);
        GameListBean.GameItemBean esports = new GameListBean.GameItemBean();
        esports.setFull_name("综合");
        esports.setGame("esportsapp");
        gameList.add(esports);

        List<GameListBean.GameItemBean> added = subscriptionStore.loadGames("added", false);
        if (added != null && added.size() > 0) {
            gameList.addAll(added);
        }
        // When not-added games exist, a header entry with key unfocus goes before them and its
        // index is kept in recommendIndex for the tab adapter; with two added games it lands at
        // index 4. With none, recommendIndex stays -1 and no header is added.
        List<GameListBean.GameItemBean> notAdded = subscriptionStore.loadGames("not_added", true);
        if (notAdded != null && notAdded.size() > 0) {
            recommendIndex = gameList.size();
            GameListBean.GameItemBean unfocus = new GameListBean.GameItemBean();
            unfocus.setFull_name("未关注");
            unfocus.setGame("unfocus");
            gameList.add(unfocus);
            gameList.addAll(notAdded);
        }
        GameNameFormatter formatter = new GameNameFormatter();
        formatter.wrapGameNames(gameList);
    }

    private void loadColumns(String lastId, String subCount) {
        // With no network the error view is shown in its clickable state, so tapping it retries
        // through onClick.
        if (!NetworkUtil.isNetworkAvailable(ColumnManagerActivity.this)) {
            ToastUtil.showToast(ColumnManagerActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
            showError(true);
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }

            HashMap<String, String> map = new HashMap<String, String>();
            // currentGame and isRecommend come from the last selectTab; lastId and subCount are
            // the paging cursor, taken from the last loaded item by the scroll listener.
            map.put("params[games]", addedGameIds);
            map.put("params[game]", currentGame);
            map.put("params[is_recommend]", isRecommend);
            map.put("params[last_id]", lastId);
            map.put("params[subscribe_count]", subCount);
            presenter.requestHotColumns(map, recommendRequestCode, false, tag);
        }
    }

    /**
     * 请求服务端订阅或取消订阅
     *
     * @param cid   专栏id
     * @param state 操作类型
     */
    private void subscribeColumn(String cid, String state) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params[game]", currentGame);
        map.put("params[column_id]", cid);
        map.put("params[type]", state);
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            presenter.subscribeColumn(map, subscribeRequestCode, tag);
        } else {
            presenter.unsubscribeColumn(map, subscribeRequestCode, tag);
        }
    }

    private void initViews() {
        findViewById(R.id.activity_column_manager_back_btn).setOnClickListener(this);
        final int gameListSize = gameList.size();
        // Every tab key, the header key included, gets an empty cache entry here, so
        // columnCache.get(currentGame) in onSuccess finds an entry for any tab.
        for (int i = 0; i < gameListSize; i++) {
            ColumnRecommendBean cell = new ColumnRecommendBean();
            cell.setData(new ArrayList<ColumnSubcribedBean.Columns>());
            columnCache.put(gameList.get(i).getGame(), cell);
        }
        tabRecycler = (RecyclerView) findViewById(R.id.activity_column_tab_layout);
        tabAdapter = new ColumnNameAdapter(this);
        tabAdapter.setData(gameList, recommendIndex);
        tabRecycler.setLayoutManager(new LinearLayoutManager(this));
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnGameSelectedListener(new ColumnNameAdapter.OnGameSelectedListener() {
            @Override
            public void onGameSelected(int position, String game) {
                selectedTab = position;
                selectedTabGame = game;

                // 列表仍在滚动时，等滚动停止后再切换
                if (contentRecycler.getScrollState() != 0) {
                    pendingScroll = true;
                } else {
                    // Only the recommend tab shows the add button.
                    if (contentAdapter != null) {
                        if ("tj".equals(selectedTabGame)) {
                            contentAdapter.setShowAddButton(true);
                        } else {
                            contentAdapter.setShowAddButton(false);
                        }
                    }
                    selectTab(position, game);
                }
            }
        });
        contentRecycler = (RecyclerView) findViewById(R.id.activity_column_tab_content);
        contentAdapter = new ColumnSubscribedAdapter();
        contentAdapter.setListener(this);
        contentAdapter.setData(columnData);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollStatus) {
                super.onScrollStateChanged(view, scrollStatus);

                ColumnManagerActivity.this.scrollState = scrollStatus;
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                // The next page is requested only when scrolling has stopped, rows are laid out,
                // the last row is visible and no page load is pending; with 20 items,
                // lastVisiblePosition 19 >= 19 triggers a load.
                if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition >= totalItemCount - 1) && !loadingMore) {
                    if (columnData != null && columnData.getData().size() > 0 && hasMore) {
                        loadingMore = true;
                        // The last loaded item is the cursor: its column_id and subscribe_count
                        // are sent as last_id and subscribe_count.
                        int dataSize = columnData.getData().size() - 1;
                        String lastSubCount = columnData.getData().get(dataSize).getSubscribe_count();
                        String lastId = columnData.getData().get(dataSize).getColumn_id();
                        loadColumns(lastId, lastSubCount);
                    }
                }

                // A tab tap deferred during scrolling is applied here once the list is idle.
                if (scrollStatus == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pendingScroll) {
                        selectTab(selectedTab, selectedTabGame);
                    }
                }
            }
        });
        errorLayout = (RelativeLayout) findViewById(R.id.ErrorLayout);
        errorLayout.setOnClickListener(this);
        errorLayout.setBackgroundColor(getResources().getColor(R.color.error_background));
        searchLayout = (LinearLayout) findViewById(R.id.activity_search);
        searchLayout.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (contentAdapter != null) {
            // The adapter's has-more flag is cleared on every response; selectTab sets it again
            // before an uncached fetch.
            contentAdapter.setHasMore(false);
        }
        try {
            // A null body is handled as an empty list rather than a failure, so the non-clickable
            // empty state is shown.
            if (baseBean == null) {
                showError(false);
                loadingMore = false;
            } else {
                switch (requestCode) {
                    case recommendRequestCode:
                        /* 专栏列表 */
                        ColumnRecommendBean recData = (ColumnRecommendBean) baseBean;
                        if (recData.getData().size() > 0) {
                            // Only a scroll-triggered load appends; a first-page load replaces
                            // columnData with the response object. An empty page leaves columnData
                            // as it was.
                            if (columnData != null && loadingMore) {
                                columnData.getData().addAll(recData.getData());
                            } else {
                                columnData = recData;
                            }
                        }
                        loadingMore = false;
                        if (columnData != null && columnData.getData().size() > 0) {
                            // An empty page ends paging for this tab until the next tab switch
                            // resets hasMore.
                            if (recData.getData().size() > 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            contentAdapter.setData(columnData);
                            contentAdapter.notifyDataSetChanged();
                            if (recData.getData().size() > 0) {
                                // Each non-empty page is also appended to this game's cache, which
                                // selectTab replays when the tab is opened again.
                                columnCache.get(currentGame).getData().addAll(recData.getData());
                            }
                        } else {
                            showError(false);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            // Exceptions while handling a response, such as a failed cast, are only logged, and
            // the list keeps its earlier state.
            Log.e("wtu", "订阅管理网络返回===" + e.toString());
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError arg0, int requestCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (contentAdapter != null) {
            contentAdapter.setHasMore(false);
        }
        // Clearing loadingMore lets the next scroll stop try the same page again.
        loadingMore = false;
        showError(true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.activity_column_manager_back_btn) {
            // RESULT_OK tells the caller that a subscribe toggle happened on this screen.
            if (hasChanged) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (v.getId() == R.id.activity_search) {
            ActivityLauncher.startActivity(this, ColumnSearchActivity.class);
            needRefresh = true;
        } else if (v.getId() == R.id.ErrorLayout) {
            // The error layout is clickable only in the failure state, so this path is a retry of
            // the first page for the current game.
            errorLayout.setVisibility(View.GONE);
            contentRecycler.setVisibility(View.VISIBLE);
            loadColumns("0", "-1");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> added, List<GameListBean.GameItemBean> notAdded) {

    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> added, List<GameListBean.GameItemBean> notAdded) {

    }

    @Override
    public void onSubscribeClick(String cid, String game) {
        Intent intent = new Intent(this, ColumnDetailActivity.class);
        intent.putExtra("game", game);
        intent.putExtra("column_id", cid);
        ActivityLauncher.startActivity(this, intent);
        // The list is rebound when the detail screen returns.
        needRefresh = true;
    }

    @Override
    public void onSubscribeToggle(int position, String cid, int changeState) {
        /* 1点击订阅 0点击取消订阅 */
        lastSubscribeState = changeState;
        selectedPosition = position;
        hasChanged = true;

        // A changeState of 0 unsubscribes and any other value subscribes; the position is kept for
        // the callback.
        subscriberHelper.subscribe(columnData.getData().get(selectedPosition), changeState == 0 ? ColumnSubscriberHelper.SubscriberType.UNSUBSCRIBER :
                ColumnSubscriberHelper.SubscriberType.SUBSCRIBER);
    }

    /**
     * Adjusts the count of the row at selectedPosition, not of the columns argument. A count that
     * fails to parse starts from 0 and the result is kept at 0 or above: "5" unsubscribed gives
     * "4", "0" unsubscribed stays "0".
     */
    private ColumnSubscriberHelper.SubscribeCallback subscriberCallback = new ColumnSubscriberHelper.SubscribeCallback() {
        @Override
        public void onResult(ColumnSubcribedBean.Columns columns, ColumnSubscriberHelper.SubscriberType requestType, boolean result) {
            if (result) {
                long count = 0;
                try {
                    count = Long.parseLong(columnData.getData().get(selectedPosition).getSubscribe_count());
                } catch (Exception e) {
                }
                count = requestType == ColumnSubscriberHelper.SubscriberType.SUBSCRIBER ? count + 1 : count - 1;
                columnData.getData().get(selectedPosition).setSubscribe_count("" + Math.max(count, 0));
                contentAdapter.notifyItemChanged(selectedPosition);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Cancels every request sent under this instance's tag.
            presenter.cancelRequests(tag);
        }
        if (subscriberCallback != null) {
            subscriberCallback = null;
        }
    }

    private void showError(boolean error) {
        contentRecycler.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // true shows the load-failure message on a clickable layout that retries; false shows the
        // no-columns message and turns the click off.
        if (error) {
            ((ImageView) findViewById(R.id.ErrorImg)).setBackgroundResource(R.drawable.empty_icon_5);
            ((TextView) findViewById(R.id.Errortext)).setText("加载失败,请点击屏幕重新加载");
            errorLayout.setClickable(true);
        } else {
            ((TextView) findViewById(R.id.Errortext)).setText("暂时还没有专栏哦~");
            ((ImageView) findViewById(R.id.ErrorImg)).setBackgroundResource(R.drawable.empty_icon_4);
            errorLayout.setClickable(false);
        }
    }

    private void selectTab(int position, String game) {
        pendingScroll = false;
        contentRecycler.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        tabAdapter.setSelectedPosition(position);
        tabAdapter.notifyDataSetChanged();

        // Only tj asks for recommendations (is_recommend 1); every other game, esportsapp
        // included, sends 0.
        if ("tj".equals(game)) {
            isRecommend = "1";
            currentGame = game;
        } else if ("esportsapp".equals(game)) {
            isRecommend = "0";
            currentGame = game;
        } else {
            isRecommend = "0";
            currentGame = game;
        }

        // 清除之前加的数据
        if (columnData != null && columnData.getData() != null) {
            // This does not empty the cache, because each cache entry holds its own list, filled
            // with addAll.
            columnData.getData().clear();
        }

        hasMore = true;
        // A cached tab is shown from memory, starting at the top. An uncached tab is fetched from
        // the first page, and because loadingMore is false, that response replaces columnData.
        if (columnCache.get(currentGame) != null && columnCache.get(currentGame).getData() != null && columnCache.get(currentGame).getData().size() > 0) {
            contentRecycler.scrollToPosition(0);
            columnData.getData().addAll(columnCache.get(currentGame).getData());
            contentAdapter.setData(columnData);
            contentAdapter.notifyDataSetChanged();
        } else {
            contentAdapter.setHasMore(true);
            loadColumns("0", "-1");
        }
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button in onClick.
        if (hasChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
