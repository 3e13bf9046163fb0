/*
 * Holds one order as a serializable bean: customer and table details, money amounts, delivery and
 * rider data, promotions, refunds and reservation fields, all read and written through getters and
 * setters. Many getters do not return the raw field. Boxed numbers fall back to a default (0, or 1
 * for the restaurant count), and most fee fields come back as strings that are empty unless the
 * amount is positive. Flag strings holding "Y" are turned into booleans. Some accessor names point
 * at other fields: getRiderStatus and setRiderStatus use deliveryStatusDesc, and setOrderTime
 * writes orderTimeHHmm, which getOrderTime then prefers over orderTime.
 */
package com.lanlator.restaurant.entity;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.vbes.util.VbeUtil;

import java.io.Serializable;
import java.util.List;

public class OrderCard implements Serializable {
    /**
     * These strings start as "" rather than null, so their plain getters return "" on an order
     * where they were never set.
     */
    private String consignee = "";
    private String orderRemark = "";
    private String dishwareNumber = "";
    private String tableNo = "";
    private String sex = "";
    private String isDisplayMobileAndAddress = "";

    /**
     * deliveryStatusDesc has no accessor of its own name; it is read and written only through
     * getRiderStatus and setRiderStatus.
     */
    private String orderStatusDesc = "";
    private String deliveryStatusDesc = "";

    /**
     * Boxed so that "unset" is null; getOrderStatus maps that null to 0, and because
     * setOrderStatus takes an int, a value once set cannot be cleared back to null through the
     * setter.
     */
    private Integer orderStatus;
    private String deliveryTime;

    private String seckillProductStatus;

    public String getSeckillProductStatus() {
        return seckillProductStatus;
    }

    public void setSeckillProductStatus(String seckillProductStatus) {
        this.seckillProductStatus = seckillProductStatus;
    }

    /**
     * Starts as "" like the strings above, so getDishPickTime returns "" rather than null until
     * set.
     */
    private String dishPickTime = "";

