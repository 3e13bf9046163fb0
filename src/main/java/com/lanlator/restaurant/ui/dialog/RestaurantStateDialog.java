/*
 * Lets the user pick the restaurant's business status (open, busy or temporarily closed) in a
 * bottom sheet and hands the choice to the next step. Status text and the currently active status
 * come from the global view model's restaurant-state LiveData, which onRestaurantInfo renders into
 * the labels and the three check images. Row clicks move the visible check between the images, and
 * the start button reads which image is visible to decide what happens next. Open is posted to the
 * server directly, while busy and closed open their own dialogs and the calendar row opens the
 * rest-date dialog.
 */
package com.lanlator.restaurant.ui.dialog;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.Map;

public class RestaurantStateDialog extends BaseBottomSheetFragment implements View.OnClickListener {

    final String TAG = "RestaurantInfoDialog";

    VbeApi api = new VbeApi(Config.getServerUrl());

    /**
     * Labels filled from the server-provided show text in onRestaurantInfo; they are only valid
     * after onCreateView has bound them.
     */
    private TextView businessStatusSetPageTitleText;
    private TextView busyBusinessStatusText;
    private TextView inBusinessStatusText;
    private TextView outOfBusinessStatusText;
    private TextView restCalenderText;
    private TextView busyBusinessNoteText;

    /**
     * The three check images work as a radio group: every branch that changes them leaves one
     * visible and the other two invisible, and the tv_begin branch of onClick treats whichever is
     * visible as the chosen status.
     */
    private ImageView normalImg;
    private ImageView busyImg;
    private ImageView temporarilyImg;

    public RestaurantStateDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment returns the inflated view itself, so it is not attached to the container
        // here.
        View view=inflater.inflate(R.layout.dialog_restaurant_state,container,false);
        // Listeners go on the row layouts rather than the images, so tapping anywhere on a row
        // selects it.
        view.findViewById(R.id.radio_normal_l).setOnClickListener(this);
        view.findViewById(R.id.radio_busy_l).setOnClickListener(this);
        view.findViewById(R.id.radio_temporarily_closed_l).setOnClickListener(this);
        view.findViewById(R.id.radio_l).setOnClickListener(this);
        view.findViewById(R.id.tv_begin).setOnClickListener(this);

        businessStatusSetPageTitleText = view.findViewById(R.id.businessStatusSetPageTitleText);
        busyBusinessStatusText = view.findViewById(R.id.busyBusinessStatusText);
        inBusinessStatusText = view.findViewById(R.id.inBusinessStatusText);
        outOfBusinessStatusText = view.findViewById(R.id.outOfBusinessStatusText);
        restCalenderText = view.findViewById(R.id.restCalenderText);
        busyBusinessNoteText = view.findViewById(R.id.busyBusinessNoteText);

        normalImg = view.findViewById(R.id.radio_normal);
        busyImg = view.findViewById(R.id.radio_busy);
        temporarilyImg = view.findViewById(R.id.radio_temporarily_closed);

        // The view lifecycle owner stops updates once the view is destroyed, so onRestaurantInfo
        // never writes to labels from an old view; null values are ignored.
        App.getInstance().getGlobalViewModel().getRestaurantStateMutableLiveData().observe(getViewLifecycleOwner(), new Observer<RestaurantState>() {
            @Override
            public void onChanged(RestaurantState item) {
                if (item != null) {
                    onRestaurantInfo(item);
                }
            }
        });

        // The business-status request is made once each time the view is created.
        getTxt();

