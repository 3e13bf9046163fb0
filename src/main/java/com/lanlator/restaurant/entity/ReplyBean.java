/*
 * Groups three HasReplyNumBean values under bad, good and mid. Each getter returns its field as it
 * was set, so any value that was never set stays null.
 */
package com.lanlator.restaurant.entity;

public class ReplyBean {
    private HasReplyNumBean bad;
    private HasReplyNumBean good;
    private HasReplyNumBean mid;

    public HasReplyNumBean getBad() {
        return bad;
    }

    public void setBad(HasReplyNumBean bad) {
        this.bad = bad;
    }

    public HasReplyNumBean getMid() {
        return mid;
    }

    public void setMid(HasReplyNumBean mid) {
        this.mid = mid;
    }

    public HasReplyNumBean getGood() {
        return good;
    }

    public void setGood(HasReplyNumBean good) {
        this.good = good;
    }
}
