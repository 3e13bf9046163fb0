// Stand-in for MPAndroidChart 3.0.x (not served): legend settings (kept; the stand-in does not draw a legend).
package com.github.mikephil.charting.components;

/**
 * These settings are only stored. Chart.onDraw in this stub draws no legend, unlike
 * MPAndroidChart, which lays out a legend from them and draws it.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside;
    private float mFormSize = 8f, mXEntrySpace = 6f, mYEntrySpace = 0f;

    public void setForm(LegendForm form) { mForm = form; }

    public LegendForm getForm() { return mForm; }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { mHorizontal = a; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontal; }

    public void setVerticalAlignment(LegendVerticalAlignment a) { mVertical = a; }

    public LegendVerticalAlignment getVerticalAlignment() { return mVertical; }

    public void setOrientation(LegendOrientation o) { mOrientation = o; }

    public LegendOrientation getOrientation() { return mOrientation; }

    public void setDrawInside(boolean inside) { mDrawInside = inside; }

    public boolean isDrawInsideEnabled() { return mDrawInside; }

    public void setFormSize(float dp) { mFormSize = dp; }

    public float getFormSize() { return mFormSize; }

    public void setXEntrySpace(float dp) { mXEntrySpace = dp; }

    public float getXEntrySpace() { return mXEntrySpace; }

    public void setYEntrySpace(float dp) { mYEntrySpace = dp; }

    public float getYEntrySpace() { return mYEntrySpace; }
}
