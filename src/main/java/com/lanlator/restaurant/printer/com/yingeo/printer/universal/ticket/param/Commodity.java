/*
 * Describes one line item on a ticket: ids, name and number, quantity and prices kept as
 * ready-made strings, member discount text, taste, spec, tax text, an extra charge held both as
 * text and as a nested Commodity, a type and status code, and a list of language strings. Values
 * come in through setters or the four-argument constructor and are read back by whatever builds
 * the ticket; nothing here parses, computes or checks them. make builds a sample item, and clone
 * builds a new item field by field, recursing into the nested charge but sharing the language
 * list.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable but not Cloneable; clone below works anyway because it never calls
 * Object.clone.
 */
public class Commodity implements Serializable {
    /**商品id*/
    private long commodityId;
    /**分类id*/
    private long categoryId;
    /**商品名称*/
    private String name;
    /**商品编号*/
    private String serialNumber;
    /**商品数量*/
    private String count;
    /**商品价格*/
    private String price;
    /**商品总价格*/
    private String totalPrice;
    /**商品会员折扣*/
    private String memberFold;
    /**商品会员优惠金额*/
    private String memberDiscountAmount;
    /***商品口味*/
    private String taste;
    /***商品收取的费用名称和数额*/
    private String charging;
    /***商品收取的费用信息*/
    private Commodity chargingData;
    /**修改类型*/
    private int modityStatus;
    /**商品类型*/
    private int commodityType;
    /**商品规格*/
    private String spec;
    /**商品税种信息*/
    private String taxesInfo;
    /**语言设置*/
    private List<String> languageList;

    /**
     * constructor
     */
    public Commodity() {}

    /**
     * constructor
     * @param name 商品名称
     * @param count 商品数量
     * @param taste 商品口味
     * @param serialNumber 商品编号
     */
    public Commodity(String name, String count, String taste, String serialNumber) {
        // Only these four fields are set; ids stay 0, the two int codes stay 0, and prices, spec,
        // tax text and the language list stay null.
        this.name = name;
        this.count = count;
        this.taste = taste;
        this.serialNumber = serialNumber;
    }

    public long getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(long commodityId) {
        this.commodityId = commodityId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }
    /**
     * 设置商品名称
     * @param name 参数为String类型
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Quantity is text, so values such as "2" or "0.5" are kept exactly as passed and any
     * arithmetic must parse them first.
     */
    public String getCount() {
        return count;
    }
    /**
     * 设置商品数量
     * @param count 参数为String类型
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Price and total price are independent strings; setting one never updates the other, so a
     * caller must keep total consistent with count times price.
     */
    public String getPrice() {
        return price;
    }
    /**
     * 设置商品价格
     * @param price 参数为String类型
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
    /**
     * 设置商品总价
     * @param totalPrice 参数为String类型
     */
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getMemberFold() {
        return memberFold;
    }

    public void setMemberFold(String memberFold) {
        this.memberFold = memberFold;
    }

    public String getMemberDiscountAmount() {
        return memberDiscountAmount;
    }

    public void setMemberDiscountAmount(String memberDiscountAmount) {
        this.memberDiscountAmount = memberDiscountAmount;
    }

    public String getTaste() {
        return taste;
    }
    /**
     * 设置商品口味
     * @param taste 参数为String类型
     */
    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
    /**
     * 设置商品编号
     * @param serialNumber 参数为String类型
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCharging() {
        return charging;
    }
    /**
     * 设置收取的费用名称和费用
     * @param charging 参数为String类型
     */
    public void setCharging(String charging) {
        this.charging = charging;
    }

    /**
     * The nested charge is a full Commodity, so it can carry its own name, count and price, and
     * toString and clone both descend into it.
     */
    public Commodity getChargingData() {
        return chargingData;
    }
    /**
     * 设置收取的费用信息
     * @param chargingData 参数为Commodity类型
     */
    public void setChargingData(Commodity chargingData) {
        this.chargingData = chargingData;
    }

    /**
     * A plain int code with no meaning defined in this class; it is 0 unless set.
     */
    public int getModityStatus() {
        return modityStatus;
    }
    /**
     * 设置修改状态
     * @param modityStatus 参数为int类型
     */
    public void setModityStatus(int modityStatus) {
        this.modityStatus = modityStatus;
    }

    public int getCommodityType() {
        return commodityType;
    }
    /**
     * 设置商品类型
     * @param commodityType 参数为int类型
     */
    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public String getSpec() {
        return spec;
    }
    /**
     * 设置商品规格信息
     * @param spec 参数为String类型
     */
    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getTaxesInfo() {
        return taxesInfo;
    }

    public void setTaxesInfo(String taxesInfo) {
        this.taxesInfo = taxesInfo;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this item,
     * and any clone made from it as well.
     */
    public List<String> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<String> languageList) {
        this.languageList = languageList;
    }

    @Override
    public String toString() {
        // chargingData is printed by calling its own toString, so a nested charge appears inline;
        // languageList is wrapped in single quotes like the string fields.
        return "Commodity{" +
                "commodityId=" + commodityId +
                ", categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", count='" + count + '\'' +
                ", price='" + price + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", memberFold='" + memberFold + '\'' +
                ", memberDiscountAmount='" + memberDiscountAmount + '\'' +
                ", taste='" + taste + '\'' +
                ", charging='" + charging + '\'' +
                ", chargingData=" + chargingData +
                ", modityStatus=" + modityStatus +
                ", commodityType=" + commodityType +
                ", spec='" + spec + '\'' +
                ", taxesInfo='" + taxesInfo + '\'' +
                ", languageList='" + languageList + '\'' +
                '}';
    }

    /**
     * Produces a sample item: name "goods name", count "1", price "3.00" and total "3.00", which
     * matches 1 × 3.00; every other field keeps its default.
     */
    public static Commodity make(){
        Commodity commodity = new Commodity();
        commodity.setName("goods name");
        commodity.setCount("1");
        commodity.setPrice("3.00");
        commodity.setTotalPrice("3.00");
        return commodity;
    }

    /**
     * Builds a new instance and copies each field through its setter, instead of calling
     * super.clone, so no CloneNotSupportedException can arise.
     */
    @Override
    public Commodity clone(){
        Commodity commodity = new Commodity();
        commodity.setCommodityId(getCommodityId());
        commodity.setCategoryId(getCategoryId());
        commodity.setName(getName());
        commodity.setSerialNumber(getSerialNumber());
        commodity.setCount(getCount());
        commodity.setPrice(getPrice());
        commodity.setTotalPrice(getTotalPrice());
        commodity.setMemberFold(getMemberFold());
        commodity.setMemberDiscountAmount(getMemberDiscountAmount());
        commodity.setTaste(getTaste());
        commodity.setCharging(getCharging());
        // The nested charge is cloned too, giving the copy its own instance; the null check ends
        // the recursion when there is no nested charge.
        commodity.setChargingData(getChargingData() == null ? null : getChargingData().clone());
        commodity.setModityStatus(getModityStatus());
        commodity.setCommodityType(getCommodityType());
        commodity.setSpec(getSpec());
        commodity.setTaxesInfo(getTaxesInfo() );
        // The language list is passed by reference, not copied, so the clone and the original hold
        // the same List object.
        commodity.setLanguageList(getLanguageList());

        return commodity;
    }

}
