/*
 * Describes one dish: its category link, names and briefs in two fields, prices, preparation time,
 * images, sale flag and sort weight, plus its spec variants in detailList and its combo sub-items
 * in items. Numbers are kept in boxed fields so they can stay unset. Getters either unbox them,
 * which requires the value to be set, or convert them with a fallback. String variants such as
 * getDishPriceStr let a missing price read as an empty string.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

public class DishInfo implements Serializable {

	private Integer categoryId;
	private String categoryName;
	private String dishName;
	private Double dishPrice;
	/**
	 * Boxed like dishPrice, where null means no former price was set. getOldDishPriceStr reports
	 * that case as "", while getOldDishPrice requires the value to be present.
	 */
	private Double oldDishPrice;
	private Integer prepareTime;
	private String dishBrief;
	private String keywords;
	private String pictureLabel;
	private Integer restaurantId;
	private String type;
	private String dishImgs;
	private String dishThumbs;
	private String isOnSale; //是否在售
	private Double sortWeight; // 排序权重
	private String dishNameEn;
	private String dishBriefEn;

	private Integer dishId;
	private String dishRestaurantPrice; //餐厅价格
	
	/**
	 * Both lists are stored by reference with no default, so they stay null until set. DishDetail
	 * holds the spec variants and DishItem the combo sub-items.
	 */
	private List<DishDetail> detailList; //规格清单
	private List<DishItem> items; //套餐子项清单

	private String inRestaurantPrice = "";
	
	public String getDishNameEn() {
		return dishNameEn;
	}

	public void setDishNameEn(String dishNameEn) {
		this.dishNameEn = dishNameEn;
	}

	public String getDishBriefEn() {
		return dishBriefEn;
	}

	public void setDishBriefEn(String dishBriefEn) {
		this.dishBriefEn = dishBriefEn;
	}

	public String getInRestaurantPrice() {
		return inRestaurantPrice;
	}

	public void setInRestaurantPrice(String inRestaurantPrice) {
		this.inRestaurantPrice = inRestaurantPrice;
	}

	/**
	 * Returns 0 when no category was set, so a dish without a category reads as id 0.
	 */
	public int getCategoryId() {
		if(categoryId!=null)
			return categoryId;
		else
			return 0;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public double getDishPrice() {
		return dishPrice;
	}

	/**
	 * Uses Double.toString, so 12.5 gives "12.5" and 12 gives "12.0", while null gives "".
	 */
	public String getDishPriceStr() {
		if (dishPrice != null)
			return dishPrice.toString();
		else
			return "";
	}

	public void setDishPrice(double dishPrice) {
		this.dishPrice = dishPrice;
	}

	public double getOldDishPrice() {
		return oldDishPrice;
	}
	
	public String getOldDishPriceStr() {
		if (oldDishPrice != null)
			return oldDishPrice.toString();
		else
			return "";
	}


	public void setOldDishPrice(double oldDishPrice) {
		this.oldDishPrice = oldDishPrice;
	}

	/**
	 * The getter returns text while the setter takes an int: 15 reads as "15", and an unset value
	 * reads as "".
	 */
	public String getPrepareTime() {
		if(prepareTime!=null)
			return prepareTime.toString();
		else
			return "";
	}

	public void setPrepareTime(int prepareTime) {
		this.prepareTime = prepareTime;
	}

	public String getDishBrief() {
		return dishBrief;
	}

	public void setDishBrief(String dishBrief) {
		this.dishBrief = dishBrief;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * A null label reads as "", so callers can concatenate it without a null check.
	 */
	public String getPictureLabel() {
		if(pictureLabel!=null)
			return pictureLabel;
		else
			return "";
	}

	public void setPictureLabel(String pictureLabel) {
		this.pictureLabel = pictureLabel;
	}

	/**
	 * getRestaurantId, getDishId and getSortWeight unbox their fields, so each field must be set
	 * before its getter is called.
	 */
	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDishImgs() {
		return dishImgs;
	}

	public void setDishImgs(String dishImgs) {
		this.dishImgs = dishImgs;
	}

	public String getDishThumbs() {
		return dishThumbs;
	}

	public void setDishThumbs(String dishThumbs) {
		this.dishThumbs = dishThumbs;
	}

	public String getIsOnSale() {
		return isOnSale;
	}

	public void setIsOnSale(String isOnSale) {
		this.isOnSale = isOnSale;
	}

	public double getSortWeight() {
		return sortWeight;
	}

	public void setSortWeight(double sortWeight) {
		this.sortWeight = sortWeight;
	}

	public int getDishId() {
		return dishId;
	}

	public void setDishId(int dishId) {
		this.dishId = dishId;
	}

	public List<DishDetail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<DishDetail> detailList) {
		this.detailList = detailList;
	}
	public List<DishItem> getItems() {
		return items;
	}

	public void setItems(List<DishItem> items) {
		this.items = items;
	}
	
	public String getDishRestaurantPrice() {
		return dishRestaurantPrice;
	}

	public void setDishRestaurantPrice(String dishRestaurantPrice) {
		this.dishRestaurantPrice = dishRestaurantPrice;
	}

}
