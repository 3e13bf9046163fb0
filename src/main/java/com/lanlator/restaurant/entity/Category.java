/*
 * Describes a menu category: ids, names in two fields, a sort value, a status and a dish count,
 * held in boxed Integer fields behind int getters.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;

public class Category implements Serializable {
	private Integer categoryId;
	private Integer restaurantId;
	private String categoryNameEn;
	private String categoryName;
	private Integer seqN;
	private String status;
	private Integer dishCount;

	/**
	 * Unboxes restaurantId, so it must be set before this call. The same precondition holds for
	 * getCategoryId.
	 */
	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryNameEn() {
		return categoryNameEn;
	}

	public void setCategoryNameEn(String categoryNameEn) {
		this.categoryNameEn = categoryNameEn;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Falls back to 1 when no sequence was set.
	 */
	public int getSeqN() {
		if (seqN != null)
			return seqN;
		else
			return 1;
	}

	public void setSeqN(int seqN) {
		this.seqN = seqN;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// For id 3 and name Soup this gives category:id=3,name=Soup, and unset fields print as
		// null.
		return "category:id=" + categoryId + ",name=" + categoryName;
	}

	/**
	 * Returns 0 instead of null when the count was never set.
	 */
	public Integer getDishCount() {
		if(dishCount!=null)
			return dishCount;
		else
			return 0;
	}

	public void setDishCount(Integer dishCount) {
		this.dishCount = dishCount;
	}

}
