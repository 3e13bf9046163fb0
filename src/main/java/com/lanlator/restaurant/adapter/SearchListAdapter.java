/*
 * Renders one order card per row for search results. Each OrderCard sets the header colour, time
 * lines, rider status, buttons and payment rows, then fills a nested RecyclerView with its dishes
 * sorted by nickname. Common order details go through CommonOrderAdapter.showOrderItem, and any
 * exception it throws is logged without stopping the rest of the binding. Clickable child views
 * are registered with helper.addClick, so taps reach whatever listens on this BaseListAdapter.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SearchListAdapter extends BaseListAdapter<OrderCard> {

    /**
     * Used for some string lookups and as the context given to CommonOrderAdapter and the dish
     * list's layout manager; the inherited mContext serves the other lookups.
     */
    private Activity activity;

    public SearchListAdapter(Activity activity) {
        super(R.layout.item_order_card);
        this.activity = activity;
    }

    @Override
    protected void onRender(BaseViewHolder helper, OrderCard item, int position) {
        RelativeLayout titlelayout = helper.getView(R.id.rl_head);
        TextView dishTime = helper.getView(R.id.tv_dishtime);
        // Self-pickup cards put the delivery time after the pickup-time label; other cards put the
        // dish pick time under that same label.
        if (item.isSelfPickup()) {
            dishTime.setText(mContext.getString(R.string.sn_pickup_time) + item.getDeliveryTime());
        } else {
            dishTime.setText(mContext.getString(R.string.sn_pickup_time) + item.getDishPickTime());
        }

        // Pre-orders get the reservation label and one fixed header colour; all other orders get
        // the prepare label and a different fixed colour.
        if (item.isPreOrder()) {
            helper.setText(R.id.tv_head_type, mContext.getString(R.string.ft_reservation));
            titlelayout.setBackgroundColor(Color.parseColor("#FFB1A0"));
            dishTime.setTextColor(mContext.getResources().getColor(R.color.textOrderHeadRed));
        } else {
            helper.setText(R.id.tv_head_type, mContext.getString(R.string.et_prepare));
            titlelayout.setBackgroundColor(Color.parseColor("#FEE094"));
            dishTime.setTextColor(mContext.getResources().getColor(R.color.fragmentBusy));
        }

        // The time line is hidden when the time chosen above is null or empty, so the label never
        // shows without a time.
        if (item.isSelfPickup()){
            if (VbeUtil.isNullOrEmpty(item.getDeliveryTime())) {
                dishTime.setVisibility(View.GONE);
            } else {
                dishTime.setVisibility(View.VISIBLE);
            }
        }else {
            if (VbeUtil.isNullOrEmpty(item.getDishPickTime())) {
                dishTime.setVisibility(View.GONE);
            } else {
                dishTime.setVisibility(View.VISIBLE);
            }
        }


        // When a rider status exists it takes the place of the order-time line. In this adapter,
        // setGone(id, true) shows a view and setGone(id, false) hides it, as the later pairings
        // with setVisible show.
        if (!VbeUtil.isNullOrEmpty(item.getRiderStatus())) {
            helper.setGone(R.id.tv_rider_status, true);
            helper.setGone(R.id.tv_orderTime, false);
            if (item.isSelfPickup()) {
                // For a self-pickup order in status 9, the picked label is shown instead of the
                // rider status text; every other case shows the rider status as given.
                if (item.getOrderStatus() == 9) {
                    helper.setText(R.id.tv_rider_status, activity.getString(R.string.filter_picked));
                } else {
                    helper.setText(R.id.tv_rider_status, item.getRiderStatus());
                }
            } else {
                helper.setText(R.id.tv_rider_status, item.getRiderStatus());
            }
        } else {
            helper.setGone(R.id.tv_rider_status, false);

            helper.setGone(R.id.tv_orderTime, true);
            // Both branches write the order-time label plus the time, or an empty string when
            // there is no time. Status 4 differs only in reading the label through mContext
            // instead of activity.
            if (item.getOrderStatus() == 4) {
                if (VbeUtil.isNullOrEmpty(item.getOrderTime())) {
                    helper.setText(R.id.tv_orderTime, "");
                } else{
                    helper.setText(R.id.tv_orderTime, mContext.getString(R.string.sn_order_time) + item.getOrderTime());
                }
            } else {
                if (VbeUtil.isNullOrEmpty(item.getOrderTime())) {
                    helper.setText(R.id.tv_orderTime, "");
                } else {
                    helper.setText(R.id.tv_orderTime, activity.getString(R.string.sn_order_time) + item.getOrderTime());
                }
            }
        }

        // With no delivery time the text is cleared and the view's visibility is left as it was.
        // Otherwise the line is hidden for self-pickup, whose delivery time already appears in the
        // pickup-time line, and shown for other orders.
        if (VbeUtil.isNullOrEmpty(item.getDeliveryTime())) {
            helper.setText(R.id.tv_time, "");
        } else {
            if (item.isSelfPickup()) {
                helper.setGone(R.id.tv_time, false);
            } else {
                helper.setGone(R.id.tv_time, true);
            }
            helper.setText(R.id.tv_time, activity.getString(R.string.sn_delivery_time) + item.getDeliveryTime());
        }
        //accept button
        if (item.getOrderStatus() < 4) {
            // The accept row shows only for statuses below 4; for example, status 3 shows it and
            // status 4 hides it.
            helper.setGone(R.id.row_accept_button, true);
        } else {
            helper.setGone(R.id.row_accept_button, false);
        }
        //refno
        if (item.getOrderStatus() > 3 && item.getOrderStatus() < 9) {
            // The reference-number row and the rider button show only for statuses 4 to 8; both
            // are also registered as clickable further down.
            helper.setGone(R.id.row_refNo, true);
            helper.setGone(R.id.tv_rider, true);
        } else {
            helper.setGone(R.id.row_refNo, false);
            helper.setGone(R.id.tv_rider, false);
        }

        // Catching here means a failure in the shared renderer still leaves this card with its
        // status, dishes and buttons bound.
        try{
            CommonOrderAdapter.showOrderItem(activity, helper,item);
        }catch(Exception e) {
            ExceptionHandler.log("CommonOrderAdapter", e);
        }
        // A card without a transaction id registers only the two phone clicks and returns. Its
        // status text, dish list, payment, delivery and button rows are not touched by this
        // method.
        if (VbeUtil.isNullOrEmpty(item.getOrderTransactionId())) {
            helper.addClick(R.id.book_mobile);
            helper.addClick(R.id.ll_phone_dz);
            return;
        }
        helper.setText(R.id.tv_order_type, item.getOrderStatusDesc());
        // The cast requires getOrderDishLists to return an ArrayList, and Collections.sort below
        // reorders this same list object.
        final ArrayList<OrderDishList> orderDishList = (ArrayList<OrderDishList>) item.getOrderDishLists();

        try {
            // Dishes are ordered by nickname with a Chinese-locale Collator. Any exception while
            // comparing, for example from a null nickname, is swallowed and binding goes on.
            Collections.sort(orderDishList, new Comparator<OrderDishList>() {
                @Override
                public int compare(OrderDishList o1, OrderDishList o2) {
                    String s1 = o1.getNickName();
                    String s2 = o2.getNickName();
                    return Collator.getInstance(Locale.CHINESE).compare(s1, s2);
                }
            });
        } catch (Exception ex) {
            // keep the original order if sorting fails
        }
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.dish_list);

        DishListAdapter orderDishListAdapter = new DishListAdapter(orderDishList);

        // Overriding the default layout params makes each dish row match the list's width and wrap
        // its own height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        };
        // Payment and rider-name rows are set only for admin users. For PAY_NOW or BANK_TRANSFER
        // the pay-status row is shown, and the change-pay button appears only while the pay status
        // is 0.
        if (Config.isAdminUser()) {
            if (item.getPayType().equals("PAY_NOW") || item.getPayType().equals("BANK_TRANSFER")) {
                helper.setVisible(R.id.change_pay, item.getPayStatus() == 0);
                helper.setVisible(R.id.row_payStatus, true);
            } else {
                helper.getView(R.id.row_payStatus).setVisibility(View.GONE);
            }

            if (VbeUtil.isNullOrEmpty(item.getDeliveryManName())) {
                helper.getView(R.id.row_delivery_name).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.tv_delivery_name, item.getDeliveryManName());
                helper.setVisible(R.id.row_delivery_name, true);
            }
        }

        if (VbeUtil.isNullOrEmpty(item.getDeliveryManMobile())) {
            helper.setGone(R.id.row_delivery_mobile, false);
        } else {
            helper.setText(R.id.tv_delivery_mobile, item.getDeliveryManMobile());
            helper.setVisible(R.id.row_delivery_mobile, true);
        }
        TextView tv_start2 = helper.getView(R.id.tv_start2);
        // Only platform values "1005", "1006" and "1007" show and register tv_start2; a null
        // platform hides it.
        if (item.getDeliveryPlatform()!=null && (item.getDeliveryPlatform().equals("1005")||item.getDeliveryPlatform().equals("1006")||item.getDeliveryPlatform().equals("1007"))){
            tv_start2.setVisibility(View.VISIBLE);
            helper.addClick(R.id.tv_start2);
        }else{
            tv_start2.setVisibility(View.GONE);
        }

        // The sub-total row shows for every order type except "offline_vouchers".
        if (!item.getOrderType().equals("offline_vouchers")) {
            helper.setGone(R.id.row_subTotal, true);
        } else {
            helper.setGone(R.id.row_subTotal, false);
        }

        // A new adapter and layout manager are attached on every bind, so a recycled card lists
        // the dishes of its current order.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderDishListAdapter);
        helper.addClick(R.id.tv_start);
        helper.addClick(R.id.tv_phone);
        helper.addClick(R.id.ll_phone_new);
        helper.addClick(R.id.ll_phone_need);
        helper.addClick(R.id.change_pay);
        helper.addClick(R.id.tv_rider);
        helper.addClick(R.id.row_refNo);
        helper.addClick(R.id.row_delivery_mobile);
        // The pick button shows only when Config.hasSelfRider accepts the order's belongTo and its
        // first restaurant's id, and no rider status is set yet. The click is registered in every
        // case.
        if(Config.hasSelfRider(item.getBelongTo(),String.valueOf(item.getFirstRestaurant().getRestaurantId()))){
                if (!VbeUtil.isNullOrEmpty(item.getRiderStatus())) {
                    helper.setGone(R.id.btn_order_getpick,false);
                }else{
                    helper.setGone(R.id.btn_order_getpick,true);
                }
        }else{
            helper.setGone(R.id.btn_order_getpick,false);
        }
        helper.addClick(R.id.btn_order_getpick);
    }

}
