/*
 * Renders the dishes of an order, grouping consecutive rows by the orderer's nick name under a
 * header with the name and a count. Each row shows the dish name (the restaurant name for admin
 * users), spec name, refund status in red, count, price and remark. Dishes with attribute items
 * get a nested list built by setrecyc, whose DishListItemAdapter scales item counts and prices by
 * the dish count. Neighbour and count checks read the list kept at construction.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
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

public class DishListAdapter extends BaseQuickAdapter<OrderDishList, BaseViewHolder> {


    /**
     * The same list passed to the base adapter, used to look at other rows while one row renders.
     */
    private List<OrderDishList> mList;
    /**
     * Scratch counter for the current row's nick name. It is reset to 0 after each bind so counts
     * do not carry over between rows.
     */
    int numsize = 0;

    public DishListAdapter(List<OrderDishList> data) {
        super(R.layout.item_dish_list_detail, data);
        this.mList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDishList item) {
        TextView tvTabNomal = helper.getView(R.id.tv_tabNomal);
        ImageView mMs = helper.getView(R.id.iv_ms);

        if (item.isms()) {
            mMs.setVisibility(View.VISIBLE);
        } else {
            mMs.setVisibility(View.GONE);
        }
        if (!VbeUtil.isNullOrEmpty(item.getNickName())) {
            TextView mTabUsername = helper.getView(R.id.dish_username);
            try {
                // Counts rows across the whole list with this nick name, not only the consecutive
                // run. For example, rows A, A, B, A give A a count of 3.
                for (int i = 0; i < mList.size(); i++) {
                    if (item.getNickName().equals(mList.get(i).getNickName())) {
                        numsize++;
                    }
                }
            } catch (Exception e) {

            }
            // A header shows on the first row and whenever the nick name differs from the row
            // above. Later headers start with a line break to space the groups apart.
            if (helper.getAdapterPosition() == 0) {
                mTabUsername.setText("【" + item.getNickName() + "】" + String.format(mContext.getString(R.string.stt_some_shop), "" + numsize));
                mTabUsername.setVisibility(View.VISIBLE);
            } else {
                if (item.getNickName().equals(mList.get(helper.getAdapterPosition() - 1).getNickName())) {
                    mTabUsername.setVisibility(View.GONE);
                } else {
                    mTabUsername.setText("\n【" + item.getNickName() + "】" + String.format(mContext.getString(R.string.stt_some_shop), "" + numsize));
                    mTabUsername.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In this library, setGone with false hides the view, so rows without a nick name show
            // no header.
            helper.setGone(R.id.dish_username, false);
        }
        numsize = 0;

        String dishName = item.getDishName();

        // Admin users see the restaurant-side dish name instead.
        if (Config.isAdminUser()) {
            dishName = item.getDishRestaurantName();
        }
        TextView mTvDishName = helper.getView(R.id.dish_name);
        if (item.getDishItemList() != null && item.getDishItemList().size() > 0) { //在有属性的情况下
            // The tv_tabNomal view shows under dishes with attribute items, except on the last
            // row.
            if (helper.getAdapterPosition() + 1 < mList.size()) {
                tvTabNomal.setVisibility(View.VISIBLE);
            } else {
                tvTabNomal.setVisibility(View.GONE);
            }

            mTvDishName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            helper.setGone(R.id.dish_item_list, true);
            setrecyc(helper, item);
        } else {
            tvTabNomal.setVisibility(View.GONE);
            mTvDishName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Extra text is appended in full-width parentheses, and only for dishes without
            // attribute items.
            if (!VbeUtil.isNullOrEmpty(item.getDishExtra())) {
                dishName = dishName + "（" + item.getDishExtra() + "）";
            }
            helper.setGone(R.id.dish_item_list, false);
        }

        if (item.getOrderDishRefundInfo() != null) {
            TextView dishnameL = helper.getView(R.id.dish_name);
            String refunded = null;
            int startPostion = 0;
            // Refund status 2 or 3 appends the refunded string, and any other status the
            // in-progress string. The span colours only that suffix, from its index to the end of
            // the text.
            if (item.getOrderDishRefundInfo().getDishRefundStatus() == 2 || item.getOrderDishRefundInfo().getDishRefundStatus() == 3) {
                refunded = dishName + item.getDishSpecName() + mContext.getString(R.string.order_refunded_);
                startPostion = refunded.indexOf(mContext.getString(R.string.order_refunded_));
            } else {
                refunded = dishName + item.getDishSpecName() + mContext.getString(R.string.order_refunded_inprogress);
                startPostion = refunded.indexOf(mContext.getString(R.string.order_refunded_inprogress));
            }
            int endPostion = refunded.length();
            SpannableString spannableString = new SpannableString(refunded);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ef2612")), startPostion, endPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dishnameL.setText(spannableString);
        } else {
            // With no refund info, the text is the name plus the spec and the order_empty string,
            // in dark grey.
            helper.setText(R.id.dish_name, dishName + item.getDishSpecName() + mContext.getString(R.string.order_empty))
                    .setTextColor(R.id.dish_name, Color.parseColor("#333333"));
        }

        if (VbeUtil.isValidInt(item.getDishCount())) {
            TextView dishCount = helper.getView(R.id.dish_count);
            dishCount.setText("×" + item.getDishCount());
            // For example, a count of 3 shows "×3" in red, while 1 shows "×1" in dark grey.
            if (item.getDishCount() > 1) {
                dishCount.setTextColor(Color.parseColor("#ef2612"));
            } else {
                dishCount.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            helper.setText(R.id.dish_count, "");
        }

        // The price is shown only when Config.hasNum accepts it, and otherwise left blank.
        helper.setText(R.id.dish_price, Config.hasNum(item.getDishPrice()) ? Config.currency + item.getDishPrice() : "");

        // The remark line is visible only when a remark exists, but its text is set either way.
        helper.setGone(R.id.dishRemark, !TextUtils.isEmpty(item.getDishRemark()));
        helper.setText(R.id.dishRemark, mContext.getString(R.string.order_remarks) + item.getDishRemark());
    }


    /**
     * Builds a nested vertical list of the dish's attribute items. Passing getDishCount lets the
     * child adapter multiply counts and prices per item.
     */
    private void setrecyc(BaseViewHolder helper, OrderDishList item) {
        RecyclerView recyc = helper.getView(R.id.dish_item_list);
        DishListItemAdapter dishListItemAdapter = new DishListItemAdapter(item.getDishItemList(), item.getDishCount());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            // Overridden so that child rows fill the width and wrap their content height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        recyc.setLayoutManager(layoutManager);
        recyc.setAdapter(dishListItemAdapter);
        // Nested scrolling is off so only the outer list scrolls. The cache keeps up to 200 child
        // row views bound instead of rebinding them.
        recyc.setNestedScrollingEnabled(false);
        recyc.setHasFixedSize(true);
        recyc.setItemViewCacheSize(200);
    }


}
