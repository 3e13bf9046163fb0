// Stand-in for MPAndroidChart 3.0.x (not served): a labelled list of entries with its colours and value-label settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;
    private boolean mDrawIcons = true;
    private MPPointF mIconsOffset = new MPPointF();
    private float mYMin, mYMax, mXMin, mXMax;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public List<T> getValues() { return mValues; }

    public void setValues(List<T> values) {
        mValues = values == null ? new ArrayList<T>() : values;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMin = mXMin = Float.MAX_VALUE;
        mYMax = mXMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
        }
    }

    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
    @Override public float getXMin() { return mXMin; }
    @Override public float getXMax() { return mXMax; }

    @Override public String getLabel() { return mLabel; }

    @Override public int getEntryCount() { return mValues.size(); }

    @Override public T getEntryForIndex(int index) { return mValues.get(index); }

    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        // This stub scans every entry, so entries need not be sorted by x; MPAndroidChart bisects
        // the entries and expects them sorted by x.
        T best = null;
        for (T e : mValues) {
            if (best == null) { best = e; continue; }
            float d = Math.abs(e.getX() - xValue), bd = Math.abs(best.getX() - xValue);
            if (d < bd || (d == bd && !Float.isNaN(closestToY)
                    && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY)))
                best = e;
        }
        return best;
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public List<Integer> getColors() { return mColors; }

    @Override
    public int getColor(int index) {
        // An empty or null colour list gives gray here; MPAndroidChart takes the index modulo the
        // list size with no such check.
        return mColors == null || mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size());
    }

    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }

    public boolean isDrawIconsEnabled() { return mDrawIcons; }

    public void setIconsOffset(MPPointF offset) { mIconsOffset = offset; }

    public MPPointF getIconsOffset() { return mIconsOffset; }

    @Override public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }
    /**
     * With no formatter set, this stub returns null; MPAndroidChart returns its default value
     * formatter instead.
     */
    @Override public IValueFormatter getValueFormatter() { return mValueFormatter; }
    @Override public boolean needsFormatter() { return mValueFormatter == null; }
    @Override public void setValueTextSize(float sizeDp) { mValueTextSize = sizeDp; }
    @Override public float getValueTextSize() { return mValueTextSize; }
    @Override public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override public int getValueTextColor() { return mValueTextColor; }
    @Override public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }
    @Override public Typeface getValueTypeface() { return mValueTypeface; }
}
