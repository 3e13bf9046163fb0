/*
 * Displays one order card and lets the user write it off. The order comes either from a URL in the
 * launching intent, whose query parameters are parsed into qrInfo and used to fetch the order from
 * the server, or from a serialized OrderCard extra. qrInfo is shared state read after loading: a
 * "rid" value of "seckillProduct" selects a different fetch call, time field, dish adapter and
 * write-off request, and "vid" identifies the order. onRender fills the card and wires the
 * write-off button, and a successful write-off shows a toast and closes the screen.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.DishListAdapter;
import com.lanlator.restaurant.adapter.DishListItemAdapter2;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.lanlator.restaurant.entity.VoucherInfo;
import com.lanlator.restaurant.ui.fragment.doshoku.CommonOrderDoAdapter;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoucherOrder extends BaseActivity implements View.OnClickListener {
    /**
     * Created empty in init; only toVouchersLog reads it, through getVoucherId.
     */
    VoucherDetail voucherDetail;
    VbeApi api;
    /**
     * Read from preferences in init; it is empty when nothing is stored.
     */
    String restaurantId;
    /**
     * Holds the parsed query parameters, or only "vid" for an order passed as an extra. onRender
     * and the button handler read it, so it must be set before onRender runs.
     */
    Map<String, String> qrInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_order);
        enableToolbarTitle(R.string.Instore_offline_underwriting);
        api = new VbeApi(Config.getServerUrl());
        init();
    }

    /**
     * Both branches need the intent to carry an action, so an intent without one leaves the card
     * unfilled. A data string selects the URL path, and its absence selects the extra path.
     */
    private void init() {
        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        voucherDetail = new VoucherDetail();
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            String url = intent.getDataString();
            if (!VbeUtil.isNullOrEmpty(url)) {
                String[] test = url.split("\\?");
                if (test.length == 2) {
                    String[] urlParam = test[1].split("&");
                    Map<String, String> qrInfo1 = new ArrayMap<>();
                    for (String s : urlParam) {
                        // Pairs without exactly one "=", such as "flag" or "a=b=c", are skipped. A
                        // repeated key keeps its last value, and values are stored as they appear
                        // in the URL, without decoding.
                        String[] data = s.split("=");
                        if (data.length == 2) qrInfo1.put(data[0], data[1]);
                    }
                    // Assigned before either fetch starts, because onRender, run from the
                    // callback, reads qrInfo.
                    qrInfo = qrInfo1;

                    if("seckillProduct".equals(qrInfo.get("rid"))){
                        //秒杀单
                        CommonUtil.getShaOrder(api, (_posts) -> {
                            if (_posts != null) {
                                BaseViewHolder holder = new BaseViewHolder(findViewById(R.id.root));
                                holder.setGone(R.id.cardview, true);
                                onRender(holder, (OrderCard) _posts);
                            }
                        }, qrInfo.get("vid"),qrInfo.get("rid"));
                    }else{
                        CommonUtil.getOrderCard2(api, (_posts) -> {
                            if (_posts != null) {
                                BaseViewHolder holder = new BaseViewHolder(findViewById(R.id.root));
                                holder.setGone(R.id.cardview, true);
                                onRender(holder, (OrderCard) _posts);
                            }
                        }, qrInfo.get("vid"));
                    }

                }
            } else {
                // When there is an action but no data string, the order comes from the "data"
                // extra, as VoucherScan sends it. qrInfo then holds only "vid", taken from the
                // order's transaction id, so "rid" is null and the non-"seckillProduct" paths
                // apply. A missing extra throws a NullPointerException here, which is caught and
                // printed, and the card stays unfilled.
                try {
                    OrderCard data = (OrderCard) intent.getSerializableExtra("data");
                    BaseViewHolder holder = new BaseViewHolder(findViewById(R.id.root));
                    holder.setGone(R.id.cardview, true);
                    qrInfo= new HashMap<>();
                    qrInfo.put("vid",data.getOrderTransactionId());
                    onRender(holder, data);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * qrInfo must be non-null here. For "seckillProduct" orders the time line uses
     * getOrderTimeNew, and a status of "2" turns the button into the used label, disabled and
     * grey. In the other cases the time view's visibility depends on whether a rider status is
     * present. Without one, an empty dish pick time shows a fixed prompt, and otherwise the order
     * time follows the order-time label.
     */
    protected void onRender(BaseViewHolder holder, OrderCard vl) {
        holder.setGone(R.id.tv_rider_status, false);
        holder.setGone(R.id.row_remark_panel, false);
        if("seckillProduct".equals(qrInfo.get("rid"))){
                if(VbeUtil.isNullOrEmpty(vl.getOrderTimeNew())){
                    holder.setText(R.id.tv_orderTime, "");
                }else{
                    holder.setText(R.id.tv_orderTime, getString(R.string.sn_order_time)+vl.getOrderTimeNew());
                }
                if("2".equals(vl.getSeckillProductStatus())){
                    //标记 “已核销”
                    holder.setText(R.id.ll_up_dish_txt,R.string.vouchers_status_used);
                    holder.setEnabled(R.id.ll_up_dish,false);
                    holder.setBackgroundColor(R.id.ll_up_dish, Color.parseColor("#C4C4C4"));
                }
            }else if(!VbeUtil.isNullOrEmpty(vl.getRiderStatus())){
                holder.setGone(R.id.tv_orderTime, false);
            }else{
                holder.setGone(R.id.tv_orderTime, true);
                if(VbeUtil.isNullOrEmpty(vl.getDishPickTime())){
                    holder.setText(R.id.tv_orderTime, "请尽快出餐");
                }else{
                    if(VbeUtil.isNullOrEmpty(vl.getOrderTime())){
                        holder.setText(R.id.tv_orderTime, "");
                    }else{
                        holder.setText(R.id.tv_orderTime, getString(R.string.sn_order_time)+vl.getOrderTime());
                    }

                }
            }
        CommonOrderDoAdapter.showOrderItem(this,holder,vl,"on");

        // Without a transaction id the method stops here. The delivery row, print labels, dish
        // list and the write-off click listener are then never set up.
        if (VbeUtil.isNullOrEmpty(vl.getOrderTransactionId())) return;

            if (VbeUtil.isNullOrEmpty(vl.getDeliveryManMobile())) {
                holder.setGone(R.id.row_delivery_mobile, false);
            } else {
                holder.setText(R.id.tv_delivery_mobile, vl.getDeliveryManMobile());
                holder.setVisible(R.id.row_delivery_mobile, true);
            }

            // getFirstRestaurant must be non-null. For example, 3 prints formats the printmore
            // text with "3" on both print views, while 0 shows the plain print label.
            if (vl.getFirstRestaurant().getPrintTimes() > 0) {
                holder.setText(R.id.btn_order_print, String.format(getString(R.string.snt_printmore), vl.getFirstRestaurant().getPrintTimes() + ""));
                holder.setText(R.id.tv_print_new, String.format(getString(R.string.snt_printmore), vl.getFirstRestaurant().getPrintTimes() + ""));
            } else {
                holder.setText(R.id.btn_order_print, getString(R.string.print));
                holder.setText(R.id.tv_print_new, getString(R.string.print));
            }

            holder.setGone(R.id.btn_order_print, false);
            holder.setGone(R.id.btn_order_getpick, false);

        // 菜品列表
        RecyclerView list = (RecyclerView) holder.getView(R.id.dish_list);
        BaseQuickAdapter dishAdapter;
        // "seckillProduct" orders list getOrderItemList through DishListItemAdapter2. Every other
        // order lists getOrderDishLists through DishListAdapter.
        if("seckillProduct".equals(qrInfo.get("rid"))){
            dishAdapter = new DishListItemAdapter2(vl.getOrderItemList());
        }else{
            dishAdapter = new DishListAdapter(vl.getOrderDishLists());
        }
        // Rows that have no layout params of their own get the full list width and a wrapped
        // height.
        LinearLayoutManager mgr = new LinearLayoutManager(this) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return lp;
            }
        };
        mgr.setOrientation(RecyclerView.VERTICAL);
        mgr.setInitialPrefetchItemCount(10);
        list.setLayoutManager(mgr);
        list.setAdapter(dishAdapter);
        // The list does not handle nested scroll events itself.
        list.setNestedScrollingEnabled(false);
        //优化部分
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(200);


        holder.setOnClickListener(R.id.ll_up_dish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The choice repeats the "rid" check, so the button sends the same kind of
                    // order that was loaded. Any exception is caught and printed, and the screen
                    // stays open.
                    if("seckillProduct".equals(qrInfo.get("rid"))){
                        //核销秒杀单
                       voucherOrderSha(qrInfo.get("vid"),qrInfo.get("rid"));
                    }else{
                        voucherOrder(qrInfo.get("vid"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });




    }

    /**
     * JSONObject.put declares JSONException, which is why this method throws. It posts a JSON body
     * with the order's transaction id and a fixed orderStatus of 9. Success dismisses the loading
     * dialog, shows the write-off toast and closes the screen. An error dismisses the dialog and
     * shows the returned status text.
     */
    private void voucherOrder(String vid) throws Exception {
        showLoading(R.string.waiting);
        JSONObject param = new JSONObject();
        param.put("orderTransactionId",vid);
        param.put("orderStatus",9);
        api.postApi("decrestaurant/wxapi/tastech/order/operation")
                .upJson(param)
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        dismissLoading();
                        showToast(getString(R.string.write_off_success));
                       finish();
                    }

                    @Override
                    public void onError(String status) {
                        dismissLoading();
                        showToast(status);

                    }
                });
    }
    /**
     * Sends a token-authenticated GET request with userId, vid, rid and restaurantId as query
     * parameters, the two ids coming from preferences. Success and error are handled as in
     * voucherOrder, so success closes the screen.
     */
    private void voucherOrderSha(String vid, String rid) throws Exception {
        showLoading(R.string.waiting);
        JSONObject param = new JSONObject();
        param.put("vid",vid);
        param.put("rid",rid);
        param.put("restaurantId",Prefs.getString("USER_RESTAURANTID",""));
        api.getApi("decrestaurant/api/seckill/order/doUsedSeckillOrder")
                .params("userId",Prefs.getString("USER_USERID",""))
                .params("vid",vid)
                .params("rid",rid)
                .params("restaurantId",Prefs.getString("USER_RESTAURANTID",""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        dismissLoading();
                        showToast(getString(R.string.write_off_success));
                        finish();
                    }

                    @Override
                    public void onError(String status) {
                        dismissLoading();
                        showToast(status);

                    }
                });
    }
    /**
     * Looks up voucher info by the voucherDetail id and opens VouchersSaleLog with it and a
     * "show_used_list" flag, then closes this screen 500 ms later. A null response only dismisses
     * the loading dialog, and the screen stays open.
     */
    private void toVouchersLog() {
        showLoading(R.string.loading);
        api.getApi("restaurant/vouchers/getVouchersByPromotionId").
                params("promotionId", voucherDetail.getVoucherId()).
                setToken().
                callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        dismissLoading();
                        VoucherInfo voucherInfo = null;
                        if (json != null) {
                            voucherInfo = api.json2Bean(json, VoucherInfo.class);
                            Intent intent = new Intent(VoucherOrder.this, VouchersSaleLog.class);
                            intent.putExtra("data_voucher_info", voucherInfo);
                            intent.putExtra("show_used_list", "show_used_list");
                            VbeUtil.startActivityOptions(VoucherOrder.this, intent);

                            VbeUtil.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(String status) {
                        dismissLoading();
                        showToast(status);
                    }
                });
    }


    private void showView() {

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voucher_rule) {


        }

        switch (v.getId()) {
            case R.id.btn_write_off:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
