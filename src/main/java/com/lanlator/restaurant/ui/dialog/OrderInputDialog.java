/*
 * Dialog that collects an order number. The confirm button passes the field's text, which may be
 * empty, to the callback if one is set, and then always closes the dialog. The window flags are
 * set in onCreate so the soft keyboard can be used with the field.
 */
package com.lanlator.restaurant.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.lanlator.restaurant.R;

public class OrderInputDialog extends AppCompatDialog {

    Context context;
    TextView btn_sure;
    AppCompatEditText edit_order_no;

    private OrderNoInputCallback orderNoInputCallback;

    public OrderInputDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OrderInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_input);

        edit_order_no = findViewById(R.id.edit_order_no);
        btn_sure = findViewById(R.id.btn_sure);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; without it the input is dropped.
                if (orderNoInputCallback!=null)
                    orderNoInputCallback.onInputDone(edit_order_no.getText().toString());
                dismiss();
            }
        });

        // allow the soft keyboard to show for the input field
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and when it opens the window resizes instead of being
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Can be set before or after the dialog is shown, because the callback is read only when the
     * button is pressed.
     */
    public void setOrderNoInputCallback(OrderNoInputCallback orderNoInputCallback) {
        this.orderNoInputCallback = orderNoInputCallback;
    }

    public interface OrderNoInputCallback {
        void onInputDone(String orderNo);
    }
}
