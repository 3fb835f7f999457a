/*
 * Shows a paged news list: onCreateView wires the no-network retry, pull-to-refresh and load-more
 * triggers to loadData, which sends the stored user id and a last-id cursor through
 * MatchMainHttpDao. Replies come back to this fragment as its ResponseListener, where onSuccess
 * replaces or appends to newsList and redraws the adapter, and onError swaps the list for the
 * no-network layout. Each trigger sets sortMode before calling loadData, and onSuccess reads it
 * again when the reply arrives, so it must not change while a request is pending. onDestroy
 * cancels the pending news request by its tag.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.adapter.MatchNewsAdapter;
import com.evvenix.module.sns.homepage.bean.MatchMainNewsBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电竞资讯
 */
public class MatchInformationFragment extends Fragment implements ResponseListener {

    private LinearLayout noNetworkLayout;
    private PullToRefreshRecyclerView recyclerView;
    private ArrayList<MatchMainNewsBean.MatchNewsBean> newsList = new ArrayList<>();
    private MatchNewsAdapter adapter;
    private HashMap<String, String> params = new HashMap<>(2);
    /**
     * Built with the fragment, so the same instance serves every request; its listener is set
     * again on each onCreateView.
     */
    private MatchMainHttpDao httpDao = new MatchMainHttpDao();
    private LinearLayout loadingLayout;
    /**
     * Cursor sent as params[last_id]: "0" requests the first page, otherwise it holds the id of
     * the last loaded news item.
     */
    private String lastId = "0";
    /**
     * "old" means refresh, where the reply replaces newsList; "new" means load more, where the
     * reply is appended.
     */
    private String sortMode = "old";
    /**
     * onSuccess does not check the action id, so every successful reply is read as news.
     */
    public final static int NEWS_REQUEST_CODE = 5016;
    private String userId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The analytics event fires each time the view is created.
        MobclickAgent.onEvent(getContext(), "matchNews");

        final View view = inflater.inflate(R.layout.fragment_match_information,
                container, false);

        // Falls back to "" when no user id is stored, and that empty value is still sent as
        // params[user_id].
        userId = (String) AppPreferences.getInstance().get(
                "user_id", "");

        // Must come before the first loadData call below so the first reply reaches this fragment.
        httpDao.setListener(this);

        loadingLayout = (LinearLayout) view
                .findViewById(R.id.match_information_loading_layout);

        noNetworkLayout = (LinearLayout) view
                .findViewById(R.id.layout_with_no_network);
        // Retry from the no-network layout always starts again from the first page and shows the
        // loading layout instead of a dialog.
        noNetworkLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                sortMode = "old";
                loadData(false);
            }
        });
        adapter = new MatchNewsAdapter(newsList);
        adapter.setOnMatchNewsClickListener(new MatchNewsAdapter.OnMatchNewsClickListener() {
            @Override
            public void onMatchNewsClick(MatchMainNewsBean.MatchNewsBean bean) {
                // Opened with startActivity, so no result comes back to this fragment.
                Intent intent1 = new Intent(getActivity(), NewsDetailActivity.class);
                intent1.putExtra("topic_id", bean.getId());
                intent1.putExtra("game", bean.getGame());
                ActivityLauncher.startActivity(getActivity(), intent1);
            }
        });
        recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.match_information_recyview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before loadData because loadData reads it to choose the cursor.
                sortMode = "new";
                loadData(false);
            }
        });
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sortMode = "old";
                loadData(false);
            }
        });

        // Only this first load asks for the loading dialog; refresh and load more pass false and
        // rely on the list's own indicators.
        loadData(true);

        return view;
    }

    /**
     * params is cleared on each call. In "new" mode an empty list makes get(-1) throw; that is
     * caught and lastId keeps its previous value.
     */
    private void loadData(boolean isNeedLoadingDialog) {
        try {
            if (sortMode.equals("new")) {
                // For example, if the last item's id is "812", the next request sends
                // params[last_id]=812 and the reply is appended after it.
                lastId = newsList.get(newsList.size() - 1).getId();
                Logger.log("lastId.new ------> ", lastId);

            } else {
                lastId = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.clear();

        params.put("params[user_id]", userId);
        params.put("params[last_id]", lastId);

        httpDao.getMatchMainNews(params, NEWS_REQUEST_CODE, isNeedLoadingDialog);
    }

    /***
     * 是否已经请求到底
     */
    private boolean isEmptyData(MatchMainNewsBean bean) {
        // A null bean, null data or an empty page all count as the end of the list.
        return bean == null || bean.getData() == null || bean.getData().size() == 0;
    }

    @Override
    public void onSuccess(int actionId, BaseBean result) {
        // Replies can arrive after the fragment is detached, when its views must not be touched.
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The cast assumes every reply is a MatchMainNewsBean; a null result passes the cast and
        // isEmptyData treats it as an empty page.
        MatchMainNewsBean matchNewsBean = (MatchMainNewsBean) result;

        // Load more is enabled again after every successful reply, before setNoMoreData may mark
        // the end.
        recyclerView.setLoadMoreEnabled(true);

        // Load more appends and marks the end on an empty page. Refresh replaces the list, but an
        // empty reply keeps the old items.
        if (sortMode.equals("new")) {
            recyclerView.setNoMoreData(isEmptyData(matchNewsBean));
            if (!isEmptyData(matchNewsBean)) {
                newsList.addAll(matchNewsBean.getData());
            }

        } else {
            // The refresh spinner is stopped only on the refresh path.
            recyclerView.setRefreshing(false);
            if (!isEmptyData(matchNewsBean)) {
                newsList.clear();
                newsList.addAll(matchNewsBean.getData());
            }
        }
        // The whole list is redrawn, even when an empty reply left newsList unchanged.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onStart(int actionId) {
        if (!isAdded()) {
            return;
        }

    }

    @Override
    public void onError(VolleyError error, int actionId) {
        if (!isAdded()) {
            return;
        }
        // The list view is hidden but newsList keeps its items; a retry then reloads from the
        // first page.
        recyclerView.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpDao != null) {
            // Cancellation is by tag, so this string must match the tag the news request is queued
            // under.
            httpDao.cancelNetWorkRequest("MatchMainNewsTAG");
        }
    }

}
