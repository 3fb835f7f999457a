/*
 * Searches by a keyword with "params[type]" set to 2 and opens a user profile page for the tapped
 * result. The keyword is read from app preferences under "keywordSPKey". onCreateView prepares the
 * parameter map, the DAO, the views and the adapter, then sends the first search. A broadcast
 * receiver, registered in onActivityCreated and unregistered in onDestroyView, rereads the keyword
 * and searches again. The response callbacks leave one of the loading, empty, no-network and
 * result views visible, or only hide the loading view when the response is null or cannot be
 * handled.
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

/**
 * description ：赛事
 */

public class SearchMatchFragment extends Fragment implements ResponseListener {

    private SearchDao searchDao;
    private String keyword;
    /**
     * Reused by the initial search, the retry click and every broadcast refresh; only the keyword
     * entry is rewritten.
     */
    private HashMap<String, String> requestParams;

    public static final int MATCH_REQUEST_ID = 4001;
    private SearchKeywordBean searchResult;
    private RecyclerView resultRecycler;
    private SearchKeywordAdapter searchAdapter;
    private LinearLayout loadingLayout;
    private TextView emptyView;
    private LinearLayout noNetworkLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering after onCreateView means every view and the DAO used by the receiver already
        // exist when a broadcast arrives.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.zhangyoubao.RERESH.ACITON"));
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reading the keyword first puts the new value into requestParams before the request
            // is sent.
            loadKeyword();
            loadingLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
            searchDao.getSearchKeywordContent(requestParams, MATCH_REQUEST_ID, false);
        }
    };

    /**
     * Writes into requestParams, so it must only run after the map is created in onCreateView.
     */
    private void loadKeyword() {
        keyword = (String) AppPreferences.getInstance().get("keywordSPKey", "");
        requestParams.put("params[keyword]", keyword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_search, container, false);

        requestParams = new HashMap<>();
        requestParams.put("params[type]", String.valueOf(2));
        loadKeyword();
        searchDao = new SearchDao();
        searchDao.setListener(this);

        searchAdapter = new SearchKeywordAdapter();

        loadingLayout = (LinearLayout) layout.findViewById(R.id.match_search_loading_layout);
        emptyView = (TextView) layout.findViewById(R.id.fragment_search_no_data_layout);
        noNetworkLayout = (LinearLayout) layout.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);

                searchDao.getSearchKeywordContent(requestParams, MATCH_REQUEST_ID, false);
            }
        });

        resultRecycler = (RecyclerView) layout.findViewById(R.id.fragment_search_recycler_view);
        resultRecycler.setHasFixedSize(true);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter.setOnSearchItemClickListener(new SearchKeywordAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(int position, SearchKeywordBean.SearchKeywordData resultData) {
                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                // A tapped result opens the profile page keyed by the result's user id, the same
                // destination the anchor search uses.
                intent.putExtra("user_id", resultData.getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);

            }
        });
        resultRecycler.setAdapter(searchAdapter);

        // The first search is sent with the keyword read just above.
        searchDao.getSearchKeywordContent(requestParams, MATCH_REQUEST_ID, false);

        return layout;

    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // With a null bean only the loading view is hidden; the other views keep their state.
        if (bean != null) {
            try {
                // An unexpected bean type throws inside the try and is only printed, after the
                // loading view has already been hidden.
                searchResult = (SearchKeywordBean) bean;
                noNetworkLayout.setVisibility(View.GONE);

                if (searchResult.getData() == null || searchResult.getData().size() == 0) {
                    resultRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // The message uses the keyword field's current value, which a later broadcast
                    // refresh may have changed.
                    emptyView.setText("没有找到与\"" + keyword + "\"相关的内容");
                } else {
                    resultRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Clearing first means each response replaces what update was given before.
                    searchAdapter.clear();
                    searchAdapter.update(keyword, searchResult.getData());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int requestId) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // Failure hides the list and the empty message so that only the retry view is visible.
        resultRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {

        // Unregistered while the activity is still reachable and before super.onDestroyView;
        // unregisterReceiver throws for a receiver that was never registered.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

}
