package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An extra rule of a voucher: a title and its lines.
 */
public class VoucherMoreRules implements Serializable {
    private String name;
    private List<String> values;

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
