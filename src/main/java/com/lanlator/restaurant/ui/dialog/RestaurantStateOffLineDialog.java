/*
 * Second step of setting the temporarily-closed status: the user picks one of four closing
 * periods, and the start button posts it to the server. Each row click hides all four check
 * images, shows the chosen one and stores its period as the time and unit fields, which the start
 * button reads. Cancel closes this sheet and reopens the status dialog, and a successful save
 * refreshes the global view model and closes the sheet.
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

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseBottomSheetFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;

import java.util.Map;

public class RestaurantStateOffLineDialog extends BaseBottomSheetFragment implements View.OnClickListener {

    final String TAG = "RestaurantInfoDialog";

    VbeApi api = new VbeApi(Config.getServerUrl());

    /**
     * Check images for the four period rows, in the same order as the rows l_1 to l_4 and the
     * label array.
     */
    private ImageView img1, img2, img3, img4;

    /**
     * The defaults equal the first option (2 hours), so pressing start without tapping a row sends
     * that period.
     */
    public int time = 2;
    public String unit = "hour";

    public static final String[] OFFLINE_SHOP_TIME = { "twoHours", "oneDay", "closeForTomorrow", "threeDays"};

    public RestaurantStateOffLineDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_restaurant_off_line,container,false);
        view.findViewById(R.id.l_1).setOnClickListener(this);
        view.findViewById(R.id.l_2).setOnClickListener(this);
        view.findViewById(R.id.l_3).setOnClickListener(this);
        view.findViewById(R.id.l_4).setOnClickListener(this);
        // Sends whatever time and unit the last row click left in the fields.
        view.findViewById(R.id.tv_begin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeYingYeState(time, unit);
            }
        });
        // Cancel does not save; it replaces this sheet with a new status dialog so the user can
        // pick a different status.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                RestaurantStateDialog.newInstance().show(getParentFragmentManager(), "RestaurantStateDialog");
            }
        });

        // The row labels come from a resource array, which must hold at least four entries or the
        // indexing below throws.
        String[] timeArray = getResources().getStringArray(R.array.array_close_time);
        ((TextView) view.findViewById(R.id.text1)).setText(timeArray[0]);
        ((TextView) view.findViewById(R.id.text2)).setText(timeArray[1]);
        ((TextView) view.findViewById(R.id.text3)).setText(timeArray[2]);
        ((TextView) view.findViewById(R.id.text4)).setText(timeArray[3]);

        img1 = view.findViewById(R.id.img1);
        img2 = view.findViewById(R.id.img2);
        img3 = view.findViewById(R.id.img3);
        img4 = view.findViewById(R.id.img4);

        return view;
    }

    public static RestaurantStateOffLineDialog newInstance(){
        return new RestaurantStateOffLineDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {
        // All checks are cleared first so only the tapped row ends up visible.
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
        img4.setVisibility(View.INVISIBLE);

        int id = view.getId();
        // Each row maps to a number and a unit, for example l_2 gives time 1 with unit "day" and
        // l_4 gives time 3 with unit "day".
        if (id == R.id.l_1) {
            img1.setVisibility(View.VISIBLE);
            time = 2;
            unit = "hour";
        } else if (id == R.id.l_2) {
            time = 1;
            unit = "day";
            img2.setVisibility(View.VISIBLE);
        } else if (id == R.id.l_3) {
            time = 2;
            unit = "day";
            img3.setVisibility(View.VISIBLE);
        } else if (id == R.id.l_4) {
            time = 3;
            unit = "day";
            img4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the outOfBusiness status with the chosen period for the restaurant id stored in
     * preferences, showing a loading indicator while the request runs.
     */
    private void changeYingYeState(int outOfBusinessTime, String outOfBusinessTimeUnit) {
        if (NetUtil.isConnected()) {
            showLoading(R.string.waiting);
            Map<String, Object> map = new ArrayMap<>();
            map.put("businessStatus", "outOfBusiness");
            map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
            map.put("outOfBusinessTime", outOfBusinessTime);
            map.put("outOfBusinessTimeUnit", outOfBusinessTimeUnit);
            // The busy preparation time is sent as zero because this request sets the closed
            // status, not busy.
            map.put("busyPreparationTime", 0);
            api.postApi("decrestaurant/api/restaurant/businessStatus/set").upJson(new Gson().toJson(map)).callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    showToast(R.string.edit_success);
                    dismissLoading();
                    App.getInstance().getGlobalViewModel().refreshRestaurantState(null);
                    App.getInstance().getGlobalViewModel().refreshRestaurantInfo(null);

                    dismiss();
                }

                @Override
                public void onError(String msg) {
                    // On failure the sheet stays open with the current selection so the user can
                    // try again.
                    showToast(msg);
                    dismissLoading();
                }
            });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }
}
