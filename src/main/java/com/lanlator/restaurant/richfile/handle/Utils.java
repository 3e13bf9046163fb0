package com.lanlator.restaurant.richfile.handle;

import android.content.Context;

/**
 * Unit conversion.
 */
public class Utils {

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
