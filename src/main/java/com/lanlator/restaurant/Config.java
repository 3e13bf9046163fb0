/*
 * Central static configuration for the restaurant app: preference keys, API path fragments, region
 * flags and small helpers. getServerUrl and NETTY_HOST read their address from Prefs on every call
 * and fall back to built-in values. URL_LOGIN and URL_WXLOGIN are different: they are fixed when
 * the class is first loaded. Other helpers read the stored user type, country code and language,
 * keep two shared order-count holders created on demand, format prices and image URLs, and compare
 * "yyyy-MM-dd HH:mm" timestamps against the current minute. The keyboard helpers read the window
 * of App.getActivity(), so they need a current activity.
 */
package com.lanlator.restaurant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.util.MyLog;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Config {

    public static String aliHttp = "https://img.example/";
    public static final String inRestaurantDomain = "inRestaurantDomain";
    /**
     * URL_LOGIN and URL_WXLOGIN are built once when Config is first loaded, so a SERVER_URL stored
     * afterwards does not change them, whereas URL_REST() reads the address on every call.
     */
    public static final String URL_LOGIN = getServerUrl() + "declogin/api/restaurant/login";

    public static final String URL_WXLOGIN = getServerUrl() + "declogin/api/appwx/restaurant/login";
    /**
     * These path fragments are appended after the server address, as URL_REST() does with
     * getServerUrl() + API_REST.
     */
    public static final String API_DELIVERY = "decdelivery/wxapi/";
    public static final String API_ORDER = "decorder/wxapi/";
    public static final String API_REST = "decrestaurant/wxapi/";
    public static final String API_REPORT = "decreport/wxapi/";
    public static final String API_SAASADMIN = "decsaasadmin/saas/";

    public static final String LOGIN_WX = "LOGIN_WX";
    public static final String SPLASH_LOGO = "SPLASH_LOGO";
    public static final String SPLASH_LOGO_BG = "SPLASH_LOGO_BG";
    public static final String APP_ID_WX = "WX_APP_ID_PLACEHOLDER";

    public static final boolean RC_RELEASE = true;
    public static String COUNTRY = "Singapore";
    public static String COUNTRY_CODE = "SG";

    public static String currency = "$";
    public static boolean is_Sg = true;
    public static boolean is_vn = false;
    public static boolean is_my = false;
    public static final boolean DEBUG = false;
    public static String debugBranches = "ac";
    public static boolean hasOpen = false;
    public static boolean hasOpenN = false;

    /**
     * Compared as a string against the stored USER_USERTYPE by isAdminUser and isAdminOrMYUser.
     */
    private static final String TYPE_ADMIN = "3";
    public static final String[] OFFLINE_SHOP_TIME = new String[]{"twoHours", "oneDay", "closeForTomorrow", "threeDays"};
    public static final String USER_SAVE_EMAIL = "USER_SAVE_EMAIL";

    public static final String USER_JPUSHALIAS = "USER_JPUSHALIAS";
    public static final String USER_UNIONID = "USER_UNIONID";//微信的UNIONID
    public static final String USER_ACCESSTOKEN = "USER_ACCESSTOKEN";
    public static final String USER_USERKEY = "USER_USERKEY";
    public static final String USER_USERTYPE = "USER_USERTYPE";//用户类型:3是管理员
    public static final String USER_OPENID = "USER_OPENID";
    public static final String USER_HEADURL = "USER_HEADURL";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_ADDRESS = "RESTAURANT_ADDRESS";
    public static final String USER_CITY = "USER_CITY";
    public static final String USER_ISNEWUSER = "USER_ISNEWUSER";
    public static final String USER_USERNAME = "USER_USERNAME";
    public static final String USER_USERID = "USER_USERID";
    public static final String USER_RESTAURANTNAME = "USER_RESTAURANTNAME";
    public static final String USER_RESTAURANTTYPE = "USER_RESTAURANTTYPE";
    public static final String USER_BUSINESSMODE = "USER_BUSINESSMODE";
    public static final String USER_RESTAURANTID = "USER_RESTAURANTID";
    public static final String USER_IMGBRAND = "USER_IMGBRAND";// 餐馆的头像
    public static final String USER_APPLOGINREFERER = "USER_APPLOGINREFERER";
    public static final String USER_COUNTRYCODE = "USER_COUNTRYCODE";
    public static final String USER_HEARTBEAT = "HeartbeatInterval";
    public static List<RestaurantInfo> subRestaurants;

    public static String URL_REST() {
        return getServerUrl() + API_REST;
    }

    public static RestaurantInfo tmpRestaurantInfo;

    public static final String SET_PRINT_TYPE = "PRINT_TYPE";
    public static final String SET_PRINT_ADDRESS = "PRINT_ADDRESS";
    public static final String SET_PRINT_LOOP = "PRINT_LOOP";
    public static final String Print_bold = "Print_bold";
    public static final String SET_PRINT_BUTTON = "PRINT_ORDER";
    public static final String SET_IS_NOTIFY = "IS_NOTIFY";
    public static final String SET_IS_PRINT = "IS_PRINT";
    public static final String NOTI_Frequency = "noti_frequency";
    public static final String SET_LANGUAGE = "SET_LANGUAGE";
    public static final String DEFAULT_REPLY = "DEFAULT_REPLY";
    public static final String USER_RestaurantInfo = "USER_RestaurantInfo";

    public static final String USER_inRestaurantFlag = "USER_inRestaurantFlag";
    public static final String NETTY_HOST = "netty_host";
    public static final int NETTY_PORT = 9000;

    public static int APP_LOGIN_DATE = 0;

    public static final String check_zhui = "check_zhui";

    public static final String SERVER_URL = "SERVER_URL";

    public static String getServerUrl() {
        // A stored address wins. A missing or empty value falls back to the built-in address.
        String url = Prefs.getString(SERVER_URL, "");
        if (VbeUtil.isNullOrEmpty(url)) {
            url = "https://api.example/";
        }
        return url;
    }

    /**
     * Same lookup as getServerUrl: a stored netty_host wins, and a missing or empty one falls back
     * to the built-in host. The port is always the fixed NETTY_PORT.
     */
    public static String NETTY_HOST() {
        String host = Prefs.getString(NETTY_HOST, "");
        if (VbeUtil.isNullOrEmpty(host)) {
            host = "203.0.113.10";
        }
        return host;
    }

    public static boolean isAdminUser() {
        return Prefs.getString(USER_USERTYPE, "").equals(TYPE_ADMIN);
    }

    /**
     * True for an admin, or for any stored country code other than "SG". A missing code defaults
     * to "SG", so on its own it does not qualify.
     */
    public static boolean isAdminOrMYUser() {
        return Prefs.getString(USER_USERTYPE, "").equals(TYPE_ADMIN) || !Prefs.getString(USER_COUNTRYCODE, "SG").equals("SG");
    }

    /**
     * Returns only the day of the month, 1 to 31, in the device's default time zone, not a full
     * date.
     */
    public static int getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static OrderCounts orderCounts;

    public static void serOrderCounts(OrderCounts orderCounts) {
        Config.orderCounts = orderCounts;
    }

    /**
     * Created on first read, so callers never get null. Passing null to serOrderCounts makes the
     * next read start from a fresh empty instance.
     */
    public static OrderCounts getOrderCounts() {
        if (orderCounts == null) {
            orderCounts = new OrderCounts();
        }
        return orderCounts;
    }

    /**
     * The dine-in tab's counts, kept apart from the delivery counts above, which the delivery
     * lists page by.
     */
    private static OrderCounts doOrderCounts;

    public static void serDoOrderCounts(OrderCounts orderCounts) {
        Config.doOrderCounts = orderCounts;
    }

    /**
     * Uses the same lazy creation as getOrderCounts, on a separate holder.
     */
    public static OrderCounts getDoOrderCounts() {
        if (doOrderCounts == null) {
            doOrderCounts = new OrderCounts();
        }
        return doOrderCounts;
    }

    /**
     * A value without "http" anywhere in it gets the image host prefixed, so "menu/a.png" becomes
     * aliHttp + "menu/a.png". A value already holding "http" is returned unchanged, and null or
     * empty gives "".
     */
    public static String hasHttp(String img) {
        if (VbeUtil.isNullOrEmpty(img)) {
            return "";
        }
        if (!img.contains("http")) {
            img = Config.aliHttp + img;
        }
        Log.d("TAG", img);
        return img;
    }

    /**
     * Parses hex with or without '#' and keeps only the low 24 bits, so alpha is dropped.
     * "#FF8800" gives r=255, g=136, b=0, and "#80FF8800" gives the same opaque colour.
     */
    public static int rgb(String color) {
        int color_ = (int) Long.parseLong(color.replace("#", ""), 16);
        int r = (color_ >> 16) & 0xFF;
        int g = (color_ >> 8) & 0xFF;
        int b = (color_) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * Counts as Chinese when the system language contains "zh" or the stored SET_LANGUAGE choice
     * is 2 or 3. The stored default of 0 leaves the decision to the system locale.
     */
    public static boolean isZh(Context context) {
        if (context.getResources().getConfiguration().locale.getLanguage().contains("zh")
                || Prefs.getInt(Config.SET_LANGUAGE, 0) == 2
                || Prefs.getInt(Config.SET_LANGUAGE, 0) == 3) {
            return true;
        }
        return false;
    }

    public static void hintKeyBoard(Context c) {
        InputMethodManager imm = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it is called only when isSoftShowing
        // reports the keyboard open; calling it otherwise would show the keyboard.
        if (isSoftShowing()) {
            //软键盘已弹出的状态，隐藏它
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    0);
        }
    }

    /**
     * 判断软键盘是否弹出
     */
    public static boolean isSoftShowing() {
        //获取当前屏幕内容的高度
        int screenHeight = App.getActivity().getWindow().getDecorView().getHeight() + getSoftButtonsBarHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        // Fills rect with the part of the window not covered by system UI or the keyboard.
        App.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // The keyboard counts as shown when the visible bottom sits above two thirds of the decor
        // height plus the button bar. For example, 1920 + 0 gives 1280, and a visible bottom of
        // 1000 means shown.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    /**
     * 底部虚拟按键栏的高度
     */
    public static int getSoftButtonsBarHeight() {
        // getMetrics gives the height apps can use and getRealMetrics the full panel, so the
        // difference is the button bar. A real height of 2340 and a usable height of 2214 give
        // 126; equal heights give 0.
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        App.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        App.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    public static boolean hasNum(String num) {
        // Only these three spellings of zero count as having no number; "0.000" or " 0" count as a
        // number.
        if (VbeUtil.isNullOrEmpty(num) || num.equals("0") || num.equals("0.0") || num.equals("0.00")) {
            return false;
        }
        return true;
    }

    public static String sprice(Double price) {
        // "#.##" keeps at most two decimals and no grouping, and the '.' separator stays fixed
        // whatever the locale. So 12.456 gives "12.46", 3.0 gives "3" and 1234.5 gives "1234.5".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(dfs);
        return decimalFormat.format(price);
    }

    public static boolean hasSelfRider(String deliveryPartnerId, String deliveryId) {
        // Two nulls give false, since only a non-null partner id can match.
        if (deliveryPartnerId != null && deliveryPartnerId.equals(deliveryId)) {
            return true;
        }
        return false;
    }

    public static boolean hasSelfRider2(String deliveryPartnerId) {
        // Admins pass regardless of partner id. Otherwise only the four listed ids pass, compared
        // as strings, so null gives false.
        if (isAdminUser()) {
            return true;
        }
        if ("1004".equals(deliveryPartnerId)
                || "1005".equals(deliveryPartnerId)
                || "1006".equals(deliveryPartnerId)
                || "1007".equals(deliveryPartnerId)) {
            return true;
        }
        return false;
    }


    public static void showLog(String data) {
        data = data.trim();
        int index = 0;
        // Splits long text into 4000-character chunks for logging, so 9000 characters log as 4000,
        // 4000 and 1000. Each chunk is trimmed again, so spaces at chunk edges are lost.
        int maxLength = 4000;
        String sub;
        while (index < data.length()) {
            if (data.length() <= index + maxLength) {
                sub = data.substring(index);
            } else {
                sub = data.substring(index, index + maxLength);
            }
            index += maxLength;
            MyLog.i("循环打印", sub.trim());
        }
    }

    /**
     * Both times go through the same minute-precision format, so seconds drop out. The result is
     * true when the given time is now or later, or at most 28800 seconds (8 hours) earlier: two
     * hours ago passes, nine hours ago fails.
     */
    public static boolean canPrint(String str) {
        long diff = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(System.currentTimeMillis());

            Date d1 = format.parse(str);

            Date d2 = format.parse(format.format(date));

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(d1);
            long timeA = calendar1.getTimeInMillis();
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(d2);
            long timeB = calendar2.getTimeInMillis();
            diff = timeB - timeA;
        } catch (Exception e) {
        }
        // A parse failure leaves diff at 0, which gives true.
        if (diff <= 0) {
            return true;
        } else {
            if (((diff / 1000) <= 28800)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same comparison as canPrint but without the 8-hour window. It is true only when the given
     * minute is not before the current minute, or when parsing fails.
     */
    public static boolean canPrintNew(String str) {
        long diff = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(System.currentTimeMillis());

            Date d1 = format.parse(str);

            Date d2 = format.parse(format.format(date));

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(d1);
            long timeA = calendar1.getTimeInMillis();
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(d2);
            long timeB = calendar2.getTimeInMillis();
            diff = timeB - timeA;
        } catch (Exception e) {
        }
        if (diff <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares year and day of year in the default time zone, so any time on the same calendar day
     * matches. Text not in "yyyy-MM-dd" form gives false.
     */
    public static boolean IsToday(String day) {
        Calendar pre = Calendar.getInstance();
        Calendar predate = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        pre.setTime(date);

        try {
            predate.setTime(getDateFormat().parse(day));
            if (predate.get(Calendar.YEAR) - pre.get(Calendar.YEAR) == 0) {
                if (predate.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each call returns a new "yyyy-MM-dd" formatter with Locale.CHINA, so callers never share an
     * instance.
     */
    public static SimpleDateFormat getDateFormat() {
        ThreadLocal dateFormat = new ThreadLocal();
        if (null == dateFormat.get()) {

            dateFormat.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));

        }
        return (SimpleDateFormat) dateFormat.get();
    }

    /**
     * Only a stored "Y" gives true. A missing value or a failed read falls back to "N".
     */
    public static boolean hasOwnOrder() {
        boolean res;
        String inRestaurantFlag = "N";
        try {
            inRestaurantFlag = Prefs.getString(Config.USER_inRestaurantFlag, "N");
        } catch (Exception e) {
        }
        if (inRestaurantFlag.equals("Y")) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }


    /**
     * Decides from the locale string VbeApi reports and ignores the stored SET_LANGUAGE choice
     * that isZh(Context) also checks.
     */
    public static boolean isZh() {
        if (VbeApi.getLocale().contains("zh")) {
            return true;
        }
        return false;
    }
}
