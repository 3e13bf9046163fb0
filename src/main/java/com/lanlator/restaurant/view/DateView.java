package com.lanlator.restaurant.view;

/**
 * The date of one list row, for the date headers of DateDecoration: the date part ("yyyy-MM-dd")
 * of the row's order time.
 */
public class DateView {
    private final String date;

    public DateView(String orderTime) {
        if (orderTime == null) {
            date = "";
        } else {
            date = orderTime.length() > 10 ? orderTime.substring(0, 10) : orderTime;
        }
    }

    public String getDate() {
        return date;
    }
}
