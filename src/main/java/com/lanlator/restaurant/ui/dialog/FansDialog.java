/*
 * Dialog offering to share the restaurant's QR code. The share button starts QRCode2Activity with
 * the restaurant address as the "address" extra and then closes the dialog; the close icon only
 * closes it. The address comes from restaurantInfo, which only the three-argument constructor
 * sets.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.ui.activity.QRCode2Activity;

public class FansDialog extends Dialog {

    Context context;
    TextView btn_box_share_qr_dialog;
    ImageView iv_fans_dialog_close;
    RestaurantInfo restaurantInfo;

    public FansDialog(Context context) {
        super(context);
        this.context = context;
    }

    public FansDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public FansDialog(Context context, int themeResId,RestaurantInfo restaurantInfo) {
        super(context, themeResId);
        this.context = context;
        this.restaurantInfo = restaurantInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fans);

        btn_box_share_qr_dialog = findViewById(R.id.btn_box_share_qr_dialog);
        iv_fans_dialog_close = findViewById(R.id.iv_fans_dialog_close);

        // The address is read at tap time, so restaurantInfo must be set by then.
        btn_box_share_qr_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QRCode2Activity.class);
                intent.putExtra("address",restaurantInfo.getAddress());
                context.startActivity(intent);
                dismiss();
            }
        });

        iv_fans_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
