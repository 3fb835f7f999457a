/*
 * Hosts one swipeable page per game, with a tab strip whose titles come from the same game list.
 * onCreateView loads the list GameListManager returns for "added", builds the adapter and
 * listeners in initTabs, and schedules a one-time guide overlay. Adding games goes through an
 * activity started with request code 200. Its result sets resultStatus, and onResume then rebuilds
 * titles and pages through refreshTabs, falling back to two built-in games when the list is empty.
 * Page selection and match-detail results are routed to the child page whose gameCode equals the
 * current game.
 */
package com.evvenix.module.sns.esports.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ae;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.anzoplayer.util.AppLogger;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.CalendarFragment;
import com.evvenix.module.sns.esports.manager.GameListManager;
import com.evvenix.module.sns.esports.activity.AddEsportActivity;
import com.evvenix.module.sns.esports.bean.GameListBean;
import com.evvenix.module.sns.esports.bean.GameListBean.GameItemBean;
import com.evvenix.module.sns.esports.util.CalendarIconHelper;
import com.evvenix.module.sns.esports.util.EsportsLoginChecker;
import com.evvenix.module.sns.tim.util.AppPreferences;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事（电竞）主页
 */

public class MatchFragment extends BaseFragment implements GameListManager.GameListListener {

    /**
     * Preference key for whether the guide overlay has been shown; showGuide stores true under it,
     * so the overlay appears at most once while that value is kept.
     */
    public final static String GUIDE_SHOW_KEY = "match_show_guide_key";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout addLayout;
    private RelativeLayout calendarLayout;
    private View guideView;
    private ImageView calendarImage;

    private GameListManager gameListManager;
    /**
     * Shared by the adapter, the tab titles and the child lookups: entry i is page i and tab i, so
     * it has to change together with tabTitles and be followed by notifyDataSetChanged.
     */
    private List<GameItemBean> gameList;
    private MatchPagerAdapter pagerAdapter;

    private boolean guideShown;
    /**
     * Runs the delayed guide show and hide runnables; onDestroy clears every pending one.
     */
    private Handler handler = new Handler();

    /**
     * 添加电竞 返回结果
     */
    private int resultStatus = 0;
    /**
     * Extra name read from the add-games result; a value of 1 under it marks the game list as
     * changed.
     */
    private String resultKey = "MatchCallResult";

