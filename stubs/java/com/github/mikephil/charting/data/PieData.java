// Stand-in for MPAndroidChart 3.0.x (not served): the data of a pie chart (one data set; a highlight's x is the slice index).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    public float getYValueSum() {
        float sum = 0f;
        PieDataSet set = getDataSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = getDataSet();
        if (h == null || set == null || h.getDataSetIndex() != 0) return null;
        int i = (int) h.getX();
        return i < 0 || i >= set.getEntryCount() ? null : set.getEntryForIndex(i);
    }
}
