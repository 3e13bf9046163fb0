/*
 * Lists the restaurant's pending orders for one time tab in a paged RecyclerView and turns taps on
 * each order card into server calls. Those calls start cooking (with optional printing), mark an
 * order as paid, collect payment, request a dish refund, accept or refuse a reservation, or call
 * the customer. getOrderNew loads one page from the pending list endpoint, refresh resets to page
 * 1, and the scroll listener asks for the next page while fewer cards are held than the tab's
 * pending count kept in Config. Most successful actions end with refresh so the list is rebuilt
 * from the server. A ten-minute snooze countdown runs through a Handler and a Runnable that push
 * the remaining minutes to the server each minute and post alarm events through EventBus.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.RefundDishParam;
import com.lanlator.restaurant.entity.RefundOrderParam;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.dialog.OrderRefundChoiceDialog;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;
import com.vbes.util.view.DialogEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FragmentDoNew extends BaseFragment {

    private RecyclerView recy;
    private FirstNewDoAdapter mAdapter;
    private TableRow rowReceiving;//等待新订单标志
    private RelativeLayout layoutSnooze;//推迟接单布局
    private TextView textSnooze;//推迟接单提示
    private TextView btnSnooze;//撤回延迟
    private FloatingActionButton fabTop;//回到顶部

    /**
     * Chooses both the timeTabType request parameter and which pending count getpendNum reads; the
     * no-argument constructor leaves it empty, which getpendNum treats like any value other than
     * "today" or "tomorrow".
     */
    String timeTabType = "";
    private VbeApi api;
    /**
     * One-based page sent to the list endpoint; page 1 replaces the list, any higher page is
     * appended to it.
     */
    private int pageNumber = 1;
    /**
     * True while a page request is in flight and cleared in both callbacks, so repeated scroll
     * events at the bottom do not start a second request.
     */
    private boolean isLoading = false;

    /**
     * Gates refresh, which does nothing while this is false; initView sets it on first setup, the
     * collect and refund callbacks set it again, and release clears it.
     */
    public boolean isStart = false;//是否第一次启动
    /**
     * Created in onCreateView and nulled in onDestroyView; it carries the snooze countdown
     * runnable.
     */
    private Handler handler;

    /**
     * Remaining snooze minutes; 0 means no snooze is running, which is also the only state in
     * which a new snooze can start.
     */
    private int minutes = 0;//推迟分钟数

    public FragmentDoNew() {
    }

    /**
     * The tab value decides which orders are requested and which pending count limits paging.
     */
    public FragmentDoNew(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // The API client has to exist before sendSnooze below, which uses it.
        api = new VbeApi(Config.getServerUrl());
        handler = new Handler();
        // Reports a snooze of 0 each time the view is created, so the server starts with no
        // snooze.
        sendSnooze(0);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {
        recy = v.findViewById(R.id.recy);
        rowReceiving = v.findViewById(R.id.row_receiving);
        layoutSnooze = v.findViewById(R.id.layout_snooze);
        textSnooze = v.findViewById(R.id.text_snooze);
        btnSnooze = v.findViewById(R.id.btn_snooze);
        fabTop = v.findViewById(R.id.fabTop);

        mAdapter = new FirstNewDoAdapter(getActivity());
        WrapLinearLayoutManager manager = new WrapLinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(manager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);

        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Every branch below acts on the card at the tapped position; the view id tells
                // which control inside the card was tapped.
                OrderCard info = (OrderCard) mAdapter.getItemData(position);

                if (v.getId() == R.id.tv_start) {
                    //开始制作
                    startDialog(info, position, "N");
                } else if (v.getId() == R.id.tv_phone) {
                    //联系顾客
                    Map<String, String> userData = new ArrayMap<>();
                    // The phone branches build the same map: restaurant id and name from Prefs, a
                    // contact name and the order's mobile number, which is also passed to
                    // TargetSDKUtil.getPermission.
                    userData.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    userData.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    userData.put("userName", info.getConsignee());
                    userData.put("userContact", info.getMobile());
                    VbeLogin.goPhone(userData);
                    TargetSDKUtil.getPermission(getActivity(), info.getMobile());
                } else if (v.getId() == R.id.ll_phone_new) {
                    //联系顾客
                    Map<String, String> userData = new ArrayMap<>();
                    userData.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    userData.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    userData.put("userName", info.getConsignee());
                    userData.put("userContact", info.getMobile());
                    VbeLogin.goPhone(userData);
                    TargetSDKUtil.getPermission(getActivity(), info.getMobile());
                } else if (v.getId() == R.id.ll_phone_need) {
                    //联系顾客
                    Map<String, String> userData = new ArrayMap<>();
                    userData.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    userData.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    userData.put("userName", info.getConsignee());
                    userData.put("userContact", info.getMobile());
                    VbeLogin.goPhone(userData);
                    TargetSDKUtil.getPermission(getActivity(), info.getMobile());
                } else if (v.getId() == R.id.ll_phone_dz) {
                    //联系预定人
                    Map<String, String> userData = new ArrayMap<>();
                    userData.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    userData.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    // Bookings use the reservation person's name instead of the consignee, with
                    // the same mobile number.
                    userData.put("userName", info.getReservationPerson());
                    userData.put("userContact", info.getMobile());
                    VbeLogin.goPhone(userData);
                    TargetSDKUtil.getPermission(getActivity(), info.getMobile());
                } else if (v.getId() == R.id.book_mobile) {
                    //联系预定
                    Map<String, String> userData = new ArrayMap<>();
                    userData.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    userData.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    userData.put("userName", info.getReservationPerson());
                    userData.put("userContact", info.getMobile());
                    VbeLogin.goPhone(userData);
                    TargetSDKUtil.getPermission(getActivity(), info.getMobile());
                } else if (v.getId() == R.id.change_pay) {
                    //更改为已支付
                    VbeUtil.showConfirmCancelDialog(getContext(), "更改支付状态", "确认更改为已支付？", new DialogResult() {
                        @Override
                        public void onConfirm() {
                            if (NetUtil.isConnected()) {
                                // Orders of type offline_vouchers go to the VIP paid endpoint; any
                                // other type goes to the general one.
                                changePaid(info.getOrderTransactionId(), info.getOrderType().equals("offline_vouchers"));
                            } else {
                                showToast(R.string.tips_net_disconnect);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (v.getId() == R.id.book_accept) {
                    //接受预定
                    acceptBooking(info);
                } else if (v.getId() == R.id.book_refused) {
                    //拒绝预定
                    refusedBooking(info);
                } else if (v.getId() == R.id.row_contact) {
                    //联系外卖商
                    TargetSDKUtil.getPermission(getActivity(), ((RestaurantInfo) info.getOrderRestaurantList().get(0)).getContactNoNew());
                } else if (v.getId() == R.id.btn_order_snooze) {
                    //推迟多少分钟
                    if (minutes == 0) {
                        // Only starts when no snooze is running, so taps during a countdown change
                        // nothing; the snooze lasts 10 minutes.
                        minutes = 10;
                        layoutSnooze.setVisibility(View.VISIBLE);
                        // Runs the countdown runnable at once; runnable then reschedules itself
                        // every minute.
                        handler.postDelayed(runnable, 0);
                        // Event code 4 is posted when a snooze starts, and code 5 when it ends in
                        // cancelSnooze or onDestroyView.
                        EventBus.getDefault().post(new AlarmServiceEvent(4, 0, 0));
                    }
                } else if (v.getId() == R.id.tv_refund_more) {
                    // A paid order (payStatus 1) opens the dish refund dialog; any other status
                    // posts the collect-payment action instead.
                    if (info.getPayStatus()==1){
                        showRefundDishDialog(position, info);
                    }else{
                        doCollectOrderAction(position, info);
                    }
                }
            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The back-to-top button shows once the list has scrolled further than one visible
                // height.
                if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                    fabTop.show();
                } else {
                    fabTop.hide();
                }

                // Loads the next page only when no request is running, fewer cards are held than
                // the tab's pending count, and the offset plus the visible height has reached the
                // full content height. Example: pending count 25, 20 cards held, bottom reached,
                // so pageNumber goes from 1 to 2 and the second page is appended.
                if (!isLoading && mAdapter.getItemCount() < getpendNum() &&
                        (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()) >= recyclerView.computeVerticalScrollRange()) {
                    //滑到底部
                    pageNumber++;
                    getOrderNew();
                }
            }
        });

        btnSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSnooze();
            }
        });

        //回到顶部
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recy.smoothScrollToPosition(0);
            }
        });

        // First setup only: marks the fragment started and loads page 1 only if the tab has
        // pending orders; later view recreations depend on other refresh calls.
        if (!isStart) {
            isStart = true;
            if (getpendNum() > 0) {
                refresh();
            }
        }
    }

    /**
     * Countdown that uses VbeUtil.runDelayed instead of handler: it shows and sends the current
     * minutes, then one minute later decrements and recurses, and at 0 it ends through
     * cancelSnooze. The delayed step first checks minutes > 0, so once cancelSnooze has set
     * minutes to 0 the chain stops.
     */
    private void deductMinutes() {
        if (minutes == 0) {
            cancelSnooze();
            return;
        }

        textSnooze.setText(minutes + getString(R.string.news_snooze_again));
        sendSnooze(minutes);

        VbeUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (minutes > 0) {
                    minutes--;
                    deductMinutes();
                }
            }
        }, 60 * 1000);
    }

    private void cancelSnooze() {
        if (handler != null) {
            // Drops any pending runnable post so the countdown cannot run again after
            // cancellation.
            handler.removeCallbacksAndMessages(null);
        }

        minutes = 0;
        // Tells the server the snooze is over, hides the banner and posts event code 5.
        sendSnooze(0);
        layoutSnooze.setVisibility(View.GONE);
        EventBus.getDefault().post(new AlarmServiceEvent(5, 0, 0));
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Has no effect until isStart is true.
        refresh();

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    public void refresh() {
        // The call is ignored while isStart is false, so callers that need a reload set isStart
        // first.
        if (isStart) {
            pageNumber = 1;
            if (mAdapter != null)
                mAdapter.setNewData(new ArrayList<>());

            getOrderNew();
        }
    }


    /**
     * 更新推迟接单的时间
     */
    private void sendSnooze(int minute) {
        // Both callbacks are empty, so a failed update is neither retried nor reported.
        api.getApi("decrestaurant/wxapi/restaurant/snooze/update")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .params("snooze", minute)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    private void doCollectOrderAction(int position, OrderCard orderCard) {
        // The JSON body holds payStatus "1" and the order's transaction id.
        Map<String, String> params = new ArrayMap<>();
        params.put("payStatus", "1");
        params.put("orderTransactionId", orderCard.getOrderTransactionId());
        JSONObject jsonObject = new JSONObject(params);

        api.postApi("decrestaurant/wxapi/crm/order/operation").upJson(jsonObject)
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // The card is updated in place first; the refresh below then reloads page
                        // 1 from the server.
                        orderCard.setPayStatus(1);
                        mAdapter.notifyItemChanged(position);
                        showToast(getString(R.string.order_get_money_success_tips));
                        // isStart is set so that the refresh below is not ignored.
                        isStart = true;
                        refresh();
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
    }

    private void showRefundDishDialog(int position, OrderCard card) {
        OrderRefundChoiceDialog refundChoiceDialog = new OrderRefundChoiceDialog(requireContext(), R.style.custom_dialog);
        // The callback receives the chosen reason and dish list, submits them and closes the
        // dialog.
        refundChoiceDialog.setCallback((refundReason, list) -> {
            // 提交申请售后
            requestRefundDish(refundReason, list,card);
            refundChoiceDialog.dismiss();
        });
        refundChoiceDialog.show();
        // The order's dishes are handed to the dialog after it has been shown.
        refundChoiceDialog.setNewData(card.getOrderDishLists());
    }
    private void requestRefundDish(String refundReason, List<OrderDishList> list, OrderCard card) {
        List<RefundDishParam> paramList = new ArrayList<>();
        // A null or empty selection yields an empty items list, and the request is still sent.
        if (list != null && !list.isEmpty()){
            for (OrderDishList dish : list) {
                // One refund line per selected dish, with the order id and dish id in string form
                // and the dish's full count as quantity. Example: dishes with ids 5 and 7 and
                // counts 2 and 1 give two lines with quantities 2 and 1.
                RefundDishParam refundDishParam = new RefundDishParam();
                refundDishParam.setOrderId(""+card.getOrderTransactionId());
                refundDishParam.setQuantity(dish.getDishCount());
                refundDishParam.setOrderItemId(""+dish.getId());
                paramList.add(refundDishParam);
            }
        }

        Map<String, Object> params = new ArrayMap<>();
        RefundOrderParam orderParam = new RefundOrderParam();
        orderParam.orderId=card.getOrderTransactionId();
        orderParam.userId=card.getUserId();
        orderParam.refundReason=refundReason;
        orderParam.items=paramList;
        Gson gson = new Gson();
        // The whole RefundOrderParam is serialized with Gson and posted as the JSON body.
        String jsonOrder = gson.toJson(orderParam);

        api.postApi("decaftersale/api/aftersale/merchantSubmitAftersale").upJson(jsonOrder)
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        showToast(getString(R.string.order_submit_refund_tips));
                        isStart = true;
                        // Reloads only if the tab still has pending orders according to Config.
                        if (getpendNum() > 0) {
                            refresh();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
    }

    private void getOrderNew() {
        if (NetUtil.isConnected()) {
            // rowReceiving is null before initView, so the request waits until the view exists;
            // calls made while offline are skipped as well.
            if (rowReceiving != null) {
                rowReceiving.setVisibility(View.VISIBLE);
                // Set before the request so the scroll listener does not start another page.
                isLoading = true;
                // orderType is always scan_tastech, while timeTabType and pageNumber choose the
                // tab and the page.
                api.getApi("decrestaurant/wxapi/order/reservation/pending/list")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("orderType", "scan_tastech")
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber)
                        .setToken()
                        .callback(new VbeApi.VbeCallback() {
                            @Override
                            public void onSuccess(JsonElement result) {
                                isLoading = false;
                                MyLog.longLog("tag", "NEW:" + result);
                                if (result != null) {
                                    // The result is converted to a list of OrderCard through a
                                    // Gson TypeToken.
                                    List<OrderCard> allOrders = (List<OrderCard>) api.json2Bean(
                                            result, new TypeToken<List<OrderCard>>() {
                                            }.getType());
                                    // Page 1 replaces the adapter contents; later pages are
                                    // appended.
                                    if (pageNumber == 1) {
                                        mAdapter.setNewData(allOrders);
                                    } else {
                                        mAdapter.addData(allOrders);
                                    }

                                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                        OrderCard data = (OrderCard) mAdapter.getItemData(i);
                                        if (!data.isPreOrder()) {
                                            if (data.getPayStatus() != 0) {
                                                // 已支付
                                            }
                                        }
                                    }


                                    rowReceiving.setVisibility(View.GONE);

                                } else {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // An error message containing "Access" triggers an automatic
                                // login: on success VbeLogin.setRMB is called with the activity,
                                // on failure the login screen opens. The list is not reloaded
                                // here.
                                if (message != null && message.contains("Access")) {
                                    new VbeLogin(new VbeLogin.OnLoginListener() {


                                        @Override
                                        public void onSuccess() {
                                            VbeLogin.setRMB(getActivity());
                                        }

                                        @Override
                                        public void onError(String error) {
                                            VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                        }
                                    }).autoLogin();
                                }
                                // Cleared on every error so paging can try again.
                                isLoading = false;
                                if (rowReceiving != null) {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    private void changePaid(String orderid, boolean isVip) {
        // isVip picks between the two paid endpoints; both receive the transaction id and the user
        // id from Prefs.
        String url = isVip ? "decorder/wxapi/order/restaurant/vip/updateOrderToPaidSuperUser" : "decrestaurant/wxapi/order/paid/superuser";
        api.getApi(url)
                .params("orderTransactionId", orderid)
                .params("userId", Prefs.getString("USER_USERID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // Success reloads page 1, but only if isStart is already true, because it
                        // is not set here.
                        showToast(getString(R.string.edit_success));
                        refresh();
                    }

                    @Override
                    public void onError(String message) {
                        // The failure toast joins the edit-failed text and the server message with
                        // a colon.
                        showToast(getActivity().getString(R.string.edit_failed) + ":" + message);
                    }
                });
    }

    private void acceptBooking(OrderCard data) {
        final DialogEditView view = new DialogEditView(getActivity());
        // The input field collects the seat number that handleBooking sends as seatPlace.
        view.setHint(getActivity().getString(R.string.ttf_edt_seatNum));

        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.order_reservation) + "?")
                .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Status 2 accepts the booking; the seat text is sent as typed, even when
                        // empty.
                        handleBooking(data, "2", view.getText());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void refusedBooking(OrderCard data) {
        final DialogEditView view = new DialogEditView(getActivity());
        view.setHint(getActivity().getString(R.string.ttf_refuse_reason_must));

        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.ttf_refuse_seat))
                .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A reason is required: with empty text only a toast is shown, and because
                        // AlertDialog closes on a button press, the user has to reopen the dialog.
                        if (VbeUtil.isNullOrEmpty(view.getText())) {
                            showToast(getActivity().getString(R.string.ttf_refuse_reason));
                            return;
                        }
                        handleBooking(data, "3", view.getText());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void handleBooking(OrderCard order, String status, String value) {
        if (NetUtil.isConnected()) {
            // reservationDetail sends the booking's own fields back together with the new status.
            Map<String, Object> reservationDetail = new HashMap<>();
            reservationDetail.put("id", order.getId());
            reservationDetail.put("dinnerTime", order.getDinnerTime());
            reservationDetail.put("restaurantName", order.getRestaurantName());
            reservationDetail.put("numberOfDiners", order.getNumberOfDiners());
            reservationDetail.put("remark", order.getRemark());
            reservationDetail.put("status", status);
            if (status.equals("3")) {
                //没座位回告顾客
                reservationDetail.put("rejectReason", value);
            }

            // The local api variable shadows the field; it holds the request built from this.api
            // so that optional parameters can be added before sending.
            VbeApi api = this.api.getApi("decrestaurant/wxapi/reservation/processing")
                    .params("reservationDetail", reservationDetail);
            if (status.equals("2")) {
                //有座位时附带座位号
                api.params("seatPlace", value);
            }
            api.setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            showToast("success");
                            // dismissLoading runs on both outcomes, while RefreshDoOrderEvent is
                            // posted only on success.
                            dismissLoading();
                            refresh();
                            EventBus.getDefault().post(new RefreshDoOrderEvent());
                        }

                        @Override
                        public void onError(String message) {
                            showToast("请求失败\n" + message);
                            dismissLoading();
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * position is passed on to startCook, which finds the card by transaction id instead.
     */
    private void startDialog(OrderCard order, int position, String isRestaurantDelivery) {
        VbeUtil.showConfirmCancelDialog(getContext(), getString(R.string.dialog_title_tips), getString(R.string.confirm_accept), new DialogResult() {
            @Override
            public void onConfirm() {
                startCook(order, position, isRestaurantDelivery);
            }

            @Override
            public void onCancel() {

            }
        });

    }


    /**
     * Holds the start time and order of the last print, in milliseconds. Zero lets the first accept
     * always print; the two-second window applies only to the same order.
     */
    long backTime = 0L;//上次打印时间，防止重复打印
    /**
     * Transaction id of the last printed order; empty until the first print.
     */
    String backOrderId = "";

    /**
     * Tells the server that cooking of the order starts; on success it removes the card, reloads
     * the list, prints if enabled and posts refresh events.
     */
    private void startCook(OrderCard order, int position, String isRestaurantDelivery) {
        if (NetUtil.isConnected()) {
            showLoading(getString(R.string.waiting));
            // dishNames is built as the first dish's name, then 等, the dish count and 件菜品; for
            // example, three dishes led by Rice give "Rice等3件菜品". get(0) requires at least one
            // dish. prepareTime is always "20".
            api.getApi("decrestaurant/wxapi/order/dish/cookstart")
                    .params("deliveryTime", order.getDeliveryTime())
                    .params("orderTransactionId", order.getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("restaurantCount", order.getRestaurantCount())
                    .params("orderSn", order.getOrderSn())
                    .params("dishNames", order.getOrderDishLists().get(0).getDishName() + "等" + order.getOrderDishLists().size() + "件菜品")
                    .params("prepareTime", "20")
                    .params("isRestaurantDelivery", isRestaurantDelivery)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            dismissLoading();
                            // The card of this order is removed straight away, wherever it now
                            // is, before the list is reloaded from page 1.
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                // Matched by transaction id, not by the clicked position, and only
                                // the first match is removed.
                                if (TextUtils.equals(mAdapter.getItemData(i).getOrderTransactionId(), order.getOrderTransactionId())) {
                                    mAdapter.removeData(i);
                                    break;
                                }
                            }
                            showToast(getString(R.string.accept_success));

                            refresh();

                            // Printing happens only when the IS_PRINT preference is on; the events
                            // below are posted either way.
                            if (Prefs.getBoolean("IS_PRINT", false)) {
                                //打印订单
                                JsonObject jsonObject = result.getAsJsonObject();
                                // A dishPickUpTime in the response is copied to the order before
                                // printing; without it the order keeps its own value.
                                if (jsonObject.has("dishPickUpTime")) {
                                    String dishPickUpTime = jsonObject.get("dishPickUpTime").getAsString();
                                    order.setDishPickTime(dishPickUpTime);
                                }
                                //2秒的间隔,防止打印两次
                                if (!TextUtils.equals(order.getOrderTransactionId(), backOrderId) || System.currentTimeMillis()-backTime>2000L) {
                                    // Worked case for the check above: order A printed at t and
                                    // accepted again at t+1500 ms is skipped, at t+2500 ms it
                                    // prints again; a different order prints at once.
                                    CommonUtil.getGST(FragmentDoNew.this, api, new CommonUtil.ICallBack() {
                                        @Override
                                        public void callBack(Object obj) {
                                            // A non-String result from getGST is stored as an
                                            // empty string.
                                            String gst = obj instanceof String ? (String) obj : "";
                                            order.setGst(gst);
                                            CommonUtil.getPrintLogos(FragmentDoNew.this, order, api, new CommonUtil.ICallBack() {
                                                @Override
                                                public void callBack(Object logo) {
                                                    order.setLogo((String) logo);
                                                    // backTime and backOrderId are recorded only here,
                                                    // after both lookups have called back and just
                                                    // before printing.
                                                    backTime = System.currentTimeMillis();
                                                    backOrderId = order.getOrderTransactionId();
                                                    PrintHelper.getInstance().printOrder(getContext(), order, true);

                                                    //管理员不同步打印次数
                                                    if (!Config.isAdminUser()) {
                                                        //更新打印次数
                                                        updatePrintTimes(order.getOrderTransactionId());
                                                    }
                                                }
                                            });

                                        }
                                    });
                                }


                            }
                            // Posted after every successful start, whether or not printing took
                            // place.
                            EventBus.getDefault().post(new RefreshDoOrderEvent());
                            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.refreshDoOn, ""));

                        }

                        @Override
                        public void onError(String message) {
                            dismissLoading();
                            showToast(message);
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 更新打印次数,失败不处理
     */
    private void updatePrintTimes(String orderTransactionId) {
        // When offline the update is skipped entirely.
        if (NetUtil.isConnected()){
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId",orderTransactionId)
                    .params("restaurantId",Prefs.getString("USER_RESTAURANTID",""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * After release, refresh does nothing until isStart is set again.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            // mAdapter is null if the view was never created; the exception from clear is
            // swallowed.
            mAdapter.clear();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the posts and nulling handler stops the countdown runnable along with the view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // A running snooze is ended on the alarm side with event code 5; the server value is reset
        // by the sendSnooze(0) in onCreateView when the view is created again.
        if (minutes > 0) {
            EventBus.getDefault().post(new AlarmServiceEvent(5, 0, 0));
        }
        minutes = 0;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        public void run() {
            // Trace from minutes 10: each run shows and sends the current value, decrements it and
            // reposts itself after 60000 ms, so 10, 9, down to 1 are shown. The run after 1 sees 0
            // and calls cancelSnooze, about ten minutes after the start.
            if (minutes == 0) {
                cancelSnooze();
            } else {
                textSnooze.setText(minutes + getActivity().getString(R.string.news_snooze_again));
                sendSnooze(minutes);
                if (minutes > 0) {
                    minutes--;
                    handler.postDelayed(this, 60000);//60秒后发一条消息，便是每隔一分钟更新一次ui
                }
            }
        }
    };

    private int getpendNum(){
        // Reads the tab's pending count from Config: "today" and "tomorrow" each have their own
        // count, and any other value, including the empty default, reads the future count.
        if (timeTabType.equals("today")){
            return  Config.getDoOrderCounts().getToday_pendingListSize();
        }else if (timeTabType.equals("tomorrow")){
            return  Config.getDoOrderCounts().getTomorrow_pendingListSize();
        }else{
            return  Config.getDoOrderCounts().getFuture_pendingListSize();
        }
    }
}
