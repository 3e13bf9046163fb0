/*
 * Carries a single fan count as a string, which reads "0" until it is set.
 */
package com.lanlator.restaurant.entity;

import java.io.Serializable;

public class BoxFansBean implements Serializable{

	public String fansCount = "0";

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	
	
	
	
}
