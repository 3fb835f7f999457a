/*
 * Runs a type-3 keyword search through SearchDao and shows the results, a no-results message, a
 * loading layout or a tap-to-retry error layout. The keyword is kept in AppPreferences under
 * keywordSPKey, and updateKeyword copies it into both the keyword field and the shared params map.
 * onCreateView sets up params, the DAO and the views, then sends the first request. A broadcast
 * receiver registered in onActivityCreated sends it again when its action fires. Responses come
 * back through the ResponseListener callbacks, which switch between those views.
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

public class SearchPlayerFragment extends Fragment implements ResponseListener {

    /**
     * Request code passed to SearchDao; the callbacks here ignore the tag.
     */
    public static final int PLAYER_SEARCH_REQUEST = 4003;
    private SearchDao searchDao;
    private RecyclerView recyclerView;
    private SearchKeywordAdapter adapter;
    /**
     * Holds only the latest successful response.
     */
    private SearchKeywordBean searchResult;
    private LinearLayout loadingLayout;
    private TextView noDataText;
    private LinearLayout noNetworkLayout;
    /**
     * Holds params[type] and params[keyword]; created in onCreateView and updated in place on each
     * keyword change.
     */
    private HashMap<String, String> params;
    /**
     * Also read by onSuccess, so the no-results message quotes whatever keyword is current when
     * the response arrives.
     */
    private String keyword;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after onCreateView has set the views, params and searchDao that onReceive
        // uses; unregistered again in onDestroyView.
        getActivity().registerReceiver(keywordReceiver,new IntentFilter("com.zhangyoubao.RERESH.ACITON"));

    }

    // Re-runs the search whenever the stored keyword changes
    BroadcastReceiver keywordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the keyword first so the request below carries the new value, then hides
            // every other view behind the loading layout.
            updateKeyword();
            loadingLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            searchDao.getSearchKeywordContent(params, PLAYER_SEARCH_REQUEST, false);
        }
    };
    private void updateKeyword(){
        // Falls back to "" when nothing is stored.
        keyword = (String) AppPreferences.getInstance().get("keywordSPKey", "");
        params.put("params[keyword]", keyword);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_search, container, false);

        // Must exist before updateKeyword, which writes into it.
        params = new HashMap<>();
        // params[type] stays "3" for every request this fragment makes.
        params.put("params[type]", String.valueOf(3));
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
                // Retry with the same params after an error.
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                searchDao.getSearchKeywordContent(params, PLAYER_SEARCH_REQUEST, false);
            }
        });
        recyclerView = (RecyclerView) layout.findViewById(R.id.fragment_search_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnSearchItemClickListener(new SearchKeywordAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(int position, SearchKeywordBean.SearchKeywordData data) {

                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                // Opens CommonTemplatePageActivity for the tapped result's user_id.
                intent.putExtra("user_id",data.getUser_id());

                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The first search runs as soon as the view is built, using the keyword stored at that
        // time.
        searchDao.getSearchKeywordContent(params, PLAYER_SEARCH_REQUEST, false);
        return layout;

    }

    @Override
    public void onSuccess(int requestTag, BaseBean bean) {
        if (!isAdded()) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        // A null response hides loading but leaves the list, no-data and error views as they were.
        if (null == bean) {
            return;
        }

        try {

            // A bean of another type throws ClassCastException here; the catch prints it and the
            // views stay as set above.
            searchResult = (SearchKeywordBean) bean;
            noNetworkLayout.setVisibility(View.GONE);

            if (searchResult.getData() == null || searchResult.getData().size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                // Builds a Chinese no-results message with the keyword in quotes.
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
        // The error path shows only the no-network layout; tapping it resends the request with the
        // current params.
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, so the receiver gets no broadcasts
        // once the view is gone.
        getActivity().unregisterReceiver(keywordReceiver);
        super.onDestroyView();
    }
}
