/*
 * Models one dish line of an order: its name and remarks, a stored self price and a count, the
 * preparation time, the refund state and a nested list of OrderDishItemList entries. Display
 * getters fill gaps by returning 0 or an empty string for missing numbers and text, and by falling
 * back to dishName when no restaurant-side name is set. getDishPrice builds the line total from
 * getDishPriceValue and getDishCount, so both the price and the count must be set for a non-zero
 * result. Per-dish refund figures sit in the nested OrderDishRefundInfo, next to the line's own
 * refundStatus and refundDishCount.
 */
package com.lanlator.restaurant.entity;

import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.vbes.util.VbeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class OrderDishList implements Serializable {
    private Integer id;
    private String dishName;
    /**
     * Starts as an empty string and is only read by isms and toString.
     */
    private String type = "";//seckillProduct、goodsSeckillProduct（秒杀商品）
    private String dishExtra;//菜品备注
    private Double dishPrice;
    /**
     * This is the only price that getDishPriceValue and getDishPrice use; a null value reads as
     * 0.0.
     */
    private Double dishSelfPrice;//商品售价(自定义属性)
    private Integer dishCount;
    private Integer prepareTime;
    private String nickName;
    private String dishRemark = "";//备注
    private String dishRestaurantName;
    private String dishSpecName = "";
    /**
     * A plain flag that starts false; no logic in this class depends on it.
     */
    private boolean localSelected = false;
    private OrderDishRefundInfo orderDishRefundInfo;
    private String refundStatus = "";//退款状态
    private int refundDishCount;//退款商品数量
    private List<OrderDishItemList> dishItemList;//菜品清单

    public String getDishRemark() {
        return dishRemark;
    }

    public void setDishRemark(String dishRemark) {
        this.dishRemark = dishRemark;
    }

    /**
     * True only when type is non-empty and exactly equals one of the two strings. String.equals is
     * case-sensitive, so a type of SeckillProduct gives false.
     */
    public boolean isms() {
        // 是否为秒杀商品
        return !VbeUtil.isNullOrEmpty(type)&&(type.equals("seckillProduct")||type.equals("goodsSeckillProduct"));
    }

    public Double getDishSelfPrice() {
        return dishSelfPrice;
    }

    public void setDishSelfPrice(Double dishSelfPrice) {
        this.dishSelfPrice = dishSelfPrice;
    }

    public String getDishSpecName() {
        return "";
    }

    public void setDishSpecName(String dishSpecName) {
        this.dishSpecName = dishSpecName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    /**
     * Returns an empty string when dishExtra is null or empty, so callers can concatenate the
     * result directly.
     */
    public String getDishExtra() {
        if (!VbeUtil.isNullOrEmpty(dishExtra)) {
            return dishExtra;
        }
        return "";
    }

    public void setDishExtra(String dishExtra) {
        this.dishExtra = dishExtra;
    }

    /**
     * Returns a line total, not a unit price: the self price times the count, with at most two
     * decimals and trailing zeros dropped. The decimal separator is forced to '.' so that locales
     * using a comma still print a dot. Examples: 12.5 × 3 = 37.5 gives "37.5", and 3.333 × 3 =
     * 9.999 rounds to "10". A missing price or count gives "0". The dishPrice field written by
     * setDishPrice is not read here.
     */
    public String getDishPrice() {
        //商品售价(自定义属性)dishSelfPrice
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(getDishPriceValue() * getDishCount());
    }

    /**
     * Reads dishSelfPrice only and returns 0.0 when it is null.
     */
    public Double getDishPriceValue() {
        if (dishSelfPrice != null) {
            return dishSelfPrice;
        }
        return 0.0;
    }

    public void setDishPrice(Double dishPrice) {
        this.dishPrice = dishPrice;
    }

    /**
     * An unset count reads as 0, so getDishPrice always has a number to multiply.
     */
    public Integer getDishCount() {
        if (dishCount != null) {
            return dishCount;
        }
        return 0;
    }

    public void setDishCount(int dishCount) {
        this.dishCount = dishCount;
    }

    /**
     * An unset prepareTime reads as 0 and is unboxed to a primitive int.
     */
    public int getPrepareTime() {
        return prepareTime != null ? prepareTime : 0;
    }

    public void setPrepareTime(int prepareTime) {
        this.prepareTime = prepareTime;
    }

    public List<OrderDishItemList> getDishItemList() {
        return dishItemList;
    }

    public void setDishItemList(List<OrderDishItemList> dishItemList) {
        this.dishItemList = dishItemList;
    }

    /**
     * Only a null value triggers the fallback to dishName; an empty string is returned as it is.
     */
    public String getDishRestaurantName() {
        if (dishRestaurantName != null) {
            return dishRestaurantName;
        }
        return dishName;
    }

    public void setDishRestaurantName(String dishRestaurantName) {
        this.dishRestaurantName = dishRestaurantName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isLocalSelected() {
        return localSelected;
    }

    public void setLocalSelected(boolean localSelected) {
        this.localSelected = localSelected;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getRefundDishCount() {
        return refundDishCount;
    }

    public void setRefundDishCount(int refundDishCount) {
        this.refundDishCount = refundDishCount;
    }

    public OrderDishRefundInfo getOrderDishRefundInfo() {
        return orderDishRefundInfo;
    }

    public void setOrderDishRefundInfo(OrderDishRefundInfo orderDishRefundInfo) {
        this.orderDishRefundInfo = orderDishRefundInfo;
    }

    /**
     * Prints the raw fields, so unset values appear as null instead of the defaults the getters
     * substitute.
     */
    @Override
    public String toString() {
        return "OrderDishList{" +
                "id=" + id +
                ", dishName='" + dishName + '\'' +
                ", type='" + type + '\'' +
                ", dishExtra='" + dishExtra + '\'' +
                ", dishPrice=" + dishPrice +
                ", dishSelfPrice=" + dishSelfPrice +
                ", dishCount=" + dishCount +
                ", prepareTime=" + prepareTime +
                ", nickName='" + nickName + '\'' +
                ", dishRestaurantName='" + dishRestaurantName + '\'' +
                ", dishSpecName='" + dishSpecName + '\'' +
                ", localSelected=" + localSelected +
                ", orderDishRefundInfo=" + orderDishRefundInfo +
                ", refundStatus='" + refundStatus + '\'' +
                ", refundDishCount=" + refundDishCount +
                ", dishItemList=" + dishItemList +
                '}';
    }

    /**
     * Refund figures for a single dish line. Its primitive fields are 0 until set, and the status
     * and method are plain int codes that this class does not interpret.
     */
    public static class OrderDishRefundInfo implements Serializable {

        /**
         * 退款商品数量
         */
        private int dishRefundCount;
        /**
         * 退款金额
         */
        private double dishRefundAmount;
        /**
         * 货品退款状态
         */
        private int dishRefundStatus;
        /**
         * 退款方式
         */
        private int dishRefundMethod;

        public int getDishRefundCount() {
            return dishRefundCount;
        }

        public void setDishRefundCount(int dishRefundCount) {
            this.dishRefundCount = dishRefundCount;
        }

        public double getDishRefundAmount() {
            return dishRefundAmount;
        }

        public void setDishRefundAmount(double dishRefundAmount) {
            this.dishRefundAmount = dishRefundAmount;
        }

        public int getDishRefundStatus() {
            return dishRefundStatus;
        }

        public void setDishRefundStatus(int dishRefundStatus) {
            this.dishRefundStatus = dishRefundStatus;
        }

        public int getDishRefundMethod() {
            return dishRefundMethod;
        }

        public void setDishRefundMethod(int dishRefundMethod) {
            this.dishRefundMethod = dishRefundMethod;
        }

        @Override
        public String toString() {
            return "OrderDishRefundInfo{" +
                    "dishRefundCount=" + dishRefundCount +
                    ", dishRefundAmount=" + dishRefundAmount +
                    ", dishRefundStatus=" + dishRefundStatus +
                    ", dishRefundMethod=" + dishRefundMethod +
                    '}';
        }
    }

}
