/*
 * Renders each dish row of a dish list: a localized name and brief, the price with currency, a
 * struck-through old price, an optional picture label, a sale-state button and the dish image
 * loaded with Glide. Text comes from a DishCategory.DishListBean item. Clicks on the tv_bianji,
 * tv_xiajia and tv_delete views are registered so the host list can handle them.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishCategory;
import com.lanlator.restaurant.ui.view.RatioImageView;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class DishAdapter extends BaseListAdapter<DishCategory.DishListBean> {

    public DishAdapter() {
        super(R.layout.item_caidan_content);
    }

    @Override
    protected void onRender(BaseViewHolder helper, DishCategory.DishListBean item, int i) {
        // Visibility follows the Chinese brief even in English mode, so the brief stays hidden
        // whenever getDishBrief is empty, whatever the English brief holds.
        TextView textView = helper.getView(R.id.tv_dishBrief);
        if (VbeUtil.isNullOrEmpty(item.getDishBrief())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        String nameEn = item.getDishNameEn();
        String briefEn = item.getDishBriefEn();

        // The English name and brief fall back to the Chinese text when they are null or empty, so
        // English mode never shows a blank where Chinese text exists.
        if (VbeUtil.isNullOrEmpty(nameEn)) {
            nameEn = item.getDishName();
        }

        if (VbeUtil.isNullOrEmpty(briefEn)) {
            briefEn = item.getDishBrief();
        }

        helper.setText(R.id.tv_dishBrief, Config.isZh() ? item.getDishBrief() : briefEn);
        helper.setText(R.id.tv_dishName, Config.isZh() ? item.getDishName() : nameEn);
        helper.setText(R.id.tv_dishPrice, Config.currency + item.getDishRestaurantPrice());
        helper.setText(R.id.tv_oldDishPrice, item.getOldDishPrice());
        TextView lable = helper.getView(R.id.tv_lable);
        // INVISIBLE keeps the label's space in the row. The text is also cleared, because row
        // views are reused and would otherwise keep an earlier dish's label.
        if (!item.getPictureLabel().equals("")) {
            lable.setVisibility(View.VISIBLE);
            lable.setText(item.getPictureLabel());
        } else {
            lable.setVisibility(View.INVISIBLE);
            lable.setText("");
        }
        // A dish on sale ("Y") gets the dish_offline text in colorPrimary on a red background. Any
        // other value gets dish_online in white on green.
        if (item.getIsOnSale().equals("Y")) {
            helper.setText(R.id.tv_xiajia, R.string.dish_offline);
            helper.setTextColor(R.id.tv_xiajia, mContext.getResources().getColor(R.color.colorPrimary));
            helper.setBackgroundResource(R.id.tv_xiajia, R.drawable.back_red);
        } else {
            helper.setText(R.id.tv_xiajia, R.string.dish_online);
            helper.setTextColor(R.id.tv_xiajia, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundResource(R.id.tv_xiajia, R.drawable.back_green);
        }
        TextView oldDish = helper.getView(R.id.tv_oldDishPrice);
        oldDish.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The image address goes through Config.hasHttp before Glide loads it into the
        // RatioImageView.
        Glide.with(mContext)
                .load(Config.hasHttp(item.getDishImgs()))
                .into((RatioImageView) helper.getView(R.id.iv_caipin));
        helper.addClick(R.id.tv_bianji);
        helper.addClick(R.id.tv_xiajia);
        helper.addClick(R.id.tv_delete);
    }
}
