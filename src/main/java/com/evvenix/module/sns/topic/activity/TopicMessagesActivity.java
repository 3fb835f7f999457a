/*
 * Shows the user's topic notifications in a pull-to-refresh list, paged by the id of the last
 * item. From the list the user can open the related news, match, topic or comment page, or clear
 * all notifications. MessageDao calls back into this activity with request type 100 for a page and
 * 101 for clearing. An mLastId of "0" marks a first page or refresh, and any other value marks a
 * further page. mTopicTipListBean holds the loaded items and is read by the click handlers, the
 * list helper and the error handler, so it must stay in step with the adapter's rows.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.evvenix.bean.Params;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.UserMatchCommentActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.adapter.MessageTopicTipListAdapter;
import com.evvenix.module.sns.topic.bean.TopicTip;
import com.evvenix.module.sns.topic.bean.TopicTipListBean;
import com.evvenix.module.sns.topic.callback.TopicItemListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 话题消息列表界面
 */
public class TopicMessagesActivity extends BaseActivity implements TopicItemListener, ResponseListener, DialogCallback, RetryListener {
    /**
     * Topic type codes compared against getTopic_type() in onTopicItemClick to choose between the
     * news detail page and the match comment page.
     */
    public static final String TYPE_NEWS = "2";
    public static final String TYPE_MATCH = "6";

    private PullToRefreshListView mPullRefreshListView;
    private MessageTopicTipListAdapter mTopicTipListAdapter;
    private MessageListHelper mListHelper;
    private MessageDao mMessageDao;
    /**
     * True until the first page-one success; reqNewData checks it so that the extra page-one
     * request is sent only once in the activity's life.
     */
    private boolean isFirstReq = true;

