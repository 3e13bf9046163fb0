package com.lanlator.restaurant.entity;

import java.io.Serializable;

/**
 * One item of a dish or of a seckill order: name, count and prices. The same bean is known as
 * adapter.OrderDishItemList, which extends this class.
 */
public class OrderDishItemList implements Serializable {
    private String itemName;
    private Integer itemCount;
    private String itemPrice;
    private Double itemAmount;
    private Double dishPriceValue;
    private Double totalAmount;

    public String getItemName() {
        return itemName;
    }

    /**
     * A null count reads as 0.
     */
    public Integer getItemCount() {
        return itemCount == null ? 0 : itemCount;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    /**
     * A null amount reads as 0.
     */
    public Double getItemAmount() {
        return itemAmount == null ? 0.0 : itemAmount;
    }

    /**
     * A null unit price reads as 0.
     */
    public Double getDishPriceValue() {
        return dishPriceValue == null ? 0.0 : dishPriceValue;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }
}
