/*
 * Holds two lists of LogInfo entries, one for used vouchers and one for sold ones, each entry
 * describing a user, a voucher, times and a code id. LogInfo is a Serializable inner class, so
 * serializing an entry also writes the enclosing VoucherLog through its implicit outer reference.
 * Its getters add defaults: a missing count reads as "1", a missing used flag reads as false, and
 * the code description is built from the code id on first request.
 */
package com.lanlator.restaurant.entity;

import com.vbes.util.VbeUtil;

import java.io.Serializable;
import java.util.List;

public class VoucherLog implements Serializable {

    private List<LogInfo> usedDetailList;
    private List<LogInfo> soldDetailList;

    public List<LogInfo> getUsedDetailList() {
        return usedDetailList;
    }

    public void setUsedDetailList(List<LogInfo> usedDetailList) {
        this.usedDetailList = usedDetailList;
    }

    public List<LogInfo> getSoldDetailList() {
        return soldDetailList;
    }

    public void setSoldDetailList(List<LogInfo> soldDetailList) {
        this.soldDetailList = soldDetailList;
    }


    public class LogInfo implements Serializable {
        private String nickName;
        private String orderTime;
        private String vouchersName;
        private String promotionId;
        private String userHeadImg;
        private String useTime;
        private String isUsed;
        private String vouchersCount;
        private String vouchersCodeId;
        private String orderTransactionId;
        private String vouchersCodeIdDesc;
        /**
         * Starts as "", so the getter returns "" rather than null until a setter stores something
         * else.
         */
        private String couponStatus = "";

        public String getCouponStatus() {
            return couponStatus;
        }

        public void setCouponStatus(String couponStatus) {
            this.couponStatus = couponStatus;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public String getVouchersCount() {
            // An absent count is returned as "1", so an entry without a count is treated as a
            // single voucher.
            return VbeUtil.isNullOrEmpty(vouchersCount)?"1":vouchersCount;
        }

        public void setVouchersCount(String vouchersCount) {
            this.vouchersCount = vouchersCount;
        }

        public String getVouchersName() {
            return vouchersName;
        }

        public void setVouchersName(String vouchersName) {
            this.vouchersName = vouchersName;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        public String getUseTime() {
            return useTime;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

        public String getOrderTransactionId() {
            return orderTransactionId;
        }

        public void setOrderTransactionId(String orderTransactionId) {
            this.orderTransactionId = orderTransactionId;
        }

        public String getVouchersCodeId() {
            return vouchersCodeId;
        }

        // 按 "xxxx xxxx" 格式生成并缓存券码描述
        public String getVouchersCodeIdDesc() {
            // Once the description is non-empty it is never rebuilt, and setVouchersCodeId does
            // not reset it, so the id has to be set before the first call.
            if (VbeUtil.isNullOrEmpty(vouchersCodeIdDesc)){
                if (!VbeUtil.isNullOrEmpty(vouchersCodeId)){
                    // Example: code id "12345678" gives "1234 5678". A non-empty id shorter than
                    // four characters makes substring(0,4) throw.
                    vouchersCodeIdDesc = vouchersCodeId.substring(0,4)+" "+vouchersCodeId.substring(4);
                }else {
                    vouchersCodeIdDesc = "";
                }
            }
            return vouchersCodeIdDesc;
        }

        public void setVouchersCodeId(String vouchersCodeId) {
            this.vouchersCodeId = vouchersCodeId;
        }

        public boolean getIsUsed() {
            // True only for the exact string "Y"; null, empty, lowercase "y" or any other value
            // gives false.
            return VbeUtil.isNullOrEmpty(isUsed)? false: isUsed.equals("Y");
        }
    }
}
