/*
 * Lets the user switch one dish format on or off sale. It decodes a DishDetail from the
 * "dishDetail" extra and shows its name and its price prefixed with Config.currency. For admin
 * users it also shows the restaurant price. The switch starts from isOnSale and writes "Y" or "N"
 * back into the object on each change. Save posts the object on the default EventBus as a
 * toChangeGuige event with the caller's "position", then finishes; leaving without saving drops
 * the change.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.DishDetail;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class OnOffGuigeActivity extends BaseActivity {

        private TextView tvGuigeName;
        private TextView tvGuigePlate;
        private TextView tvGuigePrice;
        private Switch swIson;
        private Button tvSave;
        DishDetail dishDetail ;
        String position;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_on_off_guige);
            enableToolbarTitle(getString(R.string.ss_format) + getString(R.string.ss_on_offline));
            initView();
        }

        private void initView() {
            tvSave = findViewById(R.id.tv_save);
            tvGuigeName = findViewById(R.id.tv_guige_name);
            tvGuigePlate = findViewById(R.id.tv_guige_plate);
            tvGuigePrice = findViewById(R.id.tv_guige_price);
            swIson = findViewById(R.id.sw_ison);
            String json = getIntent().getStringExtra("dishDetail");
            position = getIntent().getStringExtra("position");
            dishDetail = new Gson().fromJson(json, DishDetail.class);
            tvGuigeName.setText(dishDetail.getName());
            tvGuigePrice.setText(Config.currency + dishDetail.getPrice() );
            // For other users tvGuigePlate keeps whatever visibility the layout gives it.
            if(Config.isAdminUser()) {
                tvGuigePlate.setVisibility(View.VISIBLE);
                tvGuigePlate.setText(Config.currency + dishDetail.getDishRestaurantPrice());
            }
            // Only the exact value "Y" turns the switch on; "N" or any other value leaves it off.
            if(dishDetail.getIsOnSale().equals("Y")){
                swIson.setChecked(true);
            }else{
                swIson.setChecked(false);
            }
            // The listener is attached after the initial setChecked, so loading the stored value
            // does not trigger it; only later toggles rewrite isOnSale.
            swIson.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dishDetail.setIsOnSale("Y");
                    } else {
                        dishDetail.setIsOnSale("N");
                    }
                }

            });
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dishDetail is serialised at the moment of saving, so the event carries the
                    // switch's latest state.
                    EventBus.getDefault().post(new EventMessage(position,EventMessage.toChangeGuige, new Gson().toJson(dishDetail)));
                    finish();
                }
            });

        }


}
