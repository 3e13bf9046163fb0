/*
 * Lists a dish's specifications with a localized name, restaurant price and price, and greys out
 * entries not on sale. Tapping a row's tv_on_off view serialises that DishDetail to JSON with
 * Gson. It then opens OnOffGuigeActivity, passing the JSON and the row position as string extras.
 */
package com.lanlator.restaurant.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishDetail;
import com.lanlator.restaurant.ui.activity.OnOffGuigeActivity;
import com.google.gson.Gson;

import java.util.List;

/**
 * 添加规格
 */
public class DishDetailAdapter extends BaseQuickAdapter<DishDetail, BaseViewHolder> {


    public DishDetailAdapter(List<DishDetail> data) {
        super(R.layout.item_add_goods_guige, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DishDetail item) {
        TextView changeGuige = helper.getView(R.id.tv_on_off);

        // A new listener is created on each bind and captures this item, so the activity receives
        // the entry the row currently shows.
        changeGuige.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Gson gson = new Gson();
                String s = gson.toJson(item);
                intent.putExtra("dishDetail", s);
                // The position is read at click time and sent as text, e.g. "2" for the third row.
                // getAdapterPosition returns -1 when the holder has no position, and that is then
                // sent as "-1".
                intent.putExtra("position", helper.getAdapterPosition() + "");
                intent.setClass(mContext, OnOffGuigeActivity.class);
                mContext.startActivity(intent);
            }
        });
        // English mode shows getDetailNameEn as it is, with no fallback to the Chinese name.
        helper.setText(R.id.tv_guige_name,  Config.isZh() ? item.getName() : item.getDetailNameEn());
        helper.setText(R.id.tv_guige_plate, Config.currency + item.getDishRestaurantPrice());
        helper.setText(R.id.tv_guige_price, Config.currency + item.getPrice());
        // "Y" means on sale and colours all three texts with colorTextG3. Any other value uses
        // colorGray3.
        if (item.getIsOnSale().equals("Y")) {
            helper.setTextColor(R.id.tv_guige_name, ContextCompat.getColor(mContext, R.color.colorTextG3));
            helper.setTextColor(R.id.tv_guige_plate, ContextCompat.getColor(mContext, R.color.colorTextG3));
            helper.setTextColor(R.id.tv_guige_price, ContextCompat.getColor(mContext, R.color.colorTextG3));
        } else {
            helper.setTextColor(R.id.tv_guige_name, ContextCompat.getColor(mContext, R.color.colorGray3));
            helper.setTextColor(R.id.tv_guige_plate, ContextCompat.getColor(mContext, R.color.colorGray3));
            helper.setTextColor(R.id.tv_guige_price, ContextCompat.getColor(mContext, R.color.colorGray3));
        }
    }
}
