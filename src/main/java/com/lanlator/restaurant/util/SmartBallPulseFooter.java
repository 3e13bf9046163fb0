/*
 * Draws three balls in a row at the footer's centre and, while a load-more runs, pulses each
 * ball's size with its own phase offset. The callbacks only set state: onStartAnimator sets
 * animating and stamps startTime, onFinish clears animating, and setNoMoreData sets noMoreData.
 * dispatchDraw reads that state on every frame and schedules the next frame itself, so the pulse
 * keeps going without an animator object. With noMoreData set, the pulse stops and the balls are
 * drawn small and grey.
 */
package com.lanlator.restaurant.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The load-more footer of every SmartRefreshLayout: three balls that pulse one after another while
 * loading. With no more data the balls stay small and grey.
 */
public class SmartBallPulseFooter extends SimpleComponent implements RefreshFooter {
    private static final int BALLS = 3;
    /**
     * Length of one pulse cycle in milliseconds; the phase offsets in dispatchDraw are fractions
     * of it.
     */
    private static final long PERIOD = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    /**
     * Opaque red until setPrimaryColors supplies the layout's colours.
     */
    private int ballColor = 0xffee2222;
    private boolean animating;
    private boolean noMoreData;
    /**
     * Wall-clock time that the pulse phase is measured from; it is set once per load in
     * onStartAnimator.
     */
    private long startTime;

    public SmartBallPulseFooter(Context context) {
        this(context, null);
    }

    public SmartBallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 6 * density;
        setMinimumHeight(Math.round(60 * density));
        // Marks the footer as drawing content of its own, since the balls are painted directly
        // onto this layout's canvas.
        setWillNotDraw(false);
        // The Translate style makes the footer move with the content as it is dragged, rather than
        // staying fixed behind it.
        mSpinnerStyle = SpinnerStyle.Translate;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        long now = System.currentTimeMillis();
        for (int i = 0; i < BALLS; i++) {
            float scale = 1f;
            if (animating && !noMoreData) {
                // The ball offsets are i*PERIOD/4 in long arithmetic: 0, 187 and 375 ms. At t=0
                // the scale is 1; at t=375 it is 0.3+0.7*|1-1| = 0.3; at t=187 it is about
                // 0.3+0.7*0.501 = 0.65.
                long t = (now - startTime + i * PERIOD / 4) % PERIOD;
                // Shrinks to 30 % and grows back once per period, each ball a quarter behind.
                scale = 0.3f + 0.7f * Math.abs(1f - 2f * t / PERIOD);
            }
            paint.setColor(noMoreData ? Color.LTGRAY : ballColor);
            // The middle ball (i=1) sits on the centre and its neighbours sit one diameter plus
            // spacing to either side. At density 2, r=8 and spacing=12, so they are 28 px away.
            float x = cx + (i - 1) * (2 * radius + spacing);
            canvas.drawCircle(x, cy, radius * (noMoreData ? 0.6f : scale), paint);
        }
        // Requesting another frame from inside the draw keeps the pulse running. When onFinish or
        // setNoMoreData changes the state, the redraw they trigger draws a static frame and the
        // loop stops.
        if (animating && !noMoreData) {
            invalidate();
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // With two or more colours the second wins and the first is ignored. A single colour is
        // used as is. An empty call keeps the current colour but still redraws.
        if (colors.length > 1) {
            ballColor = colors[1];
        } else if (colors.length > 0) {
            ballColor = colors[0];
        }
        invalidate();
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        animating = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animating = false;
        invalidate();
        // Zero tells the refresh layout not to wait for any finishing animation before closing the
        // footer.
        return 0;
    }

    /**
     * The footer shows the no-more-data state itself.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        invalidate();
        return true;
    }
}
