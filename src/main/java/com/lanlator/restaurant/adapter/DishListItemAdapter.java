/*
 * Renders the attribute items of one ordered dish, multiplying each item's count and price by the
 * dish count given at construction. Items with no price are greyed, and neither their price nor
 * their count is shown.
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

public class DishListItemAdapter extends BaseQuickAdapter<OrderDishItemList, BaseViewHolder> {
    /**
     * Dish count that item counts and prices are multiplied by.
     */
    int count2;
    private List<OrderDishItemList> mList;

    public DishListItemAdapter(List<OrderDishItemList> data, int count2) {
        super(R.layout.item_dish_list_item_detail, data);
        this.mList = data;
        this.count2 = count2;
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
        // For example, an item count of 2 with count2 of 3 shows "×6" in red, while 1 × 1 shows
        // "×1" in dark grey.
        if (VbeUtil.isValidInt(item.getItemCount())) {
            TextView counts = helper.getView(R.id.dish_counts);
            counts.setText("×" + item.getItemCount() * count2);
            if ((item.getItemCount() * count2) > 1) {
                counts.setTextColor(Color.parseColor("#ef2612"));
            } else {
                counts.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            helper.setText(R.id.dish_counts, "");
        }

        // A blank or non-numeric price clears both the price and the count, overriding the count
        // set above.
        if (!VbeUtil.isNullOrEmpty(item.getItemPrice()) && Config.hasNum(item.getItemPrice())) {

            // "#.##" keeps at most two decimals and drops trailing zeros, with '.' forced as the
            // separator in every locale. For example, "1.5" with count2 of 3 gives "4.5", and "2"
            // with count2 of 2 gives "4".
            DecimalFormat df = new DecimalFormat("#.##");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            helper.setText(R.id.dish_prices, Config.currency + df.format(Double.valueOf(item.getItemPrice()) * count2));
        } else {
            helper.setText(R.id.dish_prices, "");
            helper.setText(R.id.dish_counts, "");
        }


    }


}
