/*
 * Shows the user's followed games as swipeable tabs, with one ViewPager page per game through
 * AttentionPagerAdapter. The game list is parsed from a JSON array stored in the private AddedGame
 * preferences, filtered, and kept in gameItems, which is the same list instance passed to the
 * adapter. A reload clears and refills that instance and then notifies the adapter. Tapping the
 * load-failure layout triggers that reload, and page views are reported to analytics between
 * onResume and onPause.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.ui.adapter.AttentionPagerAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionMoreActivity extends BaseActivity {

    public static final String TAG = "AttentionMoreActivity";

    private RelativeLayout loadFailLayout;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private AttentionPagerAdapter tabAdapter;

    /**
     * Position of the tab the user last picked; 0 leaves the pager on its default first page when
     * tabs are set up.
     */
    private int selectedTab = 0;

    private GameListBean gameListBean;

    private List<GameListBean.GameItemBean> gameItems;

    /**
     * Private preferences file holding the followed-game lists; ADDED_KEY maps to the JSON array
     * that loadAddedGames reads.
     */
    public static final String ADDED_GAME_PREF = "AddedGame";

    public static final String ADDED_KEY = "added";

    public static final String NOT_ADDED_KEY = "not_added";

    private SharedPreferences sharedPreferences;

    public static final int REQUEST_CODE = 1001;

    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_more);
        // Must be opened before loadAddedGames runs, because that method reads from it without a
        // null check.
        sharedPreferences = getSharedPreferences(ADDED_GAME_PREF, Context.MODE_PRIVATE);
        setupToolbar();
        loadFailLayout = (RelativeLayout) findViewById(R.id.loading_fail_layout);
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                reloadGames();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Order matters: setupTabs builds the adapter from gameItems, so the list must be loaded
        // first.
        loadAddedGames();
        setupTabs();
    }

    /**
     * Hides the failure layout and refills gameItems from preferences. It then refreshes the
     * adapter, or shows the failure layout again if the list ended up empty.
     */
    private void reloadGames() {
        loadFailLayout.setVisibility(View.GONE);
        loadAddedGames();
        if (gameItems != null && gameItems.size() > 0) {
            tabAdapter.notifyDataSetChanged();
        } else {
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadAddedGames() {
        String json = sharedPreferences.getString(ADDED_KEY, null);
        List<GameListBean.GameItemBean> gameItems2 = null;
        // The list is cleared and reused rather than replaced, so the instance passed to the
        // adapter in setupTabs is the one that receives the new contents.
        if (gameItems == null) {
            gameItems = new ArrayList<>();
        } else {
            gameItems.clear();
        }
        // Any parse exception is swallowed, which leaves gameItems2 null so the two default games
        // below are used.
        try {
            gameItems2 = JSON.parseArray(json, GameListBean.GameItemBean.class);
        } catch (Exception e) {
        }
        // Defaults apply only when nothing was parsed; if every stored item has show_in_match "0",
        // the list stays empty. Example: stored items with show_in_match "0" and null keep only
        // the second, since null does not equal "0".
        if (gameItems2 != null && gameItems2.size() > 0) {
            for (GameListBean.GameItemBean item : gameItems2) {
                // show_in_match为"0"的不显示
                if (!"0".equals(item.getShow_in_match())) {
                    gameItems.add(item);
                }
            }
        } else {
            gameItems.add(new GameListBean.GameItemBean("lol", null, "英雄联盟", null));
            gameItems.add(new GameListBean.GameItemBean("dota2", null, "Dota2", null));
        }
    }

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabAdapter = new AttentionPagerAdapter(getSupportFragmentManager(), this, gameItems);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to six pages on either side of the current one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(6);
        if (selectedTab != 0) {
            tabLayout.getTabAt(selectedTab).select();
        }
        // Tab taps move the pager and record the position; the page-change listener added below
        // does the reverse, so swipes update the selected tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabLayout.TabLayoutOnPageChangeListener mTabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        mToolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        mToolbar.setTitle(R.string.attention_more);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar back arrow closes the screen through ActivityLauncher.
            ActivityLauncher.finishActivity(this, -1, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name opened here must match the onPageEnd call in onPause.
        MobclickAgent.onPageStart("MoreAttention");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreAttention");
        MobclickAgent.onPause(this);
    }
}
