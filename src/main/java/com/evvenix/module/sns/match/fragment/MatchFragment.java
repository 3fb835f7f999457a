/*
 * Shows one tab and page per game, building the game list from GameManager's stored lists: added
 * games first, then not-added ones, each kept unless its show_in_match value is "0". gameList and
 * pageTitles run in parallel, with index i giving page i's game and tab title, and
 * MatchPagerAdapter builds a MatchFragment_Item for each position from gameList. onResume rebuilds
 * both lists when the stored added-games JSON has changed, and selecting a page reloads the
 * matching child. Match-detail results go to the current page's child, found by its gameName
 * through findChildItem.
 */
package com.evvenix.module.sns.match.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.CalendarFragment;
import com.evvenix.module.sns.calendar.util.DayImageResolver;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 此类描述的是：赛事 fragment
 */

public class MatchFragment extends BaseFragment implements GameManager.GameManagerListener {

    /**
     * Tab titles, index-aligned with gameList; setupViewPager and reloadGameList refill it.
     */
    List<String> pageTitles = new ArrayList<>();


    private View emptyView;

    private List<GameListBean.GameItemBean> gameList;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private MatchPagerAdapter pagerAdapter;

    private GameManager gameManager;

    /**
     * Null until the first onResume, which only stores the baseline; later resumes compare against
     * it.
     */
    private String lastAddedIds;

    private ImageView calendarImage;

