/*
 * Reply of the pending table bookings request: the reply code from UsualData and a list with one
 * DataBean per booking. DingZuoHandle.DataBean extends this DataBean to add the booking status.
 */
package com.lanlator.restaurant.entity;

import java.util.List;

/**
 * The pending table bookings: the reply code and one DataBean per booking.
 */
public class DingZuoNew extends UsualData {
    /**
     * Has no initial value, so getData() returns null when no list is set.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One booking.
     */
    public static class DataBean {
        private String id;
        private String restaurantName;
        private String dinnerTime;
        private String reservationPerson;
        private String mobile;
        /**
         * Kept as text, like dinnerTime; nothing here parses or checks it.
         */
        private String numberOfDiners;
        private String remark;
        private String avatarUrl;

        public String getId() {
            return id;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public String getDinnerTime() {
            return dinnerTime;
        }

        public String getReservationPerson() {
            return reservationPerson;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNumberOfDiners() {
            return numberOfDiners;
        }

        public String getRemark() {
            return remark;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
