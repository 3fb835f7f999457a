/*
 * Shows a paged, pull-to-refresh list of the replies a user has posted, and opens the matching
 * detail screen when one is tapped. onCreate reads the user id, wires the list in initView and
 * asks for page 1. getList sends each page request through UserUgcDao, which reports back to this
 * activity as its ResponseListener. onSuccess fills the adapter, advances pageNum and copies the
 * adapter's rows into mUserReplyItemBeans, which onCommentClick reads by position. Pull-down
 * resets pageNum to 1, while load-more and load-more retry request the current pageNum, which
 * moves up only after onSuccess accepts a page.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evvenix.ApiEndpoints;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.UserMatchCommentActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.UserUgcDao;
import com.evvenix.module.sns.topic.adapter.UserReplyListAdapter;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean.UserReplyItemBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.Mode;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase.OnLoadMoreListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCommentActivity extends BaseActivity implements ResponseListener, RetryListener {
    public static final String TAG = "UserCommentActivity";
    private String mUserId;

    private PullToRefreshListView mPullToRefreshListView;
    private UserReplyListAdapter mUsrUserReplyListAdapter;

    /**
     * Mirror of the adapter's rows, rebuilt after every accepted page; item clicks look rows up
     * here by position.
     */
    private ArrayList<UserReplyItemBean> mUserReplyItemBeans = new ArrayList<>();

    private UserUgcDao mUserUgcDao;
    /**
     * Next page to request: it starts at 1, is reset to 1 by pull-down and goes up by one after
     * each page onSuccess accepts. It also decides which response code onSuccess will accept.
     */
    protected int pageNum = 1;
    /**
     * Inflated without a parent in onCreate, then handed to the list in onStart and onError
     * together with the current page.
     */
    protected View mLoadingView;
    protected View mRetryView;
    /**
     * Compared with an item's topic type in onCommentClick to pick the news or match detail
     * screen.
     */
    public static final String TYPE_NEWS = "2";
    public static final String TYPE_MATCH = "6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_comments);
        mLoadingView = getLayoutInflater().inflate(R.layout.global_empty_loading, null);
        mRetryView = getLayoutInflater().inflate(R.layout.global_retry_loading, null);
        setActionBar();
        // The launching intent must carry extras, because getExtras returns null otherwise and
        // this line would throw.
        mUserId = getIntent().getExtras().getString("user_id");
        // messageNum is fixed at "0", so num stays empty and the title is just the reply string.
        String messageNum = "0";
        String num = "";
        if (messageNum == null || "0".equals(messageNum)) {
            num = "";
        } else {
            num = "(" + messageNum + ")";
        }
        setTitle(getString(R.string.my_reply) + num);
        mUserUgcDao = new UserUgcDao(this);
        mUserUgcDao.setListener(this);
        initView();

        // pageNum is 1 here, so the reply comes back with code 101 and passes the check in
        // onSuccess.
        getList(1, false);
    }

    private void initView() {
        mUsrUserReplyListAdapter = new UserReplyListAdapter(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-from-start is enabled, so onPullUpToRefresh stays empty and later pages come
        // through the load-more listener instead.
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        mPullToRefreshListView.setAdapter(mUsrUserReplyListAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(UserCommentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting before the request makes onSuccess accept only the page-1 reply (code
                // 101) and replace the adapter data rather than append to it.
                pageNum = 1;
                getList(pageNum, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mPullToRefreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNum already points past the last loaded page, e.g. after pages 1 and 2 it is
                // 3, so this asks for page 3 with code 103.
                getList(pageNum, false);
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so those are subtracted to index
                // mUserReplyItemBeans; clicks at or past its end are ignored.
                position = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                if (position < mUserReplyItemBeans.size()) {
                    onCommentClick(position);
                }
            }
        });
    }

    /**
     * Picks the target screen by checking, in order: topic type news, topic type match, a parent
     * id other than "0" (second-level comment list) and a post last id other than "0" (topic
     * detail). An item that matches none of these opens nothing.
     */
    private void onCommentClick(final int position) {
        Bundle params = new Bundle();
        final UserReplyItemBean userReplyItemBean = mUserReplyItemBeans.get(position);

        // Items whose topic status is not "1" only show a deleted-content toast.
        if (!userReplyItemBean.getTopic_status().equals("1")) {
            ToastUtil.showToast(UserCommentActivity.this, getString(R.string.content_deleted));
            return;
        }


        if (userReplyItemBean.getTopic_type().equals(TYPE_NEWS)) {  //资讯
            Intent intent = new Intent(UserCommentActivity.this, NewsDetailActivity.class);
            intent.putExtra("game", userReplyItemBean.getGame());
            intent.putExtra("topic_id", userReplyItemBean.getTopic_id());
            intent.putExtra("from", "message");

            String lastId = userReplyItemBean.getId();
            // The reply id is passed with a leading minus, e.g. "57" becomes "-57"; an empty id or
            // one already starting with "-" is passed as is.
            if (!TextUtils.isEmpty(lastId) && !lastId.startsWith("-")) {
                lastId = "-" + lastId;
            }
            intent.putExtra("LastId", lastId);
            ActivityLauncher.startActivity(UserCommentActivity.this, intent);
        }else if(userReplyItemBean.getTopic_type().equals(TYPE_MATCH)){
            Intent intent = new Intent(UserCommentActivity.this, UserMatchCommentActivity.class);
            intent.putExtra("topic_id", userReplyItemBean.getTopic_id());
            intent.putExtra("match_id", userReplyItemBean.getRelated_id());
            intent.putExtra("ext_game",userReplyItemBean.getGame());
            String lastId = userReplyItemBean.getId();
            // Same sign rule as the news branch, but stored under the key last_id instead of
            // LastId.
            if (!TextUtils.isEmpty(lastId) && !lastId.startsWith("-")) {
                lastId = "-" + lastId;
            }
            intent.putExtra("last_id", lastId);
            ActivityLauncher.startActivity(UserCommentActivity.this, intent);
        }else if (!userReplyItemBean.getParent_id().equals("0")) {    //评论回复  打开二级评论列表
            params.putBoolean("openFromNotify", true);
            params.putString("comment_id", userReplyItemBean.getParent_id());
            params.putString("from_id", userReplyItemBean.getSort());
            params.putString("game", userReplyItemBean.getGame());
            ActivityLauncher.startActivity(UserCommentActivity.this, SecondCommentListActivity.class, params);
        }else if (!userReplyItemBean.getPost_last_id().equals("0")) {     //帖子
            params.putString("mLastFloor", userReplyItemBean.getFloor());
            params.putString("topic_id", userReplyItemBean.getTopic_id());
            params.putString("from", "message");
            params.putString("game", userReplyItemBean.getGame());
            ActivityLauncher.startActivity(UserCommentActivity.this, TopicDetailActivity.class, params);
        }
    }

    /**
     * Builds the request form for one page of this user's replies; mUpdateTime is passed to the
     * DAO unchanged.
     */
    private void getList(int page, boolean mUpdateTime) {
        Map<String, String> params = new HashMap<>();
        params.put("params[userid]", mUserId);
        params.put("params[page]", page + "");
        params.put("api", ApiEndpoints.MY_COMMENTS_API);
        // Request code 100 plus the page comes back as `what` in onSuccess, onStart and onError.
        mUserUgcDao.getUserReplyList(100 + page, page, params, mUpdateTime);
    }

    @Override
    public void onSuccess(int what, BaseBean result) {
        // A reply for a page other than the one now expected is stale and dropped.
        if (what != 100 + pageNum) {
            return;
        }
        // After the check above, what minus pageNum is always 100, so the case 100 branch is the
        // one that runs.
        switch (what - pageNum) {
            case 100:
                try {
                    mPullToRefreshListView.hideFooter();
                    UserRelpyListBean listBean = (UserRelpyListBean) result;
                    // A missing body or data list ends the refresh without advancing pageNum, so
                    // the same page is requested next time. The empty view appears only if nothing
                    // has loaded yet.
                    if (listBean == null || listBean.getData() == null) {
                        mPullToRefreshListView.onRefreshComplete();
                        if (mUserReplyItemBeans.isEmpty()) {
                            mPullToRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_2, getString(R.string.my_comment_empty)));
                        }
                        return;
                    }
                    List<UserReplyItemBean> listData = listBean.getData();
                    // Page 1 replaces the adapter contents; later pages append, and an empty later
                    // page adds nothing but still advances pageNum.
                    if (pageNum == 1) {
                        mUsrUserReplyListAdapter.setDataList(listData);
                        mPullToRefreshListView.onRefreshComplete();
                    } else {
                        if (!listData.isEmpty()) {
                            mUsrUserReplyListAdapter.addDataList(listData);
                        }
                        mPullToRefreshListView.hideFooter();
                    }
                    pageNum++;

                    // Rebuilt from the adapter rather than from listData, so click positions match
                    // the shown rows after either a replace or an append.
                    mUserReplyItemBeans.clear();
                    mUserReplyItemBeans.addAll(mUsrUserReplyListAdapter.getList());

                    if (mUserReplyItemBeans.isEmpty()) {
                        mPullToRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_1, getString(R.string.my_comment_empty)));
                    }
                } catch (Exception e) {
                    // Any failure while handling the page, including a result that fails the cast,
                    // is printed and swallowed; if it happens before the increment, pageNum stays
                    // the same.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart(int what) {
        // Called when a request starts; the current pageNum is passed along with the loading view.
        mPullToRefreshListView.showLoadingView(mLoadingView, pageNum);
    }

    @Override
    public void onError(VolleyError arg0, int what) {
        // This activity is passed as the RetryListener, so retries come back through the two retry
        // methods below.
        mPullToRefreshListView.showRetryView(mRetryView, this, pageNum);
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onRequestRetry() {
        // Requests page 1 with code 101, which onSuccess accepts only while pageNum is 1.
        getList(1, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Repeats the load-more request for the page that failed, since an error never advances
        // pageNum.
        getList(pageNum, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page "MyComments" is timed only while
        // the screen is in front.
        MobclickAgent.onPageStart("MyComments");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyComments");
        MobclickAgent.onPause(this);
    }

}
