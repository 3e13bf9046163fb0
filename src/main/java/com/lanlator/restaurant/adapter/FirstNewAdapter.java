/*
 * Renders cards for new, not yet handled orders. Each card has a header coloured by pre-order or
 * prepare, the pick time, the order time, the delivery time and the text of the accept button.
 * CommonOrderAdapter.showOrderItem with "new" fills the shared order body. An order with no
 * transaction id is treated as a booking and only gets the booking buttons. Every other order also
 * gets a nested dish list, payment rows for admin users, a one-key assign button when a delivery
 * platform or own rider allows it, and the action clicks the host handles.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.entity.OrderCard;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class FirstNewAdapter extends BaseListAdapter<OrderCard> {
    private Activity activity;

    public FirstNewAdapter(Activity activity) {
        super(R.layout.item_order_card);
        this.activity = activity;
    }

    private int minutes = 0;

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    @Override
    protected void onRender(BaseViewHolder helper, OrderCard item, int itemPosition) {
        RelativeLayout rlHead = helper.getView(R.id.rl_head);
        //dish pick time
        TextView tvDishtime = helper.getView(R.id.tv_dishtime);

        // Self-pickup orders show the delivery time as the pick time and other orders show the
        // dish pick time. Any exception here is ignored, and the text keeps what it had before.
        try {
            tvDishtime.setText(mContext.getString(R.string.et_pick_time) + (item.isSelfPickup() ? item.getDeliveryTime() : item.getDishPickTime()));
        } catch (Exception e) {
        }

        // Pre-orders get the reservation label, the #FFB1A0 header and red pick-time text. Other
        // orders get the prepare label, the #FEE094 header and the busy colour.
        if (item.isPreOrder()) {
            helper.setText(R.id.tv_head_type, mContext.getString(R.string.ft_reservation));
            rlHead.setBackgroundColor(Color.parseColor("#FFB1A0"));
            tvDishtime.setTextColor(mContext.getResources().getColor(R.color.textOrderHeadRed));
        } else {
            helper.setText(R.id.tv_head_type, mContext.getString(R.string.et_prepare));
            rlHead.setBackgroundColor(Color.parseColor("#FEE094"));
            tvDishtime.setTextColor(mContext.getResources().getColor(R.color.fragmentBusy));
        }

        // The pick-time view is hidden when the field chosen above is empty, using the same
        // self-pickup test, so an empty value never shows only the label.
        if (item.isSelfPickup()) {
            if (VbeUtil.isNullOrEmpty(item.getDeliveryTime())) {
                tvDishtime.setVisibility(View.GONE);
            } else {
                tvDishtime.setVisibility(View.VISIBLE);
            }
        } else {
            if (VbeUtil.isNullOrEmpty(item.getDishPickTime())) {
                tvDishtime.setVisibility(View.GONE);
            } else {
                tvDishtime.setVisibility(View.VISIBLE);
            }
        }


        if (VbeUtil.isNullOrEmpty(item.getOrderTime())) {
            helper.setText(R.id.tv_orderTime, "");
        } else {
            helper.setText(R.id.tv_orderTime, activity.getString(R.string.sn_order_time) + item.getOrderTime());
        }

        //配送时间
        if (VbeUtil.isNullOrEmpty(item.getDeliveryTime())) {
            helper.setText(R.id.tv_time, "");
        } else {
            // Self-pickup cards hide the delivery-time line even though its text is still set
            // below.
            if (item.isSelfPickup()) {
                helper.setGone(R.id.tv_time, false);
            } else {
                helper.setGone(R.id.tv_time, true);
            }

            helper.setText(R.id.tv_time, activity.getString(R.string.sn_delivery_time) + item.getDeliveryTime());
            helper.setVisible(R.id.row_accept_button, true);
            // A pre-order due on a day other than today shows tv_accpt_more with the accept text
            // and the confirm text on two lines. Any other order gets the plain accept text, and
            // visibility is not changed on that path.
            if (item.isPreOrder() && !Config.IsToday(item.getDeliveryTime())) {
                helper.setVisible(R.id.tv_accpt_more, true);
                helper.setText(R.id.tv_accpt_more, activity.getString(R.string.action_accept) + "\n" + activity.getString(R.string.et_confirm_order));
            } else {
                helper.setText(R.id.tv_accpt_more, activity.getString(R.string.action_accept));
            }
        }

        // A failure in the shared body rendering is logged, and the rest of the card is still
        // bound.
        try {
            CommonOrderAdapter.showOrderItem(activity, helper, item, "new");
        } catch (Exception e) {
            ExceptionHandler.log("CommonOrderAdapter", e);
        }

        //if order is from booking
        if (VbeUtil.isNullOrEmpty(item.getOrderTransactionId())) {
            helper.addClick(R.id.book_accept);
            helper.addClick(R.id.book_refused);
            helper.addClick(R.id.book_mobile);
            helper.addClick(R.id.ll_phone_dz);
            helper.setGone(R.id.row_booking_button, true);
        } else {
            RecyclerView dishList = helper.getView(R.id.dish_list);
            DishListAdapter dishListAdapter = new DishListAdapter(item.getOrderDishLists());
            // Overriding the default params makes each dish row fill the width and wrap its height
            // inside the card.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            if (Config.isAdminUser()) {
                // Only for admin users: PAY_NOW and BANK_TRANSFER orders show the pay-status row,
                // and change_pay shows only while getPayStatus() is 0. Other pay types hide the
                // row.
                if (item.getPayType().equals("PAY_NOW") || item.getPayType().equals("BANK_TRANSFER")) {
                    helper.setVisible(R.id.change_pay, item.getPayStatus() == 0);
                    helper.setVisible(R.id.row_payStatus, true);
                } else {
                    helper.getView(R.id.row_payStatus).setVisibility(View.GONE);
                }

            }

            // The snooze button is shown on every non-booking card.
            helper.setGone(R.id.btn_order_snooze, true);

            {
                TextView tv_start2 = helper.getView(R.id.tv_start2);
                //是否显示一键派单
                boolean showOneKeyAssignFlag = false;
                // Platform codes "1005", "1006" and "1007" always show one-key assign. For any
                // other platform, Config.hasSelfRider decides, given the order's belongTo and the
                // first restaurant's id.
                if (item.getDeliveryPlatform() != null && (item.getDeliveryPlatform().equals("1005")
                        || item.getDeliveryPlatform().equals("1006") || item.getDeliveryPlatform().equals("1007"))) {
                    showOneKeyAssignFlag = true;
                } else {
                    showOneKeyAssignFlag = Config.hasSelfRider(item.getBelongTo(), String.valueOf(item.getFirstRestaurant().getRestaurantId()));
                }
                if (showOneKeyAssignFlag) {
                    tv_start2.setVisibility(View.VISIBLE);
                    helper.addClick(R.id.tv_start2);
                } else {
                    tv_start2.setVisibility(View.GONE);
                }
            }

            // The subtotal row is hidden only for offline_vouchers orders.
            helper.setGone(R.id.row_subTotal, !item.getOrderType().equals("offline_vouchers"));
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setInitialPrefetchItemCount(10);
            dishList.setLayoutManager(layoutManager);
            dishList.setAdapter(dishListAdapter);
            // Nested scrolling is turned off so that the outer order list does the scrolling. A
            // new DishListAdapter is attached on every bind.
            dishList.setNestedScrollingEnabled(false);
            dishList.setHasFixedSize(true);
            dishList.setItemViewCacheSize(200);
            // add more button click
            helper.addClick(R.id.tv_start);
            helper.addClick(R.id.tv_phone);
            helper.addClick(R.id.ll_phone_new);
            helper.addClick(R.id.ll_phone_need);
            helper.addClick(R.id.change_pay);
            helper.addClick(R.id.btn_order_snooze);
        }
    }
}
