/*
 * Shows a profile page for a team, match, player or similar entity, loaded by the user id passed
 * in the launching intent. initViews binds the views and requests the main page from
 * MatchMainHttpDao, and the response arrives in onSuccess or onError. bindHomeData then builds one
 * fragment per known tab, fills the header and sets the follow state. The follow button goes
 * through toggleFocus: logged-in users get a server request whose result lands in onSuccess, while
 * guests are recorded locally in AttentionDao2. Each change is broadcast through
 * MatchStatusManager, which can make this page reload itself in onMatchStausChanged, and
 * orientation changes hide or restore the header through enterFullScreenLayout and
 * exitFullScreenLayout.
 */
package com.evvenix.module.sns.homepage.activity;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.homepage.adapter.TabPagerAdapter;
import com.evvenix.module.sns.homepage.bean.FocusBean;
import com.evvenix.module.sns.homepage.bean.HomeBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.homepage.fragment.MatchDynamicFragment;
import com.evvenix.module.sns.homepage.fragment.MatchInformationFragment;
import com.evvenix.module.sns.homepage.fragment.MatchListFragment;
import com.evvenix.module.sns.homepage.fragment.MatchScheduleFragment;
import com.evvenix.module.sns.homepage.fragment.MatchSummaryFragment;
import com.evvenix.module.sns.homepage.fragment.MatchTeamsFragment;
import com.evvenix.module.sns.homepage.fragment.PlayerFragment;
import com.evvenix.module.sns.homepage.fragment.VideoFragment;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own network listener, app bar offset listener, click listener and MatchStatusManager
 * listener, so each callback below reads and writes the same fields.
 */
public class CommonTemplatePageActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, MatchStatusManager.MatchStatusListener, ResponseListener {

