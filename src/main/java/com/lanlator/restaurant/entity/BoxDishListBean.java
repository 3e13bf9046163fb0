package com.lanlator.restaurant.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's top dishes: {"dishList":[{"dishName":"..","dishCount":n}]}.
 */
public class BoxDishListBean {
    /**
     * Starts empty so a bean built for "no data" draws an empty chart.
     */
    private List<DishListBean> dishList = new ArrayList<>();

    public List<DishListBean> getDishList() {
        return dishList;
    }

    public static class DishListBean {
        private String dishName;
        private int dishCount;

        public String getDishName() {
            return dishName;
        }

        public int getDishCount() {
            return dishCount;
        }
    }
}
