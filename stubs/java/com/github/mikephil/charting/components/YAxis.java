// Stand-in for MPAndroidChart 3.0.x (not served): a y axis (left or right) with space above/below the data in percent of the range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency mDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f, mSpaceBottom = 10f;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
        mXOffset = 0f;
    }

    public AxisDependency getAxisDependency() { return mDependency; }

    public void setPosition(YAxisLabelPosition position) { mPosition = position; }

    public YAxisLabelPosition getLabelPosition() { return mPosition; }

    public void setSpaceTop(float percent) { mSpaceTop = percent; }

    public float getSpaceTop() { return mSpaceTop; }

    public float getSpaceBottom() { return mSpaceBottom; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        // Unlike MPAndroidChart, which keeps a maximum set through setAxisMaximum, this stub
        // always derives the maximum from the data.
        float max = dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max += 1f;
            if (!mCustomAxisMin) min -= 1f;
            range = Math.abs(max - min);
        }
        if (!mCustomAxisMin) mAxisMinimum = min - range / 100f * mSpaceBottom;
        mAxisMaximum = max + range / 100f * mSpaceTop;
    }
}
