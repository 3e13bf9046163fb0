/*
 * Controls a banner inside an existing layout, not a separate window, that offers to put the
 * restaurant back in business. show hides the banner for admin users, when the platform service
 * flag is "N", or when the stored restaurant type is "shop". Otherwise it reveals the banner with
 * the warning text and a start button. That button leads through a confirm dialog to a request
 * setting the status to in business, after which the shared view model reloads restaurant info and
 * state. One instance is shared through newInstance, and all work runs against the activity that
 * App.getActivity returns.
 */
package com.lanlator.restaurant.ui.dialog;

import android.content.Context;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.Map;
import java.util.Objects;

public class RestaurantInfoDialog {
    final String TAG = "RestaurantInfoDialog";
    /**
     * Built once per instance; because newInstance reuses a single instance, every caller shares
     * this client.
     */
    VbeApi api = new VbeApi(Config.getServerUrl());


    /**
     * Package-private; outside this package the shared instance comes from newInstance.
     */
    RestaurantInfoDialog() {

    }
    public void show(Context context, View rootView, RestaurantInfo data) {
       
        TypedValue tv = new TypedValue();
        App.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        TypedValue.complexToDimensionPixelSize(tv.data, App.getActivity().getResources().getDisplayMetrics());

        // Any one of these conditions hides the banner. Objects.equals accepts a null service
        // flag, and the stored type defaults to an empty string when unset.
        if (Config.isAdminUser() || Objects.equals(data.getPlatformAllowService(), "N") || Prefs.getString("USER_RESTAURANTTYPE", "").equals("shop")) {
            rootView.findViewById(R.id.dialogRestaurantInfo).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.dialogRestaurantInfo).setVisibility(View.VISIBLE);
            // Attached on each show that reveals the banner, replacing any earlier listener on the
            // same view.
            rootView.findViewById(R.id.tv_begin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlineShop();
                }
            });
            TextView tv_title =  rootView.findViewById(R.id.tv_title);
            tv_title.setText(data.getRestWarnText());

        }


    }

    /**
     * Only hides the banner view; no state held by this object is reset.
     */
    public void dismiss(View rootView) {
        rootView.findViewById(R.id.dialogRestaurantInfo).setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation first: cancelling does nothing, and only confirming sends the status
     * change. Exceptions thrown while building the dialog are printed rather than passed on.
     */
    private void onlineShop() {
        try {
            String str = App.getActivity().getString(R.string.swich_shop_status_open);
            VbeUtil.showConfirmCancelDialog(App.getActivity(), App.getActivity().getString(R.string.dialog_title_tips), str, new DialogResult() {
                @Override
                public void onConfirm() {
                    changeYingYeState();
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network connection it only shows a toast. Otherwise it shows a loading indicator
     * and posts a JSON body with status "inBusiness" and the stored restaurant id, which is empty
     * if none is saved. Both outcomes hide the loader, and success also refreshes restaurant info
     * and state. The casts assume the current activity is a BaseActivity.
     */
    private void changeYingYeState() {
        if (NetUtil.isConnected()) {
            ((BaseActivity) App.getActivity()).showLoading(R.string.waiting);
            Map<String, Object> params = new ArrayMap<>();
            params.put("businessStatus", "inBusiness");
            params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            api.postApi("decrestaurant/api/restaurant/businessStatus/set")
                    .upJson(new Gson().toJson(params))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            ((BaseActivity) App.getActivity()).showToast(App.getActivity().getString(R.string.edit_success));
                            App.getInstance().getGlobalViewModel().refreshRestaurantInfo(null);
                            App.getInstance().getGlobalViewModel().refreshRestaurantState(null);
                            ((BaseActivity) App.getActivity()).dismissLoading();
                        }

                        @Override
                        public void onError(String errDesc) {
                            ((BaseActivity) App.getActivity()).showToast(errDesc);
                            ((BaseActivity) App.getActivity()).dismissLoading();
                        }
                    });
        } else {
            ((BaseActivity) App.getActivity()).showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Created on the first newInstance call and kept in this static field afterwards.
     */
    private static RestaurantInfoDialog mRestaurantInfoDialog;

    public static RestaurantInfoDialog newInstance() {
        if (mRestaurantInfoDialog == null ) {
            mRestaurantInfoDialog = new RestaurantInfoDialog();
        }
        return mRestaurantInfoDialog;
    }
}
