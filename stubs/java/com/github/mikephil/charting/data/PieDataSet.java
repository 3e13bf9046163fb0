// Stand-in for MPAndroidChart 3.0.x (not served): the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace = 0f;
    private float mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /**
     * Kept in dp here; MPAndroidChart converts it to pixels.
     */
    public void setSliceSpace(float spaceDp) { mSliceSpace = Math.max(0f, Math.min(20f, spaceDp)); }

    public float getSliceSpace() { return mSliceSpace; }

    public void setSelectionShift(float shiftDp) { mSelectionShift = shiftDp; }

    public float getSelectionShift() { return mSelectionShift; }
}
