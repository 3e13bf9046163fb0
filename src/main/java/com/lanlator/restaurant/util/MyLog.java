package com.lanlator.restaurant.util;

import android.util.Log;

/**
 * The app's logger, over android.util.Log at info level.
 */
public class MyLog {
    private static final String TAG = "Restaurant";
    /**
     * Logcat drops the rest of an entry longer than about 4 KB, so longLog cuts at this size.
     */
    private static final int MAX_LENGTH = 3000;

    /**
     * Logs under the app's tag.
     */
    public static void ii(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs a long text (a whole JSON reply, say) in pieces, so none of it is cut off.
     */
    public static void longLog(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            Log.i(tag, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }
}
