/*
 * Shows a sectioned match schedule with pull-to-refresh, load-more and three filter menus
 * (competition, team, player). One CompetitionDao makes every request, and all replies come back
 * through the ResponseListener callbacks, keyed by request code: 100 for the schedule, 101 to 103
 * for the filter lists. The filter ids and lastTime are shared state read by each schedule
 * request, and a lastTime of "0" tells handleScheduleData to clear the list first. Refresh
 * prepends older pages using the first match's timestamp, load-more appends using the last one,
 * and a ViewAnimator switches between content, loading, retry and empty views.
 */
package com.evvenix.module.sns.match.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewAnimator;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.adapter.MatchSectionedAdapter;
import com.evvenix.module.sns.topic.CompetitionDao;
import com.evvenix.module.sns.topic.bean.MatchCataListBean;
import com.evvenix.module.sns.topic.bean.MatchPlayerListBean;
import com.evvenix.module.sns.topic.bean.MatchScheduleListBean;
import com.evvenix.module.sns.topic.bean.MatchScheduleListBean.MatchScheduleListItemBean;
import com.evvenix.module.sns.topic.bean.MatchTeamListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pinnedheaderlistview.OverScrollListView;
import com.evvenix.support.lib.pinnedheaderlistview.PinnedHeaderListView;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.widget.labelview.CommonLabelView;
import com.evvenix.ui.widget.labelview.FilterMenu;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MatchListActivity extends BaseActivity implements ResponseListener {
    public final static String TAG = "MatchListActivity";
    public static final String COMPETITION_LABEL = "赛事";
    public static final String TEAM_LABEL = "战队";
    public static final String PLAYER_LABEL = "选手";

    /**
     * Sent as params[direction]; handleScheduleData prepends a page when the response echoes
     * OLD_DIRECTION and appends otherwise.
     */
    public static final String OLD_DIRECTION = "old"; // 向上
    public static final String NEW_DIRECTION = "new"; // 向下

    protected CommonLabelView labelView;
    // 赛程加载
    private CompetitionDao scheduleRequest;
    private PinnedHeaderListView listView;
    private View headerView;
    private View footerView;
    private MatchSectionedAdapter adapter;
    /**
     * Each element is a dated section holding its own match list; the same list is handed to the
     * adapter, so every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<MatchScheduleListBean.MatchScheduleListItemBean> matches = new ArrayList<MatchScheduleListBean.MatchScheduleListItemBean>();
    private View retryView;
    private View emptyView;
    private ViewAnimator animator;

    /**
     * The three ids start at "0", the same id the 全部 menu item writes back when chosen.
     */
    private String competitionId = "0";
    private String teamId = "0";
    private String playerId = "0";
    /**
     * "0" marks a fresh load; any other value is the timestamp of the first or last match
     * currently shown.
     */
    private String lastTime = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_list);
        MobclickAgent.onEvent(this, "match_list");
        setActionBar();
        getSupportActionBar().setTitle(this.getString(R.string.match));
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, so all items count as handled, not just home.
        return true;
    }

    private void initViews() {
        scheduleRequest = new CompetitionDao();
        scheduleRequest.setListener(this);
        // 赛程
        headerView = this.getLayoutInflater().inflate(R.layout.match_schedule_list_header, null);
        footerView = this.getLayoutInflater().inflate(R.layout.match_schedule_list_footer, null);

        emptyView = this.getLayoutInflater().inflate(R.layout.global_empty_loading, null);
        retryView = this.getLayoutInflater().inflate(R.layout.global_retry_loading, null);
        animator = (ViewAnimator) findViewById(R.id.animator_container);

        // These three views follow the children declared in activity_match_list; with one declared
        // child they sit at indices 1 (loading), 2 (retry) and 3 (empty), the indices used by
        // setDisplayedChild below.
        animator.addView(emptyView);
        animator.addView(retryView);
        animator.addView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_5, "还没有相关赛事哦！"));

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Retry starts a fresh load: lastTime "0" with no direction and the show flag off.
                lastTime = "0";
                loadMatches("", false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        listView = (PinnedHeaderListView) findViewById(R.id.pinned_listview);
        listView.addListHeader(headerView);
        listView.addListFooter(footerView);
        adapter = new MatchSectionedAdapter(this, matches);
        listView.setAdapter(adapter);
        //触摸时 把filter弹框关闭
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (labelView != null) {
                    labelView.dismissPopup();
                }

                // Returning false lets the list still handle the touch and scroll after the filter
                // popup is dismissed.
                return false;
            }
        });

        // 刷新
        listView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
            @Override
            public void onRefresh(Object result) {
                // Uses the timestamp of the first match in the first section; if the list or that
                // section is empty, lastTime stays "0" and the reply replaces the whole list.
                lastTime = "0";
                // 获取timestamp
                if (matches.size() > 0) {
                    MatchScheduleListItemBean item = matches.get(0);
                    ArrayList<MatchScheduleListItemBean.Matchbean> items = item.getMatch();
                    if (items != null && items.size() > 0) {
                        lastTime = items.get(0).getTimestamp();
                    }
                }
                loadMatches(MatchListActivity.OLD_DIRECTION, false);
            }

            @Override
            public void onRefresh() {

            }
        });

        listView.setOnLoadMoreListener(new OverScrollListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the timestamp of the last match in the last section, so the next page
                // continues after it with NEW_DIRECTION.
                lastTime = "0";
                // 获取timestamp
                if (matches.size() > 0) {
                    MatchScheduleListItemBean item = matches.get(matches.size() - 1);
                    ArrayList<MatchScheduleListItemBean.Matchbean> items = item.getMatch();
                    if (items != null && items.size() > 0) {
                        lastTime = items.get(items.size() - 1).getTimestamp();
                    }
                }
                loadMatches(NEW_DIRECTION, true);
            }
        });

        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Section and position index straight into matches and its nested match list, so
                // the adapter's sections must mirror matches one to one.
                MatchScheduleListItemBean.Matchbean matchbean = matches.get(section).getMatch().get(position);
                String newsId = matchbean.getMatch_id();
                if (!TextUtils.isEmpty(newsId)) {
                    Bundle extra = new Bundle();
                    extra.putString(MatchDetailActivity.DETAIL_EXTRA_KEY, newsId);
                    // Matches with an empty id are not clickable through; others open
                    // SportDetailActivity with the id under DETAIL_EXTRA_KEY.
                    ActivityLauncher.startActivity(MatchListActivity.this, SportDetailActivity.class, extra);
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //初始化顶部筛选器
        initLabelView();

        // The first schedule load runs only after the listeners and filter menus are in place.
        loadMatches("", true);
    }

    /**
     * 增加赛事列表，战队列表，选手列表
     */
    private void initLabelView() {
        labelView = (CommonLabelView) this.findViewById(R.id.label_view);
        // LinkedHashMap keeps the menu order competition, team, player.
        LinkedHashMap<String, FilterMenu> map = new LinkedHashMap<String, FilterMenu>();
        map.put(COMPETITION_LABEL, buildFilterMenu(COMPETITION_LABEL, null));
        map.put(TEAM_LABEL, buildFilterMenu(TEAM_LABEL, null));
        map.put(PLAYER_LABEL, buildFilterMenu(PLAYER_LABEL, null));
        labelView.setMenus(map, CommonLabelView.TYPE_DEFAULT);
        // Until responses 101 to 103 arrive, each menu holds only its 全部 item.
        loadFilters(true);
    }

    private void updateLabel(String tip, BaseBean data) {
        labelView.updateMenu(tip, buildFilterMenu(tip, data));
    }

    /**
     * Every menu starts with a selected 全部 item (id 0, filter off), followed by one item per
     * datum; the click listener holds the same items list, so a position maps straight to an item.
     */
    private FilterMenu buildFilterMenu(String tip, BaseBean data) {
        final List<FilterMenu.MenuItem> items = new ArrayList<FilterMenu.MenuItem>();
        final FilterMenu menu = new FilterMenu();
        menu.setItems(items);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Positions past the end of items are ignored instead of throwing.
                if (items.size() > position) {
                    MatchListActivity.this.onFilterSelected(items.get(position));
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // 默认全部是选中状态
        FilterMenu.MenuItem item = new FilterMenu.MenuItem();
        item.setId(0);
        item.setName("全部");
        item.setLabel(tip);
        item.setFilter(false);
        item.setSelected(true);
        items.add(item);

        // A cast or parse failure is swallowed and the menu keeps what was added before it: if the
        // third datum's id is "abc", the menu holds 全部 plus the first two entries.
        try {
            if (COMPETITION_LABEL.equals(tip)) {
                MatchCataListBean tmpData = (MatchCataListBean) data;
                if (tmpData != null && tmpData.getData() != null) {
                    for (MatchCataListBean.MatchCataListItemBean datum : tmpData.getData()) {
                        item = new FilterMenu.MenuItem();
                        item.setId(Integer.parseInt(datum.getCid()));
                        item.setName(datum.getShort_name());
                        item.setLabel(tip);
                        item.setFilter(true);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            } else if (TEAM_LABEL.equals(tip)) {
                MatchTeamListBean tmpData = (MatchTeamListBean) data;
                if (tmpData != null && tmpData.getData() != null) {
                    for (MatchTeamListBean.MatchTeamListItemBean datum : tmpData.getData()) {
                        item = new FilterMenu.MenuItem();
                        item.setId(Integer.parseInt(datum.getTid()));
                        item.setName(datum.getShort_name());
                        item.setLabel(tip);
                        item.setFilter(true);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            } else if (PLAYER_LABEL.equals(tip)) {
                MatchPlayerListBean tmpData = (MatchPlayerListBean) data;
                if (tmpData != null && tmpData.getData() != null) {
                    for (MatchPlayerListBean.MatchPlayerListItemBean datum : tmpData.getData()) {
                        item = new FilterMenu.MenuItem();
                        item.setId(Integer.parseInt(datum.getPid()));
                        item.setName(datum.getPlayer_name());
                        item.setLabel(tip);
                        item.setFilter(true);
                        item.setSelected(false);
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
        }

        return menu;
    }

    /**
     * Only the id matching the item's label changes, so filters combine: picking team id 7 sets
     * teamId to "7" and keeps the current competitionId and playerId, then a fresh load follows.
     */
    private void onFilterSelected(FilterMenu.MenuItem item) {
        if (item != null) {
            if (COMPETITION_LABEL.equals(item.getLabel())) {
                MobclickAgent.onEvent(this, "competition_filter");
                competitionId = String.valueOf(item.getId());
            } else if (TEAM_LABEL.equals(item.getLabel())) {
                MobclickAgent.onEvent(this, "team_filter");
                teamId = String.valueOf(item.getId());
            } else if (PLAYER_LABEL.equals(item.getLabel())) {
                MobclickAgent.onEvent(this, "player_filter");
                playerId = String.valueOf(item.getId());
            }
            lastTime = "0";
            loadMatches("", true);
        }
    }

    private void loadMatches(String direction, boolean show) {
        // A null or empty lastTime is sent as "0", which also makes the reply clear the list.
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = "0";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("params[cid]", competitionId);
        params.put("params[team_id]", teamId);
        params.put("params[player_id]", playerId);
        params.put("params[direction]", direction);
        params.put("params[last_time]", lastTime);
        // Request code 100 routes the reply to handleScheduleData; the show flag is passed through
        // to the DAO unchanged.
        scheduleRequest.getScheduleList(params, 100, show);
    }

    private void loadFilters(boolean show) {
        //加载赛事分类
        HashMap<String, String> params = new HashMap<>();
        // Each list gets its own request code, and onSuccess maps 101, 102 and 103 to the
        // competition, team and player menus.
        scheduleRequest.getCompetitionList(params, 101, show);
        //加载战队列表
        params = new HashMap<>();
        scheduleRequest.getTeamList(params, 102, show);
        //加载选手列表
        params = new HashMap<>();
        scheduleRequest.getPlayerList(params, 103, show);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list when the screen returns, without fetching new data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (labelView != null) {
            labelView.dismissPopup();
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean data) {
        // Both the refresh and the load-more spinners are stopped after every reply, including
        // filter-list replies.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        // A null reply shows the retry view only when nothing is listed, so existing matches stay
        // visible.
        if (data == null) {
            if (matches.isEmpty()) {
                animator.setDisplayedChild(2);
            }
        } else {
            try {
                switch (requestCode) {
                    case 100: // 赛程列表
                        handleScheduleData(data);
                        break;
                    case 101:
                        updateLabel(COMPETITION_LABEL, data);
                        break;
                    case 102:
                        updateLabel(TEAM_LABEL, data);
                        break;
                    case 103:
                        updateLabel(PLAYER_LABEL, data);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int requestCode) {
        // The loading view appears only while the list is empty, so refresh and load-more keep the
        // current list on screen.
        if (matches.isEmpty()) {
            animator.setDisplayedChild(1);
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        listView.onLoadFailed();
        // Unlike a null reply, any error switches to the retry view even when matches are already
        // listed.
        animator.setDisplayedChild(2);
    }

    private void handleScheduleData(BaseBean data) {
        MatchScheduleListBean tmpData = (MatchScheduleListBean) data;
        // A reply with no list changes nothing, not even the content or empty view.
        if (tmpData != null && tmpData.getData() != null && tmpData.getData().getList() != null) {
            // On a fresh load the old sections are dropped and load-more is switched back on.
            if ("0".equals(lastTime)) {
                matches.clear();
                listView.setLoadMoreEnabled(true);
            }

            // The direction comes from the reply, not from the request.
            if (MatchListActivity.OLD_DIRECTION.equals(tmpData.getData().getDirection())) {
                matches.addAll(0, tmpData.getData().getList());
            } else {
                matches.addAll(tmpData.getData().getList());
                // An empty appended page switches load-more off; a non-empty one switches it back
                // on.
                if (tmpData.getData().getList().isEmpty()) {
                    listView.setLoadMoreEnabled(false);
                } else {
                    listView.setLoadMoreEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();

            //打开赛程页面自动定位到当前日期位置
            scrollToCurrent(tmpData.getData().getList());

            // Index 3 is the empty view and index 0 is the content.
            if (matches.isEmpty()) {
                animator.setDisplayedChild(3);
            } else {
                animator.setDisplayedChild(0);
            }
        }
    }

    /**
     * 跳到当前日期位置
     */
    private void scrollToCurrent(ArrayList<MatchScheduleListItemBean> list) {
        // Counts flat rows up to the target section: each earlier section adds one header row plus
        // its matches, and the selection is that count plus one.
        int position = 0;
        if (list != null) {
            String title = null;
            for (MatchScheduleListItemBean item : list) {
                if (item.isIs_current()) {
                    title = item.getTitle();
                    break;
                }
            }
            int datasize = matches.size();
            if (datasize > 0 && title != null) {
                for (int i = 0; i < datasize; i++) {
                    // The match is a substring test, not equality; for sections of 3 and 2 matches
                    // with the current title in the second, position becomes 0+3+1 = 4 and
                    // setSelection(5) is called.
                    if (matches.get(i).getTitle().contains(title)) {
                        listView.setSelection(position + 1);
                        return;
                    }
                    position = position + matches.get(i).getMatch().size() + 1;
                }
                // When no section title contains the current title, the count covers every
                // section: for sections of 3 and 2 matches, setSelection(8) is called.
                listView.setSelection(position + 1);
            }
        }

    }

}
