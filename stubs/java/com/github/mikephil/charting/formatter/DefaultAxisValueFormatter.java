// Stand-in for MPAndroidChart 3.0.x (not served): axis labels with as many decimals as the label step needs (used when none is set).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int digits = axis == null ? 1 : axis.getDecimals();
        StringBuilder b = new StringBuilder("###,###,###,##0");
        if (digits > 0) b.append('.');
        for (int i = 0; i < digits; i++) b.append('0');
        return new DecimalFormat(b.toString()).format(value);
    }
}
