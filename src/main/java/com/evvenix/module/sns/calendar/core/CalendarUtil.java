package com.evvenix.module.sns.calendar.core;

/**
 * 日历计算工具: 闰年, 一年的天数, 以及两个年份之间的月页数和周页数.
 * 年份区间都是左闭右开: [startYear, endYear).
 */
public class CalendarUtil {

    private static final int[] DAYS_OF_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * 是否闰年(公历规则: 能被4整除且不能被100整除, 或能被400整除)
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * 一年的天数, 闰年366天, 其余365天
     */
    public static int getDaysOfYear(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * 某月的天数, month 从0开始且必须已规范到 0-11
     */
    static int getDaysOfMonth(int year, int month) {
        if (month == 1 && isLeapYear(year)) {
            return 29;
        }
        return DAYS_OF_MONTH[month];
    }

    /**
     * 从 startYear 一月到 endYear 前一年十二月的月数, 即月视图的页数.
     * 例: 2014, 2021 得 84.
     */
    public static int getMonthCount(int startYear, int endYear) {
        if (endYear <= startYear) {
            return 0;
        }
        return (endYear - startYear) * 12;
    }

    /**
     * 覆盖 startYear 一月一日到 endYear 前一年最后一天的周数, 即周视图的页数.
     * 每页一周, 周一开始; 第0页是 startYear 一月一日所在的那一周.
     */
    public static int getWeekCount(int startYear, int endYear) {
        if (endYear <= startYear) {
            return 0;
        }
        int days = 0;
        for (int year = startYear; year < endYear; year++) {
            days += getDaysOfYear(year);
        }
        // 一月一日前面空出的格子数(周一开始时为 0-6)
        int leading = new MonthInfo(startYear, 0).getFirstDayOffset() - 1;
        return (leading + days + 6) / 7;
    }
}