    /**
     * Page titles, kept in the same order as gameList; getPageTitle reads them by position.
     */
    List<String> tabTitles = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_match, container, false);

        guideShown = (boolean) AppPreferences.getInstance().get(GUIDE_SHOW_KEY, false);
        guideView = mView.findViewById(R.id.match_guide_view);

        tabLayout = (TabLayout) mView.findViewById(R.id.tabOnTop);
        viewPager = (ViewPager) mView.findViewById(R.id.matchFragment_page);

        addLayout = (RelativeLayout) mView.findViewById(R.id.match_addImg);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen opens only when the login check does not block, and request code
                // 200 is the one onActivityResult matches to pick up list changes.
                if (!EsportsLoginChecker.shouldBlock()) {
                    Intent intent = new Intent(getActivity(), AddEsportActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });

        calendarLayout = (RelativeLayout) mView.findViewById(R.id.match_calendar);
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Calendar");

                ActivityUtil.openActivity(getActivity(), CalendarFragment.class);
                getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);

            }
        });

        gameListManager = new GameListManager(getActivity(), this);

        tabLayout.e(0);

        // Loaded before initTabs, because initTabs builds titles from this list and the adapter
        // counts pages from it; a null list gives zero pages.
        gameList = gameListManager.getGameList("added", false);
        initTabs();

        // init data from net work only when network on
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            gameListManager.requestOnlineGames();
        }

        // Shown after 2000 ms; if the fragment is destroyed first, onDestroy drops the runnable.
        if (!guideShown) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 2000);
        }
        return mView;
    }

    private void showGuide() {
        guideView.setVisibility(View.VISIBLE);

        // Moves the overlay 50 px down and back: 1000 ms per pass with 3 repeats in reverse mode
        // gives four passes, about 4 s, ending where it started.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 50);
        animation.setDuration(1000);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);

        guideView.setAnimation(animation);
        animation.start();

        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        // Hides the overlay 5000 ms after it appears, 1 s after the 4 s animation ends, if no
        // touch hid it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
            }
        }, 5000);

        // Marked and saved as soon as the overlay appears, not when it is dismissed.
        guideShown = true;
        AppPreferences.getInstance().put(GUIDE_SHOW_KEY, guideShown);
    }

    /**
     * Fallback used by refreshTabs when the game list is empty: replaces gameList with LOL and
     * Dota2 entries, game codes "lol" and "dota2", and rebuilds the titles from them. It needs the
     * pagerAdapter set by initTabs.
     */
    private void initDefaultGames() {
        gameList = new ArrayList<>();

        List<String> titles = new ArrayList<String>();
        titles.add("LOL");
        GameItemBean tmpBean = new GameItemBean();
        tmpBean.setFull_name("LOL");
        tmpBean.setGame("lol");
        gameList.add(tmpBean);

        titles.add("Dota2");
        tmpBean = new GameItemBean();
        tmpBean.setFull_name("Dota2");
        tmpBean.setGame("dota2");
        gameList.add(tmpBean);

        tabTitles.clear();
        for (int i = 0; i < gameList.size(); i++) {
            tabTitles.add(gameList.get(i).getFull_name());
        }

        pagerAdapter.notifyDataSetChanged();
    }

    private void initTabs() {

        if (tabTitles != null) {
            tabTitles.clear();
        }

        if (gameList != null) {
            for (int i = 0; i < gameList.size(); i++) {
                tabTitles.add(gameList.get(i).getFull_name());
            }
        }

        // A new adapter is made on each call; getItem reads gameList only when the pager asks for
        // a page.
        pagerAdapter = new MatchPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.b(2);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab p1) {
                viewPager.setCurrentItem(p1.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab p1) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab p1) {
            }
        });

        viewPager
                .b(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int p1, float p2, int p3) {
                    }

                    @Override
                    public void onPageSelected(int p1) {
                        try {
                            // Finds the added child whose gameCode equals the game at p1. Any
                            // exception is caught and only logged.
                            String game = gameList.get(p1).getGame();
                            for (Fragment f : getChildFragmentManager().getFragments()) {
                                if (f instanceof MatchFragment_Item && f.isAdded() && game != null
                                        && game.equals(((MatchFragment_Item) f).gameCode)) {
                                    ((MatchFragment_Item) f).refreshIfStale();
                                    break;
                                }
                            }
                        } catch (Exception ccc) {
                            Log.e("wtu", "刷新异常===" + ccc.toString());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int p1) {
                    }
                });

        calendarImage = (ImageView) mView.findViewById(R.id.match_calendarImg);
        CalendarIconHelper iconHelper = new CalendarIconHelper();
        // The calendar icon resource comes from CalendarIconHelper each time the tabs are built.
        calendarImage.setBackgroundResource(iconHelper.getIconRes());
    }

    @Override
    public void OnLineDataSuccess(List<GameItemBean> gameList, List<GameItemBean> offLines) {
    }

    @Override
    public void OnLineDataFailed(List<GameItemBean> gameList, List<GameItemBean> offLines) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Match-detail results go to the child page for the game on screen and never reach the
        // add-games check below, because every path in this block returns; failures are only
        // logged.
        if (MatchFragment_Item.REQUEST_MATCH_DETAIL == requestCode && resultCode == getActivity().RESULT_OK) {
            try {
                String game = gameList.get(viewPager.getCurrentItem())
                        .getGame();
                // A null or empty game code stops here, so no child is matched on an empty code.
                if (TextUtils.isEmpty(game)) {
                    return;
                }
                for (Fragment f : getChildFragmentManager().getFragments()) {
                    if (f instanceof MatchFragment_Item && game.equals(((MatchFragment_Item) f).gameCode)) {
                        ((MatchFragment_Item) f).applyMatchResult(data);
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                Log.e("wtu", "强转异常，或者调用方法失败===" + e.toString());
                return;
            }
        }


        // Result of the add screen started with code 200. Only a status of 1 counts as a change:
        // the list is refilled in place and tabTitles is emptied, while the pager is left alone
        // until onResume calls refreshTabs.
        if (getActivity().RESULT_OK == resultCode && 200 == requestCode) {
            resultStatus = data.getIntExtra(resultKey, 0);
            if (resultStatus == 1) {
                List<GameListBean.GameItemBean> temp = gameListManager.getGameList("added", false);
                // If either list is null nothing is replaced, but resultStatus stays 1, so
                // onResume still refreshes.
                if (gameList != null && temp != null) {
                    gameList.clear();
                    gameList.addAll(temp);

                    if (tabTitles != null) {
                        tabTitles.clear();
                    }
                }

            }
        }
    }


    private void refreshTabs() {
        try {
            // Example: after a third game is added the list has 3 entries, so the titles become
            // their three full names in order and the adapter recreates every page; an empty list
            // switches to the two defaults instead.
            if (gameList != null && gameList.size() > 0) {
                if (tabTitles != null) {
                    tabTitles.clear();
                }

                for (int i = 0; i < gameList.size(); i++) {
                    tabTitles.add(gameList.get(i).getFull_name());
                }
                pagerAdapter.notifyDataSetChanged();

            } else {
                initDefaultGames();
            }
        } catch (Exception ccc) {
            AppLogger.log("wtu_895", "ccc异常==789=====" + ccc.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset before refreshing, so one add result causes exactly one rebuild.
        if (resultStatus == 1) {
            resultStatus = 0;
            refreshTabs();
        }
    }

    /**
     * Reloads the visible page from the server. It finds the current game code, then checks child
     * fragments at indexes 0 to gameList.size()-1 and calls reloadFromServer on the first added
     * one with that code. Any exception in the lookup is logged and the reload is skipped.
     */
    public void refreshCurrentItem() {
        try {

            String game = gameList.get(viewPager.getCurrentItem()).getGame();

            if (TextUtils.isEmpty(game)) {
                return;
            }
            for (int i = 0; i < gameList.size(); i++) {
                MatchFragment_Item currentItem = (MatchFragment_Item) (getChildFragmentManager()
                        .getFragments().get(i));
                if (currentItem != null && currentItem.isAdded() && game.equals(currentItem.gameCode)) {
                    currentItem.reloadFromServer();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("wtu", "强转异常，或者调用方法失败===" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the pending guide show and hide runnables so they do not touch the view after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private class MatchPagerAdapter extends ae {

        public MatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new MatchFragment_Item built from the game code and full name at that
            // position.
            return MatchFragment_Item.newInstance(
                    gameList.get(position).getGame(),
                    gameList.get(position).getFull_name());
        }

        @Override
        public int getCount() {
            if (gameList != null) {
                return gameList.size();
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                return tabTitles.get(position);
            } catch (Exception e) {
                // Fallback title when tabTitles has no entry at this position, for example after
                // an add result has emptied it and before onResume rebuilds it.
                return "data2";
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate all pages on
            // notifyDataSetChanged, so a replaced or reordered game list shows the matching pages.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
