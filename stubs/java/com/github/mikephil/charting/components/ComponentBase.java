// Stand-in for MPAndroidChart 3.0.x (not served): common settings of chart parts (enabled, offsets, text).
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected Typeface mTypeface;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setXOffset(float dp) { mXOffset = dp; }

    public float getXOffset() { return mXOffset; }

    public void setYOffset(float dp) { mYOffset = dp; }

    public float getYOffset() { return mYOffset; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    public Typeface getTypeface() { return mTypeface; }

    /** Text size in dp, kept between 6 and 24 like the original. */
    public void setTextSize(float dp) { mTextSize = Math.max(6f, Math.min(24f, dp)); }

    public float getTextSize() { return mTextSize; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }
}
