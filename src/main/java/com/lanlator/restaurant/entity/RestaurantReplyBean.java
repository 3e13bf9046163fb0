/*
 * Pairs an order transaction id, which starts as an empty string, with a list of reply strings
 * that stays null until setRestaurantReply is called. Both getters return the stored references.
 */
package com.lanlator.restaurant.entity;

import java.util.ArrayList;

public class RestaurantReplyBean {

    String orderTransactionId = "";
    ArrayList<String> restaurantReply;

    public String getOrderTransactionId() {
        return orderTransactionId;
    }

    public void setOrderTransactionId(String orderTransactionId) {
        this.orderTransactionId = orderTransactionId;
    }

    public ArrayList<String> getRestaurantReply() {
        return restaurantReply;
    }

    public void setRestaurantReply(ArrayList<String> restaurantReply) {
        this.restaurantReply = restaurantReply;
    }
}
