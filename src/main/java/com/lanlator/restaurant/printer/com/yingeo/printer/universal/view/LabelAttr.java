/*
 * Lists the label fields an element can show, each with an integer key used for lookup and
 * duplicate checks in the label view and a display caption; ITEM_CUSTOM's key 100 is the threshold
 * from which a type id counts as custom.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.view;

/**
 * 条码属性标识
 */

public enum LabelAttr {
    GOOD_NAME(1,"商品名称"),
    GOOD_CHANDI(2,"产地"),
    GOOD_UNIT(3,"单位"),
    GOOD_SPEC(4,"规格"),
    GOOD_CLASS(5,"等级"),
    GOOD_BAR_CODE(6, "条码"),
    GOOD_SELL_PRICE(7, "零售价"),
    SHOP_NAME(8, "店铺名称"),
    GOOD_MEMBER_PRICE(9, "会员价"),
    GOOD_SUPPLIER(10, "供应商"),
    NUMBER_CARD(11, "号码牌"),
    REMARKS(12, "备注"),
    GOOD_COUNT(13,"数量"),
    GOOD_TOTAL_AMOUNT(14,"总价"),
    CHARGING(15,"加料"),
    ITEM_CUSTOM(100,"自定义1"),
    ;

    int value;
    String mark;
    LabelAttr(int value){
        this.value = value;
    }

    LabelAttr(int value,String mark){
        this.value = value;
        this.mark = mark;
    }

    public int getValue(){
        return this.value;
    }

    public String getMark() {
        return mark;
    }
}
