/*
 * Holds business statistics: a Summary of totals, a list of DataBean rows carrying order
 * identifiers, settlement status and an amount as text, a top-level cancelled-order count, a
 * platform charge percent kept as text and a consumption tax rate. Summary and DataBean are inner
 * classes, so each instance is tied to an enclosing StatisticData. Some getters turn null into 0
 * (getListSize, getConsumeTaxPercent and several Summary counts and amounts) while the rest pass
 * null through, so callers must check which getter they use before doing arithmetic.
 */
package com.lanlator.restaurant.entity;

import java.util.List;

public class StatisticData {

    /**
     * Read only through getSummary; there is no setter here, and a null value is returned
     * unchanged.
     */
    private Summary businessStatisticsSummary;
    private List<DataBean> businessStatisticsList;
    /**
     * A primitive int, so it reads 0 when never set; Summary has its own canceledOrderCount as a
     * nullable Integer, and the two are not linked.
     */
    private int canceledOrderCount;
    private String platformChargesPercent;
    private Double consumeTaxRate;

    public Summary getSummary(){
        return businessStatisticsSummary;
    }

    public List<DataBean> getBusinessStatisticsList() {
        return businessStatisticsList;
    }

    /**
     * Returns 0 for a null list as well as an empty one, so callers can loop or size views without
     * checking the list first.
     */
    public int getListSize(){
        if(businessStatisticsList != null){
            return businessStatisticsList.size();
        } else {
            return 0;
        }
    }

    public int getCanceledOrderCount() {
        return canceledOrderCount;
    }

    public void setCanceledOrderCount(int canceledOrderCount) {
        this.canceledOrderCount = canceledOrderCount;
    }

    public void setBusinessStatisticsList(List<DataBean> businessStatisticsList) {
        this.businessStatisticsList = businessStatisticsList;
    }

    public String getPlatformChargesPercent() {
        return platformChargesPercent;
    }

    public Double getConsumeTaxRate() {
        return consumeTaxRate;
    }

    /**
     * Multiplies the rate by 100 and casts, which truncates toward zero instead of rounding: a
     * rate of 0.125 gives 12.5 and returns 12. A null rate returns 0, the same as a rate of 0.
     */
    public int getConsumeTaxPercent() {
        if (consumeTaxRate != null) {
            return (int)(consumeTaxRate * 100);
        }
        return 0;
    }

    public class Summary{

        private Integer totalOrder;
        private String settlementedAmount;
        private String walletBalance;
        private Double totalDishRestaurantAmount;
        private Double totalRestaurantAmount;
        private Double totalPlatformChargeAmount;
        private Double totalConsumeTax;
        private Double payToRestaurantAmount;
        private Double totalDeliveryFee;
        private Double deliveryFeeSubsidy;
        private Double platformConsumeTax;
        private Double refundAmount;
        private Double promotionAmount;
        private Double redPackageAmount;
        /**
         * Kept as text, unlike the Double amounts around it, so any numeric use needs parsing by
         * the caller.
         */
        private String platformConsumeTaxRate;
        private Integer vouchersTotal;
        private Integer canceledOrderCount;

        public String getPlatformConsumeTaxRate() {
            return platformConsumeTaxRate;
        }

        public void setPlatformConsumeTaxRate(String platformConsumeTaxRate) {
            this.platformConsumeTaxRate = platformConsumeTaxRate;
        }

        public Double getTotalDishRestaurantAmount() {
            // The conditional mixes Double with int, so Java unboxes and widens to double and
            // reboxes the result; a null field therefore yields 0.0. The other amount getters
            // below return null when unset.
            return totalDishRestaurantAmount != null? totalDishRestaurantAmount: 0;
        }

        public Integer getTotalOrder() {
            // Null becomes 0, so the count is safe to unbox; getVouchersTotal follows the same
            // rule, while getCanceledOrderCount does not.
            return totalOrder != null? totalOrder: 0;
        }

        public String getSettlementedAmount() {
            return settlementedAmount;
        }

        public String getWalletBalance() {
            return walletBalance;
        }

        public Double getTotalRestaurantAmount() {
            return totalRestaurantAmount;
        }

        public Double getTotalPlatformChargeAmount() {
            return totalPlatformChargeAmount;
        }

        public Double getTotalConsumeTax() {
            return totalConsumeTax;
        }

        public Double getPayToRestaurantAmount() {
            return payToRestaurantAmount;
        }

        public Double getTotalDeliveryFee() {
            return totalDeliveryFee;
        }

        public Double getDeliveryFeeSubsidy() {
            return deliveryFeeSubsidy;
        }

        public Double getPlatformConsumeTax() {
            return platformConsumeTax;
        }

        public Double getRefundAmount() {
            return refundAmount;
        }

        public Double getPromotionAmount() {
            return promotionAmount;
        }

        public Double getRedPackageAmount() {
            return redPackageAmount;
        }

        public Integer getVouchersTotal() {
            return vouchersTotal != null? vouchersTotal: 0;
        }

        public void setVouchersTotal(Integer vouchersTotal) {
            this.vouchersTotal = vouchersTotal;
        }

        public Integer getCanceledOrderCount() {
            return canceledOrderCount;
        }

        public void setCanceledOrderCount(Integer canceledOrderCount) {
            this.canceledOrderCount = canceledOrderCount;
        }
    }

    /**
     * Every field is a String, amount included, so sorting or summing rows requires parsing, and
     * no getter here replaces null.
     */
    public class DataBean {

        private String orderTransactionId;
        private String orderSn;
        private String settlementStatus;
        private String settlementStatusDesc;
        private String amount;
        private String orderTime;
        private String issueType;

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

        public String getSettlementStatus() {
            return settlementStatus;
        }

        public void setSettlementStatus(String settlementStatus) {
            this.settlementStatus = settlementStatus;
        }

        public String getSettlementStatusDesc() {
            return settlementStatusDesc;
        }

        public void setSettlementStatusDesc(String settlementStatusDesc) {
            this.settlementStatusDesc = settlementStatusDesc;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getIssueType() {
            return issueType;
        }

        public void setIssueType(String issueType) {
            this.issueType = issueType;
        }
    }
}
