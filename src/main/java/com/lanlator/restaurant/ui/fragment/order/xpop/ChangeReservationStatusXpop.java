/*
 * A centered confirmation popup that changes one reservation's status on the server and then asks
 * the order list to refresh. The constructor only stores the order and its status type. onCreate
 * builds the API client and wires the two buttons, so nothing can be sent before the popup has
 * been created. Confirm posts a JSON body to the changeReservationStatus endpoint. On success, or
 * on the "2000" error, it broadcasts an EventBus refresh message carrying typeOrderStatus. Every
 * result closes the popup.
 */
package com.lanlator.restaurant.ui.fragment.order.xpop;

import android.content.Context;
import android.util.ArrayMap;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.event.EventMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 状态修改弹框
 */
public class ChangeReservationStatusXpop extends CenterPopupView {

    /**
     * Supplies the id sent as reservationId; read only when Confirm is tapped.
     */
    private OrderCard orderCard;
    /**
     * 订单状态类型
     */
    private String typeOrderStatus;

    public ChangeReservationStatusXpop(Context context, OrderCard orderCard, String typeOrderStatus) {
        super(context);
        this.orderCard = orderCard;
        this.typeOrderStatus = typeOrderStatus;

    }

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Stays null until onCreate builds it from Config.getServerUrl().
     */
    private VbeApi api;


    @Override
    protected int getImplLayoutId() {
        return R.layout.xpop_changereservationstatus;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        api = new VbeApi(Config.getServerUrl());
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(v -> {
            dismiss();
        });

        //确定
        tvConfirm.setOnClickListener(view -> {
            // The body holds reservationId as a string, such as "42" for id 42, and
            // reservationStatus as the number 3.
            Map<String, Object> params = new ArrayMap<>();
            params.put("reservationId", String.valueOf(orderCard.getId()));
            params.put("reservationStatus", 3);
            api.postApi("decrestaurant/api/reserve/changeReservationStatus")
                    .upJson(new Gson().toJson(params))
                    .callback(new VbeApi.VbeCallback() {
                        // Posts the refresh before dismissing, so the list reloads even though the
                        // popup is closing.
                        @Override
                        public void onSuccess(JsonElement result) {
                            //发送刷新订单列表通知
                            EventBus.getDefault().post(new EventMessage("", EventMessage.refreshOrder, typeOrderStatus));
                            dismiss();
                        }

                        @Override
                        public void onError(String msg) {
                            // An error message equal to "2000" still triggers the refresh and
                            // shows the fixed resource text instead of msg. Any other message is
                            // shown raw, with no refresh, and both branches dismiss.
                            if ("2000".equals(msg)){
                                Toast.makeText(getContext(),getContext().getString(R.string.xpop_change_reservation_status_Cancelled),Toast.LENGTH_SHORT).show();
                                //发送刷新订单列表通知
                                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshOrder, typeOrderStatus));
                            }else {
                                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                            }
                            dismiss();
                        }
                    });
        });
    }

}