    private RelativeLayout calendarLayout;

    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_match, container, false);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabOnTop);
        viewPager = (ViewPager) mView.findViewById(R.id.matchFragment_page);
        emptyView = mView.findViewById(R.id.global_empty_view);
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyTxt.setText("暂无相关赛事信息");
        mView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        calendarLayout = (RelativeLayout)mView.findViewById(R.id.match_calendar);
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Calendar");
                ActivityLauncher.startActivity(getActivity(), CalendarFragment.class);
            }
        });

        gameManager = new GameManager(getActivity(), this);

        // Tab mode 0 is TabLayout's scrollable mode, so many game tabs scroll rather than being
        // squeezed to fit.
        tabLayout.setTabMode(0);
        gameList = new ArrayList<>();
        // Added games come first so their tabs lead. Example: added [A] and not-added [B, C with
        // show_in_match "0"] give tabs A, B. A null show_in_match is kept, since "0".equals(null)
        // is false.
        List<GameListBean.GameItemBean> addedGames = gameManager.loadGames("added", false);
        if (addedGames != null) {
            for (GameListBean.GameItemBean game : addedGames) {
                if (!"0".equals(game.getShow_in_match())) {
                    gameList.add(game);
                }
            }
        }
        List<GameListBean.GameItemBean> allGames = gameManager.loadGames("not_added", true);
        if (allGames != null) {
            for (GameListBean.GameItemBean game : allGames) {
                if (!"0".equals(game.getShow_in_match())) {
                    gameList.add(game);
                }
            }
        }
        setupViewPager();
        // The online game list is requested only when the network is available.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            gameManager.requestGameList();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastAddedIds == null) {
            lastAddedIds = gameManager.loadGameNamesJson("added", false);
        } else {
            String newIds = gameManager.loadGameNamesJson("added", false);
            // The tabs are rebuilt only when the saved added-games JSON changes. reloadGameList
            // rebuilds them from added and then not-added games, as onCreateView does.
            if (!lastAddedIds.equals(newIds)) {
                lastAddedIds = newIds;
                reloadGameList();
                updateEmptyView();
            }
        }

    }


    /**
     * Both results are ignored here; the tabs are built only from the locally loaded lists in
     * onCreateView and onResume.
     */
    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> added, List<GameListBean.GameItemBean> notAdded) {
    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> added, List<GameListBean.GameItemBean> notAdded) {
    }


    /**
     * Replaces gameList with two fixed entries, LOL and Dota2, and tells the adapter to rebuild;
     * reloadGameList calls it only when gameList is null.
     */
    private void loadDefaultGames() {
        gameList = new ArrayList<>();

        List<String> titles = new ArrayList<>();

        titles.add("LOL");
        GameListBean.GameItemBean lol = new GameListBean.GameItemBean();
        lol.setFull_name("LOL");
        lol.setGame("lol");
        gameList.add(lol);

        titles.add("Dota2");
        GameListBean.GameItemBean dota2 = new GameListBean.GameItemBean();
        dota2.setFull_name("Dota2");
        dota2.setGame("dota2");
        gameList.add(dota2);

        for (int i = 0; i < gameList.size(); i++) {
            titles.add(gameList.get(i).getFull_name());
        }
        pagerAdapter.notifyDataSetChanged();

    }

    private void setupViewPager() {
        if (pageTitles != null) {
            pageTitles.clear();
        }
        if (gameList != null) {
            int sizes = gameList.size();

            for (int i = 0; i < sizes; i++) {
                GameListBean.GameItemBean game = gameList.get(i);
                pageTitles.add(game.getFull_name());
            }
        }

        // A new adapter is created on each call and bound to this fragment's child manager, so the
        // pages belong to this fragment.
        pagerAdapter = new MatchPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so their children stay attached
        // for findChildItem.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The attached child whose gameName matches the selected page's game is
                    // reloaded. A bad index is only logged.
                    MatchFragment_Item item = findChildItem(gameList.get(position).getGame());
                    if (item != null && item.isAdded()) {
                        item.reloadDefaults();
                    }
                } catch (Exception e) {
                    Log.e("wtu", "刷新异常===" + e.toString());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateEmptyView();

        calendarImage = (ImageView)mView.findViewById(R.id.match_calendarImg);
        DayImageResolver dayImageResolver = new DayImageResolver();
        // DayImageResolver supplies today's background resource for the calendar button.
        calendarImage.setBackgroundResource(dayImageResolver.getTodayBackground());


    }

    /**
     * The empty view shows when there are no tab titles, including when pageTitles is null.
     */
    private void updateEmptyView() {
        if (pageTitles != null && pageTitles.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private class MatchPagerAdapter extends FragmentStatePagerAdapter {

        public MatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Each page is created fresh from gameList's game key and full name at that position.
            return MatchFragment_Item.newInstance(gameList.get(position).getGame(), gameList.get(position).getFull_name());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns "data2" when the position has no title, so a title list shorter than
            // gameList does not throw.
            String item = "data2";
            try {
                item = pageTitles.get(position);
            } catch (Exception e) {
            }
            return item;
        }

        @Override
        public int getCount() {
            // The page count follows gameList, not pageTitles.
            return gameList != null ? gameList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so notifyDataSetChanged destroys and recreates
            // all pages instead of keeping items built from the old gameList.
            return POSITION_NONE;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the match detail screen, started with REQUEST_MATCH_DETAIL,
        // are handled; the returned data goes to the current page's child.
        if (MatchFragment_Item.REQUEST_MATCH_DETAIL == requestCode) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    // The current page index picks the game; an out-of-range index or any other
                    // thrown exception is caught and logged.
                    String currentGame = gameList.get(viewPager.getCurrentItem()).getGame();
                    if (!TextUtils.isEmpty(currentGame)) {
                        MatchFragment_Item matchFragment_Item = findChildItem(currentGame);
                        if (matchFragment_Item != null) {
                            matchFragment_Item.updateMatchScore(data);
                        }
                    }
                } catch (Exception e) {
                    Log.e("wtu","强转异常，或者调用方法失败==="+e.toString());

                }

            }
        }

    }


    /**
     * 重新加载本地列表
     */
    private void reloadGameList() {

        try {

            // gameList is refilled only when the added list loads; if it is null, the old games
            // stay while the titles are rebuilt from them.
            List<GameListBean.GameItemBean> addedGames = gameManager.loadGames("added", false);
            if (gameList != null && addedGames != null) {
                gameList.clear();
                for (GameListBean.GameItemBean game : addedGames) {
                    if (!"0".equals(game.getShow_in_match())) {
                        gameList.add(game);
                    }
                }
                List<GameListBean.GameItemBean> allGames = gameManager.loadGames("not_added", true);
                if (allGames != null) {
                    for (GameListBean.GameItemBean game : allGames) {
                        if (!"0".equals(game.getShow_in_match())) {
                            gameList.add(game);
                        }
                    }
                }
            }
            if (gameList != null) {
                if (pageTitles != null) {
                    pageTitles.clear();
                }
                for (int i = 0; i < gameList.size(); i++) {
                    pageTitles.add(gameList.get(i).getFull_name());
                }
                // Relies on getItemPosition returning POSITION_NONE so that all pages are
                // recreated with the new games.
                pagerAdapter.notifyDataSetChanged();
            } else {
                loadDefaultGames();
            }
        } catch (Exception e) {
         Logger.log("wtu_895","ccc异常==789====="+e.toString());
        }
    }

    /**
     * 强制刷新当前赛事列表
     */
    public void refreshCurrentItem() {
        try {
            // The current page's game key selects which child to reset.
            String currentGameName = gameList.get(viewPager.getCurrentItem()).getGame();
            if (!TextUtils.isEmpty(currentGameName)) {
                for (int i = 0; i < gameList.size(); i++) {
                    // Children are read by index up to gameList.size(); a shorter fragment list or
                    // a non-item child throws, which ends the scan and is logged below. Only the
                    // first child whose gameName matches is reset.
                    MatchFragment_Item matchFragment_item = (MatchFragment_Item) getChildFragmentManager().getFragments().get(i);
                    if (matchFragment_item != null && matchFragment_item.isAdded()) {
                        String gameName = matchFragment_item.gameName;
                        if (currentGameName.equals(gameName)) {
                            matchFragment_item.resetAndReload();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("wtu","强转异常，或者调用方法失败==="+e.toString());

        }
    }


    /**
     * Returns the first attached MatchFragment_Item whose gameName equals game, or null when game
     * is null, the manager has no fragments, or none matches.
     */
    private MatchFragment_Item findChildItem(String game) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && game != null) {
            for (Fragment f : fragments) {
                if (f instanceof MatchFragment_Item && f.isAdded() && game.equals(((MatchFragment_Item) f).gameName)) {
                    return (MatchFragment_Item) f;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this fragment's handler.
        handler.removeCallbacksAndMessages(null);
    }
}
