/*
 * Renders the attribute items of an ordered dish without scaling. Each row shows the item's own
 * count and its item amount as the price. Names are greyed when the item has no price.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.vbes.util.VbeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class DishListItemAdapter2 extends BaseQuickAdapter<OrderDishItemList, BaseViewHolder> {

    private List<OrderDishItemList> mList;

    public DishListItemAdapter2(List<OrderDishItemList> data) {
        super(R.layout.item_dish_list_item_detail2, data);
        this.mList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDishItemList item) {
        String itemName = item.getItemName();
        helper.setText(R.id.dish_names, itemName);
        TextView names = helper.getView(R.id.dish_names);
        if (VbeUtil.isNullOrEmpty(item.getItemPrice())) {
            names.setTextColor(Color.parseColor("#C8C8C8"));
        } else {
            names.setTextColor(Color.parseColor("#000000"));
        }
        if (VbeUtil.isValidInt(item.getItemCount())) {
            TextView counts = helper.getView(R.id.dish_counts);
            // For example, a count of 3 shows "×3" in red and a count of 1 shows "×1" in dark
            // grey. An invalid count leaves the text empty.
            counts.setText("×" + item.getItemCount());
            if ((item.getItemCount()) > 1) {
                counts.setTextColor(Color.parseColor("#ef2612"));
            } else {
                counts.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            helper.setText(R.id.dish_counts, "");
        }
        // The amount is always shown, with at most two decimals and '.' as the separator; for
        // example, 12.50 shows "12.5".
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        helper.setText(R.id.dish_prices, Config.currency + df.format(item.getItemAmount()));
    }


}
