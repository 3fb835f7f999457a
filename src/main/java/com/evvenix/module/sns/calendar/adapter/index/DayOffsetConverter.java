/*
 * Converts between a date and a week page index counted from the week that holds the start of
 * MIN_YEAR. toPageIndex counts days from the start of MIN_YEAR and divides by seven, pageToDate
 * walks a day count back through years and months, and formatPageTitle turns a page into a year
 * and month title.
 */
package com.evvenix.module.sns.calendar.adapter.index;

import com.evvenix.module.sns.calendar.core.CalendarUtil;
import com.evvenix.module.sns.calendar.core.MonthInfo;

/**
 * 根据天计算出索引
 */
public class DayOffsetConverter extends YearRange {

    /**
     * 获取索引
     */
    public int toPageIndex(int year, int month, int day) {
        // 365 days per whole year, then one more for each leap year before the given year.
        int yeardsum = (year - MIN_YEAR) * 365;
        //加上闰年
        for (int runyear = MIN_YEAR; runyear < year; runyear++) {
            //如果闰年
            if (CalendarUtil.isLeapYear(runyear))
                yeardsum++;
        }
        //获取初始时的周标示
        int first_offset = new MonthInfo(MIN_YEAR, 0).getFirstDayOffset();
        //加上月份天数
        for (int month_i = 0; month_i < month; month_i++)
            yeardsum = yeardsum + new MonthInfo(year, month_i).getDayCount();

        //加上日期
        yeardsum = yeardsum + day;
        //加上偏移
        yeardsum = yeardsum + 6 - new MonthInfo(year, month).getDayOfWeek(day) + first_offset;
        // The count is moved to the end of its week and shifted by first_offset; for the count
        // page*7+8-offset that pageToDate starts from, a getDayOfWeek of 7 makes the sum page*7+7,
        // which gives page back.
        return yeardsum / 7 - 1;
    }

    /**
     * 根据位置算出年月日
     */
    public int[] pageToDate(int page_index) {
        int day = page_index * 7 + 8 - new MonthInfo(MIN_YEAR, 0).getFirstDayOffset();
        int day1 = CalendarUtil.getDaysOfYear(MIN_YEAR + 0);
        int years = 0;//获取年
        while (day > day1) {
            //减去该年天数
            day = day - day1;
            //比较下一年
            day1 = CalendarUtil.getDaysOfYear(MIN_YEAR + years + 1);
            years = years + 1;
        }

        //月
        int month = 0;
        while (day > new MonthInfo(MIN_YEAR + years, month).getDayCount()) {
            day = day - new MonthInfo(MIN_YEAR + years, month).getDayCount();
            month = month + 1;
        }
        //计算天
        int day_ = new MonthInfo(MIN_YEAR + years, month).resolveDay(day);
        return new int[]{years + MIN_YEAR, month, day_};
    }

    public String formatPageTitle(int page) {
        int[] yearmonth = pageToDate(page);
        return yearmonth[0] + "年" + (yearmonth[1] + 1) + "月";
    }
}
