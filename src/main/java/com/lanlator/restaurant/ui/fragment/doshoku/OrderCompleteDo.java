/*
 * Shows a paged, filterable list of completed orders for one time tab, and lets the merchant call
 * a customer or submit a dish refund from a card. onCreate sets the date filter to today and
 * builds two API clients. initView wires the list, the filter labels and a scroll listener that
 * fetches the next page at the bottom. Every filter change, refresh event or submitted refund goes
 * through refresh, which resets paging and calls getOrderList. A request counter makes the
 * callbacks drop any response that is not from the newest request.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.addapp.pickers.picker.DatePicker;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.RefundDishParam;
import com.lanlator.restaurant.entity.RefundOrderParam;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.dialog.OrderInputDialog;
import com.lanlator.restaurant.ui.dialog.OrderRefundChoiceDialog;
import com.lanlator.restaurant.ui.dialog.OrderTypeDialog;
import com.lanlator.restaurant.util.DateUtil;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for one time tab ("today", "tomorrow" or any other value), whose order total from
 * Config decides whether a fetch or a page load happens.
 */
public class OrderCompleteDo extends BaseFragment {


    private RecyclerView recy;
    private FirstOldDoAdapter mAdapter;

    /**
     * One-based page sent to the server; refresh and release reset it to 1, and the scroll
     * listener raises it before each page load.
     */
    private int pageNumber = 1;

    /**
     * Set just before a request and cleared only by the callback of the newest request, so the
     * scroll listener cannot start a second load meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Turns false once a page comes back null or empty, which stops further scroll loads until
     * refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Raised for each request; a callback whose captured value no longer matches it belongs to an
     * older request and returns early.
     */
    private int requestSeq = 0;

    /**
     * Client on Config.URL_REST(), used for the order list; api2 below is on Config.getServerUrl()
     * and carries refund submissions.
     */
    private VbeApi api;
    private VbeApi api2;
    /**
     * refresh does nothing while this is false; initView and every filter or refund callback set
     * it, and release clears it.
     */
    public boolean isStart = false;


    /**
     * Loading row, made visible when a request starts and hidden when the newest request's
     * callback returns.
     */
    private TableRow rowReceiving;

    private FloatingActionButton fabTop;


    /**
     * 退款筛选标记，Y退货，N所有订单
     */
    private static final String ORDER_FLAG_ALL = "N";
    /**
     * Sent as refundOrderFlag: "Y" limits the list to refunded orders and "N" asks for all orders;
     * until a type is picked the field is null.
     */
    private static final String ORDER_FLAG_REFUND = "Y";

    /**
     * The three filter values go into every list request as they are; order number and type stay
     * null until picked, and the date starts as today.
     */
    private String filterOrderNoOrTableNo;
    private String filterOrderRefundOrderFlag;
    private String filterOrderDate;

    private AppCompatTextView tvOrderNoFilter;
    private AppCompatTextView tvOrderTypeFilter;
    private AppCompatTextView tvOrderDateFilter;

    private OrderInputDialog orderInputDialog;
    private OrderTypeDialog orderTypeDialog;

    private DatePicker picker ;

    /**
     * Picks which count getComNum reads; the empty default matches neither "today" nor "tomorrow"
     * and so reads the future count.
     */
    String timeTabType = "";
    /**
     * Leaves timeTabType empty unless onCreate finds it in the arguments.
     */
    public OrderCompleteDo() {

    }

