/*
 * Renders order cards in a list and keeps two views of the data: the full list the caller supplies
 * and the subset shown after an optional status filter. setOrderList and addOrderList feed the
 * full list, and setFilterStatus re-derives the shown subset. onRender builds each card from the
 * order's pickup mode, timing, rider state and status, hands shared parts to CommonOrderAdapter
 * and nests a dish list in each card. A foods-ready button posts a reminder through the adapter's
 * API client and reports the result in a toast.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCard;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InOrderAdapter extends BaseListAdapter<OrderCard> {

    /**
     * Used for string lookups, toasts, the nested layout manager and the shared order renderer.
     */
    private Activity activity;
    /**
     * Built once against the configured server URL and reused for every reminder request.
     */
    private VbeApi api;
    /**
     * Unfiltered master list. The rows on screen are either this list itself or a filtered copy,
     * so getOrderList returns all orders whatever the filter.
     */
    private List<OrderCard> oldList;
    /**
     * 0 means no filter. Any other value keeps only cards whose order status equals it.
     */
    private int filterStatus = 0;


    public InOrderAdapter(Activity activity) {
        super(R.layout.item_order_card);
        this.activity = activity;
        this.api = new VbeApi(Config.getServerUrl());
    }

    /**
     * Read from the IS_PRINT preference on each setOrderList call and passed as the print button's
     * flag in onRender.
     */
    private boolean isPrint = false;

    /**
     * Re-filters only when the value actually changes, so setting the current filter again does no
     * rebuild.
     */
    public void setFilterStatus(int filterStatus) {
        if (this.filterStatus != filterStatus) {
            this.filterStatus = filterStatus;
            anyList();
        }
    }

    public List<OrderCard> getOrderList() {
        return this.oldList;
    }

    /**
     * Counts the master list, not the filtered rows, and returns 0 before any list has been set.
     */
    public int getOrderListCount() {

        if (this.oldList != null) {

            return this.oldList.size();
        }
        return 0;
    }

    /**
     * Replaces the master list and rebuilds the shown rows from it, then refreshes the print
     * preference.
     */
    public void setOrderList(List<OrderCard> orderList) {
        this.oldList = orderList;
        anyList();
        this.isPrint = Prefs.getBoolean("IS_PRINT", false);
    }

    /**
     * Appends to the master list, creating it on first use. Only the new cards that pass the
     * current filter are appended to the shown rows, so rows already on screen are not rebuilt. A
     * null list is ignored.
     */
    public void addOrderList(List<OrderCard> addList) {
        if (addList != null) {
            if (this.oldList == null) this.oldList = new ArrayList<>();
            this.oldList.addAll(addList);
            if (filterStatus != 0) {
                List<OrderCard> newList = new ArrayList<>();
                for (OrderCard card :
                        addList) {
                    if (!TextUtils.isEmpty(card.getOrderTransactionId()) && this.filterStatus == card.getOrderStatus()) {
                        newList.add(card);
                    }
                }
                addData(newList);
            } else {
                addData(addList);
            }
        }
    }

    /**
     * With a filter set, only cards that have a non-empty transaction id and a matching status are
     * kept. With no filter, or no master list yet, the master list is passed through unchanged.
     */
    private void anyList() {
        if (filterStatus != 0 && this.oldList != null) {
            List<OrderCard> newList = new ArrayList<>();
            for (OrderCard card :
                    this.oldList) {
                if (!TextUtils.isEmpty(card.getOrderTransactionId()) && this.filterStatus == card.getOrderStatus()) {
                    newList.add(card);
                }
            }
            setNewData(newList);
        } else {
            setNewData(this.oldList);
        }

    }

    @Override
    protected void onRender(BaseViewHolder holder, OrderCard bean, final int position) {
        // Self-pickup and delivery orders toggle the delivery time row with opposite flags.
        RelativeLayout head = (RelativeLayout) holder.getView(R.id.rl_head);
        if (bean.isSelfPickup()) {
            holder.setGone(R.id.tv_time, false);
        } else {
            holder.setGone(R.id.tv_time, true);
        }

        holder.setText(R.id.tv_time, activity.getString(R.string.sn_delivery_time) + bean.getDeliveryTime());

        TextView headType = (TextView) holder.getView(R.id.tv_dishtime);
        // The label shows the delivery time for self-pickup orders and the dish pick time for
        // delivery orders. The same field decides below whether the label is hidden.
        headType.setText(mContext.getString(R.string.sn_pickup_time) + (bean.isSelfPickup() ? bean.getDeliveryTime() : bean.getDishPickTime()));
        // Pre-orders and immediate orders differ only in the header label, its background and the
        // time text colour.
        if (bean.isPreOrder()) {
            //Reservation
            holder.setText(R.id.tv_head_type, mContext.getString(R.string.ft_reservation));
            head.setBackgroundColor(Color.parseColor("#FFB1A0"));
            headType.setTextColor(mContext.getResources().getColor(R.color.textOrderHeadRed));

        } else {
            //Asap order
            holder.setText(R.id.tv_head_type, mContext.getString(R.string.et_prepare));
            head.setBackgroundColor(Color.parseColor("#FEE094"));
            headType.setTextColor(mContext.getResources().getColor(R.color.fragmentBusy));

        }

        //自取显示配送时间，配送显示拣货时间，为空则隐藏
        if (bean.isSelfPickup()) {
            if (TextUtils.isEmpty(bean.getDeliveryTime())) {
                headType.setVisibility(View.GONE);
            } else {
                headType.setVisibility(View.VISIBLE);
            }
        } else {
            if (TextUtils.isEmpty(bean.getDishPickTime())) {
                headType.setVisibility(View.GONE);
            } else {
                headType.setVisibility(View.VISIBLE);
            }
        }

        // The rider status and order time views are toggled opposite to each other. Without a
        // rider status, the order time line shows a fixed message when there is no pick time, an
        // empty text when there is no order time, and otherwise the labelled order time.
        if (!TextUtils.isEmpty(bean.getRiderStatus())) {
            holder.setGone(R.id.tv_rider_status, true);
            holder.setGone(R.id.tv_orderTime, false);

            holder.setText(R.id.tv_rider_status, bean.getRiderStatus());
        } else {
            holder.setGone(R.id.tv_rider_status, false);
            holder.setGone(R.id.tv_orderTime, true);
            if (TextUtils.isEmpty(bean.getDishPickTime())) {
                holder.setText(R.id.tv_orderTime, "请尽快出餐");
            } else {
                if (TextUtils.isEmpty(bean.getOrderTime())) {
                    holder.setText(R.id.tv_orderTime, "");
                } else {
                    holder.setText(R.id.tv_orderTime, mContext.getString(R.string.sn_order_time) + bean.getOrderTime());
                }
            }

        }

        // The foods-ready button appears for status 6 on any order and for status 4 only on
        // self-pickup orders. The listener is set again on each bind, so it always captures the
        // current card.
        if (bean.getOrderStatus() == 6 || (bean.isSelfPickup() && bean.getOrderStatus() == 4)) {
            holder.setVisible(R.id.tv_foodsReady, true);
            holder.getView(R.id.tv_foodsReady).setOnClickListener(v -> {
                //食物完成
                reminderFoodsReady(bean.getOrderTransactionId(), bean.isSelfPickup());
            });
        } else {
            holder.setVisible(R.id.tv_foodsReady, false);
        }

        // Shared order rendering is delegated in the "on" mode before the transaction-specific
        // parts below.
        CommonOrderAdapter.showOrderItem(activity, holder, bean, "on");

        //顾客电话
        if (TextUtils.isEmpty(bean.getOrderTransactionId())) {
            // Cards without a transaction id only register the customer phone clicks. The rows,
            // the print and pick buttons and the dish list below are not touched for them.
            holder.addClick(R.id.book_mobile);
            holder.addClick(R.id.ll_phone_dz);
        } else {
            //  配送手机
            if (TextUtils.isEmpty(bean.getDeliveryManMobile())) {
                holder.setGone(R.id.row_delivery_mobile, false);
            } else {
                holder.setText(R.id.tv_delivery_mobile, bean.getDeliveryManMobile());
                holder.setVisible(R.id.row_delivery_mobile, true);
            }
            // 配送人
            if (TextUtils.isEmpty(bean.getDeliveryManName())) {
                holder.setGone(R.id.row_delivery_name, false);
            } else {
                holder.setText(R.id.tv_delivery_name, bean.getDeliveryManName());
                holder.setVisible(R.id.row_delivery_name, true);
            }
            // Admin users also get the rider and reference rows as click targets, plus a row
            // showing the order status text.
            if (Config.isAdminUser()) {
                holder.setVisible(R.id.tv_rider, true);
                holder.addClick(R.id.tv_rider);
                holder.setVisible(R.id.row_refNo, true);
                holder.addClick(R.id.row_refNo);
                holder.setVisible(R.id.row_payStatus, true);
                holder.setText(R.id.ti_pay_status, activity.getString(R.string.order_status));
                holder.setText(R.id.tv_pay_status, bean.getOrderStatusDesc());
            }
            holder.addClick(R.id.tv_phone);
            holder.addClick(R.id.ll_phone_new);
            holder.addClick(R.id.ll_phone_need);
            holder.addClick(R.id.row_delivery_mobile);
            // 增加回调支持数据打印
            if (bean.getFirstRestaurant().getPrintTimes() > 0) {
                // A positive print count switches the label to the formatted "print more" string,
                // so a count of 2 fills its placeholder with "2".
                holder.setText(R.id.btn_order_print, String.format(mContext.getString(R.string.snt_printmore), "" + bean.getFirstRestaurant().getPrintTimes()));
            } else {
                holder.setText(R.id.btn_order_print, mContext.getString(R.string.print));
            }
            // The print button's flag comes straight from the IS_PRINT preference read in
            // setOrderList.
            holder.setGone(R.id.btn_order_print, this.isPrint);
            holder.addClick(R.id.btn_order_print);
            //拣货
            if (Config.hasSelfRider(bean.getBelongTo(), String.valueOf(bean.getFirstRestaurant().getRestaurantId()))) {
                //自己配送的才有拣货,
                if (!TextUtils.isEmpty(bean.getRiderStatus())) {
                    // The pick button is offered only to restaurants with their own rider, and
                    // only while the card has no rider status. Other restaurants never get it.
                    holder.setGone(R.id.btn_order_getpick, false);
                } else {
                    holder.setGone(R.id.btn_order_getpick, true);
                }
            } else {
                holder.setGone(R.id.btn_order_getpick, false);
            }

            holder.addClick(R.id.btn_order_getpick);

            //设置菜品列表
            RecyclerView dishListRecyc = (RecyclerView) holder.getView(R.id.dish_list);
            // A new adapter and layout manager are created on every bind, so the nested list
            // always reflects this card's dishes.
            DishListAdapter dishListAdapter = new DishListAdapter(bean.getOrderDishLists());

            // Default params are overridden to fill the width and wrap the height, so each dish
            // row spans the card.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    //返回LayoutParams在recyclerview中大部分控件宽度是没问题的，那如果你想让你的item占满recyclerview的1/3，那就需要把宽度设为1/3
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setInitialPrefetchItemCount(10);
            dishListRecyc.setLayoutManager(layoutManager);
            dishListRecyc.setAdapter(dishListAdapter);
            // Nested scrolling is disabled so the outer list handles scrolling. The prefetch count
            // and the view cache of 200 keep inner rows around instead of re-binding them.
            dishListRecyc.setNestedScrollingEnabled(false);
            dishListRecyc.setHasFixedSize(true);
            dishListRecyc.setItemViewCacheSize(200);
        }
    }

    /**
     * Sends the order's transaction id together with the restaurant id saved in preferences, which
     * is an empty string if none was saved. On success it shows the user tip for self-pickup
     * orders and the rider tip otherwise. On failure it shows the server's error message.
     */
    private void reminderFoodsReady(String orderTransactionId, boolean selfPickup) {
        String restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        api.getApi("decrestaurant/wxapi/order/reminder")
                .params("orderTransactionId", orderTransactionId)
                .params("restaurantId", restaurantId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if (selfPickup) {
                            Toast.makeText(activity, activity.getString(R.string.foods_Prepared_tips_user), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.foods_Prepared_tips_rider), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