    /**
     * Current notification data; null until the first page arrives. After a further page it is
     * refilled with the rows the adapter shows, so click positions index the same items.
     */
    private TopicTipListBean mTopicTipListBean;
    /**
     * Paging cursor sent as params[last_id]: "0" asks for the newest page, otherwise it is the id
     * of the last loaded item.
     */
    private String mLastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);
        mMessageDao = new MessageDao();
        mMessageDao.setListener(this);
        setActionBar();
        DensityUtils.init(getCurrentActivity());
        getSupportActionBar().setTitle(getString(R.string.topic_tip));
        initList();
        // The first request goes out with mLastId still "0", so its success takes the replace
        // branch of onSuccess.
        initMessageTopicMessage(false);
    }

    private void initList() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListHelper = new MessageListHelper(this, mPullRefreshListView);
        mTopicTipListAdapter = new MessageTopicTipListAdapter(this, this);
        getListView().setAdapter(mTopicTipListAdapter);
    }

    private ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    /**
     * Every page and refresh request uses request type 100, which onStart, onSuccess and onError
     * switch on; each caller here passes false for isPullToLoad.
     */
    private void initMessageTopicMessage(boolean isPullToLoad) {
        HashMap<String, String> post = new HashMap<>();
        post.put("params[last_id]", mLastId);
        mMessageDao.getTopicTips(post, 100, isPullToLoad);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the OK result before super handles the key, so the caller receives max_id even
        // when the user leaves with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @方法描述：回传max_id并结束界面
     */
    public void callBack() {
        Intent intent = new Intent();
        intent.putExtra("max_id", "0");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_delete, 0, R.string.clear).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                callBack();
                break;
            case R.id.menu_delete:
                // Request code 1001 ties the confirmation dialog to onPositiveButtonClicked, and
                // only that callback starts the clear request.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(R.string.message_clear_tip)
                        .setPositiveButtonText(R.string.positive_text).setNegativeButtonText(R.string.negative_text).setRequestCode(1001).show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * @方法描述：清除所有的消息
     */
    private void clearMessageTopicMessage() {
        HashMap<String, String> post = new HashMap<>();
        // With nothing loaded there is no id to send, so the clear request is skipped and
        // confirming the dialog has no effect.
        if (mTopicTipListBean == null || mTopicTipListBean.getData() == null || mTopicTipListBean.getData().isEmpty()) return;
        // The first loaded item's id is sent as params[max_id]. The request uses type 101, which
        // onSuccess handles by emptying the list.
        TopicTip tip = mTopicTipListBean.getData().get(0);
        post.put("params[max_id]", tip.getId());
        mMessageDao.truncateMessages(post, 101, -1, "notification");
    }

    /**
     * @方法描述：首次请求成功后，再请求一次
     */
    public void reqNewData() {
        // Runs after a page-one success: the first time, it sends one more page-one request on a
        // new thread. The flag is cleared on the calling thread right after start, so later
        // refreshes do not repeat the request.
        if (isFirstReq) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initMessageTopicMessage(false);
                }
            }).start();
            isFirstReq = false;
        }
    }

    @Override
    public void onSuccess(int requestType, BaseBean baseBean) {
        // A null bean still stops the refresh spinner and the footer, so the list does not stay in
        // a loading state.
        if (baseBean == null) {
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.hideFooter();
        }else{
            try {
                // The empty view is set on each non-null response, so it can appear only after a
                // request has come back.
                mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon__4, getString(R.string.message_empty)));
                switch (requestType) {
                    case 100:
                        mPullRefreshListView.onRefreshComplete();
                        TopicTipListBean result = (TopicTipListBean) baseBean;
                        if (result != null && result.getData() != null) {
                            List list = result.getData();
                            mTopicTipListBean = result;
                            // A cursor other than "0" means a further page: its items are
                            // appended, the no-more footer is shown, and the bean is refilled from
                            // the adapter's list. For example, with 20 rows shown and a page of 5,
                            // the adapter holds 25 and the bean is refilled with those 25.
                            if (!"0".equals(mLastId) && mTopicTipListBean != null) {
                                if (!list.isEmpty()) {
                                    mTopicTipListAdapter.addDataList(list);
                                }
                                mPullRefreshListView.showNoMoreFooter();
                                mTopicTipListBean.getData().clear();
                                mTopicTipListBean.getData().addAll(mTopicTipListAdapter.getList());
                            } else {
                                // Page one or a refresh replaces the adapter's rows, then calls
                                // reqNewData for its one-time repeat request.
                                mTopicTipListAdapter.setDataList(list);
                                mPullRefreshListView.hideFooter();
                                reqNewData();
                            }
                        } else {
                            // A response without a data list leaves the current rows untouched.
                            mPullRefreshListView.hideFooter();
                        }
                        break;
                    case 101:
                        //清空所有的所有信息成功。更改adapter内数据，手动刷新
                        if (mTopicTipListBean != null && mTopicTipListBean.getData() != null) {
                            mPullRefreshListView.hideFooter();
                            mTopicTipListBean.getData().clear();
                            mTopicTipListAdapter.setDataList(mTopicTipListBean.getData());
                            mTopicTipListAdapter.notifyDataSetChanged();
                        }
                        mPullRefreshListView.onRefreshComplete();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int requestType) {
        switch (requestType) {
            case 100:
                // The full-screen loading view is shown only before anything has loaded; refreshes
                // and further pages rely on the pull and footer indicators instead.
                if (mTopicTipListBean == null) {
                    mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.hideFooter();
        if (mTopicTipListBean != null && mTopicTipListBean.getData() != null) {
            // A row count that is not a whole multiple of the page size means the last page was
            // short, so the no-more footer is shown. For example, 45 rows with a page size of 20
            // leaves 5 and shows it, while 40 rows hides the footer.
            if (mTopicTipListBean.getData().size() % mTopicTipListBean.getList_size() > 0) {
                mPullRefreshListView.showNoMoreFooter();
            }else {
                mPullRefreshListView.hideFooter();
            }
        }
        switch (requestType) {
            case 100:
                // The retry view, which carries the current cursor, replaces the list only when
                // nothing has loaded yet.
                if (mTopicTipListBean == null) {
                    mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                }
                break;

        }
    }

    @Override
    public void onUserAvatarClick(int position) {
        Bundle bundle = new Bundle();
        // position indexes mTopicTipListBean's data, which is why that list is kept in step with
        // the adapter's rows.
        bundle.putString("user_id", mTopicTipListBean.getData().get(position).getFrom_user_id());
        AppContext.getInstance().getActivityRouter().openUserPage(this, 1, bundle);
    }

    @Override
    public void onTopicItemClick(int position) {
        TopicTip bean = mTopicTipListBean.getData().get(position);
        if (bean == null) return;
        // If the source post or the topic has a status other than "1", the item cannot be opened
        // and a content-deleted toast is shown instead.
        if (!bean.getFrompost_status().equals("1") || !bean.getTopic_status().equals("1")) {
            ToastUtil.showToast(this, getString(R.string.content_deleted));
            return;
        }

        if (bean.getTopic_type().equals(TYPE_NEWS)) {//新闻
            Intent intent = new Intent(TopicMessagesActivity.this, NewsDetailActivity.class);
            intent.putExtra("topic_id", bean.getTopic_id());
            intent.putExtra("game", bean.getGame());
            intent.putExtra("from", "message");//消息界面进入的
            String lastId = bean.getFrom_id();
            // The news and match pages get the source id with a leading minus, added only when it
            // is missing: "123" becomes "-123", while "-123" and an empty value pass unchanged.
            if (!TextUtils.isEmpty(lastId) && !lastId.startsWith("-")) {
                lastId = "-" + lastId;
            }
            intent.putExtra("LastId", lastId);
            ActivityLauncher.startActivity(this, intent);
        } else if (bean.getTopic_type().equals(TYPE_MATCH)) {//赛事
            Intent intent = new Intent(TopicMessagesActivity.this, UserMatchCommentActivity.class);
            intent.putExtra("topic_id", bean.getTopic_id());
            intent.putExtra("match_id", bean.getRelated_id());
            intent.putExtra("ext_game", bean.getGame());
            String lastId = bean.getFrom_id();
            if (!TextUtils.isEmpty(lastId) && !lastId.startsWith("-")) {
                lastId = "-" + lastId;
            }
            intent.putExtra("last_id", lastId);
            ActivityLauncher.startActivity(this, intent);
        } else {
            // Other topic types branch on from_type. "1" opens topic detail at the source floor,
            // with to_id as the topic; "2" opens the second-level comment list; anything else is
            // treated as deleted content.
            if ("1".equals(bean.getFrom_type())) {
                Bundle bundle = new Bundle();
                bundle.putString("mLastFloor", bean.getFrom_floor());
                bundle.putString("from", "message");//消息界面进入的
                bundle.putString("game", bean.getGame());
                bundle.putString("topic_id", bean.getTo_id());
                ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
            } else if ("2".equals(bean.getFrom_type())) {
                goto2ndCommentList(bean);
            }else {
                ToastUtil.showToast(this, getString(R.string.content_deleted));
            }
        }
    }

    /**
     * Opens the reply list of the item's post with openFromNotify set, passing the item's sort
     * value as from_id.
     */
    private void goto2ndCommentList(TopicTip bean) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("openFromNotify", true);
        bundle.putString("comment_id", bean.getPost_id());
        bundle.putString("from_id", bean.getSort());
        bundle.putString("game", bean.getGame());
        ActivityLauncher.startActivity(TopicMessagesActivity.this, SecondCommentListActivity.class, bundle);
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

    @Override
    public void onRequestRetry() {
        // A retry after a failed first load starts again from the newest page.
        mLastId = "0";
        initMessageTopicMessage(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With data loaded, the cursor becomes the id of the item at getSize() - 1, so the retry
        // asks for the page after it while the footer shows loading.
        if (mTopicTipListBean == null)
            mLastId = "0";
        else
            mLastId = mTopicTipListBean.getData().get(mTopicTipListBean.getSize() - 1).getId();
        mPullRefreshListView.showLoadingFooter();
        initMessageTopicMessage(false);
    }

    /**
     * Connects the pull-to-refresh list to this activity. It exposes the current bean and turns
     * pull and load-more gestures into type-100 requests with the matching cursor.
     */
    private class MessageListHelper<TopicTipListBean> extends OnAdapterItemClickListener {

        public MessageListHelper(Context context, PullToRefreshListView pullToRefreshListView) {
            super(context, pullToRefreshListView);
        }

        @Override
        public ListBean getListBean() {
            return mTopicTipListBean;
        }

        @Override
        public void onRefresh() {
            mLastId = "0";
            initMessageTopicMessage(false);
        }

        @Override
        public void onLoadMore() {
            // Load-more does nothing until at least one item exists, since the cursor is taken
            // from the last item.
            if (mTopicTipListBean == null || mTopicTipListBean.getSize() <= 0) return;
            mLastId = mTopicTipListBean.getData().get(mTopicTipListBean.getSize() - 1).getId();
            mPullRefreshListView.showLoadingFooter();
            initMessageTopicMessage(false);
        }

        @Override
        public void onListItemClick(AdapterView adapterView, View view, int i, long l) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking under the name "CommentReminder"; onPause ends the same page, so
        // each start is matched.
        MobclickAgent.onPageStart("CommentReminder");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentReminder");
        MobclickAgent.onPause(this);
    }


}
