/*
 * Drives a match calendar screen: a month pager and a week pager sit above a list of the matches
 * on the selected day. Both are fed by HTTP requests whose answers come back through the
 * ResponseListener callbacks, told apart by request codes 101 (month marks), 102 (day list) and
 * 105 (reminder). onCreate binds the fixed views and posts a CalendarLoadTask, while initData and
 * initCalendarViews are the public setup steps for the dao objects, the dates and the calendar
 * views. Paging either pager calls requestMonthData and requestDayItems. The month answer is kept
 * in calendarData and split by updateMonthData and updateWeekData into previous, current and next
 * month lists for the adapters, and the day answer replaces the contents of listData. Dragging the
 * list through ScrollSlideHelper collapses the month view into the week view and back, and
 * showWeekView and hideWeekView carry the selected date across.
 */
package com.evvenix.module.sns.calendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.adapter.CalendarListAdapter;
import com.evvenix.module.sns.calendar.adapter.CalendarPagerAdapter;
import com.evvenix.module.sns.calendar.adapter.CalendarPagerAdapter2;
import com.evvenix.module.sns.calendar.adapter.index.YearRange;
import com.evvenix.module.sns.calendar.adapter.index.DayOffsetConverter;
import com.evvenix.module.sns.calendar.adapter.index.MonthIndex;
import com.evvenix.module.sns.calendar.bean.MatchCalendarBean;
import com.evvenix.module.sns.calendar.bean.MatchCalendarListBean;
import com.evvenix.module.sns.calendar.dao.MatchCalendarHttpDao;
import com.evvenix.module.sns.calendar.data.CalendarSettings;
import com.evvenix.module.sns.calendar.core.CalendarState;
import com.evvenix.module.sns.calendar.core.MonthInfo;
import com.evvenix.module.sns.calendar.util.DateConverter;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.match.dao.MatchListHttpDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 赛事日历
 *
 */
