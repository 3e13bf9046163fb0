/*
 * Logs a restaurant user in by password or by WeChat identifiers through a VbeApi POST. It then
 * saves the returned account data in preferences that VbeApi later reads for its headers, such as
 * the access token, referer, city, country code and restaurant id. The LOGIN_WX flag written by
 * each login path decides which path autoLogin replays from the stored values, and logout clears
 * most of those entries. setRMB derives the country name, currency symbol and country flags in
 * Config from the stored or default country code, and results reach the caller through the
 * OnLoginListener given to the constructor.
 */
package com.lanlator.restaurant.base;

import android.content.Context;
import android.util.ArrayMap;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.LoginData;
import com.lanlator.restaurant.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.MD5Util;
import com.vbes.util.VbeUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录接口
 */
public class VbeLogin {

    /**
     * Uses the stored USER_COUNTRYCODE when set, otherwise the country string resource; for
     * example, MY gives Malaysia and RM. Config.COUNTRY_CODE is always updated, but a code not
     * listed below leaves COUNTRY, currency and the flags as they were.
     */
    public static void setRMB(Context context) {
        String c = "";
        if (VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE", ""))) {
            c = context.getString(R.string.country);
        } else {
            c = Prefs.getString("USER_COUNTRYCODE", "");
        }

        Config.COUNTRY_CODE = c;

        if (c.equals("SG")) {
            Config.COUNTRY = "Singapore";
            Config.currency = "S$";
            Config.is_Sg = true;
            Config.is_vn = false;
            Config.is_my = false;
        } else if (c.equals("MY")) {
            Config.COUNTRY = "Malaysia";
            Config.currency = "RM";
            Config.is_Sg = false;
            Config.is_vn = false;
            Config.is_my = true;
        } else if (c.equals("VN")) {
            Config.COUNTRY = "Vietnam";
            Config.currency = "₫";
            Config.is_Sg = false;
            Config.is_vn = true;
            Config.is_my = false;
        } else if (c.equals("KH")) {
            Config.COUNTRY = "Cambodia";
            Config.currency = "$";
            Config.is_Sg = false;
            Config.is_vn = true;
            Config.is_my = false;
        } else if (c.equals("MM")) {
            Config.COUNTRY = "Myanmar";
            Config.currency = "MMK";
            Config.is_Sg = false;
            Config.is_vn = true;
            Config.is_my = false;
        }
    }

    /**
     * Reports the outcome of login, loginWX and autoLogin; it is not called when autoLogin returns
     * early.
     */
    public interface OnLoginListener {
        void onSuccess();

        void onError(String error);
    }



    /**
     * A single VbeApi is reused for every call on this object, and each postApi replaces its
     * request before it is executed.
     */
    private VbeApi api;
    private OnLoginListener listener;

    public VbeLogin(OnLoginListener listener) {
        this.listener = listener;
        // Built with Config.getServerUrl rather than the default REST URL used by the no-argument
        // VbeApi constructor.
        api = new VbeApi(Config.getServerUrl());
    }

    /**
     * 使用用户名密码登录
     */
    public void login(String username, String pass) {
        // Hashes the password with MD5 before sending; the private login stores that hash, so
        // autoLogin can send it again without hashing twice.
        Map<String, String> map = new ArrayMap<>();
        map.put("loginId", username);
        map.put("password", MD5Util.getMD5(pass));
        login(map);
    }

    /**
     * Posts the map as a JSON body with no listener, so success is ignored and an error is only
     * logged.
     */
    public static void goPhone(Map<String, String> map) {
        MyLog.ii("电话入参=" + new Gson().toJson(map));
       VbeApi api = new VbeApi(Config.getServerUrl());
        JSONObject jsonObject = new JSONObject(map);
        api.postApi("decrestaurant/wxapi/restaurant/saveRestaurantToShop")
                .upJson(jsonObject)
                .callback(new VbeApi.VbeCallback() {

                    @Override
                    public void onSuccess(JsonElement json) {
                    }


                    @Override
                    public void onError(String error) {
                        ExceptionHandler.log("VbeLogin.goPhone", error);
                    }
                });
    }

    /**
     * 使用用户名密码登录
     */
    private void login(Map<String, String> map) {

        // On success, the saved access token, referer, country code, city and restaurant id go
        // into the headers of every later VbeApi request.
        JSONObject jsonObject = new JSONObject(map);
        api.postApi("declogin/api/restaurant/login")
                .upJson(jsonObject)
                .callback(new VbeApi.VbeCallback() {

                    @Override
                    public void onSuccess(JsonElement json) {

                        LoginData data = api.json2Bean(json, LoginData.class);

                        // Marks the password path so autoLogin replays it, keeping the username
                        // and the already hashed password from the request map for that replay.
                        Prefs.putBoolean("LOGIN_WX", false);
                        Prefs.putString("USER_USERID", data.getUserId());
                        Prefs.putString("USER_USERNAME", map.get("loginId"));
                        Prefs.putString("USER_USERKEY", map.get("password"));
                        Prefs.putString("USER_JPUSHALIAS", data.getJpushAlias());
                        Prefs.putString("USER_CITY", data.getCity());
                        Prefs.putString("USER_NICKNAME", data.getNickName());
                        Prefs.putString("inRestaurantDomain", data.getInRestaurantDomain());
                        Prefs.putString("USER_COUNTRYCODE", data.getCountryCode());
                        Prefs.putString("USER_USERTYPE", data.getUserType());
                        Prefs.putBoolean("USER_ISNEWUSER", data.isIsNewUser());
                        Prefs.putString("USER_RESTAURANTID", data.getRestaurantId());
                        Prefs.putString("USER_RESTAURANTTYPE", data.getRestaurantType());
                        Prefs.putString("USER_APPLOGINREFERER", data.getAppLoginReferer());
                        Prefs.putString("USER_ACCESSTOKEN", data.getAccessToken());
                        Prefs.putLong("HeartbeatInterval", data.getPushHeartbeatInterval());
                        Prefs.putString("netty_host", data.getPushServerIP());
                        Prefs.putString("USER_inRestaurantFlag", data.getInRestaurantFlag());
                        // These Config fields hold the sub restaurants and login date in memory
                        // only, unlike the preference entries above.
                        Config.subRestaurants = data.getSubRestaurants();
                        Config.APP_LOGIN_DATE = Config.getCurrentDate();

                        if (listener != null)
                            listener.onSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        // Errors are logged and forwarded without changing any preference.
                        ExceptionHandler.log("VbeLogin.login", error);
                        if (listener != null)
                            listener.onError(error);
                    }
                });
    }

