package com.lanlator.restaurant.printer.com.yingeo.printer.universal.util;

import com.lanlator.restaurant.App;

/**
 * Ticket texts in the app's current language.
 */
public class TicketLanguageAdapter {

    /**
     * The app string for resId, or "" before the app has started.
     */
    public static String getString(int resId) {
        App app = App.getInstance();
        return app == null ? "" : app.getString(resId);
    }
}
