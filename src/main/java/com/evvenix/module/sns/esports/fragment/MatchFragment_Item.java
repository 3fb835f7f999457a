/*
 * Shows one game's esports match schedule in a pinned-header list, with event, team and player
 * filters, a competition header with a follow button, and per-match reminders. onCreateView reads
 * the game code and display name from the arguments, binds the views and hands control to
 * MatchPageLoader. The public setup methods initRequests, resetData, setupListView and
 * setupFilterGrids build the DAOs, list beans, adapters and listeners that every later callback
 * relies on. Requests go out through listDao and mainDao, and their results come back to onSuccess
 * or onError keyed by the REQUEST_* codes. The filter ids compId, teamId and playerId, the paging
 * cursor lastTime and the isRefreshing flag are shared by all loads. Changes to follow and remind
 * state are broadcast through EventTracker and received in onMatchStausChanged, where
 * skipStatusSync suppresses one echo of the fragment's own change.
 */
package com.evvenix.module.sns.esports.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.account.EventTracker;
import com.evvenix.account.ServiceLocator;
import com.evvenix.anzoplayer.util.AppLogger;
import com.evvenix.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.cache.AttentionCache;
import com.evvenix.cache.NetworkCache;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.image.AppImageLoader;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.esports.activity.SportDetailActivity;
import com.evvenix.module.sns.esports.adapter.MatchFIGridAdapter;
import com.evvenix.module.sns.esports.adapter.matchListViewAdapter;
import com.evvenix.module.sns.esports.bean.FocusBean;
import com.evvenix.module.sns.esports.bean.HomeBean;
import com.evvenix.module.sns.esports.bean.MatchEventListBean;
import com.evvenix.module.sns.esports.bean.MatchListBean;
import com.evvenix.module.sns.esports.bean.MatchPlayerListBean;
import com.evvenix.module.sns.esports.bean.MatchRemindbBean;
import com.evvenix.module.sns.esports.bean.MatchTeamListBean;
import com.evvenix.module.sns.esports.helper.EsportsLoginChecker;
import com.evvenix.module.sns.esports.helper.ListResetter;
import com.evvenix.module.sns.esports.helper.MatchPageLoader;
import com.evvenix.module.sns.esports.helper.MatchRemindHelper;
import com.evvenix.module.sns.esports.helper.ScrollPrefetchTask;
import com.evvenix.module.sns.esports.dao.MatchListHttpDao;
import com.evvenix.module.sns.esports.dao.MatchMainHttpDao;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.ApiUtil;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.f;
import com.evvenix.support.lib.pinnedheaderlistview.OverScrollListView;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 赛事日程
 */
