package com.lanlator.restaurant.entity;

/**
 * Content of push message 103: the order to confirm and whether it is a pre-order.
 */
public class PushTimeBean {
    private String orderId;
    private String orderSn;
    private boolean isPreOrder;

    public PushTimeBean() {
    }

    public PushTimeBean(String orderId, String orderSn, boolean isPreOrder) {
        this.orderId = orderId;
        this.orderSn = orderSn;
        this.isPreOrder = isPreOrder;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public boolean isPreOrder() {
        return isPreOrder;
    }
}
