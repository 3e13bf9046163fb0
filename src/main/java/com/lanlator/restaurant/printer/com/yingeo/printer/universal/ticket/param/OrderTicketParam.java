/*
 * Holds the data for printing a checkout receipt: the order, its line items, amounts, member
 * points and balances, delivery and take-out details, and tax lines. Callers fill it through
 * setters. They can also start from make, which attaches an order card and a voucher detail and
 * sets a print count of one. Amounts, dates and counts are kept as text and handed back unchanged,
 * except in getChangeAmount. No member computes one amount from another, so keeping the
 * should-receive, discount and actual-receive figures consistent is up to whoever sets them.
 * toString lists the plain fields but not the order card or the voucher detail.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.StringUtil;

import java.util.List;

/**
 * @Description: 结账单打印参数
 */
public class OrderTicketParam extends BaseTicketParam {
    //订单号
    private String orderNo;
    //结算时间
    private String settleDate;
    //结算方式
    private String settleType;
    //菜品列表
    private List<Commodity> commodities;
    //桌号
    private String deskNumber;
    //人数
    private String number;
    //应收金额
    private String shouldReceiveAmount;
    //优惠金额（优惠总计）
    private String preferentialAmount;
    //实收金额
    private String actualReceiveAmount;
    //收款金额
    private String recevieAmount;
    //找零金额
    private String changeAmount;
    //积分抵扣金额
    private String pointDeductionAmount;
    //会员手机
    private String memberPhone;
    //获取积分
    private String memberGetPoint;
    //抵扣积分
    private String memberDeductionPoint;
    //积分余额
    private String memberPointBalance;
    //储值余额
    private String memberStoreValueBalance;
    //后厨打印参数
    private DeskMakeOrderTicketParam kitchenOrderTicketParam;
    //签单人
    private String signBillPerson;
    //配送费
    private String sendAmount;
    //外卖打包费
    private String packAmount;
    //联系人（收件人）
    private String receiverName;
    //联系人电话（收件人电话）
    private String receiverPhone;
    //外卖地址（收件人地址）
    private String receiverAddress;
    //是否是外卖单
    private boolean isTakeOutOrder;
    //备注信息
    private String orderRemark;
    /**
     * Boxed, so this stays null until setDinnerType is called, while the int sendType below
     * defaults to 0; a reader can tell "never set" apart from a real value only here.
     */
    private Integer dinnerType;
    //用餐类型
    private int sendType;
    /**
     * Kept as text; nothing in this class parses or checks it as a date.
     */
    private String pickUpDate;// 	预计自提时间
    private String reserveMobile;// 	预定手机号
    //订单类型
    private String orderType;
    //取餐码
    private String takeMealsNumber;
    //替换配置参数
    private String otherField;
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

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller who changes it also changes this
     * ticket.
     */
    public List<Commodity> getCommodities() {
        return commodities;
    }

    /**
     * Keeps the caller's list reference as given; null is accepted and stays null.
     */
    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public String getDeskNumber() {
        return deskNumber;
    }

    public void setDeskNumber(String deskNumber) {
        this.deskNumber = deskNumber;
    }

