/*
 * Shows the user's match reminders in a pinned-header list and lets the user toggle the reminder
 * on each match. NoticeDao fetches the list with last_time 0 on create, on resume, on
 * pull-to-refresh, on a tap on the no-network layout, and on some match-status events. onSuccess
 * and onError then switch between the list, no-data and no-network layouts. A remind tap stores
 * the row position and its current flag in fields and sends a request through MatchListHttpDao. On
 * success the flag is flipped, the row is updated and the change is broadcast through
 * EventTracker. Both DAOs report to this activity, so the request ids keep their responses apart.
 */
package com.evvenix.module.user.ui.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenix.account.EventTracker;
import com.evvenix.account.ServiceLocator;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.esports.activity.SportDetailActivity;
import com.evvenix.module.sns.esports.bean.MatchRemindbBean;
import com.evvenix.module.sns.esports.dao.MatchListHttpDao;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.MyNoticeBean;
import com.evvenix.module.user.bean.MyNoticeBean.NoticeBean.NoticeListBean;
import com.evvenix.module.user.bean.MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean;
import com.evvenix.module.user.dao.NoticeDao;
import com.evvenix.module.user.ui.adapter.MyNoticeAdapter;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.pinnedheaderlistview.OverScrollListView;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 我的提醒
 */
public class MyNoticeActivity extends BaseActivity implements EventTracker.MatchStatusListener, ResponseListener {

    /**
     * Request id that marks list responses in onSuccess and onError.
     */
    public static final int REQUEST_NOTICE_LIST = 5020;

    /**
     * Request id that marks responses to a reminder toggle.
     */
    public static final int REQUEST_SET_REMIND = 5322;

    /**
     * Tag used to cancel list requests in onDestroy.
     */
    public static final String MY_NOTICE_TAG = "MyNoticeTag";

    private ImageView mBackButton;

    private ArrayList<NoticeListBean> mNoticeList;

    private MyNoticeAdapter mAdapter;

    private MatchListHttpDao mMatchDao;

    private HashMap<String, String> mRequestParams;

    private PinnedHeaderListView mListView;

    private View mHeaderView;

    private NoticeDao mNoticeDao;

    private LinearLayout mNoNetworkLayout;

    private LinearLayout mNoDataLayout;

    private LoadingDialog mLoadingHelper;

    private String mGame;

    private String mMatchId;

    /**
     * Group and child of the last tapped remind row. onSuccess writes the result to this row, so a
     * second tap before the first reply arrives redirects that update.
     */
    private int mGroupPosition = 0;

    private int mChildPosition = 0;

    /**
     * The tapped row's flag before the request. A value of 0 sends if_notice 1, a value of 1 sends
     * 0, and any other value sends no if_notice. After a successful reply the flag is flipped.
     */
    private int mIsNotice;

