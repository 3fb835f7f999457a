/*
 * Shows the user's match reminders in a pinned-header list and lets each match's reminder be
 * switched on or off. onCreate registers with MatchStatusManager, builds two HTTP daos that report
 * back through this activity's ResponseListener callbacks, and requests the list, which onResume,
 * retry and load-more request again. onSuccess and onError branch on the request code: list
 * responses replace the list contents and choose between the list, empty and retry views, while
 * remind responses flip the state saved at click time and broadcast event 5. onDestroy removes the
 * listener and cancels dao work.
 */
package com.evvenix.module.sns.match.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.attention.MatchStatusManager;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.adapter.MyNoticeAdapter;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.match.bean.MyNoticeBean;
import com.evvenix.module.sns.match.dao.MatchListHttpDao;
import com.evvenix.module.sns.match.dao.MyNoticeHttpDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pinnedheaderlistview.OverScrollListView;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的提醒
 */
public class MyNoticeActivity extends BaseActivity implements MatchStatusManager.MatchStatusListener, ResponseListener {

	public static final String TAG = "MyNoticeTag";

	/**
	 * Request code for list loads; the dao hands it back to onStart, onSuccess and onError so they
	 * can tell the two calls apart.
	 */
	public static final int REQUEST_NOTICE_LIST = 5020;

	public static final int REQUEST_SET_REMIND = 5322;

	private RelativeLayout retryLoadingView;

	private RelativeLayout emptyView;

	private PinnedHeaderListView listView;

	private ImageView backButton;

	private View headerView;

	private MyNoticeAdapter adapter;

	private MyNoticeHttpDao noticeDao;

	/**
	 * The same list instance is given to the adapter, and onSuccess refills it in place before
	 * calling notifyDataSetChanged.
	 */
	private ArrayList<MyNoticeBean.NoticeBean.NoticeListBean> noticeList;

	/**
	 * Holds params[last_time] set to "0" in initViews and is reused unchanged for every list
	 * request.
	 */
	private HashMap<String, String> params;

	/**
	 * Reminder state (0 or 1) of the match last tapped, saved with the fields below so onSuccess
	 * can update the right row.
	 */
	private int isNotice;

	private int groupPosition;

	private int childPosition;

	private String gameName;

	private String matchId;

	private LoadingDialog loadingHelper;

	private MatchListHttpDao matchListDao;

