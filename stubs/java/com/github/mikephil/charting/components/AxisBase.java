// Stand-in for MPAndroidChart 3.0.x (not served): an axis: range, label steps and the formatter asked for each label.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mFormatter;
    private boolean mDrawGridLines = true;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    protected boolean mCustomAxisMin;
    public float mAxisMinimum, mAxisMaximum;
    /** The values of the labels last computed, and their text. */
    public float[] mEntries = new float[0];
    private final List<String> mLabels = new ArrayList<>();
    private int mDecimals;

    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }

    public IAxisValueFormatter getValueFormatter() {
        if (mFormatter == null) mFormatter = new DefaultAxisValueFormatter();
        return mFormatter;
    }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setGranularity(float g) {
        mGranularity = g;
        mGranularityEnabled = true;
    }

    public float getGranularity() { return mGranularity; }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    /** Force: exactly {@code count} evenly spaced labels; otherwise at most about that many, at round steps. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Sets the axis range from the data range (custom ends win). */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : dataMin;
        mAxisMaximum = dataMax;
    }

    /** Decimals the label step needs (for the default formatter). */
    public int getDecimals() { return mDecimals; }

    /** Picks the label values in the axis range and asks the formatter for each label. */
    public void computeLabels() {
        mLabels.clear();
        double min = mAxisMinimum, max = mAxisMaximum, range = max - min;
        if (!isEnabled() || Double.isNaN(range) || range < 0) {
            mEntries = new float[0];
            return;
        }
        List<Double> values = new ArrayList<>();
        if (mForceLabels) {
            double step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) values.add(min + i * step);
            mDecimals = step == 0 ? 0 : Math.max(0, (int) Math.ceil(-Math.log10(step)));
        } else {
            double step = niceStep(range / mLabelCount);
            if (mGranularityEnabled && step < mGranularity) step = mGranularity;
            if (step <= 0) {
                values.add(min);
            } else {
                double first = Math.ceil(min / step) * step;
                for (int i = 0; first + i * step <= max + step * 1e-6; i++) values.add(first + i * step + 0.0);
            }
            mDecimals = step <= 0 ? 0 : Math.max(0, (int) Math.ceil(-Math.log10(step)));
        }
        mEntries = new float[values.size()];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = values.get(i).floatValue();
            mLabels.add(getValueFormatter().getFormattedValue(mEntries[i], this));
        }
    }

    /** Rounds a raw step up to 1, 2, 5 or 10 times a power of ten. */
    private static double niceStep(double raw) {
        if (raw <= 0 || Double.isInfinite(raw) || Double.isNaN(raw)) return 0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
    }

    /** The labels produced by the last {@link #computeLabels()}. */
    public List<String> getLabels() { return mLabels; }

    public String getFormattedLabel(int index) {
        return index < 0 || index >= mLabels.size() ? "" : mLabels.get(index);
    }
}