    /**
     * 使用微信方式登录
     */
    public void loginWX(String weixin) {
        // Sends the weixin value, whereas autoLogin sends unionId and openId to the same endpoint.
        Map<String, String> map = new ArrayMap<>();
        map.put("weixin", weixin);
        loginWX(map);
    }

    /**
     * 用户自动登录
     */
    public void autoLogin() {

        // Chooses the path by the LOGIN_WX flag saved by the last successful login or by logout.
        if (Prefs.getBoolean("LOGIN_WX", false)) {
            Map<String, String> map = new ArrayMap<>();
            map.put("unionId", Prefs.getString("USER_UNIONID", ""));
            map.put("openId", Prefs.getString("USER_OPENID", ""));
            loginWX(map);
        } else {
            Map<String, String> map = new ArrayMap<>();
            map.put("loginId", Prefs.getString("USER_USERNAME", ""));
            String passWord = Prefs.getString("USER_USERKEY", "");
            // With no stored hash, as after logout, it returns without a request and without
            // calling the listener.
            if (VbeUtil.isNullOrEmpty(passWord))
                return;
            map.put("password", passWord);
            login(map);
        }
    }

    /**
     * 使用微信方式登录
     */
    private void loginWX(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        api.postApi("declogin/api/appwx/restaurant/login")
                .upJson(jsonObject)
                .callback(new VbeApi.VbeCallback() {

                    @Override
                    public void onSuccess(JsonElement json) {

                        LoginData data = api.json2Bean(json, LoginData.class);
                        // Unlike the password path, this keeps openid and unionId for replay and
                        // stores no username, password hash or restaurant type.
                        Prefs.putBoolean("LOGIN_WX", true);
                        Prefs.putString("USER_USERID", data.getUserId());
                        Prefs.putString("USER_OPENID", data.getOpenid());
                        Prefs.putString("USER_UNIONID", data.getUnionId());
                        Prefs.putString("USER_JPUSHALIAS", data.getJpushAlias());
                        Prefs.putString("USER_CITY", data.getCity());
                        Prefs.putString("USER_NICKNAME", data.getNickName());
                        Prefs.putString("USER_COUNTRYCODE", data.getCountryCode());
                        Prefs.putString("USER_USERTYPE", data.getUserType());
                        Prefs.putBoolean("USER_ISNEWUSER", data.isIsNewUser());
                        Prefs.putString("USER_RESTAURANTID", data.getRestaurantId());
                        Prefs.putString("USER_APPLOGINREFERER", data.getAppLoginReferer());
                        Prefs.putString("inRestaurantDomain", data.getInRestaurantDomain());
                        Prefs.putString("USER_ACCESSTOKEN", data.getAccessToken());
                        Prefs.putLong("HeartbeatInterval", data.getPushHeartbeatInterval());
                        Prefs.putString("netty_host", data.getPushServerIP());
                        Prefs.putString("USER_inRestaurantFlag", data.getInRestaurantFlag());
                        Config.subRestaurants = data.getSubRestaurants();
                        Config.APP_LOGIN_DATE = Config.getCurrentDate();

                        if (listener != null)
                            listener.onSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        ExceptionHandler.log("VbeLogin.loginWX", error);
                        if (listener != null)
                            listener.onError(error);
                    }
                });
    }


    /**
     * 用户退出
     */
    public static void logout() {
        // Clears the token, ids, WeChat identifiers and stored hash, so autoLogin returns early
        // afterwards. USER_USERNAME, USER_NICKNAME and USER_COUNTRYCODE keep their values, and
        // USER_ISNEWUSER is reset to true.
        Prefs.putString("USER_JPUSHALIAS", "");
        Prefs.putString("USER_CITY", "");
        Prefs.putString("USER_USERTYPE", "");
        Prefs.putBoolean("USER_ISNEWUSER", true);
        Prefs.putString("USER_RESTAURANTID", "");
        Prefs.putString("USER_APPLOGINREFERER", "");
        Prefs.putString("USER_ACCESSTOKEN", "");
        Prefs.putString("USER_USERID", "");
        Prefs.putString("USER_UNIONID", "");
        Prefs.putString("USER_OPENID", "");
        Prefs.putBoolean("LOGIN_WX", false);
        Prefs.putString("USER_USERKEY", "");
        Prefs.putString("netty_host", "");
    }


}