    /**
     * Set once in onCreate and read by onMatchStausChanged; it stays null if the lookup fails.
     */
    private String topActivityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notice);
        MobclickAgent.onEvent(getApplicationContext(), "remind");
		MatchStatusManager.getInstance().addListener(this);
		loadingHelper = new LoadingDialog(this);
		noticeList = new ArrayList<MyNoticeBean.NoticeBean.NoticeListBean>();
		initViews();
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the top activity of the first running task; any failure is caught and leaves
            // topActivityName null, so event 5 never reloads the list.
            ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
            topActivityName = topActivity.toString();

        }catch (Exception e){
            e.printStackTrace();
        }
		noticeDao.getMyNotice(params, REQUEST_NOTICE_LIST, false);
	}

	private void initViews() {
		params = new HashMap<String, String>(4);
		params.put("params[last_time]", "0");
		matchListDao = new MatchListHttpDao();
		matchListDao.setListener(this);
		noticeDao = new MyNoticeHttpDao();
		noticeDao.setListener(this);
		retryLoadingView = (RelativeLayout) findViewById(R.id.global_retry_loading);
		retryLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
				noticeDao.getMyNotice(params, REQUEST_NOTICE_LIST, false);
                NBSEventTraceEngine.onClickEventExit();
			}
		});
		emptyView = (RelativeLayout) findViewById(R.id.global_empty_view);
		listView = (PinnedHeaderListView) findViewById(R.id.activity_my_notice_list_view);
		backButton = (ImageView) findViewById(R.id.activity_my_notice_back_btn);
		adapter = new MyNoticeAdapter(MyNoticeActivity.this, noticeList);
		adapter.setOnMatchClickListener(new MyNoticeAdapter.OnMatchClickListener() {
			
			@Override
			public void onMatchClick(int groupPosition, int childPosition) {
				//判断是否登录
				if(!AppContext.getInstance().getUserManager().isLoggedIn()) {
					ToastUtil.showToast(getApplicationContext(),"登录后，才能提醒!");
					// Opens the user page with request code 801 and sends no remind request until
					// a later tap.
					AppContext.getInstance().getActivityRouter().openUserPageForResult(MyNoticeActivity.this, 0, null, 801);
					return;
				}
				MyNoticeActivity.this.groupPosition = groupPosition;
				MyNoticeActivity.this.childPosition = childPosition;
				MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean bean = adapter.getMatchBean(groupPosition, childPosition);
				isNotice = bean.getIs_notice();
				gameName = bean.getGame();
				matchId = bean.getMatch_id();
				// A separate map is used for this request, so list loads keep sending last_time.
				HashMap<String, String> params = new HashMap<String, String>(4);
				params.put("params[game]", gameName);
				params.put("params[match_id]", matchId);
				// Sends the opposite of the current state, for example is_notice 0 gives if_notice
				// "1"; any other value sends no if_notice at all.
				if (0 == isNotice) {
					params.put("params[if_notice]", "1");
				} else if(1 == isNotice) {
					params.put("params[if_notice]", "0");
				}
				// The result arrives in onSuccess or onError with REQUEST_SET_REMIND.
				matchListDao.setMatchRemind(params, REQUEST_SET_REMIND);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
				finish();
                NBSEventTraceEngine.onClickEventExit();
			}
		});
		headerView = getLayoutInflater().inflate(R.layout.activity_my_notice_header, null);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// One Intent is shared by all item clicks; each click overwrites its three extras before
		// launching the detail screen.
		final Intent intent = new Intent(this, SportDetailActivity.class);
		listView.setOnScheduleItemClickListener(new PinnedHeaderListView.OnScheduleItemClickListener() {
            @Override
            public void onScheduleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onScheduleItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
                try {
                    if (null != adapter) {
                        MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean bean = adapter.getMatchBean(groupPosition, childPosition);
                        if (null != bean) {
                            intent.putExtra("ext_game", bean.getGame());
                            intent.putExtra("match_id", bean.getMatch_id());
                            intent.putExtra("status", bean.getStatus());
                            ActivityLauncher.startActivity(MyNoticeActivity.this, intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore(Object loadMoreObj) {
				// Sends the same params as the first load, and onSuccess replaces the list rather
				// than appending to it.
				noticeDao.getMyNotice(params, REQUEST_NOTICE_LIST, false);
			}
			
		});
	}
	
	@Override
	public void onSuccess(int requestCode, BaseBean data) {
		// Ends the load-more indicator for both request codes, because every response arrives in
		// this one callback.
		listView.onLoadMoreComplete();
		if (loadingHelper.isShowing()) {
			loadingHelper.dismiss();
		}
		if (REQUEST_NOTICE_LIST == requestCode) {
			try {
				MyNoticeBean bean = (MyNoticeBean) data;
				// A null data, null list or zero-size list all count as empty and show emptyView
				// in place of the list.
				if (null != bean.getData()&& null != bean.getData().getList()&& 0 != bean.getData().getList().size()) {
					listView.setVisibility(View.VISIBLE);
					retryLoadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					noticeList.clear();
					noticeList.addAll(bean.getData().getList());
					adapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.GONE);
					retryLoadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A cast failure or null data throws and is caught below, so the row and isNotice
				// stay as they were.
				if (REQUEST_SET_REMIND == requestCode && ((MatchRemindbBean)data).getData().isSuccess()) {
					if (0 == isNotice) {
						// Example: a match with is_notice 0 was sent if_notice "1", so on success
						// its state becomes 1 and the push toast is shown; a state of 1 becomes 0
						// without a toast.
						isNotice = 1;
						ToastUtil.showToast(getApplicationContext(), "提醒成功,你将收到这场比赛的相关推送");
					} else if(1 == isNotice) {
						isNotice = 0;
					}
					// Uses the positions saved by the last tap; an index outside the current list
					// throws and is caught below.
					noticeList.get(groupPosition).getMatch().get(childPosition).setIs_notice(isNotice);
					adapter.notifyDataSetChanged();
					// Event 5 also reaches this activity's own onMatchStausChanged, which reloads
					// only when topActivityName lacks "MyNoticeActivity".
					MatchStatusManager.getInstance().notifyMatchStatus(5, gameName, matchId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart(int requestCode) {
		// ResponseListener's start callback, not the lifecycle method; the isShowing check lets
		// overlapping requests share one dialog.
		if (!loadingHelper.isShowing()) {
			loadingHelper.show();
		}
	}

	@Override
	public void onError(VolleyError error, int requestCode) {
		if (loadingHelper.isShowing()) {
			loadingHelper.dismiss();
		}
		if (REQUEST_SET_REMIND == requestCode) {
			// A failed toggle leaves isNotice and the row unchanged, so tapping again retries the
			// same change.
			ToastUtil.showToast(getApplicationContext(), "设置失败");
		} else if (REQUEST_NOTICE_LIST == requestCode) {
			listView.onLoadMoreComplete();
			// A failed list load hides the list and shows the retry view, whose click sends the
			// same request again.
			listView.setVisibility(View.GONE);
			retryLoadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("MyReminder");
		MobclickAgent.onResume(this);
		// Guards against noticeDao being null, since it is only created in initViews.
		if (null != noticeDao) {
			noticeDao.getMyNotice(params, REQUEST_NOTICE_LIST, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("MyReminder");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onMatchStausChanged(int eventType, String game, String matchId) {
		// Only event 5 triggers a reload, and only when an activity name was recorded that does
		// not contain "MyNoticeActivity".
		if (5 == eventType && null != topActivityName && !topActivityName.contains("MyNoticeActivity")) {
			noticeDao.getMyNotice(params, REQUEST_NOTICE_LIST, false);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters first so the manager stops calling back into an activity that is being
		// destroyed.
		MatchStatusManager.getInstance().removeListener(this);
		if (null != noticeDao) {
			noticeDao.cancelRequests(TAG);
		}
		if (null != matchListDao) {
			// The list dao cancels by TAG, while the remind dao is torn down with "FocusTAG" and
			// loses its listener.
			matchListDao.onDestroy("FocusTAG");
			matchListDao.setListener(null);
		}
		super.onDestroy();
	}
}