    /**
     * String form of the task's top component, read once in onCreate. It stays null if that lookup
     * threw.
     */
    private String mTopActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_notice);
        MobclickAgent.onEvent(this.getApplicationContext(), "remind");
        // Registers for match-status callbacks, and onDestroy removes the registration.
        EventTracker.getInstance().addListener(this);
        mLoadingHelper = new LoadingDialog(this);
        mNoticeList = new ArrayList<>();
        initViews();
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the first entry of the running-task list. Any failure is printed and the rest
            // of onCreate still runs.
            RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            mTopActivity = runningTaskInfo.topActivity.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNoticeDao.getNoticeList(mRequestParams, REQUEST_NOTICE_LIST, false);
    }

    /**
     * @Description 初始化控件
     */
    private void initViews() {
        // This map serves the list requests with last_time=0. A remind tap builds its own map.
        mRequestParams = new HashMap<>(4);
        mRequestParams.put("params[last_time]", "0");
        mMatchDao = new MatchListHttpDao();
        // Both DAOs deliver to this activity's onStart, onSuccess and onError.
        mMatchDao.setListener(this);
        mNoticeDao = new NoticeDao();
        mNoticeDao.setListener(this);
        mNoNetworkLayout = (LinearLayout) this.findViewById(R.id.layout_with_no_network);
        mNoNetworkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNoticeDao.getNoticeList(mRequestParams, REQUEST_NOTICE_LIST, false);
            }
        });
        mNoDataLayout = (LinearLayout) this.findViewById(R.id.layout_with_network_no_data);
        mListView = (PinnedHeaderListView) this.findViewById(R.id.activity_my_notice_list_view);
        mBackButton = (ImageView) findViewById(R.id.activity_my_notice_back_btn);
        mAdapter = new MyNoticeAdapter(this, mNoticeList);
        mAdapter.setOnRemindClickListener(new MyNoticeAdapter.OnRemindClickListener() {
			
			@Override
			public void onRemindClick(int groupPosition, int childPosition) {
				// When logged out, the toast and login screen are shown and no remind request is
				// sent.
				if (!ServiceLocator.getInstance().getUserModule().isLogin()) {
					ToastUtil.showToast(getApplicationContext(), "\u767b\u5f55\u540e\uff0c\u624d\u80fd\u63d0\u9192!");
					ServiceLocator.getInstance().getLoginModule().gotoLogin(MyNoticeActivity.this, 0, null, 101);
					return;
				} 
				// These fields are set before the request so that onSuccess can apply the reply to
				// the same row.
				mGroupPosition = groupPosition;
				mChildPosition = childPosition;
				MatchNoticeBean matchNotice = mAdapter.getMatchItem(groupPosition, childPosition);
				mIsNotice = matchNotice.getIs_notice();
				mGame = matchNotice.getGame();
				mMatchId = matchNotice.getMatch_id();
				// A separate map is used for this request, so list loads keep sending last_time.
				HashMap<String, String> remindParams = new HashMap<>(4);
	            remindParams.put("params[game]", mGame);
	            remindParams.put("params[match_id]", mMatchId);
	            if (mIsNotice == 0) {
	                remindParams.put("params[if_notice]", "1");
	            } else if (1 == mIsNotice) {
	                remindParams.put("params[if_notice]", "0");
	            }
	            mMatchDao.setMatchRemind(remindParams, REQUEST_SET_REMIND);
			   }
		});
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeaderView = this.getLayoutInflater().inflate(R.layout.activity_my_notice_header, null);
        mListView.addPinnedHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        // One Intent is reused for every child tap, and each tap overwrites the same three extras.
        final Intent intent = new Intent(this, SportDetailActivity.class);
        mListView.setOnChildClickListener(new PinnedHeaderListView.OnChildClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int groupPosition, long rowId) {
            }

            @Override
            public void onChildClick(AdapterView<?> parent, View view, int groupPosition,
                    int childPosition, long rowId) {
                try {
                    if (mAdapter != null) {
                        MatchNoticeBean bean = mAdapter.getMatchItem(groupPosition,
                                childPosition);
                        if (bean != null) {
                            intent.putExtra("ext_game",
                                    bean.getGame());
                            intent.putExtra("match_id", bean.getMatch_id());
                            intent.putExtra("status", bean.getStatus());
                            ActivityUtil.startActivity(MyNoticeActivity.this, intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setOnHeaderRefreshListener(new OverScrollListView.OnHeaderRefreshListener() {

            @Override
            public void onRefresh(Object se) {
                mNoticeDao.getNoticeList(mRequestParams, REQUEST_NOTICE_LIST, false);
            }

            @Override
            public void onRefreshEnd() {
            }
        });
    }

    @Override
    public void onSuccess(int requestId, BaseBean b) {
        // Every success ends a pull-to-refresh, whichever request it answers.
        mListView.completeRefresh();
        if (mLoadingHelper.isLoading()) {
            mLoadingHelper.hideLoading();
        }
        if (REQUEST_NOTICE_LIST == requestId) {
            try {
                MyNoticeBean bean = (MyNoticeBean) b;
                // A null data object, a null list or an empty list shows the no-data layout.
                // mNoticeList and the adapter are left unchanged.
                if (bean.getData() == null || bean.getData().getList() == null
                        || bean.getData().getList().size() == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoNetworkLayout.setVisibility(View.GONE);
                    mNoDataLayout.setVisibility(View.VISIBLE);
                    return;
                }
                mListView.setVisibility(View.VISIBLE);
                mNoNetworkLayout.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.GONE);
                // The contents are replaced in place because the adapter was built around this
                // same list object.
                mNoticeList.clear();
                mNoticeList.addAll(bean.getData().getList());
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Only a reply that reports success changes any state. A failed reply, a null
                // payload or a wrong bean type ends in the catch block without a toast.
                if (REQUEST_SET_REMIND == requestId && ((MatchRemindbBean) b).getData().isSuccess()) {
                    if (mIsNotice == 0) {
                        mIsNotice = 1;
                        // The toast is shown only when a reminder is switched on.
                        ToastUtil.showToast(getApplicationContext(), "\u63d0\u9192\u6210\u529f,\u4f60\u5c06\u6536\u5230\u8fd9\u573a\u6bd4\u8d5b\u7684\u76f8\u5173\u63a8\u9001");
                    } else if (1 == mIsNotice) {
                        mIsNotice = 0;
                    }
                    mNoticeList.get(mGroupPosition).getMatch()
                            .get(mChildPosition).setIs_notice(mIsNotice);
                    mAdapter.notifyDataSetChanged();
                    // Broadcasts status 5 with the game and match id. This activity also receives
                    // it in onMatchStausChanged.
                    EventTracker.getInstance().notifyMatchStatusChanged(5, mGame, mMatchId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int requestId) {
        // Every request start shows the loading dialog once, and onSuccess or onError hides it.
        if (!mLoadingHelper.isLoading()) {
            mLoadingHelper.showLoading();
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (mLoadingHelper.isLoading()) {
            mLoadingHelper.hideLoading();
        }
        // A failed reminder toggle only shows a toast. A failed list load switches to the
        // no-network layout, whose tap retries the load.
        if (REQUEST_SET_REMIND == requestId) {
            ToastUtil.showToast(getApplicationContext(), "\u8bbe\u7f6e\u5931\u8d25");
        } else if (REQUEST_NOTICE_LIST == requestId) {
            mListView.completeRefresh();
            mListView.setVisibility(View.GONE);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyReminder");
        MobclickAgent.onResume(this);
        // onResume also runs right after onCreate, so a first open issues the list request from
        // both methods.
        if (mNoticeDao !=null) {
            mNoticeDao.getNoticeList(mRequestParams, REQUEST_NOTICE_LIST, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyReminder");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onMatchStausChanged(int status, String game, String matchId) {
        // Reloads only for status 5, and only when the component recorded in onCreate does not
        // contain this class name. The value is read once, so the same answer holds for this
        // activity's whole life.
        if (5 == status
                && !mTopActivity.contains("MyNoticeActivity")) {
            mNoticeDao.getNoticeList(mRequestParams, REQUEST_NOTICE_LIST, false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventTracker, cancels list requests by tag and clears the match DAO's
        // listener before the base class is destroyed.
        EventTracker.getInstance().removeListener(this);
        if (mNoticeDao != null) {
            mNoticeDao.cancelRequest(MY_NOTICE_TAG);
        }
        if (mMatchDao != null) {
            mMatchDao.onDestroy("FocusTAG");
            mMatchDao.setListener(null);
        }
        super.onDestroy();
    }

}
