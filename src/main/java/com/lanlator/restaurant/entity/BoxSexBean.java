package com.lanlator.restaurant.entity;

/**
 * The dashboard's customer gender counts, as numeric strings.
 */
public class BoxSexBean {
    /**
     * Start as "0" so an unset count reads as zero, not null.
     */
    private String maleCount = "0";
    private String femaleCount = "0";

    public String getMaleCount() {
        return maleCount;
    }

    public String getFemaleCount() {
        return femaleCount;
    }
}
