/*
 * Shows a profile page for a match, team or player. It asks MatchMainHttpDao for the page data
 * using the user_id from the intent, then builds one pager fragment for each recognised tab name
 * and fills the collapsible header, follow button and follower count. The activity is the DAO's
 * ResponseListener, so page loads and follow toggles both come back through onSuccess and onError,
 * which tell them apart by request code. Following goes to the server for a logged-in user and
 * into AttentionCache for a guest, and each applied change broadcasts a type 2 status through
 * MatchStatusManager, which this activity also listens to. The shared requestParams map carries
 * user_id on every request and keeps any if_focus and type keys added by toggleFocus.
 */
package com.evvenix.module.sns.esports.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.cache.AttentionCache;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.image.ImageLoadListener;
import com.evvenix.image.ImageLoader;
import com.evvenix.image.ImageSize;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.EsportsConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.CommonPagerAdapter;
import com.evvenix.module.sns.esports.bean.FocusBean;
import com.evvenix.module.sns.esports.bean.HomeBean;
import com.evvenix.module.sns.esports.dao.MatchMainHttpDao;
import com.evvenix.module.sns.esports.fragment.MatchDynamicFragment;
import com.evvenix.module.sns.esports.fragment.MatchInformationFragment;
import com.evvenix.module.sns.esports.fragment.MatchListFragment;
import com.evvenix.module.sns.esports.fragment.MatchScheduleFragment;
import com.evvenix.module.sns.esports.fragment.MatchSummaryFragment;
import com.evvenix.module.sns.esports.fragment.MatchTeamsFragment;
import com.evvenix.module.sns.esports.fragment.PlayerFragment;
import com.evvenix.module.sns.esports.fragment.VideoFragment;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements four callbacks: the app bar offset drives the collapsed title, clicks handle retry
 * and follow, match status broadcasts can trigger a reload, and DAO responses bind the page or
 * apply a follow toggle.
 */
public class CommonTemplatePageActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, MatchStatusManager.MatchStatusListener, ResponseListener {

