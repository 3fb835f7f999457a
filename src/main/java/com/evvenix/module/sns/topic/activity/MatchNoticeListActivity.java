/*
 * Lists match reminder messages in a pull-to-refresh list, loading them page by page through
 * MessageDao and opening a match detail screen when a row is tapped. Every list request uses
 * request code 100 with last_id as the paging cursor: "0" means start over, anything else is the
 * id of the last loaded item. onStart, onSuccess and onError branch on the request code, merging
 * each page into the single mMessageListBean whose data list the adapter was given, and picking
 * the footer to show. maxid follows the id of the last loaded item and goes back to the caller as
 * max_id when callBack closes the screen. ListHelper turns the list widget's refresh and load-more
 * events into these requests.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.Params;
import com.evvenix.cache.CacheDao;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.adapter.MessageMatchNoticeListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MatchNoticeListActivity extends BaseActivity implements MessageMatchNoticeListAdapter.NoticeItemClickListener, ResponseListener, DialogCallback, RetryListener {

    /**
     * Paging cursor sent as params[last_id]; "0" asks for the first page and also tells onSuccess
     * to clear the old items before merging.
     */
    private String mLastId = "0";

    /**
     * Id of the last item in the loaded list, or "0" when it is empty; null until the first
     * success, in which case callBack sends "0".
     */
    private String maxid;

    private MessageDao mMessageDao;

    /**
     * Lets reqNewData start a request only once per activity instance.
     */
    private boolean isFirstReq = true;

    private ListHelper mListHelper;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * All pages loaded so far; it stays null until the first successful response, which is how
     * onStart and onError tell a first load from a later one.
     */
    private com.evvenix.bean.MessageListBean mMessageListBean;

    private MessageMatchNoticeListAdapter mMatchNoticeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);

        // The listener is set before the first request so its results reach onStart, onSuccess and
        // onError.
        mMessageDao = new MessageDao();
        mMessageDao.setListener(this);

        setActionBar();
        DensityUtils.init(getCurrentActivity());
        getSupportActionBar().setTitle(getString(R.string.match_remind));
        initList();
        // The first load uses cursor "0"; every request in this class passes false for the refresh
        // flag.
        initMatchNoticeMessage(false);
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListHelper = new ListHelper<>(this, mPullRefreshListView);
        mMatchNoticeListAdapter = new MessageMatchNoticeListAdapter(this, this);
        getListView().setAdapter(mMatchNoticeListAdapter);
    }

    private ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen the same way the back key does, returning max_id.
        if (item.getItemId() == android.R.id.home) {
            callBack();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            callBack();
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Sets RESULT_OK with max_id, using "0" when nothing has loaded, then finishes.
     */
    public void callBack() {

        //设置返回数据

        Intent data = new Intent();
        if (maxid == null) {
            maxid = "0";
        }
        data.putExtra("max_id", maxid);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initMatchNoticeMessage(boolean refresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mLastId == null) {
            mLastId = "0";
        }
        // Only the cursor changes between calls; params[max_delete_id] is always "0", and request
        // code 100 routes the reply to the list branch of onSuccess.
        params.put("params[last_id]", mLastId);
        params.put("params[max_delete_id]", "0");
        mMessageDao.getMessageList(params, 100, refresh);
    }

    private void clearMessageTopicMessage() {

    }

    /**
     * Starts the first-page request on a new thread, at most once, since isFirstReq is cleared
     * right after starting it.
     */
    public void reqNewData() {
        if (isFirstReq) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initMatchNoticeMessage(false);
                }
            }).start();
            isFirstReq = false;
        }
    }

    @Override
    public void onRequestRetry() {
        // A retry after a failed first load starts again from the beginning.
        mLastId = "0";
        initMatchNoticeMessage(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Rebuilds the cursor from the last loaded item, so loaded ids 30, 29, 28 give "28" and
        // the retried load-more asks for the page after it.
        if (mMessageListBean == null) {
            mLastId = "0";
        } else {
            if (mMessageListBean.getSize() > 0) {
                mLastId = String.valueOf(mMessageListBean.getData().get(mMessageListBean.getSize() - 1).getId());
            } else {
                mLastId = "0";
            }
        }
        mPullRefreshListView.showLoadingFooter();
        initMatchNoticeMessage(false);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // A null bean only stops the refresh spinner and hides the footer.
        if (bean == null) {
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.hideFooter();
        } else {
            try {
                mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon__4, getString(R.string.message_empty)));
                switch (requestCode) {
                    case 100:
                        mPullRefreshListView.onRefreshComplete();
                        // First page: the bean becomes the store for all pages and its data list
                        // is handed to the adapter, so later pages are merged into that same list.
                        if (mMessageListBean == null) {
                            mMessageListBean = (com.evvenix.bean.MessageListBean) bean;
                            if (mMessageListBean == null || mMessageListBean.getData() == null) {
                                mPullRefreshListView.hideFooter();
                                return;
                            } else {
                                mMatchNoticeListAdapter.setDataList(mMessageListBean.getData());
                            }
                        } else {
                            com.evvenix.bean.MessageListBean messageListBean = (com.evvenix.bean.MessageListBean) bean;
                            if (messageListBean == null || messageListBean.getData() == null) {
                                mPullRefreshListView.hideFooter();
                                return;
                            } else {
                                // A "0" cursor means a refresh, so the old items are dropped
                                // before the new page is added.
                                if ("0".equals(mLastId)) {
                                    mMessageListBean.getData().clear();
                                }
                                if (messageListBean.getData().isEmpty()) {
                                    if ("0".equals(mLastId)) {
                                    } else {
                                    }
                                } else {
                                    mMessageListBean.getData().addAll(messageListBean.getData());
                                }
                                // The adapter holds the same list, so a change notice is enough to
                                // redraw it.
                                mMatchNoticeListAdapter.notifyDataSetChanged();
                            }
                        }

                        // maxid follows the last item of the merged list, not of the latest page.
                        if (mMessageListBean.getData().isEmpty()) {
                            maxid = "0";
                        } else {
                            maxid = mMessageListBean.getData().get(mMessageListBean.getData().size() - 1).getId();
                        }
                        com.evvenix.bean.MessageListBean pageBean = (com.evvenix.bean.MessageListBean) bean;
                        // A page shorter than list_size is the last one; with list_size 20, a page
                        // of 7 shows the no-more footer, while a full page of 20 hides it so
                        // load-more can run.
                        if (pageBean.getData().isEmpty() || pageBean.getData().size() < pageBean.getList_size()) {
                            mPullRefreshListView.showNoMoreFooter();
                        } else {
                            mPullRefreshListView.hideFooter();
                        }
                        break;
                    case 101:
                        // Code 101 empties the shown list and removes the cached announcement list
                        // on a background thread.
                        if (mMessageListBean == null || mMessageListBean.getData() == null) {
                        } else {
                            mPullRefreshListView.hideFooter();
                            mMessageListBean.getData().clear();
                            mMatchNoticeListAdapter.notifyDataSetChanged();
                            final String apiParams = "" + "api=announcement.list";
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheDao.removeCache(apiParams, MatchNoticeListActivity.this);
                                }
                            }).start();
                        }
                        mPullRefreshListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                // Any failure while merging, such as a bean of another type, only ends the refresh
                // and hides the footer.
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.hideFooter();
            }
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full-screen loading view shows only on the very first load; later refreshes
                // and load-more use the pull header and the footer.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                }
                break;
            case 101:
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.hideFooter();
        if (mMessageListBean == null || mMessageListBean.getData() == null) {
        } else {
            // With items already loaded, a count that is not a multiple of list_size means the
            // last page was short; 45 items with list_size 20 leaves 5, so the no-more footer
            // shows.
            if (mMessageListBean.getData().size() % mMessageListBean.getList_size() > 0) {
                mPullRefreshListView.showNoMoreFooter();
            } else {
                mPullRefreshListView.hideFooter();
            }
        }
        switch (requestCode) {
            case 100:
                // The retry view replaces the list only when nothing has loaded yet.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                }
                break;
            case 101:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case 1001:
                clearMessageTopicMessage();
                break;

        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    /**
     * position indexes the merged list the adapter shows; the match id is sent as a string and the
     * game value under ext_game.
     */
    @Override
    public void itemOnclick(int position) {
        Intent intent = new Intent(this, SportDetailActivity.class);
        intent.putExtra("match_id", String.valueOf(mMessageListBean.getData().get(position).getMatch_id()));
        intent.putExtra("ext_game", mMessageListBean.getData().get(position).getGame());
        ActivityLauncher.startActivity(this, intent);
    }

    /**
     * Passes the pull-to-refresh list's callbacks into this activity's paging state; getListBean
     * exposes all pages loaded so far.
     */
    private class ListHelper<MessageListBean> extends OnAdapterItemClickListener {

        public ListHelper(Context context, PullToRefreshListView pullToRefreshListView) {
            super(context, pullToRefreshListView);
        }

        @Override
        public ListBean getListBean() {
            return mMessageListBean;
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh resets the cursor, so onSuccess clears the list and refills it from
            // the first page.
            mLastId = "0";
            initMatchNoticeMessage(false);
        }

        @Override
        public void onLoadMore() {
            // Load-more runs only after something has loaded, using the last item's id as the
            // cursor.
            if (mMessageListBean != null && mMessageListBean.getSize() > 0) {
                mLastId = mMessageListBean.getData().get(mMessageListBean.getSize() - 1).getId();
                mPullRefreshListView.showLoadingFooter();
                initMatchNoticeMessage(false);
            }
        }

        @Override
        public void onListItemClick(AdapterView parent, View view, int position, long id) {

        }
    }

    /**
     * The page start and end calls in onResume and onPause must stay paired under the same page
     * name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计页面
        MobclickAgent.onPageStart("MatchReminder"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计页面
        MobclickAgent.onPageEnd("MatchReminder");
        MobclickAgent.onPause(this);
    }

}
