/*
 * Label commodity parameters: Commodity plus shop name, unit, barcode, supplier, member price,
 * card number and remarks. Several getters give label names to Commodity values, so label code
 * reads every field through this class.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

/**
 * 标签商品参数 (LabelParam.make). A Commodity with the label's extra fields: name, count, price,
 * total, spec and charging are the Commodity ones.
 */
public class CommodityParam extends Commodity {

    private String shopName;
    private String unit;
    private String barcode;
    private String supplier;
    private String memberPrice;
    private String numberCard;
    private String remarks;

    public String getShopName() {
        return shopName;
    }

    public String getCommodityName() {
        return getName();
    }

    public String getUnit() {
        return unit;
    }

    public String getSpecification() {
        return getSpec();
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSupplier() {
        return supplier;
    }

    /**
     * Reads the same value as getPrice(); no separate sell price is stored.
     */
    public String getSellPrice() {
        return getPrice();
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    /**
     * Returns Commodity's getTotalPrice() as given; nothing is computed here from count and price.
     */
    public String getTotalAmount() {
        return getTotalPrice();
    }

    public String getNumberCard() {
        return numberCard;
    }

    public String getRemarks() {
        return remarks;
    }
}
