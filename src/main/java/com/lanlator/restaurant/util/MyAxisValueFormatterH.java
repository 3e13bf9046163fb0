/*
 * Formats chart axis values as whole numbers with digits grouped in pairs.
 */
package com.lanlator.restaurant.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 自定义坐标轴显示的值
 */

public class MyAxisValueFormatterH implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatterH() {
        // DecimalFormat uses the pattern's last grouping interval, two, so 12345 shows as
        // "1,23,45" with a comma separator. With no fraction digits, 3.6 shows as "4".
        mFormat = new DecimalFormat("###,###,###,##");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return "" + mFormat.format(value);
    }
}
