package com.lanlator.restaurant.entity;

import java.util.List;

/**
 * The handled table bookings. Same shape as DingZuoNew; each booking also has its status
 * ("2" accepted, "3" refused).
 */
public class DingZuoHandle extends UsualData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends DingZuoNew.DataBean {
        private String status = "";

        public String getStatus() {
            return status;
        }
    }
}
