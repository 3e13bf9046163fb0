package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A product group of a voucher (set meal): the group name and its products.
 */
public class VoucherProduct implements Serializable {
    private String groupName;
    private List<ProductDetail> productList;

    public String getGroupName() {
        return groupName;
    }

    public List<ProductDetail> getProductList() {
        return productList;
    }

    /**
     * One product of a group. sku is empty for a product without a spec.
     */
    public static class ProductDetail implements Serializable {
        private String name;
        private String sku;
        private int count;
        private String unit = "";
        private double price;

        public String getName() {
            return name;
        }

        public String getSku() {
            return sku;
        }

        public int getCount() {
            return count;
        }

        public String getUnit() {
            return unit;
        }

        public double getPrice() {
            return price;
        }
    }
}
