/*
 * Shows one tab's paged list of in-progress orders, fetched for a time tab and order status, and
 * runs the per-order actions tapped on each card: calling the customer, assigning a rider through
 * a bottom sheet, printing, marking dishes served, refunding or collecting cash, and setting a
 * RefNo. onCreateView registers for EventBus and builds the api client. onViewCreated calls
 * initView, which wires the adapter, click dispatch, scroll paging, filters and rider sheet.
 * onLazyInitView then calls refresh, which calls getOrderOn. Paging state (pageNumber,
 * loadingPage, allNum) and filter state (choosefit, count, filters) are shared between the scroll
 * listener, the network callbacks and the filter menus. refresh only fetches while isStart is
 * true.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.RiderAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.DeliveryData;
import com.lanlator.restaurant.entity.OnOderBean;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.RefundDishParam;
import com.lanlator.restaurant.entity.RefundOrderParam;
import com.lanlator.restaurant.entity.ThirdPartBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.dialog.OrderRefundChoiceDialog;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.lanlator.restaurant.view.MyDividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;
import com.vbes.util.view.DialogEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Builds on BaseFragment, which supplies the showLoading, dismissLoading and showToast helpers
 * used by every request below, and the onLazyInitView and onSupportVisible hooks overridden here.
 */
public class FragmentDoOn extends BaseFragment {

    private FloatingActionButton fabTop;
    private TableRow rowReceiving;
    /**
     * Time in milliseconds of the last print sent. Both print buttons and both print paths (direct
     * and after the reprint dialog) share it, so a print within 2000 ms of the previous one is
     * skipped.
     */
    long backTime = 0;
    /**
     * Delivery fee of the order whose rider button was tapped. getOrderNo uses it to prefill the
     * fee box. allocateRider clears it to "" on success and on error, so it never carries over to
     * the next order.
     */
    String deliveryFeeAll = "";
    /**
     * Total taken from the server's getNoDriverCount. The scroll listener loads another page only
     * while the adapter holds fewer orders than this. refresh resets it to 0.
     */
    int allNum = 0;
    /**
     * Filter labels built in initView. They are index-aligned with filters and count: slot 0 is
     * all, then no rider, rider, and picked.
     */
    private String[] filtxt;
    /**
     * Order-status values for each filter slot, passed to mAdapter.setFilterStatus. showCount
     * compares slots 1 to 3 with getOrderStatus(). Slot 0 is never compared and is the value used
     * for the "all" choice.
     */
    private int[] filters = new int[]{0, 4, 6, 7};
    /**
     * Number of loaded orders per filter slot, rebuilt by showCount. count[0] is never
     * incremented, and the "all" label shows no number.
     */
    private int[] count = new int[]{0, 0, 0, 0};
    private VbeApi api;
    private LinearLayout llRider;
    private LinearLayout llRiderRight;
    private TextView tvRiderOn;
    private TextView riderTitle;
    private RadioGroup rgFilter;
    private RecyclerView recy;
    private InOrderDoAdapter mAdapter;
    private RiderAdapter riderAdapter;
    /**
     * Rider list from the last successful getRiderList response, also handed to riderAdapter.
     */
    List<DeliveryData> deliveryData;
    EditText txt_search_rider;
    /**
     * Built once in initView around the allocate_rider layout. getRiderList shows it,
     * allocateRider hides it, and onDestroyView dismisses it.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Sent as the timeTabType query parameter and as the third field of the EventMessages this
     * fragment posts. getaccNum matches it against "today" and "tomorrow".
     */
    public String timeTabType = "";
    /**
     * Sent as the orderStatus query parameter of every list request.
     */
    public String typeOrderStatus = "";

    /**
     * One-based page of the list request. The scroll listener increments it, refresh resets it to
     * 1, and a failed request steps it back down.
     */
    private int pageNumber = 1;
    /**
     * True while a list request is in flight. It keeps the scroll listener from starting a second
     * request for the next page before the current one returns.
     */
    private boolean loadingPage = false;
    /**
     * Gate for refresh(). initView sets it to true and release() clears it. The refund and
     * cash-collection success paths set it to true again before refreshing.
     */
    public boolean isStart = false;
    /**
     * Order number of the most recently tapped card, set before any click branch runs. A search
     * from the rider sheet uses it for the sheet title.
     */
    String orderSn = "";
    /**
     * Index of the selected rider filter. It starts at 1, so the first showCount after loading
     * filters on filters[1] and labels with filtxt[1].
     */
    int choosefit = 1;

