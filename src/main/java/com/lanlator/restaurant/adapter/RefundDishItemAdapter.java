/*
 * Binds one refunded dish per row of the item_refund_dishitem layout. The name and an "x"-prefixed
 * count are always written, while the count and price views are shown only when the total amount's
 * text passes Config.hasNum.
 */
package com.lanlator.restaurant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OrderDishItemList;

public class RefundDishItemAdapter extends BaseQuickAdapter<OrderDishItemList, BaseViewHolder> {
    public RefundDishItemAdapter() {
        super(R.layout.item_refund_dishitem);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDishItemList item) {
        String dishPrice = String.valueOf(item.getTotalAmount());
        String qty = String.format("x%s", item.getItemCount());
        helper.setText(R.id.tv_name, item.getItemName());
        helper.setText(R.id.tv_count, qty);
        // For example, a total of 12.5 becomes "12.5", and if Config.hasNum accepts that text the
        // price reads as Config.currency followed by it.
        if (Config.hasNum(dishPrice)) {
            helper.setText(R.id.tv_price,Config.currency + dishPrice)
                    .setVisible(R.id.tv_count, true)
                    .setVisible(R.id.tv_price, true);
        } else {
            helper.setVisible(R.id.tv_count, false)
                    .setVisible(R.id.tv_price, false);
        }
    }
}
