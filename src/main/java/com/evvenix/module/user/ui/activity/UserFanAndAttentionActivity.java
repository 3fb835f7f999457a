/*
 * Shows one user's fans or the users he follows as a paged pull-to-refresh list, and lets the
 * viewer follow a listed user. onCreate reads the extras, builds the header and adapter and loads
 * page one. loadList requests the page held in mPage; onSuccess or onError then appends it, ends
 * paging, or shows a retry view or an error footer. mFetching keeps a single list request in
 * flight, mRefreshPending queues a pull that arrives during one, and mPendingAttention keeps a
 * single follow request in flight. A local broadcast updates the adapter's follow state while the
 * screen is open.
 */
package com.evvenix.module.user.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.UserFanListBean;
import com.evvenix.module.user.dao.UserFanDao;
import com.evvenix.module.user.ui.adapter.FansAdapter;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 粉丝 / 关注列表：一个用户的粉丝（isMyFans true）或他关注的人（false）。
 * <p>
 * Started from the counters of the personal tab and of a profile (route fromMy 4) with the extras
 * "user_id", "sex" (1 man, 2 woman: picks 他/她 in the title), "isMyFans" and "count". The list
 * comes page by page (params[page], from 1) through UserFanDao: user.getfanslist or
 * user.getattentionlist with params[touserid]. A row opens the user's profile (FansAdapter); a
 * follow change made there comes back as the local broadcast "new-attention"
 * ("attention_message"). The follow button of a row sends user.setuserattention
 * (params[touserid]), after a login when needed.
 */
