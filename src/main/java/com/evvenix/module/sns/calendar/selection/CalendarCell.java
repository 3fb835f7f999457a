/*
 * A grid cell's click listener that carries the cell's date (year, month, day), its position index
 * and which month it belongs to (previous, current or next). Subclasses supply onClick. A cell
 * made with the two-argument constructor has year and month 0 until setYearMonth is called, and
 * its type stays CURRENT_MONTH until setType is called.
 */
package com.evvenix.module.sns.calendar.selection;

import android.view.View;

public abstract class CalendarCell implements View.OnClickListener {
    public static final int PREV_MONTH = 0;
    public static final int CURRENT_MONTH = 1;
    public static final int NEXT_MONTH = 2;

    private int type = CURRENT_MONTH;

    private int year;

    private int month;

    private int day;

    private int index;

    public CalendarCell(int day, int index) {
        this.day = day;
        this.index = index;
    }

    public CalendarCell(int year, int month, int day, int index) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.index = index;
    }

    public void setYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