    /**
     * Head count kept as a String rather than a number, so no range check applies.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShouldReceiveAmount() {
        return shouldReceiveAmount;
    }

    public void setShouldReceiveAmount(String shouldReceiveAmount) {
        this.shouldReceiveAmount = shouldReceiveAmount;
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

    public String getRecevieAmount() {
        return recevieAmount;
    }

    public void setRecevieAmount(String recevieAmount) {
        this.recevieAmount = recevieAmount;
    }

    /**
     * This is the only getter in this class that passes its field through StringUtil.toSafeString
     * instead of returning it directly. The value read here can therefore differ from what was
     * set, while toString still shows the raw field.
     */
    public String getChangeAmount() {
        return StringUtil.toSafeString(changeAmount);
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getMemberGetPoint() {
        return memberGetPoint;
    }

    public void setMemberGetPoint(String memberGetPoint) {
        this.memberGetPoint = memberGetPoint;
    }

    public String getMemberDeductionPoint() {
        return memberDeductionPoint;
    }

    public void setMemberDeductionPoint(String memberDeductionPoint) {
        this.memberDeductionPoint = memberDeductionPoint;
    }

    public String getMemberPointBalance() {
        return memberPointBalance;
    }

    public void setMemberPointBalance(String memberPointBalance) {
        this.memberPointBalance = memberPointBalance;
    }

    public String getMemberStoreValueBalance() {
        return memberStoreValueBalance;
    }

    public void setMemberStoreValueBalance(String memberStoreValueBalance) {
        this.memberStoreValueBalance = memberStoreValueBalance;
    }

    public String getPointDeductionAmount() {
        return pointDeductionAmount;
    }

    public void setPointDeductionAmount(String pointDeductionAmount) {
        this.pointDeductionAmount = pointDeductionAmount;
    }

    /**
     * A nested kitchen-ticket parameter object carried along with the receipt; this class only
     * stores and returns it, never reads or fills it.
     */
    public DeskMakeOrderTicketParam getKitchenOrderTicketParam() {
        return kitchenOrderTicketParam;
    }

    public void setKitchenOrderTicketParam(DeskMakeOrderTicketParam kitchenOrderTicketParam) {
        this.kitchenOrderTicketParam = kitchenOrderTicketParam;
    }

    public String getSignBillPerson() {
        return signBillPerson;
    }

    public void setSignBillPerson(String signBillPerson) {
        this.signBillPerson = signBillPerson;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getSendAmount() {
        return sendAmount;
    }

    public void setSendAmount(String sendAmount) {
        this.sendAmount = sendAmount;
    }

    /**
     * Paired with setTakeOutOrder, so under JavaBeans naming the property is takeOutOrder even
     * though the field keeps its is-prefix; it reads false until set.
     */
    public boolean isTakeOutOrder() {
        return isTakeOutOrder;
    }

    /**
     * No this qualifier is needed because the parameter name differs from the field name.
     */
    public void setTakeOutOrder(boolean takeOutOrder) {
        isTakeOutOrder = takeOutOrder;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getPackAmount() {
        return packAmount;
    }

    public void setPackAmount(String packAmount) {
        this.packAmount = packAmount;
    }

    /**
     * May return null, so unboxing the result straight into an int without a check throws
     * NullPointerException.
     */
    public Integer getDinnerType() {
        return dinnerType;
    }

    public void setDinnerType(Integer dinnerType) {
        this.dinnerType = dinnerType;
    }

    /**
     * Returns 0 when never set, because the field is a primitive int.
     */
    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getReserveMobile() {
        return reserveMobile;
    }

    public void setReserveMobile(String reserveMobile) {
        this.reserveMobile = reserveMobile;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getTakeMealsNumber() {
        return takeMealsNumber;
    }

    public void setTakeMealsNumber(String takeMealsNumber) {
        this.takeMealsNumber = takeMealsNumber;
    }

    public String getOtherField() {
        return otherField;
    }

    public void setOtherField(String otherField) {
        this.otherField = otherField;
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

    /**
     * These have no access modifier, so any class in this package can read or assign them
     * directly. Outside the package, make is the only way to set them.
     */
    OrderCard orderCard;
    VoucherDetail voucherDetail;

    /**
     * Builds an otherwise empty ticket: every other reference field stays null, isTakeOutOrder
     * false and sendType 0. Neither argument is checked, so either may be null. The print count
     * comes from the inherited setPrintCount. For example, make(card, null) gives getOrderCard()
     * == card, getVoucherDetail() == null and getOrderNo() == null.
     */
    public static OrderTicketParam make(OrderCard orderCard, VoucherDetail voucherDetail) {
        OrderTicketParam orderTicketParam = new OrderTicketParam();
        orderTicketParam.setOrderCard(orderCard);
        orderTicketParam.setVoucherDetail(voucherDetail);
        orderTicketParam.setPrintCount(1);
        return orderTicketParam;
    }

    public VoucherDetail getVoucherDetail() {
        return voucherDetail;
    }

    public OrderCard getOrderCard() {
        return orderCard;
    }

    /**
     * Private, as is setOrderCard below, so within this class only make assigns these two fields.
     */
    private void setVoucherDetail(VoucherDetail voucherDetail) {
        this.voucherDetail = voucherDetail;
    }

    private void setOrderCard(OrderCard orderCard) {
        this.orderCard = orderCard;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null through string concatenation, for example
        // orderNo='null'. taxesInfoList is wrapped in quotes like the String fields, while
        // commodities and kitchenOrderTicketParam are not.
        return "OrderTicketParam{" +
                "orderNo='" + orderNo + '\'' +
                ", settleDate='" + settleDate + '\'' +
                ", settleType='" + settleType + '\'' +
                ", deskNumber='" + deskNumber + '\'' +
                ", number='" + number + '\'' +
                ", commodities=" + commodities +
                ", shouldReceiveAmount='" + shouldReceiveAmount + '\'' +
                ", preferentialAmount='" + preferentialAmount + '\'' +
                ", actualReceiveAmount='" + actualReceiveAmount + '\'' +
                ", recevieAmount='" + recevieAmount + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", pointDeductionAmount='" + pointDeductionAmount + '\'' +
                ", memberPhone='" + memberPhone + '\'' +
                ", memberGetPoint='" + memberGetPoint + '\'' +
                ", memberDeductionPoint='" + memberDeductionPoint + '\'' +
                ", memberPointBalance='" + memberPointBalance + '\'' +
                ", memberStoreValueBalance='" + memberStoreValueBalance + '\'' +
                ", kitchenOrderTicketParam=" + kitchenOrderTicketParam +
                ", signBillPerson='" + signBillPerson + '\'' +
                ", sendAmount='" + sendAmount + '\'' +
                ", packAmount='" + packAmount + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", receiverPhone='" + receiverPhone + '\'' +
                ", receiverAddress='" + receiverAddress + '\'' +
                ", isTakeOutOrder=" + isTakeOutOrder +
                ", orderRemark='" + orderRemark + '\'' +
                ", dinnerType=" + dinnerType +
                ", sendType=" + sendType +
                ", pickUpDate='" + pickUpDate + '\'' +
                ", reserveMobile='" + reserveMobile + '\'' +
                ", orderType='" + orderType + '\'' +
                ", takeMealsNumber='" + takeMealsNumber + '\'' +
                ", otherField='" + otherField + '\'' +
                ", taxAmount='" + taxAmount + '\'' +
                ", taxesInfoList='" + taxesInfoList + '\'' +
                '}';
    }
}
