package com.lanlator.restaurant.entity;

/**
 * A dish tag offered on the dish screens.
 */
public class DishTags {
    private String name;

    public String getName() {
        return name;
    }
}
