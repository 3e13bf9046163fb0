/*
 * Shares restaurant data between screens through two LiveData holders, one for restaurant info and
 * one for business state, which observers reach through the getters. Each of the three request
 * methods checks connectivity first. Offline, it answers the optional callback with null at once;
 * online, it sends an authenticated request to the stored server address and answers from the
 * response. getLogo only stores splash image paths in Prefs, while refreshRestaurantInfo also
 * caches several info fields in Prefs for other screens. On an error whose message contains
 * "Access", the info and state requests start an automatic login; otherwise they show a toast on
 * the current activity.
 */
package com.lanlator.restaurant;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.jpush.android.ups.ICallbackResult;

import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.entity.RestaurantState;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.util.Map;

public class GlobalViewModel extends ViewModel {

    private final MutableLiveData<RestaurantState> restaurantStateMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<RestaurantInfo> restaurantInfoMutableLiveData = new MutableLiveData<>();

    /**
     * Returns the mutable holder itself, so callers can also set values on it.
     */
    public MutableLiveData<RestaurantInfo> getGlobalRestaurantInfo() {
        return restaurantInfoMutableLiveData;
    }

    public MutableLiveData<RestaurantState> getRestaurantStateMutableLiveData() {
        return restaurantStateMutableLiveData;
    }

    /**
     * The callback gets null on every path: offline, on success and on error. It only signals that
     * the request is over and any new splash paths are stored.
     */
    public void getLogo(ICallbackResult<String> callbackResult) {
        if (NetUtil.isConnected()) {
            VbeApi api = new VbeApi(Config.getServerUrl());
            Map<String, String> json = new ArrayMap<>();
            json.put("appType", "merchant");
            json.put("system", "android");
            json.put("restaurantId", Prefs.getString(Config.USER_RESTAURANTID, ""));
            api.postApi("dectechmarket/app/bootScreen/get")
                    .upJson(new Gson().toJson(json))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            try {
                                JsonObject jsonObject = data.getAsJsonObject();
                                // A missing "image" or "bgImage" key throws here and is caught
                                // below, so nothing is saved but the callback still runs.
                                String image = jsonObject.get("image").getAsString();//图片
                                String bgImage = jsonObject.get("bgImage").getAsString();//背景图
                                // The background is saved only together with a non-empty image.
                                // Empty values leave the previously stored paths in place.
                                if (!TextUtils.isEmpty(image)) {
                                    Prefs.putString(Config.SPLASH_LOGO, image);

                                    if (!TextUtils.isEmpty(bgImage)) {
                                        Prefs.putString(Config.SPLASH_LOGO_BG, bgImage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (callbackResult != null) {
                                callbackResult.onResult(null);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Log.e("TAG", "getLogo " + msg);
                            if (callbackResult != null) {
                                callbackResult.onResult(null);
                            }
                        }
                    });
        } else {
            if (callbackResult != null) {
                callbackResult.onResult(null);
            }
        }
    }

    public void refreshRestaurantInfo(ICallbackResult<RestaurantInfo> callbackResult) {
        if (NetUtil.isConnected()) {
            VbeApi api = new VbeApi(Config.getServerUrl());
            api.getApi(Config.API_REST + "restaurant/info")
                    .params("restaurantId", Prefs.getString(Config.USER_RESTAURANTID, ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            try {
                                RestaurantInfo tmp = api.json2Bean(data, RestaurantInfo.class);
                                // Caches the whole object as JSON and also stores single fields
                                // under their own keys; the head URL and brand image keys both get
                                // getImgBrand().
                                Prefs.putString(Config.USER_RestaurantInfo, new Gson().toJson(tmp));
                                Prefs.putString(Config.USER_HEADURL, tmp.getImgBrand());
                                Prefs.putString(Config.USER_ADDRESS, tmp.getAddress());
                                Prefs.putString(Config.USER_IMGBRAND, tmp.getImgBrand());
                                Prefs.putString(Config.USER_RESTAURANTNAME, tmp.getRestaurantName());
                                Prefs.putString(Config.USER_BUSINESSMODE, tmp.getBusinessMode());
                                // postValue can be called from any thread and delivers on the main
                                // thread, so observers may see the new value after the callback
                                // has already run.
                                restaurantInfoMutableLiveData.postValue(tmp);
                                if (callbackResult != null) {
                                    callbackResult.onResult(tmp);
                                }
                            } catch (Exception e) {
                                // If parsing or saving fails, the callback gets null and the
                                // LiveData keeps its old value.
                                e.printStackTrace();
                                if (callbackResult != null) {
                                    callbackResult.onResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Log.e("TAG", "getShopInfo " + msg);
                            // Clearing the LiveData lets observers notice the failure. setValue
                            // requires this callback to run on the main thread.
                            restaurantInfoMutableLiveData.setValue(null);
                            if (callbackResult != null) {
                                callbackResult.onResult(null);
                            }

                            // A message containing "Access" starts an automatic login. On success,
                            // VbeLogin.setRMB is applied to the current activity; on failure,
                            // LoginActivity is opened.
                            if (msg.contains("Access")) {
                                new VbeLogin(new VbeLogin.OnLoginListener() {
                                    @Override
                                    public void onSuccess() {
                                        VbeLogin.setRMB(App.getActivity());
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        VbeUtil.startActivity(App.getActivity(), LoginActivity.class);
                                    }
                                }).autoLogin();
                            } else {
                                // The cast fails if the current activity is not a BaseActivity.
                                // The exception is caught, so only the toast is lost.
                                try {
                                    ((BaseActivity) App.getActivity()).showToast("服务器异常，请重试");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            if (callbackResult != null) {
                callbackResult.onResult(null);
            }
        }

    }

    public void refreshRestaurantState(ICallbackResult<RestaurantState> callbackResult) {
        if (NetUtil.isConnected()) {
            VbeApi api = new VbeApi(Config.getServerUrl());
            // Unlike refreshRestaurantInfo, this path is not built from API_REST, but it sends the
            // same stored restaurant id.
            api.getApi("decrestaurant/api/restaurant/businessStatus/get")
                    .params("restaurantId", Prefs.getString(Config.USER_RESTAURANTID, ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            try {
                                RestaurantState tmp = api.json2Bean(data, RestaurantState.class);
                                // setValue, unlike postValue, requires this callback to run on the
                                // main thread. The state is not cached in Prefs.
                                restaurantStateMutableLiveData.setValue(tmp);
                                if (callbackResult != null) {
                                    callbackResult.onResult(tmp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callbackResult != null) {
                                    callbackResult.onResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Log.e("TAG", "getShopInfo " + msg);
                            // Handles errors the same way as refreshRestaurantInfo: the LiveData
                            // is cleared, the callback gets null, and then an auto-login or a
                            // toast follows.
                            restaurantStateMutableLiveData.setValue(null);
                            if (callbackResult != null) {
                                callbackResult.onResult(null);
                            }

                            if (msg.contains("Access")) {
                                new VbeLogin(new VbeLogin.OnLoginListener() {
                                    @Override
                                    public void onSuccess() {
                                        VbeLogin.setRMB(App.getActivity());
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        VbeUtil.startActivity(App.getActivity(), LoginActivity.class);
                                    }
                                }).autoLogin();
                            } else {
                                try {
                                    ((BaseActivity) App.getActivity()).showToast("服务器异常，请重试");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            if (callbackResult != null) {
                callbackResult.onResult(null);
            }
        }
    }
}
