/*
 * Shows each option of a dish as a row with its name, price and an on-sale switch. Toggling the
 * switch writes "Y" or "N" back into the matching item of the adapter's own list, so a caller that
 * needs the edited on-sale state reads it from getData() rather than from the views. The first row
 * is laid out slightly differently from the rest.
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

//菜品上下架规格
public class DishOnOffGuigeAdapter extends BaseQuickAdapter<DishItem.ItemList, BaseViewHolder> {
    private Context context;


    public DishOnOffGuigeAdapter(Context context, List<DishItem.ItemList> data) {
        super(R.layout.item_on_off_sx, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DishItem.ItemList item) {

        TextView tv_f= helper.getView(R.id.tv_f);//上一个同级级别的内容
        TextView tv_money= helper.getView(R.id.tv_money);
        TextView tv_name= helper.getView(R.id.tv_name);//类型：规格
        Switch sw_ison= helper.getView(R.id.sw_ison);
        // Set on every bind, as a recycled row keeps the previous row's switch. A toggle writes the
        // option's isOnSale, found by the row's position when it changes.
        sw_ison.setChecked("Y".equals(item.getIsOnSale()));
        sw_ison.setOnCheckedChangeListener((compoundButton, b) -> getData().get(helper.getLayoutPosition()).setIsOnSale(b ? "Y" : "N"));

        // Only the row at adapter position 0 hides tv_f. Both branches set visibility because a
        // recycled row keeps whatever visibility it had for its last item.
        if(helper.getAdapterPosition()==0){
            tv_f.setVisibility(View.GONE);
        }else {
            tv_f.setVisibility(View.VISIBLE);
        }

        // A null or empty price leaves the field blank. Otherwise Config.currency is put in front,
        // so a price of "12.5" shows as the currency text followed by 12.5.
        tv_money.setText(VbeUtil.isNullOrEmpty(item.getItemPrice())?"":Config.currency+item.getItemPrice());
        tv_name.setText(item.getItemName());

    }
}
