/*
 * Binds one order card per row of an order list using the same item_order_card_do layout as the
 * new-order adapter. onRender sets the table header and order time, then calls
 * CommonOrderDoAdapter.showOrderItem in its "old" mode. For cards without a transaction id it
 * wires only the phone-booking clicks and returns. Cards with a transaction id also get
 * delivery-person rows, the nested dish list, the refund button and summary, and the payment
 * section.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishListAdapter;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.OrderRefundList;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.math.BigDecimal;

/**
 * Unlike the new-order adapter, this adapter does no accept-button, booking-row or admin
 * pay-status handling.
 */
public class FirstOldDoAdapter extends BaseListAdapter<OrderCard> {
    private Activity activity;

    public FirstOldDoAdapter(Activity act) {
        super(R.layout.item_order_card_do);
        activity = act;
    }

    @Override
    protected void onRender(BaseViewHolder holder, OrderCard card, int position) {
        RelativeLayout rlHead = (RelativeLayout) holder.getView(R.id.rl_head);
        rlHead.setVisibility(View.VISIBLE);
        holder.setText(R.id.tv_head_type, mContext.getString(R.string.nn_tab_num) + "：" + card.getTableNo());
        // On every row the header is made visible and the rider status is hidden.
        holder.setGone(R.id.tv_rider_status, false);

        holder.setGone(R.id.row_remark_panel, false);

        // Paid cards blank this order time again at the end of onRender, once they reach the
        // payment section.
        if (VbeUtil.isNullOrEmpty(card.getOrderTime())) {
            holder.setText(R.id.tv_orderTime, "");
        } else {
            holder.setText(R.id.tv_orderTime, activity.getString(R.string.sn_order_time) + card.getOrderTime());
        }
        holder.setGone(R.id.tv_time, false);

        // This call is not wrapped in try/catch, so an exception from the shared rendering leaves
        // onRender before anything below runs.
        CommonOrderDoAdapter.showOrderItem(activity, holder, card, "old");
        // Without a transaction id, only book_mobile and ll_phone_dz get clicks. The method
        // returns before the delivery rows, dish list, refund and payment sections are set.
        if (VbeUtil.isNullOrEmpty(card.getOrderTransactionId())) {
            holder.addClick(R.id.book_mobile);
            holder.addClick(R.id.ll_phone_dz);
            return;
        }
        if (VbeUtil.isNullOrEmpty(card.getOrderTransactionId())) {
            return;
        }
        // Each delivery row shows only with a non-empty value; an empty name or mobile hides its
        // row.
        if (VbeUtil.isNullOrEmpty(card.getDeliveryManName())) {
            holder.getView(R.id.row_delivery_name).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_delivery_name, card.getDeliveryManName());
            holder.setVisible(R.id.row_delivery_name, true);
        }
        if (VbeUtil.isNullOrEmpty(card.getDeliveryManMobile())) {
            holder.setGone(R.id.row_delivery_mobile, false);
        } else {
            holder.setText(R.id.tv_delivery_mobile, card.getDeliveryManMobile());
            holder.setVisible(R.id.row_delivery_mobile, true);
        }

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.dish_list);
        DishListAdapter dishListAdapter = new DishListAdapter(card.getOrderDishLists());
        // Each dish row defaults to full width with a height that wraps its content.
        LinearLayoutManager manager = new LinearLayoutManager(activity) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(dishListAdapter);
        // Nested scrolling is off so the outer list scrolls. The view cache of 200 keeps dish rows
        // instead of rebinding them.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(200);
        holder.addClick(R.id.tv_phone);
        holder.addClick(R.id.ll_phone_new);
        holder.addClick(R.id.ll_phone_need);
        // The delivery-mobile row itself is a click target, alongside the phone links.
        holder.addClick(R.id.row_delivery_mobile);
        // The button reads as a refund action for payStatus 1 and as a collection action
        // otherwise.
        holder.setText(R.id.tv_refund_more, mContext.getString(card.getPayStatus() == 1 ? R.string.order_refund_label : R.string.order_collection_label));
        // setGone is passed true to show and false to hide, as the paired setVisible calls in the
        // payment branch below show. The button stays shown while any dish lacks refund info.
        if (card.getPayStatus() == 1 && card.getOrderDishLists() != null) {
            boolean visible = true;
            for (OrderDishList odl : card.getOrderDishLists()) {
                if (odl.getOrderDishRefundInfo() == null) {
                    visible = true;
                    break;
                }
                visible = false;
            }
            holder.setGone(R.id.tv_refund_more, visible);
        } else {
            holder.setGone(R.id.tv_refund_more, true);
        }

        // Dish refund amounts are summed as doubles, skipping dishes with no refund info, and
        // rounded half up to two places; e.g. 1.25 and 0.5 give "1.75", and 3 alone gives "3.00".
        if (card.getOrderDishLists() != null && card.getOrderDishLists().size() > 0) {
            double amount = 0.0;
            for (int i = 0; i < card.getOrderDishLists().size(); i++) {
                if (card.getOrderDishLists().get(i).getOrderDishRefundInfo() != null) {
                    amount += card.getOrderDishLists().get(i).getOrderDishRefundInfo().getDishRefundAmount();
                }
            }
            BigDecimal refundAmount = BigDecimal.valueOf(amount);
            holder.setText(R.id.tv_order_refund_amount_v, refundAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }
        // Only the most recent, that is last, refund entry is shown; a null or empty list hides
        // the refund section.
        if (card.getOrderRefundList() != null && !card.getOrderRefundList().isEmpty()) {
            holder.setGone(R.id.layout_refund_order_sub, true);
            OrderRefundList refundList = card.getOrderRefundList().get(card.getOrderRefundList().size() - 1);
            String refundType = refundList.getRefundType();
            // Cleared first so that a refund type other than "1" or "2" shows blank instead of
            // text left from a card bound to this row earlier.
            holder.setText(R.id.tv_order_refund_way_v, "");
            if (!TextUtils.isEmpty(refundType)) {
                if ("1".equals(refundType)) {
                    holder.setText(R.id.tv_order_refund_way_v, mContext.getString(R.string.order_refund_return_wallet));
                } else if ("2".equals(refundType)) {
                    holder.setText(R.id.tv_order_refund_way_v, mContext.getString(R.string.order_refund_return_ori));
                }
            }
            holder.setText(R.id.tv_order_refund_people_v, refundList.getCreatedBy());
            holder.setText(R.id.tv_order_refund_time_v, refundList.getRefundTime());
            AppCompatTextView orderRefundReason = holder.getView(R.id.tv_order_refund_reason);
            orderRefundReason.setText(refundList.getReason());
        } else {
            holder.setGone(R.id.layout_refund_order_sub, false);
        }
        holder.addClick(R.id.tv_refund_more);
        // Paid cards (payStatus 1) show payment details and ll_up_dish and blank the order time
        // set above. Other statuses hide both, blank the fields, and format the pay-time string
        // around a single space.
        if (card.getPayStatus() == 1) {
            holder.setVisible(R.id.layout_payment_info_sub, true);
            holder.setVisible(R.id.ll_up_dish, true);
            holder.setText(R.id.tv_payment_order_type, card.getOrderTypeDesc());
            holder.setText(R.id.tv_payment_time_v, card.getOrderTime());
            holder.setText(R.id.tv_payment_type, card.getPayTypeDesc());
            holder.setText(R.id.tv_payment_account_v, card.getRestaurantName());
            holder.setText(R.id.tv_payment_paytime, card.getPayTime());
            holder.setText(R.id.tv_orderTime, "");
        } else {
            holder.setGone(R.id.layout_payment_info_sub, false);
            holder.setGone(R.id.ll_up_dish, false);
            holder.setText(R.id.tv_payment_order_type, "");
            holder.setText(R.id.tv_payment_time_v, "");
            holder.setText(R.id.tv_payment_type, "");
            holder.setText(R.id.tv_payment_account_v, "");
            holder.setText(R.id.tv_payment_paytime, mContext.getString(R.string.order_paytime_s, " "));
        }
    }
}
