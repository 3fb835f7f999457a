/*
 * Shows keyword search results for a request sent with "params[type]" set to 4, and opens a user
 * profile page when a result is tapped. The keyword is read from app preferences under
 * "keywordSPKey". onCreateView builds the parameter map, reads the keyword, creates the DAO and
 * fires the first search. A broadcast receiver, registered in onActivityCreated and unregistered
 * in onDestroyView, rereads the keyword and searches again. The ResponseListener callbacks switch
 * among four views that are shown one at a time: loading, empty message, no network and result
 * list.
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
 * description ：主播
 */

public class SearchAnchorFragment extends Fragment implements ResponseListener {

    private SearchDao searchDao;
    private String keyword;
    /**
     * Shared by the first search, the retry click and the broadcast refresh; after creation only
     * its keyword entry changes.
     */
    private HashMap<String, String> requestParams;

    public static final int ANCHOR_REQUEST_ID = 4004;
    private SearchKeywordBean searchResult;
    private RecyclerView resultRecycler;
    private SearchKeywordAdapter searchAdapter;
    private LinearLayout loadingLayout;
    private TextView emptyView;
    private LinearLayout noNetworkLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so by the time a broadcast arrives the views,
        // the map and the DAO the receiver uses already exist.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.zhangyoubao.RERESH.ACITON"));
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The keyword is reread first so the request carries the new one; the loading view
            // then replaces the other three while the search runs.
            loadKeyword();
            loadingLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
            searchDao.getSearchKeywordContent(requestParams, ANCHOR_REQUEST_ID, false);
        }
    };


    /**
     * Writes into requestParams, so the map must already exist; onCreateView creates it just
     * before the first call.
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
        requestParams.put("params[type]", String.valueOf(4));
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

                searchDao.getSearchKeywordContent(requestParams, ANCHOR_REQUEST_ID, false);
            }
        });

        resultRecycler = (RecyclerView) layout.findViewById(R.id.fragment_search_recycler_view);
        resultRecycler.setHasFixedSize(true);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter.setOnSearchItemClickListener(new SearchKeywordAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(int position, SearchKeywordBean.SearchKeywordData resultData) {
                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                intent.putExtra("user_id", resultData.getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);

            }
        });
        resultRecycler.setAdapter(searchAdapter);

        searchDao.getSearchKeywordContent(requestParams, ANCHOR_REQUEST_ID, false);

        return layout;

    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // A null bean only hides the loading view and leaves the other views as they were.
        if (bean != null) {
            try {
                // The cast sits inside the try, so a bean of another type is printed and skipped,
                // with the loading view already hidden.
                searchResult = (SearchKeywordBean) bean;
                noNetworkLayout.setVisibility(View.GONE);

                if (searchResult.getData() == null || searchResult.getData().size() == 0) {
                    resultRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // The message quotes the keyword field's current value, which a broadcast
                    // refresh may have replaced since the request was sent.
                    emptyView.setText("没有找到与\"" + keyword + "\"相关的内容");
                } else {
                    resultRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Earlier results are cleared before update receives the keyword and the new
                    // list.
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
        // A failure hides both the list and the empty message, leaving only the no-network view,
        // whose click retries with the same parameters.
        resultRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {

        // Runs before super.onDestroyView while getActivity() is still attached;
        // unregisterReceiver throws if the receiver was not registered first.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

}
