/*
 * Runs the first guide step: loads the game list, preselects the first two games, lets the user
 * toggle favorites, and saves the split into added and not-added JSON arrays in the "AddedGame"
 * preferences when the screen pauses. onCreate attaches the DAO listener, reads cached attentions,
 * requests the list with action 100 and builds the views. onSuccess fills the adapter; errors,
 * null data or exceptions show the retry layout. The next-step button is disabled once no game is
 * favorited and opens GuideAttentionActivity, which reads the added array stored here.
 */
package com.evvenix.esports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.activity.GameListAdapter;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.cache.AttentionCache;
import com.evvenix.attention.activity.GameListAdapter.GameViewHolder;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.dao.AttentionDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideGameActivy extends BaseActivity implements View.OnClickListener,GameListAdapter.OnGameClickListener,ResponseListener {

    /**
     * Same file and key that GuideAttentionActivity reads, so the two steps share the selection
     * through preferences.
     */
    public static final String PREFS_NAME = "AddedGame";
    public static final String ADDED_KEY = "added";
    public static final String NOT_ADDED_KEY="not_added";

    private TextView nextStepButton,retryButton;
    private RecyclerView recyclerGames;
    private GameListAdapter adapter;
    private View loadingView;
    private RelativeLayout dataLayout;
    private RelativeLayout failLayout;

    private SharedPreferences prefs;
    private List<GameListBean.GameItemBean> games;
    private AttentionDao matchListDao = new AttentionDao();
    /**
     * Flipped to true after the first scroll event, so the scroll listener reports to the adapter
     * once.
     */
    private boolean hasScrolled =false;
    private List<AttentionDataBean> attentions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_game_layout);
        matchListDao.setListener(this);
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        attentions = AttentionCache.getAttentions();

        loadGameList();
        initViews();
    }



    private void initViews() {
        loadingView = findViewById(R.id.global_loading);
        dataLayout = (RelativeLayout)findViewById(R.id.layout_data);
        failLayout = (RelativeLayout)findViewById(R.id.loading_fail_layout);
        adapter = new GameListAdapter(this,this);
        nextStepButton = (TextView)findViewById(R.id.nextStep);
        nextStepButton.setOnClickListener(this);
        retryButton = (TextView)findViewById(R.id.tv_btn_retry);
        retryButton.setOnClickListener(this);
        recyclerGames = (RecyclerView)findViewById(R.id.recycler_games);
        recyclerGames.setHasFixedSize(true);
        recyclerGames.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerGames.setLayoutManager(layoutManager);
        recyclerGames.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // only the first scroll reports the last visible position to the adapter
                if (!hasScrolled) {
                    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Index of the lowest visible row, for example 6 when rows 0 to 6 are on
                    // screen, or RecyclerView.NO_POSITION (-1) when none are.
                    int lastIndex = layout.findLastVisibleItemPosition();
                    adapter.setSelectedPosition(lastIndex);
                    // Set after reporting, so later scroll events skip the block.
                    hasScrolled = true;
                }
            }
        });
    }

    private void loadGameList() {
        HashMap<String, String> map = new HashMap<>();
        // Action 100 is the case onSuccess handles; the request is sent with no parameters.
        matchListDao.getGameList(map, "BaseActivity", 100, false);
    }

    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextStep) {
            // Android pauses this activity before the next one is created, so onPause commits the
            // favorites before GuideAttentionActivity reads them.
            ActivityLauncher.startActivity(this, GuideAttentionActivity.class);
            finish();
        } else if (v.getId() == R.id.tv_btn_retry) {
            failLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadGameList();
        }
    }

    @Override
    public void onGameClick(GameViewHolder viewHolder, int position) {
        if (games != null) {
            // Fav is a string flag, "1" for added and "0" for not added.
            if (games.get(position).getFav().equals("1")) {
                viewHolder.addButton.setBackgroundResource(R.drawable.guide_btn_game_added_normal);
                games.get(position).setFav("0");
                // Removing the last favorite disables next step; with flags 1,0,0, tapping the
                // first game leaves all 0 and the button unclickable.
                if (hasNoneFavorite(games)) {
                    nextStepButton.setClickable(false);
                    nextStepButton.setBackgroundResource(R.color.bt1_disable);
                }
            } else {
                viewHolder.addButton.setBackgroundResource(R.drawable.guide_btn_game_added_press);
                games.get(position).setFav("1");
                // Any added game makes next step usable again.
                nextStepButton.setClickable(true);
                nextStepButton.setBackgroundResource(R.drawable.guide_btn1_selector);
            }
        }
    }

    /**
     * Returns true for a null or empty list or when no item has fav "1"; flags 0,0,1 stop at the
     * third item and return false.
     */
    private boolean hasNoneFavorite(List<GameListBean.GameItemBean> mGames) {
        boolean hasFavorite = false;
        if (mGames == null || mGames.size() == 0) {
            hasFavorite = false;
        } else {
            for (GameListBean.GameItemBean bean : mGames) {
                if (bean.getFav().equals("1")) {
                    hasFavorite = true;
                    break;
                }
            }
        }
        return !hasFavorite;
    }

    // the first two games are preselected
    private void markDefaultFavorites(List<GameListBean.GameItemBean> list) {
        // With 5 games the flags become 1,1,0,0,0; a list of one or two games is fully
        // preselected.
        for (int i = 0; i < list.size(); i++) {
            if (i < 2) {
                list.get(i).setFav("1");
            } else {
                list.get(i).setFav("0");
            }
        }
    }

    @Override
    public void onStart(int action) {

    }

    @Override
    public void onSuccess(int action, BaseBean bean) {
        switch (action) {
            case 100:
                try {
                    GameListBean baseBean = (GameListBean) bean;
                    if (baseBean == null || baseBean.getData() == null) {
                        showLoadFailed();
                        return;
                    }
                    // The same list goes to the adapter, so toggles in onGameClick change what
                    // saveFavorites later writes.
                    this.games = baseBean.getData();
                    markDefaultFavorites(games);
                    adapter.setGames(games);

                    loadingView.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailed();
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int action) {
        showLoadFailed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until a load succeeds, so nothing is written before then.
        if (games != null) {
            saveFavorites(games);
        }
    }

    private void saveFavorites(List<GameListBean.GameItemBean> mGames) {
        // For 4 games flagged 1,1,0,1, addedList gets 3 items and notAddedList gets 1.
        List<GameListBean.GameItemBean> addedList =new  ArrayList<>();
        List<GameListBean.GameItemBean> notAddedList=new ArrayList<>();
        for (GameListBean.GameItemBean bean : mGames) {
            if (bean.getFav().equals("1")) {
                addedList.add(bean);
            }else{
                notAddedList.add(bean);
            }
        }
        // commit writes synchronously, so the data is stored before the next activity reads it.
        prefs.edit().putString(ADDED_KEY, JSON.toJSONString(addedList)).commit();
        prefs.edit().putString(NOT_ADDED_KEY, JSON.toJSONString(notAddedList)).commit();
    }

}
