/*
 * Describes one restaurant as a Serializable bean: identity, names in two languages, location as
 * lng/lat strings, sales counts, flags held as ints or strings, a promotion, weekly business hours
 * and an expected preparation time. Nested types carry the structured parts: PromotionDTO with its
 * ContentDTO tiers, Business with its Times ranges, and DeliveryTime. A few getters replace
 * missing values, giving an empty string for the status and warning switch and 0 for the id. Most
 * getters return fields as stored. Several accessor names differ from the fields they touch, so
 * read the body before relying on a name.
 */
package com.lanlator.restaurant.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestaurantInfo implements Serializable {

    /**
     * Boxed so the id can be absent. getRestaurantId turns null into 0, and setRestaurantId takes
     * an int, so once it has been set it is never null again.
     */
    private Integer restaurantId;
    /**
     * Boxed and returned as stored, so getOwerId gives null until setOwerId has been called with
     * an int.
     */
    private Integer owerId;
    private String restaurantName;
    private String restaurantNameEn;
    private String address;
    private int regionId;
    private String imgBrand;
    /**
     * Starts at "5.0", so a restaurant that has not yet been given a rating still shows a value;
     * setRating may replace it with any string, including null.
     */
    private String rating = "5.0";
    /**
     * Read and written through getminOrderAmount and setminOrderAmount, spelled as they stand.
     */
    private String minOrderAmount;
    /**
     * Coordinates are held as text; nothing in this class parses or range-checks lng or lat.
     */
    private String lng;
    private String lat;
    private String inBusiness;//餐馆状态
    /**
     * 平台服务许可
     */
    private String platformAllowService;
    private int sortWeight;
    private int monthSaleNumber;//月销量
    private int totalSaleNumber;//总销量
    private String registrationTime;
    private int canReserve;//是否可预约
    /**
     * Written by setContactNoNew and read by getContactNoNew, and it starts as an empty string
     * rather than null.
     */
    private String contactNo = "";
    /**
     * Written by setContactNo and read by getContactNo, and it stays null until it is set.
     */
    private String contactNoNew;
    private String deliveryTimeExpect = "10";//默认10分钟
    private int canEnjoyInRestaurant;//是否可店内就餐
    private String area;//区域
    private String haveConsumeTax;//餐馆是否含消费税
    private String businessStatus;//餐馆状态
    private String outOfBusinessWarnSwitch;//是否显示此提示
    private String outOfBusinessWarnText;//提示文字

    /**
     * Each Business entry covers a span of weekdays with its own list of opening ranges.
     */
    private List<Business> businessTimes;
    /**
     * Holds the same text as the name of the businessTimeDesc field below.
     */
    public static final String BUSINESS_TIME_DESC = "businessTimeDesc";
    private String businessTimeDesc;
    private String restaurantDesc;
    private String restaurantDescEn;
    private String businessMode;//商家配送方式
    /**
     * Starts at 0 and only changes through setPrintTimes.
     */
    private int printTimes = 0;//订单打印次数
    private PromotionDTO promotion;//餐厅满减
    /**
     * Holds an instance of the inner class DeliveryTime, which can only be created with an
     * enclosing RestaurantInfo.
     */
    private DeliveryTime deliveryTime;//预计出餐时间


    /**
     * Maps the shorter RestWarn name onto outOfBusinessWarnText. A null value is returned as it
     * is, unlike getRestWarnSwitch.
     */
    public String getRestWarnText() {
        return outOfBusinessWarnText;
    }

    public void setRestWarnText(String outOfBusinessWarnText) {
        this.outOfBusinessWarnText = outOfBusinessWarnText;
    }

    /**
     * TextUtils.isEmpty covers both null and an empty string, so a switch that was never set comes
     * back as an empty string and callers need no null check.
     */
    public String getRestWarnSwitch() {
        return TextUtils.isEmpty(outOfBusinessWarnSwitch) ? "" : outOfBusinessWarnSwitch;
    }

    public void setRestWarnSwitch(String outOfBusinessWarnSwitch) {
        this.outOfBusinessWarnSwitch = outOfBusinessWarnSwitch;
    }

    /**
     * Same normalisation as getRestWarnSwitch: a null or empty status becomes an empty string.
     */
    public String getBusinessStatus() {
        return TextUtils.isEmpty(businessStatus) ? "" : businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    /**
     * Returns the stored count, which is 0 unless setPrintTimes has changed it.
     */
    public int getPrintTimes() {
        int tmpTimes = 0;
        try {
            tmpTimes = printTimes;
        } catch (Exception e) {
            tmpTimes = 0;
        }
        return tmpTimes;
    }

    public void setPrintTimes(int printTimes) {
        this.printTimes = printTimes;
    }

    public String getDeliveryTimeExpect() {
        return deliveryTimeExpect;
    }

    public void setDeliveryTimeExpect(String deliveryTimeExpect) {
        this.deliveryTimeExpect = deliveryTimeExpect;
    }

    /**
     * The restaurant's promotion: category, description, promoter id and name, type, and a list of
     * ContentDTO tiers. Every accessor reads or writes its field directly, so content stays null
     * until setContent is called.
     */
    public static class PromotionDTO implements Serializable {

        private String category;
        private String desc;
        private Integer promoter;
        private String promoterName;
        private String type;
        private List<ContentDTO> content;

        public String getPromoterName() {
            return promoterName;
        }

        public void setPromoterName(String promoterName) {
            this.promoterName = promoterName;
        }

        public Integer getPromoter() {
            return promoter;
        }

        public void setPromoter(Integer promoter) {
            this.promoter = promoter;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<ContentDTO> getContent() {
            return content;
        }

        public void setContent(List<ContentDTO> content) {
            this.content = content;
        }

        /**
         * One promotion tier. minTarget is boxed and may be null, and discount is kept as text
         * without parsing.
         */
        public static class ContentDTO implements Serializable {

            private Integer minTarget;
            private String discount;
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public Integer getMinTarget() {
                return minTarget;
            }

            public void setMinTarget(Integer minTarget) {
                this.minTarget = minTarget;
            }
        }
    }

    /**
     * Null-safe: a freshly constructed RestaurantInfo returns 0 here until setRestaurantId runs.
     */
    public Integer getRestaurantId() {
        if (restaurantId != null) {
            return restaurantId;
        }
        return 0;
    }

    public PromotionDTO getPromotion() {
        return promotion;
    }

    public void setPromotion(PromotionDTO promotion) {
        this.promotion = promotion;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public Integer getOwerId() {
        return owerId;
    }

    public void setOwerId(int owerId) {
        this.owerId = owerId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantNameEn() {
        return restaurantNameEn;
    }

    public void setRestaurantNameEn(String restaurantNameEn) {
        this.restaurantNameEn = restaurantNameEn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public String getImgBrand() {
        return imgBrand;
    }

    public void setImgBrand(String imgBrand) {
        this.imgBrand = imgBrand;
    }

    public String getminOrderAmount() {
        return minOrderAmount;
    }

    public void setminOrderAmount(String minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getInBusiness() {
        return inBusiness;
    }

    public void setInBusiness(String inBusiness) {
        this.inBusiness = inBusiness;
    }

    public String getPlatformAllowService() {
        return platformAllowService;
    }

    public void setPlatformAllowService(String platformAllowService) {
        this.platformAllowService = platformAllowService;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public int getMonthSaleNumber() {
        return monthSaleNumber;
    }

    public void setMonthSaleNumber(int monthSaleNumber) {
        this.monthSaleNumber = monthSaleNumber;
    }

    public int getTotalSaleNumber() {
        return totalSaleNumber;
    }

    public void setTotalSaleNumber(int totalSaleNumber) {
        this.totalSaleNumber = totalSaleNumber;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public int getCanReserve() {
        return canReserve;
    }

    public void setCanReserve(int canReserve) {
        this.canReserve = canReserve;
    }

    public int getCanEnjoyInRestaurant() {
        return canEnjoyInRestaurant;
    }

    public void setCanEnjoyInRestaurant(int canEnjoyInRestaurant) {
        this.canEnjoyInRestaurant = canEnjoyInRestaurant;
    }

    /**
     * Reads the contactNo field, not contactNoNew.
     */
    public String getContactNoNew() {
        return contactNo;
    }

    public void setContactNoNew(String contactNo) {
        this.contactNo = contactNo;
    }

    /**
     * Reads contactNoNew, the same field that setContactNo writes, so a value stored with
     * setContactNo comes back from getContactNo.
     */
    public String getContactNo() {
        return contactNoNew;
    }

    public void setContactNo(String contactNoNew) {
        this.contactNoNew = contactNoNew;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getHaveConsumeTax() {
        return haveConsumeTax;
    }

    public void setHaveConsumeTax(String haveConsumeTax) {
        this.haveConsumeTax = haveConsumeTax;
    }

    public String getRestaurantDesc() {
        return restaurantDesc;
    }

    public void setRestaurantDesc(String restaurantDesc) {
        this.restaurantDesc = restaurantDesc;
    }

    public String getRestaurantDescEn() {
        return restaurantDescEn;
    }

    public void setRestaurantDescEn(String restaurantDescEn) {
        this.restaurantDescEn = restaurantDescEn;
    }

    public List<Business> getBusinessTimes() {
        return businessTimes;
    }

    public void setBusinessTimes(List<Business> businessTimes) {
        this.businessTimes = businessTimes;
    }

    public String getBusinessTimeDesc() {
        return businessTimeDesc;
    }

    public void setBusinessTimeDesc(String businessTimeDesc) {
        this.businessTimeDesc = businessTimeDesc;
    }

    public String getBusinessMode() {
        return businessMode;
    }

    public void setBusinessMode(String businessMode) {
        this.businessMode = businessMode;
    }


    /**
     * Prints the raw fields, so nulls show as null rather than the defaults some getters
     * substitute. inBusiness, both outOfBusinessWarn fields and deliveryTime are not included.
     */
    @Override
    public String toString() {
        return "RestaurantInfo{" +
                "restaurantId=" + restaurantId +
                ", owerId=" + owerId +
                ", restaurantName='" + restaurantName + '\'' +
                ", restaurantNameEn='" + restaurantNameEn + '\'' +
                ", address='" + address + '\'' +
                ", regionId=" + regionId +
                ", imgBrand='" + imgBrand + '\'' +
                ", minOrderAmount='" + minOrderAmount + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", businessStatus='" + businessStatus + '\'' +
                ", platformAllowService='" + platformAllowService + '\'' +
                ", sortWeight=" + sortWeight +
                ", monthSaleNumber=" + monthSaleNumber +
                ", totalSaleNumber=" + totalSaleNumber +
                ", registrationTime='" + registrationTime + '\'' +
                ", canReserve=" + canReserve +
                ", canEnjoyInRestaurant=" + canEnjoyInRestaurant +
                ", contactNo='" + contactNo + '\'' +
                ", contactNoNew='" + contactNoNew + '\'' +
                ", deliveryTimeExpect='" + deliveryTimeExpect + '\'' +
                ", area='" + area + '\'' +
                ", haveConsumeTax='" + haveConsumeTax + '\'' +
                ", businessTimes=" + businessTimes +
                ", businessTimeDesc='" + businessTimeDesc + '\'' +
                ", restaurantDesc='" + restaurantDesc + '\'' +
                ", restaurantDescEn='" + restaurantDescEn + '\'' +
                ", rating='" + rating + '\'' +
                ", businessMode='" + businessMode + '\'' +
                ", promotion=" + promotion +
                ", printTimes=" + printTimes +
                '}';
    }

    /**
     * Opening hours for a run of weekdays from dayOfWeekFrom to dayOfWeekTo, both kept as strings.
     * It holds zero or more Times ranges, in the order they were added.
     */
    public static class Business implements Serializable {
        private String dayOfWeekFrom;//开始星期
        private String dayOfWeekTo;//结束星期

        /**
         * Starts as an empty ArrayList; getSize, addTimes and getTimes(int) still work if the list
         * is null.
         */
        private List<Times> times = new ArrayList<>();

        public String getDayOfWeekFrom() {
            return dayOfWeekFrom;
        }

        public void setDayOfWeekFrom(String dayOfWeekFrom) {
            this.dayOfWeekFrom = dayOfWeekFrom;
        }

        public String getDayOfWeekTo() {
            return dayOfWeekTo;
        }

        public void setDayOfWeekTo(String dayOfWeekTo) {
            this.dayOfWeekTo = dayOfWeekTo;
        }

        /**
         * Returns the number of ranges, or 0 when the list is null.
         */
        public int getSize() {
            if (times != null) {
                return times.size();
            } else {
                return 0;
            }
        }

        /**
         * Recreates the list if it is null so that appending does not throw; the argument is added
         * even if it is null.
         */
        public void addTimes(Times times) {
            if (this.times == null) {
                this.times = new ArrayList<>();
            }

            this.times.add(times);
        }

        public List<Times> getTimes() {
            return times;
        }

        /**
         * True when a range exists at index 0. An empty or null list gives false, and so does a
         * null first element.
         */
        public boolean isValidTime() {
            return getTimes(0) != null;
        }

        /**
         * Bounds-checked lookup that returns null instead of throwing when the list is null or the
         * index is past the end. For example, index 2 on a two-item list gives null.
         */
        public Times getTimes(int index) {

            if (this.times != null && index < this.times.size()) {
                return this.times.get(index);
            }

            return null;
        }

        /**
         * One opening range kept in two forms: display strings, and hhmm integers built by the
         * two-argument setters.
         */
        public static class Times implements Serializable {
            private String startTime;//开始时间,字符串格式
            /**
             * Encoded as hour*100+minute, and null until setStartTimeInt runs.
             */
            private Integer startTimeInt;
            private String endTime;//结束时间,字符串格式
            private Integer endTimeInt;

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public Integer getStartTimeInt() {
                return startTimeInt;
            }

            /**
             * With minute in 0–59, integer order matches clock order within a day. For example,
             * 9:30 becomes 930, which is below 2105 for 21:05.
             */
            public void setStartTimeInt(int hour, int minute) {
                this.startTimeInt = hour * 100 + minute;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public Integer getEndTimeInt() {
                return endTimeInt;
            }

            /**
             * Uses the same hour*100+minute encoding as setStartTimeInt, so 23:59 gives 2359.
             */
            public void setEndTimeInt(int hour, int minute) {
                this.endTimeInt = hour * 100 + minute;
            }

            @Override
            public String toString() {
                return "startTime=" + startTime + "\n"
                        + "startTimeInt=" + startTimeInt + "\n"
                        + "endTime=" + endTime + "\n"
                        + "endTimeInt=" + endTimeInt;
            }
        }
    }

    public DeliveryTime getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing RestaurantInfo instance. It
     * holds only dishPrepareTime, kept as a string.
     */
    public class DeliveryTime implements Serializable {

        public String getDishPrepareTime() {
            return dishPrepareTime;
        }

        public void setDishPrepareTime(String dishPrepareTime) {
            this.dishPrepareTime = dishPrepareTime;
        }

        private String dishPrepareTime;
    }

    public void setDeliveryTime(DeliveryTime deliveryTime) {
        this.deliveryTime = deliveryTime;
    }
}
