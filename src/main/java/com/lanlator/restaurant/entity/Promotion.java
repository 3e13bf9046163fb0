package com.lanlator.restaurant.entity;

import java.io.Serializable;

/**
 * One promotion applied to an order: its name and the discount as display text.
 */
public class Promotion implements Serializable {
    private String promotionName;
    private String promotionAmountStr;

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionAmountStr() {
        return promotionAmountStr;
    }
}
