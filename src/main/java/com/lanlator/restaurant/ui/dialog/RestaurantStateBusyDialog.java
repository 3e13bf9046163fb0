/*
 * Bottom sheet that sets the restaurant to busy, with a preparation time adjusted by minus and
 * plus buttons. It observes the shared restaurant state: each update fills the title and note
 * text, records the base preparation time, and shows base plus extra as the current value. Every
 * change to the value re-evaluates the start button, which is enabled when the value exceeds the
 * base. Start posts a busy status with the shown value; on success the sheet refreshes shared
 * state and info and closes. Cancel closes this sheet and opens RestaurantStateDialog in its
 * place.
 */
package com.lanlator.restaurant.ui.dialog;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseBottomSheetFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;

import java.util.Map;

public class RestaurantStateBusyDialog extends BaseBottomSheetFragment {
    final String TAG = "RestaurantStateBusyDialog";
    VbeApi api = new VbeApi(Config.getServerUrl());

    public int time = 2;
    public String unit = "hour";
    /**
     * Lower bound for the minus button, taken from the latest restaurant state; it stays 0 until
     * the first non-null state arrives.
     */
    int baseDishPrepareTime = 0;
    public static final String[] OFFLINE_SHOP_TIME = {"twoHours", "oneDay", "closeForTomorrow", "threeDays"};


    private TextView busyBusinessSetPageTitleText;
    private TextView busyBusinessSetPageNoteText;

    public RestaurantStateBusyDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_restaurant_busy, container, false);
        busyBusinessSetPageTitleText= view.findViewById(R.id.busyBusinessSetPageTitleText);
        busyBusinessSetPageNoteText= view.findViewById(R.id.busyBusinessSetPageNoteText);
        TextView timeDisplay = view.findViewById(R.id.time_display);
        ImageView del = view.findViewById(R.id.del);
        ImageView add = view.findViewById(R.id.add);
        Button begin = view.findViewById(R.id.tv_begin);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown text holds the current value, and decrementing stops at the base. For
                // example, with base 20 and 21 shown, one press shows 20 and disables start.
                Integer i = Integer.valueOf((String)timeDisplay.getText());
                if (i > baseDishPrepareTime) {
                    timeDisplay.setText("" + --i);
                }
                begin.setEnabled( i > baseDishPrepareTime);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit; each press adds one, and start becomes enabled once the value is
                // above the base.
                Integer i = Integer.valueOf((String)timeDisplay.getText());
                timeDisplay.setText("" + ++i);
                begin.setEnabled(i > baseDishPrepareTime);
            }
        });
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number back from the text, so the request carries exactly what the
                // user sees.
                Integer i = Integer.valueOf((String)timeDisplay.getText());
                changeYingYeState(i);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this sheet, then opens the status chooser through the parent fragment
                // manager, swapping one sheet for the other.
                dismiss();
                RestaurantStateDialog.newInstance().show(getParentFragmentManager(), "RestaurantStateDialog");


            };
        });
        // Observing with this fragment as owner ties the observer to the fragment's lifecycle. An
        // exception while applying a state, such as a null show text, is printed, and any views
        // not yet updated keep their previous values.
        App.getInstance().getGlobalViewModel().getRestaurantStateMutableLiveData().observe(this, new Observer<RestaurantState>() {
            @Override
            public void onChanged(RestaurantState restaurantState) {
                if (restaurantState != null) {
                    try {
                        onRestaurantInfo(restaurantState);
                        baseDishPrepareTime = restaurantState.getDishPrepareTime();
                        // Example: base 15 and extra 10 shows 25 and enables start; an extra of 0
                        // shows the base and disables start.
                        int i = baseDishPrepareTime + restaurantState.getDishPrepareTimeExtra();
                        timeDisplay.setText("" + i);
                        begin.setEnabled( i > baseDishPrepareTime);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        return view;
    }

    public static RestaurantStateBusyDialog newInstance() {
        return new RestaurantStateBusyDialog();
    }

    /**
     * Relies on the views found in onCreateView and on the state carrying show text; a null show
     * text throws here.
     */
    public void onRestaurantInfo(RestaurantState restaurantState) {
        busyBusinessSetPageTitleText.setText(restaurantState.getShowText().getBusyBusinessSetPageTitleText());
        busyBusinessSetPageNoteText.setText(restaurantState.getShowText().getBusyBusinessSetPageNoteText());
    }




    /**
     * Posts the busy status with the chosen value as busyPreparationTime; when offline it only
     * shows a toast. On success it hides the loader, refreshes shared state and info, and closes
     * the sheet. On error the sheet stays open and shows the server's message.
     */
    private void changeYingYeState(int time) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> params = new ArrayMap<>();
            params.put("businessStatus", "busyBusiness");
            params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            params.put("busyPreparationTime", time);
            api.postApi("decrestaurant/api/restaurant/businessStatus/set")
                    .upJson(new Gson().toJson(params))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            showToast(R.string.edit_success);
                            dismissLoading();
                            App.getInstance().getGlobalViewModel().refreshRestaurantState(null);
                            App.getInstance().getGlobalViewModel().refreshRestaurantInfo(null);
                            RestaurantStateBusyDialog.this.dismiss();
                        }

                        @Override
                        public void onError(String errDesc) {
                            showToast(errDesc);
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

}
