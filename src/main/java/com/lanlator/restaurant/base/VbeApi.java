/*
 * Wraps OkGo to build one HTTP request at a time against a base server URL and to turn the JSON
 * reply into success or error callbacks. A caller first calls getApi or postApi, which stores a
 * fresh request in the shared request field with headers drawn from stored preferences. The caller
 * then chains tag, headers, params, upJson or fileParams onto that request and finally calls
 * callback, which checks connectivity and executes it. The reply must be a JSON object whose code
 * field decides whether its data element is passed on or an error text is built. tokenAccess posts
 * an event when the reply signals a rejected token.
 */
package com.lanlator.restaurant.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 调用接口请求
 */
public class VbeApi {

    /**
     * Used only to label the exception log in callback; set by getApi or postApi each time a
     * request is built.
     */
    private String apiPath;

    // 服务器地址
    private String server;

    // 请求对象
    private Request<String, ?> request;

    /**
     * Built with complex map key serialization, so a map whose keys are not strings or primitives
     * is written as an array of key and value pairs instead of a JSON object.
     */
    private Gson gson;

    /**
     * Uses the default REST base URL; getApi and postApi concatenate their path onto the base with
     * no separator added.
     */
    public VbeApi() {
        this(Config.URL_REST());
    }

    public VbeApi(String url) {
        server = url;
        this.gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    public static JsonElement parseJson(String json) {
        JsonParser parser = new JsonParser();
        return parser.parse(json);
    }

    public <T> T json2Bean(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T json2Bean(JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public <T> T string2Bean(String userJson, Class<T> clazz) {
        return gson.fromJson(userJson, clazz);
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    /**
     * Malformed text throws from parse, and text that parses to a non-object such as an array
     * throws from getAsJsonObject, so callers must handle the exception; callback turns it into
     * onError.
     */
    public JsonObject string2Json(String json) throws Exception {
        JsonParser parser = new JsonParser();
        return parser.parse(json).getAsJsonObject();
    }

    /**
     * Must be called before any other chained method, because they all act on the request field
     * and would throw a NullPointerException while it is null. Each call builds a new OkHttpClient
     * with 60 second timeouts and replaces any earlier request on this instance.
     */
    public VbeApi getApi(String functionPath) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("HTTP_LOG");
        loggingInterceptor.setColorLevel(Level.INFO);
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(loggingInterceptor);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        apiPath = functionPath;
        request = OkGo.get(server + functionPath).client(builder.build());
        request.headers("source", "app");
        // Only GET requests carry the Referer saved at login; before any login the access token
        // header is sent as an empty string.
        request.headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""));
        request.headers("markers", getMarkers());
        request.headers("locale", getLocale());
        request.headers("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        return this;
    }

    /**
     * Same setup as getApi, but builds a POST, adds an Accept header asking for JSON and sends no
     * Referer.
     */
    public VbeApi postApi(String functionPath) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("HTTP_LOG");
        loggingInterceptor.setColorLevel(Level.INFO);
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(loggingInterceptor);
        apiPath = functionPath;
        request = OkGo.post(server + functionPath).client(builder.build());
        request.headers("source", "app");
        request.headers("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        request.headers("Accept", "application/json");
        request.headers("markers", getMarkers());
        request.headers("locale", getLocale());
        return this;
    }

    /**
     * SET_LANGUAGE 0 means follow the device language, and any other stored value picks a fixed
     * locale; for example, a device language of zh gives zh_CN, and a stored 4 gives km_KH.
     */
    public static String getLocale() {
        String locale = "en";
        if (Prefs.getInt("SET_LANGUAGE", 0) == 0) {
            locale = Locale.getDefault().getLanguage();
            // The checks use contains, so the first matching branch wins, and any unmatched
            // language falls back to en.
            if (locale.contains("en"))
                return "en";
            if (locale.contains("zh"))
                return "zh_CN";
            if (locale.contains("vi"))
                return "vi";
            if (locale.contains("km"))
                return "km_KH";
            if (locale.contains("my"))
                return "my_MM";
            return "en";
        }
        switch (Prefs.getInt("SET_LANGUAGE", 0)) {
            case 1:
                locale = "en";
                break;
            case 2:
                locale = "zh_CN";
                break;
            case 3:
                locale = "zh_CN";
                break;
            case 4:
                locale = "km_KH";
                break;
            case 5:
                locale = "vi";
                break;
            case 6:
                locale = "my_MM";
                break;
            // Values outside 1 to 6 map to zh_CN.
            default:
                locale = "zh_CN";
                break;
        }
        return locale;
    }

    /**
     * The version name stays empty if the package lookup fails, the country code prefers the
     * stored USER_COUNTRYCODE over the country string resource, and cityCode is always sent empty.
     */
    public String getMarkers() {
        String versionName = "";
        PackageManager pm = App.getInstance().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String countryCode = "SG";
        if (!VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE", ""))) {
            countryCode = Prefs.getString("USER_COUNTRYCODE", "");
        }else{
            countryCode =App.getActivity().getString(R.string.country);
        }
        String cityName = Prefs.getString("USER_CITY", "");
        String cityCode = "";
        String restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        String locale = getLocale();


        // Argument order matches the numbered placeholders: city, cityCode, the country name from
        // Config.COUNTRY, countryCode, versionName, a fixed app name, restaurantId and locale.
        return String.format("{\"city\":\"%1$s\",\"cityCode\":\"%2$s\",\"country\":\"%3$s\",\"countryCode\":\"%4$s\",\"versionName\":\"%5$s\",\"appName\":\"%6$s\",\"restaurantId\":\"%7$s\",\"locale\":\"%8$s\"}", cityName, cityCode, Config.COUNTRY, countryCode, versionName, "com.liveexpress.merchants", restaurantId, locale);
    }

    public VbeApi tag(Object tag) {
        request.tag(tag);
        return this;
    }

    public VbeApi headers(String key, String value) {
        request.headers(key, value);
        return this;
    }

    /**
     * A null value is skipped, so the key is left out of the request rather than sent.
     */
    public VbeApi params(String key, String value) {

        if (value != null) {
            request.params(key, value);
        }
        return this;
    }

    public VbeApi params(String key, int value) {
        request.params(key, value);
        return this;
    }

    public VbeApi params(String key, boolean value) {
        request.params(key, value);
        return this;
    }

    public VbeApi params(String key, double value) {
        request.params(key, value);
        return this;
    }

    /**
     * The map is sent as one parameter holding its Gson JSON text.
     */
    public VbeApi params(String key, Map value) {
        request.params(key, toJson(value));
        return this;
    }


    /**
     * The body is set only when the current request is a POST; on a GET request, upJson and
     * fileParams do nothing and raise no error.
     */
    public VbeApi upJson(JSONObject jObj) {
        if (request instanceof PostRequest)
            ((PostRequest) request).upJson(jObj);
        return this;
    }

    public VbeApi upJson(String input) {
        if (request instanceof PostRequest) {
            Log.i("VbeApi", input);
            ((PostRequest) request).upJson(input);
        }

        return this;
    }

    public VbeApi upJson(Map src) {
        if (request instanceof PostRequest) {
            ((PostRequest) request).upJson(toJson(src));
        }
        return this;
    }

    public VbeApi fileParams(String key, File file) {
        if (request instanceof PostRequest) {
            ((PostRequest) request).addFileParams(key, Collections.singletonList(file));
        }
        return this;
    }

    public VbeApi fileParams(String key, List<File> files) {
        if (request instanceof PostRequest) {
            ((PostRequest) request).addFileParams(key, files);
        }
        return this;
    }

    /**
     * 设置Token值
     */
    public VbeApi setToken() {
        // GET requests also get the stored access token as a query parameter, on top of the header
        // set in getApi; POST requests are left unchanged.
        if (request instanceof GetRequest) {
            request.params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        }
        return this;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After release, callback does nothing, and the params methods would throw until getApi or
        // postApi is called again.
        if (request != null) {
            request = null;
        }
    }

    /**
     * 网络请求回调接口主函数
     */
    public void callback(final VbeCallback callback) {
        // With no built request, the callback is never invoked at all.
        if (request != null) {
            if (!NetUtil.isConnected()) {
                callback.onError("Network not connected");
                return;
            }
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String result = response.body();
                        // A non-object or malformed body throws here and lands in the catch block
                        // below.
                        JsonObject json = string2Json(result);
                        if (json != null) {
                            // Runs before the code check, so a rejected-token reply posts its
                            // event and then still takes the error path.
                            tokenAccess(json);
                            // Codes 1, 2001 and 2002 count as success, and getAsString reads the
                            // code whether it arrives as a number or a string.
                            if (json.has("code")
                                    && ("1".equals(json.get("code").getAsString())
                                    || "2001".equals(json.get("code").getAsString())
                                    || "2002".equals(json.get("code").getAsString())
                            )
                            ) {

                                // Only the data element is passed on; if the reply has none, the
                                // caller receives null.
                                callback.onSuccess(json.get("data"));
                            } else {
                                // Error text is built in priority order: data.errorMessage with
                                // data.errorCode appended in brackets, else the top-level message,
                                // else msg. For example, data {errorMessage: Sold out, errorCode:
                                // E12} gives Sold out(E12).
                                String errMsg = "";

                                if (json.has("data") && json.get("data").isJsonObject()) {
                                    JsonObject jData = json.get("data").getAsJsonObject();
                                    if (jData != null) {
                                        if (jData.has("errorMessage")) {
                                            errMsg = jData.get("errorMessage").getAsString();
                                        }
                                        if (jData.has("errorCode")) {
                                            errMsg += "(" + jData.get("errorCode").getAsString() + ")";
                                        }
                                    }
                                }
                                if (VbeUtil.isNullOrEmpty(errMsg) && json.has("message")) {
                                    errMsg = json.get("message").getAsString();
                                } else if (VbeUtil.isNullOrEmpty(errMsg) && json.has("msg")) {
                                    errMsg = json.get("msg").getAsString();
                                }

                                // Code 2000 overrides whatever text was found, so the caller
                                // receives the string 2000 and can branch on it.
                                if (json.has("code") && "2000".equals(json.get("code").getAsString())) {
                                    errMsg = json.get("code").getAsString();
                                }
                                // When no text was found at all, the whole reply JSON is passed
                                // on.
                                if (VbeUtil.isNullOrEmpty(errMsg)) {
                                    errMsg = json.toString();
                                }
                                callback.onError(errMsg);
                            }
                        } else {
                            callback.onError("No Response");
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing and from the caller's own onSuccess are both
                        // caught here, reported through onError and logged with the api path.
                        e.printStackTrace();
                        if (callback != null)
                            callback.onError(e.toString());
                        ExceptionHandler.log("VbeApi(" + apiPath + ")", e);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    try {
                        // A 200 response is passed on as its raw body, -1 is reported as a
                        // timeout, and any other code becomes text such as ERR: 500.
                        if (response.code() == 200) {
                            callback.onError(response.body());
                        } else if (response.code() == -1) {
                            callback.onError("ERR: Timeout");
                        } else {
                            callback.onError("ERR: " + response.code());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("ERR: Timeout");
                    }
                }
            });
        }
    }

    /**
     * onSuccess receives the data element of a successful reply, and onError receives a readable
     * message built as in callback.
     */
    public interface VbeCallback {
        void onSuccess(JsonElement json);

        void onError(String error);
    }

    /**
     * Posts tokenToMain on the default EventBus when code is 4002 or message contains Access
     * Denied; && binds tighter than ||, so each pair is checked on its own.
     */
    public void tokenAccess(JsonObject json) {

        if (json.has("code") && json.get("code").getAsString().equals("4002") ||
                json.has("message") && json.get("message").getAsString().contains("Access Denied")) {
            EventBus.getDefault().post(new EventMessage("", EventMessage.tokenToMain, ""));
        }
    }
}
