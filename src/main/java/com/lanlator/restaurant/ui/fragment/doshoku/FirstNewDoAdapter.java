/*
 * Binds one order card per row of the new-orders list using item_order_card_do. Each onRender call
 * fills the refund button and refund summary, the table header, the order time, the payment
 * section and the accept button from the OrderCard, then hands the shared item rendering to
 * CommonOrderDoAdapter.showOrderItem in its "new" mode. Cards with no transaction id stop there,
 * with only the booking buttons wired. All other cards get a nested dish list built from the
 * card's dishes and a larger set of click targets. The Activity supplies strings and the context
 * for the dish list's layout manager.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishListAdapter;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.OrderRefundList;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.math.BigDecimal;

/**
 * Every click target in a row is registered per bind through holder.addClick, so which targets are
 * active depends on the branch onRender takes for that card.
 */
public class FirstNewDoAdapter extends BaseListAdapter<OrderCard> {
    private Activity activity;
    private int minutes = 0;

    public FirstNewDoAdapter(Activity act) {
        super(R.layout.item_order_card_do);
        activity = act;
    }

    @Override
    protected void onRender(BaseViewHolder holder, OrderCard card, int position) {
        // The same button reads as a refund action when payStatus is 1 and as a collection action
        // for any other status.
        holder.setText(R.id.tv_refund_more, mContext.getString(card.getPayStatus() == 1 ? R.string.order_refund_label : R.string.order_collection_label));
        if (card.getPayStatus() == 1 && card.getOrderDishLists() != null) {
            // Ends true if any dish has no refund info or the list is empty, false only when every
            // dish has refund info. A null list shows it too, through the else branch.
            boolean visible = true;
            for (OrderDishList odl : card.getOrderDishLists()) {
                if (odl.getOrderDishRefundInfo() == null) {
                    visible = true;
                    break;
                }
                visible = false;
            }
            // In this adapter, setGone is passed true to show a view and false to hide it,
            // matching the setVisible calls in the paired branches further down.
            holder.setGone(R.id.tv_refund_more, visible);
        } else {
            holder.setGone(R.id.tv_refund_more, true);
        }

        // Adds up every dish's refund amount as a double, skipping dishes without refund info,
        // then rounds half up to two places; e.g. refunds of 0.1 and 0.2 sum to
        // 0.30000000000000004 and display as "0.30", and a single refund of 2 displays as "2.00".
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
        // Only the last entry of the refund list is shown; a null or empty list hides the whole
        // refund section.
        if (card.getOrderRefundList() != null && !card.getOrderRefundList().isEmpty()) {
            holder.setGone(R.id.layout_refund_order_sub, true);
            OrderRefundList refundList = card.getOrderRefundList().get(card.getOrderRefundList().size() - 1);
            String refundType = refundList.getRefundType();
            // Cleared first so that a refund type other than "1" (wallet) or "2" (original
            // payment) leaves the field blank instead of keeping text from a card bound to this
            // row earlier.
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
        RelativeLayout rlHead = (RelativeLayout) holder.getView(R.id.rl_head);
        holder.setText(R.id.tv_head_type, mContext.getString(R.string.nn_tab_num) + "：" + card.getTableNo());
        // The header background is one fixed colour for every card.
        rlHead.setBackgroundColor(Color.parseColor("#FEE094"));

        holder.setGone(R.id.row_remark_panel, false);
        // The order time gets a label prefix here, but a paid card blanks it again below because
        // its time then appears in the payment section.
        if (VbeUtil.isNullOrEmpty(card.getOrderTime())) {
            holder.setText(R.id.tv_orderTime, "");
        } else {
            holder.setText(R.id.tv_orderTime, activity.getString(R.string.sn_order_time) + card.getOrderTime());
        }
        holder.setGone(R.id.tv_time, false);
        // Paid cards (payStatus 1) show the payment section and ll_up_dish, filled with order
        // type, order time, pay method, restaurant name and pay time. Any other status hides both
        // and blanks the fields, with the pay-time string formatted around a single space.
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

        // The accept row shows only when the card has a delivery time. A pre-order whose delivery
        // time Config.IsToday rejects gets a two-line label that adds the confirm-order text.
        if (!VbeUtil.isNullOrEmpty(card.getDeliveryTime())) {
            holder.setVisible(R.id.row_accept_button, true);
            if (card.isPreOrder() && !Config.IsToday(card.getDeliveryTime())) {
                holder.setVisible(R.id.tv_accpt_more, true);
                holder.setText(R.id.tv_accpt_more, activity.getString(R.string.action_accept) + "\n" + activity.getString(R.string.et_confirm_order));
            } else {
                holder.setText(R.id.tv_accpt_more, activity.getString(R.string.action_accept));
            }
        } else {
            holder.setGone(R.id.row_accept_button, false);
        }
        // A failure in the shared item rendering is logged and swallowed, so the dish list and
        // click setup below still run for this row.
        try {
            CommonOrderDoAdapter.showOrderItem(activity, holder, card, "new");
        } catch (Exception ex) {
            ExceptionHandler.log("CommonOrderAdapter", ex);
        }

        // Cards without a transaction id get only the booking buttons. The dish list adapter is
        // cleared so a reused row does not keep an earlier card's dishes, and the method returns
        // before the dish list, the admin rows and the remaining clicks are set.
        if (VbeUtil.isNullOrEmpty(card.getOrderTransactionId())) {
            holder.addClick(R.id.book_accept);
            holder.addClick(R.id.book_refused);
            holder.addClick(R.id.book_mobile);
            holder.addClick(R.id.ll_phone_dz);
            ((RecyclerView) holder.getView(R.id.dish_list)).setAdapter(null);
            holder.setGone(R.id.row_booking_button, true);
            return;
        }
        holder.setGone(R.id.row_booking_button, false);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.dish_list);
        DishListAdapter dishListAdapter = new DishListAdapter(card.getOrderDishLists());
        // Each dish row defaults to full width with a height that wraps its content.
        LinearLayoutManager manager = new LinearLayoutManager(activity) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        // Only admin users change the pay-status row. It shows for PAY_NOW and BANK_TRANSFER
        // cards, with change_pay visible only while payStatus is 0, and it is gone for every other
        // pay type.
        if (Config.isAdminUser()) {
            if (card.getPayType().equals("PAY_NOW") || card.getPayType().equals("BANK_TRANSFER")) {
                holder.setVisible(R.id.change_pay, card.getPayStatus() == 0);
                holder.setVisible(R.id.row_payStatus, true);
            } else {
                holder.getView(R.id.row_payStatus).setVisibility(View.GONE);
            }
        }
        holder.setGone(R.id.btn_order_snooze, false);
        // The subtotal row shows for every order type except "offline_vouchers".
        holder.setGone(R.id.row_subTotal, !card.getOrderType().equals("offline_vouchers"));

        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(dishListAdapter);
        // Nested scrolling is turned off so the outer card list does the scrolling. The cache of
        // 200 views keeps off-screen dish rows instead of rebinding them.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(200);
        // These targets, including change_pay and the snooze button, are wired only for cards that
        // have a transaction id.
        holder.addClick(R.id.tv_start);
        holder.addClick(R.id.tv_phone);
        holder.addClick(R.id.ll_phone_new);
        holder.addClick(R.id.ll_phone_need);
        holder.addClick(R.id.change_pay);
        holder.addClick(R.id.btn_order_snooze);
        holder.addClick(R.id.tv_refund_more);

    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
