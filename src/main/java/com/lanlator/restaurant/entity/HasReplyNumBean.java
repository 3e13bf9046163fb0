/*
 * Holds two counters, one for items that have a reply and one for items still without one; both
 * start at zero.
 */
package com.lanlator.restaurant.entity;

public class HasReplyNumBean {
    private int notreply = 0;
    private int hasreply = 0;

    public int getNotreply() {
        return notreply;
    }

    public void setNotreply(int notreply) {
        this.notreply = notreply;
    }

    public int getHasreply() {
        return hasreply;
    }

    public void setHasreply(int hasreply) {
        this.hasreply = hasreply;
    }
}
