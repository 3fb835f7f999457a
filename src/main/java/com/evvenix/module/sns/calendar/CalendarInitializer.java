/*
 * Wires a calendar fragment's month pager, week pager and header buttons, writing every view,
 * adapter and mapper into the fragment's own fields. initPagers gives both adapters one shared
 * CalendarState. It posts a layout step that sizes the pagers from a measured row height and jumps
 * to the current month and day. Its date listeners show the loading indicator, then either page
 * the month pager or request the chosen day's items. The click handlers set up by initButtons use
 * the pagers, adapters and mappers that initPagers stores, so initPagers has to have run before
 * any click.
 */
package com.evvenix.module.sns.calendar;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.adapter.CalendarPagerAdapter;
import com.evvenix.module.sns.calendar.adapter.CalendarPagerAdapter2;
import com.evvenix.module.sns.calendar.adapter.index.YearRange;
import com.evvenix.module.sns.calendar.data.CalendarSettings;
import com.evvenix.module.sns.calendar.core.CalendarState;
import com.evvenix.module.sns.helper.RequestUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarInitializer {
    /**
     * All calendar state lives in this fragment's fields; this class only reads and writes them.
     */
    private CalendarFragment fragment;

    public CalendarInitializer(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    public void initPagers() {
        fragment.calendarState = new CalendarState(5);
        fragment.calendarState.init();
        fragment.monthPager = (ViewPager) fragment.findViewById(R.id.vp_month);
        fragment.monthAdapter = new CalendarPagerAdapter(fragment, fragment.calendarState);
        // The mappers turn a year and month, or a full date, into a pager index; the posted layout
        // step and the today button both rely on them.
        fragment.monthMapper = fragment.monthAdapter.getMonthIndexer();
        fragment.monthPager.setAdapter(fragment.monthAdapter);
        fragment.weekPager = (ViewPager) fragment.findViewById(R.id.vp_week);
        fragment.weekAdapter = new CalendarPagerAdapter2(fragment, fragment.calendarState, fragment);
        fragment.weekMapper = fragment.weekAdapter.getOffsetConverter();
        fragment.weekPager.setAdapter(fragment.weekAdapter);
        // Posted so it runs after the pager has laid out its first page, when a row's height can
        // be measured.
        fragment.monthPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup firstPage = (ViewGroup) CalendarInitializer.this.fragment.monthPager.getChildAt(0);
                    // Fall back to a fixed row height while the pager has no laid-out rows yet
                    if (firstPage != null && firstPage.getChildAt(0) != null) {
                        CalendarInitializer.this.fragment.itemHeight = firstPage.getChildAt(0).getHeight();
                    } else {
                        CalendarInitializer.this.fragment.itemHeight = 120;
                    }

                    ViewGroup.LayoutParams lp = CalendarInitializer.this.fragment.monthPager.getLayoutParams();
                    // The month grid gets six rows and the week strip one, so a 120 px row gives
                    // 720 px and 120 px.
                    lp.height = CalendarInitializer.this.fragment.itemHeight * 6;
                    CalendarInitializer.this.fragment.monthPager.setLayoutParams(lp);
                    lp = CalendarInitializer.this.fragment.weekPager.getLayoutParams();
                    lp.height = CalendarInitializer.this.fragment.itemHeight;
                    CalendarInitializer.this.fragment.weekPager.setLayoutParams(lp);
                    // headerOffset is five row heights, 600 px for 120 px rows, and pagerOffset is
                    // the selected row's top, e.g. selectedIndex 2 gives 240 px.
                    CalendarInitializer.this.fragment.headerOffset = CalendarInitializer.this.fragment.itemHeight * 5;
                    CalendarInitializer.this.fragment.pagerOffset = CalendarInitializer.this.fragment.itemHeight * CalendarInitializer.this.fragment.monthAdapter.selectedIndex;
                    int page = CalendarInitializer.this.fragment.monthMapper.toMonthIndex(CalendarInitializer.this.fragment.currentYear, CalendarInitializer.this.fragment.currentMonth);
                    // Page 0 is never shown; any index below 1 is raised to 1.
                    if (page < 1) {
                        page = 1;
                    }

                    CalendarInitializer.this.fragment.monthPager.setCurrentItem(page, false);
                    CalendarInitializer.this.fragment.monthAdapter.selectPosition(page);
                    CalendarInitializer.this.fragment.monthAdapter.selectDate(CalendarInitializer.this.fragment.currentYear, CalendarInitializer.this.fragment.currentMonth, CalendarInitializer.this.fragment.currentDay);
                    // currentMonth is zero-based here, so the title gets month + 1.
                    CalendarInitializer.this.fragment.updateDateTitle(CalendarInitializer.this.fragment.currentYear, CalendarInitializer.this.fragment.currentMonth + 1, CalendarInitializer.this.fragment.currentDay);
                } catch (Exception ex) {
                    // A failure anywhere in this setup is only logged, leaving the pagers at their
                    // inflated sizes and pages.
                    Log.e("日历异常", ex.toString());
                }

            }
        });
        fragment.monthAdapter.setOnDateSelectedListener(new CalendarPagerAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, int flag) {
                // Only years from MIN_YEAR to MAX_YEAR - 1 are handled; other dates are ignored
                // without showing the loading indicator.
                if (year <= YearRange.MAX_YEAR - 1 && year >= YearRange.MIN_YEAR) {
                    CalendarInitializer.this.fragment.loadingHelper.show("数据加载中,请稍后...");
                    // month arrives one-based, hence month - 1 for selectDate. Flag 0 stores the
                    // date and pages the month pager back (arrowScroll(1) is FOCUS_BACKWARD), flag
                    // 2 pages forward, and neither requests items here; any other flag keeps the
                    // page and loads that day's items.
                    if (flag == 0) {
                        CalendarInitializer.this.fragment.monthAdapter.selectDate(year, month - 1, day);
                        CalendarInitializer.this.fragment.currentYear = year;
                        CalendarInitializer.this.fragment.displayMonth = month;
                        CalendarInitializer.this.fragment.currentDay = day;
                        CalendarInitializer.this.fragment.monthPager.arrowScroll(1);
                    } else if (flag == 2) {
                        CalendarInitializer.this.fragment.monthAdapter.selectDate(year, month - 1, day);
                        CalendarInitializer.this.fragment.currentYear = year;
                        CalendarInitializer.this.fragment.displayMonth = month;
                        CalendarInitializer.this.fragment.currentDay = day;
                        CalendarInitializer.this.fragment.monthPager.arrowScroll(2);
                    } else {
                        CalendarInitializer.this.fragment.updateDateTitle(year, month, day);
                        CalendarInitializer.this.fragment.requestDayItems(year, month, day, true);
                    }

                }
            }
        });
        fragment.weekAdapter.setDateListener(new CalendarPagerAdapter2.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Unlike the month listener, week selections skip the year range check and always
                // request the day.
                CalendarInitializer.this.fragment.loadingHelper.show("数据加载中,请稍后...");
                CalendarInitializer.this.fragment.requestDayItems(year, month, day, true);
                CalendarInitializer.this.fragment.updateDateTitle(year, month, day);
            }
        });
    }

    public void initButtons() {
        fragment.leftArrow = (ImageView) fragment.findViewById(R.id.calendar_left);
        fragment.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // arrowScroll(1) pages back and arrowScroll(2) forward; each click handler
                // brackets its work with the trace enter and exit calls, and every return path
                // calls exit once.
                CalendarInitializer.this.fragment.monthPager.arrowScroll(1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        fragment.rightArrow = (ImageView) fragment.findViewById(R.id.calendar_right);
        fragment.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                CalendarInitializer.this.fragment.monthPager.arrowScroll(2);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        fragment.retryView = (ImageView) fragment.findViewById(R.id.calendar_Refresh_btn);
        fragment.titleLayout = (RelativeLayout) fragment.findViewById(R.id.header_layout);
        fragment.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Rapid repeat clicks and a missing network end the click with no refresh and no
                // message.
                if (RequestUtils.isFastClick()) {
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    MobclickAgent.onEvent(CalendarInitializer.this.fragment, "refresh");
                    if (!NetworkUtil.isNetworkAvailable(CalendarInitializer.this.fragment)) {
                        NBSEventTraceEngine.onClickEventExit();
                    } else {
                        CalendarInitializer.this.fragment.loadingHelper.show("数据刷新中,请稍后...");
                        // Reloads the month with yearMonth[1] as the first argument and
                        // yearMonth[0] as the second, swaps the retry icon for the progress view,
                        // then requests the match calendar again with time, user list and selected
                        // games as form params.
                        CalendarInitializer.this.fragment.requestMonthData(CalendarInitializer.this.fragment.yearMonth[1], CalendarInitializer.this.fragment.yearMonth[0]);
                        CalendarInitializer.this.fragment.loadingProgress.setVisibility(View.VISIBLE);
                        CalendarInitializer.this.fragment.retryView.setVisibility(View.GONE);
                        HashMap map = new HashMap();
                        map.put("params[time]", "" + CalendarInitializer.this.fragment.calendarTime);
                        map.put("params[user_list]", CalendarSettings.getUserList());
                        map.put("params[games]", CalendarInitializer.this.fragment.calendarSettings.getGames(CalendarInitializer.this.fragment));
                        CalendarInitializer.this.fragment.calendarDao.getMatchCalendarItmeInfo(map, 102, false);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }
            }
        });
        fragment.todayLabel = (TextView) fragment.findViewById(R.id.calendar_today_btn);
        fragment.todayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MobclickAgent.onEvent(CalendarInitializer.this.fragment, "todayBottons");
                // Calendar field 1 is YEAR, 2 is MONTH (zero-based) and 5 is DAY_OF_MONTH.
                Calendar currentTime = Calendar.getInstance();
                int year = currentTime.get(1);
                // A device clock outside this year range shows an error toast and changes nothing.
                if (year >= 2014 && year <= 2020) {
                    int month = currentTime.get(2);
                    int day = currentTime.get(5);
                    CalendarInitializer.this.fragment.currentDay = day;
                    CalendarInitializer.this.fragment.todayLabel.setVisibility(View.GONE);
                    // weekVisible decides which pager is moved; either way the request uses month
                    // + 1, so MONTH 2 is sent as 3.
                    if (CalendarInitializer.this.fragment.weekVisible) {
                        int weekPage = CalendarInitializer.this.fragment.weekMapper.toPageIndex(year, month, day);
                        if (weekPage < 1) {
                            weekPage = 1;
                        }

                        CalendarInitializer.this.fragment.weekAdapter.selectDate(year, month, day);
                        CalendarInitializer.this.fragment.weekPager.setCurrentItem(weekPage, false);
                        CalendarInitializer.this.fragment.requestDayItems(year, month + 1, day, true);
                    } else {
                        int page = CalendarInitializer.this.fragment.monthMapper.toMonthIndex(year, month);
                        if (page < 1) {
                            page = 1;
                        }

                        CalendarInitializer.this.fragment.monthPager.setCurrentItem(page, false);
                        CalendarInitializer.this.fragment.monthAdapter.selectPosition(page);
                        CalendarInitializer.this.fragment.monthAdapter.selectDate(year, month, day);
                        CalendarInitializer.this.fragment.requestDayItems(year, month + 1, day, true);
                    }

                    // The date text is set directly here, with a one-based month, rather than
                    // through updateDateTitle.
                    CalendarInitializer.this.fragment.dateText.setText(year + "年" + (month + 1) + "月" + day + "日");
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    ToastUtil.showToast(CalendarInitializer.this.fragment.getApplicationContext(), "系统时间错误!");
                    NBSEventTraceEngine.onClickEventExit();
                }

            }
        });
    }
}