        return view;
    }

    /**
     * Copies the show text into the labels, then marks the status the server reports as the
     * selected image. Because the observer may fire after the user has tapped a row, a new state
     * overwrites their unsaved choice.
     */
    public void onRestaurantInfo(RestaurantState state) {
        businessStatusSetPageTitleText.setText(state.getShowText().getBusinessStatusSetPageTitleText());
        busyBusinessStatusText.setText(state.getShowText().getBusyBusinessStatusText());
        inBusinessStatusText.setText(state.getShowText().getInBusinessStatusText());
        // The status label and its note are joined with a single space, so a status text "Closed"
        // and note "until later" show as "Closed until later".
        outOfBusinessStatusText.setText(String.format("%s %s", state.getShowText().getOutOfBusinessStatusText(), state.getShowText().getOutOfBusinessNoteText()));
        restCalenderText.setText(String.format("%s %s", state.getShowText().getRestCalenderText(), state.getShowText().getRestCalenderNoteText()));
        busyBusinessNoteText.setText(state.getShowText().getBusyBusinessNoteText());

        // Only the three known status strings are matched, and case matters.
        switch (state.getBusinessStatus()) {
            case "busyBusiness":
                busyImg.setVisibility(View.VISIBLE);

                temporarilyImg.setVisibility(View.INVISIBLE);

                normalImg.setVisibility(View.INVISIBLE);
                break;
            case "inBusiness":
                normalImg.setVisibility(View.VISIBLE);

                busyImg.setVisibility(View.INVISIBLE);

                temporarilyImg.setVisibility(View.INVISIBLE);
                break;
            case "outOfBusiness":
                temporarilyImg.setVisibility(View.VISIBLE);

                busyImg.setVisibility(View.INVISIBLE);

                normalImg.setVisibility(View.INVISIBLE);
                break;

            // Any other status string falls back to showing the open check.
            default:
                normalImg.setVisibility(View.VISIBLE);

                busyImg.setVisibility(View.INVISIBLE);

                temporarilyImg.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 上架
     */
    private void onlineShop() {
        // Shows a confirm/cancel dialog on the current activity; only confirm goes on to
        // changeYingYeState, and cancel does nothing. Any exception while building the dialog is
        // printed and swallowed.
        try {
            String message = App.getActivity().getString(R.string.swich_shop_status_open);
            VbeUtil.showConfirmCancelDialog(App.getActivity(), App.getActivity().getString(R.string.dialog_title_tips), message, new DialogResult() {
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
     * Requests the business status with the stored token when the network is up; an error message
     * from the server is shown as a toast, and without a connection only the disconnect toast is
     * shown.
     */
    private void getTxt() {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/api/restaurant/businessStatus/get").setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {

                }

                @Override
                public void onError(String msg) {
                    showToast(msg);
                }
            });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Dialogs are created only through these factories with no arguments, so no state passes
     * between them except through the global view model.
     */
    public static RestaurantStateDialog newInstance() {
        return new RestaurantStateDialog();
    }

    @Override
    public void onClick(View view) {
        // The three row branches only move the check image; nothing is sent until tv_begin is
        // pressed.
        int id = view.getId();
        if (id == R.id.radio_normal_l) {
            normalImg.setVisibility(View.VISIBLE);
            busyImg.setVisibility(View.INVISIBLE);
            temporarilyImg.setVisibility(View.INVISIBLE);
        } else if (id == R.id.radio_busy_l) {
            busyImg.setVisibility(View.VISIBLE);
            temporarilyImg.setVisibility(View.INVISIBLE);
            normalImg.setVisibility(View.INVISIBLE);
        } else if (id == R.id.radio_temporarily_closed_l) {
            temporarilyImg.setVisibility(View.VISIBLE);
            busyImg.setVisibility(View.INVISIBLE);
            normalImg.setVisibility(View.INVISIBLE);
        } else if (id == R.id.radio_l) {
            // The calendar dialog opens on top of this sheet without dismissing it.
            RestaurantStateTimeDialog.newInstance().show(getParentFragmentManager(), "RestaurantStateTimeDialog");
        } else if (id == R.id.tv_begin) {
            // The sheet is dismissed first, then the still-bound image views decide the follow-up;
            // if no image is visible nothing else happens.
            dismiss();
            //营业
            if (normalImg.getVisibility() == View.VISIBLE) {
                changeYingYeState();
            }//繁忙
            else if (busyImg.getVisibility() == View.VISIBLE) {
                RestaurantStateBusyDialog.newInstance().show(getParentFragmentManager(), "RestaurantStateBusyDialog");
            }//暂歇
            else if (temporarilyImg.getVisibility() == View.VISIBLE) {
                RestaurantStateOffLineDialog.newInstance().show(getParentFragmentManager(), "RestaurantStateOffLineDialog");
            }
        }
    }

    /**
     * Posts the open status for the restaurant whose id is stored in preferences, with a loading
     * indicator while the request runs; without a connection only a toast is shown.
     */
    private void changeYingYeState() {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> map = new ArrayMap<>();
            // This path always sends inBusiness, whatever image is checked; busy and closed go
            // through their own dialogs.
            map.put("businessStatus", "inBusiness");
            map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            api.postApi("decrestaurant/api/restaurant/businessStatus/set").upJson(new Gson().toJson(map)).callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    showToast(R.string.edit_success);
                    dismissLoading();
                    // After a successful change the global view model is asked to refresh both the
                    // state and the restaurant info.
                    App.getInstance().getGlobalViewModel().refreshRestaurantState(null);
                    App.getInstance().getGlobalViewModel().refreshRestaurantInfo(null);

                    dismiss();
                }

                @Override
                public void onError(String msg) {
                    // On failure the loading indicator is hidden but the dialog is not dismissed.
                    showToast(msg);
                    dismissLoading();
                }
            });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }
}
