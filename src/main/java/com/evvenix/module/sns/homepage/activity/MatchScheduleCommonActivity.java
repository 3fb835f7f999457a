/*
 * Shows one schedule phase: server-supplied HTML rendered in a WebView that serves as the list
 * header, above a pinned-header list of matches. onCreate builds the request parameters from
 * preferences and the intent, then requests the HTML. That request's success loads the page and
 * chains the match-list request, whose result fills the adapter or shows an empty footer. Every
 * request reports to onSuccess and onError, told apart by tag, and shares requestParams. Remind
 * toggles post a request whose result updates the item's notice flag and broadcasts status 5,
 * which this activity also listens for. The page's script bridge can switch group or open an image
 * preview.
 */
package com.evvenix.module.sns.homepage.activity;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.bean.ScheduleH5Bean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.match.adapter.matchListViewAdapter;
import com.evvenix.module.sns.match.bean.MatchListBean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.JSCallFeature;
import com.evvenix.ui.JSCallHelper_new;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @title：赛程H5页面
 */
public class MatchScheduleCommonActivity extends BaseActivity implements View.OnClickListener, MatchStatusManager.MatchStatusListener, ResponseListener {

    /**
     * String form of the task's top activity component, compared by name in onMatchStausChanged;
     * null when the lookup failed.
     */
    private String topActivityName;
    private PinnedHeaderListView listView;
    //h5页面
    private WebView webView;
    //标题
    private TextView titleView;
    //返回
    private ImageView backButton;
    /**
     * Registered on the web view under the name "androidInterface".
     */
    private JSCallBack jsCallBack;
    private RelativeLayout retryLayout;
    private LinearLayout loadingLayout;
    /**
     * Last HTML content response; only its data string is used.
     */
    private ScheduleH5Bean scheduleH5Bean;
    //参数信息
    private String competitionId;
    private String game;
    /**
     * phaseId comes from the intent extra "phase_id" and is sent as params[phase_id]; phaseName
     * comes from "name" and is used as the title and passed to the adapter.
     */
    private String phaseId, phaseName;
    //网络请求
    private MatchMainHttpDao httpDao;
    /**
     * Shared by every content and list request. gotoNextCompetitionGroup adds params[group_id], so
     * later list requests, including refetches after status changes, keep the last chosen group.
     */
    private HashMap<String, String> requestParams;
    //请求相关
    private static final int REQUEST_SCHEDULE_CONTENT = 5777;
    private static final int REQUEST_TEAM_LIST = 5778;
    private static final int REQUEST_MATCH_REMIND = 8753;
    private matchListViewAdapter adapter;
    /**
     * Starts as an empty placeholder so the adapter has a list to bind. It is replaced by each
     * list response and mutated by handleRemindResult.
     */
    private MatchListBean matchListBean;
    /**
     * Footer shown instead of rows when a phase has no matches.
     */
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_schedule_common);
        // Registered before any request is sent and removed in onDestroy, so status broadcasts
        // reach onMatchStausChanged for the activity's whole life.
        MatchStatusManager.getInstance().addListener(this);
        initContent();
        readTopActivityName();
    }

    /**
     * The task's top activity is read at creation and again on each status change. If the lookup
     * throws, topActivityName becomes null.
     */
    private void readTopActivityName() {
        topActivityName = null;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Takes the front-most task. An empty task list throws here and is caught, leaving the
            // name null.
            ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
            topActivityName = cinfo.topActivity.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: requestParams and httpDao must exist before setupWebView, whose bridge
     * uses them. The header is inflated without a parent so it can be added to the list as a
     * header view.
     */
    private void initContent() {
        if (getIntent() != null) {
            //增加头
            View header = getLayoutInflater().inflate(R.layout.h5content_header, null);
            //请求参数
            competitionId = (String) AppPreferences.getInstance().get("role_id", "");
            game = (String) AppPreferences.getInstance().get("role_game", "");
            phaseId = getIntent().getStringExtra("phase_id");
            phaseName = getIntent().getStringExtra("name");
            // Capacity 4 covers the three parameters set here plus the group_id the page may add
            // later.
            requestParams = new HashMap<String, String>(4);
            httpDao = new MatchMainHttpDao();
            httpDao.setListener(this);
            requestParams.put("params[competition_id]", competitionId);
            requestParams.put("params[game]", game);
            requestParams.put("params[phase_id]", phaseId);
            //h5内容
            webView = (WebView) header.findViewById(R.id.item_match_schedule_common_web_view);
            setupWebView();
            //loading
            retryLayout = (RelativeLayout) findViewById(R.id.global_retry_loading);
            loadingLayout = (LinearLayout) findViewById(R.id.match_schedule_common_loading_layout);
            // Retry restarts the whole chain from the HTML content request, not just the list
            // request.
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    //请求
                    httpDao.getScheduleH5Content(requestParams, REQUEST_SCHEDULE_CONTENT,false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            emptyView = getLayoutInflater().inflate(R.layout.global_empty_view, null);
            ((TextView)emptyView.findViewById(R.id.empty_text)).setText("这个阶段暂无比赛");
            //后退
            backButton = (ImageView) findViewById(R.id.match_schedule_common_back_btn);
            backButton.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.match_schedule_common_title);
            titleView.setText(phaseName);
            matchListBean = new MatchListBean();
            matchListBean.setData(new MatchListBean.MatchScheduleListDataBean());
            matchListBean.getData().setList(new ArrayList<MatchListBean.MatchScheduleListItemBean>());
            adapter = new matchListViewAdapter(matchListBean, this, game, phaseName);
            // The same intent is reused for every user click; each click overwrites "user_id", and
            // userType is ignored.
            final Intent templateIntent = new Intent(this, CommonTemplatePageActivity.class);
            adapter.setClickListener(new com.evvenix.module.sns.match.adapter.matchListViewAdapter.OnUserClickListener() {
                @Override
                public void onUserClick(String uid, String userType) {
                    templateIntent.putExtra("user_id", uid);
                    ActivityLauncher.startActivity(MatchScheduleCommonActivity.this, templateIntent);
                }
            });
            listView = (PinnedHeaderListView) findViewById(R.id.match_schedule_common_list_view);
            listView.addHeaderView(header);
            // The detail intent is likewise reused, and its extras are overwritten on each item
            // click.
            final Intent intent = new Intent(this, SportDetailActivity.class);
            listView.setOnScheduleItemClickListener(new PinnedHeaderListView.OnScheduleItemClickListener() {

                @Override
                public void onScheduleItemLongClick(AdapterView<?> parent, View view, int section, long id) {
                }

                @Override
                public void onScheduleItemClick(AdapterView<?> parent, View view, int section,
                                 int pos, long id) {
                    try {
                        // Exceptions from the item lookup or the launch are caught and printed, so
                        // a failing position only logs.
                        MatchListBean.MatchScheduleListItemBean.Matchbean entry = adapter.getMatchItem(section, pos);
                        if (entry != null) {
                            intent.putExtra("match_id", entry.getMatch_id());
                            intent.putExtra("ext_game", game);
                            intent.putExtra("status", entry.getStatus());
                            ActivityLauncher.startActivity(MatchScheduleCommonActivity.this, intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adapter.setNoticeListener(new com.evvenix.module.sns.match.adapter.matchListViewAdapter.OnNoticeClickListener() {
                @Override
                public void onNoticeClick(String matchId, boolean notice) {
                    // A logged-out user is sent to the user page with request code 806, and no
                    // remind request is sent.
                    if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(MatchScheduleCommonActivity.this, 0, null, 806);
                    } else {
                        //接口调用
                        MobclickAgent.onEvent(MatchScheduleCommonActivity.this, "remind");
                        adapter.notifyDataSetChanged();
                        HashMap<String, String> parmes = new HashMap<>();
                        // The requested state is sent as "1" or "0"; the stored flag changes only
                        // when the response arrives in handleRemindResult.
                        parmes.put("params[if_notice]", notice ? "1" : "0");
                        parmes.put("params[match_id]", matchId);
                        parmes.put("params[game]", game);
                        httpDao.setMatchRemind(parmes, REQUEST_MATCH_REMIND);
                    }
                }
            });
            listView.setAdapter(adapter);
            //发送请求
            httpDao.getScheduleH5Content(requestParams, REQUEST_SCHEDULE_CONTENT,true);
        }
    }

    /*
     * 设置提醒结果
     */
    private void handleRemindResult(BaseBean baseBean) {
        boolean isNoticeSuccess = MatchUtils.handleRemindResult(baseBean, getApplicationContext());
        //需要更新数据
        String matchId = "";
        try {
            matchId = ((MatchRemindbBean) baseBean).getData().getMatch_id();
            if (matchListBean != null && matchListBean.getData().getList().size() > 0 && !TextUtils.isEmpty(matchId)) {
                for (int j = 0; j < matchListBean.getData().getList().size(); j++) {
                    for (int i = 0; i < matchListBean.getData().getList().get(j).getMatch().size(); i++) {
                        if (matchId.equals(matchListBean.getData().getList().get(j).getMatch().get(i).getMatch_id())) {
                            if (isNoticeSuccess) {
                                matchListBean.getData().getList().get(j).getMatch().get(i).setIs_notice(1);
                            } else {
                                matchListBean.getData().getList().get(j).getMatch().get(i).setIs_notice(0);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        adapter.notifyDataSetChanged();
        // The broadcast also reaches this activity. While it is the top activity, the name check
        // in onMatchStausChanged skips a refetch.
        MatchStatusManager.getInstance().notifyMatchStatus(5, game, matchId);
    }

    /**
     * Network images stay blocked until the page finishes, and caching is off, so each load
     * fetches fresh. JavaScript is enabled for the bridge, and the user agent is extended by
     * BroadcastActions.buildUserAgent.
     */
    private void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundResource(0);

        // An inner-class instance, so the bridge callbacks can reach requestParams, httpDao and
        // openImagePreview.
        jsCallBack = this.new JSCallBack(this, webView);
        webView.addJavascriptInterface(jsCallBack, "androidInterface");
        webView.setWebViewClient(new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skipped once the activity is finishing, because onDestroy destroys and nulls the
                // web view.
                if (!isFinishing()) {
                    webView.getSettings().setBlockNetworkImage(false);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(BroadcastActions.buildUserAgent(this, settings.getUserAgentString()));

    }

    /**
     * The back button is the only view using this listener, so any click finishes the activity.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.finish();
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(int tag, BaseBean result) {
        // Loading is hidden for every successful tag; a null result changes nothing else.
        loadingLayout.setVisibility(View.GONE);
        if (result != null) {
            if (REQUEST_SCHEDULE_CONTENT == tag) {
                try {
                    scheduleH5Bean = (ScheduleH5Bean) result;
                    //加载h5显示
                    webView.loadDataWithBaseURL(null, scheduleH5Bean.getData(), "text/html", "utf-8", null);
                    //请求赛程列表
                    httpDao.getScheduleH5ContentTeamList(requestParams, REQUEST_TEAM_LIST, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (REQUEST_TEAM_LIST == tag) {
                try {
                    matchListBean = (MatchListBean) result;
                    retryLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Cleared before the empty check so rows from a previous group or phase never
                    // remain.
                    adapter.clear();
                    if (matchListBean.getData() == null || matchListBean.getData().getList() == null
                            || matchListBean.getData().getList().size() == 0) {
                        // The footer-count check keeps emptyView added at most once. The divider
                        // is removed while the list is empty and restored once data returns.
                        if (listView.getFooterViewsCount() == 0) {
                            listView.setDivider(null);
                            listView.addFooterView(emptyView);
                        }
                        return;
                    }
                    if (listView.getFooterViewsCount() != 0) {
                        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.line_gray));
                        listView.removeFooterView(emptyView);
                    }
                    adapter.setMatchList(matchListBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (REQUEST_MATCH_REMIND == tag) {
                //赛事提醒
                handleRemindResult(result);
            }
        }
    }

    @Override
    public void onStart(int tag) {
    }

    @Override
    public void onError(VolleyError error, int tag) {
        // A failed remind request leaves the list as it is. Any other failed request hides the
        // list and shows the retry view.
        if (REQUEST_MATCH_REMIND == tag) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Opens the pager with a one-image list at position 0; a null url does nothing.
     */
    protected void openImagePreview(String url) {
        if (url != null) {
            ArrayList<UrlsBean> urlsBeanArrayList = new ArrayList<UrlsBean>();
            UrlsBean urlsBean = new UrlsBean();
            urlsBean.setUrl(url);
            urlsBeanArrayList.add(urlsBean);
            Bundle argData = new Bundle();
            argData.putParcelableArrayList("key_urls", urlsBeanArrayList);
            argData.putInt("key_current_pos", 0);
            ActivityLauncher.startActivity(this, ImagePagerActivity.class, argData);
        }
    }

    @Override
    public void onDestroy() {
        MatchStatusManager.getInstance().removeListener(this);
        super.onDestroy();
        // removeAllViews runs before destroy, and the field is nulled afterwards. Any exception is
        // printed and not rethrown.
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
            // Cancels requests queued under the three named tags once the activity is going away.
            httpDao.cancelNetWorkRequest("ScheduleH5TAG");
            httpDao.cancelNetWorkRequest("ScheduleH5TeamListTAG");
            httpDao.cancelNetWorkRequest("MatchRemind");
        }
    }

    @Override
    public void onMatchStausChanged(int status, String game, String matchId) {
        // Status 5 is the code this activity posts after a remind result. The list is refetched
        // only when another screen is on top, for example when top is ".../SportDetailActivity}".
        // That keeps the list current when the remind changed elsewhere.
        if (5 == status) {
            readTopActivityName();
            //当前不为这个界面
            if (topActivityName == null || !topActivityName.contains("MatchScheduleCommonActivity")) {
                httpDao.getScheduleH5ContentTeamList(requestParams, REQUEST_TEAM_LIST, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page "StageDetails" start and end are paired across onResume and onPause for analytics.
        MobclickAgent.onPageStart("StageDetails");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StageDetails");
        MobclickAgent.onPause(this);
    }

    /**
     * Each construction sets the feature type to TYPE_MATCH_DETAIL. It registers "openTopic" as a
     * feature and "openUserCenter" as an extra feature for that type in JSCallFeature's registry.
     */
    private class JSCallBack extends JSCallHelper_new {
        public JSCallBack(Context context, WebView webView) {
            super(context, webView);
            // 设置解析方式
            this.mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_MATCH_DETAIL;
            List<String> openTopic = new ArrayList<String>();
            openTopic.add("openTopic");
            JSCallFeature.registerFeatures(JSCallFeature.FeatureType.TYPE_MATCH_DETAIL, openTopic);
            List<String> openUserCenter = new ArrayList<String>();
            openUserCenter.add("openUserCenter");
            JSCallFeature.registerExtraFeatures(JSCallFeature.FeatureType.TYPE_MATCH_DETAIL, openUserCenter);
        }

        @Override
        protected int gotoNextCompetitionGroup(JSONObject jsonObject) {
            int code = 0;
            String groupID = jsonObject.getString("dataId");
            if (TextUtils.isEmpty(groupID)) {
                code = -2;
            } else {
                requestParams.put("params[group_id]", groupID);
                Logger.debug("MatchSchedule", "group_id ---- >" + groupID);
                //请求赛程列表
                httpDao.getScheduleH5ContentTeamList(requestParams, REQUEST_TEAM_LIST, false);
            }
            return code;
        }

        @Override
        protected int onImageClick(JSONObject jsonObject) {
            int code = 0;
            String url = jsonObject.getString("url");
            if (TextUtils.isEmpty(url)) {
                code = -2;
            } else {
                openImagePreview(url);
            }
            return code;
        }
    }
}
