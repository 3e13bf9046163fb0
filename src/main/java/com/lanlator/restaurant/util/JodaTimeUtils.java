package com.lanlator.restaurant.util;

import android.text.TextUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class JodaTimeUtils {
    /**
     * MINUTE
     */
    public static long MINUTE = 60 * 1000;
    /**
     * HOUR
     */
    public static long HOUR = 60 * MINUTE;
    /**
     * DAY
     */
    public static long DAY = 24 * HOUR;
    /**
     * WEEK
     */
    public static long WEEKEND = 7 * 24 * HOUR;
    /**
     * MONTH
     */
    public static long MONTH = 30 * 24 * HOUR;

    /**
     * 获取当前日期
     *
     * @param pattern 输出格式
     * @return result
     */
    public static String getCurrentDate(String pattern) {
        LocalDate date = new LocalDate();
        // Null or empty pattern falls back to yyyy-MM-dd in the default time zone.
        if (TextUtils.isEmpty(pattern)) {
            return date.toString("yyyy-MM-dd");
        } else {
            return date.toString(pattern);
        }
    }

    /**
     * 获取当前时间
     *
     * @param pattern 输出格式
     * @return result
     */
    public static String getCurrentDateTime(String pattern) {
        LocalDateTime date = new LocalDateTime();
        if (TextUtils.isEmpty(pattern)) {
            return date.toString("yyyy-MM-dd HH:mm:ss");
        } else {
            return date.toString(pattern);
        }
    }

    /**
     * 获取指定时间
     *
     * @param pattern 输出格式
     * @return result
     */
    public static String getSpecifiedTime(String pattern, long time) {
        LocalDateTime date = new LocalDateTime(time);
        if (TextUtils.isEmpty(pattern)) {
            return date.toString("yyyy-MM-dd HH:mm:ss");
        } else {
            return date.toString(pattern);
        }
    }


    /**
     * 获取指定日期的时间戳
     *
     * @param time 日期
     * @return result
     */
    public static long getSpecifiedTimestamp(String time) {
        // Joda parses ISO 8601 text, and other formats throw IllegalArgumentException. A null
        // string is taken as the current time.
        DateTime date = new DateTime(time);
        return date.getMillis();
    }

    /**
     * 获取指定日期的时间戳
     *
     * @param time 日期
     * @return result
     */
    public static long getSpecifiedTimestamp(String time, boolean start) {
        DateTime date = new DateTime(time);
        if (start) {
            return date.dayOfMonth().roundFloorCopy().getMillis();
        } else {
            // The next midnight after the day's start, minus 1 ms, gives 23:59:59.999 of the same
            // day, also for an input exactly at midnight.
            return date.dayOfMonth().roundFloorCopy().plusDays(1).getMillis() - 1;
        }
    }

    /**
     * 当前月开始时间戳
     *
     * @return result
     */
    public static long getTimeOfMonthStart() {
        // Get calendar set to current date and time
        Calendar c = Calendar.getInstance();
        // Set time
        c.set(Calendar.HOUR_OF_DAY, 0);
        // Minutes, seconds and millis are cleared after the hour is set, so the result is
        // 00:00:00.000 on day 1.
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        // Set days to first day of month
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * 当前日期是否在时间范围内
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return true 在时间范围 false 不在时间范围内
     */
    public static boolean isCurrentInTimeScope(int start, int end) {
        boolean result;
        long timestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Saturday and Sunday always return false. Weekdays check the local hour in [start, end).
        // With 9 and 18, 17:59 is in but 18:00 is not, and start >= end never matches.
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            result = hour >= start && hour < end;
        } else {
            result = false;
        }
        return result;
    }
}
