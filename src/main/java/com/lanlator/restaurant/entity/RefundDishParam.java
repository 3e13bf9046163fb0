package com.lanlator.restaurant.entity;

/**
 * One dish line of a refund request: the order, the order item and how many to refund.
 */
public class RefundDishParam {
    private String orderId;
    private String orderItemId;
    private Integer quantity;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
