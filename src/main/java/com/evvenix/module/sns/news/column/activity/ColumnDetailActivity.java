/*
 * Shows one column's header (title, cover, blurred backdrop, subscriber count, description) above
 * a paged list of its news topics, and lets the user subscribe or unsubscribe. Loading goes
 * through ColumnApi with request id 100, and results come back to onStart, onSuccess and onError.
 * The paging cursor lastId/lastCreateTime is "0"/"0" for the first page; later pages take it from
 * the last entry in newsList. Subscription state lives in the subscribed flag and subscribeCount,
 * kept in step with ColumnCache, and is reported to the caller through finishWithResult.
 */
package com.evvenix.module.sns.news.column.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.CountFormatter;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.news.column.ColumnSubscriberHelper;
import com.evvenix.module.sns.news.column.ColumnSubscriberHelper.SubscriberType;
import com.evvenix.module.sns.news.column.adapter.ColumnNewsRecyclerAdapter;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.bean.ColumnDetailBean;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView2;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColumnDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshRecyclerView2.RefreshLoadListener, ResponseListener, RetryListener {
    private static final String TAG = "ColumnDetailActivity";
    /**
     * Request code passed when opening a topic page; onActivityResult matches on it to recheck the
     * subscription after the user returns.
     */
    private static final int REQUEST_CODE_TOPIC_DETAIL = 1001;

    private View headerLayout;
    private ImageView headerBgImage;
    private RoundedImageView headerImage;
    private TextView nameText;
    private TextView subCountText;
    private View descLayout;
    private TextView descText;
    private TextView columnTitleText;
    private PullToRefreshRecyclerView2 recyclerView;
    private ImageView addButton;
    private ImageView gameLogo;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;

    /**
     * Sends subscribe and unsubscribe calls and reports each outcome to subscriberListener.
     */
    private ColumnSubscriberHelper subscriberHelper;
    private ColumnNewsRecyclerAdapter adapter;

    private ColumnApi newsLoader;
    /**
     * Last first-page response; it stays null until the first successful load, which gates
     * onClick, topic clicks and the loading placeholder in onStart.
     */
    private ColumnDetailBean detailBean;
    private View emptyView;
    private View retryView;
    /**
     * Whether the column is in ColumnCache, as last seen; it picks the subscribe or unsubscribe
     * action and is returned as "hasSubscriber".
     */
    private boolean subscribed;
    private String gameId;
    private String columnId;
    /**
     * Set by loadNews and cleared in onSuccess and onError, so that only one request for id 100 is
     * in flight at a time.
     */
    private boolean isLoading;
    /**
     * Paging cursor; "0" marks a first-page load, which replaces the header and list instead of
     * appending.
     */
    private String lastId = "0";
    private String lastCreateTime = "0";
    /**
     * Mirrors every topic given to the adapter, so onLoadMore can read the cursor from the last
     * item.
     */
    private List<ColumnNewsBean> newsList = new ArrayList<>();
    /**
     * Local subscriber count, parsed from the server string and then adjusted by one on each
     * subscription change.
     */
    private long subscribeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_detail_layout);
        // The helper is created before initViews and initData so that its callback exists before
        // any click can reach it.
        subscriberHelper = new ColumnSubscriberHelper(this, subscriberListener);

        // Extras must be read first because loadNews, called from initData, sends gameId and
        // columnId as request parameters.
        initExtras();
        initViews();
        initData();
    }

    private void initExtras() {
        Intent extras = getIntent();
        if (extras != null) {
            gameId = extras.getStringExtra("game");
            columnId = extras.getStringExtra("column_id");
        }
    }

    private void initViews() {
        headerLayout = findViewById(R.id.header_layout);
        headerBgImage = (ImageView) findViewById(R.id.image_header_bg);
        headerImage = (RoundedImageView) findViewById(R.id.column_detail_header_img);
        nameText = (TextView) findViewById(R.id.column_detail_name);
        subCountText = (TextView) findViewById(R.id.column_detail_sub_count);
        descLayout = findViewById(R.id.desc_layout);
        descText = (TextView) findViewById(R.id.column_detail_desc);
        columnTitleText = (TextView) findViewById(R.id.columnTitle);
        gameLogo = (ImageView) findViewById(R.id.column_game_logo);
        addButton = (ImageView) findViewById(R.id.column_detail_add);
        addButton.setOnClickListener(this);

        emptyView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        retryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        recyclerView = (PullToRefreshRecyclerView2)findViewById(R.id.recyclerView);
        adapter = new ColumnNewsRecyclerAdapter(this);
        // A topic click opens the content page for a result, carrying the topic id and the
        // column's game; it is ignored until detailBean has data.
        adapter.setOnNewsClickListener(new ColumnNewsRecyclerAdapter.OnNewsClickListener() {
            @Override
            public void onNewsClick(ColumnNewsBean news) {
                if (news == null || detailBean == null || detailBean.getData() ==null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("topic_id", news.getTopic_id());
                bundle.putString("game", detailBean.getData().getGame());
                AppContext.getInstance().getActivityRouter().openContentPageForResult(ColumnDetailActivity.this, 3, bundle, REQUEST_CODE_TOPIC_DETAIL);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.global_back_d);
        // The toolbar back arrow and the system back key both go through finishWithResult, so the
        // caller always gets the current state.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        // Switches between the expanded header and the collapsed toolbar title as the app bar
        // scrolls.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    columnTitleText.setVisibility(View.GONE);
                    setHeaderVisibility(View.VISIBLE);
                } else {
					// Fully collapsed when the offset reaches the total scroll range, so only the
					// toolbar title shows.
					if (Math.abs(verticalOffset) >= appBarLayout
                            .getTotalScrollRange()) {
                        columnTitleText.setVisibility(View.VISIBLE);
                        setHeaderVisibility(View.GONE);
					} else {
                        // diff is the distance still left before full collapse, for example range
                        // 300 and offset -250 give diff 50.
                        int diff = Math.abs(Math.abs(verticalOffset)
                                - appBarLayout.getTotalScrollRange());
                        // Within the last 100 pixels (e.g. diff 50) both header and title are
                        // hidden; further up (e.g. offset -100, diff 200) the header shows.
                        if (diff > 0 && diff < 100) {
							setHeaderVisibility(View.GONE);
                            columnTitleText.setVisibility(View.GONE);
						} else {
                            columnTitleText.setVisibility(View.GONE);
							setHeaderVisibility(View.VISIBLE);
						}
					}
				}
            }
        });
    }

    private void initData() {
        newsLoader = new ColumnApi();
        newsLoader.setListener(this);
        loadNews(true);
    }

    /**
     * Sends a request with the current cursor. Calls made while a request is pending are dropped,
     * so callers must set lastId/lastCreateTime before calling.
     */
    private void loadNews(boolean showProgress) {
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("params[column_id]", columnId);
            params.put("params[game]", gameId);
            params.put("params[last_id]", lastId);
            params.put("params[create_time]", lastCreateTime);
            // Id 100 is the id that onStart, onSuccess and onError switch on; TAG lets onDestroy
            // cancel the request.
            newsLoader.requestColumnDetail(params, 100, showProgress, TAG);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.column_detail_add) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.no_network_tip));
                return;
            }

            if (detailBean == null) {
                return;
            }
            // Toggles: an unsubscribe when the column is currently subscribed, otherwise a
            // subscribe. The result arrives in subscriberListener.
            subscriberHelper.subscribe(detailBean.getData(), subscribed ? SubscriberType.UNSUBSCRIBER : SubscriberType.SUBSCRIBER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The topic page may change the subscription, so the cache is read again and the UI is
        // updated only if it now differs from the local flag.
        if (requestCode == REQUEST_CODE_TOPIC_DETAIL && detailBean != null && detailBean.getData() != null) {
            ColumnSubcribedBean.Columns column = detailBean.getData();
            boolean existed = ColumnCache.getInstance().existsColumn(column);
            if (subscribed != existed) {
                updateSubscribeState(column, existed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("game", gameId);
        intent.putExtra("column_id", columnId);
        intent.putExtra("hasSubscriber", subscribed);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (newsLoader != null) {
            // Cancels pending requests by tag and drops the loader before the activity goes away.
            newsLoader.cancelRequests(TAG);
            newsLoader = null;
        }
        if (subscriberHelper != null) {
            subscriberHelper.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(int id, BaseBean bean) {
        // Responses that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }

        // A null response still clears isLoading and stops the refresh and load-more indicators,
        // so later pulls are not blocked.
        if (bean == null) {
            switch (id) {
                case 100:
                    isLoading = false;
                    recyclerView.finishRefresh();
                    recyclerView.hideLoadMore();
                    break;
            }
            return;
        }

        switch (id) {
            case 100:
                isLoading = false;
                recyclerView.finishRefresh();
                recyclerView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_4, "暂时还未发布任何文章哦"));
                ColumnDetailBean data = (ColumnDetailBean) bean;
                List<ColumnNewsBean> list = null;
                if (data != null && data.getData() != null) {
                    list = ((ColumnDetailBean)bean).getData().getTopic_list();
                }
                // With lastId "0" this is a first page or refresh: header and list are replaced
                // and newsList is rebuilt.
                if ("0".equals(lastId)) {
                    detailBean = data;
                    bindColumnDetail();
                    adapter.setNews(list);
                    recyclerView.hideLoadMore();
                    newsList.clear();
                    if (list != null) {
                        newsList.addAll(list);
                    }
                } else {
                    // For later pages, an empty or missing list means the end was reached and "no
                    // more data" is shown.
                    if (list != null && !list.isEmpty()) {
                        adapter.appendNews(list);
                        recyclerView.hideLoadMore();
                        newsList.addAll(list);
                    } else {
                        recyclerView.showNoMoreData();
                    }
                }
                break;
        }

    }

    @Override
    public void onStart(int id) {
        switch (id) {
            case 100:
                // The loading placeholder is shown only while no header data has loaded yet;
                // refreshes and later pages skip it.
                if (detailBean == null) {
                    recyclerView.showData(emptyView, lastId);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int id) {
        switch (id) {
            case 100:
                isLoading = false;
                // The retry view gets this activity as its listener, so tapping it calls
                // onRequestRetry.
                recyclerView.showStatus(retryView, this, lastId);
                break;
        }
    }

    /**
     * A pull to refresh resets the cursor to the first page, so onSuccess replaces the content
     * instead of appending.
     */
    @Override
    public void onRefresh2() {
        if (isLoading) {
            return;
        }
        lastId = "0";
        lastCreateTime = "0";
        loadNews(false);
    }

    @Override
    public void onLoadMore() {
        if (isLoading) {
            return;
        }
        if (newsList !=null && newsList.size() > 0) {
            ColumnNewsBean bean  = newsList.get(newsList.size() - 1);
            if (bean != null) {
                lastId = bean.getTopic_id();
                lastCreateTime = bean.getCreate_time();
                loadNews(false);
            }
        }
    }

    @Override
    public void onRequestRetry() {
        lastId = "0";
        lastCreateTime = "0";
        loadNews(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {

    }

    /**
     * Fills the header from detailBean, sets the subscribed flag from ColumnCache and records the
     * newest topic in the cache. It runs only on first-page results.
     */
    private void bindColumnDetail() {
        if (detailBean == null  || detailBean.getData() == null) {
            return;
        }

        ColumnSubcribedBean.Columns data = detailBean.getData();
        nameText.setText(TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle());
        columnTitleText.setText(TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle());
        if (!TextUtils.isEmpty(data.getGame_logo())) {
            ImageLoader.getInstance().displayImage(this, data.getGame_logo(), gameLogo, ImageOptions.basicOptions);
        }
        try {
            // If the count string cannot be parsed, subscribeCount keeps its previous value.
            subscribeCount = Long.valueOf(data.getSubscribe_count());
        } catch (Exception e) {

        }
        subCountText.setText(TextUtils.isEmpty(data.getSubscribe_count()) ? "" : CountFormatter.formatCount(data.getSubscribe_count()) + "订阅");
        if (TextUtils.isEmpty(data.getDesc())) {
            descLayout.setVisibility(View.INVISIBLE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            descText.setText(data.getDesc());
        }
        if (!TextUtils.isEmpty(data.getCover_url())) {
            ImageLoader.getInstance().displayImage(this, data.getCover_url(), headerImage, ImageOptions.basicOptions);
            // The same cover is drawn a second time into the background view with a blur
            // transformation of radius 15.
            ImageLoader.getInstance().displayImage(this, data.getCover_url(), headerBgImage, ImageOptions.basicOptions, new BlurTransformation(this, 15));
        }
        subscribed = ColumnCache.getInstance().existsColumn(data);
        addButton.setSelected(subscribed);
        List<ColumnNewsBean> list = data.getTopic_list();
        if (list != null && list.size() > 0) {
            ColumnNewsBean bean  = list.get(0);
            if (bean != null) {
                // The first topic of the list is passed to ColumnCache as the column's latest
                // topic id and create time.
                ColumnCache.getInstance().updateLatest(data, bean.getTopic_id(), bean.getCreate_time());
            }
        }
    }

    private void setHeaderVisibility(int visibility) {
        // Visibility is set only when it changes, because the offset listener calls this on every
        // scroll step.
        if (headerLayout != null && headerLayout.getVisibility() != visibility) {
            headerLayout.setVisibility(visibility);
        }
    }

    /**
     * Keeps the count in step without reloading: subscribing turns 5 into 6; unsubscribing at 0
     * gives -1, which is clamped back to 0.
     */
    private void updateSubscribeState(ColumnSubcribedBean.Columns columns, boolean subscriber) {
        subscribed = subscriber;
        if (subscriber) {
            subscribeCount++;
        } else {
            subscribeCount--;
            subscribeCount = Math.max(subscribeCount, 0);
        }
        // The count text stays blank when the server sent no count, as in bindColumnDetail.
        subCountText.setText(TextUtils.isEmpty(columns.getSubscribe_count()) ? "" : CountFormatter.formatCount(String.valueOf(subscribeCount)) + "订阅");
        addButton.setSelected(subscribed);
    }

    /**
     * Only successful operations change the UI; failures leave the subscribed flag and count
     * unchanged.
     */
    private ColumnSubscriberHelper.SubscribeCallback subscriberListener = new ColumnSubscriberHelper.SubscribeCallback() {
        @Override
        public void onResult(ColumnSubcribedBean.Columns columns, SubscriberType type, boolean success) {
            if (success) {
                updateSubscribeState(columns, type == SubscriberType.SUBSCRIBER);
            }
        }
    };
}
