/*
 * Renders voucher summaries into item_vouchers_info. Each row shows a type badge, the name, the
 * purchase price with the currency, the given amount and the total, sold and used counts. The
 * whole item is registered as clickable.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.VoucherInfo;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class VoucherListAdapter extends BaseListAdapter<VoucherInfo> {

    public VoucherListAdapter() {
        super(R.layout.item_vouchers_info);
    }

    @Override
    protected void onRender(BaseViewHolder helper, VoucherInfo item, int position) {
        // Coupon type "ALL" gets the order-voucher label on a fixed colour; every other type is
        // labelled a group voucher on the accent colour.
        if (item.getCouponType().equals("ALL")) {
            helper.setText(R.id.voucher_type, helper.getString(R.string.order_vouchers));
            helper.setBackgroundColor(R.id.voucher_type, Color.parseColor("#E12D11"));
        } else {
            helper.setText(R.id.voucher_type, helper.getString(R.string.order_group_vouchers));
            helper.setBackgroundColor(R.id.voucher_type, helper.getRes2Color(R.color.colorAccent));
        }
        helper.setText(R.id.tv_name, item.getVouchersName());
        helper.setText(R.id.tv_price, helper.getString(R.string.voucher_price) + Config.currency + item.getPurchasePrice());
        helper.setText(R.id.tv_amount, item.getGivenAmount().toString());
        // A null real total shows the no-limit text. Otherwise the shown figure comes from
        // getTotalNumber, not from the real total that was checked.
        if (item.getTotalNumberReal() == null) {
            helper.setText(R.id.number_total, helper.getString(R.string.no_limit));
        } else {
            helper.setText(R.id.number_total, item.getTotalNumber().toString());
        }

        // The sold and used counts are turned into text with toString, so both must be non-null.
        helper.setText(R.id.number_sold, item.getSellTotal().toString());
        helper.setText(R.id.number_used, item.getUseTotal().toString());
        helper.addClick(R.id.item_voucher_info);
    }
}
