// Stand-in for MPAndroidChart 3.0.x (not served): a pie chart (slices, hole, centre text, value and entry labels).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues, mDrawHole = true, mDrawCenterText = true, mRotationEnabled = true;
    private CharSequence mCenterText = "";
    private Typeface mCenterTextTypeface, mEntryLabelTypeface;
    private int mHoleColor = Color.WHITE, mTransparentCircleColor = Color.WHITE, mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f, mTransparentCircleRadius = 55f, mRotationAngle = 270f;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private final List<String> mEntryLabels = new ArrayList<>();

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Values are handed to the value formatter as percent of the total. */
    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; }

    public CharSequence getCenterText() { return mCenterText; }

    public void setCenterTextTypeface(Typeface tf) { mCenterTextTypeface = tf; }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleColor(int color) { mHoleColor = color; }

    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }

    /** Angle (degrees, clockwise from 3 o'clock) the first slice starts at. */
    public void setRotationAngle(float angle) { mRotationAngle = angle; }

    /**
     * Only stored: the touch handling in this stub never rotates the pie. MPAndroidChart lets a
     * drag turn it while rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }

    public void setEntryLabelTypeface(Typeface tf) { mEntryLabelTypeface = tf; }

    public void setEntryLabelTextSize(float dp) { mEntryLabelTextSize = dp; }

    @Override
    protected float valueForLabel(Entry e) {
        return mUsePercentValues ? e.getY() / mData.getYValueSum() * 100f : e.getY();
    }

    @Override
    protected boolean isDrawingValuesAllowed() { return true; }

    @Override
    protected void computeLabels() {
        super.computeLabels();
        if (mEntryLabels == null) return; // still constructing
        mEntryLabels.clear();
        PieDataSet set = mData == null ? null : mData.getDataSet();
        for (int j = 0; set != null && j < set.getEntryCount(); j++) mEntryLabels.add(set.getEntryForIndex(j).getLabel());
    }

    /** The slice labels last produced. */
    public List<String> getEntryLabels() { return mEntryLabels; }

    // ---- geometry: {centre x, centre y, radius}

    private float[] circle() {
        RectF c = content();
        PieDataSet set = mData.getDataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        return new float[]{c.centerX(), c.centerY(), Math.max(0f, Math.min(c.width(), c.height()) / 2f - shift)};
    }

    private float sweep(int j) {
        float sum = mData.getYValueSum();
        return sum <= 0f ? 0f : mData.getDataSet().getEntryForIndex(j).getY() / sum * 360f;
    }

    private float startAngle(int j) {
        float a = mRotationAngle;
        for (int i = 0; i < j; i++) a += sweep(i);
        return a;
    }

    private float[] pointAt(float angle, float radius) {
        float[] c = circle();
        double r = Math.toRadians(angle);
        return new float[]{c[0] + (float) Math.cos(r) * radius, c[1] + (float) Math.sin(r) * radius};
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set == null || mData.getYValueSum() <= 0f) return null;
        float[] c = circle();
        if (Math.hypot(x - c[0], y - c[1]) > c[2]) return null;
        float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
        float a = ((angle - mRotationAngle) % 360f + 360f) % 360f, end = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            end += sweep(j);
            if (a < end) return new Highlight(j, set.getEntryForIndex(j).getY(), 0);
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        int j = (int) h.getX();
        if (mData.getEntryForHighlight(h) == null) return null;
        return pointAt(startAngle(j) + sweep(j) / 2f, circle()[2] * 0.75f);
    }

    @Override
    protected float[] getBaseOffsets() { return new float[]{5f, 5f, 5f, 5f}; }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        if (set == null) return;
        float[] c = circle();
        float r = c[2], shift = dp(set.getSelectionShift());
        for (int j = 0; j < set.getEntryCount(); j++) {
            float start = startAngle(j), sw = sweep(j);
            float[] o = isHighlighted(0, set.getEntryForIndex(j)) ? pointAt(start + sw / 2f, shift) : new float[]{c[0], c[1]};
            mRenderPaint.setColor(set.getColor(j));
            canvas.drawArc(new RectF(o[0] - r, o[1] - r, o[0] + r, o[1] + r), start, sw, true, mRenderPaint);
        }
        if (mDrawHole) {
            mRenderPaint.setColor(mTransparentCircleColor);
            mRenderPaint.setAlpha(mTransparentCircleAlpha);
            // MPAndroidChart draws the translucent circle only as a ring, and only when its radius
            // exceeds the hole radius. This stub always fills the whole circle, and the hole drawn
            // after it covers the inner part. Android's setColor on the next step also replaces
            // the alpha set for the ring, so the hole is opaque unless its colour carries alpha.
            canvas.drawCircle(c[0], c[1], r * mTransparentCircleRadius / 100f, mRenderPaint);
            mRenderPaint.setColor(mHoleColor);
            canvas.drawCircle(c[0], c[1], r * mHoleRadius / 100f, mRenderPaint);
        }
        if (mDrawCenterText && mCenterText.length() > 0) {
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTypeface(mCenterTextTypeface);
            drawLabel(canvas, mCenterText.toString(), c[0], c[1], Paint.Align.CENTER);
        }
        List<String> values = getValueLabels();
        float labelRadius = mDrawHole ? r * (1f + mHoleRadius / 100f) / 2f : r * 0.7f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            float[] p = pointAt(startAngle(j) + sweep(j) / 2f, labelRadius);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTypeface(set.getValueTypeface());
            if (j < values.size()) drawLabel(canvas, values.get(j), p[0], p[1], Paint.Align.CENTER);
            float below = mTextPaint.getTextSize();
            mTextPaint.setTextSize(dp(mEntryLabelTextSize));
            mTextPaint.setColor(mEntryLabelColor);
            mTextPaint.setTypeface(mEntryLabelTypeface);
            if (j < mEntryLabels.size()) drawLabel(canvas, mEntryLabels.get(j), p[0], p[1] + below, Paint.Align.CENTER);
        }
    }
}
