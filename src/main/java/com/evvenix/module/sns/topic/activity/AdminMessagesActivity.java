/*
 * Shows a pull-to-refresh list of notification messages fetched through MessageDao, lets the user
 * clear them, and returns the id of the last loaded item to the caller when it closes. onCreate
 * builds the list and sends request code 100. MessageDao reports back through onStart, onSuccess
 * and onError, which replace, append to or clear the shared mMessageListBean that both the adapter
 * and the inner helper read. Clearing goes through a confirmation dialog whose positive button
 * sends request code 101; on success the list is emptied and the cached announcement list is
 * dropped. Refresh, load-more and retry gestures all end in initAssistantMessage with a last-id
 * cursor.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.bean.Params;
import com.evvenix.cache.CacheDao;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.callback.MessageItemClickListener;
import com.evvenix.module.sns.topic.adapter.MessageAssistantListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AdminMessagesActivity extends BaseActivity implements MessageItemClickListener, ResponseListener, DialogCallback, RetryListener {

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Single list model shared by the adapter, the helper's getListBean and every request
     * callback; it stays null until the first non-null code-100 response, and onSuccess uses that
     * null to decide between replacing and merging.
     */
    private MessageListBean mMessageListBean;
    private MessageListHelper mListHelper;
    private MessageAssistantListAdapter mMessageListAdapter;
    private MessageDao mMessageDao;
    /**
     * Id of the last element of the loaded list, or "0" when the list is empty; callBack hands it
     * back as the "max_id" extra, and it is still null if no list ever loaded.
     */
    private String maxid;
    /**
     * Lets reqNewData start at most one background fetch during the activity's life.
     */
    private boolean isFirstReq = true;

    /**
     * Cursor sent as params[last_id]; "0" means a full reload, so onSuccess clears existing items
     * before adding the response, while load-more sets it to the first element's id.
     */
    private String mLastId = "0";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);
        DensityUtils.init(getCurrentActivity());
        setActionBar();
        getSupportActionBar().setTitle(getString(R.string.message_tip_title));
        mMessageDao = new MessageDao();
        mMessageDao.setListener(this);
        // initList must run before the request so that mPullRefreshListView and mListHelper exist
        // when onStart shows the loading view.
        initList();
        initAssistantMessage(false, "0");
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The helper receives refresh and load-more gestures and reads mMessageListBean through
        // getListBean.
        mListHelper = new MessageListHelper(this, mPullRefreshListView);
        mMessageListAdapter = new MessageAssistantListAdapter(this, this);
        getListView().setAdapter(mMessageListAdapter);
        // The footer starts hidden; only onRequestLoadMoreRetry shows a loading footer, and a
        // code-100 success hides it again.
        mPullRefreshListView.hideFooter();
    }

    private ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.menu_delete, 0, R.string.clear).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                callBack();
                break;
            case R.id.menu_delete:
                // The clear item only opens a confirmation dialog; request code 1001 belongs to
                // the dialog, and onPositiveButtonClicked ignores the code and always calls
                // delMessage.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(R.string.message_clear_tip)
                        .setPositiveButtonText(R.string.positive_text).setNegativeButtonText(R.string.negative_text).setRequestCode(1001).show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds the form parameters for the notification list and sends them under request code 100,
     * which routes the reply to the first case of onStart, onSuccess and onError; isRefresh is
     * passed to MessageDao unchanged.
     */
    private void initAssistantMessage(boolean isRefresh, String last_id) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("params[last_id]", last_id);
        // With no logged-in user, the last cleared id that delMessage saved is sent as
        // params[max_delete_id], defaulting to "0" if nothing was ever cleared.
        if (AppContext.getInstance().getUserManager().getLoginUserId() == null || AppContext.getInstance().getUserManager().getLoginUserId() == "") {
            SharedPreferences sharedPreferences = this.getSharedPreferences("max_delete_announcement", Context.MODE_PRIVATE);
            String delete_last_id = sharedPreferences.getString("max_delete_announcement_id", "0");
            header.put("params[max_delete_id]", delete_last_id);
        }
        SharedPreferences sharedPre = this.getSharedPreferences("installTime", Context.MODE_PRIVATE);
        String installTime = sharedPre.getString("installTime", "");
        // On the very first call the current time in whole seconds is stored and sent, for example
        // 1700000000123 ms becomes "1700000000"; every later call sends that same stored value.
        if (TextUtils.isEmpty(installTime)) {
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            header.put("params[installTime]", time);
            SharedPreferences.Editor editor = sharedPre.edit();
            editor.putString("installTime", time);
            // commit writes synchronously, so the value is stored before the request goes out.
            editor.commit();
        } else {
            header.put("params[installTime]", installTime);
        }
        mMessageDao.getNotificationList(header, 100, isRefresh);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Back delivers the result and finishes, and the event is still passed on to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                callBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void callBack() {
        // Always reports RESULT_OK, with maxid as the "max_id" extra.
        Intent intent = new Intent();
        intent.putExtra("max_id", maxid);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Does nothing unless a loaded, non-empty list exists. The newest item's id, the last element,
     * is the truncate bound for request code 101.
     */
    private void delMessage() {
        if (mMessageListBean == null || mMessageListBean.getData() == null || mMessageListBean.getData().isEmpty()) {
            return;
        }
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("params[max_id]", mMessageListBean.getData().get(mMessageListBean.getData().size() - 1).getId());
        // The arguments -1 and "announcement" go to MessageDao as they are; the reply is handled
        // in case 101 of onSuccess.
        mMessageDao.truncateMessages(header, 101, -1, "announcement");
        // For a guest the same bound is saved locally right after the request is sent, before any
        // reply, and initAssistantMessage later sends it as params[max_delete_id].
        if (AppContext.getInstance().getUserManager().getLoginUserId() == null || AppContext.getInstance().getUserManager().getLoginUserId() == "") {
            SharedPreferences sharedPreferences = this.getSharedPreferences("max_delete_announcement", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("max_delete_announcement_id", mMessageListBean.getData().get(mMessageListBean.getData().size() - 1).getId()).commit();
        }
    }

    /**
     * One-time reload from cursor "0", started on a new thread; the flag is cleared at once, so a
     * second call does nothing even if the first request fails.
     */
    public void reqNewData() {
        if (isFirstReq) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initAssistantMessage(false, "0");
                }
            }).start();
            isFirstReq = false;
        }
    }

    @Override
    public void onSuccess(final int requestCode, final BaseBean response) {
        // A null response only ends the spinner and hides the footer; the list is left untouched.
        if (null == response) {
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.hideFooter();
            return;
        }
        // The empty view is installed only after a response arrives, so it is not shown during the
        // first load.
        mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon__4, getString(R.string.message_empty)));
        switch (requestCode) {
            case 100:
                mPullRefreshListView.hideFooter();
                // The first response becomes the model itself and its data list goes to the
                // adapter; later responses are merged into that model.
                if (mMessageListBean == null) {
                    mMessageListBean = (MessageListBean) response;
                    if (mMessageListBean == null || mMessageListBean.getData() == null) {
                        break;
                    }
                    mMessageListAdapter.setDataList(mMessageListBean.getData());
                } else {
                    MessageListBean dataListBean = (MessageListBean) response;
                    if (dataListBean == null || dataListBean.getData() == null || mMessageListBean == null || mMessageListBean.getData() == null) {
                        break;
                    }
                    // Cursor "0" means a refresh, so the response replaces the items; any other
                    // cursor appends them, for example 20 loaded items plus 10 returned gives 30.
                    if ("0".equals(mLastId)) {
                        mMessageListBean.getData().clear();
                    }
                    if (!dataListBean.getData().isEmpty()) {
                        mMessageListBean.getData().addAll(dataListBean.getData());
                    }
                    mMessageListAdapter.notifyDataSetChanged();
                }

                // maxid follows the last element after every successful load, so callBack always
                // returns the current bound.
                if (mMessageListBean.getData().isEmpty()) {
                    maxid = "0";
                } else {
                    maxid = mMessageListBean.getData().get(mMessageListBean.getData().size() - 1).getId();
                }

                mPullRefreshListView.onRefreshComplete();
                // Scrolls to the last element, at index size - 1.
                mPullRefreshListView.getRefreshableView().setSelection(mMessageListBean.getData().size() - 1);
                break;
            case 101:
                // Local items are cleared only when a list exists, but the refresh spinner ends in
                // every case.
                if (mMessageListBean != null && mMessageListBean.getData() != null) {
                    mPullRefreshListView.hideFooter();
                    mMessageListBean.getData().clear();
                    mMessageListAdapter.notifyDataSetChanged();
                    // Cache key for the announcement list; removing it on a separate thread drops
                    // the cached copy along with the on-screen items.
                    final String apiParams = "api=announcement.list";
                    new Thread(new Runnable() {
                        public void run() {
                            CacheDao.removeCache(apiParams, AdminMessagesActivity.this);
                        }
                    }).start();
                }
                mPullRefreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full loading view appears only before anything has loaded; later refreshes
                // keep the list visible.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        mPullRefreshListView.onRefreshComplete();
        switch (requestCode) {
            case 100:
                // The retry view appears only when nothing has loaded yet; it gets this activity
                // as RetryListener and the current cursor.
                if (mMessageListBean == null) {
                    mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String type, String id) {
        // Dispatches on the type string: "0" opens a topic, "2" opens a comment thread marked as
        // opened from a notification, "100" opens a user page with id as its url, and "101" views
        // id as a URI; "3" and any other type do nothing.
        Bundle bundle = new Bundle();
        if ("0".equals(type)) {
            bundle.putString("topic_id", id);
            ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
        } else if ("2".equals(type)) {
            bundle.putString("comment_id", id);
            bundle.putBoolean("openFromNotify", true);
            ActivityLauncher.startActivity(this, SecondCommentListActivity.class, bundle);
        } else if ("3".equals(type)) {

        } else if ("100".equals(type)) {
            bundle.putString("url", id);
            AppContext.getInstance().getActivityRouter().openUserPage(this, 2, bundle);
        } else if ("101".equals(type)) {
            Uri uri = Uri.parse(id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestRetry() {
        // Retries the first load from cursor "0".
        initAssistantMessage(false, "0");
    }

    @Override
    public void onRequestLoadMoreRetry() {
        if (mMessageListBean == null) {
            // Retry of a load-more uses the first element's id as the cursor, the same as
            // onLoadMore; with a non-null model it expects a non-empty data list.
            mLastId = "0";
        } else {
            mLastId = mMessageListBean.getData().get(0).getId();
        }
        mPullRefreshListView.showLoadingFooter();
        initAssistantMessage(false, mLastId);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        delMessage();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {
    }

    /**
     * Bridges the pull-to-refresh widget to this activity: gestures call initAssistantMessage, and
     * getListBean exposes the shared model.
     */
    private class MessageListHelper<MessageListBean> extends OnAdapterItemClickListener {

        public MessageListHelper(Context context, PullToRefreshListView holder) {
            super(context, holder);
        }

        @Override
        public ListBean getListBean() {
            return mMessageListBean;
        }

        @Override
        public void onRefresh() {
            // A refresh resets the cursor to "0", so the next code-100 success replaces the list.
            mLastId = "0";
            initAssistantMessage(false, mLastId);
        }

        @Override
        public void onLoadMore() {
            if (mMessageListBean == null || mMessageListBean.getData() == null || mMessageListBean.getData().size() == 0) {
                // With nothing loaded this falls back to a full load and leaves mLastId unchanged.
                initAssistantMessage(false, "0");
            } else {
                // The cursor is kept in mLastId so that onSuccess appends instead of clearing.
                mLastId = mMessageListBean.getData().get(0).getId();
                initAssistantMessage(false, mLastId);
            }
        }

        @Override
        public void onListItemClick(AdapterView parent, View converView, int position, long id) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageDao != null) {
            // Cancels pending requests tagged "MessageFragment".
            mMessageDao.cancelRequest("MessageFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing; the start and end calls are paired across onResume and onPause.
        MobclickAgent.onPageStart("XiaoBao");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XiaoBao");
        MobclickAgent.onPause(this);
    }


}
