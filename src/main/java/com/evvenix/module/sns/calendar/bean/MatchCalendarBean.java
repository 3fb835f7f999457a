package com.evvenix.module.sns.calendar.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The match days of some months (competition.compcalendar): per month, the days that have
 * matches (calendars) and the days with a match the user is reminded of (notice), each day as its
 * day-of-month number in text ("3", "15").
 */
public class MatchCalendarBean extends BaseBean {

    private ArrayList<MonthDays> data = new ArrayList<MonthDays>();

    public ArrayList<MonthDays> getData() {
        return data;
    }

    public void setData(ArrayList<MonthDays> data) {
        this.data = data;
    }

    /**
     * month is 1 to 12.
     */
    public static class MonthDays extends BaseBean {
        private int year;
        private int month;
        private ArrayList<String> calendars = new ArrayList<String>();
        private ArrayList<String> notice = new ArrayList<String>();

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

        public ArrayList<String> getCalendars() {
            return calendars;
        }

        public void setCalendars(ArrayList<String> calendars) {
            this.calendars = calendars;
        }

        public ArrayList<String> getNotice() {
            return notice;
        }

        public void setNotice(ArrayList<String> notice) {
            this.notice = notice;
        }
    }
}