public class MatchFragment_Item extends BaseFragment implements View.OnClickListener,
        EventTracker.MatchStatusListener, f {
    /**
     * These constants are compared case-insensitively with gameName, the display name read from
     * the GAME_NAME_KEY argument, to pick the analytics page label in onPause and onResume. The
     * Chinese-named games are matched by their display text, so a name that differs in any
     * character records no page at all.
     */
    public static final String GAME_DOTA2 = "DOTA2";
    public static final String GAME_DNF = "DNF";
    public static final String GAME_HEARTHSTONE = "炉石传说";
    public static final String GAME_CLASH_ROYALE = "皇室战争";
    public static final String GAME_LOL = "英雄联盟";
    public static final String GAME_CF = "穿越火线";
    public static final String GAME_KING_GLORY = "王者荣耀";

    /**
     * 滚动到当前比赛
     *
     * @param list
     */
    private void scrollToCurrentMatch(ArrayList<MatchListBean.MatchScheduleListItemBean> list) {
        // MatchRemindHelper computes today's index from the given groups, and the list jumps
        // straight to it. todayBtn is hidden because the user is now on today's match; the button
        // is handed to ScrollPrefetchTask again on the next scroll-idle.
        MatchRemindHelper scroller = new MatchRemindHelper();
        int position = scroller.findTodayPosition(list);
        matchListView.setSelection(position);
        todayBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Ends the analytics page whose label matches gameName, pairing with the onPageStart in
        // onResume. The two chains must use the same labels in the same order, or the page
        // durations will not match up. A game outside the list records nothing.
        super.onPause();
        if (GAME_DNF.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchDNF");
        } else if (GAME_CF.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchCF");
        } else if (GAME_LOL.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchLOL");
        } else if (GAME_CLASH_ROYALE.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchHSZZ");
        } else if (GAME_KING_GLORY.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchWZRY");
        } else if (GAME_DOTA2.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchDOTA2");
        } else if (GAME_HEARTHSTONE.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageEnd("MatchLSCS");
        }
    }

    @Override
    public void onResume() {
        // Starts the analytics page for the current game. Because gameName is only read in
        // onCreateView, a resume that happens before the arguments are read matches no label.
        super.onResume();
        if (GAME_DNF.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchDNF");
        } else if (GAME_CF.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchCF");
        } else if (GAME_LOL.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchLOL");
        } else if (GAME_CLASH_ROYALE.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchHSZZ");
        } else if (GAME_KING_GLORY.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchWZRY");
        } else if (GAME_DOTA2.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchDOTA2");
        } else if (GAME_HEARTHSTONE.equalsIgnoreCase(gameName)) {
            MobclickAgent.onPageStart("MatchLSCS");
        }
    }

    /**
     * Argument key for the display name. GAME_NAME_ARG_KEY below holds the game code. Both keys
     * are public static and not final, so newInstance and onCreateView agree only while neither
     * key is reassigned.
     */
    public static String GAME_NAME_KEY = "GAME_NAME";
    /**
     * Starts as an empty string, so until onCreateView reads the arguments no analytics label
     * matches.
     */
    private String gameName = "";

    public static String GAME_NAME_ARG_KEY = "MGAMENAME";
    // 所属游戏,调用网络请求的时候使用
    public String gameCode = "";

    /**
     * Stores gameType twice, under GAME_NAME_ARG_KEY (read back into gameCode) and under
     * "ext_game", plus the display name. For example, newInstance("g1", "英雄联盟") yields gameCode
     * "g1", and gameName equals GAME_LOL, so the page is tracked as "MatchLOL".
     */
    public static MatchFragment_Item newInstance(String gameType, String gameName) {
        Bundle args = new Bundle();
        args.putString(GAME_NAME_ARG_KEY, gameType);
        args.putString("ext_game", gameType);
        args.putString(GAME_NAME_KEY, gameName);
        MatchFragment_Item fragment = new MatchFragment_Item();
        fragment.setArguments(args);
        return fragment;
    }

    // 跳转详情的时候使用
    public static int REQUEST_MATCH_DETAIL = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the arguments are missing, the empty catch leaves gameCode and gameName at "". The
        // three bind methods must run before MatchPageLoader starts, because the loader is given
        // this fragment and the view fields are needed by the later callbacks.
        mView = inflater.inflate(R.layout.fragment_match_item, container, false);
        try {
            gameCode = getArguments().getString(GAME_NAME_ARG_KEY, "");
            gameName = getArguments().getString(GAME_NAME_KEY, "");
        } catch (Exception e) {

        }
        // A new LoadingDialog is created for each created view. It is shown by the error-layout
        // retry and by reloadFromServer, and dismissed when a match-list request succeeds or
        // fails.
        loadingDialog = new LoadingDialog(getActivity());
        loadingLayout = (RelativeLayout) mView.findViewById(R.id.global_loading);
        bindFilterViews();
        bindHeaderViews();
        bindAttentionViews();
        new MatchPageLoader(this).start();
        return mView;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so the arguments
     * Bundle, not constructor parameters, carries the game code and name.
     */
    public MatchFragment_Item() {
        super();
    }

    /**
     * Appending the current time makes requestTag unique to this instance, and onDestroyView
     * cancels requests by that tag. A second call appends another timestamp. The fragment
     * registers with EventTracker here and unregisters in onDestroy. resetData allocates the beans
     * that the grid and list adapters are built on, so this method must run before
     * setupFilterGrids and setupListView.
     */
    public void initRequests() {
        // 请求标记带上时间戳
        requestTag = requestTag + System.currentTimeMillis();
        EventTracker.getInstance().register(this);
        listDao = new MatchListHttpDao();
        listDao.setListener(this);
        mainDao = new MatchMainHttpDao();
        mainDao.setListener(this);
        // 数据的初始化
        resetData();
    }

    // 当前展开的筛选类型
    private final int FILTER_NONE = 0;
    private final int FILTER_EVENT = 1;
    private final int FILTER_CORPS = 2;
    private final int FILTER_PLAYER = 3;
    // 赛事,战队,选手三个筛选按钮
    private RelativeLayout eventLayout;
    private RelativeLayout corpsLayout;
    private RelativeLayout playerLayout;
    // 当前筛选的类型,默认是0,代表没有筛选
    private int selectedFilter = FILTER_NONE;

    private ImageView eventImg;
    private ImageView corpsImg;
    private ImageView playerImg;
    // 赛程列表
    private PinnedHeaderListView matchListView;
    // 筛选用的gridView
    private GridView eventGrid;
    private GridView corpsGrid;
    private GridView playerGrid;
    private MatchFIGridAdapter eventAdapter;
    private MatchFIGridAdapter corpsAdapter;
    private MatchFIGridAdapter playerAdapter;
    // 按钮上的文字
    private TextView eventText;
    private TextView corpsText;
    private TextView playerText;

    /**
     * All three filter buttons share this fragment's onClick, which tells them apart by view id.
     */
    private void bindFilterViews() {
        eventLayout = (RelativeLayout) mView.findViewById(R.id.match_event_layout);
        eventLayout.setOnClickListener(this);
        corpsLayout = (RelativeLayout) mView.findViewById(R.id.match_Corps_layout);
        corpsLayout.setOnClickListener(this);
        playerLayout = (RelativeLayout) mView.findViewById(R.id.match_Player_layout);
        playerLayout.setOnClickListener(this);
        eventImg = (ImageView) mView.findViewById(R.id.match_event_img);
        corpsImg = (ImageView) mView.findViewById(R.id.match_Corps_img);
        playerImg = (ImageView) mView.findViewById(R.id.match_Player_img);
    }

    private ImageView todayBtn;
    private View eventView;
    private View corpsView;
    private View playerView;

    /**
     * Binds the error view, the competition header, the today button and the three underline views
     * that selectFilter and resetFilter recolour.
     */
    private void bindHeaderViews() {
        this.errorLayout = (RelativeLayout) mView.findViewById(R.id.match_error_layout);
        // 无数据时点击重新加载
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while EsportsLoginChecker reports busy, and does nothing at
                // all without a network. The dialog is shown here by hand because loadMatchList is
                // called with showLoading false. lastTime is not reset, so the cursor is whatever
                // the last load left behind.
                if (EsportsLoginChecker.isBusy()) {
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    loadingDialog.showMessage("数据加载中,请稍后...");
                    loadMatchList("new", false);
                }
            }
        });

        // Opens the competition's page with the userId and focusCount taken from the last
        // REQUEST_HOME response. Before that response arrives, userId is still null and focusCount
        // is 0.
        headerImg = (ImageView) mView.findViewById(R.id.match_header_img);
        compHeaderLayout = (RelativeLayout) mView.findViewById(R.id.match_header_layout);
        compHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                try {
                    intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("focusCount", focusCount);
                    ActivityUtil.startActivity(getActivity(), intent);
                } catch (Exception e) {
                    AppLogger.error("wtu_123", "跳转异常====" + e.toString());
                }
            }
        });
        // The null checks and the catch keep a tap made before any data has loaded from crashing
        // the fragment.
        todayBtn = (ImageView) mView.findViewById(R.id.fmi_todayBtn);
        todayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // 点击滑动到当前比赛
                    if (matchList != null && matchList.getData() != null) {
                        scrollToCurrentMatch(matchList.getData().getList());
                    }
                } catch (Exception e) {
                    AppLogger.error("wtu_895", "点击锚点异常====" + e.toString());
                }
            }
        });
        // Underline views under each filter button. selectFilter sets them to b_7 for the open
        // filter and l_1 for the others.
        eventView = mView.findViewById(R.id.match_item_EventView);
        corpsView = mView.findViewById(R.id.match_item_CorpsView);
        playerView = mView.findViewById(R.id.match_item_PlayerView);
    }

    private RelativeLayout loadingLayout;
    private View listHeaderView;
    private View listFooterView;
    private LoadingDialog loadingDialog;

    /**
     * Needs the fragment attached, because the header and footer are inflated through
     * getActivity(). The adapter is built from the current matchList, gameCode and gameName, so
     * resetData and the argument reads must have run first.
     */
    public void setupListView() {
        listHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.match_schedule_list_header, null);
        listFooterView = getActivity().getLayoutInflater().inflate(
                R.layout.match_schedule_list_footer, null);
        matchListView = (PinnedHeaderListView) mView.findViewById(R.id.match_fragment_listview);
        matchListView.a(listHeaderView);
        matchListView.b(listFooterView);
        listAdapter = new matchListViewAdapter(matchList, getActivity(), gameCode, gameName);
        // 点击头像跳转
        listAdapter.setOnItemClickListener(new com.evvenix.module.sns.esports.adapter.OnItemClickListener() {
            @Override
            public void onUserClick(String userId, String roleType) {
                Intent intent;
                try {
                    intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                    intent.putExtra("user_id", userId);
                    ActivityUtil.startActivity(getActivity(), intent);
                } catch (Exception e) {
                    AppLogger.error("wtu_123", "跳转异常====" + e.toString());
                }
            }
        });
        matchListView.setAdapter(listAdapter);

        // Removes the "no earlier data" header left by an earlier empty "old" load. It then loads
        // with direction "old" and isRefreshing false, so onMatchListResult prepends the page
        // instead of clearing the list.
        matchListView.a(new OverScrollListView.b() {
            @Override
            public void a(Object data) {
                matchListView.removeHeaderView(emptyHeaderView);
                isRefreshing = false;
                loadMatchList("old", false);
            }

            @Override
            public void a() {

            }
        });

        // Loads the next page with direction "new". isRefreshing is false, so the result is
        // appended after the existing groups.
        matchListView.a(new OverScrollListView.a() {
            @Override
            public void a() {
                isRefreshing = false;
                loadMatchList("new", false);

            }
        });
        matchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On each idle, a new ScrollPrefetchTask gets todayBtn, the shared matchList and
                // the first and last visible positions. Only the latest task is kept in
                // scrollTask, and that is the only one onDestroy can cancel.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollTask = new ScrollPrefetchTask(todayBtn, matchList, matchListView.getFirstVisiblePosition(), matchListView.getLastVisiblePosition());
                    scrollTask.execute(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // 比赛提醒的设置
        listAdapter.setOnRemindChangeListener(new com.evvenix.module.sns.esports.adapter.OnRemindChangeListener() {

            @Override
            public void onRemindChange(String matchId, boolean isRemind) {
                // 没登录的话就去登录
                if (!ServiceLocator.getInstance().getUserService().isLogin()) {
                    ServiceLocator.getInstance().getLoginService().gotoLogin(getActivity(),
                            0, null,
                            106);
                } else {
                    MobclickAgent.onEvent(getActivity(), "remind");
                    // The all -1 form of updateMatchStatus is the one used everywhere the list is
                    // redrawn without a result from the detail page; onActivityResult is the only
                    // place real status and score values are passed.
                    listAdapter.updateMatchStatus(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("params[if_notice]", isRemind ? "1" : "0");
                    params.put("params[match_id]", matchId);
                    params.put("params[game]", gameCode);
                    listDao.setMatchRemind(params, REQUEST_REMIND);
                }
            }
        });
        // Group and child positions are resolved through the adapter. A null bean is skipped, and
        // any exception is logged. The detail page is opened for a result so that onActivityResult
        // can write the status and score back into the list.
        matchListView.a(new PinnedHeaderListView.a() {

            @Override
            public void a(AdapterView<?> parent, View view, int groupPosition,
                          int childPosition, long id) {
                try {
                    MatchListBean.MatchScheduleListItemBean.Matchbean bean = listAdapter
                            .getMatchBean(groupPosition, childPosition);
                    // 跳转比赛详情
                    if (bean != null) {
                        Intent intent = new Intent(getActivity(), SportDetailActivity.class);
                        intent.putExtra("match_id", bean.getMatch_id());
                        intent.putExtra("ext_game", gameCode);
                        intent.putExtra("status", bean.getStatus());
                        startActivityForResult(intent, REQUEST_MATCH_DETAIL);
                    }
                } catch (Exception e) {
                    AppLogger.error("wtu_123", "跳转异常====" + e.toString());
                }
            }

            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 单独的错误处理视图
     *
     * @param requestError 网络错误
     */
    private void updateEmptyView(boolean requestError) {
        // The adapter is always notified, but the view is only switched when the list is empty.
        // Restoring a non-empty list's visibility is left to onMatchListResult. With requestError
        // set, the error layout stays clickable so its listener can retry; the no-data state turns
        // clicks off. matchList.getData() is assumed to be non-null here.
        listAdapter.notifyDataSetChanged();
        if (matchList == null || matchList.getData().getList().size() <= 0) {
            // 无数据的时候显示对应的视图
            errorLayout.setVisibility(View.VISIBLE);
            matchListView.setVisibility(View.GONE);
            todayBtn.setVisibility(View.GONE);
            if (requestError) {
                // 加载失败,还可以点击
                ((ImageView) mView.findViewById(R.id.match_item_error_img))
                        .setBackgroundResource(R.drawable.empty_icon_5);
                ((TextView) mView.findViewById(R.id.match_item_error_text))
                        .setText("加载失败,请点击屏幕重新加载");
                errorLayout.setClickable(true);
            } else {
                ((TextView) mView.findViewById(R.id.match_item_error_text))
                        .setText("没有相关数据");
                ((ImageView) mView.findViewById(R.id.match_item_error_img))
                        .setBackgroundResource(R.drawable.match_not_error);
                errorLayout.setClickable(false);
            }
        }
    }

    /**
     * 处理赛事,战队,选手的各种控件状态
     */
    private RelativeLayout gridLayout;

    /**
     * Wires the three filter grids to adapters over the shared eventList, teamList and playerList
     * beans. Position 0 in each grid clears that filter to id "0". Choices cascade: picking an
     * event resets team and player, picking a team resets player, and every pick ends in
     * reloadList.
     */
    public void setupFilterGrids() {
        gridLayout = (RelativeLayout) mView.findViewById(R.id.fmi_layout_grid);
        gridLayout.setOnClickListener(this);

        eventText = (TextView) mView.findViewById(R.id.match_item_EventText);
        corpsText = (TextView) mView.findViewById(R.id.match_item_CorpsText);
        playerText = (TextView) mView.findViewById(R.id.match_item_PlayerText);
        // 赛事的初始化
        eventGrid = (GridView) mView.findViewById(R.id.fmi_EventGrid);
        eventAdapter = new MatchFIGridAdapter();
        eventAdapter.setEventList(eventList);
        eventGrid.setAdapter(eventAdapter);
        // 选中赛事后,重置战队和选手,再次请求列表
        eventGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // At position 0 the competition header is hidden and compId goes back to "0". Any
                // other position shows the name truncated to five characters, puts in placeholder
                // images, requests the competition's home data for the follow block, and takes
                // compId from the item.
                eventAdapter.setSelectedPosition(position);
                if (position == 0) {
                    compHeaderLayout.setVisibility(View.GONE);
                    eventText.setText("赛事");
                    compId = "0";
                    headerImg.setImageDrawable(null);
                } else {
                    try {
                        String text = eventList.getData().get(position).getComp_name();
                        // For example, an eight-character name such as "英雄联盟职业联赛" is cut to
                        // "英雄联盟职". A failure while reading the name is swallowed, and the label
                        // keeps its old text.
                        if (text.length() > 5) {
                            text = text.substring(0, 5);
                        }
                        eventText.setText(text);
                    } catch (Exception e) {

                    }
                    // 先显示默认的图片
                    headerImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.macth_index));
                    logoImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.calender_corps_header));
                    // Fetches the competition's home data under REQUEST_HOME. The response fills
                    // the name, logo, follow count and attentionBean in onSuccess.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("params[user_id]",
                            eventList.getData().get(position)
                                    .getUser_id() + "");
                    mainDao.getMatchMainPage(params, REQUEST_HOME, false, requestTag);
                    compId = eventList.getData().get(position)
                            .getComp_id();
                    // An id of "-1" or an empty id is treated as no competition. It becomes "0",
                    // and the header stays hidden.
                    if ("-1".equals(compId) || TextUtils.isEmpty(compId)) {
                        compId = "0";
                        compHeaderLayout.setVisibility(View.GONE);
                    } else {
                        compHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Closes the grid, then clears the team and player choices, because they were
                // fetched for the previous competition. Their lists are emptied in place, and the
                // next time a button is opened they are fetched again with the new compId.
                resetFilter(eventLayout, eventImg, eventView);
                corpsText.setText("战队");
                teamId = "0";

                playerText.setText("选手");
                playerId = "0";
                corpsAdapter.setSelectedPosition(0);
                // 分开置空
                ListResetter resetter = new ListResetter();
                resetter.resetTeamList(teamList);
                corpsAdapter.notifyDataSetChanged();
                resetter.resetPlayerList(playerList);
                playerAdapter.setSelectedPosition(0);
                playerAdapter.notifyDataSetChanged();
                eventAdapter.notifyDataSetChanged();
                // Replaces the whole list with the first page matching the new filter set.
                reloadList();
            }
        });
        corpsGrid = (GridView) mView.findViewById(R.id.fmi_CorpsGrid);
        corpsAdapter = new MatchFIGridAdapter();
        corpsAdapter.setTeamList(teamList);
        corpsGrid.setAdapter(corpsAdapter);
        // 选中战队后,重置选手,再次请求列表
        corpsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears only the team filter. A specific team keeps compId unchanged
                // and only decides whether the competition header shows.
                corpsAdapter.setSelectedPosition(position);
                if (position == 0) {
                    corpsText.setText("战队");
                    teamId = "0";
                } else {
                    try {
                        String text = ((teamList.getData().get(position)).getShort_name());
                        if (text.length() > 5) {
                            text = text.substring(0, 5);
                        }
                        corpsText.setText(text);
                    } catch (Exception e) {

                    }
                    // As with compId, "-1" or an empty id becomes "0", which the list request
                    // treats as no team filter.
                    teamId = teamList.getData().get(position).getId();

                    if ("-1".equals(teamId) || TextUtils.isEmpty(teamId)) {
                        teamId = "0";
                    }

                    // 选中了具体赛事时才显示头部
                    if ("-1".equals(compId) || TextUtils.isEmpty(compId) || "0".equals(compId)) {
                        compHeaderLayout.setVisibility(View.GONE);
                    } else {
                        compHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }
                resetFilter(corpsLayout, corpsImg, corpsView);
                playerText.setText("选手");
                playerId = "0";
                // The player list is emptied because it was fetched for the previous team, which
                // the player request passes as params[team_id].
                ListResetter resetter = new ListResetter();
                resetter.resetPlayerList(playerList);
                playerAdapter.setSelectedPosition(0);
                playerAdapter.notifyDataSetChanged();
                corpsAdapter.notifyDataSetChanged();
                reloadList();
            }
        });
        playerGrid = (GridView) mView.findViewById(R.id.fmi_PlayerGrid);
        playerAdapter = new MatchFIGridAdapter();
        playerAdapter.setPlayerList(playerList);
        playerGrid.setAdapter(playerAdapter);
        // 选中选手后,再次请求列表
        playerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a player clears nothing else. The player id is normalised the same way,
                // and the list is reloaded with all three ids.
                playerAdapter.setSelectedPosition(position);
                if (position == 0) {
                    playerText.setText("选手");
                    playerId = "0";
                } else {
                    try {
                        String text = (playerList.getData().get(position)
                                .getName());
                        if (text.length() > 5) {
                            text = text.substring(0, 5);
                        }
                        playerText.setText(text);
                    } catch (Exception e) {

                    }
                    playerId = playerList.getData().get(position).getId();
                    if ("-1".equals(playerId) || TextUtils.isEmpty(playerId)) {
                        playerId = "0";
                    }

                    if ("-1".equals(compId) || TextUtils.isEmpty(compId) || "0".equals(compId)) {
                        compHeaderLayout.setVisibility(View.GONE);
                    } else {
                        compHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }
                resetFilter(playerLayout, playerImg, playerView);
                playerAdapter.notifyDataSetChanged();
                reloadList();
            }
        });
    }

    /**
     * isRefreshing makes onMatchListResult clear the old groups before adding the new page. The
     * empty lastTime makes loadMatchList send "0", and that first-page value also triggers the
     * scroll to today's match.
     */
    private void reloadList() {
        isRefreshing = true;
        lastTime = "";
        loadMatchList("new", false);
    }

    private ImageView headerImg;
    private RelativeLayout compHeaderLayout;

    /**
     * 关注相关的控件
     */
    private TextView focusButton;

    private TextView focusCountText;

    private TextView nameText;

    private CircleImageView logoImg;

    /**
     * While logged out, a follow only flips the local AttentionCache entry and the displayed
     * count. While logged in, the server is asked, and the UI changes only when REQUEST_FOCUS
     * succeeds. Nothing is toggled locally until attentionBean has been built from REQUEST_HOME
     * data.
     */
    private void bindAttentionViews() {
        logoImg = (CircleImageView) mView.findViewById(R.id.match_item_Log);
        nameText = (TextView) mView.findViewById(R.id.match_item_name);
        focusCountText = (TextView) mView.findViewById(R.id.match_item_Number);
        focusButton = (TextView) mView.findViewById(R.id.match_item_concern);
        focusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ServiceLocator.getInstance().getUserService().isLogin()) {
                    // 未登录时只修改本地缓存
                    if (attentionBean != null) {
                        // 取反
                        isFocused = !isFocused;
                        if (isFocused) {// true,代表关注了
                            attentionBean.setIs_focus(1);
                            // If AttentionCache.save fails, the toggle is reverted and the count
                            // stays as it was. Unfollowing deletes the entry by user id without
                            // checking the result.
                            if (AttentionCache.save(attentionBean)) {
                                focusButton.setText("已关注");
                                focusCount++;
                                focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                            } else {
                                // 插入错误
                                isFocused = false;
                                ToastUtil.show(getActivity(), "关注失败");
                            }
                        } else {
                            focusButton.setText("关注");
                            focusCount--;
                            focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                            AttentionCache.delete(attentionBean.getUser_id());
                        }
                        // The count is clamped so that an unfollow at a count of 0 shows "0人关注"
                        // rather than "-1人关注".
                        if (focusCount < 0) {
                            focusCount = 0;
                        }
                        focusCountText.setText(focusCount + "人关注");
                    }
                    // Broadcasts event type 2, the type onMatchStausChanged handles as a follow
                    // change. skipStatusSync is not set on this path.
                    EventTracker.getInstance().notifyStatusChanged(2,
                            gameCode, compId);
                    if (isFocused) {
                        ToastUtil.show(
                                getActivity(),
                                "关注成功，你将在动态关注列表看到" + attentionBean.getName()
                                        + "的相关动态");
                    }

                } else {// 已登录时请求接口进行关注
                    // mainDao is created here on demand in case initRequests has not yet run.
                    if (mainDao == null) {
                        mainDao = new MatchMainHttpDao();
                        mainDao.setListener(MatchFragment_Item.this);
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("params[user_id]", userId + "");
                    params.put("params[type]", "" + 2);
                    // The request asks for the opposite of the current state: "0" unfollows when
                    // isFocused is true, and "1" follows otherwise.
                    params.put("params[if_focus]", isFocused ? "0"
                            : "1");
                    mainDao.setFocusState(params, REQUEST_FOCUS);
                }
            }
        });
    }

    /**
     * The three filter beans are created only when null, so repeated calls keep the same objects
     * the grid adapters hold and ListResetter resets their contents. matchList, however, is always
     * replaced with a new empty bean.
     */
    public void resetData() {
        ListResetter resetter = new ListResetter();

        if (eventList == null) {
            eventList = new MatchEventListBean();
            eventList.setData(new ArrayList<MatchEventListBean.MatchEventListItemBean>());
        }
        resetter.resetEventList(eventList);
        if (teamList == null) {
            teamList = new MatchTeamListBean();
            teamList.setData(new ArrayList<MatchTeamListBean.MatchTeamListItemBean>());
        }
        resetter.resetTeamList(teamList);
        if (playerList == null) {
            playerList = new MatchPlayerListBean();
            playerList.setData(new ArrayList<MatchPlayerListBean.MatchPlayerListItemBean>());
        }
        resetter.resetPlayerList(playerList);
        MatchListBean dataListBean = new MatchListBean();
        matchList = dataListBean;
        matchList.setData(new MatchListBean.MatchScheduleListDataBean());
        matchList.getData().setList(new ArrayList<MatchListBean.MatchScheduleListItemBean>());
    }

    /**
     * 点击三个按钮进行数据的请求
     */
    public String requestTag = "MatchFragment_Item";
    // 获取比赛分类
    protected final int REQUEST_EVENT_LIST = 102;
    // 获取战队列表
    protected final int REQUEST_TEAM_LIST = 101;
    // 获取选手列表
    protected final int REQUEST_PLAYER_LIST = 103;
    // 获取赛程列表
    protected final int REQUEST_MATCH_LIST = 104;
    // 设置比赛提醒
    protected final int REQUEST_REMIND = 105;
    /**
     * Request code for the competition's home data, which fills the header and follow block. The
     * REQUEST_* values are the taskId that onSuccess and onError switch on.
     */
    protected final int REQUEST_HOME = 106;
    // 关注,或者取消关注
    protected final int REQUEST_FOCUS = 107;
    /**
     * Filter option lists shared with the grid adapters. They are refilled in place in onSuccess,
     * never replaced, so the adapters keep seeing the current data.
     */
    private MatchEventListBean eventList;
    private MatchTeamListBean teamList;
    private MatchPlayerListBean playerList;

    @Override
    public void onClick(View v) {
        // Tapping the button of the open filter closes it. Otherwise a fresh option list is
        // requested with the loading indicator, and the grid opens at once and fills when
        // onSuccess refills the bean.
        if (v.getId() == R.id.match_event_layout) {// 比赛分类
            if (selectedFilter == FILTER_EVENT) {
                resetFilter(eventLayout, eventImg, eventView);
            } else {
                MobclickAgent.onEvent(getActivity(), "matchScreen");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("params[game]", gameCode);
                listDao.getMatchCataList(params, REQUEST_EVENT_LIST, true);
                selectedFilter = FILTER_EVENT;
                selectFilter(eventLayout, eventImg, eventGrid, eventView);
            }
        } else if (v.getId() == R.id.match_Corps_layout) {// 战队
            if (selectedFilter == FILTER_CORPS) {
                resetFilter(corpsLayout, corpsImg, corpsView);
            } else {
                MobclickAgent.onEvent(getActivity(), "teamScreen");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("params[game]", gameCode);
                // Teams are filtered by the chosen competition. Players below are filtered by both
                // competition and team, so each list narrows by the choices already made.
                params.put("params[competition_id]", compId);
                listDao.getMatchTeamList(params, REQUEST_TEAM_LIST, true);
                selectedFilter = FILTER_CORPS;
                selectFilter(corpsLayout, corpsImg, corpsGrid, corpsView);
            }
        } else if (v.getId() == R.id.match_Player_layout) {// 选手
            if (selectedFilter == FILTER_PLAYER) {
                resetFilter(playerLayout, playerImg, playerView);
            } else {
                MobclickAgent.onEvent(getActivity(), "playerScreen");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("params[game]", gameCode);
                params.put("params[competition_id]", compId);
                params.put("params[team_id]", teamId);
                listDao.getMatchPlayerList(params, REQUEST_PLAYER_LIST, true);
                selectedFilter = FILTER_PLAYER;
                selectFilter(playerLayout, playerImg, playerGrid, playerView);
            }
        } else if (v.getId() == R.id.fmi_layout_grid) {
            // 点击遮罩层隐藏筛选区域
            selectedFilter = FILTER_NONE;
            gridLayout.setVisibility(View.GONE);
            eventImg.setBackgroundResource(R.drawable.match_title_d);
            corpsImg.setBackgroundResource(R.drawable.match_title_d);
            playerImg.setBackgroundResource(R.drawable.match_title_d);
            eventLayout.setBackgroundResource(R.color.b_4);
            corpsLayout.setBackgroundResource(R.color.b_4);
            playerLayout.setBackgroundResource(R.color.b_4);
        }
    }

    /**
     * Clears selectedFilter whichever filter the arguments name, restores the given button's
     * colours, and hides the whole grid area. Null arguments are skipped, but gridLayout must
     * already be bound by setupFilterGrids.
     */
    private void resetFilter(RelativeLayout layout, ImageView image, View view) {
        selectedFilter = FILTER_NONE;
        if (image != null) {
            image.setBackgroundResource(R.drawable.match_title_d);
        }
        if (layout != null) {
            layout.setBackgroundResource(R.color.b_4);
        }
        if (view != null) {
            view.setBackgroundResource(R.color.l_1);
        }
        gridLayout.setVisibility(View.GONE);
    }

    /**
     * Highlights one button, its arrow and its underline, and shows only the given grid, so at
     * most one grid is visible at a time. Null arguments only skip their own highlight.
     */
    private void selectFilter(RelativeLayout layout, ImageView image, GridView view1,
                              View view2) {
        // 先将赛事,战队,选手均置灰,再将对应的选区选中
        eventLayout.setBackgroundResource(R.color.b_4);
        corpsLayout.setBackgroundResource(R.color.b_4);
        playerLayout.setBackgroundResource(R.color.b_4);

        eventImg.setBackgroundResource(R.drawable.match_title_d);
        corpsImg.setBackgroundResource(R.drawable.match_title_d);
        playerImg.setBackgroundResource(R.drawable.match_title_d);

        if (image != null) {
            image.setBackgroundResource(R.drawable.match_title_p);
        }
        // 所有GridView设置为GONE,将当前要显示的设置为显示
        eventGrid.setVisibility(View.GONE);
        corpsGrid.setVisibility(View.GONE);
        playerGrid.setVisibility(View.GONE);
        if (view1 != null) {
            view1.setVisibility(View.VISIBLE);
        }

        if (layout != null) {
            layout.setBackgroundResource(R.color.b_7);
        }
        gridLayout.setVisibility(View.VISIBLE);
        eventView.setBackgroundResource(R.color.l_1);
        corpsView.setBackgroundResource(R.color.l_1);
        playerView.setBackgroundResource(R.color.l_1);
        if (view2 != null) {
            view2.setBackgroundResource(R.color.b_7);
        }
    }

    /**
     * 赛程列表相应的几个变量
     */
    // 为true时,收到数据先清空列表
    private boolean isRefreshing = false;
    // 数据获取的方向
    public final String DIRECTION_OLD = "old";
    /**
     * Sent as params[direction]. onMatchListResult compares these values with the direction the
     * response echoes back to decide whether to prepend or append.
     */
    public final String DIRECTION_NEW = "new";
    /**
     * Paging cursor. An empty value means start over, which loadMatchList sends as "0". The three
     * ids use "0" for no filter.
     */
    private String lastTime = "";
    private String playerId = "0";
    private String compId = "0";
    private String teamId = "0";

    /**
     * Derives the lastTime cursor from the groups already loaded and sends it with the three
     * filter ids. Direction "old" uses the first match of the first group, or of the second group
     * if the first has no matches. "new" uses the last match of the last non-empty group. For
     * example, groups [t1, t2] and [t3] give t1 for "old" and t3 for "new". An empty list or any
     * exception falls back to "0".
     */
    public void loadMatchList(String direction, boolean showLoading) {
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = "0";
        } else {
            try {
                if (matchList == null
                        || matchList.getData().getList() == null
                        || matchList.getData().getList()
                        .size() == 0) {
                    lastTime = "0";
                } else {
                    if (DIRECTION_OLD.equals(direction)) {
                        // 向前加载,取第一场比赛的时间
                        if (matchList.getData().getList().get(0).getMatch().size() > 0) {
                            lastTime = (matchList.getData().getList().get(0)).getMatch().get(0).getTimestamp();
                        } else {
                            lastTime = (matchList.getData().getList().get(1)).getMatch().get(0).getTimestamp();
                        }
                    } else {
                        // 向后加载,取最后一场比赛的时间
                        int groupPosition = matchList.getData().getList().size() - 1;
                        if (matchList.getData().getList().get(groupPosition).getMatch().size() <= 0) {
                            groupPosition -= 1;
                        }
                        int childGroupPosition = matchList.getData().getList().get(groupPosition)
                                .getMatch().size() - 1;
                        lastTime = (matchList.getData().getList().get(groupPosition)).getMatch().get(childGroupPosition).getTimestamp();
                    }
                }
            } catch (Exception e) {
                AppLogger.error("wtu_895", "异常==cccc===" + e.toString());
                lastTime = "0";
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[competition_id]", compId);
        params.put("params[player_id]", playerId);
        params.put("params[team_id]", teamId);
        params.put("params[game]", gameCode);
        params.put("params[direction]", direction);
        params.put("params[last_time]", lastTime);
        // listDao is created on demand so a load works even if initRequests has not run yet.
        if (listDao == null) {
            listDao = new MatchListHttpDao();
            listDao.setListener(this);
        }
        // The request carries requestTag so that onDestroyView can cancel it. showLoading is
        // passed straight through to the DAO.
        listDao.getMatchList(params, REQUEST_MATCH_LIST, showLoading, requestTag);
    }

    @Override
    public void onStart(int taskId) {

    }

    // 自己发出的状态变化,跳过一次同步
    private boolean skipStatusSync = false;

    /**
     * Every response first hides the loading layout and shows the list. A null response gets a
     * per-task fallback; otherwise the response is cast to the bean type for its taskId. Any
     * exception is only printed, so a bad response can leave the UI partly updated.
     */
    @Override
    public void onSuccess(int taskId, BaseBean response) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        matchListView.setVisibility(View.VISIBLE);
        matchListView.b();
        matchListView.e();
        if (response == null) {
            switch (taskId) {
                case REQUEST_MATCH_LIST:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    updateEmptyView(false);
                    break;
                case REQUEST_HOME:// 头部布局
                    nameText.setText("");
                    ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.GONE);
                    break;
                case REQUEST_FOCUS:
                    showFocusError();
                    break;
                default:
                    break;
            }
            return;
        } else {
            try {
                switch (taskId) {
                    // Resets the team list, then appends the new response, so each fetch replaces
                    // the earlier options instead of adding to them. The event and player cases
                    // below follow the same pattern.
                    case REQUEST_TEAM_LIST:
                        ListResetter resetter = new ListResetter();
                        resetter.resetTeamList(teamList);
                        MatchTeamListBean clistBean = (MatchTeamListBean) response;
                        teamList.getData().addAll(clistBean.getData());
                        corpsAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_EVENT_LIST:
                        resetter = new ListResetter();
                        resetter.resetEventList(eventList);
                        MatchEventListBean vlistBean = (MatchEventListBean) response;
                        eventList.getData().addAll(vlistBean.getData());
                        eventAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_PLAYER_LIST:
                        resetter = new ListResetter();
                        resetter.resetPlayerList(playerList);
                        MatchPlayerListBean plistBean = (MatchPlayerListBean) response;
                        playerList.getData().addAll(plistBean.getData());
                        playerAdapter.notifyDataSetChanged();
                        break;
                    case REQUEST_MATCH_LIST:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        onMatchListResult(response);
                        break;
                    case REQUEST_REMIND:
                        onRemindResult(response);
                        break;
                    // The server's follow count is raised by one when the user id is already in
                    // AttentionCache. attentionBean is rebuilt from this data for logged-out
                    // follows, and userId is kept for the header click and the focus request. The
                    // game logo and name are copied only when the games list is non-empty.
                    case REQUEST_HOME:
                        HomeBean homeBean = (HomeBean) response;
                        // 首页数据返回,显示关注块布局
                        ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.VISIBLE);
                        focusCount = homeBean.getData().getFocus();
                        nameText.setText(homeBean.getData().getName());
                        isFocused = AttentionCache.contains(homeBean.getData().getUser_id() + "");
                        if (isFocused) {
                            focusButton.setText("已关注");
                            focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                            focusCount++;
                        } else {
                            focusButton.setText("关注");
                            focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                        }
                        focusCountText.setText(focusCount + "人关注");
                        if (!TextUtils.isEmpty(homeBean.getData().getLogo())) {
                            AppImageLoader.getInstance().display(homeBean.getData().getLogo(), logoImg);
                        }

                        if (attentionBean == null) {
                            attentionBean = new AttentionDataBean();
                        }
                        attentionBean.setFocus_id(homeBean.getData().getFocus() + "");
                        attentionBean.setGame(gameCode);
                        attentionBean.setName(homeBean.getData().getName());
                        attentionBean.setRole_type(homeBean.getData().getRole_type() + "");
                        attentionBean.setLogo(homeBean.getData().getLogo());
                        attentionBean.setIs_focus(isFocused ? 0 : 1);
                        attentionBean.setUser_id(homeBean.getData().getUser_id() + "");
                        if (homeBean.getData().getGames().size() > 0) {
                            attentionBean.setGame_logo(homeBean.getData().getGames().get(0).getGame_logo());
                            attentionBean.setGame_name(homeBean.getData().getGames().get(0).getGame_name());
                        }
                        userId = homeBean.getData().getUser_id();
                        break;
                    case REQUEST_FOCUS:
                        // skipStatusSync is set before the broadcast so that the next
                        // onMatchStausChanged call is skipped once instead of reloading this page.
                        skipStatusSync = true;
                        EventTracker.getInstance().notifyStatusChanged(2,
                                gameCode, compId);
                        FocusBean focusBean = (FocusBean) response;
                        // Success needs both code "200" and isSuccess. Only then are isFocused,
                        // the count and the button flipped, and the cache synced from the first
                        // role_list entry. On failure isFocused is unchanged, so the toast names
                        // the action that was attempted.
                        if ("200".equals(focusBean.getCode()) && focusBean.getData().isSuccess()) {
                            isFocused = !isFocused;
                            if (!isFocused) {
                                focusButton.setText("关注");
                                focusCount--;
                                focusCountText.setText(focusCount + "人关注");
                                focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                            } else {
                                focusButton.setText("已关注");
                                focusCount++;
                                focusCountText.setText(focusCount + "人关注");
                                focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                            }
                            if (focusBean != null
                                    && focusBean.getData().getRole_list().size() > 0 &&
                                    isFocused) {
                                ToastUtil.show(getActivity(), "关注成功，你将在动态关注列表看到"
                                        + focusBean.getData().getRole_list().get(0).getName() + "的相关动态");
                            }
                            AppLogger.info("wtu_关注", "关注或者取消关注成功");
                            // 同步本地关注缓存
                            if (isFocused) {
                                if (focusBean.getData().getRole_list().size() > 0) {
                                    AttentionCache.save(focusBean.getData().getRole_list().get(0));
                                }
                            } else {
                                if (focusBean.getData().getRole_list().size() > 0) {
                                    AttentionCache.delete(focusBean.getData().getRole_list().get(0).getUser_id());
                                }
                            }
                        } else {
                            if (isFocused) {
                                ToastUtil.show(getActivity(), "取消关注失败");
                            } else {
                                ToastUtil.show(getActivity(), "关注失败");
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built from REQUEST_HOME data and saved to or deleted from AttentionCache when a logged-out
     * user toggles follow. It stays null until the first home response.
     */
    private AttentionDataBean attentionBean;

    /**
     * Competition user id from the last home response, sent as params[user_id] in focus requests
     * and passed to the competition page.
     */
    private String userId;

    /**
     * Only the match list, home and focus requests are handled. A list error shows the retry view
     * through updateEmptyView(true), and only when no groups are loaded; existing data stays on
     * screen.
     */
    @Override
    public void onError(VolleyError volleyError, int taskId) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        matchListView.setVisibility(View.VISIBLE);
        switch (taskId) {
            case REQUEST_MATCH_LIST:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                matchListView.b();
                matchListView.e();
                matchListView.f();
                updateEmptyView(true);
                break;
            case REQUEST_HOME:
                nameText.setText("");
                ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.GONE);
                break;
            case REQUEST_FOCUS:
                showFocusError();
                break;
            default:
                break;
        }
    }

    private matchListViewAdapter listAdapter;

    /**
     * Sets skipStatusSync before broadcasting event type 5 for this match. Then every group is
     * searched for the match id and its is_notice flag is set to match the parsed result. The
     * break ends only the current group's scan.
     */
    private void onRemindResult(BaseBean response) {
        boolean isRemind = MatchRemindHelper.parseRemindResult(response, getActivity());
        String matchId = ((MatchRemindbBean) response).getData().getMatch_id();
        skipStatusSync = true;
        EventTracker.getInstance().notifyStatusChanged(5, gameCode, matchId);
        // 同步修改列表数据
        if (matchList != null && matchList.getData().getList().size() > 0
                && !TextUtils.isEmpty(matchId)) {
            for (int i = 0; i < matchList.getData().getList().size(); i++) {
                for (int j = 0; j < matchList.getData().getList().get(i)
                        .getMatch().size(); j++) {
                    if (matchId.equals(matchList.getData().getList()
                            .get(i).getMatch().get(j).getMatch_id())) {
                        if (isRemind) {
                            matchList.getData().getList().get(i)
                                    .getMatch().get(j).setIs_notice(1);
                        } else {
                            matchList.getData().getList().get(i)
                                    .getMatch().get(j).setIs_notice(0);
                        }
                        break;
                    }
                }
            }
        }
        listAdapter.updateMatchStatus(-1, -1, -1, -1);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * isFocused has not been flipped yet, so true means the failed request was an unfollow.
     */
    private void showFocusError() {
        if (isFocused) {
            ToastUtil.show(getActivity(), "取消关注失败");
        } else {
            ToastUtil.show(getActivity(), "关注失败");
        }
    }

    /**
     * Follow count and state as shown in the block. When logged in, they change only after a
     * successful REQUEST_FOCUS.
     */
    private int focusCount = 0;
    private boolean isFocused = false;

    /**
     * Groups of matches, oldest first: "old" pages are inserted at the front and "new" pages at
     * the end.
     */
    private MatchListBean matchList;

    private void onMatchListResult(BaseBean response) {
        MatchListBean listBean;
        // On a refresh the old groups are cleared before the merge. The flag is then turned off so
        // that later pages append.
        if (isRefreshing) {
            matchList.getData().getList().clear();
        }
        isRefreshing = false;
        listBean = (MatchListBean) response;
        if (listBean != null && listBean.getData() != null
                && listBean.getData().getList() != null) {
            // With no groups in either the response or the local list, the no-data view is shown.
            // An empty response on top of existing data marks the end instead: for "new" the
            // footer text changes, and otherwise a "no earlier data" header is added.
            if (listBean.getData().getList().size() <= 0 &&
                    matchList.getData().getList().size() <= 0) {
                // 无数据
                updateEmptyView(false);
            } else if (listBean.getData().getList().size() <= 0) {
                // 再次加载时获取不到数据
                if (DIRECTION_NEW.equals(listBean.getData().getDirection()) && listFooterView != null) {
                    ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("真的已经到底啦!");
                } else {
                    emptyHeaderView = View.inflate(getActivity(), R.layout.match_item_listheader, null);
                    matchListView.addHeaderView(emptyHeaderView);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
                matchListView.setVisibility(View.VISIBLE);
                if (DIRECTION_OLD.equals(listBean.getData().getDirection())) {
                    // 向前加载的数据插到前面,并保持当前位置
                    int position = listBean.getData().getList().size();
                    for (int i = 0; i < listBean.getData().getList().size(); i++) {
                        position += listBean.getData().getList().get(i).getMatch().size();
                    }
                    matchList.getData().getList().addAll(0, listBean.getData().getList());
                    listAdapter.updateMatchStatus(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();
                    matchListView.setSelection(position <= 0 ? 0 : position);
                } else {
                    matchList.getData().getList().addAll(listBean.getData().getList());
                    if (!listBean.getData().getList().isEmpty()) {
                        matchListView.a(true);
                        if (listFooterView != null && matchListView.getFooterViewsCount() == 0) {
                            ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("点击加载更多");
                        }

                    } else {
                        matchListView.a(false);
                        if (listFooterView != null && matchListView.getFooterViewsCount() != 0) {
                            ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("真的已经到底啦!");
                        }
                    }
                    listAdapter.updateMatchStatus(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();
                    // 首次加载时滚动到当前比赛
                    if ("0".equals(lastTime) || TextUtils.isEmpty(lastTime)) {
                        scrollToCurrentMatch(listBean.getData().getList());
                    }
                }
            }
        } else {
            // A response without data or a group list is treated as a failed request, which
            // enables the retry view.
            updateEmptyView(true);
        }
    }

    /**
     * 其他页面的关注或提醒状态变化时同步本页面
     */
    @Override
    public void onMatchStausChanged(int eventType, String values, String userId) {
        // The first notification after the fragment's own follow or remind change only clears
        // skipStatusSync. Otherwise the sync is skipped while a top activity whose class name
        // contains "MainActivity" is in front. A failure of that check is only logged.
        try {
            if (skipStatusSync) {
                skipStatusSync = false;
            } else {
                try {
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                    String className = cn.getClassName();
                    if (className.indexOf("MainActivity") > 0) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("异常", "e===" + e.toString());
                }
                if (this != null && isAdded()) {
                    // Only the part of values before the first comma is compared with gameCode.
                    // For example, "g1,123" gives "g1". Type 2 re-fetches the home data for the
                    // given user id, and type 5 reloads the list from the first page.
                    String gameDoubleCode = values.split(",")[0];
                    if (gameCode.equals(gameDoubleCode)) {
                        switch (eventType) {
                            case 2:// 关注
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("params[user_id]", userId);
                                mainDao.getMatchMainPage(params, REQUEST_HOME, false, requestTag);
                                break;
                            case 5:// 提醒
                                isRefreshing = true;
                                lastTime = "";
                                loadMatchList("new", false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("wtu", "同步异常");
        }
    }

    private MatchMainHttpDao mainDao;
    private RelativeLayout errorLayout;

    /**
     * Unregisters from EventTracker and cancels the latest scroll task only while it is running;
     * pending or finished tasks are left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventTracker.getInstance().unregister(this);
        if (scrollTask != null) {
            if (scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                scrollTask.cancel(true);
            }
        }
    }


    /**
     * Only an OK result from the detail page is applied. Missing status and score extras default
     * to 0, and a missing or non-numeric match_id leaves mid at -1 before the values go to the
     * adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // 从详情返回,更新比赛状态和比分
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MATCH_DETAIL) {
            int status = data.getIntExtra("status", 0);
            int leftScore = data.getIntExtra("left_score", 0);
            int rightScore = data.getIntExtra("right_score", 0);
            String matchId = data.getStringExtra("match_id");
            int mid = -1;
            try {
                if (!TextUtils.isEmpty(matchId)) {
                    mid = Integer.parseInt(matchId);
                }
            } catch (Exception e) {
                Log.e("详情", "异常===" + e.toString());
            }
            listAdapter.updateMatchStatus(status, leftScore, rightScore, mid);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a detail result delivered in an Intent from outside, without the request and result
     * code checks that onActivityResult makes. data must be non-null.
     */
    public void applyMatchResult(Intent data) {
        int status = data.getIntExtra("status", 0);
        int leftScore = data.getIntExtra("left_score", 0);
        int rightScore = data.getIntExtra("right_score", 0);
        String matchId = data.getStringExtra("match_id");
        int mid = -1;
        try {
            if (!TextUtils.isEmpty(matchId)) {
                mid = Integer.parseInt(matchId);
            }
        } catch (Exception e) {
            Log.e("详情", "异常===" + e.toString());
        }
        listAdapter.updateMatchStatus(status, leftScore, rightScore, mid);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Passes requestTag to both DAOs, the same tag attached to the list and home requests made by
     * this instance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listDao != null) {
            listDao.onDestroy(requestTag);
        }
        if (mainDao != null) {
            mainDao.cancelNetWorkRequest(requestTag);
        }
    }

    private MatchListHttpDao listDao = null;

    private ScrollPrefetchTask scrollTask;

    /**
     * 页面切换时收起筛选区域
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            gridLayout.setVisibility(View.GONE);
            eventImg.setBackgroundResource(R.drawable.match_title_d);
            corpsImg.setBackgroundResource(R.drawable.match_title_d);
            playerImg.setBackgroundResource(R.drawable.match_title_d);
        } catch (Exception e) {

        }
    }

    /**
     * 没有缓存时重新加载
     **/
    public void refreshIfStale() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[competition_id]", "0");
        params.put("params[player_id]", "0");
        params.put("params[team_id]", "0");
        params.put("params[game]", gameCode);
        params.put("params[direction]", "new");
        params.put("params[last_time]", "0");
        String api = "competition.matchlist";
        params.put("api", api);
        ApiUtil.getCacheTime(params.get("api")).intValue();
        String signature = EsportsLoginChecker.buildCacheKey(params);//获取请求的签名
        String response = NetworkCache.get(signature, 120, getContext());//读取缓存
        if (TextUtils.isEmpty(response)) {
            isRefreshing = true;
            lastTime = "";
            loadMatchList("new", false);
        }
    }

    /**
     * 从服务器再次加载数据
     **/
    public void reloadFromServer() {
        matchListView.removeHeaderView(emptyHeaderView);
        isRefreshing = true;
        lastTime = "";
        loadingDialog.show();
        loadMatchList("new", false);
    }

    /**
     * Inflated anew each time an "old" load returns nothing. It is removed on the next pull for
     * older matches and in reloadFromServer.
     */
    private View emptyHeaderView;
}
