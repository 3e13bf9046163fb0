/*
 * Fills each item_secondsaledish row with the String item as the dish name. The price is
 * Config.currency followed by a fixed figure, and three counts are placed into formatted string
 * resources using constant numbers.
 */
package com.lanlator.restaurant.ui.secondsale.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;

import java.util.List;

public class SecondSaleDishAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Used only to resolve the format strings in convert.
     */
    private Activity context;

    public SecondSaleDishAdapter(Activity context,List<String> myDataset) {
        super(R.layout.item_secondsaledish, myDataset);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper
                .setText(R.id.tv_dishName,item)
                .setText(R.id.tv_dishPrice, Config.currency + "123")
                .setText(R.id.tv_sum,String.format(context.getString(R.string.second_sale_sum),1))
                .setText(R.id.tv_sold, String.format(context.getString(R.string.second_sale_sold),2))
                .setText(R.id.tv_writtenoff, String.format(context.getString(R.string.second_sale_writtenoff),3));

    }
}
