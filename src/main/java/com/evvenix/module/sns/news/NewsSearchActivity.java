/*
 * Runs a keyword search over topics and news, sends the game list loaded in onCreate with each
 * request, and shows the results in a paged list. A search tap, refresh or retry sets the keyword
 * and page, and loadPage then sends one request through TopicDao under key 100. The onStart,
 * onSuccess and onError callbacks route that response into the list: the first result replaces the
 * rows and later pages are appended. Those callbacks share keyword, page, topicList, isLoading and
 * searchPending with the inner PagingHelper, which drives refresh, load-more and row taps. Tapping
 * a row opens a news or topic detail screen.
 */
package com.evvenix.module.sns.news;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.attention.GameManager;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.custom.widget.ClearEditText;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.NewsSearchListAdapter;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

/**
 * 搜索功能
 */
public class NewsSearchActivity extends BaseActivity implements View.OnClickListener, ResponseListener, RetryListener {

    protected static final String TAG = "NewsSearchActivity";
    /**
     * Page numbers start at 1. A response to this page is treated as a fresh load, so onSuccess
     * clears the rows it already holds before adding new ones.
     */
    protected static final int FIRST_PAGE = 1;
    /**
     * Trimmed text of the last non-empty search, and loadPage sends nothing while it is empty. A
     * search tap with an empty box leaves it unchanged.
     */
    protected String keyword;
    protected ClearEditText searchEdit;
    protected PullToRefreshListView listView;
    protected AbstractAppListAdapter adapter;
    /**
     * Loaded once in onCreate and sent unchanged as params[games] with every search request.
     */
    protected String gameIds;
    /**
     * Set in loadPage and cleared on every response for request key 100, so at most one search
     * request runs at a time; a new keyword search asked for while one is running is sent when
     * that one ends, and the running one's response is discarded. Other requests asked for while
     * one is running are dropped.
     */
    protected boolean isLoading;
    /**
     * Set only by a search tap made while a request is running. The next key-100 success or error
     * clears it and sends the new keyword instead of handling that response.
     */
    private boolean searchPending;
    private ImageView backButton;
    private TextView searchButton;
    /**
     * Null means no rows are held for the current keyword. In that state onStart shows the
     * full-screen loading view and onSuccess treats the next response as the first result.
     * Otherwise later responses are appended to its item list.
     */
    private TopicListBean topicList = null;
    private TopicDao topicDao = null;
    private PagingHelper pagingHelper;
    /**
     * Number of the next page to ask for. onSuccess increments it only when a response adds rows,
     * so an empty or failed load-more asks for the same page again.
     */
    protected int page = FIRST_PAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        hiddenAcitonBar();

        // The DAO reports each request back to this activity's onStart, onSuccess and onError,
        // tagged with the request key it was given.
        topicDao = new TopicDao(this);
        topicDao.setListener(this);
        gameIds = new GameManager(this, null).loadGameNamesJson("added", false);

        // The views must exist before initAdapter, because initAdapter attaches the adapter to
        // listView.
        initViews();

        initAdapter();