    /**
     * Request codes passed to the DAO and checked in onSuccess and onError to tell a page load
     * from a follow toggle.
     */
    public static final int MATCH_MAIN_PAGE_REQUEST = 5015;
    public static final int FOCUS_REQUEST = 5600;
    /**
     * Keys under which initViews and bindHomeData save values to AppPreferences; the trailing
     * underscore in the name key is part of the key as used.
     */
    public static final String COMMON_NAME_KEY = "common_name_";
    public static final String ROLE_ID_KEY = "role_id";
    public static final String ROLE_GAME_KEY = "role_game";
    public static final String USER_ID_KEY = "user_id";
    public static final String SUPER_GAME_KEY = "super_game";
    public static final String SUPER_ID_KEY = "super_id";
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private TextView oneTabView;
    private TextView focusButton;
    private TextView focusCountTextView;
    private TextView titleTextView;
    private TextView descTextView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View oneTabLayout;
    private CommonPagerAdapter pagerAdapter;
    private LinearLayout headLayout, loadingLayout;
    private LinearLayout noNetworkLayout;
    private MatchMainHttpDao matchMainDao;
    /**
     * Raw tab names from the server, before buildTabs maps them to display titles.
     */
    private ArrayList<String> tabs;
    /**
     * Role type from the page data: 21 hides the follow controls, 1 to 4 pick a header background,
     * and the value is sent as params[type] on follow requests.
     */
    private int roleType;
    private String commonName;
    private String roleId;
    private String gameName;
    private String roleGame;
    /**
     * Follow state as the string "1" (followed) or "0" (not followed). bindHomeData sets it to one
     * of the two unless the role type is 21 or there are no tabs, and toggleFocus and onSuccess
     * flip it.
     */
    private String focusState;
    private String userId;
    /**
     * Follower count shown next to the button; it is seeded from the server and then adjusted
     * locally by each toggle.
     */
    private int focusCount;
    /**
     * Top activity name read once in onCreate. onMatchStausChanged skips its reload when this
     * contains this class's name, and the field stays null if the lookup failed.
     */
    private String topActivityName;
    private FocusBean focusBean;
    private CircleImageView logoImageView;
    private ImageView backgroundImage;
    private HomeBean homeBean;
    /**
     * Created once in initViews with user_id and reused for every request, so keys added by
     * toggleFocus stay on later page reloads.
     */
    private HashMap<String, String> requestParams;
    /**
     * Titles and fragments are paired by position: tabTitles.get(i) belongs with fragments.get(i),
     * and both lists are handed to CommonPagerAdapter.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_main_page_1);
        // Registered before any request is sent, so status broadcasts are received for the whole
        // life of the activity; onDestroy removes the listener.
        MatchStatusManager.getInstance().addListener(this);
        initViews();
        try {
            // Records the top task's activity name. Any exception, such as an empty task list, is
            // swallowed and leaves topActivityName null.
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            topActivityName = cn.toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private void initViews() {
        // With no intent, nothing is bound and no request is sent, so every view field stays null.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra(USER_ID_KEY);
            Logger.debug("zhangsan", "getIntent UserId ---- >" + userId);
            // The id is saved to preferences only when non-empty, but it goes into params[user_id]
            // even when it is null.
            if (!TextUtils.isEmpty(userId)) {
                AppPreferences.getInstance().put(USER_ID_KEY, userId);
            }
            requestParams = new HashMap<>();
            requestParams.put("params[user_id]", userId);
            // The DAO reports both request codes back to this activity through onSuccess and
            // onError.
            matchMainDao = new MatchMainHttpDao();
            matchMainDao.setListener(this);
            headLayout = (LinearLayout) findViewById(R.id.main_head_layout);
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.match_main_collapsing_toolbar);
            appBarLayout = (AppBarLayout) findViewById(R.id.match_main_app_bar);
            tabLayout = (TabLayout) findViewById(R.id.match_main_tab_layout);
            viewPager = (ViewPager) findViewById(R.id.match_main_viewpager);
            focusButton = (TextView) findViewById(R.id.match_main_focus);
            backgroundImage = (ImageView) findViewById(R.id.bg_layout);
            toolbar = (Toolbar) findViewById(R.id.match_main_toolbar);
            descTextView = (TextView) findViewById(R.id.desc_text_view);
            noNetworkLayout = (LinearLayout) findViewById(R.id.layout_with_no_network);
            loadingLayout = (LinearLayout) findViewById(R.id.match_main_loading_layout);
            oneTabLayout = findViewById(R.id.one_tab_layout);
            oneTabView = (TextView) findViewById(R.id.one_tab_view);
            // The toolbar starts with an empty title; onOffsetChanged shows gameName only once the
            // header has collapsed.
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.global_back_d);
            toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
            collapsingToolbar.setTitleEnabled(false);
            logoImageView = (CircleImageView) findViewById(R.id.match_main_logo);
            titleTextView = (TextView) findViewById(R.id.match_main_title);
            focusCountTextView = (TextView) findViewById(R.id.match_main_focus_count);
            noNetworkLayout.setOnClickListener(this);
            focusButton.setOnClickListener(this);
            appBarLayout.addOnOffsetChangedListener(this);
            // First page load. The response arrives in onSuccess or onError with
            // MATCH_MAIN_PAGE_REQUEST.
            matchMainDao.getMatchMainPage(requestParams, MATCH_MAIN_PAGE_REQUEST, true, "MatchMainPageTAG");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry layout and the follow button get this listener, so any other click is
        // treated as a follow tap.
        if (v.getId() == R.id.layout_with_no_network) {
            // Retry hides the error layout and the pager and shows the loading layout until
            // onSuccess or onError hides it again.
            loadingLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            matchMainDao.getMatchMainPage(requestParams, MATCH_MAIN_PAGE_REQUEST, false, "MatchMainPageTAG");
        } else {
            MobclickAgent.onEvent(getApplicationContext(),
                    "homepageConcern");
            toggleFocus();
        }
    }

    /**
     * Adds tab and page selection handlers that report an analytics event named for the selected
     * tab title. It runs after each successful bind and receives the live titles list.
     */
    private void bindTabEvents(final ArrayList<String> tabList) {

        // With no titles, no handlers are added.
        if (tabList == null || tabList.size() == 0) {
            return;
        }

        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the chosen tab, then fires the event that matches its title.
                viewPager.setCurrentItem(tab.getPosition());
                String selectedTitle = tab.getText().toString();
                // An event fires once for each list entry equal to the selected title. With unique
                // titles exactly one event fires, and a title outside the eight known ones fires
                // none.
                for (int index = 0; index < tabList.size(); index++) {
                    if ("动态".equals(selectedTitle) && "动态".equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageDynamic");
                    } else if ("视频".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageVideo");
                    } else if ("比赛".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageMatch");
                    } else if ("简介".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageDescription");
                    } else if ("选手".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepagePlayer");
                    } else if ("战队".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageTeam");
                    } else if ("赛程".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageSchedule");
                    } else if ("资讯".equals(selectedTitle) && selectedTitle.equals(tabList.get(index))) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "homepageNews");
                    }
                }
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
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter != null) {
                    // Swiping between pages reports the same events as tapping tabs, reading the
                    // title from the adapter at that position.
                    String pageTitle = pagerAdapter.getPageTitle(position).toString();
                    for (int index = 0; index < tabList.size(); index++) {
                        if ("动态".equals(pageTitle) && "动态".equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageDynamic");
                        } else if ("视频".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageVideo");
                        } else if ("比赛".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageMatch");
                        } else if ("简介".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageDescription");
                        } else if ("选手".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepagePlayer");
                        } else if ("战队".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageTeam");
                        } else if ("赛程".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageSchedule");
                        } else if ("资讯".equals(pageTitle) && pageTitle.equals(tabList.get(index))) {
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepageNews");
                        }
                    }
                }
            }
        });
    }

    /**
     * A logged-in user's change is sent to the server and applied only in onSuccess, while a
     * guest's change is applied at once and stored in AttentionCache.
     */
    private void toggleFocus() {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            // The requested value is the opposite of the current state; for example, a state of
            // "1" sends if_focus 0 to unfollow.
            if ("1".equals(focusState)) {
                requestParams.put("params[if_focus]", "0");
            } else if ("0".equals(focusState)) {
                requestParams.put("params[if_focus]", "1");
            }
            // roleType is sent as a string; for example, 2 becomes "2".
            requestParams.put("params[type]", "" + roleType);
            matchMainDao.setFocusState(requestParams, FOCUS_REQUEST);
        } else {
            // Guest follow: the count rises by one, and the cache entry is built from the loaded
            // page data.
            if ("0".equals(focusState)) {
                focusState = "1";
                focusCount++;
                ToastUtil.showToast(getApplicationContext(),
                        "关注成功,你将在动态关注列表看到" + gameName + "的相关动态");
                // 调用本地cache方法
                AttentionDataBean dataBean = new AttentionDataBean();
                // Relies on homeBean having been loaded. The game logo and name are taken from
                // entry 0 when at least one game is listed.
                dataBean.setFocus_id("" + homeBean.getData().getFocus());
                dataBean.setGame(homeBean.getData().getRole_game());
                dataBean.setName(homeBean.getData().getName());
                dataBean.setRole_type("" + homeBean.getData().getRole_type());
                dataBean.setLogo(homeBean.getData().getLogo());
                if (homeBean.getData().getGames() != null && homeBean.getData().getGames().size() > 0) {
                    dataBean.setGame_logo(homeBean.getData().getGames().get(0).getGame_logo());
                    dataBean.setGame_name(homeBean.getData().getGames().get(0).getGame_name());
                }
                // focusState is already "1" at this point, so the entry is stored with is_focus 1.
                dataBean.setIs_focus(Integer.valueOf(focusState));
                dataBean.setUser_id(userId);
                AttentionCache.addAttention(dataBean);
            } else if ("1".equals(focusState)) {
                // Guest unfollow mirrors the follow path, with the count decreased instead of
                // increased.
                focusState = "0";
                focusCount--;
                // Unfollowing never drops the count below zero; for example, a count of 0 stays 0.
                if (focusCount < 0) {
                    focusCount = 0;
                }
                // The cache entry is removed by userId, the same key that bindHomeData checks with
                // isAttention.
                AttentionCache.removeAttention(userId);
            }
            // The button is redrawn before the broadcast, so the new state shows even if a
            // listener reloads the page.
            refreshFocusView();
            // Broadcasts type 2 with this page's roleGame and userId; this activity receives it
            // too, in onMatchStausChanged.
            MatchStatusManager.getInstance().notifyMatchStatus(2, roleGame, userId);
        }
    }

    /**
     * Redraws the button text, background and count from focusState and focusCount. A state other
     * than "0" or "1" leaves the button unchanged but still updates the count.
     */
    private void refreshFocusView() {
        if ("1".equals(focusState)) {
            focusButton.setText("已关注");
            focusButton.setBackgroundResource(R.drawable.focus_already_bg);
        } else if ("0".equals(focusState)) {
            focusButton.setText("关注");
            focusButton.setBackgroundResource(R.drawable.focus_button_bg);
        }
        focusCountTextView.setText(focusCount + "人关注");
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // The loading layout is hidden for every request code, before the bean is checked.
        loadingLayout.setVisibility(View.GONE);
        if (bean != null) {
            if (requestCode == MATCH_MAIN_PAGE_REQUEST) {
                // Any exception while casting or binding the page is caught, and the retry layout
                // is shown instead of the pager.
                try {
                    viewPager.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                    homeBean = (HomeBean) bean;
                    bindHomeData(homeBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }
            } else if (requestCode == FOCUS_REQUEST) {
                try {
                    focusBean = (FocusBean) bean;
                    // State changes only when the server reports success; a failed toggle leaves
                    // focusState and focusCount as they were.
                    if (focusBean.getData().isSuccess()) {
                        // Same flip as the guest path in toggleFocus, but the cache entry is the
                        // first item of the server's role list instead of one built locally.
                        if ("0".equals(focusState)) {
                            focusState = "1";
                            focusCount++;
                            ToastUtil.showToast(getApplicationContext(),
                                    "关注成功,你将在动态关注列表看到" + gameName + "的相关动态");
                            // 调用本地cache方法
                            AttentionCache.addAttention(focusBean.getData().getRole_list().get(0));
                        } else if ("1".equals(focusState)) {
                            focusState = "0";
                            focusCount--;
                            if (focusCount < 0) {
                                focusCount = 0;
                            }
                            AttentionCache.removeAttention(userId);
                        }
                        refreshFocusView();
                        MatchStatusManager.getInstance().notifyMatchStatus(2, roleGame, userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    /**
     * Only page load failures show the retry layout; a failed follow request changes nothing on
     * screen.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == MATCH_MAIN_PAGE_REQUEST) {
            loadingLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the identifying fields to AppPreferences, builds the tabs and the pager, then fills
     * the header and follow controls according to roleType.
     */
    private void bindHomeData(HomeBean bean) {
        if (bean != null) {
            // Each value is stored only when non-empty, so an empty field keeps whatever was saved
            // before.
            if (!TextUtils.isEmpty(bean.getData().getSuper_game())) {
                AppPreferences.getInstance().put(SUPER_GAME_KEY, bean.getData().getSuper_game());
            }
            if (!TextUtils.isEmpty(bean.getData().getSuper_subid())) {
                AppPreferences.getInstance().put(SUPER_ID_KEY, bean.getData().getSuper_subid());
            }
            if (!TextUtils.isEmpty(bean.getData().getRole_game())) {
                roleGame = bean.getData().getRole_game();
                Logger.debug("zhangsan", "roleGame --- > " + roleGame);
                AppPreferences.getInstance().put(ROLE_GAME_KEY, roleGame);
            }
            if (!TextUtils.isEmpty(bean.getData().getRole_id())) {
                roleId = bean.getData().getRole_id();
                Logger.debug("zhangsan", "roleId --- > " + roleId);
                AppPreferences.getInstance().put(ROLE_ID_KEY, roleId);
            }
            if (!TextUtils.isEmpty(bean.getData().getName())) {
                commonName = bean.getData().getName();
                AppPreferences.getInstance().put(COMMON_NAME_KEY, commonName);
            }
            tabs = bean.getData().getTabs();

            // With no tabs, the method returns before roleType, the follow state and the header
            // are set, so those keep the values from any earlier bind.
            if (tabs == null || tabs.size() == 0) {
                return;
            }
            roleType = bean.getData().getRole_type();
            // fragmentCount counts only recognised names. For example, server tabs ["video","foo"]
            // give one fragment, which selects the single-tab layout.
            buildTabs(tabs, tabTitles);// 创建fragment
            int fragmentCount = tabTitles.size();
            // The limit equals the page count, so no fragment is destroyed while swiping.
            viewPager.setOffscreenPageLimit(fragmentCount);
            pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager(), fragments, tabTitles, fragmentCount);
            viewPager.setAdapter(pagerAdapter);
            // A single tab is shown as a plain label instead of a tab strip.
            if (1 == fragmentCount) {
                oneTabLayout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                oneTabView.setText(tabTitles.get(0));
            } else {
                oneTabLayout.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                // More than five tabs scroll: six titles give MODE_SCROLLABLE, and five give
                // MODE_FIXED.
                if (tabTitles.size() > 5) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                tabLayout.setupWithViewPager(viewPager);
            }
            bindTabEvents(tabTitles);

            HomeBean.HomeType data = bean.getData();
            // 判断是否已关注当前的类型
            focusState = data.getIs_focus();

            // The left margin is 136dp in both branches; only the top margin differs, 70dp for
            // role type 21 and 50dp otherwise.
            RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Role type 21 shows no follow button or count and uses the default background.
            if (21 == roleType) {
                backgroundImage.setImageResource(R.drawable.default_background);
                focusButton.setVisibility(View.GONE);
                focusCountTextView.setVisibility(View.GONE);
                headLayoutParams.setMargins(dpToPx(136), dpToPx(70), 0 , 0);
                headLayout.setLayoutParams(headLayoutParams);
                titleTextView.setText(data.getName());
            } else {
                // Any role type other than 1, 2, 3, 4 or 21 leaves the background image unchanged.
                if (2 == roleType) {
                    backgroundImage.setImageResource(R.drawable.match_background);
                } else if (3 == roleType || 4 == roleType) {
                    backgroundImage.setImageResource(R.drawable.player_background);
                } else if (1 == roleType) {
                    backgroundImage.setImageResource(R.drawable.team_background);
                }
                headLayoutParams.setMargins(dpToPx(136), dpToPx(50), 0 , 0);
                headLayout.setLayoutParams(headLayoutParams);
                focusButton.setVisibility(View.VISIBLE);
                focusCountTextView.setVisibility(View.VISIBLE);
                focusCount = data.getFocus();
                focusCountTextView.setText(focusCount + "人关注");
                // The displayed focus state comes from the server's is_focus or, for a follow the
                // server does not know (a guest's), from the local cache keyed by userId.
                if ("1".equals(focusState) || AttentionCache.isAttention(userId)) {
                    focusButton.setText("已关注");
                    focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                    focusState = "1";
                } else {
                    focusButton.setText("关注");
                    focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                    focusState = "0";
                }
                // gameName is used in the follow toast, the collapsed toolbar title and the header
                // title built by showGameTitle.
                gameName = data.getName();
                showGameTitle(data.getGames());
            }

            // An empty logo URL leaves the logo view as it was.
            if (!TextUtils.isEmpty(data.getLogo())) {
                ImageLoader.getInstance().displayImage(data.getLogo(),
                        logoImageView, EsportsConfig.LOGO_IMAGE_OPTIONS);
            }
            descTextView.setText(data.getShort_desc());
        }
    }

    /**
     * Converts dp to pixels for the current display, truncating the result; for example, 50dp at
     * density 3.0 gives 150.
     */
    private int dpToPx(float dpValue) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Maps server tab names, ignoring case, to fixed titles and new fragments in the order they
     * are received.
     */
    private void buildTabs(ArrayList<String> sources, ArrayList<String> list) {
        // Titles and fragments are rebuilt from scratch on every bind.
        fragments.clear();
        list.clear();
        for (int sourceIndex = 0; sourceIndex < sources.size(); sourceIndex++) {
            String title = sources.get(sourceIndex);
            // index is the next free position, so titles are appended and each fragment key
            // matches its title's position. For example, ["video","x","news"] gives titles at 0
            // and 1 and fragments under keys 0 and 1.
            int index = list.size();
            if ("dynamic".equalsIgnoreCase(title)) {
                // The title and its fragment are stored under the same position so the adapter
                // can pair them. Unrecognised tab names add nothing.
                list.add(index,"动态");
                fragments.put(index,new MatchDynamicFragment());
            } else if ("video".equalsIgnoreCase(title)) {
                list.add(index,"视频");
                fragments.put(index,new VideoFragment());
            } else if ("team".equalsIgnoreCase(title)) {
                list.add(index,"战队");
                fragments.put(index,new MatchTeamsFragment());
            } else if ("desc".equalsIgnoreCase(title)) {
                list.add(index,"简介");
                fragments.put(index,new MatchSummaryFragment());
            } else if ("player".equalsIgnoreCase(title)) {
                list.add(index,"选手");
                fragments.put(index,new PlayerFragment());
            } else if ("news".equalsIgnoreCase(title)) {
                list.add(index,"资讯");
                fragments.put(index,new MatchInformationFragment());
            } else if ("match".equalsIgnoreCase(title)) {
                list.add(index,"比赛");
                fragments.put(index,new MatchListFragment());
            } else if ("phase".equalsIgnoreCase(title)) {
                list.add(index,"赛程");
                fragments.put(index,new MatchScheduleFragment());
            }
        }
    }

    /**
     * Sets the header title. With no games it is the plain name; otherwise it is the name with a
     * trailing '&' placeholder that a game logo image covers once loaded.
     */
    private void showGameTitle(ArrayList<HomeBean.HomeType.Games> games) {
        // With no games, gameName is shown as it is, even when null.
        if (games == null || games.size() == 0) {
            titleTextView.setText(gameName);
            return;
        }
        // With games but an empty name, the title is not set at all.
        if (!TextUtils.isEmpty(gameName)) {
            int length = gameName.length();
            // The variable dpi holds the screen height in pixels. The name loses its last two
            // characters when that height is not exactly 1800 and the name has 28 or more
            // characters; for example, 30 characters become 28.
            float dpi = getResources().getDisplayMetrics().heightPixels;
            Logger.debug("dpi ----- > name.length", "" + length);
            if(dpi != 1800 && length >= 28) {
                gameName = gameName.substring(0, length - 2);
            }
            // The '&' is the one character the image spans cover; until the first logo loads, this
            // method leaves the title text unset.
            final String nameText = gameName + "&";
            final SpannableStringBuilder builder = new SpannableStringBuilder(nameText);
            // Each game logo is requested at 24 by 24. Every completed load puts its span over the
            // same last character and sets the text again, and the loads may complete in any
            // order.
            for (int index = 0; index < games.size(); index++) {
                String game_logo = games.get(index).getGame_logo();
                ImageLoader.getInstance().loadImage(this,
                        game_logo, new ImageSize(24, 24), null, new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ImageSpan imageSpan = new ImageSpan(getApplicationContext(), loadedImage, ImageSpan.ALIGN_BASELINE);
                                builder.setSpan(imageSpan, nameText.length() - 1, nameText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                titleTextView.setText(builder);
                            }
                        });
            }
        }
    }

    /**
     * verticalOffset is 0 when expanded and becomes negative while collapsing. For example, with a
     * 600px bar and a 150px toolbar, the title appears at an offset of -450 or lower.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (-verticalOffset >= (appBarLayout.getHeight() - toolbar.getHeight())) {
            getSupportActionBar().setTitle(gameName);
        } else {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * The toolbar's up arrow finishes the activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the page when a type 2 change is broadcast for the same roleGame and userId as this
     * page.
     */
    @Override
    public void onMatchStausChanged(int type, String roleGame, String userId) {
        if (2 == type) {
            if (this.roleGame != null && this.userId != null
                    && this.roleGame.equals(roleGame) && this.userId.equals(userId)) {
                // The reload is skipped when the top activity captured at creation was this class.
                // If that lookup failed, the name is null and the reload runs.
                if (topActivityName == null || !topActivityName.contains("CommonTemplatePageActivity")) {
                    matchMainDao.getMatchMainPage(requestParams, MATCH_MAIN_PAGE_REQUEST, false, "MatchMainPageTAG");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding requests by tag: the page load tag and "FocusTAG".
        if (matchMainDao != null) {
            matchMainDao.cancelNetWorkRequest("MatchMainPageTAG");
            matchMainDao.cancelNetWorkRequest("FocusTAG");
        }
        // Matches the addListener call in onCreate, so the manager keeps no reference to a
        // destroyed activity.
        MatchStatusManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start is reported in onResume and page end in onPause, so each visible period
        // counts as one page view; the two calls must stay paired.
        MobclickAgent.onPageStart("DynamicHomepage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DynamicHomepage");
        MobclickAgent.onPause(this);
    }

}
