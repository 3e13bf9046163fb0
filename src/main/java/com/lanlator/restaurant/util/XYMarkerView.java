/*
 * A chart marker bound to an x-axis formatter. When the chart highlights an entry, refreshContent
 * writes the formatted x label and the y value into the marker's TextView. The chart then places
 * the marker using getOffset.
 */
package com.lanlator.restaurant.util;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lanlator.restaurant.R;

import java.text.DecimalFormat;

/**
 * Chart marker showing the selected bar's x label (through the x-axis formatter) and its value.
 * Layout custom_marker_view with the TextView tvContent.
 */
public class XYMarkerView extends MarkerView {
    private final TextView tvContent;
    private final IAxisValueFormatter xAxisValueFormatter;
    private final DecimalFormat format;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = findViewById(R.id.tvContent);
        // "###.0" always prints exactly one decimal and drops a leading zero: 12.345 becomes
        // "12.3" and 0.5 becomes ".5".
        format = new DecimalFormat("###.0");
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The axis argument is passed as null, so the formatter given to the constructor must not
        // rely on it.
        tvContent.setText("x: " + xAxisValueFormatter.getFormattedValue(e.getX(), null)
                + ", y: " + format.format(e.getY()));
        // The base call comes after setText so that the marker is measured and laid out with the
        // new text.
        super.refreshContent(e, highlight);
    }

    /**
     * Centred above the selected point.
     */
    @Override
    public MPPointF getOffset() {
        // For a marker 200 px wide and 80 px high, this returns (-100, -80): the marker's bottom
        // centre lands on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
