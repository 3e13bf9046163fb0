/*
 * Describes one spec variant of a dish: an id, names, a definition, prices as strings, keywords, a
 * type and an on-sale flag. Most accessors pass fields through unchanged. Two pairs use property
 * names that differ from their fields, and one getter fills in a default.
 */
package com.lanlator.restaurant.entity;

import com.vbes.util.VbeUtil;

import java.io.Serializable;

public class DishDetail implements Serializable {

	private String specId; //规格ID
	private String detailName; //规格名称
	private String detailDefine; //规格定义
	private String dishPrice; //价格
	private String keywords;
	private String dishRestaurantPrice; //餐厅价格
	private String type;
	/**
	 * Starts as an empty string rather than null, so an unset value reads as "".
	 */
	private String inRestaurantPrice = "";
	private String isOnSale = "";
	private String detailNameEn;
	
	
	
	public String getDetailNameEn() {
		return detailNameEn;
	}

	public void setDetailNameEn(String detailNameEn) {
		this.detailNameEn = detailNameEn;
	}

	public String getInRestaurantPrice() {
		return inRestaurantPrice;
	}

	public void setInRestaurantPrice(String inRestaurantPrice) {
		this.inRestaurantPrice = inRestaurantPrice;
	}

	/**
	 * A null or empty isOnSale, as judged by VbeUtil.isNullOrEmpty, reads as "Y". Since the field
	 * starts empty, a new detail reports on sale until it is set otherwise.
	 */
	public String getIsOnSale() {
		if(VbeUtil.isNullOrEmpty(isOnSale))
			return "Y";
		else 
			return isOnSale;
	}

	public void setIsOnSale(String isOnSale) {
		this.isOnSale = isOnSale;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	/**
	 * Exposes detailName under the property name name, and getPrice below exposes dishPrice as
	 * price. Bean-based mapping therefore sees name and price, not the field names.
	 */
	public String getName() {
		return detailName;
	}

	public void setName(String detailName) {
		this.detailName = detailName;
	}

	public String getPrice() {
		return dishPrice;
	}

	public void setPrice(String dishPrice) {
		this.dishPrice = dishPrice;
	}

	public String getDishRestaurantPrice() {
		return dishRestaurantPrice;
	}

	public void setDishRestaurantPrice(String dishRestaurantPrice) {
		this.dishRestaurantPrice = dishRestaurantPrice;
	}

	public String getDetailDefine() {
		return detailDefine;
	}

	public void setDetailDefine(String detailDefine) {
		this.detailDefine = detailDefine;
	}

	

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
