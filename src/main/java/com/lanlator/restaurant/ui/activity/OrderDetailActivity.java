/*
 * Shows one order's details to the restaurant. init reads orderSn, OrderTransactionId and
 * issueType from the intent and shows the order number at once. When a transaction id is present,
 * it shows the loading dialog and requests order/detail/single/restaurant with the transaction id,
 * issueType, the saved restaurantId and a token. A non-null reply is turned into an OrderDetail,
 * and showView fills in the dish list, the amount breakdown, the promotions and the cancel
 * information. Without a transaction id no request is made.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishListAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderDetail;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    private RecyclerView orderDishList;
    private TextView orderAmountLeft, orderAmountRight, orderCount, orderAmount;
    private LinearLayout orderCouponLayout, llCancelReason;
    private TextView orderSn, orderTransactionId, orderTime;
    private TableRow trCancelTime;
    private TextView tvCancelTime, tvCancelReason;
    private String issueType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        enableToolbarTitle(R.string.order_detail);
        init();
    }

    private void init() {
        orderSn = findViewById(R.id.order_sn);
        orderTransactionId = findViewById(R.id.order_transactionId);
        orderTime = findViewById(R.id.order_time);
        trCancelTime = findViewById(R.id.tr_cancelTime);
        tvCancelTime = findViewById(R.id.tv_cancelTime);
        orderDishList = findViewById(R.id.order_dish_list);
        orderAmountLeft = findViewById(R.id.order_amount_left);
        orderAmountRight = findViewById(R.id.order_amount_right);
        orderCouponLayout = findViewById(R.id.order_coupon_layout);
        orderCount = findViewById(R.id.order_count);
        orderAmount = findViewById(R.id.order_amount);
        llCancelReason = findViewById(R.id.ll_cancelReason);
        tvCancelReason = findViewById(R.id.tv_cancelReason);

        String ordertransactionId = getIntent().getStringExtra("OrderTransactionId");
        String orderSnStr = getIntent().getStringExtra("orderSn");
        orderSn.setText(orderSnStr);
        issueType = getIntent().getStringExtra("issueType");

        // Without a transaction id there is nothing to fetch, so only the order number is shown.
        if (!VbeUtil.isNullOrEmpty(ordertransactionId)) {
            showLoading(R.string.loading);
            getOrderDetail(ordertransactionId);
        }
    }

    private void showView(OrderDetail data) {
        orderTransactionId.setText(data.getOrderTransactionId());
        orderAmount.setText(Config.currency + data.getPayAmount());
        orderTime.setText(data.getOrderTimeHHmm());

        // For issueType "deliveryfee" with no dish lines, it builds one row labelled as the
        // delivery fee and priced at payAmount, so the list still shows what was paid.
        if (issueType.equals("deliveryfee") && (data.getOrderDishLists() == null || data.getOrderDishLists().size() == 0)) {
            List<OrderDishList> orderDishLists = new ArrayList<>();
            OrderDishList delivery = new OrderDishList();
            delivery.setDishName(getString(R.string.delivery_fee));
            delivery.setDishPrice(data.getPayAmount());
            orderDishLists.add(delivery);
            data.setOrderDishLists(orderDishLists);
        }

        orderDishList.setAdapter(new DishListAdapter(data.getOrderDishLists()));

        // generateDefaultLayoutParams is overridden so item views without their own params fill
        // the list's width and wrap their height.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Labels and values grow in step, one line per amount, in the order dish subtotal, package
        // fee, consume tax, delivery fee. For example, with package fee and delivery fee empty,
        // the two views get "subtotal\ntax" and "<currency>dishAmount\n<currency>consumeTax", so
        // each label stays on the same line as its value.
        String lableStr = getString(R.string.subtotal_dish);
        String valueStr = Config.currency + data.getDishAmount();

        if (!VbeUtil.isNullOrEmpty(data.getPackageFee())) {
            lableStr += "\n" + getString(R.string.ware_amount);
            valueStr += "\n" + Config.currency + data.getPackageFee();
        }
        if (!VbeUtil.isNullOrEmpty(data.getConsumeTax())) {
            lableStr += "\n" + getString(R.string.consume_tax);
            valueStr += "\n" + Config.currency + data.getConsumeTax();
        }

        if (!VbeUtil.isNullOrEmpty(data.getDeliveryFeeRestaurant())) {
            lableStr += "\n" + getString(R.string.delivery_fee);
            valueStr += "\n" + Config.currency + data.getDeliveryFeeRestaurant();
        }

        if (data.getOrderPromotionList() != null && data.getOrderPromotionList().size() > 0) {
            orderCouponLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps coupon rows from piling up if showView runs again. Null entries
            // in the promotion list are skipped.
            orderCouponLayout.removeAllViews();
            for (Promotion coupon : data.getOrderPromotionList()) {
                if (coupon != null) {
                    View view = getCouponView(coupon);
                    orderCouponLayout.addView(view);
                }
            }
        } else {
            orderCouponLayout.setVisibility(View.GONE);
        }

        orderAmountLeft.setText(lableStr);
        orderAmountRight.setText(valueStr);
        orderDishList.setLayoutManager(manager);

        // The cancel time row appears only when cancelTime is non-empty. The reason also needs a
        // non-empty cancelReason, so a missing cancelTime hides both.
        if (TextUtils.isEmpty(data.getCancelTime())) {
            trCancelTime.setVisibility(View.GONE);
            llCancelReason.setVisibility(View.GONE);
        } else {
            trCancelTime.setVisibility(View.VISIBLE);
            tvCancelTime.setText(data.getCancelTime());
            if (TextUtils.isEmpty(data.getCancelReason())) {
                llCancelReason.setVisibility(View.GONE);
            } else {
                llCancelReason.setVisibility(View.VISIBLE);
                tvCancelReason.setText(data.getCancelReason());
            }
        }
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetail(String ordertransactionId) {
        VbeApi api = new VbeApi();
        api.getApi("order/detail/single/restaurant")
                .params("orderTransactionId", ordertransactionId)
                .params("issueType", issueType)
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        // A null reply only hides the loading dialog and leaves the view as init
                        // set it.
                        if (jsonElement != null) {
                            OrderDetail data = api.json2Bean(jsonElement, OrderDetail.class);
                            showView(data);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private View getCouponView(Promotion coupon) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied;
        // addView on orderCouponLayout then gives the row default LinearLayout params.
        View couponView = getLayoutInflater().inflate(R.layout.item_order_coupon, null, false);
        TextView itemCouponName = couponView.findViewById(R.id.item_coupon_name);
        itemCouponName.setText(coupon.getPromotionName());
        TextView itemCouponAmount = couponView.findViewById(R.id.item_coupon_amount);
        itemCouponAmount.setText(coupon.getPromotionAmountStr());
        return couponView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
