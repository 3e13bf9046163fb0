package com.lanlator.restaurant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One category of the dish management list with its dishes.
 */
public class DishCategory implements Serializable {
    private Category category;
    private String categoryNameEn;
    private List<DishListBean> dishList;

    public Category getCategory() {
        return category;
    }

    public String getCategoryNameEn() {
        return categoryNameEn;
    }

    public List<DishListBean> getDishList() {
        return dishList;
    }

    /**
     * One dish row. The fields are those of DishInfo, but the prices stay text here: the row shows
     * oldDishPrice as it comes, and the ids go straight into request parameters.
     */
    public static class DishListBean implements Serializable {
        private String dishId;
        private String categoryId;
        private String dishName;
        private String dishNameEn;
        private String dishBrief;
        private String dishBriefEn;
        private String dishImgs;
        private String dishRestaurantPrice;
        private String oldDishPrice;
        /**
         * Starts as "" so a dish without a label reads as none rather than null.
         */
        private String pictureLabel = "";
        private String isOnSale = "";

        public String getDishId() {
            return dishId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getDishName() {
            return dishName;
        }

        public String getDishNameEn() {
            return dishNameEn;
        }

        public String getDishBrief() {
            return dishBrief;
        }

        public String getDishBriefEn() {
            return dishBriefEn;
        }

        public String getDishImgs() {
            return dishImgs;
        }

        public String getDishRestaurantPrice() {
            return dishRestaurantPrice;
        }

        public String getOldDishPrice() {
            return oldDishPrice;
        }

        public String getPictureLabel() {
            return pictureLabel;
        }

        public String getIsOnSale() {
            return isOnSale;
        }

        public void setIsOnSale(String isOnSale) {
            this.isOnSale = isOnSale;
        }
    }
}
