/*
 * Carries three plain counters, named good, bad and all, each starting at zero, with a getter and
 * setter for each and nothing derived from them.
 */
package com.lanlator.restaurant.entity;

public class HeadNum {
    private int good = 0;
    private int bad = 0;
    private int all = 0;

    public void setGood(int good) {
        this.good = good;
    }

    public void setBad(int bad) {
        this.bad = bad;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getGood() {
        return good;
    }

    public int getBad() {
        return bad;
    }

    public int getAll() {
        return all;
    }
}
