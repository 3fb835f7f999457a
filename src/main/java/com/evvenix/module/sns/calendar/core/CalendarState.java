/*
 * Keeps the calendar pages' month arithmetic in one place. Callers may pass a year with a
 * zero-based month, or a date, that lies out of range; the methods fold it into a real month
 * before asking the cache for that month's MonthInfo. getMonthGrid and getWeekDays return bare day
 * numbers, so the month a cell belongs to follows only from its position.
 */
package com.evvenix.module.sns.calendar.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 月视图和周视图共用的日历状态: 缓存最近用到的几个月的 MonthInfo, 并负责年月日的规范化,
 * 以及月视图(6行7列)和一周(7天)的日期排列. 月份从0开始, 一周从周一开始.
 */
public class CalendarState {

    /**
     * 缓存的月份个数. 月视图一页要用到上月, 本月和下月, 所以至少为3.
     */
    private int cacheSize;

    private LinkedHashMap<Integer, MonthInfo> monthCache;

    public CalendarState(int cacheSize) {
        this.cacheSize = cacheSize < 3 ? 3 : cacheSize;
    }

    /**
     * 建立(或清空)月份缓存, 按最近使用的顺序保留 cacheSize 个月
     */
    public void init() {
        // The true argument sets access order, so each get moves that month to the newest end.
        // removeEldestEntry then drops the least recently used month right after a put grows the
        // map past cacheSize.
        monthCache = new LinkedHashMap<Integer, MonthInfo>(cacheSize + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, MonthInfo> eldest) {
                return size() > cacheSize;
            }
        };
    }

    /**
     * 取某月的信息, 月份可以越界(会折算到相邻年份)
     */
    public MonthInfo getMonthInfo(int year, int month) {
        if (monthCache == null) {
            init();
        }
        int[] yearMonth = {year, month};
        normalizeMonth(yearMonth);
        // One int key per month is year times 12 plus month. For example, 2014 and month 1 give
        // 24169; the key is unique because the month is already in 0 to 11.
        Integer key = yearMonth[0] * 12 + yearMonth[1];
        MonthInfo info = monthCache.get(key);
        if (info == null) {
            info = new MonthInfo(yearMonth[0], yearMonth[1]);
            monthCache.put(key, info);
        }
        return info;
    }

    /**
     * 规范年月: {年, 月} 中越界的月份折算到相邻年份. 例: {2014, 25} 变为 {2016, 1}, {2015, -1} 变为 {2014, 11}.
     */
    public void normalizeMonth(int[] yearMonth) {
        // Java division and remainder round toward zero, so a negative month needs the correction
        // below. For -1, the shift is 0 and the remainder is -1, which becomes month 11 with a
        // shift of -1.
        int yearShift = yearMonth[1] / 12;
        int month = yearMonth[1] % 12;
        if (month < 0) {
            month += 12;
            yearShift--;
        }
        yearMonth[0] += yearShift;
        yearMonth[1] = month;
    }

    /**
     * 规范年月日: {年, 月, 日} 中越界的日折算到相邻的月. 例: {2014, 0, 40} 变为 {2014, 1, 9},
     * {2014, 2, 0} 变为 {2014, 1, 28}.
     */
    public void normalizeDate(int[] date) {
        int[] yearMonth = {date[0], date[1]};
        normalizeMonth(yearMonth);
        int day = date[2];
        int dayCount = getMonthInfo(yearMonth[0], yearMonth[1]).getDayCount();
        // Loops instead of subtracting once because a day can overrun several months; each pass
        // reads the length of the month just entered.
        while (day > dayCount) {
            day -= dayCount;
            yearMonth[1]++;
            normalizeMonth(yearMonth);
            dayCount = getMonthInfo(yearMonth[0], yearMonth[1]).getDayCount();
        }
        while (day < 1) {
            yearMonth[1]--;
            normalizeMonth(yearMonth);
            day += getMonthInfo(yearMonth[0], yearMonth[1]).getDayCount();
        }
        date[0] = yearMonth[0];
        date[1] = yearMonth[1];
        date[2] = day;
    }

    /**
     * 月视图的日期排列: 6行7列, 每格是当天在所属月中的日子. 一号前面补上月最后几天,
     * 本月最后一天后面接着下月的1号, 2号...
     */
    public int[][] getMonthGrid(int year, int month) {
        int[] yearMonth = {year, month};
        normalizeMonth(yearMonth);
        MonthInfo info = getMonthInfo(yearMonth[0], yearMonth[1]);
        int prevDayCount = getMonthInfo(yearMonth[0], yearMonth[1] - 1).getDayCount();
        int dayCount = info.getDayCount();
        // Counts the empty cells before the 1st. January 2014 starts on a Wednesday (3), so there
        // are 2. Cell 0,0 is then day -1 plus December's 31, giving 30, and the last cell is 40
        // minus 31, giving 9.
        int leading = info.getFirstDayOffset() - 1;

        int[][] grid = new int[6][7];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                int day = i * 7 + j - leading + 1;
                if (day < 1) {
                    day += prevDayCount;
                } else if (day > dayCount) {
                    day -= dayCount;
                }
                grid[i][j] = day;
            }
        }
        return grid;
    }

    /**
     * 某天所在那一周(周一到周日)的7个日子. 跨月时前几天属于上月或后几天属于下月,
     * 例: 29 30 31 1 2 3 4.
     */
    public int[] getWeekDays(int year, int month, int day) {
        int[] date = {year, month, day};
        normalizeDate(date);
        MonthInfo info = getMonthInfo(date[0], date[1]);
        int prevDayCount = getMonthInfo(date[0], date[1] - 1).getDayCount();
        int dayCount = info.getDayCount();
        int monday = date[2] - (info.getDayOfWeek(date[2]) - 1);

        int[] days = new int[7];
        for (int i = 0; i < 7; i++) {
            int d = monday + i;
            if (d < 1) {
                d += prevDayCount;
            } else if (d > dayCount) {
                d -= dayCount;
            }
            days[i] = d;
        }
        return days;
    }
}
