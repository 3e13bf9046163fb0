// Stand-in for MPAndroidChart 3.0.x (not served): a vertical bar chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow, mDrawValueAboveBar = true;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    @Override
    protected float xHalfSpace() { return mData == null ? 0f : mData.getBarWidth() / 2f; }

    @Override
    protected void drawData(Canvas canvas) {
        boolean h = isHorizontal();
        float half = mData.getBarWidth() / 2f, gap = dp(3);
        List<String> labels = getValueLabels();
        int k = 0;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (mDrawBarShadow) {
                    // The shadow is always this fixed grey, the library's default, whereas the
                    // library uses the data set's own bar shadow colour.
                    mRenderPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar(e.getX() - half, e.getX() + half, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum), mRenderPaint);
                }
                RectF r = bar(e.getX() - half, e.getX() + half, 0f, e.getY());
                mRenderPaint.setColor(set.getColor(j));
                canvas.drawRect(r, mRenderPaint);
                if (isHighlighted(i, e)) {
                    // The highlight is always black at alpha 120, the library's default, whereas
                    // the library takes the highlight colour and alpha from the data set.
                    mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(r, mRenderPaint);
                }
                if (k >= labels.size()) continue;
                String s = labels.get(k++);
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTypeface(set.getValueTypeface());
                float size = mTextPaint.getTextSize();
                if (h) drawLabel(canvas, s, mDrawValueAboveBar ? r.right + gap : r.right - gap, r.centerY() + size / 3,
                        mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                else drawLabel(canvas, s, r.centerX(), mDrawValueAboveBar ? r.top - gap : r.top + gap + size, Paint.Align.CENTER);
            }
        }
    }

    private RectF bar(float x1, float x2, float y1, float y2) {
        float[] a = getPixelFor(x1, y1, mAxisLeft), b = getPixelFor(x2, y2, mAxisLeft);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }
}
