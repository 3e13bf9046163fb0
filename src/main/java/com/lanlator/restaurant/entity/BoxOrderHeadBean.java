/*
 * Holds order head figures as strings: three stage counts, two averages and a daily profit, each
 * read and written through a getter and setter pair.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;

public class BoxOrderHeadBean implements Serializable {

	/**
	 * Every field starts at "0", so unset values read as zero text. No numeric type is kept, so
	 * callers doing arithmetic must parse these values themselves.
	 */
	private String waitRestaurantCount = "0", cookStartCount = "0",
			dishPickedCount = "0",orderAvg = "0",prepareAvg = "0",dailyProfit = "0";

	

	public String getDailyProfit() {
		return dailyProfit;
	}

	public void setDailyProfit(String dailyProfit) {
		this.dailyProfit = dailyProfit;
	}

	public String getOrderAvg() {
		return orderAvg;
	}

	public void setOrderAvg(String orderAvg) {
		this.orderAvg = orderAvg;
	}

	public String getPrepareAvg() {
		return prepareAvg;
	}

	public void setPrepareAvg(String prepareAvg) {
		this.prepareAvg = prepareAvg;
	}

	public String getWaitRestaurantCount() {
		return waitRestaurantCount;
	}

	public void setWaitRestaurantCount(String waitRestaurantCount) {
		this.waitRestaurantCount = waitRestaurantCount;
	}

	public String getCookStartCount() {
		return cookStartCount;
	}

	public void setCookStartCount(String cookStartCount) {
		this.cookStartCount = cookStartCount;
	}

	public String getDishPickedCount() {
		return dishPickedCount;
	}

	public void setDishPickedCount(String dishPickedCount) {
		this.dishPickedCount = dishPickedCount;
	}

}
