/*
 * Renders cards for orders that are already handled, on the same item_order_card layout as the
 * new-order list, with the coloured header and pick time hidden. A rider status replaces the
 * order-time line with the delivery time. Self-pickup hides the reach time.
 * CommonOrderAdapter.showOrderItem with "old" fills the shared body, and its exceptions are not
 * caught here. Booking orders (empty transaction id) hide the delivery-man rows and detach the
 * dish list. Other orders show the delivery man's name and mobile when present, plus a nested dish
 * list.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OrderCard;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class FirstOldAdapter extends BaseListAdapter<OrderCard> {
    private Activity activity;

    public FirstOldAdapter(Activity activity) {
        super(R.layout.item_order_card);
        this.activity = activity;
    }

    @Override
    protected void onRender(BaseViewHolder helper, OrderCard item, int itemPosition) {

        RelativeLayout rlHead = ((RelativeLayout) helper.getView(R.id.rl_head));
        rlHead.setVisibility(View.GONE);
        // With a rider status, tv_rider_status takes the place of the order-time line. Self-pickup
        // orders show the "picked" label instead of the raw status text.
        if (!VbeUtil.isNullOrEmpty(item.getRiderStatus())) {
            helper.setGone(R.id.tv_rider_status, true);
            helper.setGone(R.id.tv_orderTime, false);
            if (item.isSelfPickup()) {
                helper.setText(R.id.tv_rider_status, mContext.getString(R.string.filter_picked));
            } else {
                helper.setText(R.id.tv_rider_status, item.getRiderStatus());
            }
        } else {
            // Without a rider status, the tv_orderTime view shows the delivery time, not the order
            // time.
            helper.setGone(R.id.tv_rider_status, false);
            helper.setGone(R.id.tv_orderTime, true);
            helper.setText(R.id.tv_orderTime, activity.getString(R.string.sn_delivery_time) + item.getDeliveryTime());
        }

        TextView tvDishtime = helper.getView(R.id.tv_dishtime);
        tvDishtime.setVisibility(View.GONE);
        // reach time
        if (item.isSelfPickup()) {
            helper.setGone(R.id.tv_time, false);
        } else {
            helper.setGone(R.id.tv_time, true);
            // An empty reach time falls back to the fixed text "准时送达", which is written in the
            // code rather than taken from a string resource.
            if (VbeUtil.isNullOrEmpty(item.getReachTimeHHmm())) {
                helper.setText(R.id.tv_time, "准时送达");
            } else {
                helper.setText(R.id.tv_time, activity.getString(R.string.sn_reach_time) + item.getReachTimeHHmm());
            }
        }

        CommonOrderAdapter.showOrderItem(activity, helper, item, "old");

        if (VbeUtil.isNullOrEmpty(item.getOrderTransactionId())) {
            helper.addClick(R.id.book_mobile);
            helper.addClick(R.id.ll_phone_dz);
            helper.setGone(R.id.row_delivery_name, false);
            helper.setGone(R.id.row_delivery_mobile, false);
            ((RecyclerView) helper.getView(R.id.dish_list)).setAdapter(null);
        } else {
            // Each delivery-man row is shown only when its value is non-empty. Both branches set
            // visibility because recycled cards keep their last state.
            if (TextUtils.isEmpty(item.getDeliveryManName())) {
                helper.getView(R.id.row_delivery_name).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.tv_delivery_name, item.getDeliveryManName());
                helper.setVisible(R.id.row_delivery_name, true);
            }
            if (TextUtils.isEmpty(item.getDeliveryManMobile())) {
                helper.setGone(R.id.row_delivery_mobile, false);
            } else {
                helper.setText(R.id.tv_delivery_mobile, item.getDeliveryManMobile());
                helper.setVisible(R.id.row_delivery_mobile, true);
            }

            RecyclerView dishList = helper.getView(R.id.dish_list);
            // A new DishListAdapter and a new layout manager are made on every bind.
            DishListAdapter dishListAdapter = new DishListAdapter(item.getOrderDishLists());
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                //解决线性布局+recycleview不显示高度问题
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setInitialPrefetchItemCount(10);
            dishList.setLayoutManager(layoutManager);
            dishList.setAdapter(dishListAdapter);
            dishList.setNestedScrollingEnabled(false);
            dishList.setHasFixedSize(true);
            dishList.setItemViewCacheSize(200);

            // add more button click
            helper.addClick(R.id.tv_phone);
            helper.addClick(R.id.ll_phone_new);
            helper.addClick(R.id.ll_phone_need);

            // Making the mobile row clickable lets the host act on the delivery man's number.
            helper.addClick(R.id.row_delivery_mobile);
        }
    }

}
