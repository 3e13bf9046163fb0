/*
 * Groups six monthly counters (delivery, shop, vouchers, good, bad and reserve) as strings with
 * getters and setters, and is Serializable so an instance can be written out whole.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;

public class BoxMonthBean implements Serializable {

	/**
	 * All six counters start at "0", so a bean filled only in part still reports zero, not null,
	 * for the counts it was never given.
	 */
	private String deliveryCount = "0",shopCount="0",vouchersCount="0",goodCount="0",badCount="0",reserveCount="0";

	public String getReserveCount() {
		return reserveCount;
	}

	public void setReserveCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}

	public String getDeliveryCount() {
		return deliveryCount;
	}

	public void setDeliveryCount(String deliveryCount) {
		this.deliveryCount = deliveryCount;
	}

	public String getShopCount() {
		return shopCount;
	}

	public void setShopCount(String shopCount) {
		this.shopCount = shopCount;
	}

	public String getVouchersCount() {
		return vouchersCount;
	}

	public void setVouchersCount(String vouchersCount) {
		this.vouchersCount = vouchersCount;
	}

	public String getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(String goodCount) {
		this.goodCount = goodCount;
	}

	public String getBadCount() {
		return badCount;
	}

	public void setBadCount(String badCount) {
		this.badCount = badCount;
	}

	
	
}
