/*
 * Shows the current user's teams in a four-column grid that is loaded over HTTP, and opens a page
 * for a team when it is tapped. onCreateView builds the request parameters, the adapter and the
 * views, then sends the first request. The DAO answers through onSuccess or onError, which switch
 * between the loading, list and no-network layouts. Pull-to-refresh and a tap on the no-network
 * layout repeat the same request, and onDestroy cancels pending requests by tag.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.homepage.adapter.TeamAdapter;
import com.evvenix.module.sns.homepage.bean.TeamBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchTeamsFragment extends Fragment implements ResponseListener {
    private MatchMainHttpDao matchDao;
    private HashMap<String, String> requestParams;
    private TeamAdapter teamAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadingLayout;
    private LinearLayout noNetworkLayout;
    private RecyclerView recyclerView;

    /**
     * Passed with every team-list request; the callbacks receive an id but do not check it.
     */
    private static final int teamListRequestId = 5019;

    /**
     * Handed to TeamAdapter once; onSuccess clears and refills this same instance rather than
     * replacing it, then notifies the adapter.
     */
    ArrayList<TeamBean.TeamList> teams = new ArrayList<>();
    private String userId;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "matchTeam");
        View view = inflater.inflate(R.layout.fragment_match_team, container, false);
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int theme = a.getColor(R.styleable.EvvenixTheme_t_7, Color.RED);
        a.recycle();
        // With no stored id this is "", which is still sent as params[user_id].
        userId = (String) AppPreferences.getInstance().get("user_id", "");

        requestParams = new HashMap<>(1);
        requestParams.put("params[user_id]", userId);
        matchDao = new MatchMainHttpDao();
        // The listener is registered before any request is sent, so every callback reaches this
        // fragment.
        matchDao.setListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float margin = getResources().getDimension(R.dimen.item_team_margin_left);
        // four columns with five margins across the screen width
        int width = (int) ((dm.widthPixels - margin * 5) / 4.0);
        // Cells are 5:4 tall; for example a 1080 px screen with a 12 px margin gives (1080 - 60) /
        // 4 = 255 px wide and 318 px tall after truncation.
        int height = (int) (width * 5.0 / 4);
        teamAdapter = new TeamAdapter(teams, width, height, (int) margin);
        loadingLayout = (LinearLayout) view.findViewById(R.id.match_team_loading_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.match_team_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.match_team_refresh_layout);
        refreshLayout.setColorSchemeColors(theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                matchDao.getHomeTeamList(requestParams, teamListRequestId, false);
            }
        });

        noNetworkLayout = (LinearLayout) view.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading layout again before retrying; onSuccess or onError hides it
                // when the answer comes.
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                matchDao.getHomeTeamList(requestParams, teamListRequestId, false);
            }
        });

        teamAdapter.setListener(new TeamAdapter.TeamClickListener() {
            @Override
            public void onTeamClick(TeamBean.TeamList item) {
                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                // The tapped team's user id is passed on under "user_id".
                intent.putExtra("user_id",item.getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(teamAdapter);
        // Only this initial load passes true as the last argument; refresh and retry pass false.
        matchDao.getHomeTeamList(requestParams, teamListRequestId, true);
        return view;
    }

    @Override
    public void onSuccess(int i, BaseBean baseBean) {
        // A response can arrive after the fragment is detached, when getContext() is null and the
        // views are stale, so it is dropped.
        if (isAdded()) {
            loadingLayout.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (baseBean != null) {
                try {
                    // If the bean is not a TeamBean, the cast throws and the catch below only
                    // prints it, so the loading layout is already hidden but the other layouts
                    // stay as they were.
                    TeamBean allteam = (TeamBean) baseBean;
                    noNetworkLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    // The layout manager is chosen anew on each response: a 4-column grid when
                    // there is data, otherwise a linear list.
                    if (allteam.getData() != null && allteam.getData().size() != 0) {
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    } else {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    }
                    // An empty response keeps the previous teams on screen, because the list is
                    // only replaced when new data arrives.
                    if (!isTeamListEmpty(allteam)) {
                        teams.clear();
                        teams.addAll(allteam.getData());
                    }
                    teamAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isTeamListEmpty(TeamBean allteam) {
        return allteam == null || allteam.getData() == null || allteam.getData().size() == 0;
    }

    @Override
    public void onStart(int i) {
        // Nothing is done when a request starts.
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int i) {
        if (isAdded()) {
            loadingLayout.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // On failure the list is swapped for the no-network layout, whose click listener
            // retries the request.
            noNetworkLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // matchDao is null if the fragment is destroyed before onCreateView ran.
        if (matchDao != null) {
            matchDao.cancelNetWorkRequest("homeTeamListTag");
        }
    }
}
