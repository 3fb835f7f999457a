/*
 * Turns a year, month and day into Unix time in whole seconds. It builds a Chinese-formatted date
 * string and parses it with SimpleDateFormat in the device's default time zone. toUnixSeconds
 * returns a long for local midnight, and toUnixSecondsString returns a String for 01:09:00 on that
 * day.
 */
package com.evvenix.module.sns.calendar.util;

import com.evvenix.anzoplayer.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConverter {

    /**
     * @press 获取指定日期的时间戳
     * @param year
     * @param month
     * @param day
     * @return
     */
    public long toUnixSeconds(int year, int month, int day) {
        long time=0;
        try {
            // Month and day are not zero-padded, so month 3 day 5 gives "3月5日". Parsing still
            // works because the Chinese characters separate the numeric fields.
            String date = year + "年" + month + "月" + day + "日";
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            Date nowDate = new Date();
            time= format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing throws, time stays 0, so the method returns 0.
        return time/1000;

    }

    /**
     * @press  获取指定日期时间戳的前十位
     */
    public  String toUnixSecondsString(int year, int month, int day) {

        // The fixed time 01:09:00 adds 3600 + 540 = 4140 seconds, so for the same date this result
        // equals toUnixSeconds plus 4140.
        String time = year + "年" + month + "月" + day +"日"+ "1时09分00秒";
        Logger.log("wtuaaaaaaaa","time===="+time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",Locale.CHINA);
         String stime;
        try {
            // Divides the millisecond value by 1000. For a value such as
            // 1500000000123 this gives 1500000000, the whole seconds.
            stime = String.valueOf((format.parse(time)).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            // Like toUnixSeconds, a parse failure gives "0" instead of passing the exception on.
            stime = "0";
        }
        Logger.log("wtuaaaaaaaa","时间===times="+stime);
        return  stime;
    }
}
