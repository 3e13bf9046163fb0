/*
 * Carries the data for printing a refund ticket: order number, settle time, returned items, refund
 * and delivery amounts, a take-out flag, a return type, an orange-return flag and tax lines. Every
 * field is read and written through plain accessors with no checks or conversion, and both
 * booleans read false until set. toString covers only the first six of these fields; the return
 * type, the orange-return flag and the tax data are left out.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.util.List;

public class ReturnOrderTicketParam extends BaseTicketParam {
    //订单号
    private String orderNo;
    //结算时间
    private String settleDate;
    //菜品列表
    private List<Commodity> commodities;
    //实际退款
    private String backAmount;
    //配送费
    private String sendAmount;
    //是否是外卖打印
    private boolean isTakeOutOrder;
    //退单类型
    private String returnType;
    //是否橙类餐厅退单
    private boolean isOrangeReturn;
    //Tax
    private String taxAmount;
    //金额集合
    private List<TaxesInfo> taxesInfoList;


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * ticket.
     */
    public List<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public String getSendAmount() {
        return sendAmount;
    }

    public void setSendAmount(String sendAmount) {
        this.sendAmount = sendAmount;
    }

    /**
     * Paired with setTakeOutOrder, so the JavaBeans property name is takeOutOrder; the field keeps
     * its is-prefix.
     */
    public boolean isTakeOutOrder() {
        return isTakeOutOrder;
    }

    public void setTakeOutOrder(boolean takeOutOrder) {
        isTakeOutOrder = takeOutOrder;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnType() {
        return returnType;
    }

    /**
     * Same naming pattern as isTakeOutOrder: the property is orangeReturn, and it is false until
     * setOrangeReturn(true) is called.
     */
    public boolean isOrangeReturn() {
        return isOrangeReturn;
    }

    public void setOrangeReturn(boolean orangeReturn) {
        isOrangeReturn = orangeReturn;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public List<TaxesInfo> getTaxesInfoList() {
        return taxesInfoList;
    }

    public void setTaxesInfoList(List<TaxesInfo> taxesInfoList) {
        this.taxesInfoList = taxesInfoList;
    }

    @Override
    public String toString() {
        return "ReturnOrderTicketParam{" +
                "orderNo='" + orderNo + '\'' +
                ", settleDate='" + settleDate + '\'' +
                ", commodities=" + commodities +
                ", backAmount='" + backAmount + '\'' +
                ", sendAmount='" + sendAmount + '\'' +
                ", isTakeOutOrder=" + isTakeOutOrder +
                '}';
    }
}
