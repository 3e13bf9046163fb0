/*
 * Binds each voucher product detail to a row. Each row shows the product name, a bracketed label
 * with the count and unit (plus the SKU when one exists) and a price formatted to at most two
 * decimals behind the configured currency prefix. The list passed in is handed to the base
 * adapter, which owns the row data.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.VoucherProduct;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class GroupListItemAdapter2 extends BaseQuickAdapter<VoucherProduct.ProductDetail, BaseViewHolder> {

    private List<VoucherProduct.ProductDetail> mList;

    public GroupListItemAdapter2(List<VoucherProduct.ProductDetail> mList) {
        super(R.layout.item_dish_list_item_detail2, mList);
        this.mList = mList;

    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherProduct.ProductDetail item) {
        String dishName = item.getName();
        String dishCount;

        helper.setText(R.id.dish_names, dishName);
        TextView dishnames = (TextView) helper.getView(R.id.dish_names);

        // Both branches show the count view and colour counts above 1 differently from single
        // items. They differ only in the label: count 2 and unit "pcs" give "(2pcs)" without a
        // SKU, and "(2pcs,Large)" when the SKU is "Large".
        if (TextUtils.isEmpty(item.getSku())) {
            //单规格商品
            helper.setVisible(R.id.dish_counts, true);
            TextView dishcounts = (TextView) helper.getView(R.id.dish_counts);
            dishCount = item.getCount() + item.getUnit();
            dishcounts.setText("(" + dishCount + ")");
            if (item.getCount() > 1) {
                dishcounts.setTextColor(Color.parseColor("#ef2612"));
            } else {
                dishcounts.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            helper.setVisible(R.id.dish_counts, true);
            TextView dishcounts = (TextView) helper.getView(R.id.dish_counts);
            dishCount = item.getCount() + item.getUnit();
            dishcounts.setText("(" + dishCount + "," + item.getSku() + ")");
            if (item.getCount() > 1) {
                dishcounts.setTextColor(Color.parseColor("#ef2612"));
            } else {
                dishcounts.setTextColor(Color.parseColor("#333333"));
            }
        }

        // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, so 12.0
        // prints as "12" and 3.456 as "3.46".
        DecimalFormat df = new DecimalFormat("#.##");

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        //小数点用”.“,因为翻译的问题有可能变成了”，“

        dfs.setDecimalSeparator('.');

        df.setDecimalFormatSymbols(dfs);

        // The currency prefix is joined directly to the formatted number, with no space between
        // them.
        helper.setText(R.id.dish_prices, Config.currency + df.format(item.getPrice()));

    }

}
