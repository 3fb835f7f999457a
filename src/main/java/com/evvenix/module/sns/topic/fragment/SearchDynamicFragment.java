/*
 * Searches by a keyword with "params[type]" set to 0 and opens a topic detail screen for the
 * tapped result. The keyword is read from app preferences under "keywordSPKey". onCreateView sets
 * up the parameter map, the keyword, the DAO, the views and the adapter, then fires the first
 * search. A broadcast receiver, registered once the activity is created and removed in
 * onDestroyView, repeats the search with a freshly read keyword. Responses switch among the
 * loading, empty, no-network and result views so that one of them is visible.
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
import com.evvenix.module.sns.topic.adapter.SearchKeywordAdapter;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.module.sns.topic.SearchDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;

import java.util.HashMap;

/**
 * description ：话题
 */

public class SearchDynamicFragment extends Fragment implements ResponseListener {

    private SearchDao searchDao;
    private String keyword;
    /**
     * One map serves every search from this fragment; loadKeyword only overwrites its keyword
     * entry, so the type entry set in onCreateView persists.
     */
    private HashMap<String, String> requestParams;

    public static final int DYNAMIC_REQUEST_ID = 4000;
    private SearchKeywordBean searchResult;
    private RecyclerView resultRecycler;
    private SearchKeywordAdapter searchAdapter;

    private LinearLayout loadingLayout;
    private TextView emptyView;
    private LinearLayout noNetworkLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This callback follows onCreateView, which is why the receiver can touch the views and
        // searchDao without checks.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.zhangyoubao.RERESH.ACITON"));
    }

    /**
     * 收到刷新广播后重新读取关键词并重新搜索
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadKeyword();
            loadingLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
            // The refresh reuses the shared map, which loadKeyword has just updated.
            searchDao.getSearchKeywordContent(requestParams, DYNAMIC_REQUEST_ID, false);
        }
    };

    /**
     * Depends on requestParams being created first, as onCreateView does right before calling it.
     */
    private void loadKeyword() {
        keyword = (String) AppPreferences.getInstance().get("keywordSPKey", "");
        requestParams.put("params[keyword]", keyword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_search, container, false);
        //获取所有参数
        requestParams = new HashMap<>();
        // This type value is what distinguishes this fragment's search from the anchor and match
        // fragments, which send 4 and 2 through the same DAO call.
        requestParams.put("params[type]", String.valueOf(0));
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

                searchDao.getSearchKeywordContent(requestParams, DYNAMIC_REQUEST_ID, false);
            }
        });

        resultRecycler = (RecyclerView) layout.findViewById(R.id.fragment_search_recycler_view);
        resultRecycler.setHasFixedSize(true);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter.setOnSearchItemClickListener(new SearchKeywordAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(int position, SearchKeywordBean.SearchKeywordData resultData) {
                // The detail screen receives the topic id and the tapped position, and is started
                // for a result with request code 201.
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topic_id", resultData.getId());
                intent.putExtra("pos", position);
                ActivityLauncher.startActivityForResult(getActivity(), intent, 201);

            }
        });
        resultRecycler.setAdapter(searchAdapter);

        // The first search runs without the loading view being shown from code; any initial
        // visibility comes from the layout.
        searchDao.getSearchKeywordContent(requestParams, DYNAMIC_REQUEST_ID, false);

        return layout;
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // A null bean only hides the loading view; the other views stay as they were.
        if (bean != null) {
            try {
                // A ClassCastException from a bean of another type is caught below and printed,
                // leaving the screen with no view switched on.
                searchResult = (SearchKeywordBean) bean;
                noNetworkLayout.setVisibility(View.GONE);

                if (searchResult.getData() == null || searchResult.getData().size() == 0) {
                    resultRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // The empty message quotes the keyword field as it stands when the response
                    // arrives.
                    emptyView.setText("没有找到与\"" + keyword + "\"相关的内容");
                } else {
                    resultRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Old results are cleared before the new list and keyword are passed to
                    // update.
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
        resultRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Failure shows only the no-network view; its click listener resends the same map.
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {

        // Pairs with the registration in onActivityCreated; calling this for a receiver that was
        // never registered throws.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

}
