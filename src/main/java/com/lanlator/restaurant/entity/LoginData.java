/*
 * Holds the data returned for a logged-in user: identity, profile, the restaurant and its
 * sub-restaurants, a push alias, a push server address and heartbeat interval, and an
 * in-restaurant domain and flag. Every member is a plain getter or setter, except
 * getInRestaurantFlag, which falls back to "N". The class is Serializable, so it can be stored or
 * passed as a whole.
 */
package com.lanlator.restaurant.entity;

import com.vbes.util.VbeUtil;

import java.io.Serializable;
import java.util.List;

public class LoginData implements Serializable {
    private String restaurantId;
    /**
     * Two accessor pairs read and write this one field: isNewUser/setNewUser and
     * isIsNewUser/setIsNewUser. A change made through one pair is seen through the other.
     */
    private boolean isNewUser;
    private String avatarUrl;
    private String nickName;
    private String userId;
    private String jpushAlias;
    private String city;
    private String userType;
    private String countryCode;
    /**
     * setSubRestaurants stores the given list as it is, without copying it, so changes made to
     * that list later show through getSubRestaurants.
     */
    private List<RestaurantInfo> subRestaurants;
    /**
     * unionId and openid have getters but no setters in this class.
     */
    private String unionId;
    private String openid;
    private String appLoginReferer;
    private String accessToken;
    private String restaurantType;
    private String pushServerIP;

    private String inRestaurantDomain = "";
    /**
     * Defaults to "N", and the getter also gives "N" when the field is null or empty, so callers
     * always receive a flag value.
     */
    private String inRestaurantFlag = "N";

    /**
     * A Long rather than a long, so it stays null until setPushHeartbeatInterval is called, and
     * callers must handle that before unboxing.
     */
    private Long pushHeartbeatInterval;

    public String getRestaurantType() {
        return restaurantType;
    }

    public void setRestaurantType(String restaurantType) {
        this.restaurantType = restaurantType;
    }

    public String getInRestaurantDomain() {
        return inRestaurantDomain;
    }

    public void setInRestaurantDomain(String inRestaurantDomain) {
        this.inRestaurantDomain = inRestaurantDomain;
    }

    public String getInRestaurantFlag() {
        if (VbeUtil.isNullOrEmpty(inRestaurantFlag))
            return "N";
        return inRestaurantFlag;
    }

    public void setInRestaurantFlag(String inRestaurantFlag) {
        this.inRestaurantFlag = inRestaurantFlag;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJpushAlias() {
        return jpushAlias;
    }

    public void setJpushAlias(String jpushAlias) {
        this.jpushAlias = jpushAlias;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getAppLoginReferer() {
        return appLoginReferer;
    }

    public void setAppLoginReferer(String appLoginReferer) {
        this.appLoginReferer = appLoginReferer;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getPushHeartbeatInterval() {
        return pushHeartbeatInterval;
    }

    public void setPushHeartbeatInterval(Long pushHeartbeatInterval) {
        this.pushHeartbeatInterval = pushHeartbeatInterval;
    }

    public List<RestaurantInfo> getSubRestaurants() {
        return subRestaurants;
    }

    public void setSubRestaurants(List<RestaurantInfo> subRestaurants) {
        this.subRestaurants = subRestaurants;
    }

    public String getPushServerIP() {
        return pushServerIP;
    }

    public void setPushServerIP(String pushServerIP) {
        this.pushServerIP = pushServerIP;
    }
}
