/*
 * Kitchen ticket parameters: order number, settle date, desk number, member card number, order and
 * dinner types, commodities, refund reason, order remark and take-meal number. They are filled
 * through setters. Only type can be read back through this class; the other fields have setters
 * alone.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.util.List;

/**
 * 厨房单参数, made by DeskMakeOrderTicketParam.convert(). It cannot extend
 * DeskMakeOrderTicketParam although it holds the same fields: the printer controllers test for
 * DeskMakeOrderTicketParam first and would print it as a desk order ticket.
 */
public class KitchenTicketParam extends BaseTicketParam {

    private String orderNo;
    private String settleDate;
    private String deskNumber;
    /** 会员卡号 */
    private String number;
    /**
     * Type is the only field with a getter here, and it is a primitive int that stays 0 until
     * setType() is called.
     */
    private int type;
    private String orderType;
    private List<Commodity> commodities;
    private String refundReason;
    /**
     * Defaults to true, so a ticket counts as needing printing unless setNeedPrint(false) is
     * called.
     */
    private boolean isNeedPrint = true;
    private String orderRemark;
    /**
     * Boxed, so it stays null until setDinnerType() is called with a value.
     */
    private Integer dinnerType;
    private String takeMealsNumber;

    public KitchenTicketParam() {
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public void setDeskNumber(String deskNumber) {
        this.deskNumber = deskNumber;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    /**
     * The setter drops the "is" prefix of the field, which is the usual bean form for a boolean.
     */
    public void setNeedPrint(boolean needPrint) {
        isNeedPrint = needPrint;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public void setDinnerType(Integer dinnerType) {
        this.dinnerType = dinnerType;
    }

    public void setTakeMealsNumber(String takeMealsNumber) {
        this.takeMealsNumber = takeMealsNumber;
    }
}
