/*
 * Online order ticket parameters: order number and time, payment type and amounts as preformatted
 * text, receiver name, phone, address and note, and the ordered goods. The class declares only
 * getters, so every field is only read here.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.util.List;

/**
 * 线上订单小票参数. Amounts are preformatted strings.
 */
public class OnLineOrderTicketParam extends BaseTicketParam {

    private String orderNo;
    private String orderTime;
    /** 支付方式 */
    private String payTypeDesc;
    private String payMoney;
    /** 应收 */
    private String shouldReceive;
    /** 减免 */
    private String reduceMoney;
    private String receiveName;
    private String receivePhone;
    private String receiveAddress;
    /** 给收货人的备注 */
    private String markForReceiver;
    /**
     * Returned as the stored list itself, not a copy, and may be null.
     */
    private List<Commodity> goodsInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getShouldReceive() {
        return shouldReceive;
    }

    public String getReduceMoney() {
        return reduceMoney;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public String getMarkForReceiver() {
        return markForReceiver;
    }

    public List<Commodity> getGoodsInfo() {
        return goodsInfo;
    }
}
