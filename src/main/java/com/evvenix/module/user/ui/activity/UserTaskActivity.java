/*
 * Each call to load() sends two independent requests: the coin balances, which fill a list header,
 * and the task list, which fills the adapter. onSuccess routes both answers by request id. Only
 * the task request drives the pull-to-refresh spinner and the loading, retry and empty views. The
 * balance request just fills the header when it succeeds and is otherwise ignored. mLoaded is the
 * shared state: once any task list has arrived, later failures leave that list on screen instead
 * of switching to the retry view.
 */
package com.evvenix.module.user.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.CoinsBean;
import com.evvenix.module.user.bean.TaskListBean;
import com.evvenix.module.user.dao.TaskDao;
import com.evvenix.module.user.ui.adapter.TaskAdapter;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 任务中心：我的两种金币余额和可以做的任务（做任务得金币）。
 * <p>
 * Started from the personal tab (任务) and from the wallet (for its request 1003, after which the
 * wallet reads the balances again; the screen closes with RESULT_OK). The balances come from
 * coins.info and the tasks from taskcenter.list (TaskDao, no params); pulling down reads both
 * again. A task's jump button and details are handled by TaskAdapter.
 */
public class UserTaskActivity extends BaseActivity implements ResponseListener, RetryListener {

    private static final int REQUEST_TASKS = 100;
    private static final int REQUEST_COINS = 101;

    private TaskDao mTaskDao;
    private TaskAdapter mAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private View mLoadingView;
    private View mRetryView;
    private TextView mACoinsView;
    private TextView mBCoinsView;
    /**
     * Set on the first good task reply and never cleared afterwards.
     */
    private boolean mLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.task_title));
        }
        // The wallet reads the balances again when this screen closes.
        setResult(Activity.RESULT_OK);

        mTaskDao = new TaskDao(this);
        mTaskDao.setListener(this);

        mLoadingView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.task_list);
        // Refresh is by pull-down only; the list has no pull-up load-more.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView listView = mPullRefreshListView.getRefreshableView();
        View header = LayoutInflater.from(this).inflate(R.layout.header_user_task, listView, false);
        mACoinsView = (TextView) header.findViewById(R.id.task_a_coins);
        mBCoinsView = (TextView) header.findViewById(R.id.task_b_coins);
        // Added as not selectable, so the balance header takes no list clicks.
        listView.addHeaderView(header, null, false);
        mAdapter = new TaskAdapter(this);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });

        // The loading view covers only this first load; a pull-down later calls load() without it.
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        load();
    }

    /**
     * Both requests go out every time and their answers can arrive in either order, so neither
     * handler waits on the other.
     */
    private void load() {
        mTaskDao.getCoinsInfo(new HashMap<String, String>(), REQUEST_COINS);
        mTaskDao.getTaskList(new HashMap<String, String>(), REQUEST_TASKS);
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
            case REQUEST_TASKS:
                // The spinner stops on the task reply, whatever happens to the coin reply.
                mPullRefreshListView.onRefreshComplete();
                TaskListBean tasks = bean instanceof TaskListBean ? (TaskListBean) bean : null;
                // A missing bean or a code other than "200" counts as a failure, the same as a
                // network error.
                if (tasks == null || !"200".equals(tasks.getCode())) {
                    onTasksFailed();
                    return;
                }
                mLoaded = true;
                mAdapter.setTasks(tasks.getData());
                // The empty view is set only for zero tasks and cleared otherwise, so an earlier
                // empty state does not linger after a refresh that returns tasks.
                if (mAdapter.getCount() == 0) {
                    mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_4,
                            getString(R.string.task_empty)));
                } else {
                    mPullRefreshListView.setEmptyView(null);
                }
                break;
            case REQUEST_COINS:
                CoinsBean coins = bean instanceof CoinsBean ? (CoinsBean) bean : null;
                // A failed or empty coin reply changes nothing; the header keeps its last values.
                if (coins != null && coins.getData() != null) {
                    mACoinsView.setText(valueOf(coins.getData().getA_coins()));
                    mBCoinsView.setText(valueOf(coins.getData().getB_coins()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty balance shows "0", e.g. when the reply has no b_coins value.
     */
    private static String valueOf(String count) {
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (isFinishing()) {
            return;
        }
        // Errors on the coin request are dropped; only the task request reports failure.
        if (requestId == REQUEST_TASKS) {
            mPullRefreshListView.onRefreshComplete();
            onTasksFailed();
        }
    }

    private void onTasksFailed() {
        // A failure before any list has arrived shows the retry view; after one has arrived, the
        // old list stays and only the spinner stops.
        if (!mLoaded) {
            mPullRefreshListView.showRetryView(mRetryView, this, "0");
        }
    }

    @Override
    public void onRequestRetry() {
        // A retry from the retry view puts the loading view back before reloading both requests.
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        load();
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Reloads both requests without showing the loading view.
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same name, so each pause closes the page opened by the
        // matching resume.
        MobclickAgent.onPageStart("UserTask");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserTask");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled by their api names; onCreate creates mTaskDao unconditionally, so
        // it is set here.
        mTaskDao.cancelNetworkRequest("taskcenter.list");
        mTaskDao.cancelNetworkRequest("coins.info");
        super.onDestroy();
    }
}