public class UserFanAndAttentionActivity extends BaseActivity implements ResponseListener, RetryListener,
        FansAdapter.FanActionListener {

    /**
     * Sent as the "api" parameter of each list request, chosen by mIsFans.
     */
    public static final String API_FANS = "user.getfanslist";
    public static final String API_ATTENTIONS = "user.getattentionlist";

    private static final String TAG = "UserFanAndAttentionActivity";

    /**
     * Request codes that onSuccess and onError use to tell a list page from a follow request.
     */
    private static final int REQUEST_LIST = 100;
    private static final int REQUEST_ATTENTION = 101;
    /**
     * Request code of the login screen opened when a viewer who is not logged in presses follow;
     * onActivityResult reloads the list on it.
     */
    private static final int REQUEST_LOGIN = 801;

    /**
     * Sent by the profile screen when the logged-in user follows or unfollows the user shown.
     */
    private static final String ACTION_NEW_ATTENTION = "new-attention";
    /**
     * Boolean extra passed to the adapter's updateAttentionState; a broadcast without it passes
     * false.
     */
    private static final String EXTRA_ATTENTION = "attention_message";

    private String mUserId;
    private int mSex;
    /**
     * Chooses the api, the title and count texts, the empty-list text and the analytics names.
     */
    private boolean mIsFans;

    private PullToRefreshListView mPullRefreshListView;
    private TextView mCountView;
    private View mLoadingView;
    private View mRetryView;
    private FansAdapter mAdapter;
    /**
     * The adapter is built over this same list, so changes to it show once notifyDataSetChanged is
     * called.
     */
    private final ArrayList<UserFanListBean.UserItemBean> mItems = new ArrayList<UserFanListBean.UserItemBean>();
    private UserFanDao mUserFanDao;

    /**
     * The page last requested, starting at 1. A failed page past the first is stepped back, so a
     * retry asks for it again.
     */
    private int mPage = 1;
    /**
     * True while a list request is out; loadList does nothing while it is set.
     */
    private boolean mFetching = false;
    /**
     * Set when a page came back empty or shorter than list_size; it stops loading more at the
     * bottom.
     */
    private boolean mNoMore = false;
    /**
     * A pull to refresh came while a list page was still loading: page one is read when it returns.
     */
    private boolean mRefreshPending = false;
    /**
     * The row whose follow button was pressed, or -1.
     */
    private int mPendingAttention = -1;

    private final BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only after mAdapter exists, so the adapter is never null
            // here.
            mAdapter.updateAttentionState(intent.getBooleanExtra(EXTRA_ATTENTION, false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fan_attention);
        setActionBar();

        Bundle bundle = getIntent().getExtras();
        // A launch without extras gets an empty bundle, so the reads below give null, 0 and false,
        // and the missing user id then finishes the screen.
        if (bundle == null) {
            bundle = new Bundle();
        }
        mUserId = bundle.getString("user_id");
        mSex = bundle.getInt("sex", 0);
        mIsFans = bundle.getBoolean("isMyFans", false);
        String count = bundle.getString("count");
        if (mActionBar != null) {
            // The title depends only on the extras and the logged-in user, so it is set before the
            // list loads.
            mActionBar.setTitle(buildTitle());
        }

        mUserFanDao = new UserFanDao(this);
        mUserFanDao.setListener(this);

        mLoadingView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.user_fan_list);
        // Only pulling from the top refreshes; further pages come from the last-item listener
        // below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView listView = mPullRefreshListView.getRefreshableView();
        // FansAdapter counts on exactly one header row above the users.
        View header = LayoutInflater.from(this).inflate(R.layout.header_user_fan_count, listView, false);
        mCountView = (TextView) header.findViewById(R.id.user_fan_count);
        showCount(count);
        // false makes the count header a row that cannot be selected.
        listView.addHeaderView(header, null, false);
        mAdapter = new FansAdapter(this, mItems, true);
        mAdapter.setListener(this);
        mPullRefreshListView.setAdapter(mAdapter);
        // The adapter handles row clicks itself.
        mPullRefreshListView.setOnItemClickListener(mAdapter);
        mPullRefreshListView.setRetryListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 1;
                // If a page is still loading, loadList below returns at once. The flag then makes
                // that page's reply start the page-one read instead of being shown.
                mRefreshPending = mFetching;
                loadList();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loading more waits until the first page has rows, no list request is out and the
                // last page was not the final one.
                if (!mNoMore && !mFetching && !mItems.isEmpty()) {
                    mPage++;
                    mPullRefreshListView.showLoadingFooter();
                    loadList();
                }
            }
        });

        // Registered before the user-id check, so the unregister in onDestroy always meets a
        // registered receiver, even when the screen finishes at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAttentionReceiver,
                new IntentFilter(ACTION_NEW_ATTENTION));

        if (TextUtils.isEmpty(mUserId)) {
            finish();
            return;
        }
        // The full-screen loading view covers the list until page one answers.
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        loadList();
    }

    private String buildTitle() {
        // The viewer is shown his own list when he is logged in and the id matches. Otherwise sex
        // 2 picks the she text and any other value picks the he text.
        boolean self = mUserId != null && AppContext.getInstance().getUserManager().isLoggedIn()
                && mUserId.equals(AppContext.getInstance().getUserManager().getUserId());
        String who = self ? getString(R.string.fan_who_me) : (mSex == 2 ? getString(R.string.fan_who_she) : getString(R.string.fan_who_he));
        return who + getString(mIsFans ? R.string.fan_title_fans : R.string.fan_title_attentions);
    }

    private void showCount(String count) {
        // A missing count shows as 0.
        String value = TextUtils.isEmpty(count) ? "0" : count;
        mCountView.setText(String.format(getString(mIsFans ? R.string.fan_count_fans : R.string.fan_count_attentions), value));
    }

    private void loadList() {
        // A second call while a page is out is dropped, not queued; queuing is done through
        // mRefreshPending.
        if (mFetching) {
            return;
        }
        mFetching = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", mIsFans ? API_FANS : API_ATTENTIONS);
        params.put("params[touserid]", mUserId);
        // The page sent is the current mPage, so callers set or step it before calling.
        params.put("params[page]", String.valueOf(mPage));
        mUserFanDao.getUserFanOrAttention(REQUEST_LIST, mPage, params);
    }

    /**
     * The follow button of a row (an index into the users, without the header).
     */
    @Override
    public void onAttentionClick(int position) {
        // position indexes mItems, without the header row; any value outside that range is
        // ignored.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        MobclickAgent.onEvent(this, mIsFans ? "fans_attention" : "attentions_attention");
        // A viewer who is not logged in goes to the login screen, and the press is not replayed;
        // onActivityResult reloads the list after a login.
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null, REQUEST_LOGIN);
            return;
        }
        // Only one follow request runs at a time; presses made during it are dropped.
        if (mPendingAttention >= 0) {
            return;
        }
        mPendingAttention = position;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", "user.setuserattention");
        params.put("params[touserid]", mItems.get(position).getUser_id());
        mUserFanDao.sendAttentionOperate(REQUEST_ATTENTION, params, position);
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (requestId) {
            case REQUEST_LIST:
                // Cleared before the pending check so the queued loadList can send.
                mFetching = false;
                if (mRefreshPending) {
                    // The finished page is dropped and page one is read in its place; the refresh
                    // spinner stays until that reply arrives.
                    mRefreshPending = false;
                    loadList();
                    return;
                }
                mPullRefreshListView.onRefreshComplete();
                UserFanListBean list = bean instanceof UserFanListBean ? (UserFanListBean) bean : null;
                // A reply of another type, a code other than "200" or no data counts as a failed
                // page.
                if (list == null || !"200".equals(list.getCode()) || list.getData() == null) {
                    onListFailed();
                    return;
                }
                // Page one replaces the rows, so a refresh does not add duplicates; later pages
                // are appended.
                if (mPage <= 1) {
                    mItems.clear();
                }
                mItems.addAll(list.getData());
                mAdapter.notifyDataSetChanged();
                // A page shorter than the server's page size is the last one.
                mNoMore = list.getData().isEmpty() || (list.getList_size() > 0 && list.getData().size() < list.getList_size());
                // The no-more footer is shown only after loading more, not under a short first
                // page.
                if (mNoMore && mPage > 1) {
                    mPullRefreshListView.showNoMoreFooter();
                } else {
                    mPullRefreshListView.hideFooter();
                }
                if (mItems.isEmpty()) {
                    // An empty result shows the empty view with the fans text or the follows text.
                    mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_4,
                            getString(mIsFans ? R.string.fan_empty_fans : R.string.fan_empty_attentions)));
                } else {
                    mPullRefreshListView.setEmptyView(null);
                }
                break;
            case REQUEST_ATTENTION:
                // The row is read and the slot cleared first, so every reply, success or failure,
                // frees the follow slot.
                int position = mPendingAttention;
                mPendingAttention = -1;
                // On success the row is marked as followed ("1") locally, without reloading the
                // list.
                if (bean instanceof BooleanBean && ((BooleanBean) bean).isData()) {
                    if (position >= 0 && position < mItems.size()) {
                        mItems.get(position).setState("1");
                        mAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.showToast(this, getString(R.string.fan_attention_done));
                } else if (bean != null && !TextUtils.isEmpty(bean.getMsg())) {
                    ToastUtil.showToast(this, bean.getMsg());
                } else {
                    ToastUtil.showToast(this, getString(R.string.fan_attention_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (isFinishing()) {
            return;
        }
        if (requestId == REQUEST_LIST) {
            mFetching = false;
            // As in onSuccess, a failed page with a refresh queued behind it is ignored and page
            // one is read instead.
            if (mRefreshPending) {
                mRefreshPending = false;
                loadList();
                return;
            }
            mPullRefreshListView.onRefreshComplete();
            onListFailed();
        } else if (requestId == REQUEST_ATTENTION) {
            mPendingAttention = -1;
            ToastUtil.showToast(this, getString(R.string.fan_attention_failed));
        }
    }

    private void onListFailed() {
        // Example: page 3 fails, so mPage goes back to 2 and the error footer shows;
        // onRequestLoadMoreRetry then steps it to 3 again.
        if (mPage > 1) {
            mPage--;
            mPullRefreshListView.showErrorFooter();
        } else if (mItems.isEmpty()) {
            mPullRefreshListView.showRetryView(mRetryView, this, "0");
        }
    }

    @Override
    public void onRequestRetry() {
        // The full-screen retry starts over from page one.
        mPage = 1;
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        loadList();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        mPage++;
        loadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the login screen with a logged-in user reloads the list, starting
        // from page one.
        if (requestCode == REQUEST_LOGIN && AppContext.getInstance().getUserManager().isLoggedIn()) {
            // The follow states are the logged-in user's: read the list again.
            mPage = 1;
            loadList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name follows the list kind, so fans and follows are counted separately.
        MobclickAgent.onPageStart(mIsFans ? "UserFans" : "UserAttentions");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mIsFans ? "UserFans" : "UserAttentions");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAttentionReceiver);
        // Requests still out under TAG are cancelled here; onSuccess and onError also return early
        // once the activity is finishing.
        mUserFanDao.cancelNetworkRequest(TAG);
        super.onDestroy();
    }
}
