/*
 * Maps a year and 0-based month to an index counted from January of MIN_YEAR and back, e.g. index
 * 13 is February of MIN_YEAR + 1.
 */
package com.evvenix.module.sns.calendar.adapter.index;

/**
 * 月份索引获取
 */
public class MonthIndex extends YearRange {
    /**
     * 根据年月算出索引
     */
    public int toMonthIndex(int year, int month) {
        return (year - MIN_YEAR) * 12 + month;
    }

    public int[] toYearMonth(int month_index) {
        int year = month_index / 12;
        int month = month_index % 12;
        return new int[]{year + MIN_YEAR, month};
    }


    public String formatMonthTitle(int month_index) {
        int[] yearmonth = toYearMonth(month_index);
        return yearmonth[0] + "年" + (yearmonth[1] + 1) + "月";
    }
}
