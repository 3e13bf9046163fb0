/*
 * Adapter for a list of order cards: keeps every loaded order in oldList and shows either all of
 * them or only those matching filterStatus. setOrderList replaces the data, addOrderList appends a
 * page, and setFilterStatus re-filters. All three push the visible subset to the base adapter
 * through anyList or addData. onRender binds one card. Orders without a transaction ID get only
 * the phone click targets. Other orders also get delivery, admin, print, dish list, refund and
 * payment sections, and the isPrint preference read in setOrderList decides the ll_up_print row.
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
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.OrderRefundList;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InOrderDoAdapter extends BaseListAdapter<OrderCard> {

    /**
     * Unfiltered backing list of every order loaded so far. The base adapter's data may be a
     * filtered subset of it.
     */
    private List<OrderCard> oldList;
    /**
     * Order status to show. 0 means no filtering. Any other value keeps only orders whose
     * getOrderStatus equals it and whose transaction ID is non-empty.
     */
    private int filterStatus = 0;
    /**
     * Copy of the IS_PRINT preference, refreshed on each setOrderList call and passed to setGone
     * for ll_up_print in onRender.
     */
    private boolean isPrint = false;
    private Activity activity;


    public InOrderDoAdapter(Activity activity) {

        super(R.layout.item_order_card_do);
        this.activity = activity;

    }

    /**
     * Re-filters only when the status actually changes, so setting the same value twice does not
     * reset the shown data.
     */
    public void setFilterStatus(int filterStatus) {
        if (this.filterStatus != filterStatus) {
            this.filterStatus = filterStatus;
            anyList();
        }
    }

    /**
     * Returns the unfiltered backing list, not the filtered rows on screen, so it can be larger
     * than the visible count.
     */
    public List<OrderCard> getOrderList() {

        return this.oldList;
    }
    /**
     * Counts all loaded orders regardless of filter, and gives 0 before any list has been set.
     */
    public int getOrderListCount() {

        return this.oldList != null? this.oldList.size(): 0;
    }
    /**
     * Replaces the backing list and rebuilds the shown data from it. A null list is accepted:
     * anyList then shows an empty filtered list, or passes null straight to setNewData when
     * filterStatus is 0.
     */
    public void setOrderList(List<OrderCard> newList) {

        this.oldList = newList;
        anyList();

        isPrint = Prefs.getBoolean("IS_PRINT", false);

    }
    /**
     * Appends a page of orders. The full page always goes into oldList, but only its matching
     * orders are appended to the shown data, so earlier rows are not re-filtered. A null page is
     * ignored.
     */
    public void addOrderList(List<OrderCard> moreList) {

        if(moreList!=null) {
            if (this.oldList == null) {

                this.oldList = new ArrayList<>();
            }
            this.oldList.addAll(moreList);

            if (this.filterStatus != 0) { //0=show all

                // only the newly loaded orders are appended to the shown data
                List<OrderCard> filterList = new ArrayList<>();
                // Same test as anyList. Example: with filterStatus 2 and a page whose statuses are
                // 1, 2, 2, where one of the status-2 orders has an empty transaction ID, only one
                // order is appended.
                for (OrderCard order : moreList) {
                    if ( !VbeUtil.isNullOrEmpty(order.getOrderTransactionId())
                            && this.filterStatus == order.getOrderStatus()
                    ) {
                        filterList.add(order);
                    }
                } //end of for
                addData(filterList);
            }else {

                addData(moreList);
            }
        }
    }

    /**
     * Rebuilds the shown data from oldList under the current filter. Called from setFilterStatus
     * and setOrderList.
     */
    private void anyList() {

        if (this.filterStatus != 0) { //0=show all

            List<OrderCard> filterList = new ArrayList<>();
            // A null backing list is iterated as an empty list, so filtering before any data
            // arrives shows nothing instead of failing.
            for (OrderCard order : this.oldList != null ? this.oldList : new ArrayList<OrderCard>()) {

                if ( !VbeUtil.isNullOrEmpty(order.getOrderTransactionId())
                        && this.filterStatus == order.getOrderStatus()
                ) {
                    filterList.add(order);
                }
            } // end of for

            setNewData(filterList);

        }else {

            setNewData(this.oldList);
        }
    }

    @Override
    protected void onRender(BaseViewHolder holder, OrderCard order, int viewType) {

        RelativeLayout head_rel = (RelativeLayout) holder.getView(R.id.rl_head);
        holder.setText(R.id.tv_head_type, mContext.getString(R.string.nn_tab_num)+"："+order.getTableNo());
        // Header colour is fixed for every card in this adapter.
        head_rel.setBackgroundColor(Color.parseColor("#FEE094"));

        holder.setGone(R.id.tv_rider_status, false);
        holder.setGone(R.id.row_remark_panel, false);

        // The order-time row visibility depends on whether a rider status is present. Its text
        // depends on pick time and order time: no pick time gives the fixed prompt, a pick time
        // with an empty order time gives an empty string.
        if( ! VbeUtil.isNullOrEmpty(order.getRiderStatus())) {

            holder.setGone(R.id.tv_orderTime, false);
        }else {

            holder.setGone(R.id.tv_orderTime, true);
            if( VbeUtil.isNullOrEmpty(order.getDishPickTime())) {

                holder.setText(R.id.tv_orderTime, "请尽快出餐");
            }else {

                if(VbeUtil.isNullOrEmpty(order.getOrderTime())) {
                    holder.setText(R.id.tv_orderTime, "");
                }else{
                    holder.setText(R.id.tv_orderTime, mContext.getString(R.string.sn_order_time) + order.getOrderTime());
                }
            }

        }

        // Shared card fields are bound by CommonOrderDoAdapter with the "on" mode before the
        // sections specific to this adapter.
        CommonOrderDoAdapter.showOrderItem(activity, holder, order, "on");

        // Orders without a transaction ID only register the two phone click targets. All remaining
        // sections are skipped for them.
        if(VbeUtil.isNullOrEmpty(order.getOrderTransactionId())) {

            holder.addClick(R.id.book_mobile);
            holder.addClick(R.id.ll_phone_dz);

        }else {
            if(VbeUtil.isNullOrEmpty(order.getOrderTransactionId())) {
                return;
            }
            if(VbeUtil.isNullOrEmpty(order.getDeliveryManMobile())) {

                holder.setGone(R.id.row_delivery_mobile, false);
            }else {
                holder.setText(R.id.tv_delivery_mobile, order.getDeliveryManMobile());
                holder.setVisible(R.id.row_delivery_mobile, true);
            }


            // Rider, reference number, delivery name and order status rows are shown only for
            // admin users.
            if (Config.isAdminUser() ) {
                holder.setVisible(R.id.tv_rider, true);
                holder.addClick(R.id.tv_rider);

                holder.setVisible(R.id.row_refNo, true);
                holder.addClick(R.id.row_refNo);

                if(VbeUtil.isNullOrEmpty(order.getDeliveryManName())) {

                    holder.getView(R.id.row_delivery_name).setVisibility(View.GONE);
                }else {
                    holder.setText(R.id.tv_delivery_name, order.getDeliveryManName());
                    holder.setVisible(R.id.row_delivery_name, true);
                }

                holder.setVisible(R.id.row_payStatus, true);
                holder.setText(R.id.ti_pay_status, activity.getString(R.string.order_status));
                holder.setText(R.id.tv_pay_status, order.getOrderStatusDesc());
            }


            holder.addClick(R.id.tv_phone);
            holder.addClick(R.id.ll_up_dish);
            holder.addClick(R.id.ll_phone_new);
            holder.addClick(R.id.ll_phone_need);
            holder.addClick(R.id.row_delivery_mobile);

            //printTimes
            if (order.getFirstRestaurant().getPrintTimes() > 0) {
                holder.setText(R.id.btn_order_print, String.format(mContext.getString(R.string.snt_printmore), "" + order.getFirstRestaurant().getPrintTimes()));
                holder.setText(R.id.tv_print_new, String.format(mContext.getString(R.string.snt_printmore), "" + order.getFirstRestaurant().getPrintTimes()));

            }else {
                holder.setText(R.id.btn_order_print, mContext.getString(R.string.print));
                holder.setText(R.id.tv_print_new, mContext.getString(R.string.print));
            }

            holder.setGone(R.id.btn_order_print, false);
            holder.setGone(R.id.ll_up_print, isPrint);

            holder.addClick(R.id.btn_order_print);
            holder.addClick(R.id.ll_up_print);

            holder.setGone(R.id.btn_order_getpick, false);
            holder.addClick(R.id.btn_order_getpick);

            // A new DishListAdapter is built on every bind from this order's dish list.
            RecyclerView dish_list = (RecyclerView) holder.getView(R.id.dish_list);
            DishListAdapter adapter = new DishListAdapter(order.getOrderDishLists());
            // The subclass makes each dish row match the list width and wrap its height by
            // default.
            LinearLayoutManager linearlayout = new LinearLayoutManager(activity) {
                @Override
                   public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT
                            , RecyclerView.LayoutParams.WRAP_CONTENT);
                    }
                };
            linearlayout.setOrientation(RecyclerView.VERTICAL);
            linearlayout.setInitialPrefetchItemCount(10);
            dish_list.setLayoutManager(linearlayout);
            dish_list.setAdapter(adapter);
            // Nested scrolling is turned off, so the dish list stays inside the card and does not
            // scroll separately. The large view cache keeps dish rows from being rebound.
            dish_list.setNestedScrollingEnabled(false);
            dish_list.setHasFixedSize(true);
            dish_list.setItemViewCacheSize(200);

            //退款
            holder.addClick(R.id.tv_refund_more);
            // Label reads as refund when payStatus is 1, otherwise as collection.
            holder.setText(R.id.tv_refund_more, mContext.getString(order.getPayStatus() == 1 ? R.string.order_refund_label : R.string.order_collection_label));

            // For paid orders, the flag ends true as soon as one dish has no refund info, because
            // of the break. It ends false only when every dish already has refund info. Example:
            // dishes [refunded, unrefunded, refunded] stop at the second dish with true. Unpaid
            // orders or a null dish list pass true.
            if(order.getPayStatus() ==1 && order.getOrderDishLists() != null) {
                boolean isShowRefundBtn = true;

                for (OrderDishList dish: order.getOrderDishLists()) {
                    if(dish.getOrderDishRefundInfo() == null){
                        isShowRefundBtn = true;
                        break;
                    }else{
                        isShowRefundBtn = false;
                    }
                }

                holder.setGone(R.id.tv_refund_more, isShowRefundBtn);
            }else{
                holder.setGone(R.id.tv_refund_more, true);
            }


            // Sums getDishRefundAmount over dishes that carry refund info and shows it rounded
            // half-up to two places. Example: 2.5 + 0.125 = 2.625 is shown as "2.63". With no
            // dishes the amount text is left unset.
            if (order.getOrderDishLists() != null && order.getOrderDishLists().size() > 0) {
                double totalRefund = 0;
                for (int i = 0; i < order.getOrderDishLists().size(); i++) {
                    if (order.getOrderDishLists().get(i).getOrderDishRefundInfo() != null) {
                        totalRefund += order.getOrderDishLists().get(i).getOrderDishRefundInfo().getDishRefundAmount();
                    }
                }

                BigDecimal money = BigDecimal.valueOf(totalRefund);
                holder.setText(R.id.tv_order_refund_amount_v, money.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }



            // A null or empty refund list gives false to setGone for the refund block, and a
            // non-empty list gives true.
            if (order.getOrderRefundList() == null || order.getOrderRefundList().isEmpty()) {
                holder.setGone(R.id.layout_refund_order_sub, false);
            } else {
                holder.setGone(R.id.layout_refund_order_sub, true);

                //只显示一条退款信息
                for (int i =order.getOrderRefundList().size() -1; i < order.getOrderRefundList().size(); i++) {
                    OrderRefundList dish = order.getOrderRefundList().get(i);

                    String refundType = dish.getRefundType();
                    // Refund way is cleared first, so any type other than "1" (wallet) or "2"
                    // (original method) leaves it blank.
                    holder.setText(R.id.tv_order_refund_way_v, "");
                    if (!TextUtils.isEmpty(refundType)) {
                        if ("1".equals(refundType)) {
                            holder.setText(R.id.tv_order_refund_way_v, mContext.getString(R.string.order_refund_return_wallet));
                        } else if ("2".equals(refundType)) {
                            holder.setText(R.id.tv_order_refund_way_v, mContext.getString(R.string.order_refund_return_ori));
                        }
                    }

                    holder.setText(R.id.tv_order_refund_people_v, dish.getCreatedBy());
                    holder.setText(R.id.tv_order_refund_time_v, dish.getRefundTime());
                    ((AppCompatTextView) holder.getView(R.id.tv_order_refund_reason)).setText(dish.getReason());
                    AppCompatTextView txtTotalRefund = ((AppCompatTextView) holder.getView(R.id.txt_totalAmount));

                }
            }

            // Paid orders (payStatus 1) fill the payment block and clear the order-time text.
            // Other orders blank those fields and show the pay-time label formatted with a single
            // space.
            if (order.getPayStatus() ==1) {
                holder.setVisible(R.id.ll_up_dish, true);
                holder.setVisible(R.id.layout_payment_info_sub, true);

                holder.setText(R.id.tv_payment_order_type, order.getOrderTypeDesc());
                holder.setText(R.id.tv_payment_time_v, order.getOrderTime());
                holder.setText(R.id.tv_payment_type, order.getPayTypeDesc());
                holder.setText(R.id.tv_payment_account_v, order.getRestaurantName());
                holder.setText(R.id.tv_payment_paytime, order.getPayTime());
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
}
