/*
 * Shows a row of tabs above a swipeable pager of feed pages. There are three fixed pages (video,
 * recommend and the column feed at index 2), then one single-game RecommendFragment for each game
 * that GameManager reports as added. The adapter and the tab code share the `titles` and
 * `fragments` lists, and those lists are changed in place. onCreateView binds an adapter whose
 * lists are still empty. onViewCreated then creates gameManager and calls reloadTabs, which fills
 * the lists, refreshes the adapter and puts custom tab views on the new tabs. A single Handler
 * holds the delayed guide show and hide tasks, and onDestroy cancels them.
 */
package com.evvenix.module.sns.news;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.evvenix.attention.activity.AddEsportActivity;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.GameManager;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.news.column.fragment.ColumnFragment;
import com.evvenix.module.sns.news.video.fragment.HomeVideoFragment;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, GameManager.GameManagerListener {
    /**
     * Preference flag that starts false, so the guide is offered. showGuide sets it to true, so
     * the guide is shown at most once per stored preferences.
     */
    public static final String SHOW_GUIDE_KEY = "match_show_guide_key";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View searchButton;
    private View addButton;
    private View guideView;
    private HomeTabAdapter pagerAdapter;
    /**
     * The adapter keeps a reference to this same `fragments` list, so reloadTabs must clear and
     * refill these lists rather than replace them. Entry i of titles names page i of fragments.
     */
    List<String> titles = new ArrayList<>();
    List<Fragment> fragments = new ArrayList<>();
    private GameManager gameManager;
    private int selectedColor;
    private int normalColor;

    /**
     * Both guide runnables are posted here, so onDestroy can cancel them with one
     * removeCallbacksAndMessages(null) call.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabOnTop);
        guideView = mView.findViewById(R.id.guideview);
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        searchButton = mView.findViewById(R.id.button_search);
        addButton = mView.findViewById(R.id.image_add);
        searchButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // 0 is TabLayout.MODE_SCROLLABLE, so many added games scroll sideways instead of shrinking
        // every tab.
        tabLayout.setTabMode(0);
        // The lists are still empty here, so the pager starts with zero pages. gameManager does
        // not exist yet, which is why filling the lists waits for onViewCreated.
        setupPager();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameManager = new GameManager(getActivity(), this);
        // A missing flag reads as false, so on first use the guide appears two seconds after the
        // view is created.
        if (!(boolean) AppPreferences.getInstance().get(SHOW_GUIDE_KEY, false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 2000);
        }
        // The tab colours come from the theme, with resource colours as fallbacks. They are read
        // before reloadTabs so that updateTabStyle has them when the first tab is selected.
        TypedArray ta = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        normalColor = ta.getColor(R.styleable.EvvenixTheme_t_12, getActivity().getResources().getColor(R.color.t_12));
        selectedColor = ta.getColor(R.styleable.EvvenixTheme_t_13, getActivity().getResources().getColor(R.color.t_13));
        ta.recycle();

        reloadTabs();
        // Opens on index 1, the recommend page, instead of the video page at index 0.
        viewPager.setCurrentItem(1);
    }

    private void showGuide() {
        guideView.setVisibility(View.VISIBLE);
        // The guide moves 50 px down and back. One run plus three reverse repeats at 1 s each
        // gives about 4 s of motion, which ends before the 5 s hide below.
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, 50f);
        anim.setDuration(1000);
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.REVERSE);
        guideView.setAnimation(anim);
        anim.start();

        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so it still reaches the views
                // underneath while the guide hides.
                return false;
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
            }
        }, 5000);
        // The flag is saved as soon as the guide starts, not when the user dismisses it.
        AppPreferences.getInstance().put(SHOW_GUIDE_KEY, true);
    }

    private void setupPager() {
        pagerAdapter = new HomeTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // titles is empty at this point, and ViewPager raises a limit below 1 to 1. reloadTabs
        // sets the real limit later.
        viewPager.setOffscreenPageLimit(titles.size());
        // setupWithViewPager rebuilds the tabs whenever the adapter's data changes, which discards
        // custom views. That is why setTabViews runs after every refresh.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The three fixed pages must stay at indices 0 to 2, because setColumnRefreshing and
     * showPushDot cast index 2 to ColumnFragment. For example, two added games give five pages,
     * with the games at indices 3 and 4.
     */
    private void reloadTabs() {
        if (titles != null) {
            titles.clear();
        }
        if (fragments != null) {
            fragments.clear();
        }

        titles.add("视频");
        titles.add("推荐");
        titles.add("订阅");

        fragments.add(new HomeVideoFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new ColumnFragment());
        // A null result adds no game pages, which leaves only the three fixed tabs.
        List<GameListBean.GameItemBean> addedEsport = gameManager.loadGames("added", false);
        if (addedEsport != null) {
            for (GameListBean.GameItemBean one : addedEsport) {
                titles.add(one.getFull_name());

                Bundle args = new Bundle();
                // Each per-game RecommendFragment receives its game id and the single-game flag
                // through its arguments, so it shows only that game.
                args.putString("extra_game", one.getGame());
                args.putBoolean("extra_single_game", true);
                Fragment fragment = new RecommendFragment();
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this drops every existing page and
        // rebuilds from the new fragment instances.
        pagerAdapter.notifyDataSetChanged();
        // The limit equals the page count, so every page stays alive once it has been created.
        // With five pages the limit is 5.
        viewPager.setOffscreenPageLimit(titles.size());
        // This must run after notifyDataSetChanged, because the tabs were just recreated without
        // custom views.
        setTabViews();
    }

    private void setTabViews() {
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            // The tab count comes from the adapter, which is fragments.size(), and this equals
            // titles.size(). That keeps titles.get(i) within range.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_home, null);
            TextView tv = (TextView) view.findViewById(R.id.tab_name);
            tv.setText(titles.get(i));
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            if (null != tabItem) {
                tabItem.setCustomView(view);
            }
        }
    }

    /**
     * A selected tab gets selectedColor at 18sp, and an unselected tab gets normalColor at 15sp.
     * Tabs without a custom view are left unchanged.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean select) {
        if (null == tab || tab.getCustomView() == null) {
            return;
        }
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
        textView.setTextColor(select ? selectedColor : normalColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, select ? 18f : 15f);
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> games, List<GameListBean.GameItemBean> hotGames) {

    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> games, List<GameListBean.GameItemBean> hotGames) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending guide show or hide so it cannot touch views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 40 matches the request code used in onClick. Only a "MatchCallResult" of 1 rebuilds the
        // tabs.
        if (resultCode == Activity.RESULT_OK && 40 == requestCode) {
            int result = data.getIntExtra("MatchCallResult", 0);
            if (result == 1) {
                reloadTabs();
                // The rebuilt tabs have fresh, unstyled custom views, so the current tab is styled
                // again. The bounds check guards a current index beyond the new tab count.
                int currentItem = viewPager.getCurrentItem();
                if (currentItem < tabLayout.getTabCount()) {
                    updateTabStyle(tabLayout.getTabAt(currentItem), true);
                }
            }
        }
        // A detail opened from a feed (request 201) hands back its "pos"; the feed shown then
        // refreshes that row's counts.
        if (201 == requestCode && data != null && viewPager.getCurrentItem() < fragments.size()
                && fragments.get(viewPager.getCurrentItem()) instanceof RecommendFragment) {
            ((RecommendFragment) fragments.get(viewPager.getCurrentItem())).loadTopicActions(data.getIntExtra("pos", 0));
        }
    }

    @Override
    public void onClick(View v) {
        // This enter call is paired with onClickEventExit at the end of the method, and both
        // branches pass through it.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.button_search) {
            MobclickAgent.onEvent(getContext(), "searchNews");
            ActivityLauncher.startActivity(getActivity(), NewsSearchActivity.class);
        } else if (viewId == R.id.image_add) {
            MobclickAgent.onEvent(getContext(), "manageGame");
            // 40 is the request code that onActivityResult checks before it rebuilds the tabs.
            ActivityLauncher.startActivityForResult(getActivity(), AddEsportActivity.class, 40);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Acts only while index 2, the column page, is current, and forwards the flag to that page.
     * Exceptions such as a failed cast are caught and ignored.
     */
    public void setColumnRefreshing(boolean isRefreshOnComing) {
        try {
            if (2 == viewPager.getCurrentItem()) {
                ColumnFragment fragment = (ColumnFragment) fragments.get(2);
                if (fragment != null) {
                    fragment.refreshOnVisible(isRefreshOnComing);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by MainActivity when the home tab is shown or hidden. Only the current page is told
     * it is visible, so its lazy loading and advert scrolling follow the tab.
     */
    public void setTabVisible(boolean visible) {
        if (viewPager == null || fragments == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Only the current page gets true. For example, with position 1 and visible true, page 1
        // is told it is visible and every other added page is told it is not. With visible false,
        // every added page is told it is not visible.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                fragment.setUserVisibleHint(visible && i == position);
            }
        }
    }

    /**
     * Shows or hides the dot on the subscription tab depending on a push intent.
     * @param intent
     */
    public void showPushDot(Intent intent) {
        if (intent == null || !isAdded()) {
            return;
        }
        try {
            // Looks up the dot in tab 2's custom view. A missing tab or custom view throws inside
            // the try, and nothing happens.
            View dot = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_dots);
            // A true "getui" extra shows the dot and marks a pending refresh, but only while the
            // column page is not visible to the user. Any other intent hides the dot.
            if (intent.getBooleanExtra("getui", false)) {
                ColumnFragment fragment = (ColumnFragment) fragments.get(2);
                if (fragment != null && !fragment.isVisibleToUser()) {
                    dot.setVisibility(View.VISIBLE);
                    fragment.markRefreshPending();
                }
            } else {
                dot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The state-saving adapter shares the fragment's list instead of copying it, so it sees
     * reloadTabs' changes after notifyDataSetChanged.
     */
    private class HomeTabAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> pageFragments;

        public HomeTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            pageFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list returns null instead of throwing.
            return pageFragments != null && position < pageFragments.size() ? pageFragments.get(position) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is empty because setTabViews puts the visible text on each tab's custom
            // view.
            return "";
        }

        @Override
        public int getCount() {
            return pageFragments != null ? pageFragments.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes each notifyDataSetChanged replace all
            // pages, so the new fragment instances from reloadTabs are shown.
            return POSITION_NONE;
        }
    }

}