    /**
     * Passed with each request and echoed back to onSuccess and onError, which use it to tell the
     * main page response from the follow response.
     */
    public static final int mainPageRequestCode = 5015;
    public static final int focusRequestCode = 5600;
    /**
     * Preference keys under which bindHomeData and initViews store the last loaded values; the
     * stored key includes the trailing underscore.
     */
    public static final String commonNameKey = "common_name_";
    public static final String roleIdKey = "role_id";
    public static final String roleGameKey = "role_game";
    public static final String userIdKey = "user_id";
    public static final String superGameKey = "super_game";
    public static final String superIdKey = "super_id";
    private ViewPager viewPager;
    /**
     * Keyed by tab position, so index i here must match index i in tabTitles.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private TabPagerAdapter pagerAdapter;
    /**
     * Raw tab identifiers from the server, which fillFragments maps to titles and fragments.
     */
    private ArrayList<String> tabs;
    private CoordinatorLayout coordinatorLayout;
    private MatchDynamicFragment dynamicFragment;
    private MatchMainHttpDao httpDao;
    private final static String TAG = "MatchMainPageTAG";
    private LinearLayout loadingLayout;
    private RelativeLayout retryLayout;
    private LinearLayout headLayout;
    private String userId;
    private TextView titleTextView;
    private CircleImageView logoImage;
    private TextView descTextView;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView toolbarTitleView;
    /**
     * Shown in place of the tab strip when the page has exactly one tab.
     */
    private View oneTabLayout;
    private TextView oneTabView;
    private String roleId;
    private TextView focusButton;
    private TextView focusCountTextView;
    private String commonName;
    /**
     * Holds "1" for followed and "0" for not followed; it stays null until a main page with tabs
     * has been bound, and toggleFocus and updateFocusView do nothing for other values.
     */
    private String focusState;
    private String roleGame;
    /**
     * One map is shared by every request, so after a follow toggle the params[if_focus] and
     * params[type] entries are still present when the main page is requested again.
     */
    private HashMap<String, String> requestParams;
    private ImageView backgroundImage;
    private int focusCount;
    private HomeBean homeBean;
    private String gameName;
    private int roleType;
    private FocusBean focusBean;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Captured once in onCreate and left null if the lookup fails; onMatchStausChanged reloads
     * only while it is non-null.
     */
    private String topActivityName;
    /**
     * Set in onConfigurationChanged and read by onBackPressed to decide between leaving the page
     * and rotating back to portrait.
     */
    private boolean isLandscape;
    private TabLayout tabLayout;
    /**
     * Keeps setupTabs from adding a second set of listeners when the main page is bound again
     * after a reload.
     */
    private boolean tabListenersAdded;
    //保存的值
    private int savedAppBarWidth = 0;
    private int savedFrameWidth = 0;
    private int savedLineWidth = 0;
    private int savedAppBarHeight = 0;
    private int savedFrameHeight = 0;
    private int savedLineHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window use a translucent pixel format before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_match_main_page_1);
        // Registered before the first request goes out and removed in onDestroy, so status
        // broadcasts can reach this page for its whole lifetime.
        MatchStatusManager.getInstance().addListener(this);
        initViews();
        coordinatorLayout = ((CoordinatorLayout) findViewById(R.id.coordinatorLayout));
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // Asks for only the front task; if the call or the lookup throws, topActivityName
            // stays null and status-driven reloads are turned off.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            topActivityName = runningTaskInfos.get(0).topActivity.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // All view lookups and the first request sit inside this check, so without an intent
        // httpDao stays null and no listeners are attached.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra(userIdKey);
            Logger.debug("devlog", "getIntent UserId ---- >" + userId);
            // Only a non-empty id overwrites the stored one, but the request map below receives
            // the id even when it is null or empty.
            if (!TextUtils.isEmpty(userId)) {
                AppPreferences.getInstance().put(userIdKey, userId);
            }
            requestParams = new HashMap<String, String>();
            requestParams.put("params[user_id]", userId);
            httpDao = new MatchMainHttpDao();
            httpDao.setListener(this);
            headLayout = (LinearLayout) findViewById(R.id.main_head_layout);
            collapsingToolbar = ((CollapsingToolbarLayout) findViewById(R.id.match_main_collapsing_toolbar));
            appBarLayout = ((AppBarLayout) findViewById(R.id.match_main_app_bar));
            tabLayout = ((TabLayout) findViewById(R.id.match_main_tab_layout));
            viewPager = ((ViewPager) findViewById(R.id.match_main_viewpager));
            focusButton = ((TextView) findViewById(R.id.match_main_focus));
            backgroundImage = ((ImageView) findViewById(R.id.bg_layout));
            toolbar = ((Toolbar) findViewById(R.id.match_main_toolbar));
            descTextView = (TextView) findViewById(R.id.desc_text_view);
            retryLayout = (RelativeLayout) findViewById(R.id.global_retry_loading);
            loadingLayout = (LinearLayout) findViewById(R.id.match_main_loading_layout);
            oneTabLayout = findViewById(R.id.one_tab_layout);
            oneTabView = (TextView) findViewById(R.id.one_tab_view);
            toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The toolbar's own title stays empty; toolbarTitleView is shown instead, and only
            // once the app bar is fully collapsed.
            getSupportActionBar().setTitle("");//设置toolbar标题全为空，在toolbar的子标题上面自己写标题
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //左上角添加返回箭头
            toolbar.setNavigationIcon(R.drawable.global_back_d);//自定义返回箭头
            toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
            collapsingToolbar.setTitleEnabled(false);
            collapsingToolbar.setExpandedTitleColor(0xFFFFFFFF);
            logoImage = ((CircleImageView) findViewById(R.id.match_main_logo));
            titleTextView = ((TextView) findViewById(R.id.match_main_title));
            focusCountTextView = ((TextView) findViewById(R.id.match_main_focus_count));
            retryLayout.setOnClickListener(this);
            focusButton.setOnClickListener(this);
            appBarLayout.addOnOffsetChangedListener(this);
            // The first load passes true, while the retry click and the status-driven reload pass
            // false.
            httpDao.getMatchMainPage(requestParams, mainPageRequestCode, true, TAG);
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the handler so the tracing agent can time the click.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only retryLayout and focusButton register this listener, so any click that does not come
        // from the retry view is a follow toggle.
        if (view.getId() == R.id.global_retry_loading) {//加载失败
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            httpDao.getMatchMainPage(requestParams, mainPageRequestCode, false, TAG);
        } else {//关注
            MobclickAgent.onEvent(getApplicationContext(), "homepageConcern");
            toggleFocus();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void setupTabs(final ArrayList<String> titles) {
        // An empty list or listeners that are already attached end the call without changes, so
        // the pager listeners are attached at most once per activity.
        if (titles == null || titles.size() == 0 || tabListenersAdded) {
            return;
        } else {
            tabListenersAdded = true;
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moving the pager when a tab is picked keeps the two in step, alongside the
                    // wiring that setupWithViewPager does when there is more than one tab.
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
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int position) {
                }

                // titles is the same tabTitles list that fillFragments refills, so after a reload
                // the comparison uses the current titles. Each title in the list that equals the
                // new page's title and matches one of the fixed literals logs one analytics event.
                // Every matching page other than the dynamic one also pauses the dynamic fragment.
                public void onPageSelected(int position) {
                    if (pagerAdapter != null) {
                        String title = pagerAdapter.getPageTitle(position).toString();
                        int i;
                        for (i = 0; i < titles.size(); ++i) {
                            if ("\u52A8\u6001".equals(title) && "\u52A8\u6001".equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageDynamic");
                            } else if ("\u89C6\u9891".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageVideo");
                                pauseDynamicFragment();
                            } else if ("\u6BD4\u8D5B".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageMatch");
                                pauseDynamicFragment();
                            } else if ("\u7B80\u4ECB".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageDescription");
                                pauseDynamicFragment();
                            } else if ("\u9009\u624B".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepagePlayer");
                                pauseDynamicFragment();
                            } else if ("\u6218\u961F".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageTeam");
                                pauseDynamicFragment();
                            } else if ("\u8D5B\u7A0B".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageSchedule");
                                pauseDynamicFragment();
                            } else if ("\u8D44\u8BAF".equals(title) && title.equals(titles.get(i))) {
                                MobclickAgent.onEvent(getApplicationContext(), "homepageNews");
                                pauseDynamicFragment();
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * When logged out, this needs homeBean to be loaded; the local record takes the first game's
     * logo and name when the games list has one.
     */
    private void toggleFocus() {
        // When logged in, only the request is sent; focusState, the count and the button change
        // when the response reaches onSuccess.
        if (AppContext.getInstance().getUserManager().isLoggedIn()) { //已登录
            if ("1".equals(focusState)) { //取消收藏
                // If focusState is neither value, if_focus keeps whatever an earlier toggle left
                // in the shared map, or is absent.
                requestParams.put("params[if_focus]", "0");
            } else if ("0".equals(focusState)) { //收藏
                requestParams.put("params[if_focus]", "1");
            }
            requestParams.put("params[type]", "" + roleType);
            httpDao.setFocusState(requestParams, focusRequestCode);
        } else {
            // Guest follows never reach the server and are stored in AttentionDao2 under this user
            // id, which bindHomeData checks on the next load.
            if ("0".equals(focusState)) {//当前未收藏
                focusState = "1";
                focusCount++;
                ToastUtil.showToast(getApplicationContext(), "关注成功,你将在动态关注列表看到" + gameName + "的相关动态");
                AttentionDataBean dataBean = new AttentionDataBean();
                // focusState is set to "0" only by bindHomeData or an earlier toggle, both after
                // homeBean was assigned, so homeBean is loaded whenever this branch runs.
                dataBean.setFocus_id("" + homeBean.getData().getFocus());
                dataBean.setGame(homeBean.getData().getRole_game());
                dataBean.setName(homeBean.getData().getName());
                dataBean.setRole_type("" + homeBean.getData().getRole_type());
                dataBean.setLogo(homeBean.getData().getLogo());
                if (homeBean.getData().getGames() != null && !homeBean.getData().getGames().isEmpty()) {
                    dataBean.setGame_logo((homeBean.getData().getGames().get(0)).getGame_logo());
                    dataBean.setGame_name((homeBean.getData().getGames().get(0)).getGame_name());
                }
                // At this point focusState has just become "1", so the stored flag is 1.
                dataBean.setIs_focus(Integer.valueOf(focusState));
                dataBean.setUser_id(userId);
                AttentionDao2.insert(dataBean);
            } else if ("1".equals(focusState)) {//当前已收藏
                focusState = "0";
                focusCount--;
                // The count never goes below zero; for example, unfollowing with a count of 0
                // gives -1, which is reset to 0.
                if (focusCount < 0) {
                    focusCount = 0;
                }
                AttentionDao2.deleteByUserId(userId);
            }
            updateFocusView();
            // This activity is itself a registered listener, so the broadcast also reaches
            // onMatchStausChanged on this page and on any other listener watching the same
            // roleGame and user id.
            MatchStatusManager.getInstance().notifyMatchStatus(2, roleGame, userId);
        }
    }

    /**
     * Redraws the button for the current focusState and always rewrites the count text, even when
     * the state is neither "0" nor "1".
     */
    private void updateFocusView() {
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
    public void onSuccess(final int requestCode, final BaseBean baseBean) {
        // The loading view is hidden for every successful response, the follow response included.
        loadingLayout.setVisibility(View.GONE);
        if (baseBean != null) {
            // A failed cast or bind of the main page shows the retry layout instead of the pager.
            if (requestCode == mainPageRequestCode) {
                try {
                    viewPager.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    // A response that is not a HomeBean throws here and is caught below.
                    homeBean = ((HomeBean) baseBean);
                    bindHomeData(homeBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    retryLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }

            } else if (requestCode == focusRequestCode) {//关注
                try {
                    focusBean = ((FocusBean) baseBean);
                    // A response that does not report success leaves the state, the count and the
                    // button as they were.
                    if (focusBean.getData().isSuccess()) {
                        // The state flips only after the server confirms, mirroring the guest
                        // branch in toggleFocus.
                        if ("0".equals(focusState)) {//当前未收藏
                            focusState = "1";
                            focusCount++;
                            ToastUtil.showToast(getApplicationContext(), "关注成功,你将在动态关注列表看到" + gameName + "的相关动态");
                            // Stores the first entry of the returned role list locally; if it
                            // throws, the catch below skips the button update and the broadcast.
                            AttentionDao2.insert(focusBean.getData().getRole_list().get(0));
                        } else if ("1".equals(focusState)) {//当前已收藏
                            focusState = "0";
                            focusCount--;
                            if (focusCount < 0) {
                                focusCount = 0;
                            }
                            AttentionDao2.deleteByUserId(userId);
                        }
                        updateFocusView();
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

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        // Only a failed main page load changes the screen, and a failed follow request leaves the
        // UI as it is.
        if (requestCode == mainPageRequestCode) {//加载失败
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    private void bindHomeData(HomeBean bean) {
        // Each preference below is written only when the server value is non-empty, so an empty
        // field keeps the value stored by an earlier page.
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getData().getSuper_game())) {
            AppPreferences.getInstance().put(superGameKey, bean.getData().getSuper_game());
        }
        if (!TextUtils.isEmpty(bean.getData().getSuper_subid())) {
            AppPreferences.getInstance().put(superIdKey, bean.getData().getSuper_subid());
        }
        if (!TextUtils.isEmpty(bean.getData().getRole_game())) {
            roleGame = bean.getData().getRole_game();
            Logger.debug("devlog", "roleGame --- > " + roleGame);
            AppPreferences.getInstance().put(roleGameKey, roleGame);
        }
        if (!TextUtils.isEmpty(bean.getData().getRole_id())) {
            roleId = bean.getData().getRole_id();
            Logger.debug("devlog", "roleId --- > " + roleId);
            AppPreferences.getInstance().put(roleIdKey, roleId);
        }
        if (!TextUtils.isEmpty(bean.getData().getName())) {
            commonName = bean.getData().getName();
            AppPreferences.getInstance().put(commonNameKey, commonName);
        }
        // Without tabs the method returns before the header, the background and focusState are
        // set, so these keep their earlier values.
        tabs = bean.getData().getTabs();
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        roleType = bean.getData().getRole_type();
        // The same tabTitles list and fragments array are cleared and refilled, and a new adapter
        // is built over them on each bind.
        fillFragments(tabs, tabTitles);
        final int size = tabTitles.size();
        // A limit equal to the tab count keeps every page alive; with 4 tabs, up to 4 pages on
        // each side of the current one stay attached.
        viewPager.setOffscreenPageLimit(size);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles, size);
        viewPager.setAdapter(pagerAdapter);
        if (1 == size) {
            oneTabLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            oneTabView.setText(tabTitles.get(0));
        } else {
            oneTabLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            // For example, 6 tabs scroll, while 5 or fewer share the width equally.
            if (tabTitles.size() > 5) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setupWithViewPager(viewPager);
        }
        setupTabs(tabTitles);

        // For type 21 this server value is kept as is, because the follow button is hidden for
        // that type.
        HomeBean.HomeType homeType = bean.getData();
        // For every type except 21, the local AttentionDao2 record can add a follow to this
        // server value below.
        focusState = homeType.getIs_focus();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Type 21 shows the default background with no follow controls, and its header is pushed
        // lower (70dp instead of 50dp) to take the freed space.
        if (21 == roleType) {
            backgroundImage.setImageResource(R.drawable.default_background);
            focusButton.setVisibility(View.GONE);
            focusCountTextView.setVisibility(View.GONE);
            lp.setMargins(dpToPx(136), dpToPx(70), 0, 0);
            headLayout.setLayoutParams(lp);
            titleTextView.setText(homeType.getName());
            gameName = homeType.getName();
        } else {
            // A type other than 1, 2, 3, 4 or 21 keeps whatever background the view already shows.
            if (2 == roleType) {
                backgroundImage.setImageResource(R.drawable.match_background);

            } else if (3 == roleType || 4 == roleType) {
                backgroundImage.setImageResource(R.drawable.player_background);

            } else if (1 == roleType) {
                backgroundImage.setImageResource(R.drawable.team_background);
            }
            lp.setMargins(dpToPx(136), dpToPx(50), 0, 0);
            headLayout.setLayoutParams(lp);
            focusButton.setVisibility(View.VISIBLE);
            focusCountTextView.setVisibility(View.VISIBLE);
            focusCount = homeType.getFocus();
            focusCountTextView.setText(focusCount + "人关注");
            // The button reflects the server's is_focus flag or, for a follow the server does
            // not know (a guest's), the local record.
            if ("1".equals(focusState) || AttentionDao2.existsByUserId(userId)) {
                focusButton.setText("已关注");
                focusButton.setBackgroundResource(R.drawable.focus_already_bg);
                focusState = "1";
            } else {
                focusButton.setText("关注");
                focusButton.setBackgroundResource(R.drawable.focus_button_bg);
                focusState = "0";
            }
            gameName = homeType.getName();
            if(!TextUtils.isEmpty(gameName)){
                toolbarTitleView.setText(gameName);
            }
            // Only this branch builds the logo title; type 21 sets the plain name above instead.
            showGameLogos(homeType.getGames());
        }
        if (!TextUtils.isEmpty(homeType.getLogo())) {
            ImageLoader.getInstance().displayImage(homeType.getLogo(), logoImage, ImageOptions.matchLogoOptions);
        }
        descTextView.setText(homeType.getShort_desc());
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates; for example, 136dp
     * at density 2.0 gives 272px, and 50dp at density 1.5 gives 75px.
     */
    private int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Each title is inserted at the same index as its fragment. An unrecognised tab name adds
     * neither a title nor a fragment for that position. Both fragments and titles are cleared here.
     */
    private void fillFragments(ArrayList<String> tabName, ArrayList<String> tabTitle) {
        // Each new entry's index is the current title count, not the loop counter, so skipped
        // names leave no gaps; for example, ["dynamic", "x", "video"] gives titles and fragments
        // at indexes 0 and 1 only.
        fragments.clear();
        tabTitle.clear();
        for (int n = 0; n < tabName.size(); ++n) {
            int i = tabTitle.size();
            String tab = tabName.get(n);
            if ("dynamic".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "动态");
                // dynamicFragment is replaced only when the tab list includes "dynamic"; otherwise
                // the reference from an earlier fill stays in place.
                dynamicFragment = new MatchDynamicFragment();
                fragments.put(i, dynamicFragment);
            } else if ("video".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "视频");
                fragments.put(i, new VideoFragment());
            } else if ("team".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "战队");
                fragments.put(i, new MatchTeamsFragment());
            } else if ("desc".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "简介");
                fragments.put(i, new MatchSummaryFragment());
            } else if ("player".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "选手");
                fragments.put(i, new PlayerFragment());
            } else if ("news".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "资讯");
                fragments.put(i, new MatchInformationFragment());
            } else if ("match".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "比赛");
                fragments.put(i, new MatchListFragment());
            } else if ("phase".equalsIgnoreCase(tab)) {
                tabTitle.add(i, "赛程");
                fragments.put(i, new MatchScheduleFragment());
            }
        }
    }

    /**
     * With no games, the title is the plain name, and with an empty name, the title is left
     * untouched. Otherwise the title text is set only from the image callbacks, so it keeps its
     * previous content until the first logo finishes loading.
     */
    private void showGameLogos(ArrayList<HomeBean.HomeType.Games> info) {
        if (info == null || info.size() == 0) {
            titleTextView.setText(gameName);
            return;
        } else if (TextUtils.isEmpty(gameName)) {
            return;
        } else {
            final int nameLength = gameName.length();
            int height = getResources().getDisplayMetrics().heightPixels;
            Logger.debug("dpi ----- > name.length", nameLength + "");
            // Unless the screen is exactly 1800 pixels tall, a name of 28 or more characters loses
            // its last two; for example, 30 characters become 28.
            if (height != 1800
                    && nameLength >= 28) {
                gameName = gameName.substring(0, nameLength - 2);
            }
            // The trailing "&" is a placeholder character that the logo image spans are laid over.
            final String text = gameName + "&";
            final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            for (int i = 0; i < info.size(); i++) {
                String url = info.get(i).getGame_logo();
                // Each logo is requested at 35x35, and every completed load adds a span over the
                // same last character and sets the text again; a logo that fails to load adds
                // nothing, leaving "&" visible until another one completes.
                ImageLoader.getInstance().loadImage(this, url, new ImageSize(35, 35), null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        ImageSpan span = new ImageSpan(getApplicationContext(), loadedImage, ImageSpan.ALIGN_BASELINE);
                        spannable.setSpan(span, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        titleTextView.setText(spannable);
                    }
                });
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The bar counts as collapsed once the offset's size reaches the total scroll range; with
        // a range of 300, an offset of -300 shows the toolbar title and -299 hides it.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            //折叠状态
            toolbarTitleView.setVisibility(View.VISIBLE);
        } else {
            toolbarTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar's navigation arrow arrives as android.R.id.home and goes through
            // onBackPressed, so it too rotates back to portrait first when in landscape.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving; a second press, once portrait
        // has been reported, pauses the dynamic fragment and finishes.
        if(isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕竖屏
        }else{
            pauseDynamicFragment();
            finish();
        }
    }

    @Override
    public void onMatchStausChanged(int matchStatus, String matchId, String matchTypeId) {
        // Reloads only when the status is 2, matching roleGame and this user id, and the top
        // activity recorded at creation is known and is not this class.
        if (2 == matchStatus && matchId != null && matchId.equals(roleGame) && matchTypeId != null && matchTypeId.equals(this.userId) && topActivityName != null && !topActivityName.contains("CommonTemplatePageActivity")) {
            httpDao.getMatchMainPage(requestParams, mainPageRequestCode, false, TAG);
        }
    }

    @Override
    public void onDestroy() {
        if (httpDao != null) {
            // Cancels pending requests under both tags so no response reaches this activity after
            // it is destroyed.
            httpDao.cancelNetWorkRequest(TAG);
            httpDao.cancelNetWorkRequest("FocusTAG");
        }
        // Unregistering here matches the addListener call in onCreate, so the singleton stops
        // calling back into this activity.
        MatchStatusManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is started on resume and ended in onPause, which brackets the time this
        // page is visible for analytics.
        MobclickAgent.onPageStart("DynamicHomepage"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DynamicHomepage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception while resizing views is swallowed, so the isLandscape flag may be updated
        // even if the layout change failed partway.
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                enterFullScreenLayout();
            } else {
                isLandscape = false;
                exitFullScreenLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves the app bar and frame sizes and shrinks both to zero. The separator line then gets the
     * size saved by the last exitFullScreenLayout, which is 0 by 0 if portrait has not yet been
     * reported. The two methods must alternate, or the saved values are overwritten with zeros.
     */
    public void enterFullScreenLayout() {
        savedAppBarWidth = findViewById(R.id.match_main_app_bar).getLayoutParams().width;
        savedAppBarHeight = findViewById(R.id.match_main_app_bar).getLayoutParams().height;

        findViewById(R.id.match_main_app_bar).getLayoutParams().width = 0;
        findViewById(R.id.match_main_app_bar).getLayoutParams().height = 0;

        savedFrameWidth = findViewById(R.id.frame_layout).getLayoutParams().width;
        savedFrameHeight = findViewById(R.id.frame_layout).getLayoutParams().height;

        findViewById(R.id.frame_layout).getLayoutParams().width = 0;
        findViewById(R.id.frame_layout).getLayoutParams().height = 0;

        findViewById(R.id.View_line).getLayoutParams().width = savedLineWidth;
        findViewById(R.id.View_line).getLayoutParams().height = savedLineHeight;
    }

    /**
     * Collapses the app bar and restores the sizes saved by enterFullScreenLayout, then saves the
     * line's current size and hides the line. If this runs before any landscape switch, the app
     * bar and frame are set to the initial 0 values.
     */
    public void exitFullScreenLayout() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
        }
        findViewById(R.id.match_main_app_bar).getLayoutParams().width = savedAppBarWidth;
        findViewById(R.id.match_main_app_bar).getLayoutParams().height = savedAppBarHeight;

        findViewById(R.id.frame_layout).getLayoutParams().width = savedFrameWidth;
        findViewById(R.id.frame_layout).getLayoutParams().height = savedFrameHeight;

        savedLineWidth = findViewById(R.id.View_line).getLayoutParams().width;
        savedLineHeight = findViewById(R.id.View_line).getLayoutParams().height;

        findViewById(R.id.View_line).getLayoutParams().width = 0;
        findViewById(R.id.View_line).getLayoutParams().height = 0;
    }

    /**
     * A null reference means no dynamic tab has been built yet, and the call is skipped.
     */
    private void pauseDynamicFragment() {
        if (dynamicFragment != null) {
            dynamicFragment.pause();
        }
    }
}
