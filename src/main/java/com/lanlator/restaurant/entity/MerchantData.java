package com.lanlator.restaurant.entity;

/**
 * A restaurant the admin can switch to: its id and name.
 */
public class MerchantData {
    private String restaurantId;
    private String restaurantName;

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }
}
