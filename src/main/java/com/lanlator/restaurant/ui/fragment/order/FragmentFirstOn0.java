/*
 * Shows one time tab's in-progress orders as a paged list. From that list staff can call contacts,
 * print receipts, assign riders and set a reference number. onCreateView registers with EventBus
 * and builds the api client. onViewCreated runs initView, which wires the adapter, scroll paging,
 * filters and the rider bottom sheet, and then sets isStart. onLazyInitView calls refresh, and
 * refresh loads page 1 through getOrderOn only once isStart is set. Rider assignment runs
 * issetLalamove, then getRiderList, then the sheet's onAllocate, then optionally getOrderNo, then
 * allocateRider, which posts a refreshRider event back to onGetMessage. Scroll paging and the
 * dialogs share pageNumber, allNum, isLoadingPage, orderSn and deliveryFeeAll.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.lanlator.restaurant.adapter.InOrderAdapter;
import com.lanlator.restaurant.adapter.RiderAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.DeliveryData;
import com.lanlator.restaurant.entity.OnOderBean;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.ThirdPartBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.fragment.order.xpop.ChangeReservationStatusXpop;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.lanlator.restaurant.view.MyDividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.WrapLinearLayoutManager;
import com.vbes.util.view.DialogEditView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * showLoading, dismissLoading, showToast and the lazy-init and visibility hooks used below come
 * from the BaseFragment superclass chain.
 */
public class FragmentFirstOn0 extends BaseFragment {

    private LinearLayout llRider;
    private LinearLayout llRiderRight;
    private TextView tvRiderOn;
    private RadioGroup rgFilter;
    private RecyclerView recy;
    private InOrderAdapter mAdapter;
    private TableRow rowReceiving;
    private VbeApi api;
    private FloatingActionButton fabTop;
    /**
     * Time of the last print in milliseconds. A print tap is ignored unless more than 2000 ms have
     * passed since then: a print at 10000 followed by a tap at 11500 gives 1500, so the second tap
     * does nothing.
     */
    long backTime = 0;
    /**
     * Total order count the server reports for this tab. Scroll paging stops once the adapter
     * holds this many orders. refresh resets it to 0, which also blocks paging until the next
     * response arrives.
     */
    int allNum = 0;
    /**
     * Sent as a query parameter with every list request. It is compared with the event extra for
     * refreshRider events.
     */
    public String timeTabType = "";
    /**
     * Compared with the event extra for refreshOrder events. It is also passed to the reservation
     * status popup.
     */
    public String typeOrderStatus = "";
    /**
     * Filter labels in the same index order as filters and count. initView fills them from string
     * resources.
     */
    private String[] filtxt;
    /**
     * Index 0 to 3 of the selected rider filter, used with filtxt, filters and count. Every
     * constructor starts it at 1, so the second filter is selected at first.
     */
    private int choosefit;
    private BottomSheetDialog bottomSheetDialog;
    private RiderAdapter riderAdapter;
    /**
     * The rider list parsed by the most recent successful getRiderList call.
     */
    List<DeliveryData> deliveryData;
    private TextView riderTitle;
    /**
     * Delivery fee of the order whose rider button was last tapped. getOrderNo uses it to prefill
     * the fee field. allocateRider clears it when the request returns, on success or error.
     */
    String deliveryFeeAll = "";
    /**
     * Status codes passed to mAdapter.setFilterStatus, indexed like filtxt. showCount's loop
     * starts at index 1, so index 0 is never counted.
     */
    private int[] filters = new int[]{0, 4, 6, 7};
    /**
     * Per-filter order counts built by showCount. Index 0 always stays 0, so the "all" label
     * carries no count.
     */
    private int[] count = new int[]{0, 0, 0, 0};

    /**
     * One-based page number for the next list request. The scroll listener increments it before
     * requesting, and onError steps it back so that page is requested again.
     */
    private int pageNumber = 1;
    /**
     * True while an order list request is running. Scroll paging waits until it returns.
     */
    private boolean isLoadingPage = false;
    /**
     * Set by initView and cleared by release. refresh does nothing while it is false, so no
     * request is made before the views exist.
     */
    private boolean isStart = false;
    /**
     * Order number of the most recently tapped list item. The rider search box uses it to title
     * the rider sheet.
     */
    String orderSn = "";

