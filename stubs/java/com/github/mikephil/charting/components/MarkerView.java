// Stand-in for MPAndroidChart 3.0.x (not served): a marker inflated from a layout, refreshed for each selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {
    private MPPointF mOffset = new MPPointF();
    private Chart<?> mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        measureAndLayout();
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setOffset(MPPointF offset) {
        mOffset = offset == null ? new MPPointF() : offset;
    }

    @Override
    public MPPointF getOffset() { return mOffset; }

    /** The chart whose bounds keep the marker inside. */
    public void setChartView(Chart<?> chart) { mChart = chart; }

    public Chart<?> getChartView() { return mChart; }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF o = getOffset();
        float x = o.x, y = o.y;
        // Without a chart set, this stub leaves the offset unclamped; MPAndroidChart still keeps
        // the marker from crossing the left and top edges in that case.
        if (mChart != null) {
            if (posX + x < 0) x = -posX;
            else if (posX + x + getWidth() > mChart.getWidth()) x = mChart.getWidth() - posX - getWidth();
            if (posY + y < 0) y = -posY;
            else if (posY + y + getHeight() > mChart.getHeight()) y = mChart.getHeight() - posY - getHeight();
        }
        return new MPPointF(x, y);
    }

    /** Subclasses fill their views, then call super so the new size is laid out. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF o = getOffsetForDrawingAtPoint(posX, posY);
        int save = canvas.save();
        canvas.translate(posX + o.x, posY + o.y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
