/*
 * Picks the home-calendar background drawable whose number matches today's day of the month and
 * returns its resource id. Today's date is read from the device clock in the default time zone and
 * locale.
 */
package com.evvenix.module.sns.calendar.util;

import com.evvenix.module.sns.R;

import java.util.Calendar;

public class DayImageResolver {


    //获取今天是一号-31号,获取calendar实例
    public int getTodayBackground() {
        // A fresh Calendar is built on each call and nothing is cached, so the first call after
        // local midnight already returns the next day's image.
        Calendar c = Calendar.getInstance();
        // Calendar.DATE is the 1-based day of the month, the same field as DAY_OF_MONTH.
        int day = c.get(Calendar.DATE);
        int today;
        // Each case n maps to home_calendarN, so the 17th of any month gives home_calendar17. A
        // new image set must keep one drawable for each of the 31 numbers.
        switch (day) {
            case 1:
                today = R.drawable.home_calendar1;
                break;
            case 2:
                today = R.drawable.home_calendar2;
                break;
            case 3:
                today = R.drawable.home_calendar3;
                break;
            case 4:
                today = R.drawable.home_calendar4;
                break;
            case 5:
                today = R.drawable.home_calendar5;
                break;
            case 6:
                today = R.drawable.home_calendar6;
                break;
            case 7:
                today = R.drawable.home_calendar7;
                break;
            case 8:
                today = R.drawable.home_calendar8;
                break;
            case 9:
                today = R.drawable.home_calendar9;
                break;
            case 10:
                today = R.drawable.home_calendar10;
                break;
            case 11:
                today = R.drawable.home_calendar11;
                break;
            case 12:
                today = R.drawable.home_calendar12;
                break;
            case 13:
                today = R.drawable.home_calendar13;
                break;
            case 14:
                today = R.drawable.home_calendar14;
                break;
            case 15:
                today = R.drawable.home_calendar15;
                break;
            case 16:
                today = R.drawable.home_calendar16;
                break;
            case 17:
                today = R.drawable.home_calendar17;
                break;
            case 18:
                today = R.drawable.home_calendar18;
                break;
            case 19:
                today = R.drawable.home_calendar19;
                break;
            case 20:
                today = R.drawable.home_calendar20;
                break;
            case 21:
                today = R.drawable.home_calendar21;
                break;
            case 22:
                today = R.drawable.home_calendar22;
                break;
            case 23:
                today = R.drawable.home_calendar23;
                break;
            case 24:
                today = R.drawable.home_calendar24;
                break;
            case 25:
                today = R.drawable.home_calendar25;
                break;
            case 26:
                today = R.drawable.home_calendar26;
                break;
            case 27:
                today = R.drawable.home_calendar27;
                break;
            case 28:
                today = R.drawable.home_calendar28;
                break;
            case 29:
                today = R.drawable.home_calendar29;
                break;
            case 30:
                today = R.drawable.home_calendar30;
                break;
            case 31:
                today = R.drawable.home_calendar31;
                break;
            // Any value outside 1 to 31 falls back to the day-1 image. This also means today is
            // assigned on every path before the return, which the compiler requires.
            default:
                today = R.drawable.home_calendar1;
        }
        // The method returns an int resource id, not a Drawable, so the caller still has to load
        // or set it on a view.
        return today;
    }

}
