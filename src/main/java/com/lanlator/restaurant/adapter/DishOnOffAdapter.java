/*
 * Lists the options of an attribute with a switch per row showing whether each option is on sale.
 * Toggling a switch writes "Y" or "N" back into the adapter's data list. The caller therefore
 * reads the new state from getData, not from the views.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishItem;
import com.vbes.util.VbeUtil;

import java.util.List;

public class DishOnOffAdapter extends BaseQuickAdapter<DishItem.ItemList, BaseViewHolder> {
    private Context context;

    public DishOnOffAdapter(Context context, List<DishItem.ItemList> data) {
        super(R.layout.item_on_off_sx, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DishItem.ItemList item) {
        TextView tv_f = helper.getView(R.id.tv_f);
        TextView tv_money = helper.getView(R.id.tv_money);
        TextView tv_name = helper.getView(R.id.tv_name);
        //开关
        Switch sw_ison = helper.getView(R.id.sw_ison);
        // Any value other than "Y", including null, leaves the switch off.
        if ("Y".equals(item.getIsOnSale())) {
            sw_ison.setChecked(true);
        } else {
            sw_ison.setChecked(false);
        }

        sw_ison.setOnCheckedChangeListener((compoundButton, b) -> changeOnsale(helper.getLayoutPosition(), b));

        // The tv_f view appears on every row except the first.
        if (helper.getAdapterPosition() == 0) {
            tv_f.setVisibility(View.GONE);
        } else {
            tv_f.setVisibility(View.VISIBLE);
        }
        String restaurantPrice = item.getItemPrice();
        // The price is shown with the currency only when present, and otherwise left blank.
        tv_money.setText(VbeUtil.isNullOrEmpty(restaurantPrice) ? "" : Config.currency + restaurantPrice);
        tv_name.setText(item.getItemName());
    }

    /**
     * Changes only the data item and requests no refresh, so the switch itself already shows the
     * new state.
     */
    private void changeOnsale(int position, boolean b) {
        getData().get(position).setIsOnSale(b ? "Y" : "N");
    }
}
