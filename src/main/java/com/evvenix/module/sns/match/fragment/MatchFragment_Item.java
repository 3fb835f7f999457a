/*
 * Shows one game's match schedule as a sectioned list with pull-to-refresh and load-more, plus
 * three filter tabs (competition, team, player) whose option grids narrow the list, a header card
 * for the chosen competition's account with a follow button, and a button that jumps to the next
 * match. Views are built in onCreateView, and loadData creates the HTTP DAOs and placeholder
 * beans. Every response comes back through onSuccess or onError, routed by its request code.
 * Paging is driven by loadMatchList, which derives a timestamp cursor from the ends of matchList,
 * and handleMatchListResult merges each page into that same object. The selected filter ids,
 * lastTimestamp and isReloading are shared by the click handlers, the paging code and the response
 * handlers. Follow and remind changes are broadcast through MatchStatusManager so other listeners
 * can refresh, and ignoreStatusChange lets this instance skip its own echo.
 */
package com.evvenix.module.sns.match.fragment;

import android.app.Activity;
import android.app.ActivityManager;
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

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.cache.CacheDao;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.ApiEndpoints;
import com.evvenix.module.sns.helper.FragmentDataLoader;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.MatchFilterInserter;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.helper.RequestUtils;
import com.evvenix.module.sns.helper.TodayScrollTask;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.homepage.bean.FocusBean;
import com.evvenix.module.sns.homepage.bean.HomeBean;
import com.evvenix.module.sns.homepage.bean.MatchPlayerListBean;
import com.evvenix.module.sns.homepage.bean.MatchTeamListBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.match.adapter.MatchFIGridAdapter;
import com.evvenix.module.sns.match.adapter.matchListViewAdapter;
import com.evvenix.module.sns.match.bean.MatchEventListBean;
import com.evvenix.module.sns.match.bean.MatchListBean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.match.dao.MatchListHttpDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.CacheTtlConfig;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pinnedheaderlistview.OverScrollListView;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click handler for the three tabs and the grid backdrop, as a MatchStatusManager
 * listener, and as the response listener for both DAOs, which call back into onSuccess and
 * onError.
 */
public class MatchFragment_Item extends BaseFragment implements View.OnClickListener, MatchStatusManager.MatchStatusListener, ResponseListener {
    /**
     * Compared case-insensitively against gameKey in onPause and onResume to pick the analytics
     * page name; a gameKey matching none of them logs no page.
     */
    public static final String GAME_NAME_CLASH_ROYALE = "皇室战争";
    public static final String GAME_NAME_DNF = "DNF";
    public static final String GAME_NAME_LOL = "英雄联盟";
    public static final String GAME_NAME_CF = "穿越火线";
    public static final String GAME_NAME_WZRY = "王者荣耀";
    public static final String GAME_NAME_DOTA2 = "DOTA2";
    public static final String GAME_NAME_HEARTHSTONE = "炉石传说";
    /**
     * The current time is appended in loadData so this instance's tagged requests can be cancelled
     * in onDestroyView without touching other instances. Each call to loadData appends another
     * timestamp.
     */
    public String requestTag = "MatchFragment_Item";
    /**
     * Sent as params[direction]. An "old" page is prepended in front of the loaded sections, and a
     * "new" page is appended after them.
     */
    public final String DIRECTION_OLD = "old";
    public final String DIRECTION_NEW = "new";
    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    public static String MGAMENAME_KEY = "MGAMENAME";
    public static String GAME_NAME_KEY = "GAME_NAME";
    /**
     * Passed to startActivityForResult when a schedule row is opened; onActivityResult acts only
     * on results carrying this code.
     */
    public static int REQUEST_MATCH_DETAIL = 300;
    /**
     * Request codes passed to every DAO call; onSuccess and onError switch on them to decide which
     * views and beans to update.
     */
    protected final int REQUEST_TEAMS = 101;
    protected final int REQUEST_EVENTS = 102;
    protected final int REQUEST_PLAYERS = 103;
    protected final int REQUEST_MATCHES = 104;
    protected final int REQUEST_REMIND = 105;
    protected final int REQUEST_USER_HOME = 106;
    protected final int REQUEST_FOCUS = 107;
    /**
     * Records which tab's grid is open. onClick uses it so a second click on the open tab closes
     * the grid instead of fetching the options again.
     */
    private final int FILTER_NONE = 0;
    private final int FILTER_EVENT = 1;
    private final int FILTER_CORPS = 2;
    private final int FILTER_PLAYER = 3;
    private RelativeLayout eventLayout;
    private RelativeLayout corpsLayout;
    private RelativeLayout playerLayout;
    private ImageView eventImg;
    private ImageView corpsImg;
    private ImageView playerImg;
    private int filterState = FILTER_NONE;
    private RelativeLayout headerLayout;
    private ImageView headerImg;
    private ImageView todayButton;
    private RelativeLayout gridLayout;
    private TextView eventText;
    private TextView corpsText;
    private TextView playerText;
    private GridView eventGrid;
    private GridView corpsGrid;
    private GridView playerGrid;
    public String gameName = "";
    /**
     * "0" means no filter for that dimension. All three ids are sent with every schedule request,
     * and "-1" or empty ids from the server are normalized to "0".
     */
    private String selectedPlayerId = "0";
    private String selectedCompId = "0";
    private String selectedTeamId = "0";
    private LoadingDialog loadingDialog;
    private MatchListHttpDao listDao = null;

    /**
     * Option beans shared with the grid adapters, so in-place changes show after
     * notifyDataSetChanged. The grid click handlers treat position 0 as the no-filter entry.
     */
    private MatchEventListBean eventList;
    private MatchTeamListBean teamList;
    private MatchPlayerListBean playerList;

    private MatchFIGridAdapter eventGridAdapter;
    private MatchFIGridAdapter corpsGridAdapter;
    private MatchFIGridAdapter playerGridAdapter;

    private RelativeLayout globalLoading;
    private RelativeLayout errorLayout;

