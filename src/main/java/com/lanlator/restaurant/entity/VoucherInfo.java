/*
 * Holds a voucher's name, promotion id, given amount and purchase price as text, sold, used and
 * total counts, use rules, coupon type and product and rule lists. Getters for the two text
 * amounts return "" for null or empty, and the count getters return 0 when null.
 */
package com.lanlator.restaurant.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class VoucherInfo implements Serializable {

    private String vouchersName;
    private String promotionId;
    private String givenAmount;
    private String purchasePrice;
    /**
     * sellTotal, useTotal and totalNumber have no setters in this class; their getters map null to
     * 0.
     */
    private Integer sellTotal;
    private Integer useTotal;
    private Integer totalNumber;
    private String useRules;
    private String couponType;
    private List<VoucherProduct> productList;
    private List<VoucherMoreRules> moreRules;


    public List<VoucherMoreRules> getMoreRules() {
        return moreRules;
    }

    public void setMoreRules(List<VoucherMoreRules> moreRules) {
        this.moreRules = moreRules;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getVouchersName() {
        return vouchersName;
    }

    public void setVouchersName(String vouchersName) {
        this.vouchersName = vouchersName;
    }

    public String getGivenAmount() {
        // TextUtils.isEmpty covers both null and zero length, so either case returns "";
        // getPurchasePrice follows the same rule.
        return !TextUtils.isEmpty(givenAmount)? givenAmount : "";
    }

    public void setGivenAmount(String givenAmount) {
        this.givenAmount = givenAmount;
    }

    public String getPurchasePrice() {
        return !TextUtils.isEmpty(purchasePrice)? purchasePrice: "";
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    /**
     * getTotalNumber maps null to 0 while getTotalNumberReal returns the raw field, so only the
     * latter lets a caller tell an unset total from a total of 0.
     */
    public Integer getTotalNumber() {
        return (totalNumber!=null)? totalNumber:0;
    }

    public Integer getTotalNumberReal() {
        return totalNumber;
    }

    public Integer getSellTotal() {
        return sellTotal!=null? sellTotal:0;
    }

    public Integer getUseTotal() {
        return useTotal!=null? useTotal:0;
    }

    public String getUseRules() {
        return useRules;
    }

    public void setUseRules(String useRules) {
        this.useRules = useRules;
    }


    public List<VoucherProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<VoucherProduct> productList) {
        this.productList = productList;
    }

}
