/*
 * Shows an order-transaction dialog that collects pushed orders and accepts them together in one
 * request. The constructor seeds pushTimeBeans and ids, and later type 14 EventBus events append
 * to them. After each change, setCont rebuilds the comma-joined order numbers, the ids and the
 * title. Between show and onStop, the dialog is registered on EventBus and Config.hasOpenN is
 * true. The confirm tap disables rl_ok, shows progress and posts orderId to the accept endpoint.
 */
package com.lanlator.restaurant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.PushTimeBean;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TimeNomalDialog extends Dialog {

    Context context;

    RelativeLayout rl_ok;
    LinearLayout ll_all;
    ProgressBar pro_time;
    TextView tv_time_content, btn_time_ok, tv_title;
    ImageView iv_time_dialog_close;
    String orderSn = "", orderId = "";
    ArrayList<PushTimeBean> pushTimeBeans = new ArrayList<>();
    /**
     * ids mirrors the order id of every bean in pushTimeBeans and is the lookup that keeps an
     * order from being added twice.
     */
    ArrayList<String> ids = new ArrayList<>();

    public TimeNomalDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TimeNomalDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Adds the first order; the shorter constructors leave both lists empty, so the title shows no
     * order numbers.
     */
    public TimeNomalDialog(Context context, int theme, PushTimeBean pushTimeBean) {
        super(context, theme);
        this.context = context;
        ids.add(pushTimeBean.getOrderId());
        pushTimeBeans.add(pushTimeBean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_nomal);
        // The dialog is not closed by outside touches; the close icon, a successful accept or back
        // dismiss it.
        setCanceledOnTouchOutside(false);

        rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);
        ll_all = findViewById(R.id.ll_all);
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空点击事件拦截

            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        pro_time = (ProgressBar) findViewById(R.id.pro_time);
        tv_time_content = (TextView) findViewById(R.id.tv_time_content);
        btn_time_ok = (TextView) findViewById(R.id.btn_time_ok);
        iv_time_dialog_close = (ImageView) findViewById(R.id.iv_time_dialog_close);

        // Must follow the lookup of tv_title, because setCont sets its text.
        setCont();

        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while the request is in flight; onSuccess and onError both
                // restore it.
                rl_ok.setClickable(false);
                setV(true);
                setOk();
            }
        });

        iv_time_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setCont() {
        orderSn = "";
        orderId = "";
        // Builds both strings in list order, e.g. sn X1, X2 with ids 3, 4 give "X1,X2" and "3,4".
        // No beans leave them "".
        for (int i = 0; i < pushTimeBeans.size(); i++) {
            if (i == 0) {
                orderSn = orderSn + pushTimeBeans.get(i).getOrderSn();
                orderId = orderId + pushTimeBeans.get(i).getOrderId();
            } else {
                orderSn = orderSn + "," + pushTimeBeans.get(i).getOrderSn();
                orderId = orderId + "," + pushTimeBeans.get(i).getOrderId();
            }

        }

        // The order numbers follow the label text directly, with no separator added here.
        tv_title.setText(context.getString(R.string.order_transaction) + orderSn);
    }

    /**
     * Passing true shows the progress bar in place of the confirm label; false restores the label.
     */
    private void setV(boolean hasLoad) {
        pro_time.setVisibility(hasLoad ? View.VISIBLE : View.GONE);
        btn_time_ok.setVisibility(hasLoad ? View.GONE : View.VISIBLE);
    }

    private void setOk() {
        VbeApi vbeApi = new VbeApi(Config.getServerUrl());
        Map<String, String> map = new ArrayMap<>();
        // All collected ids go in one request as the comma-separated orderIdList value.
        map.put("orderIdList", orderId);
        JSONObject json = new JSONObject(map);

        vbeApi.postApi("decorder/wxapi/order/notify/restaurant/accept").upJson(json).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                setV(false);
                rl_ok.setClickable(true);
                // Closed only once the server has taken the orders, so after an error the user can
                // tap again.
                dismiss();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // Restores the button so the user can retry; the dialog stays open with its
                // orders.
                rl_ok.setClickable(true);
                setV(false);
            }
        });
    }

    @Override
    public void show() {
        // Calling super.show() first runs onCreate, so tv_title exists before events are
        // delivered.
        super.show();
        // Marks this dialog as showing in shared config until onStop clears it.
        Config.hasOpenN = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage msg) {
        // Only type 14 messages are handled, with the JSON taken from the static
        // EventMessage.message.
        if (msg.type == 14) {
            Gson gson = new Gson();
            PushTimeBean pushTimeBean = gson.fromJson(EventMessage.message, PushTimeBean.class);
            // Repeated pushes for a listed order are skipped; a new order is added and the title
            // is refreshed.
            if (!ids.contains(pushTimeBean.getOrderId())) {
                ids.add(pushTimeBean.getOrderId());
                pushTimeBeans.add(pushTimeBean);
                setCont();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors show(): clears the flag and unregisters so a stopped dialog receives no more
        // pushes.
        Config.hasOpenN = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
