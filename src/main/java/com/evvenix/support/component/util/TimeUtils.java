/*
 * Turns server time values into relative labels for lists. formatTime relies on parseMillis to
 * accept numeric timestamps or date text, then picks a label by comparing the age with fixed
 * minute and hour spans and with local midnight; format builds a new formatter on each call.
 * getTimeFields stands apart and always reads the fields in GMT+8, while formatTime uses the
 * device's zone.
 */
package com.evvenix.support.component.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 列表里的时间显示。
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 把服务器的时间显示成相对时间：1 分钟内为“刚刚”，1 小时内为“x分钟前”，当天为“x小时前”，
     * 昨天为“昨天 HH:mm”，今年为“MM-dd HH:mm”，更早为“yyyy-MM-dd”。
     * time 可以是秒或毫秒的时间戳，也可以是 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" /
     * "yyyy-MM-dd"；认不出来的原样返回，空值返回空串。
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long millis = parseMillis(time.trim());
        // A value of zero or text that no pattern reads comes back unchanged.
        if (millis <= 0) {
            return time;
        }
        long now = System.currentTimeMillis();
        long diff = now - millis;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Truncated to local midnight so the hour label covers only today, and midnight minus DAY
        // marks the start of yesterday.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // Integer division: a 90-second age gives 90000 / 60000 = 1, so "1分钟前".
            return diff / MINUTE + "分钟前";
        }
        if (diff >= 0 && millis >= today.getTimeInMillis()) {
            // For example an age of 3.5 hours, still after midnight, shows "3小时前".
            return diff / HOUR + "小时前";
        }
        if (diff >= 0 && millis >= today.getTimeInMillis() - DAY) {
            return "昨天 " + format("HH:mm", millis);
        }
        Calendar thisYear = Calendar.getInstance();
        thisYear.setTimeInMillis(now);
        // Future times (diff below zero) skip every relative label and land here.
        if (then.get(Calendar.YEAR) == thisYear.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /**
     * 北京时间（GMT+8）下 millis 的各个字段：{年, 月（从 0 开始，同 Calendar.MONTH）, 日, 时, 分, 秒}。
     */
    public static int[] getTimeFields(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
    }

    private static long parseMillis(String time) {
        if (time.matches("\\d+")) {
            try {
                // Digit strings too long for a long throw and are reported as unreadable.
                long value = Long.parseLong(time);
                // 10 位左右为秒，13 位为毫秒
                return value < 100000000000L ? value * 1000L : value;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // Longest pattern first: parse(String) accepts a match at the start and ignores what
        // follows, so "yyyy-MM-dd" tried first would drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.setLenient(false);
                Date date = format.parse(time);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat per call, so no formatter instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