    private PinnedHeaderListView listView;
    private matchListViewAdapter listAdapter;
    /**
     * Holds the schedule as a list of sections, each with its own match list. Pages are merged
     * into this object in place rather than replacing it.
     */
    private MatchListBean matchList;
    private View listHeaderView;
    private View listFooterView;
    private View eventView;
    private View corpsView;
    private View playerView;
    /**
     * Added as a list header when an "old" page comes back empty while data is already shown. It
     * is removed before the next pull-to-refresh and in resetAndReload.
     */
    private View noDataHeaderView;

    /**
     * Paging cursor sent as params[last_time]. When it is empty, loadMatchList sends "0", meaning
     * start from scratch; otherwise the cursor is recomputed from the list ends.
     */
    private String lastTimestamp = "";

    private CircleImageView teamLogo;
    private TextView nameText;
    private TextView fansCountText;
    private TextView focusButton;
    /**
     * Follow state of the header account. focusCount feeds the "人关注" label and is clamped at zero
     * only in the logged-out toggle path.
     */
    private boolean isFocused = false;
    private String userId;
    private int focusCount = 0;
    /**
     * Local copy of the header account, filled from the REQUEST_USER_HOME response and saved
     * through AttentionDao2 when a logged-out user follows it.
     */
    private AttentionDataBean focusData;
    private MatchMainHttpDao mainDao;

    /**
     * When true, the next schedule response clears matchList before merging, so a filter change
     * replaces the list instead of extending it. It is reset after every schedule response.
     */
    private boolean isReloading = false;

    /**
     * Read from GAME_NAME_KEY. It selects the analytics page names and is passed to the list
     * adapter.
     */
    private String gameKey = "";
    private TodayScrollTask todayScrollTask;

