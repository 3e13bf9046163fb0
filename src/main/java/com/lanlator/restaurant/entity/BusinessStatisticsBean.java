/*
 * Carries one set of business statistics (sales, fees, refunds, order counts and a balance) as
 * strings, with a plain getter and setter for each of its 25 fields. Nothing is computed here:
 * each figure arrives already formed and is handed back as given. Unlike the Box beans, these
 * fields have no defaults, so any figure never set reads null. Callers needing arithmetic must
 * parse the strings themselves.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;

public class BusinessStatisticsBean implements Serializable{
    /**
     * Stored as text like every other figure, and no relation to the other fields is checked here.
     */
    private String balance;
    private String deliveryIncome;
    private String discount;
    /**
     * Several amounts have a Gst twin: discount, fees, food sales, income, packaging fee and
     * refund. Each twin is a separate field set on its own, so a pair only matches if the caller
     * sets both.
     */
    private String discountGst;
    private String fees;
    private String feesGst;
    private String foodSales;
    private String foodSalesGst;
    private String income;
    private String incomeGst;
    private String orderChannelFee;
    /**
     * Counts are strings too, so compared as strings they order lexically: "10" sorts before "9".
     */
    private String orderCount;
    private String orderDeliveryExpense;
    /**
     * Order fees are split by kind into channel, delivery expense, payment gateway and service
     * charge. Vouchers have their own channel and gateway fee fields further down.
     */
    private String orderPaymentGatewayFee;
    private String orderServiceChargeFee;
    private String packagingFee;
    private String packagingFeeGst;
    private String refund;
    private String refundGst;
    /**
     * Reservations contribute only a brokerage amount and an order count, with no sales or fee
     * fields like those of orders and vouchers.
     */
    private String reservationBrokerage;
    private String reservationOrderCount;
    private String voucherChannelFee;
    private String voucherOrderCount;
    private String voucherPaymentGatewayFee;
    /**
     * Voucher sales have no Gst twin here, unlike food sales.
     */
    private String voucherSales;

    /**
     * Getters return the field as stored, including null for figures never set, and none of them
     * format the value or supply a default.
     */
    public String getBalance() {
        return this.balance;
    }

    /**
     * Setters overwrite without trimming or validation, so an empty string and null are kept as
     * distinct values.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDeliveryIncome() {
        return this.deliveryIncome;
    }

    public void setDeliveryIncome(String deliveryIncome) {
        this.deliveryIncome = deliveryIncome;
    }

    public String getDiscount() {
        return this.discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountGst() {
        return this.discountGst;
    }

    public void setDiscountGst(String discountGst) {
        this.discountGst = discountGst;
    }

    public String getFees() {
        return this.fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getFeesGst() {
        return this.feesGst;
    }

    public void setFeesGst(String feesGst) {
        this.feesGst = feesGst;
    }

    public String getFoodSales() {
        return this.foodSales;
    }

    public void setFoodSales(String foodSales) {
        this.foodSales = foodSales;
    }

    public String getFoodSalesGst() {
        return this.foodSalesGst;
    }

    public void setFoodSalesGst(String foodSalesGst) {
        this.foodSalesGst = foodSalesGst;
    }

    public String getIncome() {
        return this.income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIncomeGst() {
        return this.incomeGst;
    }

    public void setIncomeGst(String incomeGst) {
        this.incomeGst = incomeGst;
    }

    public String getOrderChannelFee() {
        return this.orderChannelFee;
    }

    public void setOrderChannelFee(String orderChannelFee) {
        this.orderChannelFee = orderChannelFee;
    }

    public String getOrderCount() {
        return this.orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getOrderDeliveryExpense() {
        return this.orderDeliveryExpense;
    }

    public void setOrderDeliveryExpense(String orderDeliveryExpense) {
        this.orderDeliveryExpense = orderDeliveryExpense;
    }

    public String getOrderPaymentGatewayFee() {
        return this.orderPaymentGatewayFee;
    }

    public void setOrderPaymentGatewayFee(String orderPaymentGatewayFee) {
        this.orderPaymentGatewayFee = orderPaymentGatewayFee;
    }

    public String getOrderServiceChargeFee() {
        return this.orderServiceChargeFee;
    }

    public void setOrderServiceChargeFee(String orderServiceChargeFee) {
        this.orderServiceChargeFee = orderServiceChargeFee;
    }

    public String getPackagingFee() {
        return this.packagingFee;
    }

    public void setPackagingFee(String packagingFee) {
        this.packagingFee = packagingFee;
    }

    public String getPackagingFeeGst() {
        return this.packagingFeeGst;
    }

    public void setPackagingFeeGst(String packagingFeeGst) {
        this.packagingFeeGst = packagingFeeGst;
    }

    public String getRefund() {
        return this.refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public String getRefundGst() {
        return this.refundGst;
    }

    public void setRefundGst(String refundGst) {
        this.refundGst = refundGst;
    }

    public String getReservationBrokerage() {
        return this.reservationBrokerage;
    }

    public void setReservationBrokerage(String reservationBrokerage) {
        this.reservationBrokerage = reservationBrokerage;
    }

    public String getReservationOrderCount() {
        return this.reservationOrderCount;
    }

    public void setReservationOrderCount(String reservationOrderCount) {
        this.reservationOrderCount = reservationOrderCount;
    }

    public String getVoucherChannelFee() {
        return this.voucherChannelFee;
    }

    public void setVoucherChannelFee(String voucherChannelFee) {
        this.voucherChannelFee = voucherChannelFee;
    }

    public String getVoucherOrderCount() {
        return this.voucherOrderCount;
    }

    public void setVoucherOrderCount(String voucherOrderCount) {
        this.voucherOrderCount = voucherOrderCount;
    }

    public String getVoucherPaymentGatewayFee() {
        return this.voucherPaymentGatewayFee;
    }

    public void setVoucherPaymentGatewayFee(String voucherPaymentGatewayFee) {
        this.voucherPaymentGatewayFee = voucherPaymentGatewayFee;
    }

    public String getVoucherSales() {
        return this.voucherSales;
    }

    public void setVoucherSales(String voucherSales) {
        this.voucherSales = voucherSales;
    }
}
