/*
 * Shows a dialog that lists an order's dishes so the user can pick some to refund and enter a
 * reason. setNewData filters the incoming dishes and hands the rest to the adapter. The select-all
 * checkbox sets each item's local selection flag and redraws the list. The confirm button reads
 * the adapter's selected items and the reason text, then passes both to the registered Callback.
 * The adapter is created in onCreate, so setNewData depends on the dialog having been created
 * first.
 */
package com.lanlator.restaurant.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.RefundChoiceAdapter;
import com.lanlator.restaurant.entity.OrderDishList;

import java.util.ArrayList;
import java.util.List;

public class OrderRefundChoiceDialog extends AppCompatDialog {

    Context context;

    public OrderRefundChoiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OrderRefundChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    TextView btn_sure;
    TextView btn_cancel;
    AppCompatEditText edit_reason;

    CheckBox cb_all;

    RecyclerView rv_dish;

    private RefundChoiceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog first appears; clearing focus on the
        // reason field below works toward the same end.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_refund_choice);

        rv_dish = findViewById(R.id.rv_dish);
        // The adapter has to exist before the select-all and confirm listeners run, because both
        // of them read it.
        makeAndBindToAdapter();

        cb_all = findViewById(R.id.cb_all);

        btn_sure = findViewById(R.id.btn_sure);

        edit_reason = findViewById(R.id.edit_reason);
        edit_reason.clearFocus();

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Checking or unchecking select-all writes the same flag to every item currently in the
        // adapter, then refreshes all rows at once.
        cb_all.setOnCheckedChangeListener((compoundButton, b) -> {
            for(OrderDishList item : adapter.getData()){
                item.setLocalSelected(b);
            }
            adapter.notifyDataSetChanged();
        });

        btn_sure.setOnClickListener((v -> {
            List<OrderDishList> list = adapter.getSelectedList();

            // Validation runs in this order: an empty selection is rejected before the reason is
            // checked, and each case shows its own toast. Nothing reaches the callback unless both
            // checks pass.
            if(list.size() == 0){
                Toast.makeText(context, context.getString(R.string.order_refund_choice_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            String reason = edit_reason.getText().toString();

            if(TextUtils.isEmpty(reason)){
                Toast.makeText(context, context.getString(R.string.order_refund_reason_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog stays open after a valid result; closing it is left to whoever handles
            // the callback.
            if(this.callback != null){
                callback.onDataResult(reason, list);
            }
        }));
    }


    private void makeAndBindToAdapter(){
        adapter = new RefundChoiceAdapter();
        rv_dish.setAdapter(adapter);
    }

    /**
     * Drops dishes that already carry refund info, so only dishes not yet refunded are offered.
     * For example, three dishes with one already refunded gives the adapter two. The adapter must
     * already have been built in onCreate.
     */
    public void setNewData(List<OrderDishList> orderDishLists){
        List<OrderDishList> dataList = new ArrayList<>();
        for(OrderDishList item : orderDishLists){
            if(item.getOrderDishRefundInfo() == null){
                dataList.add(item);
            }
        }
        adapter.setNewData(dataList);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called only with a non-empty reason and at least one selected dish.
     */
    public interface Callback{
        void onDataResult(String reason, List<OrderDishList> dataList);
    }
}
