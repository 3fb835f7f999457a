/*
 * Shows one stage of a competition: an HTML header in a WebView sits above a pinned-header list of
 * matches. The competition id and game come from preferences, and the phase id and title come from
 * the intent. These go into one shared parameter map that every schedule request reuses. Loading
 * is chained: the H5 request goes out first, and only its success issues the list request. All
 * responses come back through onSuccess/onError, keyed by the request-code constants. Remind
 * toggles post a request whose result updates the held list and is broadcast through
 * MatchStatusManager. This activity also listens there and may refetch the list. The JavaScript
 * bridge can add params[group_id] to the shared map and refetch, or open an image preview.
 */
package com.evvenix.module.sns.esports.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppContext;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.matchListViewAdapter;
import com.evvenix.module.sns.esports.bean.MatchListBean;
import com.evvenix.module.sns.esports.bean.MatchRemindbBean;
import com.evvenix.module.sns.esports.bean.ScheduleH5Bean;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.esports.dao.MatchMainHttpDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.JSCallFeature;
import com.evvenix.ui.JSCallHelper_new;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赛事-赛程公共的activity
 * 
 * 
 */
public class MatchScheduleCommonActivity extends BaseActivity implements View.OnClickListener,
		MatchStatusManager.MatchStatusListener, ResponseListener {

	/**
	 * Passed to the DAO with each request and seen again as `what` in onSuccess/onError, which is
	 * how the three responses are told apart.
	 */
	private final static int SCHEDULE_H5_REQUEST = 5777;
	private final static int TEAM_LIST_REQUEST = 5778;
	private final static int MATCH_REMIND_REQUEST = 8753;

	private ImageView backButton;
	private TextView titleView;

	private WebView webView;
	private PinnedHeaderListView listView;
	private matchListViewAdapter adapter;
	private LinearLayout noNetworkLayout;
	private LinearLayout loadingLayout;
	private View emptyView;

	private MatchMainHttpDao httpDao;
	private JSCallBack jsCallBack;

	private String game;
	private String stageName;
	private String roleId;// 大赛id
	private String phaseId;// 阶段id
	private HashMap<String, String> requestParams;

	private ScheduleH5Bean scheduleH5Bean;//顶部H5
	private MatchListBean matchListBean;//赛程列表

	/**
	 * Filled once in onCreate and read in onMatchStausChanged to decide whether a remind event
	 * should reload the list.
	 */
	private String topActivityName;// 记录栈顶的activitty的名字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_schedule_common);

		// Registered before any request is sent and removed first thing in onDestroy.
		MatchStatusManager.getInstance().addListener(this);// 注册赛程状态的监听器
		initViews();

		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// getRunningTasks(1) asks for at most one entry, the front task; if the lookup throws,
			// the catch below leaves topActivityName unset.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
			topActivityName = runningTaskInfos.get(0).topActivity.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		// Without an intent none of the views, listeners or requests below are set up.
		if (getIntent() == null) {
			return;
		}

		// Inflated with no parent so it can be handed to addHeaderView; the WebView found inside
		// it scrolls as the first list row.
		final View wvHeader = getLayoutInflater().inflate(R.layout.h5content_header, null);

		roleId = (String) AppPreferences.getInstance().get("role_id", "");
		game = (String) AppPreferences.getInstance().get("role_game", "");
		phaseId = getIntent().getStringExtra("phase_id");
		stageName = getIntent().getStringExtra("name");
		// Holds the three keys below and later params[group_id] from the bridge; the same map
		// object is used by the first load, retries, refreshes and group switches.
		requestParams = new HashMap<String, String>(4);

		httpDao = new MatchMainHttpDao();
		// Set before any request so every response reaches onSuccess/onError.
		httpDao.setListener(this);//注册监听者的列表

		requestParams.put("params[competition_id]", roleId);
		requestParams.put("params[game]", game);
		requestParams.put("params[phase_id]", phaseId);

		webView = (WebView) wvHeader.findViewById(R.id.item_match_schedule_common_web_view);
		initWebView();
		noNetworkLayout = (LinearLayout) findViewById(R.id.layout_with_no_network);
		loadingLayout = (LinearLayout) findViewById(R.id.match_schedule_common_loading_layout);

		// Retry restarts the chain at the H5 request, because the list request is only issued
		// after an H5 success.
		noNetworkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingLayout.setVisibility(View.VISIBLE);
				noNetworkLayout.setVisibility(View.GONE);
				// 重新加载
				httpDao.getScheduleH5Content(requestParams, SCHEDULE_H5_REQUEST, false);
			}
		});

		// Kept detached and attached as a list footer only while the schedule comes back empty.
		emptyView = getLayoutInflater().inflate(R.layout.layout_with_network_no_data, null);
		TextView tv = (TextView) emptyView.findViewById(R.id.layout_with_network_no_data_tv);
		tv.setText("这个阶段暂无比赛");

		backButton = (ImageView) findViewById(R.id.match_schedule_common_back_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.match_schedule_common_title);
		titleView.setText(stageName);

		// 用来初始化一个空的赛程列表，
		matchListBean = new MatchListBean();
		// An empty but non-null data/list lets the adapter be bound before the first response
		// arrives.
		matchListBean.setData(new MatchListBean.MatchScheduleListDataBean());
		matchListBean.getData().setList(new ArrayList<MatchListBean.MatchScheduleListItemBean>());

		adapter = new matchListViewAdapter(matchListBean, this, game, stageName);

		// One intent is reused for every avatar tap; each tap overwrites its user_id extra before
		// launching.
		final Intent userCenterIntent = new Intent(this, CommonTemplatePageActivity.class);
		adapter.setOnItemClickListener(new com.evvenix.module.sns.esports.adapter.OnItemClickListener() {
			@Override
			public void onItemClick(String uid, String iconUrl) {
				userCenterIntent.putExtra("user_id", uid);
				ActivityLauncher.startActivity(MatchScheduleCommonActivity.this, userCenterIntent);
			}
		});

		listView = (PinnedHeaderListView) findViewById(R.id.match_schedule_common_list_view);
		listView.addHeaderView(wvHeader);

		// Also reused: match_id, ext_game and status are overwritten on each row tap.
		final Intent i = new Intent(this, com.evvenix.module.sns.match.activity.SportDetailActivity.class);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int groupPosition, final int childPosition, final long id) {
				try {
					// A null match launches nothing; any exception from the lookup is printed and
					// ignored.
					MatchListBean.MatchScheduleListItemBean.Matchbean matchbean = adapter.getMatchItem(groupPosition, childPosition);
					if (matchbean != null) {
						i.putExtra("match_id", matchbean.getMatch_id());
						i.putExtra("ext_game", game);
						i.putExtra("status", matchbean.getStatus());
						ActivityLauncher.startActivity(MatchScheduleCommonActivity.this, i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSectionClick(final AdapterView<?> parent, final View view, final int groupPosition, final long id) {
				// do nothing.
			}
		});

		adapter.setOnRemindChangeListener(new com.evvenix.module.sns.esports.adapter.OnRemindChangeListener() {
			@Override
			public void onRemindChange(String matchId, boolean isRemind) {
				// A logged-out user is sent to the user page with request code 106 and no remind
				// request is sent.
				if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
					AppContext.getInstance().getActivityRouter().openUserPageForResult(MatchScheduleCommonActivity.this, 0, null, 106);
				} else {
					MobclickAgent.onEvent(MatchScheduleCommonActivity.this, "remind");
					// The list is redrawn right away, but the stored is_notice flag changes only
					// when the server reply reaches handleRemindResult.
					adapter.notifyDataSetChanged();
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("params[if_notice]", isRemind ? "1" : "0");
					param.put("params[match_id]", matchId);
					param.put("params[game]", game);
					httpDao.setMatchRemind(param, MATCH_REMIND_REQUEST);
				}
			}
		});

		listView.setAdapter(adapter);
		// 加载h5和赛程的列表
		httpDao.getScheduleH5Content(requestParams, SCHEDULE_H5_REQUEST, true);
	}

	private void handleRemindResult(BaseBean b) {
		// MatchUtils turns the reply into the final remind state. The loop then finds the match
		// with the reply's match_id in every section and sets is_notice to 1 or 0. For example, a
		// reply for match "42" with isRemind true sets is_notice 1 on that row. The break leaves
		// only the inner loop, so later sections are still scanned.
		boolean isRemind = MatchUtils.handleRemindResult(b, getApplicationContext());

		String match_id = "";
		try {
			match_id = ((MatchRemindbBean) b).getData().getMatch_id();

			if (matchListBean != null && matchListBean.getData().getList().size() > 0 && !TextUtils.isEmpty(match_id)) {
				for (int i = 0; i < matchListBean.getData().getList().size(); i++) {
					for (int j = 0; j < matchListBean.getData().getList().get(i).getMatch().size(); j++) {
						if (match_id.equals(matchListBean.getData().getList().get(i).getMatch().get(j).getMatch_id())) {
							if (isRemind) {
								matchListBean.getData().getList().get(i).getMatch().get(j).setIs_notice(1);
							} else {
								matchListBean.getData().getList().get(i).getMatch().get(j).setIs_notice(0);
							}
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		adapter.notifyDataSetChanged();
		// Operation type 5 reaches every MatchStatusManager listener, this activity included. If
		// the cast or lookup above threw, match_id is still "" here.
		MatchStatusManager.getInstance().notifyMatchStatus(5, game, match_id);
	}

	private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
        });
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Resource id 0 clears the background.
		webView.setBackgroundResource(0);

		jsCallBack = new JSCallBack(this, webView);
		// Scripts in the loaded HTML reach the JSCallBack instance through the name
		// androidInterface.
		webView.addJavascriptInterface(jsCallBack, "androidInterface");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView wv, String url) {
				// Network images are blocked in the settings below until the page finishes, then
				// unblocked, unless the activity is already finishing.
				if (!isFinishing()) {
					webView.getSettings().setBlockNetworkImage(false);
				}
			}
		});

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBlockNetworkImage(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setJavaScriptEnabled(true);

		String ua = mWebSettings.getUserAgentString();
		// The default WebView agent string is passed through BroadcastActions.buildUserAgent, and
		// the result replaces it.
		ua = BroadcastActions.buildUserAgent(this, ua);
		mWebSettings.setUserAgentString(ua);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onSuccess(int what, BaseBean result) {
		// Hidden on every response, remind replies included.
		loadingLayout.setVisibility(View.GONE);

		if (result != null) {
			if (SCHEDULE_H5_REQUEST == what) {// H5页面
				try {
					scheduleH5Bean = (ScheduleH5Bean) result;
					// The page body is an HTML string from the response, loaded with no base URL;
					// if the cast throws, the list request below is never sent.
					webView.loadDataWithBaseURL(null, scheduleH5Bean.getData(), "text/html", "utf-8", null);
					// 请求赛程列表
					httpDao.getScheduleH5ContentTeamList(requestParams, TEAM_LIST_REQUEST, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TEAM_LIST_REQUEST == what) {// 赛程列表
				try {
					matchListBean = (MatchListBean) result;
					noNetworkLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Rows are cleared before either branch. An empty result shows the empty
					// footer, and a filled one shows the new data.
					adapter.clearData();// 移除所有item

					if (matchListBean.getData() == null || matchListBean.getData().getList() == null
							|| matchListBean.getData().getList().size() == 0) {
						// 显示没有数据
						if (listView.getFooterViewsCount() == 0) {
							// A footer count of zero means the empty view is not attached, so it
							// is added once and the divider dropped while the list is empty.
							listView.setDivider(null);
							listView.addFooterView(emptyView);
						}
					} else {
						// The divider comes back and the empty footer is removed only if one was
						// attached.
						if (listView.getFooterViewsCount() != 0) {
							listView.setDivider(ContextCompat.getDrawable(this, R.drawable.line_gray));
							listView.removeFooterView(emptyView);
						}

						adapter.setData(matchListBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (MATCH_REMIND_REQUEST == what) {
				handleRemindResult(result);
			}
		}
	}

	@Override
	public void onStart(int what) {
	}

	@Override
	public void onError(VolleyError error, int what) {
		// A failed remind request leaves the screen as it is. Any other failure hides the list and
		// shows the retry layout.
		if (MATCH_REMIND_REQUEST == what) {
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	protected void openImagePreview(String imgUrl) {
		if (imgUrl != null) {
			// Wraps the single URL in a one-element list opened at position 0.
			ArrayList<UrlsBean> imgs = new ArrayList<UrlsBean>();
			UrlsBean bean = new UrlsBean();
			bean.setUrl(imgUrl);
			imgs.add(bean);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("key_urls", imgs);
			bundle.putInt("key_current_pos", 0);
			ActivityLauncher.startActivity(this, ImagePagerActivity.class, bundle);
		}
	}

	@Override
	public void onDestroy() {
		MatchStatusManager.getInstance().removeListener(this);
		super.onDestroy();
		if (webView != null) {
			try {
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (httpDao != null) {
			// Pending requests under these three tags are cancelled after the WebView has been
			// torn down.
			httpDao.cancelNetWorkRequest("ScheduleH5TAG");
			httpDao.cancelNetWorkRequest("ScheduleH5TeamListTAG");
			httpDao.cancelNetWorkRequest("MatchRemind");
		}
	}

	/**
	 * 赛程操作之后被调用
	 */
	@Override
	public void onMatchStausChanged(int operateType, String gameType, String matchId) {
		// Reloads only on type 5. It also skips the reload when the activity on top at creation
		// was this class, so its own broadcast from handleRemindResult does not refetch the list.
		if (5 == operateType && !topActivityName.contains("MatchScheduleCommonActivity")) {
			httpDao.getScheduleH5ContentTeamList(requestParams, TEAM_LIST_REQUEST, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StageDetails");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StageDetails");
		MobclickAgent.onPause(this);
	}

	private class JSCallBack extends JSCallHelper_new {
		public JSCallBack(Context context, WebView webView) {
			super(context, webView);
			// Registers a one-entry list containing openTopic with registerFeatures, and one
			// containing openUserCenter with registerExtraFeatures, both under TYPE_MATCH_DETAIL;
			// both are static calls made on each construction.
			mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_MATCH_DETAIL;
			List<String> blackList = new ArrayList<String>();
			blackList.add("openTopic");
			JSCallFeature.registerFeatures(JSCallFeature.FeatureType.TYPE_MATCH_DETAIL, blackList);
			blackList = new ArrayList<String>();
			blackList.add("openUserCenter");
			JSCallFeature.registerExtraFeatures(JSCallFeature.FeatureType.TYPE_MATCH_DETAIL,blackList);
		}

		@Override
		protected int gotoNextCompetitionGroup(JSONObject obj) {

			// Returns 0 after requesting the list and -2 when dataId is missing or empty. The
			// group_id stays in requestParams, so later retries and refreshes request that group
			// too.
			int code = 0;
			String dataId = obj.getString("dataId");
			if (TextUtils.isEmpty(dataId)) {
				code = -2;
			} else {
				requestParams.put("params[group_id]", dataId);
				Logger.log("tester", "group_id ---- >" + dataId);
				httpDao.getScheduleH5ContentTeamList(requestParams, TEAM_LIST_REQUEST, false);
			}
			return code;
		}

		@Override
		protected int onImageClick(JSONObject js) {
			// Same return convention: -2 for a missing or empty url, otherwise 0 after opening the
			// preview.
			int code = 0;
			String imgUrl = js.getString("url");
			if (TextUtils.isEmpty(imgUrl)) {
				code = -2;
			} else {
				openImagePreview(imgUrl);
			}
			return code;
		}
	}

}