    public OrderCompleteDo(String timeType){
        timeTabType = timeType;
        // Kept in the arguments too, so that a fragment the system recreates through the no-arg
        // constructor gets it back in onCreate.
        Bundle args = new Bundle();
        args.putString("timeTabType", timeType);
        setArguments(args);
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument wins when present; otherwise the value already in the field is kept as
            // the default.
            timeTabType = getArguments().getString("timeTabType", timeTabType);
        }
        // The default date filter is today, built from the current time and formatted by DateUtil.
        filterOrderDate = DateUtil.getYMD1(DateUtil.getLongDate(System.currentTimeMillis()));
        api = new VbeApi(Config.URL_REST());
        api2 = new VbeApi(Config.getServerUrl());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_order_completed, container, false);
        // onCreateView can run again for the same fragment, and the check stops a second
        // registration; unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // Goes through refresh, so nothing is fetched unless isStart is already true; unlike the
        // filter paths, this call does not check the order count.
        super.onLazyInitView(savedInstanceState);

        refresh();
    }


    private void initView(View view) {


        recy = (RecyclerView) view.findViewById(R.id.recy);
        rowReceiving = (TableRow) view.findViewById(R.id.row_receiving);
        tvOrderNoFilter = view.findViewById(R.id.tv_order_no_filter);
        tvOrderTypeFilter = view.findViewById(R.id.tv_order_type_filter);
        tvOrderDateFilter = view.findViewById(R.id.tv_order_date_filter);

        fabTop = (FloatingActionButton) view.findViewById(R.id.fabTop);

        tvOrderNoFilter.setOnClickListener((view1) -> showOrderNoInputDialog());
        tvOrderTypeFilter.setOnClickListener((view1) -> showOrderTypePopDialog());
        // Zeros tell showOrderDateDialog to preselect today.
        tvOrderDateFilter.setOnClickListener((view1) -> showOrderDateDialog(0,0,0));

        mAdapter = new FirstOldDoAdapter(getActivity());
        WrapLinearLayoutManager layout = new WrapLinearLayoutManager(getActivity());

        layout.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(layout);
        recy.setAdapter(mAdapter);


        recy.setItemViewCacheSize(10);
        // Shown by the adapter when it holds no rows, for example after refresh clears it.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        // Dispatches by the id of the clicked child view; the five phone ids send the restaurant
        // id and name from Prefs, a contact name and the order's mobile to VbeLogin.goPhone, then
        // hand the number to getPermission.
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view) {
                if (view.getId() == R.id.tv_phone) {

                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);

                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);

                    getPermission(mAdapter.getItemData(position).getMobile());

                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    // Reservation cards use the reservation person, not the consignee, as the
                    // contact name.
                    map.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);

                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);


                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    // The delivery number only goes to getPermission, with no goPhone record.
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_contact) {
                    // Reads the first entry of the order's restaurant list, so that list must hold
                    // at least one entry here.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.tv_refund_more) {
                    /**
                     * 商家退货按钮
                     */
                    showRefundDishDialog(position, mAdapter.getItemData(position));


                }

            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The button shows once the list is scrolled past one viewport: with an extent
                    // of 800 px, an offset of 900 shows it and 700 hides it.
                    if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                        //滚动超过一屏时显示回到顶端按钮
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }

                    // Loads the next page only when idle, more pages remain, fewer rows are shown
                    // than the tab's total, and the bottom is reached; with a range of 3000, an
                    // extent of 800 and an offset of 2200, 800 + 2200 >= 3000 holds and page 2 is
                    // requested.
                    if (!isLoading && hasMore && mAdapter.getItemCount() < getComNum() && ((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange())) {
                        //如果当前显示个数 小于 总条目数 才需要加载更多
                        pageNumber++;
                        getOrderList();
                    }
                }

            }
        });

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回到顶端的逻辑
                recy.smoothScrollToPosition(0);
            }
        });

        // Only the first initView starts the list, and a tab whose count is 0 sends no request at
        // all.
        if (!isStart) {
            isStart = true;
            if (getComNum()>0){
                refresh();
            }
        }


    }

    /**
     * Clears the rows and resets the page and hasMore before fetching, so page 1 replaces
     * everything; it is a no-op while isStart is false.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            hasMore = true;
            if (mAdapter != null) {
                mAdapter.setNewData(new ArrayList<>());
            }
            getOrderList();
        }
    }

    /**
     * 获取订单列表
     */

    private void getOrderList() {

        // When offline, or before initView has found the loading row, nothing is sent and no
        // loading state changes.
        if (NetUtil.isConnected()) {
            if(rowReceiving!=null){
                rowReceiving.setVisibility(View.VISIBLE);
                isLoading = true;
                // Seq and page are captured now, because the fields may change before the callback
                // runs.
                final int seq = ++requestSeq;
                final int requestPage = pageNumber;
                // The order type is always "scan_tastech"; the user, restaurant and filter values
                // are read fresh on each call.
                api.getApi("order/reservation/completed/list")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("orderNoOrTableNo", filterOrderNoOrTableNo)
                        .params("refundOrderFlag", filterOrderRefundOrderFlag)
                        .params("orderDate", filterOrderDate)
                        .params("orderType", "scan_tastech")
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber)
                        .setToken()
                        .callback(new VbeApi.VbeCallback() {
                            @Override
                            public void onSuccess(JsonElement o) {


                                // Logged before the staleness check, so responses that are then
                                // dropped still appear in the log.
                                MyLog.longLog("tag","completedo:"+(o != null ? o.getAsJsonArray() : null));
                                // A stale response leaves isLoading and the loading row to the
                                // newer request's callback.
                                if (seq != requestSeq) {
                                    return;
                                }
                                isLoading = false;
                                if (o != null) {
                                    List<OrderCard> list = api.json2Bean(o, new TypeToken<List<OrderCard>>() {
                                    }.getType());
                                    // An empty page marks the end; the next refresh turns loading
                                    // back on.
                                    hasMore = list != null && !list.isEmpty();
                                    // Page 1 replaces the list and later pages append, judged by
                                    // the page this request asked for.
                                    if (requestPage == 1) {
                                        mAdapter.setNewData(list);
                                    } else {
                                        mAdapter.addData(list);
                                    }
                                    rowReceiving.setVisibility(View.GONE);
                                } else {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(String value) {
                                if (seq != requestSeq) {
                                    return;
                                }
                                isLoading = false;

                                // An error text containing "Access" starts an automatic login: on
                                // success VbeLogin.setRMB runs, on failure the login screen opens;
                                // the failed page is not requested again.
                                if (value != null && value.contains("Access")) {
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
                                if(rowReceiving!=null){
                                    rowReceiving.setVisibility(View.GONE);
                                }

                            }
                        });
            }

        }
    }

    /**
     * 获取权限
     */

    private void getPermission(String tel) {
        // Hands the number and the current activity to TargetSDKUtil.
        TargetSDKUtil.getPermission(getActivity(), tel);
    }


    /**
     * Returns the fragment to its unstarted state, so later refresh calls do nothing until isStart
     * is set again.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            // Any exception from clearing is swallowed, which covers an adapter that was never
            // created because no view was made.
            mAdapter.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the guarded register in onCreateView; release then resets
        // paging.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();

        super.onDestroy();
    }

    private int getComNum() {
        // Each count comes from Config.getDoOrderCounts(); the same count gates the first load,
        // the filter refreshes and scroll paging.
        if (timeTabType.equals("today")) {
            return Config.getDoOrderCounts().getToday_completeListSize();

        } else if(timeTabType.equals("tomorrow")) {
            return Config.getDoOrderCounts().getTomorrow_completeListSize();

        }else {
            return Config.getDoOrderCounts().getFuture_completeListSize();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage eventMessage) {
        // Only type 24 reloads this list, on the main thread as the annotation asks.
        if (eventMessage.type == 24) {
            refresh();
        }
    }

    /**
     * 订单号筛选弹窗
     */
    private void showOrderNoInputDialog() {
        orderInputDialog = new OrderInputDialog(requireContext(), R.style.custom_dialog);
        orderInputDialog.setOrderNoInputCallback(orderNoInput -> {
            filterOrderNoOrTableNo = orderNoInput;
            tvOrderNoFilter.setText(orderNoInput);

            // Sets isStart so refresh can run even when the view was never started, but fetches
            // only if the tab's count is above 0.
            isStart = true;
            if(getComNum()>0){
                refresh();
            }
            orderInputDialog.dismiss();
        });
        orderInputDialog.show();
    }

    /**
     * 商家退货按钮
     */
    private void showRefundDishDialog(int pos, OrderCard orderCard){

        OrderRefundChoiceDialog orderRefundChoiceDialog = new OrderRefundChoiceDialog(requireContext(), R.style.custom_dialog);
        // The dialog returns a reason and the chosen dishes; the request is sent before the dialog
        // is dismissed.
        orderRefundChoiceDialog.setCallback((refundReason, refundDishList) -> {
            requestRefundDish(refundReason,refundDishList, orderCard);
            orderRefundChoiceDialog.dismiss();
        });
        orderRefundChoiceDialog.show();

        // Dishes are loaded after show, from the order card that was clicked.
        orderRefundChoiceDialog.setNewData(orderCard.getOrderDishLists());
    }

    private void requestRefundDish(String refundReason, List<OrderDishList> refundDishList, OrderCard orderCard) {

        List<RefundDishParam> paramList = new ArrayList<>();
        // Each selected dish becomes one item with the order id as text, its dish count as the
        // refund quantity and its id as the item id; with no dishes selected, an empty item list
        // is still posted.
        if (refundDishList != null && !refundDishList.isEmpty()) {
            for (OrderDishList dish : refundDishList) {
                RefundDishParam refundDishParam = new RefundDishParam();
                refundDishParam.setOrderId(orderCard.getOrderTransactionId()+"");
                refundDishParam.setQuantity(dish.getDishCount());
                refundDishParam.setOrderItemId(dish.getId()+"");

                paramList.add(refundDishParam);
            }
        }

        RefundOrderParam refundOrderParam = new RefundOrderParam();
        refundOrderParam.orderId = orderCard.getOrderTransactionId();
        refundOrderParam.userId = orderCard.getUserId();
        refundOrderParam.refundReason = refundReason;
        refundOrderParam.items = paramList;

        // Posted as JSON through api2; on success a tip appears and the list reloads from page 1
        // whatever the order count, while an error shows the server's message text.
        api2.postApi("decaftersale/api/aftersale/merchantSubmitAftersale")
                .upJson(new Gson().toJson(refundOrderParam))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement o) {
                        showToast(getString(R.string.order_submit_refund_tips));
                        isStart = true;
                        refresh();
                    }

                    @Override
                    public void onError(String value) {
                        showToast(value);
                    }
                });
    }

    /**
     * 订单类型筛选弹窗
     */
    private void showOrderTypePopDialog() {
        orderTypeDialog = new OrderTypeDialog(requireContext(), R.style.custom_dialog);
        orderTypeDialog.setOrderTypeCallback(new OrderTypeDialog.OrderTypeCallback() {
            @Override
            public void onAllTypePicked() {
                // Both choices set the flag and label, then refresh under the same count rule as
                // the other filters.
                filterOrderRefundOrderFlag = ORDER_FLAG_ALL;
                tvOrderTypeFilter.setText(getString(R.string.order_completed_filter_order_all));

                isStart = true;
                if(getComNum()>0){
                    refresh();
                }
                orderTypeDialog.dismiss();
            }

            @Override
            public void onBackTypePicked() {
                filterOrderRefundOrderFlag = ORDER_FLAG_REFUND;
                tvOrderTypeFilter.setText(getString(R.string.order_completed_filter_order_back_money));

                isStart = true;
                if(getComNum()>0){
                    refresh();
                }
                orderTypeDialog.dismiss();
            }


        });
        orderTypeDialog.show();
    }

    /**
     * 日期筛选弹窗
     */

    private void showOrderDateDialog(int y, int m, int d) {
        // A new picker is built on each open, so no earlier selection carries over.
        picker = new DatePicker(getActivity(), 0);

        picker.setCanLoop(false);
        picker.setWheelModeEnable(true);
        picker.setCanLinkage(true);
        picker.setTopPadding(15);
        picker.setPressedTextColor(getResources().getColor(R.color.black));
        picker.setSubmitTextColor(getResources().getColor(R.color.red));//确认按钮的颜色
        picker.setSelectedTextColor(getResources().getColor(R.color.red));//选中文字的颜色
        picker.setUnSelectedTextColor(getResources().getColor(R.color.gray));
        picker.setBackgroundColor(getResources().getColor(R.color.white));


        int year = DateUtil.getCurrentYear();
        int month = DateUtil.getCurrentMonth();
        int day = DateUtil.getCurrentDAY_OF_MONTH();

        // The range runs from the same month and day five years back up to today.
        picker.setRangeStart(year - 5, month, day);// 开始日期
        picker.setRangeEnd(year, month, day);// 结束日期

        // Any zero part falls back to today, which is what the 0,0,0 call from initView relies on.
        if (y==0||m==0||d==0){
            picker.setSelectedItem(year, month, day);
        }else {
            picker.setSelectedItem(y, m, d);


        }
        picker.setWeightEnable(true);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {

                // The filter text is rebuilt from the picker's own selected year, month and day
                // joined by hyphens; the callback's string arguments are not read.
                filterOrderDate = String.format(Locale.CHINESE, "%s-%s-%s", picker.getSelectedYear(), picker.getSelectedMonth(), picker.getSelectedDay());
                tvOrderDateFilter.setText(filterOrderDate);

                isStart = true;
                // The new date only triggers a fetch when this tab's count is above 0, as with the
                // other filters.
                if(getComNum()>0){
                    refresh();
                }
                picker.dismiss();
            }
        });
        picker.show();
    }


}
