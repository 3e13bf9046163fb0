/*
 * Supplies x-axis labels for an MPAndroidChart bar or line chart by turning each axis value into
 * one of six fixed age-range labels, so the bar at position 0 shows the first bracket and the bar
 * at position 5 shows the last.
 */
package com.lanlator.restaurant.util;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    /**
     * These are the age brackets in axis order, one per x position. Entries must sit at x values 0
     * through 5 for every bar to find a label.
     */
    protected String[] mMonths = new String[]{
            "17岁以下", "18-24岁", "25-29岁", "30-39岁", "40-49岁", "50岁以上"
    };

    private BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The cast truncates toward zero, so 2.7 gives index 2 and "25-29岁", and -0.5 gives index
        // 0. Any value of 6 or more, or -1 or less, falls outside the array and throws
        // ArrayIndexOutOfBoundsException.
        return mMonths[(int) value];

    }

    private int getDaysForMonth(int month, int year) {

        // month is 0-based

        if (month == 1) {
            boolean is29Feb = false;

            if (year < 1582)
                is29Feb = (year < 1) ? (year + 1) % 4 == 0 : year % 4 == 0;
            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

            return is29Feb ? 29 : 28;
        }

        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    private int determineMonth(int dayOfYear) {

        int month = -1;
        int days = 0;

        while (days < dayOfYear) {
            month = month + 1;

            if (month >= 12)
                month = 0;

            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }

        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int days, int month) {

        int count = 0;
        int daysForMonths = 0;

        while (count < month) {

            int year = determineYear(daysForMonths);
            daysForMonths += getDaysForMonth(count % 12, year);
            count++;
        }

        return days - daysForMonths;
    }

    private int determineYear(int days) {

        if (days <= 366)
            return 2016;
        else if (days <= 730)
            return 2017;

        else if (days <= 1094)
            return 2018;

        else if (days <= 1458)
            return 2019;

        else
            return 2020;
    }
}
