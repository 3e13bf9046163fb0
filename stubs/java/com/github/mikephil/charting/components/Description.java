// Stand-in for MPAndroidChart 3.0.x (not served): the description text drawn in a corner of the chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "Description Label";

    public void setText(String text) { mText = text; }

    public String getText() { return mText; }
}
