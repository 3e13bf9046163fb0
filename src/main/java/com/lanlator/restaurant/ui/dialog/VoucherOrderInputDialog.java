package com.lanlator.restaurant.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import com.lanlator.restaurant.R;

/**
 * OrderInputDialog for writing off a pick-up or flash-sale order by its number, with the voucher
 * screen's own layout (dialog_voucher_order_input, the same edit_order_no and btn_sure views).
 */
public class VoucherOrderInputDialog extends OrderInputDialog {
    private OrderNoInputCallback callback;

    public VoucherOrderInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voucher_order_input);
        edit_order_no = findViewById(R.id.edit_order_no);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(v -> {
            if (callback != null) {
                callback.onInputDone(edit_order_no.getText().toString());
            }
            dismiss();
        });
    }

    @Override
    public void setOrderNoInputCallback(OrderNoInputCallback orderNoInputCallback) {
        super.setOrderNoInputCallback(orderNoInputCallback);
        callback = orderNoInputCallback;
    }
}