    /**
     * gameName is stored under both MGAMENAME_KEY and "ext_game", and gname under GAME_NAME_KEY.
     * onCreateView reads back the first and third keys.
     */
    public static MatchFragment_Item newInstance(String gameName, String gname) {
        Bundle args = new Bundle();
        args.putString(MGAMENAME_KEY, gameName);
        args.putString("ext_game", gameName);
        args.putString(GAME_NAME_KEY, gname);

        MatchFragment_Item fragment = new MatchFragment_Item();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_match_item, container, false);
        // If the arguments bundle is missing, the exception is swallowed and both names keep their
        // empty defaults, so requests are then sent with an empty game.
        try {
            gameName = getArguments().getString(MGAMENAME_KEY, "");
            gameKey = getArguments().getString(GAME_NAME_KEY, "");
        } catch (Exception e) {

        }
        loadingDialog = new LoadingDialog(getActivity());
        globalLoading = (RelativeLayout) mView.findViewById(R.id.global_loading);
        initFilterViews();
        initHeaderViews();
        initFocusViews();
        new FragmentDataLoader(this).load();
        return mView;
    }

    /**
     * Registers for status broadcasts (unregistered in onDestroy), creates both DAOs with this
     * fragment as their listener, then builds the placeholder beans in initData.
     */
    public void loadData() {
        requestTag += System.currentTimeMillis();
        MatchStatusManager.getInstance().addListener(this);
        listDao = new MatchListHttpDao();
        listDao.setListener(this);
        mainDao = new MatchMainHttpDao();
        mainDao.setListener(this);
        initData();
    }

    /**
     * 顶部的赛事、战队、选手筛选框
     */
    private void initFilterViews() {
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

    /**
     * 刷新状态，头部赛事信息栏，今日锚点
     */
    private void initHeaderViews() {
        // 加载错误处理
        errorLayout = (RelativeLayout) mView.findViewById(R.id.match_error_layout);
        // Retries the schedule from the error screen. The click is ignored when it follows another
        // too quickly or when no network is available. showEmptyState leaves this layout clickable
        // only in the failure variant.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RequestUtils.isFastClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    return;
                }
                loadingDialog.show("数据加载中,请稍后...");
                loadMatchList(DIRECTION_NEW, false);
            }
        });
        headerImg = (ImageView) mView.findViewById(R.id.match_header_img);
        headerLayout = (RelativeLayout) mView.findViewById(R.id.match_header_layout);
        // Opens the account page using userId and focusCount from the latest REQUEST_USER_HOME
        // response; both are unset until that response arrives.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("focusCount", focusCount);
                    ActivityLauncher.startActivity(getActivity(), intent);
                } catch (Exception e) {
                    Logger.error("wtu_123", "跳转异常====" + e.toString());
                }
            }
        });
        todayButton = (ImageView) mView.findViewById(R.id.fmi_todayBtn);
        // Jumps to the next match using the sections currently in matchList, and does nothing
        // before matchList has its data object.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (matchList != null && matchList.getData() != null) {
                        scrollToToday(matchList.getData().getList());
                    }
                } catch (Exception e) {
                    Logger.error("wtu_895", "点击锚点异常====" + e.toString());
                }
            }
        });
        eventView = mView.findViewById(R.id.match_item_EventView);
        corpsView = mView.findViewById(R.id.match_item_CorpsView);
        playerView = mView.findViewById(R.id.match_item_PlayerView);
    }

    /**
     * The adapter is built from the matchList object present at this point, and later pages are
     * merged into that same object. matchList must therefore be set by initData first and must not
     * be replaced afterwards.
     */
    public void initListView() {
        listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.match_schedule_list_header, null);
        listFooterView = getActivity().getLayoutInflater().inflate(R.layout.match_schedule_list_footer, null);
        listView = (PinnedHeaderListView) mView.findViewById(R.id.match_fragment_listview);
        listView.addListHeader(listHeaderView);
        listView.addListFooter(listFooterView);
        listAdapter = new matchListViewAdapter(matchList, getActivity(), gameName, gameKey);
        listAdapter.setClickListener(new com.evvenix.module.sns.match.adapter.matchListViewAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String user_id, String game) {
                try {
                    Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                    intent.putExtra("user_id", user_id);
                    ActivityLauncher.startActivity(getActivity(), intent);
                } catch (Exception e) {
                    Logger.error("wtu_123", "跳转异常====" + e.toString());
                }

            }
        });
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

            @Override
            public void onRefresh(Object data) {
                // Pull-to-refresh asks for earlier matches, in front of the first loaded one. The
                // no-data header from a previous empty "old" page is removed first, and
                // isReloading is cleared so the page is merged rather than replacing the list.
                listView.removeHeaderView(noDataHeaderView);
                isReloading = false;
                loadMatchList(DIRECTION_OLD, false);
            }

            @Override
            public void onRefresh() {

            }
        });
        listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends later matches. The cursor comes from the last match of the
                // last non-empty section.
                isReloading = false;
                loadMatchList(DIRECTION_NEW, false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Whenever scrolling settles, a fresh TodayScrollTask is started with the visible
                // row range. Only the latest task is kept, and that is the one onDestroy may
                // cancel.
                if (scrollState == SCROLL_STATE_IDLE) {
                    todayScrollTask = new TodayScrollTask(todayButton, matchList, listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
                    todayScrollTask.execute(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listAdapter.setNoticeListener(new com.evvenix.module.sns.match.adapter.matchListViewAdapter.OnNoticeClickListener() {

            @Override
            public void onNoticeClick(String id, boolean isNotice) {
                // Users who are not logged in are sent to the user page through the router with
                // request code 806, and no remind request is sent.
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(getActivity(), 0, null, 806);
                } else {
                    MobclickAgent.onEvent(getActivity(), "remind");
                    // -1 for every value, including the match id, is also what onActivityResult
                    // passes when the id cannot be parsed. The refresh runs before the request
                    // goes out, and handleRemindResult patches the row when the reply arrives.
                    listAdapter.setScoreState(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();

                    HashMap<String, String> params = new HashMap<String, String>();
                    // isNotice is sent as "1" or "0". The value shown afterwards is whatever
                    // handleRemindResult reads from the server reply.
                    params.put("params[if_notice]", isNotice ? "1" : "0");
                    params.put("params[match_id]", id);
                    params.put("params[game]", gameName);
                    listDao.setMatchRemind(params, REQUEST_REMIND);
                }
            }
        });
        listView.setOnScheduleItemClickListener(new PinnedHeaderListView.OnScheduleItemClickListener() {

            @Override
            public void onScheduleItemLongClick(AdapterView<?> parent, View view, int data, long id) {
            }

            @Override
            public void onScheduleItemClick(AdapterView<?> parent, View view, int index, int headerIndex, long id) {
                try {
                    // index and headerIndex pick a match inside a section. A null result opens
                    // nothing, and any exception while building the intent is only logged.
                    MatchListBean.MatchScheduleListItemBean.Matchbean mbean = listAdapter.getMatchItem(index, headerIndex);
                    Intent intent;
                    if (mbean != null) {
                        intent = new Intent(getActivity(), SportDetailActivity.class);
                        intent.putExtra("match_id", mbean.getMatch_id());
                        intent.putExtra("ext_game", gameName);
                        intent.putExtra("status", mbean.getStatus());
                        // Started for a result so the detail page's status and scores can patch
                        // this row in onActivityResult.
                        startActivityForResult(intent, REQUEST_MATCH_DETAIL);
                    }
                } catch (Exception e) {
                    Logger.error("wtu_123", "跳转异常====" + e.toString());
                }
            }
        });
    }

    /**
     * The adapter is always refreshed, but the layout only switches when the list has no sections;
     * with existing data the list stays visible. isError picks the clickable failure variant over
     * the non-clickable "没有相关数据" variant. matchList's data object must be non-null here.
     */
    private void showEmptyState(boolean isError) {
        listAdapter.notifyDataSetChanged();
        if (matchList == null || matchList.getData().getList().size() <= 0) {
            errorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            todayButton.setVisibility(View.GONE);
            if (isError) {
                ImageView error_icon = (ImageView) mView.findViewById(R.id.match_item_error_img);
                error_icon.setBackgroundResource(R.drawable.empty_icon_5);
                TextView error_text = (TextView) mView.findViewById(R.id.match_item_error_text);
                error_text.setText("加载失败,请点击屏幕重新加载");
                errorLayout.setClickable(true);
            } else {
                ((TextView) mView.findViewById(R.id.match_item_error_text)).setText("没有相关数据");
                ImageView error_icon = (ImageView) mView.findViewById(R.id.match_item_error_img);
                error_icon.setBackgroundResource(R.drawable.empty_icon_4);
                errorLayout.setClickable(false);
            }
        }
    }

    /**
     * The filters are hierarchical. Choosing a competition resets the team and player choices,
     * choosing a team resets the player choice, and choosing a player resets nothing. Each choice
     * then reloads the schedule from the start.
     */
    public void initGridViews() {
        gridLayout = (RelativeLayout) mView.findViewById(R.id.fmi_layout_grid);
        gridLayout.setOnClickListener(this);
        // 下拉条部分
        eventText = (TextView) mView.findViewById(R.id.match_item_EventText);
        corpsText = (TextView) mView.findViewById(R.id.match_item_CorpsText);
        playerText = (TextView) mView.findViewById(R.id.match_item_PlayerText);

        // 赛事
        eventGrid = (GridView) mView.findViewById(R.id.fmi_EventGrid);
        eventGridAdapter = new MatchFIGridAdapter();
        eventGridAdapter.setEventList(eventList);
        eventGrid.setAdapter(eventGridAdapter);
        eventGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                eventGridAdapter.setSelectedPosition(position);
                // Position 0 clears the competition filter, hides the header card and clears its
                // image.
                if (position == 0) {
                    headerLayout.setVisibility(View.GONE);
                    eventText.setText("赛事");
                    selectedCompId = "0";
                    headerImg.setImageDrawable(null);
                } else {
                    try {
                        String eventName = eventList.getData().get(position).getComp_name();
                        // Tab labels keep at most five characters; for example, a seven-character
                        // name "ABCDEFG" is shown as "ABCDE". A null name throws inside the try,
                        // and the previous label stays.
                        if (eventName.length() > 5) {
                            eventName = eventName.substring(0, 5);
                        }
                        eventText.setText(eventName);
                    } catch (Exception e) {

                    }
                    // Placeholder images are shown until the REQUEST_USER_HOME response below
                    // fills the card.
                    headerImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.macth_index));
                    teamLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.calender_corps_header));
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Asks for the competition account's home page by its user_id; onSuccess fills
                    // the card, and a null result or error hides it.
                    params.put("params[user_id]", "" + eventList.getData().get(position).getUser_id());
                    mainDao.getMatchMainPage(params, REQUEST_USER_HOME, false, requestTag);

                    selectedCompId = eventList.getData().get(position).getComp_id();
                    // A competition id of "-1" or empty counts as no competition: it becomes "0"
                    // and the header card stays hidden.
                    if (!"-1".equals(selectedCompId) && !TextUtils.isEmpty(selectedCompId)) {
                        headerLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedCompId = "0";
                        headerLayout.setVisibility(View.GONE);
                    }
                }
                // 重新加载并将另外两项重置为默认值
                resetFilterTabs(eventLayout, eventImg, eventView);
                corpsText.setText("战队");
                selectedTeamId = "0";
                playerText.setText("选手");
                selectedPlayerId = "0";

                corpsGridAdapter.setSelectedPosition(0);
                // The team and player option beans are prepared again with MatchFilterInserter,
                // and their grids are reset to position 0 so they match the cleared ids.
                MatchFilterInserter filter = new MatchFilterInserter();
                filter.insertAllTeamOption(teamList);
                corpsGridAdapter.notifyDataSetChanged();

                filter.insertAllPlayerOption(playerList);
                playerGridAdapter.setSelectedPosition(0);
                playerGridAdapter.notifyDataSetChanged();

                eventGridAdapter.notifyDataSetChanged();
                // Reloads from the start so the new filter combination replaces the current list.
                reloadFromStart();
            }
        });

        // 战队
        corpsGrid = (GridView) mView.findViewById(R.id.fmi_CorpsGrid);
        corpsGridAdapter = new MatchFIGridAdapter();
        corpsGridAdapter.setTeamList(teamList);
        corpsGrid.setAdapter(corpsGridAdapter);
        corpsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                corpsGridAdapter.setSelectedPosition(position);
                if (position == 0) {
                    corpsText.setText("战队");
                    selectedTeamId = "0";
                } else {
                    try {
                        String teamName = teamList.getData().get(position).getShort_name();
                        if (teamName.length() > 5) {
                            teamName = teamName.substring(0, 5);
                        }
                        corpsText.setText(teamName);
                    } catch (Exception e) {

                    }
                    // A team id of "-1" or empty becomes "0". Header visibility depends only on
                    // whether a real competition is still selected.
                    selectedTeamId = teamList.getData().get(position).getId();
                    if ("-1".equals(selectedTeamId) || TextUtils.isEmpty(selectedTeamId)) {
                        selectedTeamId = "0";
                    }
                    if ("-1".equals(selectedCompId) || TextUtils.isEmpty(selectedCompId) || "0".equals(selectedCompId)) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }
                // 重新加载且将下面一项重置为默认值
                resetFilterTabs(corpsLayout, corpsImg, corpsView);
                playerText.setText("选手");
                selectedPlayerId = "0";
                // Only the player level below is reset; the competition choice and the team grid's
                // selection are kept.
                MatchFilterInserter filter = new MatchFilterInserter();
                filter.insertAllPlayerOption(playerList);
                playerGridAdapter.setSelectedPosition(0);
                playerGridAdapter.notifyDataSetChanged();
                corpsGridAdapter.notifyDataSetChanged();
                reloadFromStart();
            }
        });

        // 选手
        playerGrid = (GridView) mView.findViewById(R.id.fmi_PlayerGrid);
        playerGridAdapter = new MatchFIGridAdapter();
        playerGridAdapter.setPlayerList(playerList);
        playerGrid.setAdapter(playerGridAdapter);
        playerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playerGridAdapter.setSelectedPosition(position);
                if (position == 0) {
                    playerText.setText("选手");
                    selectedPlayerId = "0";
                } else {
                    try {
                        String playerName = playerList.getData().get(position).getName();
                        if (playerName.length() > 5) {
                            playerName = playerName.substring(0, 5);
                        }
                        playerText.setText(playerName);
                    } catch (Exception e) {

                    }
                    // A player id of "-1" or empty becomes "0", the same normalization used for
                    // teams.
                    selectedPlayerId = playerList.getData().get(position).getId();
                    if ("-1".equals(selectedPlayerId) || TextUtils.isEmpty(selectedPlayerId)) {
                        selectedPlayerId = "0";
                    }
                    if ("-1".equals(selectedCompId) || TextUtils.isEmpty(selectedCompId) || "0".equals(selectedCompId)) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }
                resetFilterTabs(playerLayout, playerImg, playerView);
                playerGridAdapter.notifyDataSetChanged();
                reloadFromStart();
            }
        });

    }

    /**
     * Sets isReloading so the response replaces the list, and clears the cursor so loadMatchList
     * sends "0". Because the cursor stays "0", handleMatchListResult then scrolls to the next
     * match.
     */
    private void reloadFromStart() {
        isReloading = true;
        lastTimestamp = "";
        loadMatchList(DIRECTION_NEW, false);
    }

    private void initFocusViews() {
        teamLogo = (CircleImageView) mView.findViewById(R.id.match_item_Log);
        nameText = (TextView) mView.findViewById(R.id.match_item_name);
        fansCountText = (TextView) mView.findViewById(R.id.match_item_Number);
        focusButton = (TextView) mView.findViewById(R.id.match_item_concern);
        // Logged-out users toggle a follow stored locally through AttentionDao2. If the insert
        // fails, the flag is reverted and a toast is shown. Logged-in users get a server request
        // instead, and isFocused changes only when a successful REQUEST_FOCUS reply arrives.
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                    if (focusData != null) {
                        isFocused = !isFocused;
                        if (isFocused) {
                            focusData.setIs_focus(1);
                            boolean success = AttentionDao2.insert(focusData);
                            if (success) {
                                focusButton.setText("已关注");
                                focusCount++;
                                focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                            } else {
                                isFocused = false;
                                ToastUtil.showToast(getActivity(), "关注失败");
                            }
                        } else {
                            focusButton.setText("关注");
                            focusCount--;
                            focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                            AttentionDao2.deleteByUserId(focusData.getUser_id());
                        }
                        // Guards the label against going negative, for example when unfollowing
                        // while the count shown is 0.
                        if (focusCount < 0) {
                            focusCount = 0;
                        }
                        fansCountText.setText(focusCount + "人关注");
                    }
                    // 广播刷新动态关注
                    MatchStatusManager.getInstance().notifyMatchStatus(2, gameName, selectedCompId);

                    if (isFocused) {
                        ToastUtil.showToast(getActivity(), "关注成功，你将在动态关注列表看到" + focusData.getName() + "的相关动态");
                    }
                } else {
                    if (mainDao == null) {
                        mainDao = new MatchMainHttpDao();
                        mainDao.setListener(MatchFragment_Item.this);
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("params[user_id]", userId + "");
                    params.put("params[type]", "2");
                    // if_focus asks for the opposite of the current state: "0" to unfollow an
                    // account that is followed, "1" to follow it.
                    params.put("params[if_focus]", isFocused ? "0" : "1");
                    mainDao.setFocusState(params, REQUEST_FOCUS);
                }

            }
        });
    }

    /**
     * 初始化筛选条件和显示列表数据
     */
    public void initData() {
        MatchFilterInserter filter = new MatchFilterInserter();

        if (eventList == null) {
            eventList = new MatchEventListBean();
            eventList.setData(new ArrayList<MatchEventListBean.MatchEventListItemBean>());
        }
        filter.insertAllEventOption(eventList);

        if (teamList == null) {
            teamList = new MatchTeamListBean();
            teamList.setData(new ArrayList<MatchTeamListBean.MatchTeamListItemBean>());
        }
        filter.insertAllTeamOption(teamList);

        if (playerList == null) {
            playerList = new MatchPlayerListBean();
            playerList.setData(new ArrayList<MatchPlayerListBean.MatchPlayerListItemBean>());
        }
        filter.insertAllPlayerOption(playerList);

        matchList = new MatchListBean();
        matchList.setData(new MatchListBean.MatchScheduleListDataBean());
        matchList.getData().setList(new ArrayList<MatchListBean.MatchScheduleListItemBean>());

    }

    @Override
    public void onClick(View v) {
        // Clicking a tab that is already open only closes it. Otherwise the tab's options are
        // fetched again: teams are scoped by the selected competition, and players by both
        // competition and team. Results land in onSuccess, while the grid opens at once with its
        // current contents.
        if (v.getId() == R.id.match_event_layout) {
            if (filterState == FILTER_EVENT) {
                resetFilterTabs(eventLayout, eventImg, eventView);
                return;
            }
            MobclickAgent.onEvent(getActivity(), "matchScreen");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[game]", gameName);
            // 赛事
            listDao.getMatchCataList(params, REQUEST_EVENTS, true);
            filterState = FILTER_EVENT;
            showFilterTab(eventLayout, eventImg, eventGrid, eventView);
        } else if (v.getId() == R.id.match_Corps_layout) {
            if (filterState == FILTER_CORPS) {
                resetFilterTabs(corpsLayout, corpsImg, corpsView);
                return;
            }
            MobclickAgent.onEvent(getActivity(), "teamScreen");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[game]", gameName);
            params.put("params[competition_id]", selectedCompId);
            // 战队
            listDao.getMatchTeamList(params, REQUEST_TEAMS, true);
            filterState = FILTER_CORPS;
            showFilterTab(corpsLayout, corpsImg, corpsGrid, corpsView);

        } else if (v.getId() == R.id.match_Player_layout) {
            if (filterState == FILTER_PLAYER) {
                resetFilterTabs(playerLayout, playerImg, playerView);
                return;
            }
            MobclickAgent.onEvent(getActivity(), "playerScreen");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[game]", gameName);
            params.put("params[competition_id]", selectedCompId);
            params.put("params[team_id]", selectedTeamId);
            // 选手
            listDao.getMatchPlayerList(params, REQUEST_PLAYERS, true);
            filterState = FILTER_PLAYER;
            showFilterTab(playerLayout, playerImg, playerGrid, playerView);
        } else if (v.getId() == R.id.fmi_layout_grid) {
            // A click on the backdrop closes whichever grid is open and returns all three tabs to
            // their idle look.
            filterState = FILTER_NONE;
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
     * Closes the grid and restores one tab's arrow, background and divider. The other tabs are not
     * touched, and any null view argument is skipped.
     */
    private void resetFilterTabs(RelativeLayout layout, ImageView img, View dividerView) {
        filterState = FILTER_NONE;
        if (img != null) {
            img.setBackgroundResource(R.drawable.match_title_d);
        }
        if (layout != null) {
            layout.setBackgroundResource(R.color.b_4);
        }
        if (dividerView != null) {
            dividerView.setBackgroundResource(R.color.l_1);
        }
        gridLayout.setVisibility(View.GONE);
    }

    /**
     * All three tabs and grids are reset first, then only the given tab is highlighted and only
     * its grid is shown. This keeps exactly one grid visible when moving between tabs.
     */
    private void showFilterTab(RelativeLayout layout, ImageView img, GridView grid, View dividerView) {

        eventLayout.setBackgroundResource(R.color.b_4);
        corpsLayout.setBackgroundResource(R.color.b_4);
        playerLayout.setBackgroundResource(R.color.b_4);

        eventImg.setBackgroundResource(R.drawable.match_title_d);
        corpsImg.setBackgroundResource(R.drawable.match_title_d);
        playerImg.setBackgroundResource(R.drawable.match_title_d);
        if (img != null) {
            img.setBackgroundResource(R.drawable.match_title_p);
        }

        eventGrid.setVisibility(View.GONE);
        corpsGrid.setVisibility(View.GONE);
        playerGrid.setVisibility(View.GONE);
        if (grid != null) {
            grid.setVisibility(View.VISIBLE);
        }

        if (layout != null) {
            layout.setBackgroundResource(R.color.b_7);
        }
        gridLayout.setVisibility(View.VISIBLE);
        eventView.setBackgroundResource(R.color.l_1);
        corpsView.setBackgroundResource(R.color.l_1);
        playerView.setBackgroundResource(R.color.l_1);
        if (dividerView != null) {
            dividerView.setBackgroundResource(R.color.b_7);
        }
    }

    /**
     * 按方向加载赛程列表
     */
    public void loadMatchList(String direction, boolean hasCache) {
        // An empty cursor means a fresh start and becomes "0". Otherwise it is taken from the list
        // ends. For sections [A: t1, t2] and [B: t3], an "old" request uses t1 and a "new" request
        // uses t3. An empty first or last section is skipped by looking one section inward.
        if (TextUtils.isEmpty(lastTimestamp)) {
            lastTimestamp = "0";
        } else {
            try {
                if (matchList != null && matchList.getData().getList() != null && matchList.getData().getList().size() != 0) {
                    int i;
                    if (DIRECTION_OLD.equals(direction)) {
                        if (matchList.getData().getList().get(0).getMatch().size() > 0) {
                            lastTimestamp = matchList.getData().getList().get(0).getMatch().get(0).getTimestamp();
                        } else {
                            lastTimestamp = matchList.getData().getList().get(1).getMatch().get(0).getTimestamp();
                        }
                    } else {
                        i = matchList.getData().getList().size() - 1;
                        if (matchList.getData().getList().get(i).getMatch().size() > 0) {
                        } else {
                            i--;
                        }
                        int j = matchList.getData().getList().get(i).getMatch().size() - 1;
                        lastTimestamp = matchList.getData().getList().get(i).getMatch().get(j).getTimestamp();
                    }
                } else {
                    lastTimestamp = "0";
                }
            } catch (Exception e) {
                Logger.error("wtu_895", "异常==cccc===" + e.toString());
                lastTimestamp = "0";
            }
        }

        // Every page carries all three filter ids, the game, the direction and the cursor.
        // requestTag makes the request cancellable in onDestroyView.
        HashMap<String, String> params = new HashMap<String, String>();
        //赛事Id
        params.put("params[competition_id]", selectedCompId);
        //选手
        params.put("params[player_id]", selectedPlayerId);
        //战队
        params.put("params[team_id]", selectedTeamId);
        //游戏
        params.put("params[game]", gameName);
        //方向
        params.put("params[direction]", direction);
        //上一次查询时间
        params.put("params[last_time]", lastTimestamp);
        // Created lazily as well, so a reload triggered before loadData has run still has a DAO.
        if (listDao == null) {
            listDao = new MatchListHttpDao();
            listDao.setListener(this);
        }
        listDao.getMatchList(params, REQUEST_MATCHES, hasCache, requestTag);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        if (globalLoading != null) {
            globalLoading.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        if (data == null) {
            switch (requestCode) {
                case REQUEST_MATCHES:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showEmptyState(false);
                    break;
                case REQUEST_USER_HOME:
                    nameText.setText("");
                    ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.GONE);
                    break;
                case REQUEST_FOCUS:
                    showFocusError();
                    break;
            }
            return;
        }
        try {
            switch (requestCode) {
                // The server options are appended after the inserter's entry, so they follow the
                // no-filter entry at position 0 that the grid click handlers rely on.
                case REQUEST_EVENTS:
                    MatchFilterInserter filter = new MatchFilterInserter();
                    filter.insertAllEventOption(eventList);
                    eventList.getData().addAll(((MatchEventListBean) data).getData());
                    eventGridAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_TEAMS:
                    MatchFilterInserter filter2 = new MatchFilterInserter();
                    filter2.insertAllTeamOption(teamList);
                    teamList.getData().addAll(((MatchTeamListBean) data).getData());
                    corpsGridAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_PLAYERS:
                    MatchFilterInserter filter1 = new MatchFilterInserter();
                    filter1.insertAllPlayerOption(playerList);
                    playerList.getData().addAll(((MatchPlayerListBean) data).getData());
                    playerGridAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_MATCHES:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    handleMatchListResult(data);
                    break;
                case REQUEST_REMIND:
                    handleRemindResult(data);
                    break;
                case REQUEST_USER_HOME:
                    // Fills the header card. The follower count starts from the server value and
                    // is raised by one when the account is also followed locally; for example, 10
                    // from the server with a local follow shows "11人关注".
                    HomeBean homeBean = (HomeBean) data;
                    ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.VISIBLE);
                    focusCount = homeBean.getData().getFocus();
                    nameText.setText(homeBean.getData().getName());
                    isFocused = AttentionDao2.existsByUserId(homeBean.getData().getUser_id() + "");
                    if (isFocused) {
                        focusButton.setText("已关注");
                        focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                        focusCount++;
                    } else {
                        focusButton.setText("关注");
                        focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                    }
                    fansCountText.setText(focusCount + "人关注");
                    if (!TextUtils.isEmpty(homeBean.getData().getLogo())) {
                        ImageLoader.getInstance().displayImage(homeBean.getData().getLogo(), teamLogo, ImageOptions.matchLogoOptions);
                    }
                    if (focusData == null) {
                        focusData = new AttentionDataBean();
                    }
                    focusData.setFocus_id(homeBean.getData().getFocus() + "");
                    focusData.setGame(gameName);
                    focusData.setName(homeBean.getData().getName());
                    focusData.setRole_type(homeBean.getData().getRole_type() + "");
                    focusData.setLogo(homeBean.getData().getLogo());
                    // is_focus is stored as the inverse of isFocused. The logged-out toggle then
                    // writes 1 explicitly before inserting.
                    focusData.setIs_focus(isFocused ? 0 : 1);
                    focusData.setUser_id(homeBean.getData().getUser_id() + "");
                    if (homeBean.getData().getGames().size() > 0) {
                        focusData.setGame_logo(homeBean.getData().getGames().get(0).getGame_logo());
                        focusData.setGame_name(homeBean.getData().getGames().get(0).getGame_name());
                    }
                    // Saved for the header click and for the user_id of logged-in follow requests.
                    userId = homeBean.getData().getUser_id();
                    break;
                case REQUEST_FOCUS:
                    // Set before broadcasting so this instance ignores the next status callback it
                    // receives. The broadcast is sent whether or not the follow request succeeded.
                    ignoreStatusChange = true;
                    // 通知所有列表进行更新
                    MatchStatusManager.getInstance().notifyMatchStatus(2, gameName, selectedCompId);
                    FocusBean f = (FocusBean) data;
                    // The state flips only when the code is "200" and the data reports success.
                    // The first role_list entry is then inserted into, or deleted from, the local
                    // store to mirror the server.
                    if ("200".equals(f.getCode()) && f.getData().isSuccess()) {
                        isFocused = !isFocused;
                        if (!isFocused) {
                            focusButton.setText("关注");
                            focusCount--;
                            fansCountText.setText(focusCount + "人关注");
                            focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                        } else {
                            focusButton.setText("已关注");
                            focusCount++;
                            fansCountText.setText(focusCount + "人关注");
                            focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                        }

                        if (f != null && f.getData().getRole_list().size() > 0 && isFocused) {
                            ToastUtil.showToast(getActivity(), "关注成功，你将在动态关注列表看到" + f.getData().getRole_list().get(0).getName() + "的相关动态");
                        }
                        Logger.info("wtu_关注", "关注或者取消关注成功");

                        if (isFocused) {
                            if (f.getData().getRole_list().size() > 0) {
                                AttentionDao2.insert(f.getData().getRole_list().get(0));
                            }
                        } else {
                            if (f.getData().getRole_list().size() > 0) {
                                AttentionDao2.deleteByUserId(f.getData().getRole_list().get(0)
                                        .getUser_id());
                            }
                        }
                    } else {

                        // On failure isFocused has not flipped, so it still shows which action was
                        // attempted and picks the matching toast.
                        if (isFocused) {
                            ToastUtil.showToast(getActivity(), "取消关注失败");
                        } else {
                            ToastUtil.showToast(getActivity(), "关注失败");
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

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (globalLoading != null) {
            globalLoading.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case REQUEST_MATCHES:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                listView.onLoadFailed();
                showEmptyState(true);
                break;
            case REQUEST_USER_HOME:
                nameText.setText("");
                ((RelativeLayout) mView.findViewById(R.id.match_rlayout)).setVisibility(View.GONE);
                break;
            case REQUEST_FOCUS:
                showFocusError();
                break;
        }
    }

    /**
     * MatchUtils reads the remind state from the reply. The change is broadcast with status 5, and
     * the matching row is then patched in place. break only leaves the inner loop, so the other
     * sections are still scanned.
     */
    private void handleRemindResult(BaseBean data) {
        boolean isNotice = MatchUtils.handleRemindResult(data, getActivity());
        String mID = ((MatchRemindbBean) data).getData().getMatch_id();
        ignoreStatusChange = true;
        // 通知所有列表进行更新
        MatchStatusManager.getInstance().notifyMatchStatus(5, gameName, mID);

        if (matchList != null && matchList.getData().getList().size() > 0 && !TextUtils.isEmpty(mID)) {
            for (int i = 0; i < matchList.getData().getList().size(); i++) {
                for (int j = 0; j < matchList.getData().getList().get(i).getMatch().size(); j++) {
                    if (mID.equals(matchList.getData().getList().get(i).getMatch().get(j).getMatch_id())) {
                        if (isNotice) {
                            matchList.getData().getList().get(i).getMatch().get(j).setIs_notice(1);
                        } else {
                            matchList.getData().getList().get(i).getMatch().get(j).setIs_notice(0);
                        }
                        break;
                    }
                }
            }
        }
        listAdapter.setScoreState(-1, -1, -1, -1);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the state from before the request, since isFocused flips only on a successful reply.
     */
    private void showFocusError() {
        if (isFocused) {
            ToastUtil.showToast(getActivity(), "取消关注失败");
        } else {
            ToastUtil.showToast(getActivity(), "关注失败");
        }
    }

    /**
     * The list is cleared before the null check, so a malformed reply to a reload leaves an empty
     * list and the failure screen. Empty results are told apart by whether anything was already
     * shown and by the reply's direction.
     */
    private void handleMatchListResult(BaseBean data) {
        if (isReloading) {
            matchList.getData().getList().clear();
        }
        isReloading = false;
        MatchListBean tmpList = (MatchListBean) data;
        if (tmpList == null || tmpList.getData() == null || tmpList.getData().getList() == null) {

            showEmptyState(true);

        } else {
            // 没有数据
            if (tmpList.getData().getList().size() <= 0 && matchList.getData().getList().size() <= 0) {
                showEmptyState(false);

            } else if (tmpList.getData().getList().size() <= 0) {
                // An empty "new" page marks the end in the footer. An empty "old" page shows the
                // no-data header above the list instead.
                if ("new".equals(tmpList.getData().getDirection()) && listFooterView != null) {
                    ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("真的已经到底啦!");
                } else {
                    noDataHeaderView = View.inflate(getActivity(), R.layout.match_item_listheader, null);
                    listView.addHeaderView(noDataHeaderView);
                }
            } else {
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (DIRECTION_OLD.equals(tmpList.getData().getDirection())) {
                    // Counts one row per section header plus one per match in the prepended page.
                    // For two sections of 3 and 4 matches, that is 2 + 7 = 9, so setSelection(9)
                    // keeps the previously first row in view after the insert.
                    int offsetPoints = tmpList.getData().getList().size();
                    for (int i = 0; i < tmpList.getData().getList().size(); i++) {
                        offsetPoints += tmpList.getData().getList().get(i).getMatch().size();
                    }
                    matchList.getData().getList().addAll(0, tmpList.getData().getList());
                    listAdapter.setScoreState(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(offsetPoints <= 0 ? 0 : offsetPoints);
                } else {
                    matchList.getData().getList().addAll(tmpList.getData().getList());
                    if (tmpList.getData().getList().isEmpty()) {
                        listView.setLoadMoreEnabled(false);
                        if (listFooterView != null && listView.getFooterViewsCount() != 0) {
                            ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("真的已经到底啦!");
                        }
                    } else {
                        listView.setLoadMoreEnabled(true);
                        if (listFooterView != null && listView.getFooterViewsCount() == 0) {
                            ((TextView) listFooterView.findViewById(R.id.tv_load_more)).setText("点击加载更多");
                        }
                    }
                    listAdapter.setScoreState(-1, -1, -1, -1);
                    listAdapter.notifyDataSetChanged();
                    // A cursor of "0" means this page answered a fresh start, or a request whose
                    // cursor fell back to "0", so the view jumps to the next match.
                    if ("0".equals(lastTimestamp) || TextUtils.isEmpty(lastTimestamp)) {
                        scrollToToday(tmpList.getData().getList());
                    }
                }
            }
        }
    }

    /**
     * findNextMatchIndex yields the list position of the next match. The today button is hidden
     * because the view now sits there.
     */
    private void scrollToToday(ArrayList<MatchListBean.MatchScheduleListItemBean> list) {
        MatchUtils utils = new MatchUtils();
        int index = utils.findNextMatchIndex(list);
        listView.setSelection(index);
        todayButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (GAME_NAME_DNF.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchDNF");
        } else if (GAME_NAME_CF.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchCF");
        } else if (GAME_NAME_LOL.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchLOL");
        } else if (GAME_NAME_CLASH_ROYALE.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchHSZZ");
        } else if (GAME_NAME_WZRY.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchWZRY");
        } else if (GAME_NAME_DOTA2.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchDOTA2");
        } else if (GAME_NAME_HEARTHSTONE.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageEnd("MatchLSCS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GAME_NAME_DNF.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchDNF");
        } else if (GAME_NAME_CF.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchCF");
        } else if (GAME_NAME_LOL.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchLOL");
        } else if (GAME_NAME_CLASH_ROYALE.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchHSZZ");
        } else if (GAME_NAME_WZRY.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchWZRY");
        } else if (GAME_NAME_DOTA2.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchDOTA2");
        } else if (GAME_NAME_HEARTHSTONE.equalsIgnoreCase(gameKey)) {
            MobclickAgent.onPageStart("MatchLSCS");
        }
    }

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
     * Builds the key set of an unfiltered first-page request and looks for a cached response
     * within 120 of CacheDao's window units. Only when nothing is found does it reload from the
     * start, and that reload goes through loadMatchList with the current filter ids.
     */
    public void reloadDefaults() {
        String api = ApiEndpoints.MATCH_LIST_API;
        HashMap<String, String> params = new HashMap<String, String>();
        //赛事Id
        params.put("params[competition_id]", "0");
        //选手
        params.put("params[player_id]", "0");
        //战队
        params.put("params[team_id]", "0");
        //游戏
        params.put("params[game]", gameName);
        //方向
        params.put("params[direction]", "new");
        //上一次查询时间
        params.put("params[last_time]", "0");

        params.put("api", api);
        CacheTtlConfig.getTtl(api);
        String url = RequestUtils.buildUrl(params);
        String json = CacheDao.getCacheWithin(url, 120, getContext());
        if (TextUtils.isEmpty(json)) {
            isReloading = true;
            lastTimestamp = "";
            loadMatchList(DIRECTION_NEW, false);
        }
    }

    /**
     * Unconditional reload from the start. It also dismisses the loading dialog and drops the
     * no-data header.
     */
    public void resetAndReload() {
        listView.removeHeaderView(noDataHeaderView);
        isReloading = true;
        lastTimestamp = "";
        loadingDialog.dismiss();
        loadMatchList(DIRECTION_NEW, false);
    }

    /**
     * One-shot flag: the next status callback is swallowed and the flag is cleared.
     */
    private boolean ignoreStatusChange = false;

    @Override
    public void onMatchStausChanged(int status, String game, String matchId) {
        try {
            if (ignoreStatusChange) {
                ignoreStatusChange = false;
                return;
            }

            try {
                ActivityManager activityManager = (ActivityManager) getActivity()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                String runningActivity = runningTaskInfos.get(0).topActivity.getClassName();
                // 通过判断当前Activity名称来决定是否进行更新
                int index = runningActivity.indexOf("MainActivity");
                if (index > 0) {
                    return;
                }
            } catch (Exception e) {
                Log.e("异常", "e===" + e.toString());
            }
            if (this == null || !this.isAdded()) {
                return;
            }

            // game may hold several comma-separated names; only the first is compared with this
            // fragment's gameName.
            String games[] = game.split(",");
            if (!gameName.equals(games[0])) {
                return;
            }
            switch (status) {
                // Status 2 re-requests the account home page, using matchId as the user_id. Status
                // 5 reloads the schedule from the start.
                case 2:
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("params[user_id]", matchId);
                    mainDao.getMatchMainPage(params, REQUEST_USER_HOME, false, requestTag);
                    break;
                case 5:
                    isReloading = true;
                    lastTimestamp = "";
                    loadMatchList(DIRECTION_NEW, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error("wtu", "同步异常");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MatchStatusManager.getInstance().removeListener(this);
        if (todayScrollTask != null && todayScrollTask.getStatus() == AsyncTask.Status.RUNNING) {
            todayScrollTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MATCH_DETAIL) {
            int matchStatus = data.getIntExtra("status", 0);
            int leftScore = data.getIntExtra("left_score", 0);
            int rightScore = data.getIntExtra("right_score", 0);
            String mID = data.getStringExtra("match_id");
            int id = -1;
            try {
                if (!TextUtils.isEmpty(mID)) {
                    id = Integer.parseInt(mID);
                }
            } catch (Exception e) {
                Log.e("详情", "异常===" + e.toString());
            }
            listAdapter.setScoreState(matchStatus, leftScore, rightScore, id);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新比赛状态
     */
    public void updateMatchScore(Intent data) {
        int matchStatus = data.getIntExtra("status", 0);
        int leftScore = data.getIntExtra("left_score", 0);
        int rightScore = data.getIntExtra("right_score", 0);
        String mID = data.getStringExtra("match_id");
        int id = -1;
        try {
            if (!TextUtils.isEmpty(mID)) {
                id = Integer.parseInt(mID);
            }
        } catch (Exception e) {
            Log.e("详情", "异常===" + e.toString());
        }
        listAdapter.setScoreState(matchStatus, leftScore, rightScore, id);
        listAdapter.notifyDataSetChanged();
    }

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
}
