package com.lanlator.restaurant.event;

/**
 * Message to the alarm service. type 1: new-order count and total, 2: booking count, 3: new
 * reminder frequency (count is its index), 4: snooze the reminder, 5: resume it, 100 and up: cancel
 * the notification with that id.
 */
public class AlarmServiceEvent {
    private int type;
    private int count;
    private int total;

    public AlarmServiceEvent(int type, int count, int total) {
        this.type = type;
        this.count = count;
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
