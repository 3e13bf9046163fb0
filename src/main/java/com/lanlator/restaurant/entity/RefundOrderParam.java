/*
 * Public-field refund request: order and user ids, per-dish items and a reason.
 */
package com.lanlator.restaurant.entity;

import java.util.List;

public class RefundOrderParam {

    public String orderId;
    public String userId;
    public List<RefundDishParam> items;
    public String refundReason;


}
