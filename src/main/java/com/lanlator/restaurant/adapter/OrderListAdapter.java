/*
 * Renders the dishes of an order, grouping rows under a header that shows the nickname and a dish
 * count. Each row draws the dish's name, refund state, count, price and remark. Set-meal dishes
 * get a nested list built by setrecyc with DishListItemAdapter, while plain dishes show their
 * extra text inline. Header counts come from the list handed to the constructor, which is held in
 * mList alongside the base adapter's data.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OrderDishList;
import com.vbes.util.VbeUtil;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<OrderDishList, BaseViewHolder> {

    /**
     * Same list as the base adapter data. It is used for header counts and for neighbour lookups
     * by adapter position.
     */
    private List<OrderDishList> mList;
    /**
     * Scratch counter shared across binds. It is zeroed after each row so counts never carry over
     * to the next one.
     */
    int numsize = 0;

    public OrderListAdapter(List<OrderDishList> mList) {
        super(R.layout.item_dish_list_detail, mList);
        this.mList = mList;

    }


    @Override
    protected void convert(BaseViewHolder helper, OrderDishList item) {

        TextView tabNomal = (TextView) helper.getView(R.id.tv_tabNomal);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_ms);
        if (item.isms()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (!VbeUtil.isNullOrEmpty(item.getNickName())) {
            TextView textView = (TextView) helper.getView(R.id.dish_username);

            try {
                // Counts every row in the whole list that shares this nickname, not just the
                // adjacent run. With nicknames [A, A, B], rows 0 and 1 each count 2 and row 2
                // counts 1.
                for (int i = 0; i < mList.size(); i++) {
                    if (item.getNickName().equals(mList.get(i).getNickName())) {
                        numsize += 1;
                    }
                }
            } catch (Exception e) {
            }

            // A header appears on the first row and on any row whose nickname differs from the
            // previous row; later rows of the same run hide it. For [A, A, B], row 0 shows 【A】
            // with 2, row 1 hides its header, and row 2 shows a newline, then 【B】 with 1.
            if (helper.getAdapterPosition() == 0) {
                textView.setText("【" + item.getNickName() + "】" + String.format(mContext.getString(R.string.stt_some_shop), "" + numsize));
                textView.setVisibility(View.VISIBLE);
            } else if (!item.getNickName().equals(mList.get((helper.getAdapterPosition() - 1)).getNickName())) {
                textView.setText("\n【" + item.getNickName() + "】" + String.format(mContext.getString(R.string.stt_some_shop), "" + numsize));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

        }
        numsize = 0;

        String dishName = item.getDishName();
        // Admin users see the dish's restaurant name field instead of the plain dish name.
        if (Config.isAdminUser()) {
            dishName = item.getDishRestaurantName();
        }
        TextView dishNames = (TextView) helper.getView(R.id.dish_name);
        // Dishes with sub-items show the nested list, plus the tabNomal view unless they are the
        // last row. Plain dishes hide both and append any extra text in full-width brackets.
        if (item.getDishItemList() != null && item.getDishItemList().size() > 0) {
            if ((helper.getAdapterPosition() + 1) < mList.size()) {
                tabNomal.setVisibility(View.VISIBLE);
            } else {
                tabNomal.setVisibility(View.GONE);
            }
            dishNames.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            helper.setGone(R.id.dish_item_list, true);
            setrecyc(helper, item);
        } else {
            //如果是普通菜品的话
            tabNomal.setVisibility(View.GONE);
            dishNames.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (!VbeUtil.isNullOrEmpty(item.getDishExtra())) {
                dishName += "（" + item.getDishExtra() + "）";
            }
            helper.setGone(R.id.dish_item_list, false);
        }
        // Without refund info, the name, spec and suffix are drawn in one colour. With refund
        // info, the refund suffix is coloured from where it is found to the end of the text.
        if (item.getOrderDishRefundInfo() == null) {
            helper.setText(R.id.dish_name, dishName + item.getDishSpecName() + mContext.getString(R.string.order_empty))
                    .setTextColor(R.id.dish_name, Color.parseColor("#333333"));
        } else {
            TextView dishname = (TextView) helper.getView(R.id.dish_name);
            String str;
            int start;
            // Refund status 2 or 3 selects the refunded suffix. Any other status selects the
            // in-progress suffix.
            if (item.getOrderDishRefundInfo().getDishRefundStatus() == 2|| item.getOrderDishRefundInfo().getDishRefundStatus() == 3) {
                str = dishName + item.getDishSpecName() + mContext.getString(R.string.order_refunded_);
                start = str.indexOf(mContext.getString(R.string.order_refunded_));

            } else {
                str = dishName + item.getDishSpecName() + mContext.getString(R.string.order_refunded_inprogress);
                start = str.indexOf(mContext.getString(R.string.order_refunded_inprogress));
            }
            int end = str.length();
            SpannableString spannableString = new SpannableString(str);
            // The span covers start up to end, exclusive. For example, name "Soup", an empty spec
            // and a 6-character suffix give start 4 and end 10.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ef2612")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dishname.setText(spannableString);
        }
        // Counts rejected by VbeUtil.isValidInt clear the text. Otherwise "×n" is shown, with
        // counts above 1 coloured differently.
        if (VbeUtil.isValidInt(item.getDishCount())) {
            TextView dishcounts = (TextView) helper.getView(R.id.dish_count);
            dishcounts.setText("×" + item.getDishCount());
            if (item.getDishCount() > 1) {
                dishcounts.setTextColor(Color.parseColor("#ef2612"));
            } else {
                dishcounts.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            helper.setText(R.id.dish_count, "");
        }
        // The price is shown with the currency prefix only when Config.hasNum accepts it;
        // otherwise the view is blank.
        helper.setText(R.id.dish_price, Config.hasNum(item.getDishPrice()) ? Config.currency + item.getDishPrice() : "");
        // The remark view is visible only when the remark is non-empty.
        helper.setGone(R.id.dishRemark, !TextUtils.isEmpty(item.getDishRemark()));
        helper.setText(R.id.dishRemark, mContext.getString(R.string.order_remarks) + item.getDishRemark());
    }

    /**
     * Builds the nested sub-item list for a set-meal row. The parent dish count is passed along to
     * the item adapter. Full-width layout params make each sub-item span the row.
     */
    private void setrecyc(BaseViewHolder helper, OrderDishList bean) {
        RecyclerView dishItemList = (RecyclerView) helper.getView(R.id.dish_item_list);
        DishListItemAdapter dishListItemAdapter = new DishListItemAdapter(bean.getDishItemList(), bean.getDishCount());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //返回LayoutParams在recyclerview中大部分控件宽度是没问题的，那如果你想让你的item占满recyclerview的1/3，那就需要把宽度设为1/3
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        dishItemList.setLayoutManager(layoutManager);
        dishItemList.setAdapter(dishListItemAdapter);
        dishItemList.setNestedScrollingEnabled(false);
        dishItemList.setHasFixedSize(true);
        dishItemList.setItemViewCacheSize(200);
    }


}