        KeyboardUtils.showKeyboard(searchEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard opened in onCreate so it is not left showing when the activity
        // leaves the foreground.
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit
                .getWindowToken(), 0);
    }

    protected void initAdapter() {
        adapter = new NewsSearchListAdapter(this);
        listView.setAdapter(adapter);
    }

    protected ListBean getTopicList() {
        return topicList;
    }

    /**
     * The cast accepts only a TopicListBean or null. onClick passes null to start a fresh search
     * for a new keyword.
     */
    protected void setTopicList(ListBean topics) {
        this.topicList = (TopicListBean) topics;
    }

    /**
     * Sends the current keyword, page and game list. Key 100 is what routes the callbacks into
     * their search branches.
     */
    protected void requestSearch() {
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("params[keyword]", keyword);
        queryMap.put("params[page]", String.valueOf(page));
        queryMap.put("params[games]", gameIds);
        topicDao.searchTopics(queryMap, 100);
    }

    /**
     * A type of "2" opens the news detail screen, and any other type opens the topic detail
     * screen. Both receive the item's id and game.
     */
    protected void openItem(BaseBean topicBean) {
        if (topicBean != null) {
            TopicBean topic = (TopicBean) topicBean;
            Bundle bundle = new Bundle();
            bundle.putString("topic_id", topic.getId());
            bundle.putString("game", topic.getGame());
            if ("2".equals(topic.getType())) {
                ActivityLauncher.startActivity(this, NewsDetailActivity.class, bundle);
            } else {
                ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
            }
        }
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();

        ThemeHelper.applyBackground(R.attr.b_3, this.findViewById(R.id.root_view));
        ThemeHelper.applyBackground(R.attr.b_10, this.findViewById(R.id.header_search_layout));
        ThemeHelper.applyTextColor(R.attr.t_16, searchEdit);

        // Redraws the rows so the adapter's views pick up the new theme colours.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.back);
        searchButton = (TextView) this.findViewById(R.id.search_btn);
        searchEdit = (ClearEditText) this.findViewById(R.id.search_edittext);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are turned off here, so refresh and load-more come only from PagingHelper
        // and the retry callbacks.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setRetryListener((RetryListener) this);
        // Built after listView is assigned because its constructor takes the list.
        pagingHelper = new PagingHelper(this, listView);
    }

    @Override
    public void onSuccess(int reqKey, BaseBean data) {
        // A newer keyword was asked for while this request ran. The response is dropped, and
        // loadPage sends the new search, whose page onClick already reset to FIRST_PAGE.
        if (reqKey == 100 && searchPending) {
            searchPending = false;
            isLoading = false;
            loadPage();
            return;
        }
        // A null body ends the loading state and hides the footer but leaves the rows as they
        // were.
        if (data == null && reqKey == 100) {
            isLoading = false;
            listView.onRefreshComplete();
            listView.hideFooter();
        } else {
            switch (reqKey) {
                case 100:
                    isLoading = false;
                    listView.onRefreshComplete();
                    // Replaces the empty view on each response, including one left by an
                    // empty-keyword tap, with the no-results message.
                    listView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_2, "没有找到相关的内容"));
                    ListBean topics = getTopicList();
                    // First result for this keyword: the response list becomes topicList and is
                    // handed to the adapter together with the keyword.
                    if (topics == null) {
                        topics = (ListBean) data;
                        if (topics != null && topics.getItemList() != null) {
                            setTopicList(topics);
                            adapter.setDataList(topics.getItemList(), keyword);
                            listView.hideFooter();

                            // With getList_size 20 and 7 items returned, the no-more footer is
                            // shown. An empty first page shows no footer.
                            if (topics != null && !topics.getItemList().isEmpty() && topics.getItemList().size() < topics
                                    .getList_size())
                                listView.showNoMoreFooter();
                            // The first page has loaded, so the next load-more asks for page 2.
                            page++;
                            // The jump to the top is delayed 200 ms, after the adapter has had
                            // time to redraw the new rows.
                            searchButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getRefreshableView().setSelection(0);// 定位到第一条
                                }
                            }, 200);
                        }
                    } else {
                        topics = (ListBean) data;
                        if (topics != null && topics.getItemList() != null) {
                            if (topics != null && topics.getItemList() != null && topicList != null && topicList
                                    .getItemList() != null) {
                                // A refresh or retry sets page back to FIRST_PAGE, so the old rows
                                // are cleared in place before the new ones arrive.
                                if (page == FIRST_PAGE)
                                    topicList.getItemList().clear();
                                // An empty later page means the end was reached. An empty first
                                // page after a refresh just hides the footer.
                                if (topics.getItemList().isEmpty()) {
                                    if (page != FIRST_PAGE)
                                        listView.showNoMoreFooter();
                                    else
                                        listView.hideFooter();
                                } else {
                                    if (topics.getItemList().size() < topics.getList_size())
                                        listView.showNoMoreFooter();
                                    topicList.getItemList().addAll(topics.getItemList
                                            ());
                                    page++;
                                }
                                // The existing item list was changed in place, so the adapter is
                                // only told to redraw.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart(int reqKey) {
        switch (reqKey) {
            case 100:
                // The full loading view appears only when no rows are held. A load-more keeps the
                // rows visible and relies on the footer shown by its caller.
                if (getTopicList() == null)
                    listView.showLoadingView(pagingHelper.getLoadingView(), page);
                break;
        }

    }

    @Override
    public void onError(VolleyError error, int reqKey) {
        listView.onRefreshComplete();
        switch (reqKey) {
            case 100:
                // The flag is cleared before any pending search is sent, otherwise loadPage would
                // refuse to send it.
                isLoading = false;
                if (searchPending) {
                    searchPending = false;
                    loadPage();
                    break;
                }
                // The retry view is given the failed page. Its callbacks are onRequestRetry and
                // onRequestLoadMoreRetry below.
                listView.showRetryView(pagingHelper.getRetryView(), this, page);
                break;
        }
    }

    @Override
    public void onRequestRetry() {
        // A full retry always restarts from the first page.
        page = FIRST_PAGE;
        loadPage();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With rows already held, page still names the page that failed, so it is requested again.
        // With no rows the search restarts.
        if (getTopicList() == null) {
            page = FIRST_PAGE;
        }

        listView.showLoadingFooter();
        loadPage();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();

        if (id == R.id.back) {
            finish();

        } else if (id == R.id.search_btn) {// 搜索
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.NETWORK_NOT_CONNECTED));
                // Every return path closes the trace entered at the top of the method, so this
                // exit is needed before the early return.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }


            // An empty search clears the shown rows but keeps topicList and keyword, and it sends
            // no request.
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                listView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_2, "关键词不能为空"));
                KeyboardUtils.hideKeyboard(searchEdit);

                ListBean topics = getTopicList();
                if (topics != null && topics.getItemList() != null) {
                    topics.getItemList().clear();
                }
                adapter.notifyDataSetChanged();
            } else {
                keyword = searchEdit.getText().toString().trim();
                // A new keyword always starts over. Nulling topicList makes onStart show the full
                // loading view and onSuccess take the fresh-load branch.
                page = FIRST_PAGE;
                if (getTopicList() != null) {
                    getTopicList().getItemList().clear();
                    setTopicList(null);
                }
                // loadPage does nothing while a request runs, so the flag makes the running
                // request's callback send this search.
                if (isLoading) {
                    searchPending = true;
                }
                loadPage();

            }

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sends a request only when a keyword exists and none is running. The keyboard is hidden in
     * every case.
     */
    private void loadPage() {
        if (!TextUtils.isEmpty(keyword)) {
            if (!isLoading) {
                isLoading = true;
                requestSearch();
            }
        } else {// 关键词为空
            listView.onRefreshComplete();
        }
        KeyboardUtils.hideKeyboard(searchEdit);
    }

    /**
     * Connects the list's paging and row taps to the activity's shared page and topicList state.
     */
    private class PagingHelper<T extends ListBean> extends OnAdapterItemClickListener {

        public PagingHelper(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public ListBean getListBean() {
            return getTopicList();
        }

        @Override
        public void onRefresh() {
            // A refresh restarts the current keyword from the first page.
            page = FIRST_PAGE;
            loadPage();
        }

        @Override
        public void onLoadMore() {
            // Load-more is ignored until a result with at least one row is held. page already
            // points past the last loaded page.
            if (getListBean() == null || getListBean().getSize() <= 0) {
                return;
            }

            listView.showLoadingFooter();
            loadPage();
        }

        @Override
        public void onListItemClick(AdapterView adapterView, View view, int position, long itemId) {
            ListBean topicListBean = getTopicList();
            // Taps beyond the held rows, such as on a footer, are ignored.
            if (topicListBean == null || position >= topicListBean.getSize()) {
                return;
            }
            BaseBean bean = topicListBean.getItem(position);
            if (bean != null) {
                openItem(bean);
            }
        }

    }
}
