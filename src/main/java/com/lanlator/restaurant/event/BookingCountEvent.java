package com.lanlator.restaurant.event;

/**
 * Number of bookings in the new (isNew) or the handled list.
 */
public class BookingCountEvent {
    private boolean isNew;
    private int size;

    public BookingCountEvent(boolean isNew, int size) {
        this.isNew = isNew;
        this.size = size;
    }

    public boolean isNew() {
        return isNew;
    }

    public int getSize() {
        return size;
    }
}
