/*
 * Describes one option group of a dish, such as a size or a topping choice, and the options inside
 * it as nested ItemList entries. How many options may be picked is kept as a string in either
 * maxNumber or minNumber. setMaxNumber chooses the field, and getType, isMax and getMaxNumber
 * later read the mode back from whichever one is filled. Whether the group is required and whether
 * it carries prices are kept as "Y"/"N" style strings rather than booleans.
 */
package com.lanlator.restaurant.entity;

import com.lanlator.restaurant.util.Enumm;
import com.vbes.util.VbeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DishItem implements Serializable{

    private String itemType;                //菜品属性名
    private String itemTypeEn;

    /**
     * Filled only through setItemList, which copies the caller's list, so it stays null until that
     * setter runs.
     */
    private List<ItemList> itemList;
    /**
     * "N" by default, so a new group is not required until it is set otherwise.
     */
    private String isMandatory = "N";       //是否必填
    /**
     * At most one of maxNumber and minNumber holds a value after setMaxNumber, because the other
     * is cleared to "".
     */
    private String maxNumber = "";
    private String minNumber = "";
    private String havePrice = "";
    private int chooseType = 1;
    /**
     * Kept as a raw string; getChooseType turns it into an int through Enumm each time it is read.
     */
    private String optionSelectType = "selectMax";//单选，多选

    public String getItemTypeEn() {
        return itemTypeEn;
    }

    public void setItemTypeEn(String itemTypeEn) {
        this.itemTypeEn = itemTypeEn;
    }

    public String getHasPrice() {
        return havePrice;
    }
    /**
     * True only when the stored flag is exactly "Y"; an unset flag or any other text gives false.
     */
    public boolean priceHas(){
        return !VbeUtil.isNullOrEmpty(getHasPrice())  && getHasPrice().equals("Y");
    }

    public void setHasPrice(String havePrice) {
        this.havePrice = havePrice;
    }


    /**
     * Returns minNumber when it is set and maxNumber otherwise, capped at the number of options.
     * With maxNumber "5" and three options it returns "3". A non-numeric value makes
     * Integer.parseInt throw NumberFormatException here.
     */
    public String getMaxNumber() {
        String number;
        if (!VbeUtil.isNullOrEmpty(minNumber))
            number = minNumber;
        else
            number = maxNumber;
        if (VbeUtil.isNullOrEmpty(number))
            return "";

        // The cap is skipped when there are no options, so the stored number is returned as it is.
        if (itemList != null && itemList.size()>0){
            if (Integer.parseInt(number)>itemList.size())
                return "" + itemList.size();
        }
        return number;
    }

    /**
     * Reads maxNumber only, so after setMaxNumber(false, n) it returns -1. An empty or non-numeric
     * value also returns -1 instead of throwing.
     */
    public int getMaxNumberInt() {
        try {
            return Integer.parseInt(maxNumber);
        }catch (Exception e){
            return -1;
        }
    }
    public int getChooseType(){
        return Enumm.getChooseType(optionSelectType);
    }

    /**
     * Gives 1 when the count sits in minNumber and 0 when it sits in maxNumber or neither is set;
     * isMax gives the same answer as a boolean.
     */
    public int getType(){
        if (!VbeUtil.isNullOrEmpty(minNumber))
            return 1;
        return 0;
    }
    public boolean isMax(){
        if (!VbeUtil.isNullOrEmpty(minNumber))
            return false;
        return true;
    }

    public void setChooseType(String type) {
        optionSelectType = type;
    }

    /**
     * The count goes into maxNumber when isMax is true and into minNumber otherwise, and the other
     * field is cleared, so the mode reported later matches the last call.
     */
    public void setMaxNumber(boolean isMax,String maxNumber) {
        if (isMax){
            minNumber = "";
            this.maxNumber = maxNumber;
        }else{
            this.maxNumber = "";
            minNumber = maxNumber;
        }
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getName() {
        return itemType;
    }

    public void setName(String itemType) {
        this.itemType = itemType;
    }

    public List<ItemList> getItemList() {
        return itemList;
    }

    /**
     * Keeps its own ArrayList copy, so later changes to the caller's list do not reach this group.
     * A null argument makes addAll throw NullPointerException. getItemList hands out this internal
     * list itself, not a copy.
     */
    public void setItemList(List<ItemList> itemList) {
        this.itemList = new ArrayList<>();
        this.itemList.addAll(itemList);
    }


    /**
     * One selectable option: its names, its two prices, an on-sale flag and an id. Every
     * constructor starts it as on sale ("Y").
     */
    public static class ItemList implements Serializable {
        private String itemName;
        private String itemNameEn;
        private String itemPrice = "";
        private String itemRestaurantPrice = "";
        private String isOnSale = "Y";
        private String itemId = "";
        private String inRestaurantPrice = "";

        public ItemList(){
            this.itemName = "";
            this.itemNameEn = "";
            this.itemPrice = "";
            this.itemRestaurantPrice = "";
            this.isOnSale = "Y";
            this.inRestaurantPrice = "";
        }

        public ItemList(String itemName,String itemNameEn){
            this.itemName = itemName;
            this.itemNameEn = itemNameEn;
            this.itemPrice = "";
            this.itemRestaurantPrice = "";
            this.isOnSale = "Y";
            this.inRestaurantPrice = "";
        }
        public ItemList(String itemName,String itemNameEn,String price){
            this.itemName = itemName;
            this.itemNameEn = itemNameEn;
            this.itemPrice = price;
            this.itemRestaurantPrice = "";
            this.isOnSale = "Y";
            this.inRestaurantPrice = "";
        }
        /**
         * The third argument is stored in itemRestaurantPrice and the fourth in itemPrice, so
         * callers must pass them in that order.
         */
        public ItemList(String itemName,String itemNameEn,String price,String restuarantPrice){
            this.itemName = itemName;
            this.itemNameEn = itemNameEn;
            this.itemPrice = restuarantPrice;
            this.itemRestaurantPrice = price;
            this.isOnSale = "Y";
            this.inRestaurantPrice = "";

        }
        /**
         * Prices are stored as in the four-argument constructor; the fifth argument goes to
         * inRestaurantPrice.
         */
        public ItemList(String itemName,String itemNameEn,String price,String restuarantPrice,String priceInRestaurant){
            this.itemName = itemName;
            this.itemNameEn = itemNameEn;
            this.itemPrice = restuarantPrice;
            this.itemRestaurantPrice = price;
            this.isOnSale = "Y";
            this.inRestaurantPrice = priceInRestaurant;

        }


        public String getItemNameEn() {
            return itemNameEn;
        }

        public void setItemNameEn(String itemNameEn) {
            this.itemNameEn = itemNameEn;
        }

        public String getInRestaurantPrice() {
            return inRestaurantPrice;
        }

        public void setInRestaurantPrice(String inRestaurantPrice) {
            this.inRestaurantPrice = inRestaurantPrice;
        }

        /**
         * An unset value is returned as "", so callers never get null from this getter.
         */
        public String getItemRestaurantPrice() {
            if (VbeUtil.isNullOrEmpty(itemRestaurantPrice))
                return "";
            return itemRestaurantPrice;
        }
        /**
         * True when either of the two prices is filled; inRestaurantPrice is not checked.
         */
        public boolean hasPrice(){
            return !VbeUtil.isNullOrEmpty(getItemRestaurantPrice()) || !VbeUtil.isNullOrEmpty(getItemPrice());

        }

        public void setItemRestaurantPrice(String itemRestaurantPrice) {
            this.itemRestaurantPrice = itemRestaurantPrice;
        }


        /**
         * Falls back to "Y" when the flag is unset, so an option counts as on sale unless it is
         * set otherwise.
         */
        public String getIsOnSale() {
            if (VbeUtil.isNullOrEmpty(isOnSale))
                return "Y";
            return isOnSale;
        }

        public void setIsOnSale(String isOnSale) {
            this.isOnSale = isOnSale;
        }



        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(String itemPrice) {
            this.itemPrice = itemPrice;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

    }
}
