/*
 * Holds nine order counters, one for each pairing of a day bucket (today, tomorrow, future) with a
 * list state (pending, accepted, complete), behind plain getters and setters with no logic between
 * them.
 */
package com.lanlator.restaurant.entity;

public class OrderCounts {
    /**
     * Every counter starts at 0, so a getter returns 0 before its setter runs. The setters take a
     * boxed Integer, so passing null stores null, and the matching getter then returns null rather
     * than 0.
     */
    private Integer tomorrow_completeListSize=0;
    private Integer future_acceptedListSize=0;
    private Integer today_acceptedListSize=0;
    private Integer tomorrow_acceptedListSize=0;
    private Integer today_pendingListSize=0;
    private Integer today_completeListSize=0;
    private Integer tomorrow_pendingListSize=0;
    private Integer future_completeListSize=0;
    private Integer future_pendingListSize=0;

    /**
     * These getters return the stored Integer itself; if a null was set, unboxing the result to an
     * int throws a NullPointerException.
     */
    public Integer getTomorrow_completeListSize() {
        return tomorrow_completeListSize;
    }

    public void setTomorrow_completeListSize(Integer tomorrow_completeListSize) {
        this.tomorrow_completeListSize = tomorrow_completeListSize;
    }

    public Integer getFuture_acceptedListSize() {
        return future_acceptedListSize;
    }

    public void setFuture_acceptedListSize(Integer future_acceptedListSize) {
        this.future_acceptedListSize = future_acceptedListSize;
    }

    public Integer getToday_acceptedListSize() {
        return today_acceptedListSize;
    }

    public void setToday_acceptedListSize(Integer today_acceptedListSize) {
        this.today_acceptedListSize = today_acceptedListSize;
    }

    public Integer getTomorrow_acceptedListSize() {
        return tomorrow_acceptedListSize;
    }

    public void setTomorrow_acceptedListSize(Integer tomorrow_acceptedListSize) {
        this.tomorrow_acceptedListSize = tomorrow_acceptedListSize;
    }

    public Integer getToday_pendingListSize() {
        return today_pendingListSize;
    }

    public void setToday_pendingListSize(Integer today_pendingListSize) {
        this.today_pendingListSize = today_pendingListSize;
    }

    public Integer getToday_completeListSize() {
        return today_completeListSize;
    }

    public void setToday_completeListSize(Integer today_completeListSize) {
        this.today_completeListSize = today_completeListSize;
    }

    public Integer getTomorrow_pendingListSize() {
        return tomorrow_pendingListSize;
    }

    public void setTomorrow_pendingListSize(Integer tomorrow_pendingListSize) {
        this.tomorrow_pendingListSize = tomorrow_pendingListSize;
    }

    public Integer getFuture_completeListSize() {
        return future_completeListSize;
    }

    public void setFuture_completeListSize(Integer future_completeListSize) {
        this.future_completeListSize = future_completeListSize;
    }

    public Integer getFuture_pendingListSize() {
        return future_pendingListSize;
    }

    public void setFuture_pendingListSize(Integer future_pendingListSize) {
        this.future_pendingListSize = future_pendingListSize;
    }
}