    /**
     * Both values also go into the arguments Bundle, so onCreate restores them when the system
     * recreates the fragment through the no-arg constructor.
     */
    public static FragmentFirstOn0 newInstance(String timeTabType, String typeOrderStatus) {
        // The keys "tabName" and "tabType" must match the keys read in onCreate.
        Bundle args = new Bundle();
        args.putString("tabName", timeTabType);
        args.putString("tabType", typeOrderStatus);
        FragmentFirstOn0 fragment = new FragmentFirstOn0(timeTabType, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves both tab strings empty. onCreate fills them from the arguments when the fragment has
     * them.
     */
    public FragmentFirstOn0() {
        choosefit = 1;
    }

    public FragmentFirstOn0(String timeTabType) {
        choosefit = 1;
        this.timeTabType = timeTabType;
    }

    public FragmentFirstOn0(String timeTabType, String typeOrderStatus) {
        choosefit = 1;
        this.timeTabType = timeTabType;
        this.typeOrderStatus = typeOrderStatus;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field value is the default, so a missing key keeps what the constructor
            // set.
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_on, container, false);
        // onCreateView can run again on the same instance while the registration lasts until
        // onDestroy. EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Builds a new client on each view creation, bound to whatever server URL Config returns
        // at that moment.
        api = new VbeApi(Config.getServerUrl());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Posts the order's identifiers as a JSON body. On success it broadcasts refreshRider with
     * this tab, so every fragment instance on the same tab reloads its list.
     */
    private void setRider(OrderCard order) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        // Gson leaves out null map values by default, so this key is not written into the JSON
        // body.
        params.put("userId", null);
        params.put("orderSn", order.getOrderSn());
        params.put("orderTransactionId", order.getOrderTransactionId());
        params.put("restaurantId", order.getFirstRestaurant().getRestaurantId());
        // The number of restaurants on the order is sent alongside the first restaurant's id.
        params.put("restaurantCount", order.getOrderRestaurantList().size());
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3").upJson(new Gson().toJson(params)).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                dismissLoading();
                showToast("success");
                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
            }

            @Override
            public void onError(String errorInfo) {
                showToast(errorInfo);
                dismissLoading();
            }
        });
    }

    /**
     * Must run before refresh can load anything, because it is the only place that sets isStart.
     */
    private void initView(View view) {
        //view
        llRider = view.findViewById(R.id.ll_rider);
        llRiderRight = view.findViewById(R.id.ll_rider_right);
        tvRiderOn = view.findViewById(R.id.tv_rider_on);
        rgFilter = view.findViewById(R.id.rgFilter);
        recy = view.findViewById(R.id.recy);
        fabTop = view.findViewById(R.id.fabTop);
        rowReceiving = view.findViewById(R.id.row_receiving);

        // The order of these labels must match filters, count and the popup menu items.
        filtxt = new String[]{getString(R.string.filter_all),
                getString(R.string.filter_rider_no),
                getString(R.string.filter_rider),
                getString(R.string.filter_picked)};

        //recycleview
        mAdapter = new InOrderAdapter(getActivity());
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        recy.setHasFixedSize(true);
        // Shown by the adapter when it has no rows, including while the first page is still
        // loading.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                // Stored on every click, before any branch, so a later rider search can title the
                // sheet with this order number.
                orderSn = mAdapter.getItemData(pos).getOrderSn();
                // Each phone branch hands VbeLogin.goPhone a map with the restaurant and the
                // contact, then passes a number to getPermission.
                if (view.getId() == R.id.tv_phone) {
                    Map<String, String> configMap = new ArrayMap<>();
                    configMap.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    configMap.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    configMap.put("userName", mAdapter.getItemData(pos).getConsignee());
                    configMap.put("userContact", mAdapter.getItemData(pos).getMobile());
                    VbeLogin.goPhone(configMap);
                    getPermission(mAdapter.getItemData(pos).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> configMap = new ArrayMap<>();
                    configMap.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    configMap.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    configMap.put("userName", mAdapter.getItemData(pos).getConsignee());
                    configMap.put("userContact", mAdapter.getItemData(pos).getMobile());
                    VbeLogin.goPhone(configMap);
                    // Non-admin users with Config.is_vn set are given a fixed number here instead
                    // of the customer's mobile.
                    if (!Config.isAdminUser() && Config.is_vn) {
                        getPermission("02400000000");
                    } else {
                        getPermission(mAdapter.getItemData(pos).getMobile());
                    }
                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> configMap = new ArrayMap<>();
                    configMap.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    configMap.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    configMap.put("userName", mAdapter.getItemData(pos).getConsignee());
                    configMap.put("userContact", mAdapter.getItemData(pos).getMobile());
                    VbeLogin.goPhone(configMap);
                    getPermission(mAdapter.getItemData(pos).getMobile());
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> configMap = new ArrayMap<>();
                    configMap.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    configMap.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    configMap.put("userName", mAdapter.getItemData(pos).getReservationPerson());
                    configMap.put("userContact", mAdapter.getItemData(pos).getMobile());
                    VbeLogin.goPhone(configMap);
                    getPermission(mAdapter.getItemData(pos).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> configMap = new ArrayMap<>();
                    configMap.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    configMap.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    configMap.put("userName", mAdapter.getItemData(pos).getReservationPerson());
                    configMap.put("userContact", mAdapter.getItemData(pos).getMobile());
                    VbeLogin.goPhone(configMap);
                    getPermission(mAdapter.getItemData(pos).getMobile());
                } else if (view.getId() == R.id.tv_rider) {
                    // The loading indicator shown here is dismissed in issetLalamove's callbacks.
                    showLoading(getString(R.string.waiting));
                    // Kept for the fee field that getOrderNo may show later in the same assignment
                    // flow.
                    deliveryFeeAll = mAdapter.getItemData(pos).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(pos).getOrderTransactionId(), mAdapter.getItemData(pos).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(pos).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    setRefNo(mAdapter.getItemData(pos).getOrderTransactionId(), mAdapter.getItemData(pos).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    getPermission(mAdapter.getItemData(pos).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {
                    // Printing is a chain of steps: fetch the GST value, then the logo, then check
                    // the print window, then confirm again if the order was already printed.
                    CommonUtil.getGST(FragmentFirstOn0.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object arg) {
                            // Any result that is not a String becomes an empty GST value.
                            String gst = arg instanceof String ? (String) arg : "";
                            OrderCard itemData = mAdapter.getItemData(pos);
                            itemData.setGst(gst);
                            CommonUtil.getPrintLogos(FragmentFirstOn0.this, itemData, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object arg) {
                                    itemData.setLogo((String) arg);
                                    // If Config.canPrint rejects the delivery time, only a timeout
                                    // notice is shown and nothing is printed.
                                    if (!Config.canPrint(itemData.getDeliveryTime())) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(itemData.getOrderSn())
                                                .setMessage(R.string.et_order_timeout)
                                                .setCancelable(true)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // An order printed before asks for confirmation and shows
                                        // the current print count. This dialog cannot be dismissed
                                        // by tapping outside it.
                                        if (itemData.getFirstRestaurant().getPrintTimes() > 0) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_title_tips)
                                                    .setMessage(String.format(getActivity().getString(R.string.snt_printmore_real), "" + itemData.getFirstRestaurant().getPrintTimes()))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if ((System.currentTimeMillis() - backTime) > 2000) {
                                                                backTime = System.currentTimeMillis();
                                                                PrintHelper.getInstance().printOrder(getContext(), itemData);
                                                                // Admin prints do not increase the print count.
                                                                if (!Config.isAdminUser()) {
                                                                    updatePrintTimes(pos);
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                        } else {
                                            if ((System.currentTimeMillis() - backTime) > 2000) {
                                                backTime = System.currentTimeMillis();
                                                PrintHelper.getInstance().printOrder(getContext(), itemData);
                                                if (!Config.isAdminUser()) {
                                                    updatePrintTimes(pos);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (view.getId() == R.id.btn_order_getpick) {
                    setRider(mAdapter.getItemData(pos));
                } else if (view.getId() == R.id.tv_not_present) {
                    new XPopup.Builder(getActivity()).isDestroyOnDismiss(true).asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(pos), typeOrderStatus)).show();
                }
            }
        });
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView v, int dx, int dy) {
                if (v != null) {
                    if (v.computeVerticalScrollOffset() > v.computeVerticalScrollExtent()) { //滚动超过一屏时显示回到顶部按钮
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }
                    // Paging needs three things: no request in flight, fewer orders loaded than
                    // allNum, and a connection. For example, with allNum 45 and 20 orders loaded,
                    // reaching the bottom requests page 2.
                    if (!isLoadingPage && mAdapter.getOrderListCount() < allNum && NetUtil.isConnected()) {
                        // Extent plus offset reaches the range only when the bottom edge of the
                        // list is visible.
                        if (v.computeVerticalScrollExtent() + v.computeVerticalScrollOffset() >= v.computeVerticalScrollRange()) {
                            pageNumber += 1;
                            getOrderOn();
                        }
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
        // Admins filter through the radio group with the rider strip hidden. Other users filter
        // through the popup menu.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < group.getChildCount(); i++) { //遍历RadioGroup中的RadioButton
                        //获取RadioGroup中的每个子元素RadioButton的引用
                        RadioButton radioButton = (RadioButton) group.getChildAt(i);
                        if (checkedId == radioButton.getId()) {
                            radioButton.setTextColor(getResources().getColor(R.color.white));
                            // Radio child i selects filters[i], so the group's children must stay
                            // in the same order as filters and be no more than four.
                            mAdapter.setFilterStatus(filters[i]);
                        } else {
                            radioButton.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first child fires the listener above, which applies filter 0 and sets
            // the text colours.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }
        llRiderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });


        // The rider sheet is built once per view and reused for every assignment.
        View view2 = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        riderTitle = view2.findViewById(R.id.rider_title);
        txt_search_rider = view2.findViewById(R.id.txt_search_rider);
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(view2);


        recyclerView.setAdapter(riderAdapter = new RiderAdapter(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        // Five fixed ids go straight to allocateRider with no fee. Any other rider goes through
        // getOrderNo only when the "check_zhui" preference is true.
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData deliveryData) {
                showLoading(getString(R.string.waiting));
                if (deliveryData.getUserId().equals("all")
                        || deliveryData.getUserId().equals("lalaMove")
                        || deliveryData.getUserId().equals("FlashEx")
                        || deliveryData.getUserId().equals("KinShun")
                        || deliveryData.getUserId().equals("milkRun")
                ) {
                    // issetLalamove set the transaction id on the adapter before the sheet was
                    // shown.
                    allocateRider(riderAdapter.getTransactionId(), deliveryData.getUserId(), "");
                } else {
                    if (Prefs.getBoolean("check_zhui", false)) {
                        getOrderNo(riderAdapter.getTransactionId(), deliveryData.getUserId());
                    } else {
                        allocateRider(riderAdapter.getTransactionId(), deliveryData.getUserId(), "");
                    }
                }
            }
        });
        if (!isStart) {
            isStart = true;
        }
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //软键盘搜索键时搜索骑手
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 1522) {
                    hideKeyboard();
                    getRiderList(orderSn);
                }
                return true;
            }
        });
    }

    /**
     * Adds one to the local print count and redraws the row whether the request succeeds, fails or
     * is never sent because there is no connection.
     */
    private void updatePrintTimes(int pos) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes").params("orderTransactionId", mAdapter.getItemData(pos).getOrderTransactionId()).params("restaurantId", Prefs.getString("USER_RESTAURANTID", "")).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement result) {
                    mAdapter.getItemData(pos).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(pos).getFirstRestaurant().getPrintTimes() + 1);
                    mAdapter.notifyItemChanged(pos);
                }

                @Override
                public void onError(String errorInfo) {
                    mAdapter.getItemData(pos).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(pos).getFirstRestaurant().getPrintTimes() + 1);
                    mAdapter.notifyItemChanged(pos);
                }
            });
        } else {
            mAdapter.getItemData(pos).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(pos).getFirstRestaurant().getPrintTimes() + 1);
            mAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Rebuilds the menu titles on every open. The current choice is coloured with the accent
     * colour and the others grey. For example, with choosefit 2 and count {0,3,5,1}, the third
     * item reads with "( 5 )" in the accent colour.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu.getMenu());
        SpannableString sp = new SpannableString(getString(R.string.filter_all));
        sp.setSpan((choosefit == 0) ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp1 = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        sp1.setSpan((choosefit == 1) ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        sp2.setSpan((choosefit == 2) ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp3 = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        sp3.setSpan((choosefit == 3) ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, sp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        popupMenu.getMenu().findItem(R.id.all).setTitle(sp);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(sp1);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(sp2);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(sp3);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.all) {
                    choosefit = 0;
                    // The "all" label carries no count, unlike the other three filters.
                    tvRiderOn.setText(filtxt[choosefit]);
                    mAdapter.setFilterStatus(filters[0]);
                } else if (id == R.id.no_rider) {
                    choosefit = 1;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[1]);
                } else if (id == R.id.has_rider) {
                    choosefit = 2;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[2]);
                } else if (id == R.id.complete) {
                    choosefit = 3;
                    tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                    mAdapter.setFilterStatus(filters[3]);
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refresh();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }


    /**
     * Recounts orders from the loaded list, skipping orders with an empty transaction id and
     * matching each status against filters[1..3]. Statuses 4, 4 and 7 give {0,2,0,1}. The method
     * then reapplies the label and the adapter filter for choosefit.
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard order : mAdapter.getOrderList()) {
            if (VbeUtil.isNullOrEmpty(order.getOrderTransactionId())) {
                continue;
            }
            for (int i = 1; i < filters.length; i++) {
                if (filters[i] == order.getOrderStatus()) {
                    count[i]++;
                }
            }
        }

        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);

    }

    EditText txt_search_rider;

    /**
     * Searches riders by the box text, or by an empty string when the box is blank. On success it
     * fills the sheet and shows it. A null result only removes the loading indicator.
     */
    private void getRiderList(String orderSn) {
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working")
                    .params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString())
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            dismissLoading();
                            if (result != null) {
                                Log.i("rider", result.toString());
                                riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderSn));
                                deliveryData = (List<DeliveryData>) api.json2Bean(result, new TypeToken<List<DeliveryData>>() {
                                }.getType());
                                riderAdapter.setNewData(deliveryData);
                                bottomSheetDialog.show();
                            }

                        }

                        @Override
                        public void onError(String errorInfo) {
                            dismissLoading();
                            showToast(errorInfo);
                        }
                    });
        } else {
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Checks whether the order has already gone to a third party. If either flag is set, the user
     * must confirm before the rider list opens. Otherwise, and when parsing fails or the request
     * errors, the list opens directly with the search box cleared.
     */
    private void issetLalamove(String orderTransactionId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart")
                .params("orderTransactionId", orderTransactionId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        try {
                            ThirdPartBean thirdPartBean = new Gson().fromJson(result, ThirdPartBean.class);
                            // If both flags are true, the second message below overwrites the
                            // first.
                            boolean isDistributedToLalaMove = thirdPartBean.isDistributedToLalaMove() || thirdPartBean.isDistributedToMilkRun();
                            String msg = "";
                            if (thirdPartBean.isDistributedToLalaMove()) {
                                msg = getActivity().getString(R.string.ttz_rider_Lalamove);
                            }
                            if (thirdPartBean.isDistributedToMilkRun()) {
                                msg = getActivity().getString(R.string.ttz_rider_milkRun);
                            }
                            if (isDistributedToLalaMove) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.dialog_title_tips)
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.continue_assign, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showLoading(getString(R.string.waiting));
                                                riderAdapter.setTransactionId(orderTransactionId);
                                                txt_search_rider.setText("");
                                                getRiderList(orderSn);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } else {
                                showLoading(getString(R.string.waiting));
                                riderAdapter.setTransactionId(orderTransactionId);
                                txt_search_rider.setText("");
                                getRiderList(orderSn);
                            }
                        } catch (Exception e) {
                            showLoading(getString(R.string.waiting));
                            riderAdapter.setTransactionId(orderTransactionId);
                            txt_search_rider.setText("");
                            getRiderList(orderSn);
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        dismissLoading();
                        // The indicator is dismissed and then shown again, because getRiderList
                        // dismisses it when it returns.
                        showLoading(getString(R.string.waiting));
                        riderAdapter.setTransactionId(orderTransactionId);
                        txt_search_rider.setText("");
                        getRiderList(orderSn);
                    }
                });
    }

    /**
     * Looks up the rider's not-yet-reached orders. A non-empty array opens a fee dialog titled
     * with that count. An empty array or a null result assigns directly with no fee. A request
     * error assigns nothing.
     */
    private void getOrderNo(String orderTransactionId, String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached")
                .params("userId", userId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        if (result != null) {
                            if (result.getAsJsonArray().size() > 0) {
                                LinearLayout linear = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                linear.setLayoutParams(lp);
                                linear.setOrientation(LinearLayout.HORIZONTAL);
                                // Padding is given in dp and converted to pixels for the current
                                // display.
                                linear.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));
                                TextView textView = new TextView(getActivity());
                                textView.setTextColor(Color.BLACK);
                                textView.setTextSize(17);
                                textView.setText(Config.currency + ":");
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                EditText et = new EditText(getActivity());
                                et.setHint(R.string.delivery_fee);
                                et.setTextSize(17);
                                et.setText(deliveryFeeAll);
                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                linear.addView(textView, params);
                                linear.addView(et, params1);
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(String.format(getString(R.string.ttz_rider_money), result.getAsJsonArray().size()))
                                        .setView(linear)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // An empty fee field sends an empty fee, the same as
                                                // assigning directly.
                                                if (VbeUtil.isNullOrEmpty(et.getText().toString())) {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderTransactionId, userId, "");
                                                } else {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderTransactionId, userId, et.getText().toString());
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
                    public void onError(String errorInfo) {
                        dismissLoading();
                        showToast(errorInfo);
                    }
                });
    }

    /**
     * Only a response object whose "success" field equals 1 counts as success. The fee is cleared
     * and the sheet hidden whatever the outcome.
     */
    private void allocateRider(String orderTransactionId, String userId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute")
                .params("orderTransactionId", orderTransactionId)
                .params("userId", userId)
                .params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        if (result != null) {
                            JsonObject jsonObject = result.getAsJsonObject();
                            // A missing field, or any value other than 1, is treated as a failure.
                            if (jsonObject.has("success") && jsonObject.get("success").getAsInt() == 1) {
                                showToast("success");
                                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                            } else {
                                showToast("分配失败");
                            }
                        } else {
                            showToast("分配失败");
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        showToast(errorInfo);
                    }
                });
    }

    /**
     * An empty entry shows a toast and sends nothing. A filled entry posts the new reference
     * number for the order.
     */
    private void setRefNo(String orderTransactionId, String orderSn) {
        final DialogEditView view = new DialogEditView(getActivity());
        view.setHint("LaLaMove RefNo");

        VbeUtil.showEditDialog(getContext(), "给" + orderSn + "更新RefNo", view, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (VbeUtil.isNullOrEmpty(view.getText())) {
                    VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                } else {
                    showLoading(getString(R.string.loading));
                    api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update")
                            .params("orderTransactionId", orderTransactionId)
                            .params("lalaMoveRefNo", view.getText())
                            .setToken()
                            .callback(new VbeApi.VbeCallback() {
                                @Override
                                public void onSuccess(JsonElement result) {
                                    dismissLoading();
                                    showToast("更新成功");
                                }

                                @Override
                                public void onError(String errorInfo) {
                                    dismissLoading();
                                    showToast("更新失败");
                                }
                            });
                }

            }
        });
    }

    /**
     * Resetting allNum to 0 also blocks scroll paging until the page-1 response sets a new total.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            allNum = 0;
            getOrderOn();
        }
    }

    /**
     * Sends nothing while offline or before rowReceiving exists, and shows no message in either
     * case. A successful response replaces the list for page 1 and appends for later pages.
     */
    private void getOrderOn() {
        if (NetUtil.isConnected()) {
            if (rowReceiving != null) {
                rowReceiving.setVisibility(View.VISIBLE);
                isLoadingPage = true;
                api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("orderStatus", "")
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber)
                        .setToken()
                        .callback(new VbeApi.VbeCallback() {
                            @Override
                            public void onSuccess(JsonElement result) {
                                isLoadingPage = false;
                                if (result != null) {
                                    MyLog.longLog("tag", "订单管理 进行中 全部:" + result.toString());
                                    OnOderBean mOnOderBean = api.json2Bean(result, OnOderBean.class);
                                    // Integer.valueOf throws if the count string is not numeric.
                                    allNum = Integer.valueOf(mOnOderBean.getAllCount());
                                    List<OrderCard> mlist = mOnOderBean.getOrderList();
                                    // Broadcasts the whole response as JSON so listeners on the
                                    // same tab can update their page counts.
                                    EventBus.getDefault().post(new EventMessage(new Gson().toJson(mOnOderBean), EventMessage.onToPageCount, timeTabType));
                                    // A null order list leaves the adapter unchanged but still
                                    // hides the progress row.
                                    if (mlist != null) {
                                        if (pageNumber == 1) {
                                            mAdapter.setOrderList(mlist);
                                        } else {
                                            mAdapter.addOrderList(mlist);
                                        }
                                    }
                                    rowReceiving.setVisibility(View.GONE);
                                } else {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(String errorInfo) {
                                // Steps back after a failed later page so the next scroll requests
                                // the same page again.
                                if (pageNumber > 1) {
                                    pageNumber--;
                                }
                                // An error text containing "Access" triggers an automatic login.
                                // If that login fails, the login screen opens.
                                if (errorInfo != null && errorInfo.contains("Access")) {
                                    new VbeLogin(new VbeLogin.OnLoginListener() {
                                        @Override
                                        public void onSuccess() {
                                            VbeLogin.setRMB(getActivity());
                                        }

                                        @Override
                                        public void onError(String errorInfo) {
                                            VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                        }
                                    }).autoLogin();
                                }
                                isLoadingPage = false;
                                if (rowReceiving != null) {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }


    private void getPermission(String phone) {
        TargetSDKUtil.getPermission(getActivity(), phone);
    }

    /**
     * After this runs, refresh does nothing until initView sets isStart again. Exceptions from
     * clearing the adapter are ignored.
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
        // Dismissed here so the sheet's window does not outlive the fragment's view.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistered here rather than in onDestroyView, matching the guarded registration in
        // onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//解除订阅
        }
        release();
        super.onDestroy();

    }

    /**
     * Any tab value other than "today" or "tomorrow", including an empty one, reads the future
     * count.
     */
    private int getaccNum() {
        if (timeTabType.equals("today")) {
            return Config.getOrderCounts().getToday_acceptedListSize();
        } else if (timeTabType.equals("tomorrow")) {
            return Config.getOrderCounts().getTomorrow_acceptedListSize();
        } else {
            return Config.getOrderCounts().getFuture_acceptedListSize();
        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state rather than always hiding it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);        //隐藏键盘
    }


    /**
     * Runs on the main thread. The payload is read from EventMessage's static message and extra
     * fields, not from the instance passed in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage eventMessage) {
        if (eventMessage.type == EventMessage.toOnCHange) {
            if ("refresh".equals(EventMessage.message)) {
                // The reload is delayed by 1000 ms before refresh runs.
                VbeUtil.runDelayed(this::refresh, 1000);
            } else if ("release".equals(EventMessage.message)) {
                release();
            }
        } else if (eventMessage.type == EventMessage.refreshRider) {
            // Every instance whose tab matches reloads, including the one that posted the event.
            if (EventMessage.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (eventMessage.type == EventMessage.refreshOrder) {
            // Matched against the order status type rather than the time tab.
            if (EventMessage.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }
    }
}
