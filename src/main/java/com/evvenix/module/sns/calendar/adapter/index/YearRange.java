/*
 * Holds the first and last years that page and month indexes cover.
 */
package com.evvenix.module.sns.calendar.adapter.index;

public class YearRange {
    //起始
    public static int MIN_YEAR = 2014;
    public static int MAX_YEAR = 2021;
}
