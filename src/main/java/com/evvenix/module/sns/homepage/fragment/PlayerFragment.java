/*
 * Shows a four-column grid of players fetched for the user id stored in app preferences, and opens
 * a profile page when a player is tapped. onCreateView builds the views, one shared parameter map
 * and the DAO, then fires the first request. The swipe-to-refresh and tap-to-retry handlers reuse
 * that same map. Results return through the ResponseListener callbacks, which switch between the
 * loading, no-network and list views and refill the list the adapter was built with. Any request
 * under "PlayerListTag" is cancelled in onDestroy.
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
import com.evvenix.module.sns.homepage.adapter.PlayerAdapter;
import com.evvenix.module.sns.homepage.bean.PlayerBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * description ：选手数据
 */

public class PlayerFragment extends Fragment implements ResponseListener {

    /**
     * 选手数据
     */
    public static final int PLAYER_LIST_REQUEST_ID = 35115;
    private PlayerAdapter playerAdapter;
    /**
     * List passed to the adapter's constructor; onSuccess refills this same instance and then
     * calls notifyDataSetChanged, and the field is never reassigned.
     */
    private ArrayList<PlayerBean.PlayerObject> players = new ArrayList<>();
    private RecyclerView playerRecycler;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noNetworkLayout;
    private LinearLayout loadingLayout;

    private HashMap<String, String> requestParams;
    private MatchMainHttpDao matchDao;
    private String userId;
    private PlayerBean playerBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_player, container, false);

        // The refresh spinner colour comes from the theme's t_7 attribute, falling back to red
        // when the theme lacks it; the TypedArray is recycled as soon as the colour is read.
        TypedArray mContainerTypedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int headerDefaultColor = mContainerTypedArray.getColor(R.styleable.EvvenixTheme_t_7, Color.RED);
        mContainerTypedArray.recycle();

        userId = (String) AppPreferences.getInstance().get("user_id", "");

        matchDao = new MatchMainHttpDao();
        matchDao.setListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float referItemMargin = getResources().getDimension(R.dimen.item_team_margin_left);
        // Four items and five margins share the screen width. On a 1080 px screen with a 20 px
        // margin, (1080 - 5 * 20) / 4 = 245 px per item.
        int itemWidth = (int) ((metrics.widthPixels - 5 * referItemMargin) / 4);

        requestParams = new HashMap<>(1);

        // The only parameter is the user id; if none is stored, the preference lookup's default of
        // "" is sent.
        requestParams.put("params[user_id]", userId);

        loadingLayout = (LinearLayout) layout.findViewById(R.id.match_player_loading_layout);
        noNetworkLayout = (LinearLayout) layout.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the retry request so the screen is not blank
                // while it runs; onSuccess or onError hides it again.
                loadingLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);

                matchDao.getPlayerList(requestParams, PLAYER_LIST_REQUEST_ID, false);
            }
        });

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.player_refresh_layout);
        refreshLayout.setColorSchemeColors(headerDefaultColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                matchDao.getPlayerList(requestParams, PLAYER_LIST_REQUEST_ID,false);
            }
        });

        // Item height is width * 5 / 4, truncated to int, so the 245 px example gives 306 px; the
        // float margin is also truncated when passed in.
        playerAdapter = new PlayerAdapter(players, itemWidth, (int) (itemWidth * 5 / 4.0), (int) referItemMargin);

        playerRecycler = (RecyclerView) layout.findViewById(R.id.player_recycler_view);
        playerRecycler.setHasFixedSize(true);

        playerAdapter.setListener(new PlayerAdapter.PlayerClickListener() {
            @Override
            public void onPlayerClick(PlayerBean.PlayerObject playerObject) {
                Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                intent.putExtra("user_id", playerObject.getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);

            }
        });
        playerRecycler.setAdapter(playerAdapter);

        // The first load passes true, where the refresh and retry handlers pass false.
        matchDao.getPlayerList(requestParams, PLAYER_LIST_REQUEST_ID, true);

        return layout;
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        // Callbacks can arrive after the fragment is detached, when getContext() returns null, so
        // they are dropped before any view is touched.
        if (!isAdded()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        playerBean = (PlayerBean) bean;
        noNetworkLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        // With no players the list gets a single-column linear layout; otherwise it gets a
        // four-column grid that matches the item width computed in onCreateView. A new layout
        // manager is set on every successful response.
        if (playerBean == null || playerBean.getData() == null || playerBean.getData().size() == 0)
            playerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        else
            playerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // An empty or missing response leaves the previously loaded players in the list; only a
        // non-empty one replaces them.
        if (!isEmpty(playerBean)) {
            players.clear();
            players.addAll(playerBean.getData());
        }

        playerAdapter.notifyDataSetChanged();
    }

    private boolean isEmpty(PlayerBean bean){
       return bean == null || bean.getData() == null || bean.getData().size() == 0;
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

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // On failure the list is hidden and the no-network view is shown; clicking it retries with
        // the same parameters.
        refreshLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // matchDao is null only if onCreateView never ran.
        if (matchDao != null)
            matchDao.cancelNetWorkRequest("PlayerListTag");
    }

}