public class CalendarFragment extends BaseActivity implements
        MatchStatusManager.MatchStatusListener, ResponseListener {

    private LinearLayout contentLayout;
    private RelativeLayout errorLayout;
    private ListView listView;
    private View headerView;
    private CalendarListAdapter listAdapter;
    /**
     * The one list model handed to CalendarListAdapter. Day results are copied into it with
     * setData rather than replacing the field, so the adapter keeps reading the same object.
     */
    private MatchCalendarListBean listData;
    /**
     * Latest month-range answer. It stays null until a month request returns a bean, and until
     * then the month and week views are filled with empty lists.
     */
    private MatchCalendarBean calendarData;
    private RelativeLayout backButton;

    private CalendarInitializer calendarHelper;
    // Date
    public int currentYear = 0;
    /**
     * Zero-based month as Calendar.MONTH gives it; displayMonth holds a one-based month.
     */
    public int currentMonth = 0;
    /**
     * Selected day of month. Paging months clamps it to the new month's length, and
     * requestDayItems overwrites it with each requested day.
     */
    public int currentDay = 0;
    private int initialDay = 0;
    /**
     * One-based month of the last day requested by requestDayItems. The retry header and
     * requestCalendarData reuse it together with currentYear and currentDay.
     */
    public int displayMonth = 0;

    /**
     * Used to post the switch between week and month view out of the slide callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Year and zero-based month of the month page, in the order toYearMonth returns them;
     * requestMonthData takes them the other way round, month first.
     */
    public int[] yearMonth = new int[2];
    /*-----------------Data----------------*/
    private MatchListHttpDao matchListDao = null;
    /*-----------------state----------------*/
    public long calendarTime = 0;

    /**
     * initData appends the current time, so each screen instance gets its own tag, and onDestroy
     * hands the same tag to calendarDao.onDestroy.
     */
    public String requestTag = "CalendarFragment";

    // 月视图翻页时是否按页码更新年月
    private boolean syncMonthPager = true;
    private boolean syncWeekPager = true;

    /**
     * True while the week view is showing. While it is set, updateMonthData also rebinds the week
     * page with each new month answer.
     */
    public boolean weekVisible = false;

    /**
     * 日历数据请求
     */
    public MatchCalendarHttpDao calendarDao = null;

    /**
     * 通过月份请求
     */
    protected final int requestCalendarList = 101;

    /**
     * 获取这天的赛事
     */
    protected final int requestCalendarItems = 102;

    /**
     * 提醒请求
     */
    protected final int requestRemind = 105;

    /**
     * Last selected month page. In updateMonthData, page n stands for month n % 12 + 1 of year
     * MIN_YEAR + n / 12.
     */
    private int monthPageIndex = 0;

    public CalendarState calendarState;
    public ViewPager monthPager;
    public ViewPager weekPager;
    public CalendarPagerAdapter monthAdapter;
    public CalendarPagerAdapter2 weekAdapter;
    public MonthIndex monthMapper;
    public DayOffsetConverter weekMapper;
    /**
     * Pixel height of one calendar grid row. Multiplied by the selected row index, it gives how
     * far the month pager is shifted up and what the scroll helper receives on each touch.
     */
    public int itemHeight;
    /**
     * Current upward translation of the month pager, set in hideWeekView.
     */
    public float pagerOffset;
    /**
     * Extra height added to the calendar parent after layout, also passed to the scroll helper on
     * each touch.
     */
    public float headerOffset;
    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView retryView;
    public RelativeLayout titleLayout;
    public LoadingDialog loadingHelper;
    public TextView todayLabel;
    public ProgressBar loadingProgress;
    public CalendarSettings calendarSettings;
    /**
     * Per-month match and notice lists for the week view. updateWeekData clears and refills these
     * same objects, so the week pager listener, which passes them to bindWeek, binds the latest
     * month data.
     */
    List<String> currentMonthMatches = new ArrayList<>();
    List<String> prevMonthMatches = new ArrayList<>();
    List<String> nextMonthMatches = new ArrayList<>();
    List<String> currentMonthNotices = new ArrayList<>();
    List<String> prevMonthNotices = new ArrayList<>();
    List<String> nextMonthNotices = new ArrayList<>();

    /**
     * Creates both dao objects with this activity as their listener, an empty list model and the
     * settings, registers for match status events, and seeds the date fields from today. It must
     * run before any request, since requestMonthData and requestDayItems use calendarDao and
     * calendarSettings.
     */
    public void initData() {
        requestTag += System.currentTimeMillis();
        calendarDao = new MatchCalendarHttpDao();
        calendarDao.initTag(requestTag);
        calendarDao.setListener(this);
        matchListDao = new MatchListHttpDao();
        matchListDao.setListener(this);
        listData = new MatchCalendarListBean();
        listData.setData(new ArrayList<MatchCalendarListBean.MatchCalendarList>());
        calendarSettings = new CalendarSettings();
        // Registered here and removed in onDestroy; onMatchStausChanged itself does nothing.
        MatchStatusManager.getInstance().addListener(this);
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH);
        currentDay = now.get(Calendar.DATE);
        initialDay = currentDay;
        // Example: in March Calendar.MONTH is 2, so currentMonth is 2, displayMonth is 3, and
        // yearMonth holds the year and 2.
        displayMonth = currentMonth + 1;
        yearMonth[0] = currentYear;
        yearMonth[1] = currentMonth;
    }

    /**
     * Only the views that exist before the calendar loads are set up here; CalendarLoadTask builds
     * the calendar itself later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initViews();
        loadingHelper = new LoadingDialog(this);
        // The task starts from a posted runnable after onCreate returns. It is kept in loadTask so
        // onDestroy can cancel it while it runs.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTask = new CalendarLoadTask(CalendarFragment.this);
                loadTask.execute(1);
            }
        }, 5);
    }

    /**
     * The error layout resends both requests, but only when a network is available; without one
     * the tap is ignored.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.calender_layout);
        errorLayout = (RelativeLayout) findViewById(R.id.matchCalendar_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(CalendarFragment.this)) {
                    return;
                }
                // loadingHelper is created in onCreate right after initViews, so it exists by the
                // time a click can arrive.
                loadingHelper.show("数据刷新中,请稍后...");
                requestCalendarData(false);
            }
        });
        loadingProgress = (ProgressBar) findViewById(R.id.CalendarProgressBar);
        backButton = (RelativeLayout) findViewById(R.id.calendar_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * setupPagerListeners dereferences monthPager and weekPager, which this class never assigns
     * itself, so it runs after calendarHelper.initPagers. initScrollSync likewise needs the
     * listView that initListView binds.
     */
    public void initCalendarViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        calendarHelper = new CalendarInitializer(this);
        calendarHelper.initPagers();
        setupPagerListeners();
        calendarHelper.initButtons();
        initListView();
        initScrollSync();

        final ViewGroup parent = (ViewGroup) findViewById(R.id.ll_parent);
        // Posted so it runs after layout, when getMeasuredHeight has a value, and grows the parent
        // by headerOffset.
        parent.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.height = (int) (parent.getMeasuredHeight() + headerOffset);
                parent.setLayoutParams(params);
            }
        });
        // Hides the global loading view 1.5 seconds after these views are set up, whether or not
        // any data has arrived.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.global_loading).setVisibility(View.GONE);
            }
        }, 1500);

    }

    /**
     * On a month page change, the page is first redrawn with null mark lists. Then that month's
     * data is requested, and its answer fills in the marks through updateMonthData. Finally the
     * matches for the same day number in the new month are requested.
     */
    private void setupPagerListeners() {
        monthPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    monthPageIndex = position;
                    monthAdapter.fillMonth(monthAdapter.views[position % monthAdapter.views.length],
                            YearRange.MIN_YEAR, position, null, null, null, null, null, null);
                    monthAdapter.selectPosition(position);
                    if (syncMonthPager) {
                        // While syncMonthPager is false, as set during an expand from the week
                        // view, yearMonth keeps its value instead of being derived from the page
                        // index. The next onPageScrolled turns syncing back on.
                        yearMonth = monthMapper.toYearMonth(position);
                    }


                    requestMonthData(yearMonth[1], yearMonth[0]);
                    int mDay = new MonthInfo(yearMonth[0], yearMonth[1]).getDayCount();
                    // Clamp so the day exists in the new month: with day 31 selected, moving to a
                    // 30-day month selects day 30.
                    if (mDay < currentDay) {
                        currentDay = mDay;
                    }
                    updateDateTitle(yearMonth[0], yearMonth[1] + 1, currentDay);
                    // yearMonth[1] is zero-based, so the title and the day request, which take
                    // one-based months, get yearMonth[1] + 1.
                    requestDayItems(yearMonth[0], yearMonth[1] + 1, currentDay, true);
                } catch (Exception e) {
                    Log.e("wtu", "月更换异常=====" + e.toString());
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                syncMonthPager = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // On a week page change, ret gives the page's year and zero-based month, and
        // getDatesOfPage gives year, month and selected day. The page is rebound with the shared
        // per-month lists before the title and the day are updated.
        weekPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    weekPageIndex = position;
                    int[] ret = weekMapper.pageToDate(position);
                    weekAdapter.bindWeek(weekAdapter.weekViews[position % weekAdapter.weekViews.length],
                            YearRange.MIN_YEAR, 0, position * 7 + 1, prevMonthMatches,
                            currentMonthMatches, nextMonthMatches, prevMonthNotices, currentMonthNotices, nextMonthNotices);
                    weekAdapter.selectPage(position);
                    int[] date = weekAdapter.getDatesOfPage(position);
                    updateDateTitle(ret[0], ret[1] + 1, date[2]);
                    currentDay = date[2];

                    // weekMonth is the one-based month last bound in updateWeekData. The month
                    // range is requested again only when paging crosses into another month, and
                    // its answer rebinds the week through updateMonthData.
                    if (weekMonth != ret[1] + 1) {
                        requestMonthData(ret[1], ret[0]);
                    }
                    Logger.log("wtuaaaaa", "今天========" + currentDay);
                    // date[1] is zero-based too, so the day request gets date[1] + 1.
                    requestDayItems(date[0], date[1] + 1, currentDay, true);
                } catch (Exception e) {
                    Log.e("wtu", "周更换异常=====" + e.toString());
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                syncWeekPager = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Resends both requests for the current state: the month range from yearMonth (zero-based
     * month), and the day from currentYear, displayMonth and currentDay (one-based month).
     */
    private void requestCalendarData(boolean showTip) {
        requestMonthData(yearMonth[1], yearMonth[0]);
        requestDayItems(currentYear, displayMonth, currentDay, showTip);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the page start and resume calls in onResume.
        MobclickAgent.onPageEnd("Calendar");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Calendar");
        MobclickAgent.onResume(this);
    }

    /**
     * Sets up the day list with one header view at position 0, so adapter item i appears at list
     * position i + 1.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        headerView = View.inflate(this, R.layout.calender_header, null);
        listView.addHeaderView(headerView);
        listAdapter = new CalendarListAdapter(this, listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (listData != null && listData.getData().size() > 0) {
                        // position - 1 skips the header row at position 0.
                        MatchCalendarListBean.MatchCalendarList datas = listData.getData().get(position - 1);
                        if (datas != null) {
                            Intent intent = new Intent(CalendarFragment.this, SportDetailActivity.class);
                            intent.putExtra("match_id", datas.getMatch().getMatch_id());
                            intent.putExtra("ext_game", datas
                                    .getMatch().getCompetitions().getGame());
                            intent.putExtra("status", datas.getMatch().getStatus());
                            ActivityLauncher.startActivity(CalendarFragment.this, intent);
                        }
                    }
                } catch (Exception e) {
                    Logger.log("wtu_123", "跳转异常====" + e.toString());
                }
            }
        });

        // Without a logged-in user, the user page is opened for a result with request code 806.
        // Otherwise a remind request is sent with if_notice 1 to set the reminder or 0 to clear
        // it.
        listAdapter.setAlarmListener(new CalendarListAdapter.OnAlarmClickListener() {

            @Override
            public void onAlarmToggle(String matchId, boolean isSetAlarm, String game) {
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {//未登录
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(CalendarFragment.this, 0, null, 806);
                } else {
                    MobclickAgent.onEvent(CalendarFragment.this, "remind");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("params[if_notice]", isSetAlarm ? "1" : "0");
                    params.put("params[match_id]", matchId);
                    params.put("params[game]", game);
                    // Kept for handleRemindResult, which passes it to MatchStatusManager together
                    // with the match id read from the response.
                    remindGame = game;
                    matchListDao.setMatchRemind(params, requestRemind);
                }
            }
        });
    }

    /**
     * Kept so onDestroy can cancel the task if it is still running.
     */
    private CalendarLoadTask loadTask;

    /**
     * Connects list drags to the month pager through ScrollSlideHelper. The three flags make each
     * callback act once per transition: collapsing calls showWeekView once, and a later slide
     * re-arms both collapse and expand.
     */
    private void initScrollSync() {
        final ScrollSlideHelper scrollHelper = new ScrollSlideHelper(listView, monthPager);
        scrollHelper.setTopCallback(new ScrollSlideHelper.SlideCallback() {

            private boolean canCollapse = true;
            private boolean canExpand = true;
            private boolean canSlide = true;

            @Override
            public void onSliding(boolean isCollapsing) {


                // canSlide is re-armed only by onCollapsed or onExpanded, so this body runs once
                // per drag after a finished transition. A slide that is not collapsing leaves the
                // week view: month syncing is switched off before hideWeekView moves the month
                // pager.
                if (canSlide) {
                    canCollapse = true;
                    canExpand = true;
                    canSlide = false;
                    if (!isCollapsing) {
                        syncMonthPager = false;
                        // Posted, so the view changes run after this callback has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                weekPager.setVisibility(View.GONE);
                                hideWeekView();
                            }
                        });
                    }
                }

            }

            @Override
            public void onCollapsed() {
                if (canCollapse) {
                    syncWeekPager = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWeekView();
                        }
                    });

                    canCollapse = false;
                    canExpand = true;
                    canSlide = true;
                }
            }

            @Override
            public void onExpanded() {
                if (canExpand) {
                    canCollapse = true;
                    canExpand = false;
                    canSlide = true;
                    // The title follows the month page now shown and keeps currentDay as the day.
                    int[] date = monthMapper.toYearMonth(monthPager.getCurrentItem());
                    updateDateTitle(date[0], date[1] + 1, currentDay);
                    weekPager.setVisibility(View.GONE);
                    if (leftArrow != null) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // headerOffset and the selected row's pixel offset are read on every touch, so
                // itemHeight and monthAdapter must be set before the user can drag; the helper's
                // result decides whether the touch is consumed.
                return scrollHelper.onTouchEvent(event, headerOffset, itemHeight * monthAdapter.selectedIndex);
            }
        });
    }

    /**
     * Switches from month view to week view. weekMapper finds the week page that holds the day
     * selected in the month grid, the week lists are filled for that page's month, and the pager
     * jumps there without animation. pageToDate gives a zero-based month, hence ret[1] + 1 for
     * updateWeekData.
     */
    private void showWeekView() {
        weekVisible = true;
        int day = monthAdapter.selectedDay;
        int[] monthDate = monthMapper.toYearMonth(monthPager.getCurrentItem());
        int index = weekMapper.toPageIndex(monthDate[0], monthDate[1], day);
        int[] ret = weekMapper.pageToDate(index);
        updateWeekData(ret[1] + 1, ret[0]);
        weekAdapter.selectDate(monthDate[0], monthDate[1], day);
        weekPager.setCurrentItem(index, false);
        if (weekPager.getVisibility() != View.VISIBLE) {
            weekPager.setVisibility(View.VISIBLE);
        }
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);

        updateDateTitle(monthDate[0], monthDate[1] + 1, day);

    }

    /**
     * Switches back to month view and carries the week page's selected date to the month pager. A
     * year below YearRange.MIN_YEAR gives no usable date, and then the month pager stays where it
     * is.
     */
    private void hideWeekView() {
        weekVisible = false;
        if (weekPager.getVisibility() != View.INVISIBLE) {
            weekPager.setVisibility(View.INVISIBLE);
        }
        int[] date = weekAdapter.getDatesOfPage(weekPager.getCurrentItem());
        if (date[0] >= YearRange.MIN_YEAR) {
            int index = monthMapper.toMonthIndex(date[0], date[1]);
            monthAdapter.selectDate(date[0], date[1], date[2]);
            monthPager.setCurrentItem(index, false);
            // Shifts the month pager up so the selected row sits at the top. For example, selected
            // row 3 with itemHeight 120 gives translationY -360.
            pagerOffset = monthAdapter.selectedIndex * itemHeight;
            monthPager.setTranslationY(-pagerOffset);
        }
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * 根据游戏列表请求月赛事
     */
    public boolean requestMonthData(int month, int year) {

        // Requests match marks from the 15th of the previous month to the 15th of the next month,
        // which covers the neighbouring months that updateMonthData also reads. month is
        // zero-based, and DateConverter gets one-based months, as in requestDayItems. Month 5 of
        // year Y gives (Y, 5, 15) to (Y, 7, 15), month 0 gives (Y-1, 12, 15) to (Y, 2, 15), and
        // month 11 gives (Y, 11, 15) to (Y+1, 1, 15). The answer arrives as code 101, and the
        // return value is always true.
        String userList = CalendarSettings.getUserList();

        DateConverter da = new DateConverter();
        long start = 0;
        long end = 0;
        if ((month + 1) <= 1) {
            start = da.toUnixSeconds(year - 1, 12, 15);
        } else {
            start = da.toUnixSeconds(year, month + 1 - 1, 15);
        }

        if ((month + 1) >= 12) {
            end = da.toUnixSeconds(year + 1, 1, 15);
        } else {
            end = da.toUnixSeconds(year, month + 1 + 1, 15);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("params[end_time]", end + "");
        params.put("params[start_time]", start + "");
        params.put("params[user_list]", userList);
        params.put("params[games]", calendarSettings.getGames(this));
        calendarDao.getMatchCalendarInfo(params, requestCalendarList, false);
        return true;
    }

    /**
     * 根据日期,游戏,群组 请求每天的赛事
     */

    public void requestDayItems(int year, int month, int day, boolean showLoading) {

        //记录刷新的天和月
        currentYear = year;
        // The day is stored before the request is sent, so the error header's retry and
        // requestCalendarData can resend the same day.
        displayMonth = month;
        currentDay = day;
        DateConverter da = new DateConverter();
        // The day as Unix seconds is the only date sent; the answer comes back to onSuccess or
        // onError as code 102.
        calendarTime = da.toUnixSeconds(year, month, day);

        HashMap<String, String> params = new HashMap<>();
        params.put("params[time]", calendarTime + "");
        params.put("params[games]", calendarSettings.getGames(this));
        params.put("params[user_list]", CalendarSettings.getUserList());

        calendarDao.getMatchCalendarItmeInfo(params, requestCalendarItems, false);
    }

    @Override
    public void onStart(int responseType) {

    }

    /**
     * Any successful response hides the error layout. With a null bean, a day request still ends
     * its loading state and shows an empty list, and a month request redraws from the previous
     * calendarData. A non-null month bean replaces calendarData before the redraw. Code 105 is
     * handled only when a bean is present.
     */
    @Override
    public void onSuccess(int responseType, BaseBean bean) {

        try {
            errorLayout.setVisibility(View.GONE);
            if (bean == null) {
                switch (responseType) {
                    case requestCalendarList:
                        updateMonthData();
                        break;
                    case requestCalendarItems://点击日历获得数据
                        loadingProgress.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }
                        if (listData != null) {
                            listData.getData().clear();
                        }
                        // listData has just been cleared, so the list gets the empty or no-network
                        // header.
                        updateListData(listData);
                        break;
                }
            } else {
                switch (responseType) {
                    case requestCalendarList:
                        calendarData = (MatchCalendarBean) bean;
                        updateMonthData();
                        monthAdapter.notifyDataSetChanged();
                        weekAdapter.notifyDataSetChanged();

                        break;
                    case requestCalendarItems://点击日历获得数据
                        loadingProgress.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }
                        // The content layout is made visible only once a day list has arrived.
                        contentLayout.setVisibility(View.VISIBLE);

                        updateListData(bean);
                        break;
                    case requestRemind:
                        handleRemindResult(bean);
                        break;
                }
            }

        } catch (Exception e) {
            Logger.log("wtu_895", "异常=====" + e.toString());
        }

    }

    /**
     * Only day-list failures change the screen; failures of month and remind requests are ignored.
     * The header is swapped for the not-data layout in its error state, and tapping it resends the
     * last day recorded by requestDayItems.
     */
    @Override
    public void onError(VolleyError error, int responseType) {

        switch (responseType) {

            case requestCalendarItems://点击日历获得数据
                try {
                    loadingProgress.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }

                    if (listData != null) {
                        listData.getData().clear();
                    }

                    listView.removeHeaderView(headerView);
                    headerView = View.inflate(this, R.layout.calender_notdata, null);
                    ((LinearLayout) headerView.findViewById(R.id.header_notData)).setVisibility(View.GONE);
                    ((LinearLayout) headerView.findViewById(R.id.header_error)).setVisibility(View.VISIBLE);
                    ((LinearLayout) headerView.findViewById(R.id.header_error)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDayItems(currentYear, displayMonth, currentDay, false);
                        }
                    });
                    listView.addHeaderView(headerView);
                    listView.setDividerHeight(0);

                } catch (Exception e) {

                }

                break;
        }
    }

    /**
     * Game of the last reminder sent, read when its answer arrives.
     */
    private String remindGame = "";

    /**
     * 处理提醒返回结果
     *
     * @param bean
     */
    private void handleRemindResult(BaseBean bean) {
        // The boolean from MatchUtils.handleRemindResult sets the row's is_notice flag: true gives
        // 1, false gives 0. Listeners are told through MatchStatusManager with type 5. Only the
        // first row with the matching match id changes, and the adapter is refreshed even if
        // reading the response throws.
        boolean isvisible = MatchUtils.handleRemindResult(bean, this);
        try {
            MatchRemindbBean resultBean = (MatchRemindbBean) bean;
            String matchId = resultBean.getData().getMatch_id();
            MatchStatusManager.getInstance().notifyMatchStatus(5, remindGame, matchId);
            if (listData != null && listData.getData().size() > 0 && !TextUtils.isEmpty(matchId)) {
                for (int i = 0; i < listData.getData().size(); i++) {
                    if (matchId.equals(listData.getData().get(i).getMatch().getMatch_id())) {
                        if (isvisible) {
                            listData.getData().get(i).getMatch().setIs_notice(1);
                        } else {
                            listData.getData().get(i).getMatch().setIs_notice(0);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the day list and picks a matching header. A non-empty result gets the normal header
     * and 1-pixel dividers. An empty one gets the not-data layout with dividers off, showing its
     * error part when no network is available and its no-data part otherwise. The old header is
     * removed before the new one is added, so the list keeps the single header that the item
     * click's position - 1 depends on.
     */
    private void updateListData(BaseBean bean) {
        MatchCalendarListBean matchListBean = (MatchCalendarListBean) bean;
        if (matchListBean != null && matchListBean.getData().size() > 0) {
            listView.removeHeaderView(headerView);
            headerView = View.inflate(this, R.layout.calender_header, null);
            listView.addHeaderView(headerView);
            listView.setDividerHeight(1);
        } else {
            listView.removeHeaderView(headerView);
            headerView = View.inflate(this, R.layout.calender_notdata, null);
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ((LinearLayout) headerView.findViewById(R.id.header_notData)).setVisibility(View.GONE);
                ((LinearLayout) headerView.findViewById(R.id.header_error)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) headerView.findViewById(R.id.header_notData)).setVisibility(View.VISIBLE);
                ((LinearLayout) headerView.findViewById(R.id.header_error)).setVisibility(View.GONE);
            }
            listView.addHeaderView(headerView);
            listView.setDividerHeight(0);
        }
        // The new rows go into the existing listData, the object CalendarListAdapter was built
        // with, instead of replacing the field.
        listData.getData().clear();
        listData.setData(matchListBean.getData());

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits calendarData into lists for the selected month page and its neighbours, all derived
     * from monthPageIndex. For example, page 13 is month 2 of MIN_YEAR + 1, page 12 is month 1 of
     * that year, and page 11 is month 12 of MIN_YEAR. Each search stops at the first entry with
     * the matching year and month, and without calendarData all lists stay empty.
     */
    private void updateMonthData() {

        int month = monthPageIndex % 12 + 1;
        int year = YearRange.MIN_YEAR + monthPageIndex / 12;
        int prevMonth = (monthPageIndex - 1) % 12 + 1;
        int prevYear = YearRange.MIN_YEAR + (monthPageIndex - 1) / 12;
        int nextMonth = (monthPageIndex + 1) % 12 + 1;
        int nextYear = YearRange.MIN_YEAR + (monthPageIndex + 1) / 12;

        List<String> currentList = new ArrayList<>();
        List<String> prevList = new ArrayList<>();
        List<String> nextList = new ArrayList<>();
        List<String> currentNotice = new ArrayList<>();
        List<String> prevNotice = new ArrayList<>();
        List<String> nextNotice = new ArrayList<>();
        if (calendarData != null) {
            for (int i = 0; i < calendarData.getData().size(); i++) {
                if (year == calendarData.getData().get(i).getYear() && month == calendarData.getData().get(i).getMonth()) {
                    currentList.addAll(calendarData.getData().get(i).getCalendars());
                    currentNotice = calendarData.getData().get(i).getNotice();
                    break;
                }
            }

            for (int i = 0; i < calendarData.getData().size(); i++) {
                if (prevYear == calendarData.getData().get(i).getYear() && prevMonth == calendarData.getData().get(i).getMonth()) {
                    prevList.addAll(calendarData.getData().get(i).getCalendars());
                    prevNotice = calendarData.getData().get(i).getNotice();
                    break;
                }
            }

            for (int i = 0; i < calendarData.getData().size(); i++) {

                if (nextYear == calendarData.getData().get(i).getYear() && nextMonth == calendarData.getData().get(i).getMonth()) {
                    nextList.addAll(calendarData.getData().get(i).getCalendars());
                    nextNotice = calendarData.getData().get(i).getNotice();
                    break;
                }

            }
        }
        // Only the view at index monthPageIndex % views.length is refilled here.
        monthAdapter.fillMonth(monthAdapter.views[monthPageIndex
                        % monthAdapter.views.length], YearRange.MIN_YEAR, monthPageIndex,
                prevList, currentList, nextList, prevNotice, currentNotice, nextNotice);
        monthAdapter.selectPosition(monthPageIndex);

        // While the week view shows, its current page is rebound as well, so the week marks follow
        // each new month answer.
        if (weekVisible) {
            int[] ret = weekMapper.pageToDate(weekPageIndex);
            updateWeekData(ret[1] + 1, ret[0]);
        }

    }

    private int weekPageIndex = 0;
    private int weekMonth = 0;

    /**
     * Refills the six shared week lists in place for a one-based month and its neighbours,
     * wrapping the year explicitly. Month 1 of year Y uses month 12 of Y-1 and month 2 of Y; month
     * 12 uses month 11 of Y and month 1 of Y+1. It then records the month and rebinds the week
     * page at weekPageIndex.
     */
    private void updateWeekData(int month, int year) {

        currentMonthMatches.clear();
        prevMonthMatches.clear();
        nextMonthMatches.clear();
        if (currentMonthNotices != null) {
            currentMonthNotices.clear();

        }
        if (prevMonthNotices != null) {
            prevMonthNotices.clear();

        }
        if (nextMonthNotices != null) {
            nextMonthNotices.clear();
        }

        int lastMonth = month == 1 ? 12 : month - 1;
        int lastYear = month == 1 ? year - 1 : year;
        int nextMonth = month == 12 ? 1 : month + 1;
        int nextYear = month == 12 ? year + 1 : year;


        if (calendarData != null) {
            for (int i = 0; i < calendarData.getData().size(); i++) {
                if (year == calendarData.getData().get(i).getYear() && month == calendarData.getData().get(i).getMonth()) {
                    currentMonthMatches.addAll(calendarData.getData().get(i).getCalendars());
                    currentMonthNotices.addAll(calendarData.getData().get(i).getNotice());
                    break;
                }
            }

            for (int i = 0; i < calendarData.getData().size(); i++) {
                if (lastYear == calendarData.getData().get(i).getYear() && lastMonth == calendarData.getData().get(i).getMonth()) {
                    prevMonthMatches.addAll(calendarData.getData().get(i).getCalendars());
                    prevMonthNotices.addAll(calendarData.getData().get(i).getNotice());
                    break;
                }
            }

            for (int i = 0; i < calendarData.getData().size(); i++) {
                if (nextYear == calendarData.getData().get(i).getYear() && nextMonth == calendarData.getData().get(i).getMonth()) {
                    nextMonthMatches.addAll(calendarData.getData().get(i).getCalendars());
                    nextMonthNotices.addAll(calendarData.getData().get(i).getNotice());
                    break;
                }
            }
        }
        // weekMonth lets the week pager listener tell when paging has entered another month.
        weekMonth = month;
        weekAdapter.bindWeek(weekAdapter.weekViews[weekPageIndex
                        % weekAdapter.weekViews.length], YearRange.MIN_YEAR, 0, weekPageIndex * 7 + 1, prevMonthMatches,
                currentMonthMatches, nextMonthMatches, prevMonthNotices, currentMonthNotices, nextMonthNotices);
        weekAdapter.selectPage(weekPageIndex);
    }

    @Override
    public void onDestroy() {
        // calendarDao is given this screen's tag and matchListDao the fixed tag it uses, the
        // status listener is removed, and a load task that is still running is cancelled with
        // interruption.
        super.onDestroy();
        if (calendarDao != null) {
            calendarDao.onDestroy(requestTag);
        }
        if (matchListDao != null) {
            matchListDao.onDestroy("MatchList");
        }
        MatchStatusManager.getInstance().removeListener(this);
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onMatchStausChanged(int type, String game, String matchId) {
    }

    /**
     * Shows the date with a one-based month, and shows todayLabel only when that date is not
     * today; for example, Calendar.MONTH 2 matches a title month of 3. The local year, month and
     * day shadow the fields of the same names and leave them unchanged.
     */
    public void updateDateTitle(int year, int month, int day) {
        dateText.setText(year + "年" + (month) + "月" + day + "日");
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DATE);
        if ((currentYear != year) || (currentMonth + 1 != month) || (day != currentDay)) {
            todayLabel.setVisibility(View.VISIBLE);
        } else {
            todayLabel.setVisibility(View.GONE);
        }
    }

}
