/*
 * Shows a paged list of pending orders and reservations for one time tab of a restaurant and
 * handles the actions on each card: starting cooking with optional receipt printing, accepting or
 * refusing bookings, marking an order paid, and calling the customer. getOrderNew fetches a page
 * into the adapter, and each successful action sets pageNumber back to 1 and calls it again, so
 * page 1 replaces the list. A snooze countdown in minutes is shared by the card click handler, the
 * runnable and cancelSnooze; it is sent to the server each minute and signalled to the alarm
 * through EventBus events. Loading is gated by isStart, which the first initView sets and release
 * clears, and by isLoading, which stops the scroll listener from asking for a page while one is
 * still loading.
 */
package com.lanlator.restaurant.ui.fragment.order;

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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.FirstNewAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc: 新订单
 */
public class FragmentFirstNew extends BaseFragment {
    private RelativeLayout fragmentList;
    private RecyclerView recy;
    private FirstNewAdapter mAdapter;
    private VbeApi api;
    private Handler handler;
    private TableRow rowReceiving;
    private FloatingActionButton fabTop;
    private RelativeLayout layoutSnooze;
    private TextView textSnooze, btnSnooze;
    /**
     * Sent to the server as timeTabType. getpendNum maps "today" and "tomorrow" to their own
     * counts and any other value, including this empty default, to the future count.
     */
    String timeTabType="";
    /**
     * One-based page index. Page 1 makes the response replace the adapter data; higher pages
     * append to it.
     */
    private int pageNumber=1;
    /**
     * Set by the first initView. refresh does nothing until then, and release clears it again.
     */
    private boolean isStart=false;
    /**
     * True from the request in getOrderNew until either of its callbacks runs. The scroll listener
     * does not ask for another page while it is set.
     */
    private boolean isLoading=false;
    /**
     * Remaining snooze minutes. 0 means no snooze is running, and the snooze button only starts a
     * countdown from 0.
     */
    private int minutes = 0;


    /**
     * No-argument constructor that leaves timeTabType empty, so getpendNum falls back to the
     * future count.
     */
    public FragmentFirstNew() {

    }

