/*
 * Carries the data for a table order ticket on top of the shared ticket settings inherited from
 * BaseTicketParam: order number, settle time, table number, member card, remark, dining mode,
 * three amount strings, the items both as a flat list and as a map of lists keyed by string, a
 * numeric ticket type, an order type string, a refund reason, a need-print flag and a take-meals
 * number. Callers fill it through setters and read it back when printing. The static convert
 * method copies part of this data onto a new KitchenTicketParam so the same order can drive a
 * kitchen ticket.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.util.List;
import java.util.Map;

/**
 * The no-argument default constructor is the only one, so each field starts at its Java default
 * except isNeedPrint.
 */
public class DeskMakeOrderTicketParam extends BaseTicketParam {

    /** 订单编号*/
    private String orderNo;
    /** 结账时间*/
    private String settleDate;
    /** 台位号 */
    private String deskNumber;
    /** 会员 */
    private String cardNumber;
    /** 订单备注 */
    private String orderRemark;
    /** 就餐方式 */
    private Integer dinnerType;
    /** 应收金额 */
    private String shouldReceiveAmount;
    /** 优惠金额 */
    private String preferentialAmount;
    /** 实际收款 */
    private String actualReceiveAmount;
    /**商品列表*/
    private List<Commodity> commodities;
    /**商品列表(按分类分组)*/
    private Map<String,List<Commodity>> commoditiesMap;
    /**小票类型*/
    private int type;

    /**
     * Kept alongside the int type field; the two are set and read separately and convert copies
     * both.
     */
    private String orderType;

    private String refundReason;

    /**
     * Starts as true, unlike the inherited flags, so a new ticket counts as needing print until
     * setNeedPrint(false) is called.
     */
    private boolean isNeedPrint = true;

    private String takeMealsNumber;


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

    public String getDeskNumber() {
        return deskNumber;
    }

    public void setDeskNumber(String deskNumber) {
        this.deskNumber = deskNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    public List<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }
    /**
     * Independent of commodities: setting one does not fill the other, so a caller relying on
     * grouped output must supply this map itself.
     */
    public Map<String, List<Commodity>> getCommoditiesMap() {
        return commoditiesMap;
    }

    public void setCommoditiesMap(Map<String, List<Commodity>> commoditiesMap) {
        this.commoditiesMap = commoditiesMap;
    }
    public String getShouldReceiveAmount() {
        return shouldReceiveAmount;
    }

    public void setShouldReceiveAmount(String shouldReceiveAmount) {
        this.shouldReceiveAmount = shouldReceiveAmount;
    }

    /**
     * Returns 0 if setType was never called.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public boolean isNeedPrint() {
        return isNeedPrint;
    }

    public void setNeedPrint(boolean needPrint) {
        isNeedPrint = needPrint;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    /**
     * Boxed Integer, so this returns null when no dining mode was set.
     */
    public Integer getDinnerType() {
        return dinnerType;
    }

    public void setDinnerType(Integer dinnerType) {
        this.dinnerType = dinnerType;
    }

    public String getTakeMealsNumber() {
        return takeMealsNumber;
    }

    public void setTakeMealsNumber(String takeMealsNumber) {
        this.takeMealsNumber = takeMealsNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPreferentialAmount() {
        return preferentialAmount;
    }

    public void setPreferentialAmount(String preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public String getActualReceiveAmount() {
        return actualReceiveAmount;
    }

    public void setActualReceiveAmount(String actualReceiveAmount) {
        this.actualReceiveAmount = actualReceiveAmount;
    }
    @Override
    public String toString() {
        // Prints only the fields declared in this class; inherited values such as shop name or
        // print count do not appear.
        return "DeskMakeOrderTicketParam{" +
                "orderNo='" + orderNo + '\'' +
                ", settleDate='" + settleDate + '\'' +
                ", deskNumber='" + deskNumber + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", orderRemark='" + orderRemark + '\'' +
                ", dinnerType=" + dinnerType +
                ", shouldReceiveAmount='" + shouldReceiveAmount + '\'' +
                ", preferentialAmount='" + preferentialAmount + '\'' +
                ", actualReceiveAmount='" + actualReceiveAmount + '\'' +
                ", commodities=" + commodities +
                ", commoditiesMap=" + commoditiesMap +
                ", type=" + type +
                ", orderType='" + orderType + '\'' +
                ", refundReason='" + refundReason + '\'' +
                ", isNeedPrint=" + isNeedPrint +
                ", takeMealsNumber='" + takeMealsNumber + '\'' +
                '}';
    }

    /**
     * Maps order data onto a new KitchenTicketParam through its setters and returns it; the source
     * object is only read.
     */
    public static KitchenTicketParam convert(DeskMakeOrderTicketParam param){
        // A null source gives a null result instead of an empty kitchen ticket, so callers must
        // check the return value.
        if (param == null){
            return null;
        }
        KitchenTicketParam kitchenTicketParam = new KitchenTicketParam();
        kitchenTicketParam.setOrderNo(param.getOrderNo());
        kitchenTicketParam.setSettleDate(param.getSettleDate());
        kitchenTicketParam.setDeskNumber(param.getDeskNumber());
        // The member card number is passed to setNumber on the kitchen ticket.
        kitchenTicketParam.setNumber(param.getCardNumber());
        kitchenTicketParam.setType(param.getType());
        kitchenTicketParam.setOrderType(param.getOrderType());
        // The same list object returned by getCommodities is handed on, not a copy made here.
        kitchenTicketParam.setCommodities(param.getCommodities());
        kitchenTicketParam.setRefundReason(param.getRefundReason());
        kitchenTicketParam.setNeedPrint(param.isNeedPrint());
        kitchenTicketParam.setOrderRemark(param.getOrderRemark());
        kitchenTicketParam.setDinnerType(param.getDinnerType());
        kitchenTicketParam.setTakeMealsNumber(param.getTakeMealsNumber());
        // The three amount strings, commoditiesMap and all inherited BaseTicketParam fields are
        // not copied, so the returned ticket holds its own defaults for them.
        return kitchenTicketParam;
    }


}