    public FragmentDoOn() {
    }

    /**
     * Only stores fields. The arguments Bundle is not touched, so these values exist only on this
     * instance.
     */
    public FragmentDoOn(String type) {
        this.timeTabType = type;
    }

    public FragmentDoOn(String type, String typeOrderStatus) {
        this.timeTabType = type;
        this.typeOrderStatus = typeOrderStatus;
    }

    /**
     * The Bundle attached here is empty. The tab type and status travel in the fields set by the
     * constructor.
     */
    public static FragmentDoOn newInstance(String type, String typeOrderStatus) {
        Bundle args = new Bundle();
        FragmentDoOn fragment = new FragmentDoOn(type, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching. The views are looked up later in initView, from
        // onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_tab_on, container, false);
        //注册event
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new client is created on each view creation, pointed at Config.getServerUrl().
        api = new VbeApi(Config.getServerUrl());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initView(rootView);

    }

    /**
     * Asks the server to mark the order's dishes as picked up by the delivery person. The body
     * carries the transaction id, order number, first restaurant id and the size of the restaurant
     * list, and passes the token in the body rather than through setToken. On success it posts a
     * refreshRider EventMessage tagged with this tab's timeTabType. onGetMessage here reacts only
     * to type 23.
     */
    private void setRider(OrderCard item) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        params.put("userId", null);
        params.put("orderSn", item.getOrderSn());
        params.put("orderTransactionId", item.getOrderTransactionId());
        params.put("restaurantId", item.getFirstRestaurant().getRestaurantId());
        params.put("restaurantCount", item.getOrderRestaurantList().size());
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));

        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3")
                .upJson(new Gson().toJson(params))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        showToast("success");
                        EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                        dismissLoading();
                    }
                });
    }

    /**
     * Posts a status change (orderStatus "9", payStatus "1") for the order. index is the adapter
     * position captured when the card was tapped. On success that row is removed at once. After
     * 200 ms a RefreshDoOrderEvent and a refreshDoComplete message are posted so other subscribers
     * can reload.
     */
    private void setUpDish(OrderCard item, int index) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        params.put("orderTransactionId", item.getOrderTransactionId());
        params.put("orderStatus", "9");
        params.put("payStatus", "1");
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));

        api.postApi("decrestaurant/wxapi/tastech/order/operation")
                .upJson(new Gson().toJson(params))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        showToast("success");
                        mAdapter.removeData(index);
                        VbeUtil.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new RefreshDoOrderEvent());
                                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshDoComplete, ""));
                            }
                        }, 200);

                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                        dismissLoading();
                    }
                });
    }


    /**
     * Wires every view of the tab. The adapter must exist before the click and scroll listeners,
     * which read from it, and the rider bottom sheet is built once here and reused for every
     * assignment.
     */
    private void initView(View rootView) {
        llRider = rootView.findViewById(R.id.ll_rider);
        llRiderRight = rootView.findViewById(R.id.ll_rider_right);
        tvRiderOn = rootView.findViewById(R.id.tv_rider_on);
        rgFilter = rootView.findViewById(R.id.rgFilter);
        recy = rootView.findViewById(R.id.recy);
        fabTop = rootView.findViewById(R.id.fabTop);
        rowReceiving = rootView.findViewById(R.id.row_receiving);
        // The order matters: these labels line up by index with filters and count.
        filtxt = new String[]{getString(R.string.filter_all), getString(R.string.filter_rider_no),
                getString(R.string.filter_rider), getString(R.string.filter_picked)};

        mAdapter = new InOrderDoAdapter(getActivity());

        WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(linearLayoutManager);
        recy.setAdapter(mAdapter);
        // Keeps up to 10 off-screen item views ready. Focus is disabled so the list does not take
        // focus from other views.
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        recy.setHasFixedSize(true);
        // Inflated against the list's parent only to get layout params, not attached. The adapter
        // shows it when it has no rows.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        // One listener handles every tappable view inside a card, choosing the action by the
        // tapped view's id. It first records the card's order number in orderSn, whichever branch
        // runs.
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                orderSn = mAdapter.getItemData(position).getOrderSn();
                OrderCard thisOrder = mAdapter.getItemData(position);
                // Each phone branch reports the call through VbeLogin.goPhone with restaurant and
                // customer details, then hands the number to getPermission to dial. The first
                // three ids send getConsignee() as the user name. book_mobile and ll_phone_dz send
                // getReservationPerson(). All of them dial getMobile().
                if (view.getId() == R.id.tv_phone) {
                    Map<String, String> data = new ArrayMap<>();
                    data.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    data.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    data.put("userName", mAdapter.getItemData(position).getConsignee());
                    data.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(data);
                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> data = new ArrayMap<>();
                    data.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    data.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    data.put("userName", mAdapter.getItemData(position).getConsignee());
                    data.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(data);
                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.ll_phone_need) {

                    Map<String, String> data = new ArrayMap<>();
                    data.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    data.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    data.put("userName", mAdapter.getItemData(position).getConsignee());
                    data.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(data);
                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> data = new ArrayMap<>();
                    data.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    data.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    data.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    data.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(data);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> data = new ArrayMap<>();
                    data.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    data.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    data.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    data.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(data);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.tv_rider) {
                    // The loading shown here is closed by issetLalamove's callbacks. The order's
                    // delivery fee is saved so the fee dialog in getOrderNo can prefill it.
                    showLoading(getString(R.string.waiting));
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    // Opens the RefNo dialog for this order's transaction id and number.
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    // Dials the first restaurant's contact number, so the restaurant list must be
                    // non-empty.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {
                    // Printing is a chain of steps: fetch GST, then the logo, then check the print
                    // window, then print. A non-String GST result becomes "". orderData is the
                    // adapter's own item, so the GST and logo set on it stay on that row.
                    CommonUtil.getGST(FragmentDoOn.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object obj) {
                            String gst = "";
                            if (obj instanceof String) {
                                gst = (String) obj;
                            }
                            OrderCard orderData = mAdapter.getItemData(position);
                            orderData.setGst(gst);

                            CommonUtil.getPrintLogos(FragmentDoOn.this, orderData, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object o1) {
                                    // The logo callback's value is cast straight to String, so it
                                    // has to deliver a String or null.
                                    orderData.setLogo((String) o1);
                                    // When Config.canPrint rejects the delivery time, only a
                                    // timeout notice is shown, and its OK button does nothing.
                                    if (Config.canPrint(orderData.getDeliveryTime()) == false) {
                                        new AlertDialog.Builder(getActivity()).setTitle(orderData.getOrderSn())
                                                .setMessage(R.string.et_order_timeout).setCancelable(true)
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }

                                                        })
                                                .show();
                                    } else {
                                        // An order already printed at least once needs
                                        // confirmation first. The dialog message includes the
                                        // current count, e.g. "2" after two prints.
                                        if (orderData.getFirstRestaurant().getPrintTimes() > 0) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_title_tips)
                                                    .setMessage(String.format(
                                                            getActivity().getString(R.string.snt_printmore_real),
                                                            "" + orderData.getFirstRestaurant().getPrintTimes()))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Double-tap guard. With backTime at 10000, a tap at
                                                            // 11500 (1500 ms later) is ignored. A tap at 12001
                                                            // prints and sets backTime to 12001.
                                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                                backTime = System.currentTimeMillis();
                                                                PrintHelper.getInstance().printOrder(getContext(),
                                                                        orderData, true);
                                                                // Only non-admin users record the print, which
                                                                // raises the row's printTimes through
                                                                // updatePrintTimes.
                                                                if (!Config.isAdminUser())
                                                                    updatePrintTimes(position);
                                                            }
                                                        }
                                                    }).setNegativeButton(android.R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                        } else {
                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                backTime = System.currentTimeMillis();
                                                PrintHelper.getInstance().printOrder(getContext(), orderData, true);
                                                if (!Config.isAdminUser())
                                                    updatePrintTimes(position);
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else if (view.getId() == R.id.ll_up_dish) {
                    // Passes the position too, so the row can be removed once the server accepts
                    // the change.
                    setUpDish(mAdapter.getItemData(position), position);

                } else if (view.getId() == R.id.ll_up_print) {
                    // Same GST, logo, print-window and reprint flow as btn_order_print, started
                    // from a different button.
                    CommonUtil.getGST(FragmentDoOn.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object obj) {
                            String gst = "";
                            if (obj instanceof String) {
                                gst = (String) obj;
                            }
                            OrderCard orderData = mAdapter.getItemData(position);
                            orderData.setGst(gst);

                            CommonUtil.getPrintLogos(FragmentDoOn.this, orderData, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object o1) {
                                    orderData.setLogo((String) o1);
                                    if (Config.canPrint(orderData.getDeliveryTime()) == false) {
                                        new AlertDialog.Builder(getActivity()).setTitle(orderData.getOrderSn())
                                                .setMessage(R.string.et_order_timeout).setCancelable(true)
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }

                                                        })
                                                .show();
                                    } else {
                                        if (orderData.getFirstRestaurant().getPrintTimes() > 0) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_title_tips)
                                                    .setMessage(String.format(
                                                            getActivity().getString(R.string.snt_printmore_real),
                                                            "" + orderData.getFirstRestaurant().getPrintTimes()))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                                backTime = System.currentTimeMillis();
                                                                PrintHelper.getInstance().printOrder(getContext(),
                                                                        orderData, true);
                                                                if (!Config.isAdminUser())
                                                                    updatePrintTimes(position);
                                                            }
                                                        }
                                                    }).setNegativeButton(android.R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                        } else {
                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                backTime = System.currentTimeMillis();
                                                PrintHelper.getInstance().printOrder(getContext(), orderData, true);
                                                if (!Config.isAdminUser())
                                                    updatePrintTimes(position);
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });

                } else if (view.getId() == R.id.btn_order_getpick) {
                    // Marks pickup for the tapped order directly, with no confirmation.
                    setRider(mAdapter.getItemData(position));
                }else if (view.getId() == R.id.tv_refund_more) {
                    if(thisOrder.getPayStatus() == 1){
                        // 线上支付需要退款
                        showRefundDishDialog(position,thisOrder);
                    }else{
                        // 线下待支付手动收款
                        doCollectOrderAction(position,thisOrder);
                    }
                }
            }
        });
        // Controls two things: the scroll-to-top button, and loading the next page when the list
        // reaches the bottom.
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The button appears once the list has scrolled more than one screen. With an
                    // 800 px visible extent, an offset of 900 shows it and an offset of 700 hides
                    // it.
                    if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }
                    // All four conditions must hold. For example, with 20 orders loaded, allNum at
                    // 35, no request pending and the network up, reaching the bottom moves to page
                    // 2. With 35 loaded, nothing happens.
                    if (!loadingPage && mAdapter.getOrderListCount() < allNum && NetUtil.isConnected() && recyclerView.computeVerticalScrollExtent()
                            + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        // 可滚动偏移量与当前显示的条目高度之和大于或等于滚动条目的总高度，说明已滚动到底部，加载下一页
                        pageNumber++;
                        getOrderOn();
                    }
                }
            }
        });

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recy.smoothScrollToPosition(0);
            }
        });
        // Admin users get the radio-group filter instead of the rider popup. The checked button
        // turns white and the others colorAccent. Child index j selects filters[j], so the group's
        // children must be RadioButtons in the same order as filters.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(@NonNull RadioGroup radioGroup, int i) {
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                        if (i == radioButton.getId()) {
                            radioButton.setTextColor(getResources().getColor(R.color.white));
                            mAdapter.setFilterStatus(filters[j]);
                        } else {
                            radioButton.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first child fires the listener at once, which applies filters[0] before
            // any data arrives.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }

        // Non-admin users filter through this popup. showCount keeps its label current.
        llRiderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // Inflated with no parent because the bottom sheet owns it. The sheet and its adapter are
        // reused for every order.
        View itemView = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
        riderTitle = itemView.findViewById(R.id.rider_title);
        txt_search_rider = itemView.findViewById(R.id.txt_search_rider);
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(itemView);

        riderAdapter = new RiderAdapter(getContext());
        recyclerView.setAdapter(riderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));

        // Rider ids "all", "lalaMove", "FlashEx", "KinShun" and "milkRun" are assigned at once
        // with no fee. For any other rider, when the check_zhui preference is on, getOrderNo first
        // checks that rider's outstanding orders and may ask for a fee. The transaction id comes
        // from riderAdapter, where issetLalamove stored it.
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData item) {
                showLoading(getString(R.string.waiting));
                if (item.getUserId().equals("all") || item.getUserId().equals("lalaMove") || item.getUserId().equals("FlashEx") || item.getUserId().equals("KinShun") || item.getUserId().equals("milkRun")) {
                    allocateRider(riderAdapter.getTransactionId(), item.getUserId(), "");
                } else {
                    if (Prefs.getBoolean("check_zhui", false)) {
                        getOrderNo(riderAdapter.getTransactionId(), item.getUserId());
                    } else {
                        allocateRider(riderAdapter.getTransactionId(), item.getUserId(), "");
                    }
                }
            }
        });
        // refresh() fetches nothing until this flag is set, so the first load from onLazyInitView
        // depends on this line.
        if (!isStart) {
            isStart = true;
        }
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action, or action id 1522, reloads the rider list filtered by the
                // box's text. Returning true consumes every editor action, including ones that
                // trigger no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 1522) {
                    hideKeyboard();
                    // Uses the last tapped order's number only for the sheet title. The
                    // transaction id already stored in riderAdapter stays unchanged.
                    getRiderList(orderSn);
                }
                return true;
            }
        });
    }

    /**
     * 显示可退款的商品窗口
     */
    private void showRefundDishDialog(int position, OrderCard orderData) {
        // The dialog's callback returns the reason and the chosen dishes. The refund request is
        // sent before the dialog is dismissed. The dish list is handed over only after show().
        OrderRefundChoiceDialog dialog = new OrderRefundChoiceDialog(requireContext(), R.style.custom_dialog);
        dialog.setCallback((reason, refundList) -> {
            requestRefundDish(reason, refundList, orderData);
            dialog.dismiss();
        });
        dialog.show();
        dialog.setNewData(orderData.getOrderDishLists());
    }

    /**
     * Builds one item per chosen dish, with the dish's full count as the refund quantity and ids
     * turned into strings. A null or empty selection still submits the request, with an empty item
     * list. No loading is shown, so neither callback dismisses one. On success the list is
     * reloaded from page 1.
     */
    private void requestRefundDish(String remark, List<OrderDishList> refundDish, OrderCard orderData) {
        List<RefundDishParam> orderItemList= new ArrayList<>();
        if(refundDish != null && !refundDish.isEmpty()){
            for (OrderDishList dish:refundDish){
                RefundDishParam param = new RefundDishParam();
                param.setOrderId("" + orderData.getOrderTransactionId());
                param.setQuantity(dish.getDishCount());
                param.setOrderItemId("" + dish.getId());
                orderItemList.add(param);
            }
        }

        RefundOrderParam op = new RefundOrderParam();
        op.orderId = orderData.getOrderTransactionId();
        op.userId = orderData.getUserId();
        op.refundReason = remark;
        op.items = orderItemList;

        api.postApi("decaftersale/api/aftersale/merchantSubmitAftersale")
                .upJson(new Gson().toJson(op))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        showToast(getString(R.string.order_submit_refund_tips));
                        isStart = true;
                        refresh();
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    // 现金支付 手动完成订单操作
    private void doCollectOrderAction(int position, OrderCard orderCard) {
        // Marks an unpaid order as paid (payStatus "1"). The body is built with org.json's
        // JSONObject rather than Gson. On success the card and row are updated at once. refresh()
        // then replaces the whole list from the server.
        Map<String, Object> data = new ArrayMap<>();
        data.put("payStatus", "1");
        data.put("orderTransactionId", orderCard.getOrderTransactionId());
        JSONObject json = new JSONObject(data);
        api.postApi("decrestaurant/wxapi/crm/order/operation").upJson(json).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                orderCard.setPayStatus(1);
                mAdapter.notifyItemChanged(position);
                showToast(getString(R.string.order_get_money_success_tips));
                isStart = true;
                refresh();
            }
            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
    }

    // 打印更新数量
    private void updatePrintTimes(int position) {
        // The row's print count goes up by one whether the server call succeeds, fails, or is
        // skipped because the device is offline. So 0 becomes 1 after the first print, and the
        // next print asks for reprint confirmation. The row is looked up by position again when
        // the callback runs.
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes").params("orderTransactionId", mAdapter.getItemData(position).getOrderTransactionId()).params("restaurantId", Prefs.getString("USER_RESTAURANTID", "")).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    mAdapter.getItemData(position).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(position).getFirstRestaurant().getPrintTimes() + 1);
                    mAdapter.notifyItemChanged(position);
                }

                @Override
                public void onError(String msg) {
                    mAdapter.getItemData(position).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(position).getFirstRestaurant().getPrintTimes() + 1);
                    mAdapter.notifyItemChanged(position);
                }
            });
        } else {
            mAdapter.getItemData(position).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(position).getFirstRestaurant().getPrintTimes() + 1);
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Menu titles are rebuilt on every open, so they show the latest counts. The selected entry is
     * colored colorAccent and the rest colorGray4.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_rider, popup.getMenu());

        SpannableString all = new SpannableString(getString(R.string.filter_all));
        if (choosefit == 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            all.setSpan(foregroundColorSpan, 0, all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
            all.setSpan(foregroundColorSpan, 0, all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Count format, e.g. count[1] = 3 gives the label followed by "( 3 )". The "all" entry has
        // no count.
        SpannableString rider = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        if (choosefit == 1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            rider.setSpan(foregroundColorSpan, 0, rider.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
            rider.setSpan(foregroundColorSpan, 0, rider.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableString rider_ed = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        if (choosefit == 2) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            rider_ed.setSpan(foregroundColorSpan, 0, rider_ed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
            rider_ed.setSpan(foregroundColorSpan, 0, rider_ed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableString complete = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        if (choosefit == 3) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            complete.setSpan(foregroundColorSpan, 0, complete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
            complete.setSpan(foregroundColorSpan, 0, complete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        popup.getMenu().findItem(R.id.all).setTitle(all);
        popup.getMenu().findItem(R.id.no_rider).setTitle(rider);
        popup.getMenu().findItem(R.id.has_rider).setTitle(rider_ed);
        popup.getMenu().findItem(R.id.complete).setTitle(complete);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each choice stores its index in choosefit, so later showCount calls and reopened
                // menus keep the selection. It then updates the header label and applies the
                // matching filter value.
                int itemId = menuItem.getItemId();
                if (itemId == R.id.all) {
                    choosefit = 0;
                    tvRiderOn.setText(filtxt[choosefit]);
                    mAdapter.setFilterStatus(filters[0]);
                } else if (itemId == R.id.no_rider) {
                    choosefit = 1;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[1]);
                } else if (itemId == R.id.has_rider) {
                    choosefit = 2;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[2]);
                } else if (itemId == R.id.complete) {
                    choosefit = 3;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[3]);
                }
                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        popup.show();
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // This is the first load of the tab's orders. Later loads come from scrolling, type-23
        // events, and the refund or collection success paths.
        refresh();
    }

    /**
     * Adds nothing beyond the base behavior. The list is not reloaded on becoming visible.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }


    /**
     * Recounts from every loaded order, skipping orders with an empty transaction id. Statuses 4,
     * 6, 6, 7, 4 give {0, 2, 2, 1}. The filter is applied again afterwards so newly added pages
     * follow the current choice. getOrderOn calls this only for non-admin users.
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard data : mAdapter.getOrderList()) {
            if (VbeUtil.isNullOrEmpty(data.getOrderTransactionId())) {
                continue;
            }
            for (int i = 1; i < filters.length; i++) {
                if (filters[i] == data.getOrderStatus()) {
                    count[i]++;
                }
            }
        }
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    /**
     * Fetches working riders, filtered by the search box text, which is sent as "" when the box is
     * empty. Only a non-null response sets the sheet title with sn, fills the adapter and shows
     * the sheet. A null response just closes the loading. When offline, the loading is closed and
     * a disconnect toast is shown.
     */
    private void getRiderList(String sn) {
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working")
                    .params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString()).setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            dismissLoading();
                            if (data != null) {
                                Log.i("rider", data.toString());
                                riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), sn));
                                deliveryData = api.json2Bean(data, new TypeToken<List<DeliveryData>>() {
                                }.getType());
                                riderAdapter.setNewData(deliveryData);
                                bottomSheetDialog.show();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
        } else {
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Checks whether the order has already gone to a third-party courier before opening the rider
     * sheet. If it has, the user must confirm with continue_assign. Otherwise, or when parsing
     * throws, or the request fails, the sheet opens directly. When both flags are true the milkRun
     * message is shown, because it is assigned last.
     */
    private void issetLalamove(String orderId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart").params("orderTransactionId", orderId).setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();

                        try {
                            boolean isshow = false;
                            String msg = "";
                            ThirdPartBean thirdPartBean = new Gson().fromJson(data, ThirdPartBean.class);
                            if (thirdPartBean.isDistributedToLalaMove() || thirdPartBean.isDistributedToMilkRun()) {
                                isshow = true;
                            }

                            if (thirdPartBean.isDistributedToLalaMove()) {
                                msg = getActivity().getString(R.string.ttz_rider_Lalamove);
                            }
                            if (thirdPartBean.isDistributedToMilkRun()) {
                                msg = getActivity().getString(R.string.ttz_rider_milkRun);
                            }

                            if (isshow) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.dialog_title_tips)
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.continue_assign, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showLoading(getString(R.string.waiting));
                                                // Stores the order on the rider adapter so
                                                // onAllocate can read it back when a rider is
                                                // chosen.
                                                riderAdapter.setTransactionId(orderId);
                                                // Clears any earlier search so the list starts
                                                // unfiltered.
                                                txt_search_rider.setText("");
                                                getRiderList(orderSn);
                                            }
                                        }).setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            } else {
                                showLoading(getString(R.string.waiting));
                                riderAdapter.setTransactionId(orderId);
                                txt_search_rider.setText("");
                                getRiderList(orderSn);
                            }

                        } catch (Exception e) {
                            showLoading(getString(R.string.waiting));
                            riderAdapter.setTransactionId(orderId);
                            txt_search_rider.setText("");
                            getRiderList(orderSn);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showLoading(getString(R.string.waiting));
                        riderAdapter.setTransactionId(orderId);
                        txt_search_rider.setText("");
                        getRiderList(orderSn);
                    }
                });
    }

    /**
     * Fetches the chosen rider's not-yet-delivered orders. If there are any, a dialog titled with
     * their count offers a fee box prefilled with deliveryFeeAll. An empty box allocates with no
     * fee. An empty array or a null response allocates directly with no fee. A request error only
     * shows a toast and allocates nothing.
     */
    private void getOrderNo(final String orderTransactionId, final String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached").params("userId", userId).setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        if (data != null) {
                            JsonArray jsonArray = data.getAsJsonArray();
                            if (jsonArray.size() > 0) {
                                LinearLayout linearLayout = new LinearLayout(getActivity());
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // Padding of 30, 20, 30 and 10 dp, converted to pixels for this
                                // screen.
                                linearLayout.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));

                                TextView textView = new TextView(getActivity());
                                textView.setTextColor(Color.BLACK);
                                textView.setTextSize(17);
                                textView.setText(Config.currency+":");
                                // LinearLayout converts these RelativeLayout params to its own
                                // when the view is added, keeping the width, height and margins.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                EditText editText = new EditText(getActivity());
                                editText.setHint(R.string.delivery_fee);
                                editText.setTextSize(17);
                                editText.setText(deliveryFeeAll);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                linearLayout.addView(textView, layoutParams);
                                linearLayout.addView(editText, layoutParams2);

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(String.format(getString(R.string.ttz_rider_money), jsonArray.size()))
                                        .setView(linearLayout)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (VbeUtil.isNullOrEmpty(editText.getText().toString())) {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderTransactionId, userId, "");
                                                } else {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderTransactionId, userId, editText.getText().toString());
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();


                            } else {
                                showLoading(getString(R.string.waiting));
                                allocateRider(orderTransactionId, userId, "");
                            }
                        } else {
                            showLoading(getString(R.string.waiting));
                            allocateRider(orderTransactionId, userId, "");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * Reassigns the order to userId, with the fee sent as "" when empty. Both callbacks clear
     * deliveryFeeAll and hide the sheet. A success needs a body whose "success" field is 1, e.g.
     * {"success":1}. This posts refreshRider for this tab. A missing field or any other value,
     * e.g. {"success":0}, ends in the failure toast.
     */
    private void allocateRider(String orderAndrestaurantId, String userId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute").params("orderTransactionId", orderAndrestaurantId).params("userId", userId).params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee).setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        if (data != null) {
                            JsonObject jsonObject = data.getAsJsonObject();
                            if (jsonObject.has("success")) {
                                if (jsonObject.get("success").getAsInt() == 1) {
                                    showToast("success");
                                    EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                                    return;
                                }
                            }

                        }
                        showToast("分配失败");
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        showToast(msg);
                    }
                });
    }

    //lalamove refno提交
    private void setRefNo(final String orderAndrestaurantId, String sn) {
        final DialogEditView editView = new DialogEditView(getActivity());
        editView.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(getContext(), "给" + sn + "更新RefNo", editView, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (VbeUtil.isNullOrEmpty(editView.getText())) {
                    VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                    return;
                }
                showLoading(getString(R.string.loading));
                api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update").params("orderTransactionId", orderAndrestaurantId).params("lalaMoveRefNo", editView.getText()).setToken().callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        showToast("更新成功");
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showToast("更新失败");
                    }
                });
            }
        });
    }

    /**
     * Starts over from page 1: it resets the paging totals and empties the adapter before
     * fetching. It does nothing while isStart is false. The null check allows calls before
     * initView has built the adapter.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            allNum = 0;
            if (mAdapter != null) {
                mAdapter.setNewData(new ArrayList<>());
            }
            getOrderOn();
        }
    }


    /**
     * Loads one page, pageNumber, of the tab's orders. It runs only when online and after initView
     * has found rowReceiving, which is shown as the loading row until a callback hides it. When
     * the check fails, loadingPage stays false and nothing is requested.
     */
    private void getOrderOn() {
        if (NetUtil.isConnected()) {
            if (rowReceiving != null) {
                rowReceiving.setVisibility(View.VISIBLE);
                loadingPage = true;
                api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("orderStatus", typeOrderStatus)
                        .params("orderType", "scan_tastech")
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber).setToken().callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        loadingPage = false;
                        MyLog.longLog("tag", "DoOn:" + data);
                        if (data != null) {
                            OnOderBean result = api.json2Bean(data, OnOderBean.class);
                            // The scroll listener compares the loaded count with this value to
                            // decide whether more pages exist.
                            allNum = Integer.valueOf(result.getNoDriverCount());
                            List<OrderCard> listOrder = result.getOrderList();

                            // The whole parsed result is posted as JSON before the list is
                            // applied, so subscribers can update this tab's page counts.
                            EventBus.getDefault().post(new EventMessage(new Gson().toJson(result), EventMessage.onToPageCount,
                                    timeTabType));
                            if (listOrder != null) {
                                // Page 1 replaces the list. Later pages are appended.
                                if (pageNumber == 1) {
                                    mAdapter.setOrderList(listOrder);
                                } else {
                                    mAdapter.addOrderList(listOrder);
                                }
                                if (!Config.isAdminUser()) {
                                    showCount();
                                }
                            }
                            rowReceiving.setVisibility(View.GONE);
                        } else {
                            rowReceiving.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Steps back so the next bottom scroll asks for the same page again. If
                        // page 3 fails, pageNumber becomes 2, and the next scroll increments it
                        // back to 3.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        loadingPage = false;
                        if (msg != null) {
                            // An error containing "Access" triggers automatic login. If that
                            // succeeds, setRMB runs. If it fails, the login screen opens.
                            if (msg.contains("Access")) {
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
                            }
                        }
                        if (rowReceiving != null) {
                            rowReceiving.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * The country code comes from the USER_COUNTRYCODE preference, or R.string.country when that
     * is empty. The response is only logged.
     */
    private void getGST() {
        if (NetUtil.isConnected()) {
            String country = VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE", "")) ? getString(R.string.country) : Prefs.getString("USER_COUNTRYCODE", "");
            showLoading(R.string.loading);
            api.getApi("deccommon/api/platform/gstConfig/get").params("countryCode", country).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    MyLog.longLog("tag", "DoOn:" + data.toString());


                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * Dialing, and any permission request it needs, is handled by TargetSDKUtil for the given
     * number.
     */
    private void getPermission(final String phone) {
        TargetSDKUtil.getPermission(getActivity(), phone);
    }

    /**
     * Clears isStart, so later refresh() calls do nothing until something sets it again. Any
     * exception from clear(), including a null adapter before initView has run, is swallowed.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            mAdapter.clear();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the sheet along with the view, so its window does not outlive the fragment's
        // views.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering is done here, not in onDestroyView, matching the guarded registration in
        // onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    /**
     * Picks the accepted-list size for this tab from Config.getDoOrderCounts(): today for "today",
     * tomorrow for "tomorrow", and the future count for any other value, including "".
     */
    private int getaccNum() {
        int num = 0;
        if (timeTabType.equals("today")) {
            num = Config.getDoOrderCounts().getToday_acceptedListSize();
        } else if (timeTabType.equals("tomorrow")) {
            num = Config.getDoOrderCounts().getTomorrow_acceptedListSize();
        } else {
            num = Config.getDoOrderCounts().getFuture_acceptedListSize();
        }
        return num;
    }


    /**
     * toggleSoftInput switches the keyboard's current state, using the HIDE_NOT_ALWAYS flag.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Delivered on the main thread. Only messages of type 23 reload the list. Every other type is
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == 23) {
            refresh();
        }
    }
}
