package com.lanlator.restaurant.util;

import android.content.Context;

/**
 * The y-axis value formatter of the dashboard's bar chart; the format is MyAxisValueFormatterH's.
 */
public class MyAxisValueFormatter extends MyAxisValueFormatterH {

    public MyAxisValueFormatter(Context context) {
        super();
    }
}
