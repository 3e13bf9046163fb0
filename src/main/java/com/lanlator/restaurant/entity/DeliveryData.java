package com.lanlator.restaurant.entity;

/**
 * One rider in the assign-rider list. isOnline is "Y" or "N"; a few special userId values
 * (all, lalaMove, FlashEx, KinShun, milkRun) stand for third-party couriers.
 */
public class DeliveryData {
    private String userId;
    private String name;
    private String mobile;
    private String belongToName;
    private String isOnline;
    private String workStatus;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBelongToName() {
        return belongToName;
    }

    /**
     * Null reads as "N", so an unknown state shows the rider offline.
     */
    public String getIsOnline() {
        return isOnline == null ? "N" : isOnline;
    }

    public String getWorkStatus() {
        return workStatus;
    }
}
