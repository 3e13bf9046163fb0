/*
 * Holds one advertisement record as plain mutable state: identifiers, image and link strings,
 * targeting fields such as country code, city and app id, plus display order and banner style.
 * Each getter returns its field unchanged and each setter overwrites it, with no validation or
 * defaults. Unlike the other entity beans in this package, it does not implement Serializable.
 */
package com.lanlator.restaurant.entity;

public class AdEntity{
	/**
	 * Kept as a primitive int, so an ad whose id was never set reads 0 rather than null.
	 */
	private int adId;
	
	private String adCode;
	
	private String adImage;
	
	private String adLink;
	
	private String countryCode;
	
	private String type;
	
	private String city;
	
	/**
	 * The sequence number is a primitive, as is positionId, so both read 0 when never set, and
	 * unset ads tie at 0.
	 */
	private int seq;
	
	private String action;
	
	private String adName;
	
	private int positionId;

	private String appId;
	
	private String bannerStyle;

	public void setAdId(int adId){
		this.adId = adId;
	}
	public int getAdId(){
		return adId;
	}
	public void setAdLink(String adLink){
		this.adLink = adLink;
	}
	public String getAdLink(){
		return adLink;
	}
	public void setAdCode(String adCode){
		this.adCode = adCode;
	}
	public String getAdCode(){
		return adCode;
	}
	public void setAdImage(String adImage){
		this.adImage = adImage;
	}
	public String getAdImage(){
		return adImage;
	}
	public void setCountryCode(String countryCode){
		this.countryCode = countryCode;
	}
	public String getCountryCode(){
		return countryCode;
	}
	public void setCity(String city){
		this.city = city;
	}
	public String getCity(){
		return city;
	}
	public void setSeq(int seq){
		this.seq = seq;
	}
	public int getSeq(){
		return seq;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	public void setAction(String action){
		this.action = action;
	}
	public String getAction(){
		return action;
	}
	public void setAdName(String adName){
		this.adName = adName;
	}
	public String getAdName(){
		return adName;
	}
	public void setPositionId(int positionId){
		this.positionId = positionId;
	}
	public int getPositionId(){
		return positionId;
	}
	public void setAppId(String appId){
		this.appId = appId;
	}
	public String getAppId(){
		return appId;
	}
	public void setBannerStyle(String bannerStyle){
		this.bannerStyle = bannerStyle;
	}
	public String getBannerStyle(){
		return bannerStyle;
	}
}
