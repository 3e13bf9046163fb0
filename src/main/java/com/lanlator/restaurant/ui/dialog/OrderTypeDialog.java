/*
 * Shows a single-choice dialog for filtering orders by type and reports the choice through
 * OrderTypeCallback. The confirm button does nothing until a callback is set and some button in
 * the group is checked. Once both hold, it calls the method that matches the checked button and
 * closes.
 */
package com.lanlator.restaurant.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanlator.restaurant.R;

public class OrderTypeDialog extends AppCompatDialog {


    Context context;

    public OrderTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OrderTypeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    RadioGroup rg;
    RadioButton rb_all;
    RadioButton rb_back;
    TextView btn_sure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_order_type);
        rg = findViewById(R.id.rg);
        rb_all = findViewById(R.id.rb_all);
        rb_back = findViewById(R.id.rb_back);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no button in the group is checked, so the dialog stays open. If the
                // checked button is neither rb_all nor rb_back, no callback fires, but the dialog
                // still closes.
                if(orderTypeCallback != null && rg.getCheckedRadioButtonId() != -1){
                    if(rb_all.isChecked()){
                        orderTypeCallback.onAllTypePicked();
                    }else if(rb_back.isChecked()){
                        orderTypeCallback.onBackTypePicked();
                    }
                    dismiss();
                }
            }
        });

        // Clearing these flags lets the window take focus and work with the input method. The soft
        // input mode then keeps the keyboard hidden at first and resizes the window when it shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private OrderTypeCallback orderTypeCallback;

    public void setOrderTypeCallback(OrderTypeCallback orderTypeCallback) {
        this.orderTypeCallback = orderTypeCallback;
    }

    public interface OrderTypeCallback{
        void onAllTypePicked();
        void onBackTypePicked();
    }

}