    public List<OrderDishItemList> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<OrderDishItemList> orderItemList) {
        this.orderItemList = orderItemList;
    }

    /**
     * This list and orderItemList further down are separate lists with different element types,
     * each with its own getter and setter; setting one does not change the other.
     */
    private List<OrderDishList> orderDishLists;
    private String restaurantName;

    /**
     * These amounts are boxed and stay null until filled; several of their getters return
     * formatted strings or defaulted numbers instead of the stored Double.
     */
    private Double payAmount;
    private String deliveryAddress;
    private String payType;
    private Double deliveryFeeCouponCardAmount;
    private String reachTimeHHmm;
    private String orderTimeHHmm;
    /**
     * Defaults to "" so getBelongTo never returns null unless null is set explicitly.
     */
    private String belongTo = "";
    private String orderTime;
    private Double dishAmount;
    private Double packageFee;
    private Double platformPackageFee;
    private Double consumeTax;
    private Double deliveryFee;
    private Double smallOrderAmountExtraCharge;
    private Double dishCouponCardAmount;
    private Double totalAmount;
    /**
     * Left null until set; getRestaurantCount then reports 1, not 0.
     */
    private Integer restaurantCount;

    private Integer payStatus;
    private String payStatusDesc;

    private Double distance;
    private String deliveryPlatform;
    private String deliveryPlatformDesc;
    private String deliveryManName;
    private String deliveryManMobile;
    private String isStepOrder;
    private String isPreOrder;
    private String orderType;
    private String orderTypeDesc;
    private String deliveryType;
    private String tableType;
    private Double walletPayAmount; //Wallet payment
    /**
     * Defaults to "" so the promotion description reads as empty rather than null.
     */
    private String restaurantManualPromotionDesc = "";
    private List<Promotion> orderPromotionList;
    private List<RestaurantInfo> orderRestaurantList;
    private String payTime;
    /**
     * Primitive ints, so both read as 0 on a fresh order, with no separate "unset" state.
     */
    private int orderDishRefundStatus;
    private List<OrderRefundList> orderRefundList;

    private int autoAccept;

    public int getAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(int autoAccept) {
        this.autoAccept = autoAccept;
    }

    public int getOrderDishRefundStatus() {
        return orderDishRefundStatus;
    }

    public void setOrderDishRefundStatus(int orderDishRefundStatus) {
        this.orderDishRefundStatus = orderDishRefundStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getSex() {
        // A null or empty sex, as judged by VbeUtil.isNullOrEmpty, is reported as "2"; so
        // setSex("") followed by getSex() gives "2", not "".
        if (VbeUtil.isNullOrEmpty(sex)) {
            return "2";
        }
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public String getRiderStatus() {
        // Returns deliveryStatusDesc; this is unrelated to getDeliveryStatus, which reads the
        // separate Integer field deliveryStatus.
        return deliveryStatusDesc;
    }

    public void setRiderStatus(String deliveryStatusDesc) {
        this.deliveryStatusDesc = deliveryStatusDesc;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public void setPayTypeDesc(String payTypeDesc) {
        this.payTypeDesc = payTypeDesc;
    }

    /**
     * Declared after its accessors, which Java allows; the "" default means getPayTypeDesc returns
     * "" until set.
     */
    private String payTypeDesc = "";

    private String orderTransactionId;
    public String getOrderTransactionId() {
        return orderTransactionId;
    }

    public void setOrderTransactionId(String orderTransactionId) {
        this.orderTransactionId = orderTransactionId;
    }

    private String orderSn;
    public String getOrderSn() {
        // Only null is replaced by "DC"; an empty string set through setOrderSn is returned
        // unchanged.
        if (orderSn != null) {
            return orderSn;
        }
        return "DC";
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }


    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        // Null or empty, as judged by VbeUtil.isNullOrEmpty, comes back as "", so callers can use
        // the result without a null check.
        if (!VbeUtil.isNullOrEmpty(mobile)) {
            return mobile;
        }
        return "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getDishwareNumber() {
        return dishwareNumber;
    }

    public void setDishwareNumber(String dishwareNumber) {
        this.dishwareNumber = dishwareNumber;
    }

    public int getOrderStatus() {
        // Unboxes to int, so a never-set status reads as 0.
        if (orderStatus != null) {
            return orderStatus;
        }
        return 0;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public int getDeliveryStatus() {
        // Same null-to-0 rule as getOrderStatus; deliveryStatus is declared just below these
        // accessors.
        if (deliveryStatus != null) {
            return deliveryStatus;
        }
        return 0;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    private Integer deliveryStatus;

    public String getDishPickTime() {
        return dishPickTime;
    }

    public void setDishPickTime(String dishPickTime) {
        this.dishPickTime = dishPickTime;
    }

    public List<OrderDishList> getOrderDishLists() {
        return orderDishLists;
    }

    public void setOrderDishLists(List<OrderDishList> orderDishLists) {
        this.orderDishLists = orderDishLists;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public double getPayAmount() {
        // A null payAmount reads as 0.0, so callers always get a primitive double.
        if (payAmount != null) {
            return payAmount;
        }
        return 0D;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getDeliveryFeeCouponCardAmount() {
        // Only a positive amount is shown, using Double.toString: 2.5 gives "2.5" and 3.0 gives
        // "3.0", while null, 0.0 or a negative value give "".
        if (deliveryFeeCouponCardAmount != null && deliveryFeeCouponCardAmount > 0) {
            return deliveryFeeCouponCardAmount.toString();
        } else {
            return "";
        }
    }

    public String getDishCouponCardAmount() {
        // Same rule as the delivery-fee coupon getter: 1.5 gives "1.5", and null or a value of 0
        // or less gives "".
        if (dishCouponCardAmount != null && dishCouponCardAmount > 0) {
            return dishCouponCardAmount.toString();
        } else {
            return "";
        }
    }

    public String getReachTimeHHmm() {
        return reachTimeHHmm;
    }

    public void setReachTimeHHmm(String reachTimeHHmm) {
        this.reachTimeHHmm = reachTimeHHmm;
    }

    public String getOrderTime() {
        // orderTimeHHmm wins whenever it is non-empty: with orderTimeHHmm "12:30" the result is
        // "12:30" whatever orderTime holds. Otherwise the raw orderTime is returned, which may be
        // null.
        if (!VbeUtil.isNullOrEmpty(orderTimeHHmm)) {
            return orderTimeHHmm;
        }
        return orderTime;
    }

    public String getOrderTimeNew() {
        // Returns orderTime as stored, skipping the orderTimeHHmm preference that getOrderTime
        // applies.
        return orderTime;
    }

    /**
     * Despite the name, this writes orderTimeHHmm: after setOrderTime("18:05"), getOrderTime
     * returns "18:05" while getOrderTimeNew still returns the untouched orderTime.
     */
    public void setOrderTime(String orderTimeHHmm) {
        this.orderTimeHHmm = orderTimeHHmm;
    }

    public int getRestaurantCount() {
        // An unset count reads as 1; an explicit 0 set through setRestaurantCount is returned as
        // 0.
        if (restaurantCount != null) {
            return restaurantCount;
        }
        return 1;
    }

    public void setRestaurantCount(int restaurantCount) {
        this.restaurantCount = restaurantCount;
    }


    public double getDistance() {
        // A null distance reads as 0.0.
        if (distance != null) {
            return distance;
        }
        return 0D;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDeliveryFee() {
        // Unlike the other fee getters, a missing or non-positive fee gives "0", not "": null or
        // 0.0 gives "0", and 6.0 gives "6.0".
        if (deliveryFee != null && deliveryFee > 0) {
            return deliveryFee.toString();
        } else {
            return "0";
        }
    }

    public String getDeliveryPlatform() {
        // Null or empty, as judged by VbeUtil.isNullOrEmpty, is returned as "", so the result is
        // never null.
        if (VbeUtil.isNullOrEmpty(deliveryPlatform)) {
            return "";
        }
        return deliveryPlatform;
    }

    public String getDeliveryPlatformDesc() {
        return deliveryPlatformDesc;
    }


    public boolean isStepOrder() {
        // Only the exact string "Y" counts; "y", "N", "" and null all give false.
        if (!VbeUtil.isNullOrEmpty(isStepOrder)) {
            return isStepOrder.equals("Y");
        }
        return false;
    }

    public String getPackageFee() {
        // Positive fees only: 4.0 gives "4.0", and null or a value of 0 or less gives "".
        if (packageFee != null && packageFee > 0) {
            return packageFee.toString();
        } else {
            return "";
        }
    }

    public String getRestaurantManualPromotionDesc() {
        return restaurantManualPromotionDesc;
    }

    public void setRestaurantManualPromotionDesc(String restaurantManualPromotionDesc) {
        this.restaurantManualPromotionDesc = restaurantManualPromotionDesc;
    }

    public String getConsumeTax() {
        // Same positive-only rule: 0.8 gives "0.8", and null or a value of 0 or less gives "".
        if (consumeTax != null && consumeTax > 0) {
            return consumeTax.toString();
        } else {
            return "";
        }
    }


    public boolean isWechatPay() {
        // Non-admin users always get false, whatever payType holds. For admins, the literal is
        // compared first, so a null payType also gives false.
        if (Config.isAdminUser()) {
            return "WECHAT_PAY".equals(payType);
        }
        return false;
    }

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }

    public Integer getPayStatus() {
        // A null payStatus is reported as 0, so callers get a non-null Integer.
        if (payStatus != null) {
            return payStatus;
        } else {
            return 0;
        }
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public List<Promotion> getOrderPromotionList() {
        return orderPromotionList;
    }

    public void setOrderPromotionList(List<Promotion> orderPromotionList) {
        this.orderPromotionList = orderPromotionList;
    }

    public String getDeliveryManName() {
        return deliveryManName;
    }

    public void setDeliveryManName(String deliveryManName) {
        this.deliveryManName = deliveryManName;
    }

    public String getDeliveryManMobile() {
        return deliveryManMobile;
    }

    public void setDeliveryManMobile(String deliveryManMobile) {
        this.deliveryManMobile = deliveryManMobile;
    }


    public Double getDishAmount() {
        // The stored amount is returned only when VbeUtil.isPlusDouble accepts it; any other
        // value, including null, comes back as 0.0.
        if (VbeUtil.isPlusDouble(dishAmount)) {
            return dishAmount;
        }
        return 0D;
    }


    public boolean isPreOrder() {
        // Same exact-"Y" rule as isStepOrder: any other content, or null, gives false.
        if (!VbeUtil.isNullOrEmpty(isPreOrder)) {
            return isPreOrder.equals("Y");
        }
        return false;
    }

    public double getWalletPayAmount() {
        // A null wallet amount reads as 0.0; the setter takes a primitive double, so it cannot
        // store null.
        if (walletPayAmount != null) {
            return walletPayAmount;
        }
        return 0D;
    }

    public void setWalletPayAmount(double walletPayAmount) {
        this.walletPayAmount = walletPayAmount;
    }

    /**
     * Backs getOrderItemList and setOrderItemList near the top of the class; it is declared here,
     * after its accessors.
     */
    private List<OrderDishItemList> orderItemList;


    /**
     * The reservation and profile fields below have no defaults, so their plain getters return
     * null until set.
     */
    private Long id;
    private String userId;
    private Long restaurantId;
    private String reservationPerson;
    private String reservationTime;
    private String dinnerTime;
    private Integer numberOfDiners;
    private String remark;
    private String reservationCode;

    private String status;
    private String logo;
    private String restaurantType;
    private String utmSource;
    private String avatarUrl;
    private String discount;
    private String gst;

    /**
     * Read only through getMobile, which maps null or empty to "".
     */
    private String mobile;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRestaurantType() {
        return restaurantType;
    }

    public void setRestaurantType(String restaurantType) {
        this.restaurantType = restaurantType;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(Long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getReservationPerson() {
        return reservationPerson;
    }

    public void setReservationPerson(String reservationPerson) {
        this.reservationPerson = reservationPerson;
    }

    public String getDinnerTime() {
        return dinnerTime;
    }

    public void setDinnerTime(String dinnerTime) {
        this.dinnerTime = dinnerTime;
    }

    public Integer getNumberOfDiners() {
        return numberOfDiners;
    }

    public void setNumberOfDiners(int numberOfDiners) {
        this.numberOfDiners = numberOfDiners;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }


    public String getStatus() {
        return status;
    }

    public Double getPlatformPackageFee() {
        return platformPackageFee;
    }


    public Double getTotalAmount() {
        return totalAmount;
    }


    public String getOrderType() {
        return orderType;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }


    public List<RestaurantInfo> getOrderRestaurantList() {
        return orderRestaurantList;
    }

    public RestaurantInfo getFirstRestaurant() {
        // The list must exist and hold at least one entry before index 0 is read; otherwise a
        // fresh empty RestaurantInfo is returned, so the result is never null. Changes made to
        // that fallback object are not kept on the order.
        if (orderRestaurantList != null && orderRestaurantList.size() > 0) {
            return orderRestaurantList.get(0);
        }
        return new RestaurantInfo();
    }

    public boolean isSelfPickup() {
        // The literal is compared first, so a null deliveryType gives false instead of throwing;
        // the match is exact and case-sensitive.
        return "SELF_PICKUP".equals(deliveryType);
    }

    /**
     * True for a dine-in (scan at the table) order, whose orderType is "scan_tastech".
     */
    public boolean isDo() {
        // As in isSelfPickup, the literal is the receiver, so a null orderType yields false.
        return "scan_tastech".equals(orderType);
    }


    public Double getSmallOrderAmountExtraCharge() {
        return smallOrderAmountExtraCharge;
    }

    public List<OrderRefundList> getOrderRefundList() {
        return orderRefundList;
    }

    public void setOrderRefundList(List<OrderRefundList> orderRefundList) {
        this.orderRefundList = orderRefundList;
    }


    public String getIsDisplayMobileAndAddress() {
        return isDisplayMobileAndAddress;
    }

    public void setIsDisplayMobileAndAddress(String isDisplayMobileAndAddress) {
        this.isDisplayMobileAndAddress = isDisplayMobileAndAddress;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter results: a null orderSn appears as orderSn='null'
        // rather than "DC", and a null payAmount shows as null rather than 0.0.
        return "OrderCard{" +
                "orderTransactionId='" + orderTransactionId + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", deliveryTime='" + deliveryTime + '\'' +
                ", consignee='" + consignee + '\'' +
                ", mobile='" + mobile + '\'' +
                ", orderRemark='" + orderRemark + '\'' +
                ", dishwareNumber='" + dishwareNumber + '\'' +
                ", tableNo='" + tableNo + '\'' +
                ", sex='" + sex + '\'' +
                ", isDisplayMobileAndAddress='" + isDisplayMobileAndAddress + '\'' +
                ", orderStatus=" + orderStatus +
                ", orderStatusDesc='" + orderStatusDesc + '\'' +
                ", deliveryStatusDesc='" + deliveryStatusDesc + '\'' +
                ", deliveryStatus=" + deliveryStatus +
                ", dishPickTime='" + dishPickTime + '\'' +
                ", restaurantName='" + restaurantName + '\'' +
                ", payAmount=" + payAmount +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", payType='" + payType + '\'' +
                ", payTypeDesc='" + payTypeDesc + '\'' +
                ", reachTimeHHmm='" + reachTimeHHmm + '\'' +
                ", orderTimeHHmm='" + orderTimeHHmm + '\'' +
                ", belongTo='" + belongTo + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", dishAmount=" + dishAmount +
                ", packageFee=" + packageFee +
                ", platformPackageFee=" + platformPackageFee +
                ", consumeTax=" + consumeTax +
                ", deliveryFee=" + deliveryFee +
                ", deliveryFeeCouponCardAmount=" + deliveryFeeCouponCardAmount +
                ", smallOrderAmountExtraCharge=" + smallOrderAmountExtraCharge +
                ", dishCouponCardAmount=" + dishCouponCardAmount +
                ", totalAmount=" + totalAmount +
                ", restaurantCount=" + restaurantCount +
                ", payStatus=" + payStatus +
                ", payStatusDesc='" + payStatusDesc + '\'' +
                ", distance=" + distance +
                ", deliveryPlatform='" + deliveryPlatform + '\'' +
                ", deliveryPlatformDesc='" + deliveryPlatformDesc + '\'' +
                ", deliveryManName='" + deliveryManName + '\'' +
                ", deliveryManMobile='" + deliveryManMobile + '\'' +
                ", isStepOrder='" + isStepOrder + '\'' +
                ", isPreOrder='" + isPreOrder + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderTypeDesc='" + orderTypeDesc + '\'' +
                ", deliveryType='" + deliveryType + '\'' +
                ", tableType='" + tableType + '\'' +
                ", walletPayAmount=" + walletPayAmount +
                ", restaurantManualPromotionDesc='" + restaurantManualPromotionDesc + '\'' +
                ", orderDishLists=" + orderDishLists +
                ", orderPromotionList=" + orderPromotionList +
                ", orderRestaurantList=" + orderRestaurantList +
                ", payTime='" + payTime + '\'' +
                ", orderDishRefundStatus=" + orderDishRefundStatus +
                ", orderRefundList=" + orderRefundList +
                ", id=" + id +
                ", userId='" + userId + '\'' +
                ", restaurantId=" + restaurantId +
                ", reservationPerson='" + reservationPerson + '\'' +
                ", reservationTime='" + reservationTime + '\'' +
                ", dinnerTime='" + dinnerTime + '\'' +
                ", numberOfDiners=" + numberOfDiners +
                ", remark='" + remark + '\'' +
                ", reservationCode='" + reservationCode + '\'' +
                ", status='" + status + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", discount='" + discount + '\'' +
                ", gst='" + gst + '\'' +
                '}';
    }

    public String getGst() {
        // Null becomes "", and any other value gets one trailing space: "5%" gives "5% ", and ""
        // gives " ".
        if(gst==null) {
            return "";
        }else{
            return  gst+" ";
        }
    }

    public void setGst(String gst) {
        this.gst = gst;
    }
}
