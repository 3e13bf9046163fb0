// Stand-in for MPAndroidChart 3.0.x (not served): base of charts with an x axis and two y axes; maps values to pixels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDrawGridBackground, mScaleEnabled = true, mPinchZoom;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /**
     * Only stored, like the pinch flag: nothing here zooms on touch, whereas the library chart
     * handles pinch and scale gestures when these are enabled.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    /** Space added on each side of the x range (half a bar for bar charts). */
    protected float xHalfSpace() { return 0f; }

    /** True when x runs upwards and values to the right. */
    protected boolean isHorizontal() { return false; }

    @Override
    protected void calcMinMax() {
        if (mAxisLeft == null) return; // still constructing
        boolean none = mData == null || mData.getEntryCount() == 0;
        float n = Float.NaN;
        mXAxis.calculate(none ? n : mData.getXMin() - xHalfSpace(), none ? n : mData.getXMax() + xHalfSpace());
        // Both y axes take the range of all data sets here; the library sizes each axis only from
        // the data sets that depend on it.
        mAxisLeft.calculate(none ? n : mData.getYMin(), none ? n : mData.getYMax());
        mAxisRight.calculate(none ? n : mData.getYMin(), none ? n : mData.getYMax());
    }

    /** Asks the x axis formatter for each x label and the y axis formatters for each y step. */
    @Override
    protected void computeLabels() {
        super.computeLabels();
        if (mAxisLeft == null) return;
        mXAxis.computeLabels();
        mAxisLeft.computeLabels();
        mAxisRight.computeLabels();
    }

    private static float frac(float v, AxisBase a) {
        float r = a.mAxisMaximum - a.mAxisMinimum;
        return r == 0f ? 0f : (v - a.mAxisMinimum) / r;
    }

    /** Pixel position of x and a value on the given y axis. */
    public float[] getPixelFor(float x, float y, YAxis axis) {
        RectF c = content();
        float fx = frac(x, mXAxis), fy = frac(y, axis);
        return isHorizontal() ? new float[]{c.left + fy * c.width(), c.bottom - fx * c.height()}
                : new float[]{c.left + fx * c.width(), c.bottom - fy * c.height()};
    }

    /** The entry (of any data set) with the x closest to the touch point. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF c = content();
        if (mData == null || !c.contains(x, y)) return null;
        float f = isHorizontal() ? (c.bottom - y) / c.height() : (x - c.left) / c.width();
        float xVal = mXAxis.mAxisMinimum + f * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            Entry e = mData.getDataSetByIndex(i).getEntryForXValue(xVal, Float.NaN);
            // Only the x distance decides, and an equal distance keeps the earlier set; the
            // library chooses among entries near that x the one closest to the touch in pixels.
            if (e != null && Math.abs(e.getX() - xVal) < bestDist) {
                bestDist = Math.abs(e.getX() - xVal);
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        Entry e = mData == null ? null : mData.getEntryForHighlight(h);
        // Always mapped on the left axis; the library places the marker by the axis the
        // highlighted data set depends on.
        return e == null ? null : getPixelFor(e.getX(), e.getY(), mAxisLeft);
    }

    @Override
    protected float[] getBaseOffsets() {
        boolean h = isHorizontal();
        float xSpace = mXAxis.isEnabled() ? (h ? 60f : 18f) : 0f, ySpace = h ? 18f : 36f;
        float left = h ? xSpace : mAxisLeft.isEnabled() ? ySpace : 0f;
        float top = h && mAxisLeft.isEnabled() ? ySpace : 0f;
        float right = !h && mAxisRight.isEnabled() ? ySpace : 0f;
        float bottom = h ? (mAxisRight.isEnabled() ? ySpace : 0f) : xSpace;
        return new float[]{left + 5f, top + 15f, right + 15f, bottom + 5f};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF c = content();
        if (mDrawGridBackground) {
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mRenderPaint);
        }
        drawData(canvas);
        boolean h = isHorizontal();
        float gap = dp(4);
        for (int k = 0; k < mXAxis.mEntries.length; k++) {
            setAxisPaint(mXAxis);
            float[] p = getPixelFor(mXAxis.mEntries[k], mAxisLeft.mAxisMinimum, mAxisLeft);
            if (h) drawLabel(canvas, mXAxis.getFormattedLabel(k), c.left - gap, p[1] + mTextPaint.getTextSize() / 3, Paint.Align.RIGHT);
            else drawLabel(canvas, mXAxis.getFormattedLabel(k), p[0], c.bottom + gap + mTextPaint.getTextSize(), Paint.Align.CENTER);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            boolean left = axis == mAxisLeft;
            setAxisPaint(axis);
            for (int k = 0; k < axis.mEntries.length; k++) {
                float[] p = getPixelFor(mXAxis.mAxisMinimum, axis.mEntries[k], axis);
                String s = axis.getFormattedLabel(k);
                if (h) drawLabel(canvas, s, p[0], left ? c.top - gap : c.bottom + gap + mTextPaint.getTextSize(), Paint.Align.CENTER);
                else drawLabel(canvas, s, left ? c.left - gap : c.right + gap, p[1] + mTextPaint.getTextSize() / 3,
                        left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }
        }
    }

    private void setAxisPaint(AxisBase axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTypeface(axis.getTypeface());
    }

    /** Draws the entries in the content rectangle. */
    protected abstract void drawData(Canvas canvas);
}
