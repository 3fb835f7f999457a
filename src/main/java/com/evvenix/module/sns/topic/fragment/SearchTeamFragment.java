/*
 * Runs a type-1 keyword search through SearchDao and switches between a result list, a no-results
 * message, a loading layout and a tap-to-retry error layout. The search keyword comes from
 * AppPreferences under keywordSPKey, and updateKeyword keeps the keyword field and params[keyword]
 * in step. onCreateView builds params, the DAO and the views and sends the first request. The
 * receiver registered in onActivityCreated reloads the keyword and resends the request on each
 * broadcast. The ResponseListener callbacks decide which of the four views is visible.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.adapter.SearchKeywordAdapter;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.module.sns.topic.SearchDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;

import java.util.HashMap;

public class SearchTeamFragment extends Fragment implements ResponseListener{

    /**
     * Request code given to SearchDao; none of the callbacks check it.
     */
    public static final int TEAM_SEARCH_REQUEST = 4002;

    private SearchDao searchDao;
    private RecyclerView recyclerView;
    private SearchKeywordAdapter adapter;
    /**
     * Replaced on each successful response.
     */
    private SearchKeywordBean searchResult;
    private LinearLayout loadingLayout;
    private TextView noDataText;
    private LinearLayout noNetworkLayout;
    /**
     * Shared by every request; params[type] is fixed and params[keyword] is overwritten by
     * updateKeyword.
     */
    private HashMap<String, String> params;
    /**
     * onSuccess reads this at response time, so the no-results text shows the latest keyword, not
     * necessarily the one sent.
     */
    private String keyword;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so the views, params and searchDao that
        // onReceive touches already exist; removed in onDestroyView.
        getActivity().registerReceiver(keywordReceiver,new IntentFilter("com.zhangyoubao.RERESH.ACITON"));

    }

    // Re-runs the search whenever the stored keyword changes
    BroadcastReceiver keywordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The keyword is refreshed before the request so the new value goes out, and the
            // loading layout covers the other three views meanwhile.
            updateKeyword();
            loadingLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            searchDao.getSearchKeywordContent(params, TEAM_SEARCH_REQUEST, false);
        }
    };
    private void updateKeyword(){
        // An empty string is used when nothing is stored.
        keyword = (String) AppPreferences.getInstance().get("keywordSPKey", "");
        params.put("params[keyword]", keyword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_search, container, false);

        // Created before updateKeyword, which puts the keyword into it.
        params = new HashMap<>();
        // params[type] stays "1" for every request this fragment makes.
        params.put("params[type]", String.valueOf(1));
        updateKeyword();

        searchDao = new SearchDao();
        searchDao.setListener(this);
        adapter = new SearchKeywordAdapter();

        loadingLayout = (LinearLayout) layout.findViewById(R.id.match_search_loading_layout);
        noDataText = (TextView) layout.findViewById(R.id.fragment_search_no_data_layout);
        noNetworkLayout = (LinearLayout) layout.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry resends the same params after an error.
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                searchDao.getSearchKeywordContent(params, TEAM_SEARCH_REQUEST, false);
            }
        });
        recyclerView = (RecyclerView) layout.findViewById(R.id.fragment_search_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnSearchItemClickListener(new SearchKeywordAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(int position, SearchKeywordBean.SearchKeywordData data) {
                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                // Opens CommonTemplatePageActivity with the tapped result's user_id.
                intent.putExtra("user_id",data.getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // First request goes out as soon as the view is built.
        searchDao.getSearchKeywordContent(params, TEAM_SEARCH_REQUEST, false);
        return layout;

    }

    @Override
    public void onSuccess(int requestTag, BaseBean bean) {
        if (!isAdded()) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        // With a null response only the loading layout is hidden; the other views keep their
        // state.
        if (null == bean) {
            return;
        }

        try {

            // A ClassCastException from an unexpected bean type is caught and printed, leaving the
            // views as set above.
            searchResult = (SearchKeywordBean) bean;
            noNetworkLayout.setVisibility(View.GONE);

            if (searchResult.getData() == null || searchResult.getData().size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                // Shows a Chinese no-results message with the keyword in quotes.
                noDataText.setText("没有找到与\"" + keyword + "\"相关的内容");
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                adapter.clear();
                adapter.update(keyword, searchResult.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(int requestTag) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onError(VolleyError error, int requestTag) {

        if (!isAdded()) {
            return;
        }
        // On error only the no-network layout stays visible; its click listener sends the request
        // again.
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated before the view is torn down.
        getActivity().unregisterReceiver(keywordReceiver);
        super.onDestroyView();
    }
}
