/*
 * Labels a chart axis with dish names taken from a BoxDishListBean, so the bar at x position i
 * shows the name of the i-th dish in that bean's list. The bean is stored at construction and read
 * on every label request. Its list must therefore already hold an entry for each x value the chart
 * draws, and changes to that list appear on the next redraw.
 */
package com.lanlator.restaurant.util;

import com.lanlator.restaurant.entity.BoxDishListBean;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatterH implements IAxisValueFormatter {

    protected String[] mMonths = new String[]{
            "宫保鸡丁", "鱼香肉丝", "水煮鱼", "盐煎肉", "回锅肉片"
    };

    private BarLineChartBase<?> chart;
    BoxDishListBean boxDishListBean;

    /**
     * Both arguments are kept as given. boxDishListBean must be non-null, because
     * getFormattedValue dereferences it without a check.
     */
    public DayAxisValueFormatterH(BarLineChartBase<?> chart, BoxDishListBean boxDishListBean) {
        this.chart = chart;
        this.boxDishListBean = boxDishListBean;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Dish names longer than 6 characters are truncated
        if (boxDishListBean.getDishList().get((int) value).getDishName().length() > 6) {
            // substring counts UTF-16 units, so a nine-character name becomes its first six
            // characters, while a name of exactly six goes whole through the else branch. The
            // index comes from truncating value, and an index at or past the list's size throws
            // IndexOutOfBoundsException.
            return boxDishListBean.getDishList().get((int) value).getDishName().substring(0, 6);
        } else {
            return boxDishListBean.getDishList().get((int) value).getDishName();
        }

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
