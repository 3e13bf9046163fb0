/*
 * Carries the figures for one shift handover as 36 plain strings: order and returned-order counts
 * and totals, amounts split by payment channel, recharge and times-card figures, the shift start
 * and handover times, a reserve amount and a closing line. Each field has one getter and one
 * setter that pass the reference through unchanged. Nothing in the class adds, parses or checks a
 * value, so every total must already be worked out and formatted by the caller before it is set.
 * toString renders only the fields declared here and does not call super.toString.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

public class HandOverTicketParam extends BaseTicketParam {

    /**
     * Counts are held as text like every amount here, so a value such as "12" is kept exactly as
     * given; a field never set stays null.
     */
    private String orderNumber;             //订单数量
    private String orderTotalAmount;        //订单总额
    /**
     * Returned-order figures are not subtracted from orderNumber or orderTotalAmount here; both
     * pairs are set independently.
     */
    private String returnOrderNumber;       //退菜订单数量
    private String returnOrderTotalAmount;  //退菜订单总额
    /**
     * Stored on its own: no subtraction of preferentialAmount from orderTotalAmount happens in
     * this class, so keeping the three consistent is left to whoever fills the object.
     */
    private String realReceiveAmount;       //实收金额
    private String preferentialAmount;      //优惠金额
    /**
     * Pay and sale cash amounts are separate fields with separate setters; setting one never
     * changes the other.
     */
    private String cashPayAmount;           //现金付款金额
    private String cashSaleAmount;          //现金收款金额
    private String mobilePayAmount;         //移动支付付款金额
    private String mobileSaleAmount;        //移动支付收款金额
    /**
     * The official and personal split is not summed into mobilePayAmount here; each of the three
     * is set independently.
     */
    private String mobilePayOfficialAmount; //移动支付(官方)金额
    private String mobilePayPersonalAmount; //移动支付(个人)金额
    private String cardPayAmount;           //刷卡付款金额
    private String storedValuePayAmount;    //储值支付付款金额
    private String signBillPayAmount;       //签单付款金额

    /**
     * A count kept as text, separate from rechargeTotalAmount; no sum or average is derived from
     * it.
     */
    private String rechargeCount;           //充值单数
    /**
     * Not derived from rechargeAmount and rechargeGiveAmount: with 100 recharged and 20 given,
     * this field holds 120 only if the caller passes "120".
     */
    private String rechargeTotalAmount;     //充值总额
    private String rechargeAmount;          //充值金
    private String rechargePreferentialAmount;//充值优惠金额
    private String rechargeGiveAmount;      //充值送款
    private String rechargeCaseAmount;      //现金充值
    private String rechargePhoneAmount;     //手机充值金额
    /**
     * Times are strings with no date parsing, so nothing checks that goToWorkTime comes before
     * handOverTime; the text keeps whatever format the caller chose.
     */
    private String goToWorkTime;            //上班时间
    private String handOverTime;            //交班时间
    /**
     * Free text, stored and returned as given, including null or an empty string.
     */
    private String thanksText;              //结束语
    /**
     * Stored as given and not added into handoverAmount or any cash field here.
     */
    private String reserveAmount;           //备用金
    /**
     * The phone and face variants of each payment app are separate fields; nothing here adds them
     * together or checks them against mobileSaleAmount.
     */
    private String phoneWeChatPayAmount;    //微信收款金额
    private String phoneAliPayAmount;       //支付宝收款金额
    private String faceWeChatPayAmount;     //微信收款金额（扫码）
    private String faceAliPayAmount;        //支付宝收款金额（扫码）
    /**
     * Kept apart from the order totals; this class does not include it in orderTotalAmount or
     * realReceiveAmount.
     */
    private String takeOutPaidAmount;       //外卖已付款金额
    private String timesCardBuyAmount;      //次卡购买金额
    private String timesCardNumber;         //次卡数量
    private String timesCardPreferentialAmount;//次卡优惠金额
    /**
     * Held apart from timesCardBuyAmount and timesCardPreferentialAmount; no difference between
     * them is worked out here.
     */
    private String timesCardPaidAmount;     //次卡实付金额
    /**
     * Set by its own setter only; it is not computed from the cash, reserve or any other amount in
     * this class.
     */
    private String handoverAmount;          //交班金额

    /**
     * Like every accessor below, this returns the stored reference as is; an unset field yields
     * null rather than an empty string or zero.
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Setters accept any string, including null, empty or non-numeric text, and replace the
     * previous value without validation.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTotalAmount() {
        return orderTotalAmount;
    }

    public void setOrderTotalAmount(String orderTotalAmount) {
        this.orderTotalAmount = orderTotalAmount;
    }

    public String getReturnOrderNumber() {
        return returnOrderNumber;
    }

    public void setReturnOrderNumber(String returnOrderNumber) {
        this.returnOrderNumber = returnOrderNumber;
    }

    public String getReturnOrderTotalAmount() {
        return returnOrderTotalAmount;
    }

    public void setReturnOrderTotalAmount(String returnOrderTotalAmount) {
        this.returnOrderTotalAmount = returnOrderTotalAmount;
    }

    public String getRealReceiveAmount() {
        return realReceiveAmount;
    }

    public void setRealReceiveAmount(String realReceiveAmount) {
        this.realReceiveAmount = realReceiveAmount;
    }

    public String getPreferentialAmount() {
        return preferentialAmount;
    }

    public void setPreferentialAmount(String preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public String getCashPayAmount() {
        return cashPayAmount;
    }

    public void setCashPayAmount(String cashPayAmount) {
        this.cashPayAmount = cashPayAmount;
    }

    public String getSignBillPayAmount() {
        return signBillPayAmount;
    }

    public void setSignBillPayAmount(String signBillPayAmount) {
        this.signBillPayAmount = signBillPayAmount;
    }

    public String getMobilePayAmount() {
        return mobilePayAmount;
    }

    public void setMobilePayAmount(String mobilePayAmount) {
        this.mobilePayAmount = mobilePayAmount;
    }

    public String getStoredValuePayAmount() {
        return storedValuePayAmount;
    }

    public void setStoredValuePayAmount(String storedValuePayAmount) {
        this.storedValuePayAmount = storedValuePayAmount;
    }

    /**
     * Returns the shift start text unchanged; this getter applies no formatting or time-zone
     * handling.
     */
    public String getGoToWorkTime() {
        return goToWorkTime;
    }

    public void setGoToWorkTime(String goToWorkTime) {
        this.goToWorkTime = goToWorkTime;
    }

    public String getHandOverTime() {
        return handOverTime;
    }

    public void setHandOverTime(String handOverTime) {
        this.handOverTime = handOverTime;
    }

    /**
     * Returns the closing text exactly as set; an unset value comes back as null.
     */
    public String getThanksText() {
        return thanksText;
    }

    public void setThanksText(String thanksText) {
        this.thanksText = thanksText;
    }

    public String getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(String rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public String getRechargeTotalAmount() {
        return rechargeTotalAmount;
    }

    public void setRechargeTotalAmount(String rechargeTotalAmount) {
        this.rechargeTotalAmount = rechargeTotalAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargePreferentialAmount() {
        return rechargePreferentialAmount;
    }

    public void setRechargePreferentialAmount(String rechargePreferentialAmount) {
        this.rechargePreferentialAmount = rechargePreferentialAmount;
    }

    public String getRechargeCaseAmount() {
        return rechargeCaseAmount;
    }

    public void setRechargeCaseAmount(String rechargeCaseAmount) {
        this.rechargeCaseAmount = rechargeCaseAmount;
    }

    public String getRechargePhoneAmount() {
        return rechargePhoneAmount;
    }

    public void setRechargePhoneAmount(String rechargePhoneAmount) {
        this.rechargePhoneAmount = rechargePhoneAmount;
    }

    public String getCashSaleAmount() {
        return cashSaleAmount;
    }

    public void setCashSaleAmount(String cashSaleAmount) {
        this.cashSaleAmount = cashSaleAmount;
    }

    public String getMobileSaleAmount() {
        return mobileSaleAmount;
    }

    public void setMobileSaleAmount(String mobileSaleAmount) {
        this.mobileSaleAmount = mobileSaleAmount;
    }

    public String getRechargeGiveAmount() {
        return rechargeGiveAmount;
    }

    public void setRechargeGiveAmount(String rechargeGiveAmount) {
        this.rechargeGiveAmount = rechargeGiveAmount;
    }

    public String getMobilePayOfficialAmount() {
        return mobilePayOfficialAmount;
    }

    public void setMobilePayOfficialAmount(String mobilePayOfficialAmount) {
        this.mobilePayOfficialAmount = mobilePayOfficialAmount;
    }

    public String getMobilePayPersonalAmount() {
        return mobilePayPersonalAmount;
    }

    public void setMobilePayPersonalAmount(String mobilePayPersonalAmount) {
        this.mobilePayPersonalAmount = mobilePayPersonalAmount;
    }

    public String getReserveAmount() {
        return reserveAmount;
    }

    public void setReserveAmount(String reserveAmount) {
        this.reserveAmount = reserveAmount;
    }

    public String getCardPayAmount() {
        return cardPayAmount;
    }

    public void setCardPayAmount(String cardPayAmount) {
        this.cardPayAmount = cardPayAmount;
    }

    public String getPhoneWeChatPayAmount() {
        return phoneWeChatPayAmount;
    }

    public void setPhoneWeChatPayAmount(String phoneWeChatPayAmount) {
        this.phoneWeChatPayAmount = phoneWeChatPayAmount;
    }

    public String getPhoneAliPayAmount() {
        return phoneAliPayAmount;
    }

    public void setPhoneAliPayAmount(String phoneAliPayAmount) {
        this.phoneAliPayAmount = phoneAliPayAmount;
    }

    public String getFaceWeChatPayAmount() {
        return faceWeChatPayAmount;
    }

    public void setFaceWeChatPayAmount(String faceWeChatPayAmount) {
        this.faceWeChatPayAmount = faceWeChatPayAmount;
    }

    public String getFaceAliPayAmount() {
        return faceAliPayAmount;
    }

    public void setFaceAliPayAmount(String faceAliPayAmount) {
        this.faceAliPayAmount = faceAliPayAmount;
    }

    public String getTakeOutPaidAmount() {
        return takeOutPaidAmount;
    }

    public void setTakeOutPaidAmount(String takeOutPaidAmount) {
        this.takeOutPaidAmount = takeOutPaidAmount;
    }

    public String getTimesCardBuyAmount() {
        return timesCardBuyAmount;
    }

    public void setTimesCardBuyAmount(String timesCardBuyAmount) {
        this.timesCardBuyAmount = timesCardBuyAmount;
    }

    /**
     * The count comes back as text, so a caller that needs arithmetic must parse it and handle a
     * null or non-numeric value itself.
     */
    public String getTimesCardNumber() {
        return timesCardNumber;
    }

    public void setTimesCardNumber(String timesCardNumber) {
        this.timesCardNumber = timesCardNumber;
    }

    public String getTimesCardPreferentialAmount() {
        return timesCardPreferentialAmount;
    }

    public void setTimesCardPreferentialAmount(String timesCardPreferentialAmount) {
        this.timesCardPreferentialAmount = timesCardPreferentialAmount;
    }

    public String getTimesCardPaidAmount() {
        return timesCardPaidAmount;
    }

    public void setTimesCardPaidAmount(String timesCardPaidAmount) {
        this.timesCardPaidAmount = timesCardPaidAmount;
    }

    public String getHandoverAmount() {
        return handoverAmount;
    }

    /**
     * Overwrites any earlier value; calling it twice keeps only the second one.
     */
    public void setHandoverAmount(String handoverAmount) {
        this.handoverAmount = handoverAmount;
    }

    /**
     * Builds ClassName{field='value', ...} for all 36 fields in declaration order, each value in
     * single quotes. An unset field prints as 'null', and quotes inside a value are not escaped.
     * For example, with only orderNumber set to "12", the text begins
     * HandOverTicketParam{orderNumber='12', orderTotalAmount='null', returnOrderNumber='null'.
     */
    @Override
    public String toString() {
        return "HandOverTicketParam{" +
                "orderNumber='" + orderNumber + '\'' +
                ", orderTotalAmount='" + orderTotalAmount + '\'' +
                ", returnOrderNumber='" + returnOrderNumber + '\'' +
                ", returnOrderTotalAmount='" + returnOrderTotalAmount + '\'' +
                ", realReceiveAmount='" + realReceiveAmount + '\'' +
                ", preferentialAmount='" + preferentialAmount + '\'' +
                ", cashPayAmount='" + cashPayAmount + '\'' +
                ", cashSaleAmount='" + cashSaleAmount + '\'' +
                ", mobilePayAmount='" + mobilePayAmount + '\'' +
                ", mobileSaleAmount='" + mobileSaleAmount + '\'' +
                ", mobilePayOfficialAmount='" + mobilePayOfficialAmount + '\'' +
                ", mobilePayPersonalAmount='" + mobilePayPersonalAmount + '\'' +
                ", cardPayAmount='" + cardPayAmount + '\'' +
                ", storedValuePayAmount='" + storedValuePayAmount + '\'' +
                ", signBillPayAmount='" + signBillPayAmount + '\'' +
                ", rechargeCount='" + rechargeCount + '\'' +
                ", rechargeTotalAmount='" + rechargeTotalAmount + '\'' +
                ", rechargeAmount='" + rechargeAmount + '\'' +
                ", rechargePreferentialAmount='" + rechargePreferentialAmount + '\'' +
                ", rechargeGiveAmount='" + rechargeGiveAmount + '\'' +
                ", rechargeCaseAmount='" + rechargeCaseAmount + '\'' +
                ", rechargePhoneAmount='" + rechargePhoneAmount + '\'' +
                ", goToWorkTime='" + goToWorkTime + '\'' +
                ", handOverTime='" + handOverTime + '\'' +
                ", thanksText='" + thanksText + '\'' +
                ", reserveAmount='" + reserveAmount + '\'' +
                ", phoneWeChatPayAmount='" + phoneWeChatPayAmount + '\'' +
                ", phoneAliPayAmount='" + phoneAliPayAmount + '\'' +
                ", faceWeChatPayAmount='" + faceWeChatPayAmount + '\'' +
                ", faceAliPayAmount='" + faceAliPayAmount + '\'' +
                ", takeOutPaidAmount='" + takeOutPaidAmount + '\'' +
                ", timesCardBuyAmount='" + timesCardBuyAmount + '\'' +
                ", timesCardNumber='" + timesCardNumber + '\'' +
                ", timesCardPreferentialAmount='" + timesCardPreferentialAmount + '\'' +
                ", timesCardPaidAmount='" + timesCardPaidAmount + '\'' +
                ", handoverAmount='" + handoverAmount + '\'' +
                '}';
    }
}
