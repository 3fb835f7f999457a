/*
 * Shows a schedule list fetched with only the user id. The same fetch runs on creation, on
 * pull-to-refresh and on tapping the no-network layout. A non-empty response replaces
 * scheduleList, and the adapter is then notified. Tapping an item opens
 * MatchScheduleCommonActivity with the item's id and name. Success and error both stop the refresh
 * spinner and hide the loading layout before the matching views are switched.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.MatchScheduleCommonActivity;
import com.evvenix.module.sns.homepage.adapter.MatchScheduleAdapter;
import com.evvenix.module.sns.homepage.bean.MatchScheduleBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 比赛赛程的fragment
 */

public class MatchScheduleFragment extends Fragment implements ResponseListener {
    /**
     * Request code passed to the dao for schedule requests; the handlers here do not check it.
     */
    public static final int REQUEST_MATCH_SCHEDULE = 5018;
    /**
     * Intent extra keys set from a clicked schedule item's id and name.
     */
    public static final String EXTRA_PHASE_ID = "phase_id";
    public static final String EXTRA_NAME = "name";
    private LinearLayout noNetworkLayout, loadingLayout;
    private RecyclerView recyclerView;
    private MatchScheduleAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private MatchMainHttpDao matchDao;
    private ArrayList<MatchScheduleBean.MatchScheduleListBean> scheduleList = new ArrayList<>();
    private HashMap<String, String> requestParams;
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "matchSchedule");
        View view = inflater.inflate(R.layout.fragment_match_schedule, container, false);
        // Reads themeColor from the EvvenixTheme styleable, falls back to red, and recycles the
        // TypedArray at once. The color is used for the refresh spinner.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int color = a.getColor(R.styleable.EvvenixTheme_themeColor, Color.RED);
        a.recycle();
        userId = (String) AppPreferences.getInstance().get("user_id", "");
        // Built once and reused for every request. It carries only params[user_id], read from
        // preferences with an empty default.
        requestParams = new HashMap<>(1);
        requestParams.put("params[user_id]", userId);
        matchDao = new MatchMainHttpDao();
        matchDao.setListener(this);
        adapter = new MatchScheduleAdapter(scheduleList);
        loadingLayout = (LinearLayout) view.findViewById(R.id.match_schedule_loading_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.match_schedule_refresh_layout);
        refreshLayout.setColorSchemeColors(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the request with show set to false; onSuccess or onError
                // stops the spinner.
                matchDao.getMatchMainSchedule(requestParams, REQUEST_MATCH_SCHEDULE, false);
            }
        });
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading layout in place of the error layout until a response
                // arrives.
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                matchDao.getMatchMainSchedule(requestParams, REQUEST_MATCH_SCHEDULE, false);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.match_schedule_recycler_view);
        // One Intent is reused for all clicks. Each click sets the target class again and
        // overwrites both extras.
        final Intent intent = new Intent();
        adapter.setListener(new MatchScheduleAdapter.MatchClickListener() {
            @Override
            public void onMatchClick(MatchScheduleBean.MatchScheduleListBean data) {
                intent.setClass(getActivity(), MatchScheduleCommonActivity.class);
                intent.putExtra(EXTRA_PHASE_ID, data.getId());
                intent.putExtra(EXTRA_NAME, data.getName());
                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Initial request, the only one sent with show set to true.
        matchDao.getMatchMainSchedule(requestParams, REQUEST_MATCH_SCHEDULE, true);
        return view;
    }

    @Override
    public void onStart(int requestCode) {
        if (!this.isAdded()) {
            return;
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (!this.isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // Stops the spinner whether the request came from a refresh or not.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        try {
            MatchScheduleBean bean = (MatchScheduleBean) baseBean;
            noNetworkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // A null or empty response keeps the previously loaded items instead of clearing them,
            // though the error view is still hidden and the adapter is notified. A failed cast is
            // caught after the loading layout is already hidden.
            if (!isEmptySchedule(bean)) {
                scheduleList.clear();
                scheduleList.addAll(bean.getData());
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bean, null data or zero items all count as empty.
     */
    private boolean isEmptySchedule(MatchScheduleBean bean) {
        return bean == null || bean.getData() == null || bean.getData().size() == 0;
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!this.isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (matchDao != null) {
            // Cancels the schedule request by its tag when the fragment is destroyed.
            matchDao.cancelNetWorkRequest("MatchMainScheduleTAG");
        }
    }
}
