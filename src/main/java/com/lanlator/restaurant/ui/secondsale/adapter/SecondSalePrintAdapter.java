/*
 * Fills each item_secondsaleprint row with the item as the dish name. The written-off time and
 * table number come from formatted string resources with constant arguments, and a click listener
 * is attached to the print-again view on every bind.
 */
package com.lanlator.restaurant.ui.secondsale.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.R;

import java.util.List;

public class SecondSalePrintAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Used only to resolve the format strings in convert.
     */
    private Activity context;

    public SecondSalePrintAdapter(Activity context, List<String> myDataset) {
        super(R.layout.item_secondsaleprint, myDataset);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper
                .setText(R.id.tv_dishName, item)
                .setText(R.id.tv_writtenoffTime, String.format(context.getString(R.string.second_sale_writtenoff_time), "2022-06-15"))
                .setText(R.id.tv_tableNumber, String.format(context.getString(R.string.second_sale_tableNumber), "c7e"));
        helper.getView(R.id.tv_printAgain).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
    }
}
