/*
 * Holds a restaurant's business state: a status string, a dish preparation time with an extra
 * amount, an out-of-business duration paired with a unit string, and a nested ShowText of display
 * strings. Every field is written and read through plain accessors with no cross-field checks, so
 * nothing ties the time values to the status or the unit to the duration. The only getter that
 * changes what it returns is getBusinessStatus, which turns null into an empty string. ShowText is
 * an inner class, so each instance belongs to one enclosing RestaurantState.
 */
package com.lanlator.restaurant.entity;

import android.text.TextUtils;

public class RestaurantState {

    /**
     * Stored as given, null included; read it through getBusinessStatus to get an empty string
     * instead of null.
     */
    private String businessStatus;
    /**
     * Primitive ints default to 0, so an object whose times were never set reports 0 rather than a
     * missing value; no unit is stored for these two times.
     */
    private int dishPrepareTime;
    private int dishPrepareTimeExtra;
    /**
     * Read together with outOfBusinessTimeUnit; nothing here checks that both are set, so a
     * duration can exist alongside a null unit.
     */
    private int outOfBusinessTime;
    private String outOfBusinessTimeUnit;

    /**
     * Null until setShowText is called; getShowText hands back the same instance, so a caller that
     * changes it changes this state.
     */
    private ShowText showText;

    public ShowText getShowText() {
        return showText;
    }

    public void setShowText(ShowText showText) {
        this.showText = showText;
    }

    public String getBusinessStatus() {
        // TextUtils.isEmpty is true for both null and zero length, so either yields "", letting
        // callers use equals or a switch on the result without a null check.
        return TextUtils.isEmpty(businessStatus)? "" : businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public int getDishPrepareTime() {
        return dishPrepareTime;
    }

    public void setDishPrepareTime(int dishPrepareTime) {
        this.dishPrepareTime = dishPrepareTime;
    }

    public int getDishPrepareTimeExtra() {
        return dishPrepareTimeExtra;
    }

    public void setDishPrepareTimeExtra(int dishPrepareTimeExtra) {
        this.dishPrepareTimeExtra = dishPrepareTimeExtra;
    }

    public int getOutOfBusinessTime() {
        return outOfBusinessTime;
    }

    public void setOutOfBusinessTime(int outOfBusinessTime) {
        this.outOfBusinessTime = outOfBusinessTime;
    }

    public String getOutOfBusinessTimeUnit() {
        return outOfBusinessTimeUnit;
    }

    public void setOutOfBusinessTimeUnit(String outOfBusinessTimeUnit) {
        this.outOfBusinessTimeUnit = outOfBusinessTimeUnit;
    }

    /**
     * Non-static, so a new instance needs an enclosing RestaurantState (outer.new ShowText()).
     * Each getter returns its field as stored, with no defaulting, so any text never set comes
     * back null.
     */
    public class ShowText{

        private String businessStatusSetPageTitleText;
        private String busyBusinessNoteText;
        private String busyBusinessSetPageNoteText;
        private String busyBusinessSetPageTitleText;
        private String busyBusinessStatusText;
        private String inBusinessStatusText;
        private String outOfBusinessNoteText;
        private String outOfBusinessSetPageNoteText;
        private String outOfBusinessStatusText;
        private String restCalenderNoteText;
        private String restCalenderPageTitleText;
        private String restCalenderText;

        public String getBusinessStatusSetPageTitleText() {
            return businessStatusSetPageTitleText;
        }

        public void setBusinessStatusSetPageTitleText(String businessStatusSetPageTitleText) {
            this.businessStatusSetPageTitleText = businessStatusSetPageTitleText;
        }

        public String getBusyBusinessNoteText() {
            return busyBusinessNoteText;
        }

        public void setBusyBusinessNoteText(String busyBusinessNoteText) {
            this.busyBusinessNoteText = busyBusinessNoteText;
        }

        public String getBusyBusinessSetPageNoteText() {
            return busyBusinessSetPageNoteText;
        }

        public void setBusyBusinessSetPageNoteText(String busyBusinessSetPageNoteText) {
            this.busyBusinessSetPageNoteText = busyBusinessSetPageNoteText;
        }

        public String getBusyBusinessSetPageTitleText() {
            return busyBusinessSetPageTitleText;
        }

        public void setBusyBusinessSetPageTitleText(String busyBusinessSetPageTitleText) {
            this.busyBusinessSetPageTitleText = busyBusinessSetPageTitleText;
        }

        public String getBusyBusinessStatusText() {
            return busyBusinessStatusText;
        }

        public void setBusyBusinessStatusText(String busyBusinessStatusText) {
            this.busyBusinessStatusText = busyBusinessStatusText;
        }

        public String getInBusinessStatusText() {
            return inBusinessStatusText;
        }

        public void setInBusinessStatusText(String inBusinessStatusText) {
            this.inBusinessStatusText = inBusinessStatusText;
        }

        public String getOutOfBusinessNoteText() {
            return outOfBusinessNoteText;
        }

        public void setOutOfBusinessNoteText(String outOfBusinessNoteText) {
            this.outOfBusinessNoteText = outOfBusinessNoteText;
        }

        public String getOutOfBusinessSetPageNoteText() {
            return outOfBusinessSetPageNoteText;
        }

        public void setOutOfBusinessSetPageNoteText(String outOfBusinessSetPageNoteText) {
            this.outOfBusinessSetPageNoteText = outOfBusinessSetPageNoteText;
        }

        public String getOutOfBusinessStatusText() {
            return outOfBusinessStatusText;
        }

        public void setOutOfBusinessStatusText(String outOfBusinessStatusText) {
            this.outOfBusinessStatusText = outOfBusinessStatusText;
        }

        public String getRestCalenderNoteText() {
            return restCalenderNoteText;
        }

        public void setRestCalenderNoteText(String restCalenderNoteText) {
            this.restCalenderNoteText = restCalenderNoteText;
        }

        public String getRestCalenderPageTitleText() {
            return restCalenderPageTitleText;
        }

        public void setRestCalenderPageTitleText(String restCalenderPageTitleText) {
            this.restCalenderPageTitleText = restCalenderPageTitleText;
        }

        public String getRestCalenderText() {
            return restCalenderText;
        }

        public void setRestCalenderText(String restCalenderText) {
            this.restCalenderText = restCalenderText;
        }
    }
}
