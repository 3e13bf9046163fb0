/*
 * Holds the details of one order: its identifiers, the paid and dish amounts, its dish lines as
 * OrderDishList, its promotions, its fees and tax kept as text, and the cancellation time and
 * reason. The two Double amounts are read null-safely as 0.0. The other getters return the stored
 * values, including lists that may be null.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetail implements Serializable {

    private String orderTransactionId;
    private String orderSn;
    private Double payAmount;//实际支付(实付金额)
    /**
     * The getter returns this stored list reference itself, which stays null until
     * setOrderDishLists is called.
     */
    private List<OrderDishList> orderDishLists;
    /**
     * Has a getter but no setter in this class, as does deliveryFeeRestaurant, so it cannot be
     * filled through this class's own methods.
     */
    private String orderTimeHHmm;
    /**
     * Fee and tax amounts are kept as strings, and nothing in this class parses or checks them.
     */
    private String packageFee;
    private String consumeTax;
    private Double dishAmount;
    private List<Promotion> orderPromotionList;
    private String deliveryFeeRestaurant;

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    private String cancelTime;
    private String cancelReason;

    public String getOrderTransactionId() {
        return orderTransactionId;
    }

    public void setOrderTransactionId(String orderTransactionId) {
        this.orderTransactionId = orderTransactionId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    /**
     * Null-safe: an unset amount reads as 0.0, so callers can add amounts across orders without a
     * null check.
     */
    public Double getPayAmount() {
        if (payAmount != null) {
            return payAmount;
        }
        return 0.0;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public List<OrderDishList> getOrderDishLists() {
        return orderDishLists;
    }

    public void setOrderDishLists(List<OrderDishList> orderDishLists) {
        this.orderDishLists = orderDishLists;
    }

    public String getOrderTimeHHmm() {
        return orderTimeHHmm;
    }

    public String getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(String packageFee) {
        this.packageFee = packageFee;
    }

    public String getConsumeTax() {
        return consumeTax;
    }

    public void setConsumeTax(String consumeTax) {
        this.consumeTax = consumeTax;
    }

    /**
     * Same rule as getPayAmount: a null dishAmount reads as 0.0.
     */
    public Double getDishAmount() {
        if (dishAmount != null) {
            return dishAmount;
        }
        return 0.0;
    }

    public void setDishAmount(Double dishAmount) {
        this.dishAmount = dishAmount;
    }

    public List<Promotion> getOrderPromotionList() {
        return orderPromotionList;
    }

    public void setOrderPromotionList(List<Promotion> orderPromotionList) {
        this.orderPromotionList = orderPromotionList;
    }

    public String getDeliveryFeeRestaurant() {
        return deliveryFeeRestaurant;
    }

}
