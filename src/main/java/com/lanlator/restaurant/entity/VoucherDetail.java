/*
 * Describes one purchased voucher: ids, a count, the paid amount, a deadline, used and refund
 * markers kept as strings, and a nested Detail with the voucher's name, restaurant, usage rules,
 * amounts and product and rule lists. handleVoucherCode is the only method with logic; it rewrites
 * vouchersCodeId and fills voucherQRCode, a spaced display form of the code, so it has to run
 * after the code id is set and before either is read. Detail is a Serializable inner class, so
 * serializing it also writes the enclosing VoucherDetail through its implicit outer reference.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

public class VoucherDetail implements Serializable {

    private String vouchersId;
    private String promotionId;
    private String vouchersCodeId;
    private String voucherQRCode;
    private Integer couponCount;
    private Double payAmount;
    private String deadlineDate;
    private Detail vouchersDetail;
    private String isUsed;
    private String isRefund;
    private String restaurantId;

    /**
     * Works on the current vouchersCodeId field, which must be non-null because the overload calls
     * length() on it. Calling it again acts on the already rewritten id, not the original.
     */
    public void handleVoucherCode(){
        handleVoucherCode(vouchersCodeId);
    }

    /**
     * Only lengths 12 and 8 are handled; for any other length neither field changes, so
     * voucherQRCode keeps its earlier value, null if never set. Example: "ABCD00001234" gives
     * voucherQRCode "ABCD 0000 1234" and vouchersCodeId "1234".
     */
    public void handleVoucherCode(String vouchersCodeId){
        if(vouchersCodeId.length() == 12){
            String str = vouchersCodeId.substring(4);
            voucherQRCode = vouchersCodeId.substring(0,4)+ " "+ str.substring(0, 4) + " "+str.substring(4);
            // Eight digits are at most 99999999, well within int range, so parsing fails only when
            // the tail holds characters Integer.valueOf rejects.
            try{
                //处理原vouchersCodeId,去掉前面多余的0
                this.vouchersCodeId = Integer.valueOf(str).toString();
            } catch (Exception e){
                // A tail that is not a plain integer is kept as the full eight characters, leading
                // zeros included.
                this.vouchersCodeId = str;
            }
        } else if(vouchersCodeId.length() == 8){
            // An eight-character code is only split for display as four plus four; the id itself
            // is stored unchanged.
            voucherQRCode = vouchersCodeId.substring(0,4) + " "+vouchersCodeId.substring(4);
            this.vouchersCodeId = vouchersCodeId;
        }
    }

    public String getVoucherQRCode() {
        return voucherQRCode;
    }

    public void setVoucherQRCode(String voucherQRCode) {
        this.voucherQRCode = voucherQRCode;
    }

    public String getVoucherId() {
        return vouchersId;
    }

    public void setVoucherId(String vouchersId) {
        this.vouchersId = vouchersId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getVouchersCodeId() {
        return vouchersCodeId;
    }

    public void setVouchersCodeId(String vouchersCodeId) {
        this.vouchersCodeId = vouchersCodeId;
    }

    public Integer getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(Integer couponCount) {
        this.couponCount = couponCount;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(String deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public Detail getVouchersDetail() {
        return vouchersDetail;
    }

    public void setVouchersDetail(Detail vouchersDetail) {
        this.vouchersDetail = vouchersDetail;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(String isRefund) {
        this.isRefund = isRefund;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Each getter returns its field as stored except the three amounts at the end, which map null
     * to 0.0.
     */
    public class Detail implements Serializable{

        private String vouchersName;
        private String restaurantName;
        private String restaurantBrand;
        private String useType;
        private String[] useDays;
        private String useDaysStr; // 为使用日描述字串
        private String useRules;
        private String useMultiply; // Y 为允许使用倍数  N 为不允许
        private String needOrder;
        private Double saleAmount;
        private Double replaceAmount;
        private Double discount;//0.6代表60%折扣
        private String currencySign;

        /**
         * Both lists are returned as the same objects that are stored, and stay null when never
         * set.
         */
        private List<VoucherMoreRules> moreRules;
        private List<VoucherProduct> productList;//商品描述List

        public List<VoucherMoreRules> getMoreRules() {
            return moreRules;
        }

        public void setMoreRules(List<VoucherMoreRules> moreRules) {
            this.moreRules = moreRules;
        }

        public List<VoucherProduct> getProductList() {
            return productList;
        }

        public void setProductList(List<VoucherProduct> productList) {
            this.productList = productList;
        }

        public String getVouchersName() {
            return vouchersName;
        }

        public void setVouchersName(String vouchersName) {
            this.vouchersName = vouchersName;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public void setRestaurantName(String restaurantName) {
            this.restaurantName = restaurantName;
        }

        public String getCurrencySign() {
            return currencySign;
        }

        public void setCurrencySign(String currencySign) {
            this.currencySign = currencySign;
        }

        public String getRestaurantBrand() {
            return restaurantBrand;
        }

        public void setRestaurantBrand(String restaurantBrand) {
            this.restaurantBrand = restaurantBrand;
        }

        public String getUseDaysStr() {
            return useDaysStr;
        }

        public void setUseDaysStr(String useDaysStr) {
            this.useDaysStr = useDaysStr;
        }

        public String[] getUseDays() {
            return useDays;
        }

        public void setUseDays(String[] useDays) {
            this.useDays = useDays;
        }

        public String getUseType() {
            return useType;
        }

        public void setUseType(String useType) {
            this.useType = useType;
        }

        public String getUseRules() {
            return useRules;
        }

        public void setUseRules(String useRules) {
            this.useRules = useRules;
        }

        public String getUseMultiply() { return useMultiply; }

        public void setUseMultiply(String useMultiply) {
            this.useMultiply = useMultiply;
        }

        public String getNeedOrder() {
            return needOrder;
        }

        public void setNeedOrder(String needOrder) {
            this.needOrder = needOrder;
        }

        /**
         * A mixed Double/int conditional, so the value is unboxed to double and reboxed and null
         * becomes 0.0. getReplaceAmount and getDiscount use the same rule, so a missing discount
         * reads as 0.0 rather than absent.
         */
        public Double getSaleAmount() {
            return saleAmount != null? saleAmount : 0;
        }

        public void setSaleAmount(Double saleAmount) {
            this.saleAmount = saleAmount;
        }

        public Double getReplaceAmount() {
            return replaceAmount != null? replaceAmount : 0;
        }

        public void setReplaceAmount(Double replaceAmount) {
            this.replaceAmount = replaceAmount;
        }

        public Double getDiscount() {
            return discount != null? discount : 0;
        }

        public void setDiscount(Double discount) {
            this.discount = discount;
        }
    }
}
