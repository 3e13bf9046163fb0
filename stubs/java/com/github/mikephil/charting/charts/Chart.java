// Stand-in for MPAndroidChart 3.0.x (not served): the chart View base: data, formatters, selection, marker, simple drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final XAxis mXAxis = new XAxis();
    private final Description mDescription = new Description();
    /**
     * Only stored: onDraw in this stub never draws a legend, whereas MPAndroidChart lays one out
     * from these settings and draws it.
     */
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    private Highlight mLastTapped;
    private boolean mTouchEnabled = true, mHighlightPerTap = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private final float[] mExtraOffsets = new float[4];
    private int mMaxVisibleCount = 100;
    /** Value labels as produced by the value formatters, data set by data set, entry by entry. */
    private final List<String> mValueLabels = new ArrayList<>();
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        mLastTapped = null;
        if (data != null) {
            data.notifyDataChanged();
            float ref = Math.max(Math.abs(data.getYMin()), Math.abs(data.getYMax()));
            int digits = ref == 0f || Float.isNaN(ref) || Float.isInfinite(ref)
                    ? 1 : Math.max(0, (int) Math.ceil(-Math.log10(ref)) + 2);
            for (IDataSet<? extends Entry> set : data.getDataSets())
                if (set.needsFormatter()) set.setValueFormatter(new DefaultValueFormatter(digits));
        }
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    /** Recomputes ranges and labels after the data changed, and redraws. */
    public void notifyDataSetChanged() { invalidate(); }

    /** Also recomputes the ranges and every label (the formatters are asked again). */
    @Override
    public void invalidate() {
        if (mValueLabels != null) {
            // calcMinMax has an empty body in this stub, so no axis range is set here; in
            // MPAndroidChart the charts compute their axis ranges from the data in this method.
            calcMinMax();
            // In MPAndroidChart the value formatters are asked while the values are drawn. This
            // stub asks every formatter again on each invalidate instead, so formatter calls
            // follow invalidate, not drawing.
            computeLabels();
        }
        super.invalidate();
    }

    /** Sets the axis ranges from the data (null data: no range). */
    protected void calcMinMax() {
    }

    protected void computeLabels() {
        mValueLabels.clear();
        if (mData == null || !isDrawingValuesAllowed()) return;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            IValueFormatter f = set.getValueFormatter() != null ? set.getValueFormatter() : new DefaultValueFormatter(1);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                mValueLabels.add(f.getFormattedValue(valueForLabel(e), e, i, mViewPortHandler));
            }
        }
    }

    /** The value handed to the value formatter for an entry. */
    protected float valueForLabel(Entry e) { return e.getY(); }

    /**
     * MPAndroidChart compares the entry count with the maximum count times the current x zoom
     * scale. This stub has no zoom, so the plain maximum count is used.
     */
    protected boolean isDrawingValuesAllowed() { return mData.getEntryCount() < mMaxVisibleCount; }

    /** The value labels last produced (data set by data set, entry by entry). */
    public List<String> getValueLabels() { return mValueLabels; }

    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }

    public XAxis getXAxis() { return mXAxis; }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Extra space around the chart content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public IMarker getMarker() { return mMarker; }

    /**
     * Ignores the duration and the easing and only redraws at once. MPAndroidChart animates the y
     * values over the duration with that easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    // ---- selection

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        if (highs == null || highs.length == 0) mLastTapped = null;
        refreshMarker();
        invalidate();
    }

    public void highlightValue(float x, int dataSetIndex) {
        boolean valid = mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSetCount();
        highlightValue(valid ? new Highlight(x, dataSetIndex) : null, true);
    }

    /** Selects the value h points at (null or no such entry: nothing) and tells the listener if asked. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        mIndicesToHighlight = e == null ? null : new Highlight[]{h};
        refreshMarker();
        if (callListener && mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    protected boolean isHighlighted(int dataSetIndex, Entry e) {
        if (!valuesToHighlight()) return false;
        for (Highlight h : mIndicesToHighlight)
            if (h != null && h.getDataSetIndex() == dataSetIndex && mData.getEntryForHighlight(h) == e) return true;
        return false;
    }

    private void refreshMarker() {
        if (mMarker == null || !valuesToHighlight() || mData == null) return;
        Entry e = mData.getEntryForHighlight(mIndicesToHighlight[0]);
        if (e != null) mMarker.refreshContent(e, mIndicesToHighlight[0]);
    }

    /** The value under a touch point, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pixel position the marker of a highlight is drawn at, or null. */
    protected abstract float[] getMarkerPosition(Highlight h);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This stub handles only a finished tap, which selects or deselects a value. Unlike
        // MPAndroidChart's touch listener, it has no drag, zoom, fling or double-tap zoom, so the
        // drag friction setting has no effect.
        if (!mTouchEnabled || mData == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHighlightPerTap) {
            Highlight h = getHighlightByTouchPoint(ev.getX(), ev.getY());
            if (h != null && h.equalTo(mLastTapped)) h = null; // a second tap on it deselects
            mLastTapped = h;
            highlightValue(h, true);
            performClick();
        }
        return true;
    }

    // ---- drawing

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    /** Space (dp) around the content for labels: left, top, right, bottom. */
    protected abstract float[] getBaseOffsets();

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(null);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float[] o = getBaseOffsets();
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(dp(o[0] + mExtraOffsets[0]), dp(o[1] + mExtraOffsets[1]),
                dp(o[2] + mExtraOffsets[2]), dp(o[3] + mExtraOffsets[3]));
        drawChart(canvas);
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTypeface(mDescription.getTypeface());
            canvas.drawText(mDescription.getText(), getWidth() - dp(mDescription.getXOffset()),
                    getHeight() - dp(mDescription.getYOffset()), mTextPaint);
        }
        if (mMarker != null && valuesToHighlight()) {
            for (Highlight h : mIndicesToHighlight) {
                float[] p = h == null ? null : getMarkerPosition(h);
                if (p != null) mMarker.draw(canvas, p[0], p[1]);
            }
        }
    }

    /** Draws text with the given paint settings; a null label draws nothing. */
    protected void drawLabel(Canvas c, String text, float x, float y, Paint.Align align) {
        if (text == null) return;
        mTextPaint.setTextAlign(align);
        c.drawText(text, x, y, mTextPaint);
    }

    protected RectF content() { return mViewPortHandler.getContentRect(); }
}
