/*
 * Holds the order counts for several order states, each as a numeric string that starts at "0",
 * together with the list of order cards. Callers can reach each count through its public field or
 * through its getter and setter, and both routes share the same field.
 */
package com.lanlator.restaurant.entity;

import java.util.List;

public class OnOderBean {
    public String allCount = "0";
    public String noDriverCount = "0";
    public String haveDriverCount = "0";
    public String dishPickedCount = "0";
    public String selfPickupCount = "0";

    public String getAllCount() {
        return allCount;
    }

    public void setAllCount(String allCount) {
        this.allCount = allCount;
    }

    public String getNoDriverCount() {
        return noDriverCount;
    }

    public void setNoDriverCount(String noDriverCount) {
        this.noDriverCount = noDriverCount;
    }

    public String getHaveDriverCount() {
        return haveDriverCount;
    }

    public void setHaveDriverCount(String haveDriverCount) {
        this.haveDriverCount = haveDriverCount;
    }

    public String getDishPickedCount() {
        return dishPickedCount;
    }

    public void setDishPickedCount(String dishPickedCount) {
        this.dishPickedCount = dishPickedCount;
    }

    public List<OrderCard> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderCard> orderList) {
        this.orderList = orderList;
    }
    public String getSelfPickupCount() {
        return selfPickupCount;
    }

    public void setSelfPickupCount(String selfPickupCount) {
        this.selfPickupCount = selfPickupCount;
    }

    /**
     * Declared after the other members, it still starts at "0" like the other counts.
     */
    public String arrivedCount = "0";
   public String getArrivedCount() {
            return arrivedCount;
        }

    public void setArrivedCount(String arrivedCount) {
            this.arrivedCount = arrivedCount;
        }
    /**
     * Unlike the counts, it has no default, so getOrderList returns null until setOrderList is
     * called.
     */
    private List<OrderCard> orderList;


}
