package com.lanlator.restaurant.entity;

import java.io.Serializable;

/**
 * One refund of an order. refundType "1" returns the money to the wallet, "2" by the original
 * payment route.
 */
public class OrderRefundList implements Serializable {
    private String refundType;
    private String createdBy;
    private String refundTime;
    private String reason;

    public String getRefundType() {
        return refundType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getReason() {
        return reason;
    }
}
