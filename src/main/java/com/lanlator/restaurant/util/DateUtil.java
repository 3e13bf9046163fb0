package com.lanlator.restaurant.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the date filters. The formatting is JodaTimeUtils'.
 */
public class DateUtil extends JodaTimeUtils {

    public static Date getLongDate(long time) {
        return new Date(time);
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String getYMD1(Date date) {
        return getSpecifiedTime("yyyy-MM-dd", date.getTime());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDAY_OF_MONTH() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
