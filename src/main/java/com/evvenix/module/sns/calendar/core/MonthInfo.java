package com.evvenix.module.sns.calendar.core;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 一个月的信息: 天数, 一号是星期几, 某天是星期几以及在月视图中的第几行.
 * 月份从0开始(与 Calendar.MONTH 相同), 越界的月份折算到相邻的年, 如 (2015, 12) 即 2016年1月.
 * 星期从周一开始计: 周一为1, 周日为7, 与月视图和周视图的列一致.
 */
public class MonthInfo {

    private int year;
    private int month;
    private int dayCount;
    /**
     * 一号是星期几(1-7, 周一为1), 也就是一号在月视图第一行的列号(从1开始)
     */
    private int firstDayOffset;

    public MonthInfo(int year, int month) {
        // 把越界的月份折算到相邻年份
        int yearShift = month / 12;
        int m = month % 12;
        if (m < 0) {
            m += 12;
            yearShift--;
        }
        this.year = year + yearShift;
        this.month = m;
        this.dayCount = CalendarUtil.getDaysOfMonth(this.year, this.month);
        Calendar first = new GregorianCalendar(this.year, this.month, 1);
        // Calendar.DAY_OF_WEEK: 周日1 ... 周六7, 换算成周一1 ... 周日7
        this.firstDayOffset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * 本月天数
     */
    public int getDayCount() {
        return dayCount;
    }

    /**
     * 一号是星期几(周一为1, 周日为7). 例: 2014年1月1日是周三, 得3.
     */
    public int getFirstDayOffset() {
        return firstDayOffset;
    }

    /**
     * 本月某天是星期几(周一为1, 周日为7)
     */
    public int getDayOfWeek(int day) {
        int index = (firstDayOffset - 1 + day - 1) % 7;
        if (index < 0) {
            index += 7;
        }
        return index + 1;
    }

    /**
     * 本月某天在月视图中的行号, 从1开始. 例: 一号是周三时, 10号在第2行.
     */
    public int getDayIndex(int day) {
        return (firstDayOffset + day - 2) / 7 + 1;
    }

    /**
     * 把天数限制在本月内: 小于1取1号, 大于本月天数取最后一天
     */
    public int resolveDay(int day) {
        if (day < 1) {
            return 1;
        }
        if (day > dayCount) {
            return dayCount;
        }
        return day;
    }
}