    /**
     * The value must not be null, because getpendNum calls equals on it.
     */
    public FragmentFirstNew(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // The api client and handler are created here, before onViewCreated calls initView,
        // because initView's listeners and the snooze runnable use both of them.
        api = new VbeApi(Config.getServerUrl());
        handler = new Handler();
        // Sends a snooze of 0 each time the view is built, which matches minutes: it starts at 0
        // and is reset to 0 in onDestroyView.
        sendSnooze(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        fragmentList = (RelativeLayout) view.findViewById(R.id.fragment_list);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        rowReceiving = (TableRow) view.findViewById(R.id.row_receiving);
        layoutSnooze = (RelativeLayout) view.findViewById(R.id.layout_snooze);
        textSnooze = (TextView) view.findViewById(R.id.text_snooze);
        btnSnooze = (TextView) view.findViewById(R.id.btn_snooze);
        fabTop = (FloatingActionButton) view.findViewById(R.id.fabTop);

        mAdapter = new FirstNewAdapter(getActivity());

        WrapLinearLayoutManager manager = new WrapLinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(manager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        // The empty view is inflated against recy's parent for its layout params but is not
        // attached there.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        // Dispatches on the id of the clicked child view. Each branch reads the card at the
        // clicked position.
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                OrderCard info = (OrderCard) mAdapter.getItemData(position);
                // The two start buttons differ only in the isRestaurantDelivery flag sent with
                // cookstart: "N" for tv_start and "Y" for tv_start2.
                if (view.getId() == R.id.tv_start) {
                    startDialog(info, position, "N");
                } else if (view.getId() == R.id.tv_start2) {
                    startDialog(info, position, "Y");
                } else if (view.getId() == R.id.tv_phone) {
                    // Each phone branch records the call through VbeLogin.goPhone, using the
                    // restaurant id and name from Prefs and the customer's name and mobile, then
                    // passes a number to getPermission.
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", info.getConsignee());
                    map.put("userContact", info.getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(info.getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    //打电话
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", info.getConsignee());
                    map.put("userContact", info.getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(info.getMobile());
                } else if (view.getId() == R.id.ll_phone_need) {
                    //打电话
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", info.getConsignee());
                    map.put("userContact", info.getMobile());
                    VbeLogin.goPhone(map);
                    // For non-admin users when Config.is_vn is set, the fixed number is passed
                    // instead of the customer's mobile. The goPhone record still carries the
                    // customer's mobile.
                    if (!Config.isAdminUser() && Config.is_vn) {
                        getPermission("02400000000");
                    } else
                        getPermission(info.getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    //打电话
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    // Booking-style cards use the reservation person as the name rather than the
                    // consignee.
                    map.put("userName", info.getReservationPerson());
                    map.put("userContact", info.getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(info.getMobile());
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", info.getReservationPerson());
                    map.put("userContact", info.getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(info.getMobile());
                } else if (view.getId() == R.id.change_pay) {
                    // On confirm, the connection is checked first. The endpoint in changePaid is
                    // then chosen by whether the order type equals "offline_vouchers".
                    VbeUtil.showConfirmCancelDialog(getContext(), "更改支付状态", "确认更改为已支付？", new DialogResult() {
                        @Override
                        public void onConfirm() {
                            if (NetUtil.isConnected()) {
                                changePaid(info.getOrderTransactionId(), info.getOrderType().equals("offline_vouchers"));
                            } else showToast(R.string.tips_net_disconnect);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (view.getId() == R.id.book_accept) {
                    acceptBooking(info);
                } else if (view.getId() == R.id.book_refused) {
                    refusedBooking(info);
                } else if (view.getId() == R.id.row_contact) {
                    // Reads the contact number of the first restaurant in the order, so the card's
                    // restaurant list must not be empty.
                    getPermission(((RestaurantInfo) info.getOrderRestaurantList().get(0)).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_snooze) {
                    // Starts a 10-minute snooze only when none is running; further presses during
                    // a countdown are ignored. The runnable is posted with no delay so the label
                    // and the server update at once. This branch posts AlarmServiceEvent(4,0,0),
                    // and cancelSnooze posts AlarmServiceEvent(5,0,0).
                    if (minutes == 0) {
                        minutes = 10;
                        layoutSnooze.setVisibility(View.VISIBLE);
                        handler.postDelayed(runnable,0);
                        EventBus.getDefault().post(new AlarmServiceEvent(4,0,0));
                    }
                }
            }
        });
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                //设置回到顶端按钮隐藏与显示
                if (view.computeVerticalScrollOffset() > view.computeVerticalScrollExtent()) {
                    fabTop.show();
                } else {
                    fabTop.hide();
                }
                //上拉加载更多
                if (!isLoading&&mAdapter.getItemCount()<getpendNum()&&view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange()) {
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

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recy.smoothScrollToPosition(0);
            }
        });
        // Runs on the first initView only, and loads only when the tab has pending orders. isStart
        // is set before refresh so that refresh's own isStart check passes.
        if(!isStart){
            isStart=true;
            if(getpendNum()>0)refresh();
        }
    }

    /**
     * Each run shows and reports the current minutes, decrements them and schedules itself one
     * minute later; once minutes reach 0, the next run calls cancelSnooze. Starting at 10, it
     * shows 10, 9 and so on down to 1, and cancels on the eleventh run, ten minutes after the
     * start.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (minutes == 0) {
                cancelSnooze();
            } else {
                String again = getActivity().getString(R.string.news_snooze_again);
                textSnooze.setText(minutes + again);
                sendSnooze(minutes);
                if (minutes > 0) {
                    minutes--;
                    handler.postDelayed(runnable, 1 * 60 * 1000);
                }
            }
        }
    };

    /**
     * Same countdown as the runnable, but scheduled through VbeUtil.runDelayed rather than
     * handler. Each step shows and reports minutes, then after a minute decrements them and calls
     * itself again, until 0 leads to cancelSnooze.
     */
    private void deductMinutes() {
        if (minutes == 0) cancelSnooze();
        else {
            String again = getString(R.string.news_snooze_again);
            textSnooze.setText(minutes + again);
            sendSnooze(minutes);
            VbeUtil.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (minutes > 0) {
                        minutes--;
                        deductMinutes();
                    }
                }
            }, 1 * 60 * 1000);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on handler, which ends the
     * runnable chain. The null check covers calls made after onDestroyView has cleared handler.
     */
    private void cancelSnooze() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        minutes = 0;
        sendSnooze(0);
        layoutSnooze.setVisibility(View.GONE);
        EventBus.getDefault().post(new AlarmServiceEvent(5,0,0));
    }

    /**
     * Reloads page 1 when the lazy init runs. refresh does nothing if initView has not yet set
     * isStart.
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refresh();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Sets pageNumber to 1 so the response replaces the list rather than being appended to it.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            getOrderNew();
        }
    }

    /**
     * Sends the restaurant's snooze minutes and ignores the result. Both callbacks are empty, so a
     * failed update is neither retried nor shown.
     */
    private void sendSnooze(int minute) {
        api.getApi("decrestaurant/wxapi/restaurant/snooze/update")
                .params("restaurantId",
                        Prefs.getString("USER_RESTAURANTID", ""))
                .params("snooze", minute)
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Asks for one page of pending orders for this tab. It returns silently when offline or before
     * initView has bound rowReceiving, and in that case isLoading stays unchanged.
     */
    private void getOrderNew() {
        if (!NetUtil.isConnected())
            return;

        if (rowReceiving == null) {
            return;
        }
        rowReceiving.setVisibility(View.VISIBLE);
        isLoading = true;
        api.getApi("decrestaurant/wxapi/order/reservation/pending/list")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("timeTabType", timeTabType)
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .params("pageNumber", pageNumber)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        isLoading = false;
                        // A null result only hides the loading row and keeps the current list.
                        if (result != null) {
                            List<OrderCard> list = (List<OrderCard>) api.json2Bean(result, new TypeToken<List<OrderCard>>() {
                            }.getType());
                            if (pageNumber == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                OrderCard orderCard = (OrderCard) mAdapter.getItemData(i);
                                if (!orderCard.isPreOrder() && orderCard.getPayStatus() == 0) {
                                }
                            }
                            rowReceiving.setVisibility(View.GONE);
                        } else rowReceiving.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String msg) {
                        // An error message containing "Access" starts VbeLogin.autoLogin. On
                        // success setRMB runs, and on failure LoginActivity is opened. The failed
                        // page is not requested again here.
                        if (msg != null && msg.contains("Access"))
                            new VbeLogin(new VbeLogin.OnLoginListener() {
                                @Override
                                public void onSuccess() {
                                    VbeLogin.setRMB(getActivity());
                                }

                                @Override
                                public void onError(String msg) {
                                    VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                }
                            }).autoLogin();
                        // Cleared on error as well, so that scrolling can ask for the page again.
                        isLoading = false;
                        if (rowReceiving != null)
                            rowReceiving.setVisibility(View.GONE);
                    }

                });
    }

    // 更改为已支付
    private void changePaid(String id, boolean isOfflineVoucher) {
        // Offline voucher orders use the decorder endpoint, and all others use the decrestaurant
        // one. Both take orderTransactionId and userId.
        String url;
        if (isOfflineVoucher) {
            url = "decorder/wxapi/order/restaurant/vip/updateOrderToPaidSuperUser";
        } else {
            url = "decrestaurant/wxapi/order/paid/superuser";
        }
        api.getApi(url)
                .params("orderTransactionId", id)
                .params("userId", Prefs.getString("USER_USERID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        showToast(getString(R.string.edit_success));
                        // Reloads from page 1, so the result replaces the list.
                        pageNumber = 1;
                        getOrderNew();
                    }

                    @Override
                    public void onError(String msg) {
                        // Failures show the server message after the failure text.
                        showToast(getActivity().getString(R.string.edit_failed) + ":" + msg);
                    }
                });
    }

    /**
     * The dialog's text field takes a seat number. OK sends status "2" with that text as
     * seatPlace; the text is not checked, so it may be empty.
     */
    private void acceptBooking(final OrderCard data) {
        final DialogEditView view = new DialogEditView(getActivity());
        view.setHint(getActivity().getString(R.string.ttf_edt_seatNum));
        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.order_reservation) + "?")
                .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleBooking(data, "2", view.getText());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A refusal needs a reason. Empty or null text shows a toast and returns without a request,
     * and the standard positive button still closes the dialog.
     */
    private void refusedBooking(final OrderCard data) {
        final DialogEditView view = new DialogEditView(getActivity());
        view.setHint(getActivity().getString(R.string.ttf_refuse_reason_must));
        new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.ttf_refuse_seat))
                .setView(view.getView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Builds reservationDetail from the card plus status. Status "3" puts rejectReason inside the
     * map, while status "2" sends seatPlace as a separate request parameter. On success it reloads
     * page 1 and posts RefreshNewOrderEvent for other listeners.
     */
    private void handleBooking(OrderCard card, String status, String reasonOrSeat) {
        if (NetUtil.isConnected()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", card.getId());
            map.put("dinnerTime", card.getDinnerTime());
            map.put("restaurantName", card.getRestaurantName());
            map.put("numberOfDiners", card.getNumberOfDiners());
            map.put("remark", card.getRemark());
            map.put("status", status);
            if (status.equals("3")) {
                map.put("rejectReason", reasonOrSeat);
            }
            VbeApi request = api.getApi("decrestaurant/wxapi/reservation/processing")
                    .params("reservationDetail", map);
            if (status.equals("2")) {
                request.params("seatPlace", reasonOrSeat);
            }
            request.setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement result) {
                    showToast("success");
                    dismissLoading();
                    pageNumber = 1;
                    getOrderNew();
                    EventBus.getDefault().post(new RefreshNewOrderEvent());
                }

                @Override
                public void onError(String msg) {
                    showToast("请求失败\n" + msg);
                    dismissLoading();
                }
            });
        } else showToast(R.string.tips_net_disconnect);
    }

    /**
     * Passes the number on to TargetSDKUtil together with the hosting activity.
     */
    private void getPermission(String mobile) {
        TargetSDKUtil.getPermission(getActivity(), mobile);
    }

    /**
     * Asks for confirmation before startCook. position is passed along, but startCook finds the
     * card by transaction id instead.
     */
    private void startDialog(final OrderCard order, final int position, final String isSelf) {
        VbeUtil.showConfirmCancelDialog(getContext(),
                getString(R.string.dialog_title_tips),
                getString(R.string.confirm_accept),
                new DialogResult() {
                    @Override
                    public void onConfirm() {
                        startCook(order, position, isSelf);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Sends cookstart with a fixed prepareTime of "20" and a dishNames summary. The summary joins
     * the first dish's name and the dish count with fixed text, so the order needs at least one
     * dish.
     */
    private void startCook(final OrderCard order, final int position, String isRestaurantDelivery) {
        if (NetUtil.isConnected()) {
            showLoading(getString(R.string.waiting));
            api.getApi("decrestaurant/wxapi/order/dish/cookstart")
                    .params("deliveryTime", order.getDeliveryTime())
                    .params("orderTransactionId", order.getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("restaurantCount", order.getRestaurantCount())
                    .params("orderSn", order.getOrderSn())
                    .params("dishNames", ((OrderDishList) order.getOrderDishLists().get(0)).getDishName() + "等" + order.getOrderDishLists().size() + "件菜品")
                    .params("prepareTime", "20")
                    .params("isRestaurantDelivery", isRestaurantDelivery)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            dismissLoading();
                            // Removes the card of this order, wherever it now is, before the
                            // reload. The reload rebuilds page 1 from the server.
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                if (TextUtils.equals(mAdapter.getItemData(i).getOrderTransactionId(), order.getOrderTransactionId())) {
                                    mAdapter.removeData(i);
                                    break;
                                }
                            }
                            showToast(getString(R.string.accept_success));
                            pageNumber = 1;
                            getOrderNew();
                            // When Config.canPrintNew rejects the delivery time, an information
                            // dialog titled with the order number appears. The same check also
                            // gates printing below.
                            if (!Config.canPrintNew(order.getDeliveryTime()))
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(order.getOrderSn())
                                        .setMessage(R.string.et_order_timeout)
                                        .setCancelable(true)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        }).show();
                            // Printing is considered only for orders that are not pre-orders, or
                            // pre-orders due today. It also needs IS_PRINT true (default false),
                            // PRINT_ORDER true (default true) and canPrintNew to allow the
                            // delivery time.
                            if (!order.isPreOrder() || Config.IsToday(order.getDeliveryTime())) {
                                if (Prefs.getBoolean("IS_PRINT", false) &&
                                        Prefs.getBoolean("PRINT_ORDER", true) &&
                                        Config.canPrintNew(order.getDeliveryTime())) {
                                    // When present, the server's dishPickUpTime is copied onto the
                                    // order before printing. This expects result to be a JSON
                                    // object.
                                    JsonObject asJsonObject = result.getAsJsonObject();
                                    if (asJsonObject.has("dishPickUpTime")) {
                                        String dishPickUpTime = asJsonObject.get("dishPickUpTime").getAsString();
                                        order.setDishPickTime(dishPickUpTime);
                                    }
                                    // Skips printing when the same order was printed less than
                                    // 2000 ms ago. Other orders always print. backTime is set only
                                    // after the GST and logo lookups, just before printOrder.
                                    if (!TextUtils.equals(order.getOrderTransactionId(), backOrderId) || System.currentTimeMillis() - backTime > 2000) { //防止两秒内重复打印
                                        // GST and then the logos are fetched in turn, each inside
                                        // the previous callback, so the order carries both before
                                        // printOrder runs. A GST result that is not a String
                                        // becomes "".
                                        CommonUtil.getGST(FragmentFirstNew.this, api, new CommonUtil.ICallBack() {
                                            @Override
                                            public void callBack(Object obj) {
                                                String gst = (obj instanceof String) ? (String) obj : "";
                                                order.setGst(gst);
                                                CommonUtil.getPrintLogos(FragmentFirstNew.this, order, api, new CommonUtil.ICallBack() {
                                                    @Override
                                                    public void callBack(Object obj) {
                                                        String logo = (String) obj;
                                                        order.setLogo(logo);
                                                        backTime = System.currentTimeMillis();
                                                        backOrderId = order.getOrderTransactionId();
                                                        PrintHelper.getInstance().printOrder(getContext(), order);
                                                        // Only non-admin users report the print to the
                                                        // server.
                                                        if (!Config.isAdminUser()) {
                                                            updatePrintTimes(order.getOrderTransactionId());
                                                        }
                                                    }
                                                });
                                            }

                                        });
                                    }
                                }
                            }
                            // Both events are posted whether or not printing happened, after the
                            // list reload has started.
                            EventBus.getDefault().post(new RefreshNewOrderEvent());
                            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange, ""));
                        }

                        @Override
                        public void onError(String msg) {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
        } else showToast(R.string.tips_net_disconnect);
    }

    /**
     * Time and order of the last print. The two-second print window applies only to the same
     * order.
     */
    long backTime = 0;
    String backOrderId = "";

    /**
     * Reports the print and ignores the result. It is skipped entirely when offline.
     */
    private void updatePrintTimes(String orderNumber) {
        if (NetUtil.isConnected())
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", orderNumber)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {

                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
    }


    /**
     * Resets paging and isStart so the next initView loads again. An exception from clearing the
     * adapter, such as a null mAdapter when initView never ran, is swallowed.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            mAdapter.clear();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown and drops handler, so a later cancelSnooze skips its removal step.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        // A running snooze gets the same alarm event that cancelSnooze posts, but no server update
        // is sent here.
        if (minutes > 0) {
            EventBus.getDefault().post(new AlarmServiceEvent(5, 0, 0));
        }
        minutes = 0;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Runs release so that isStart is false again once the fragment is destroyed.
        release();
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Gives this tab's pending count from Config.getOrderCounts. It caps paging in the scroll
     * listener and decides whether the first initView loads at all.
     */
    private int getpendNum(){
        if(timeTabType.equals("today"))return Config.getOrderCounts().getToday_pendingListSize();
        else if(timeTabType.equals("tomorrow"))return Config.getOrderCounts().getTomorrow_pendingListSize();
        else return Config.getOrderCounts().getFuture_pendingListSize();
    }
}
