/*
 * Static helpers for network lookups and rich text. The getGST overloads fetch a tax rate for a
 * country and hand back a whole-number percent string. getPrintLogos fetches a receipt logo string
 * for an order, and getOrderCard, getOrderCard2 and getShaOrder each fetch one order as an
 * OrderCard. Results arrive through ICallBack rather than as return values, and most failure paths
 * report a fallback of "" or null instead of throwing. getSpannableStringBuilder builds styled
 * text listing voucher rules.
 */
package com.lanlator.restaurant;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.VoucherMoreRules;
import com.lanlator.restaurant.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
    /**
     * Used as a raw type here, so the result type depends on the method: a String for getGST and
     * getPrintLogos, and an OrderCard or null for the order lookups.
     */
    public interface ICallBack<T> {
        void callBack(T result);
    }

    /**
     * Shows a loading indicator on the fragment while the request runs and dismisses it in both
     * onSuccess and onError. When offline, it reports "" at once, with no request and no
     * indicator.
     */
    public static void getGST(BaseFragment baseFragment, VbeApi vbeApi, ICallBack callBack) {
        if (NetUtil.isConnected()) {
            baseFragment.showLoading(R.string.loading);
            String tradeCode = null;
            // The country code comes from the saved USER_COUNTRYCODE, falling back to the
            // fragment's R.string.country resource when that value is null or empty.
            if(!VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE",""))){
                tradeCode=Prefs.getString("USER_COUNTRYCODE","");
            }else {
                tradeCode=baseFragment.getString(R.string.country);
            }
            baseFragment.showLoading(R.string.loading);
            vbeApi.getApi("deccommon/api/platform/gstConfig/get")
                    .params("countryCode", tradeCode).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    baseFragment.dismissLoading();
                    try {
                        // The response must be a single JSON number holding a fraction; anything
                        // else throws and is reported as "".
                        double asDouble = data.getAsDouble();
                        // The percent format multiplies by 100 and, with zero fraction digits,
                        // rounds to a whole number. For example, 0.06 becomes "6%" and 0.1 becomes
                        // "10%" in an English locale.
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMaximumFractionDigits(0);
                        percentInstance.setMinimumFractionDigits(0);
                        String gst = percentInstance.format(asDouble);
                        MyLog.longLog("tag","DoOn:"+gst);
                        callBack.callBack(gst);
                    } catch (Exception e){
                        e.printStackTrace();
                        // A parse failure, a request error and being offline all yield "", so an
                        // empty string is the only failure signal callers receive.
                        callBack.callBack("");
                    }

                }

                @Override
                public void onError(String error) {
                    baseFragment.dismissLoading();
                    callBack.callBack("");
                }


            });
        } else {
            callBack.callBack("");
        }
    }
    /**
     * Same lookup as the BaseFragment overload but with no loading indicator. The Fragment is used
     * only to read the fallback country string.
     */
    public static void getGST(Fragment baseFragment, VbeApi vbeApi, ICallBack callBack) {
        if (NetUtil.isConnected()) {
            String tradeCode = null;
            if(!VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE",""))){
                tradeCode=Prefs.getString("USER_COUNTRYCODE","");
            }else {
                tradeCode=baseFragment.getString(R.string.country);
            }
            vbeApi.getApi("deccommon/api/platform/gstConfig/get")
                    .params("countryCode", tradeCode).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    try {
                        double asDouble = data.getAsDouble();
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMaximumFractionDigits(0);
                        percentInstance.setMinimumFractionDigits(0);
                        String gst = percentInstance.format(asDouble);
                        MyLog.longLog("tag","DoOn:"+gst);
                        callBack.callBack(gst);
                    } catch (Exception e){
                        e.printStackTrace();
                        callBack.callBack("");
                    }

                }

                @Override
                public void onError(String error) {

                    callBack.callBack("");
                }


            });
        } else {
            callBack.callBack("");
        }
    }

    /**
     * Needs no Fragment: when USER_COUNTRYCODE is empty, it sends the literal "MY" instead of a
     * resource string.
     */
    public static void getGST(VbeApi vbeApi, ICallBack callBack) {
        if (NetUtil.isConnected()) {
            String tradeCode = null;
            if(!VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE",""))){
                tradeCode=Prefs.getString("USER_COUNTRYCODE","");
            }else {
                tradeCode="MY";
            }
            vbeApi.getApi("deccommon/api/platform/gstConfig/get")
                    .params("countryCode", tradeCode).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    try {
                        double asDouble = data.getAsDouble();
                        NumberFormat percentInstance = NumberFormat.getPercentInstance();
                        percentInstance.setMaximumFractionDigits(0);
                        percentInstance.setMinimumFractionDigits(0);
                        String gst = percentInstance.format(asDouble);
                        MyLog.longLog("tag","DoOn:"+gst);
                        callBack.callBack(gst);
                    } catch (Exception e){
                        e.printStackTrace();
                        callBack.callBack("");
                    }

                }

                @Override
                public void onError(String error) {
                    callBack.callBack("");
                }


            });
        } else {
            callBack.callBack("");
        }
    }

    /**
     * Requests the logo for this order's utm source plus the restaurant id and type read from
     * Prefs, which are empty if unset. A loading indicator is shown and then dismissed on success
     * or error.
     */
    public static void getPrintLogos(BaseFragment baseFragment, OrderCard orderCard, VbeApi vbeApi, ICallBack callBack) {
        if (NetUtil.isConnected()) {
            baseFragment.showLoading(R.string.loading);
            String utmSource = orderCard.getUtmSource();
            String restaurantId = Prefs.getString("USER_RESTAURANTID", "");
            String restaurantType = Prefs.getString("USER_RESTAURANTTYPE", "");
            baseFragment.showLoading(R.string.loading);
            vbeApi.getApi("decrestaurant/api/restaurant/ticketLogo/get")
                    .params("orderUtm", utmSource)
                    .params("restaurantId", restaurantId)
                    .params("restaurantType", restaurantType).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    baseFragment.dismissLoading();
                    try {
                        // The response is read as a JSON string. An empty string, a value that
                        // cannot be read as a string, a request error and being offline all reach
                        // the callback as "".
                        String asString = data.getAsString();
                        Log.i("TAG",asString);
                        if(!TextUtils.isEmpty(asString)){
                            callBack.callBack(asString);
                        }else {
                            callBack.callBack("");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        callBack.callBack("");
                    }

                }

                @Override
                public void onError(String error) {
                    baseFragment.dismissLoading();
                    callBack.callBack("");
                }


            });
        } else {
            callBack.callBack("");
        }
    }

    /**
     * Same request as the overload above, but needs no fragment and shows no loading indicator.
     */
    public static void getPrintLogos(OrderCard orderCard, VbeApi vbeApi, ICallBack callBack) {
        Log.i("TAG","getPrintLogos");
        if (NetUtil.isConnected()) {
            String utmSource = orderCard.getUtmSource();
            String restaurantId = Prefs.getString("USER_RESTAURANTID", "");
            String restaurantType = Prefs.getString("USER_RESTAURANTTYPE", "");
            vbeApi.getApi("decrestaurant/api/restaurant/ticketLogo/get")
                    .params("orderUtm", utmSource)
                    .params("restaurantId", restaurantId)
                    .params("restaurantType", restaurantType).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    try {
                        String asString = data.getAsString();
                        Log.i("TAG",asString);
                        if(!TextUtils.isEmpty(asString)){
                            callBack.callBack(asString);
                        }else {
                            callBack.callBack("");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        callBack.callBack("");
                    }

                }

                @Override
                public void onError(String error) {

                    callBack.callBack("");
                }


            });
        } else {
            callBack.callBack("");
        }
    }

    /**
     * Unlike getGST, there is no connectivity check, so the request is always sent. The callback
     * receives the first OrderCard parsed from the returned array.
     */
    public static void getOrderCard(VbeApi vbeApi, ICallBack callBack, String orderTransactionId) {
        vbeApi.getApi("decrestaurant/wxapi/order/processed/list")
                .params("userId",Prefs.getString("USER_USERID",""))
                .params("orderTransactionId", orderTransactionId)
                .params("restaurantId",Prefs.getString("USER_RESTAURANTID",""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        try {


                            Log.i("Netty", "EventMessage.autoPush onSuccess "+data);
                            if (data!=null){
                                Gson gson = new Gson();
                                List<OrderCard> orderCards = new ArrayList<>();
                                // Elements that fail to parse are skipped. For example, with [bad,
                                // good] the second element becomes index 0 and is passed on.
                                for (JsonElement jsonElement:data.getAsJsonArray()){
                                    try {
                                        final OrderCard data1 = gson.fromJson(jsonElement, OrderCard.class);
                                        orderCards.add(data1);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // If the data is not an array, or no element parsed, this throws
                                // and the outer catch only logs it, so the callback is not called.
                                // A null data value also skips the callback.
                                callBack.callBack(orderCards.get(0));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String error) {
                        // Only logs; the callback is not called on a request error.
                        Log.e("Netty", "onError "+error);

                    }
                });
    }

    /**
     * Same parsing as getOrderCard against a different endpoint, except that an exception or a
     * request error passes null to the callback. A null data value still skips the callback.
     */
    public static void getOrderCard2(VbeApi vbeApi, ICallBack callBack, String orderTransactionId) {
        vbeApi.getApi("decrestaurant/api/stop/order/processed/list")
                .params("userId",Prefs.getString("USER_USERID",""))
                .params("orderTransactionId", orderTransactionId)
                .params("restaurantId",Prefs.getString("USER_RESTAURANTID",""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        try {
                            Log.i("Netty", "EventMessage.autoPush onSuccess "+data);
                            if (data!=null){
                                Gson gson = new Gson();
                                List<OrderCard> orderCards = new ArrayList<>();
                                for (JsonElement jsonElement:data.getAsJsonArray()){
                                    try {
                                        final OrderCard data1 = gson.fromJson(jsonElement, OrderCard.class);
                                        orderCards.add(data1);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                callBack.callBack(orderCards.get(0));
                            }
                        } catch ( Exception e){
                            callBack.callBack(null);
                            e.printStackTrace();
                        }                    }

                    @Override
                    public void onError(String error) {
                        callBack.callBack(null);
                        Log.e("Netty", "onError "+error);
                    }
                });
    }

    /**
     * Looks up one order by vid and rid plus the stored user and restaurant ids. The response is a
     * single object, not an array, and is parsed straight into an OrderCard.
     */
    public static void getShaOrder(VbeApi vbeApi, ICallBack callBack, String vid, String rid) {
        vbeApi.getApi("decrestaurant/api/seckill/order/findSeckillOrderById")
                .params("userId",Prefs.getString("USER_USERID",""))
                .params("vid", vid)
                .params("rid", rid)
                .params("restaurantId",Prefs.getString("USER_RESTAURANTID",""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        try {
                            Log.i("Netty", "EventMessage.autoPush onSuccess "+data);
                            if (data!=null){
                                Gson gson = new Gson();
                                List<OrderCard> orderCards = new ArrayList<>();
                                try {
                                    // If this parse fails, the inner catch reports null, as
                                    // failures outside it do.
                                    final OrderCard data1 = gson.fromJson(data,
                                            OrderCard.class);
                                    callBack.callBack(data1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    callBack.callBack(null);
                                }
                            }
                        } catch ( Exception e){
                            callBack.callBack(null);
                            e.printStackTrace();
                        }                    }

                    @Override
                    public void onError(String error) {
                        // Request errors also report null, so apart from a null data value the
                        // callback always gets either an OrderCard or null.
                        callBack.callBack(null);
                        Log.e("Netty", "onError "+error);
                    }
                });
    }


    /**
     * Builds one block per rule: the name in black at 1.2x size on its own line, then each value
     * on its own line after a bullet, then a blank line. For a rule "Terms" with values [a, b],
     * the text is "Terms\n• a\n• b\n\n".
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context, List<VoucherMoreRules> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            VoucherMoreRules voucherMoreRule = list.get(i);

            //自定义标题
            String title = voucherMoreRule.getName();
            SpannableString titleString = new SpannableString(title);
            ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getColor(R.color.black));
            titleString.setSpan(titleSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan fontSpan = new RelativeSizeSpan(1.2f);
            titleString.setSpan(fontSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(titleString);
            spannableStringBuilder.append("\n");

            //自定义点和内容
            for (int j = 0; j < voucherMoreRule.getValues().size(); j++) {
                String content = voucherMoreRule.getValues().get(j);
                SpannableString contentString = new SpannableString("\u2022 " + content);

                //前灰色标点
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getColor(R.color.gray));
                // Only index 0, the bullet, is gray and 1.2x; the space and the value text keep
                // the view's default style.
                contentString.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                RelativeSizeSpan redFontSpan = new RelativeSizeSpan(1.2f);
                contentString.setSpan(redFontSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableStringBuilder.append(contentString);
                spannableStringBuilder.append("\n");
            }

            //点和下一段分割
            spannableStringBuilder.append("\n");
        }
        // An empty list returns an empty builder.
        return spannableStringBuilder;
    }




}
