/*
 * Shows one time tab's page of processed orders, requested with a fixed orderStatus of 6, and lets
 * staff call contacts, print orders, assign riders, enter a LaLaMove RefNo and filter the list by
 * rider state. Loading runs from onLazyInitView or an EventBus message through refresh into
 * getOrderOn, and the scroll listener fetches further pages. Rider assignment runs from the rider
 * button through issetLalamove, getRiderList and the bottom sheet, then through getOrderNo or
 * straight to allocateRider. A successful assignment posts refreshRider, and each instance on the
 * same timeTabType reloads. pageNumber, allNum, isStart, orderSn and deliveryFeeAll are shared
 * across these callbacks, and refresh does nothing until initView has set isStart.
 */
package com.lanlator.restaurant.ui.fragment.order;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.lanlator.restaurant.view.MyDividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
 * Order list for one time tab (timeTabType) and one status group (typeOrderStatus), kept current
 * by EventBus messages that carry these two values.
 */
public class FragmentFirstOn2 extends BaseFragment {

    private RecyclerView recy;
    private LinearLayout llRider;
    private TextView tvRiderOn;
    private LinearLayout llRiderRight;
    private RadioGroup rgFilter;
    private FloatingActionButton fabTop;
    private InOrderAdapter mAdapter;
    private TableRow rowReceiving;
    private VbeApi api;
    private RiderAdapter riderAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private TextView riderTitle;
    EditText txt_search_rider;
    /**
     * Time in milliseconds of the last accepted print tap; a second print within 2000 ms of it is
     * dropped.
     */
    long backTime = 0;

    /**
     * Sent as the timeTabType query parameter. It is also compared with the extra of refreshRider
     * events, and the event posted after a rider change carries it.
     */
    public String timeTabType = "";
    /**
     * Compared with the extra of refreshOrder events and handed to ChangeReservationStatusXpop; it
     * is not sent to the order list query.
     */
    public String typeOrderStatus = "";
    /**
     * Total reported by the server through getHaveDriverCount; the scroll listener stops paging
     * once the adapter holds this many orders. refresh resets it to 0.
     */
    int allNum = 0;

    /**
     * Labels for the rider filter, index for index with filters and count: all, no rider, rider,
     * picked.
     */
    private String[] filtxt;
    /**
     * Delivery fee of the order whose rider button was tapped last; getOrderNo prefills the fee
     * dialog with it, and allocateRider clears it after either outcome.
     */
    String deliveryFeeAll = "";

    /**
     * Status value handed to mAdapter.setFilterStatus for each filter index; index 0 is the all
     * choice.
     */
    private int[] filters = new int[]{0, 4, 6, 7};
    /**
     * Per filter index, the number of loaded orders whose status equals filters[i]; showCount
     * never fills index 0, so it stays 0.
     */
    private int[] count = new int[]{0, 0, 0, 0};
    /**
     * One-based page requested by getOrderOn; the error path steps it back so the failed page is
     * requested again.
     */
    private int pageNumber = 1;
    /**
     * Gate for refresh: initView sets it and release clears it, so no loading happens before a
     * view exists or after a release.
     */
    private boolean isStart = false;
    /**
     * Order number of the item clicked last, whatever the tapped child; the rider search box
     * reuses it when it queries again.
     */
    String orderSn = "";
    List<DeliveryData> deliveryData;
    /**
     * Index into filtxt, filters and count for the rider filter currently chosen; it starts on the
     * no-rider choice.
     */
    int choosefit = 1;

    public FragmentFirstOn2() {
    }

    /**
     * Gives only the time tab; typeOrderStatus stays empty, so refreshOrder events whose extra is
     * a real status never match this instance.
     */
    public FragmentFirstOn2(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    public FragmentFirstOn2(String timeTabType, String typeOrderStatus) {
        this.timeTabType = timeTabType;
        this.typeOrderStatus = typeOrderStatus;
    }

    public static FragmentFirstOn2 newInstance(String timeTabType, String typeOrderStatus) {
        Bundle args = new Bundle();
        args.putString("tabName", timeTabType);
        args.putString("tabType", typeOrderStatus);
        // onCreate restores both values from the Bundle when the fragment is rebuilt through the
        // no-arg constructor; event matching in onGetMessage uses those values.
        FragmentFirstOn2 fragment = new FragmentFirstOn2(timeTabType, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The constructor value is the fallback, so a key missing from the Bundle keeps the
            // field as it was.
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_on, container, false);
        // The check avoids a second registration when onCreateView runs again on the same
        // instance; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        api = new VbeApi(Config.getServerUrl());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Posts a JSON pick-up request for the order, with the first restaurant's id and the number of
     * restaurants in the order. Any successful response counts as success: the body is not
     * inspected, and a refreshRider event for this tab reloads the list.
     */
    private void setRider(OrderCard data) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        params.put("userId", null);
        params.put("orderSn", data.getOrderSn());
        params.put("orderTransactionId", data.getOrderTransactionId());
        params.put("restaurantId", data.getFirstRestaurant().getRestaurantId());
        params.put("restaurantCount", data.getOrderRestaurantList().size());
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3").upJson(new Gson().toJson(params)).callback(new VbeApi.VbeCallback() {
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
     * Binds the views, wires every click and scroll handler, builds the rider bottom sheet once
     * for this view, and finally sets isStart so that refresh is allowed to load.
     */
    private void initView(View view) {
        llRider = view.findViewById(R.id.ll_rider);
        llRiderRight = view.findViewById(R.id.ll_rider_right);
        tvRiderOn = view.findViewById(R.id.tv_rider_on);
        rgFilter = (RadioGroup) view.findViewById(R.id.rgFilter);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        fabTop = (FloatingActionButton) view.findViewById(R.id.fabTop);
        rowReceiving = view.findViewById(R.id.row_receiving);
        // Filled in the same order as filters and count, because showCount and the popup menu
        // index all three with choosefit.
        filtxt = new String[]{getString(R.string.filter_all), getString(R.string.filter_rider_no), getString(R.string.filter_rider), getString(R.string.filter_picked)};
        mAdapter = new InOrderAdapter(getActivity());

        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        recy.setHasFixedSize(true);
        // The empty view is inflated against the RecyclerView's parent only for layout parameters
        // and is not attached there.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));

        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stored before the branch, so every tap on an item, not only the rider button,
                // sets the order that a later rider search refers to.
                orderSn = mAdapter.getItemData(position).getOrderSn();
                if (view.getId() == R.id.tv_phone) {
                    // Each phone branch first passes restaurant and customer details to
                    // VbeLogin.goPhone, then dials through getPermission.
                    Map<String, String> params = new ArrayMap<>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    // For non-admin users with Config.is_vn set, this button dials a fixed number
                    // instead of the customer's mobile.
                    if (!Config.isAdminUser() && Config.is_vn) {
                        getPermission("02422424006");
                    } else {
                        getPermission(mAdapter.getItemData(position).getMobile());
                    }
                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    // Reservation rows use the reservation person's name instead of the consignee,
                    // still with the order's mobile.
                    params.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.tv_rider) {
                    // Loading stays on while issetLalamove checks for third-party delivery; its
                    // callbacks dismiss it or hand it on to getRiderList.
                    showLoading(getString(R.string.waiting));
                    // Saved so that the fee dialog in getOrderNo can offer the order's current fee
                    // as a default.
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {
                    // Printing is chained: the GST value is fetched first and stored on the order,
                    // then the logos are fetched, and only then is the delivery time checked with
                    // Config.canPrint.
                    CommonUtil.getGST(FragmentFirstOn2.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object object) {
                            // A callback value that is not a String, null included, becomes an
                            // empty GST.
                            String gst = object instanceof String ? (String) object : "";
                            OrderCard data = mAdapter.getItemData(position);
                            data.setGst(gst);
                            CommonUtil.getPrintLogos(FragmentFirstOn2.this, data, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object object) {
                                    data.setLogo((String) object);
                                    if (Config.canPrint(data.getDeliveryTime())) {
                                        // An order printed before needs confirmation, and the
                                        // dialog shows how often it was printed; a first print
                                        // goes out directly.
                                        if (data.getFirstRestaurant().getPrintTimes() > 0) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_title_tips)
                                                    .setMessage(String.format(getActivity().getString(R.string.snt_printmore_real), data.getFirstRestaurant().getPrintTimes() + ""))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Debounce: if the last print was at t=10000 ms, a
                                                            // tap at t=11500 (1500 ms later) is ignored and one
                                                            // at t=12100 prints and resets backTime.
                                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                                backTime = System.currentTimeMillis();
                                                                PrintHelper.getInstance().printOrder(getContext(), data);
                                                                // Only non-admin prints raise the stored print
                                                                // count.
                                                                if (!Config.isAdminUser()) {
                                                                    updatePrintTimes(position);
                                                                }
                                                            }
                                                        }
                                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                        } else {
                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                backTime = System.currentTimeMillis();
                                                PrintHelper.getInstance().printOrder(getContext(), data);
                                                if (!Config.isAdminUser()) {
                                                    updatePrintTimes(position);
                                                }
                                            }
                                        }
                                    } else {
                                        // Orders outside the window allowed by Config.canPrint
                                        // only get a timeout notice titled with the order number.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(data.getOrderSn())
                                                .setMessage(R.string.et_order_timeout)
                                                .setCancelable(true)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    });
                } else if (view.getId() == R.id.btn_order_getpick) {
                    setRider(mAdapter.getItemData(position));
                } else if (view.getId() == R.id.tv_not_present) {
                    // The popup is created anew for each tap and released when dismissed; it
                    // receives the order and this fragment's typeOrderStatus.
                    new XPopup.Builder(getActivity()).isDestroyOnDismiss(true).asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(position), typeOrderStatus)).show();
                }
            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The jump-to-top button appears once the list is scrolled by more than one
                    // visible height, for example with an offset of 1200 px against an extent of
                    // 1000 px.
                    if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }
                    // Loads the next page only when fewer orders are loaded than allNum, no
                    // request is running (getOrderOn shows rowReceiving while one runs), the
                    // device is online, and the bottom is reached. With a range of 3000, an extent
                    // of 1000 and an offset of 2000, 1000 + 2000 >= 3000, so page 2 is requested.
                    if (mAdapter.getOrderListCount() < allNum && rowReceiving.getVisibility() != View.VISIBLE && NetUtil.isConnected() && (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())) {
                        pageNumber = pageNumber + 1;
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

        // Admins get the radio group filter instead of the rider popup; child i of the group maps
        // to filters[i], so the group holds at most four buttons.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) group.getChildAt(i);
                        if (checkedId == rb.getId()) {
                            rb.setTextColor(getResources().getColor(R.color.white));
                            mAdapter.setFilterStatus(filters[i]);
                        } else {
                            rb.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first button fires the listener at once, which applies filters[0] and
            // sets all button colours before any data arrives.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }

        llRiderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // The rider picker is built once per view and reused for every order; only the transaction
        // id and the data in riderAdapter change between uses.
        final View parent = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        riderTitle = (TextView) parent.findViewById(R.id.rider_title);
        txt_search_rider = parent.findViewById(R.id.txt_search_rider);

        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(parent);
        recyclerView.setAdapter(riderAdapter = new RiderAdapter(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData data) {
                showLoading(getString(R.string.waiting));
                // These ids stand for a choice that is not a single rider, and they are allocated
                // at once with an empty fee.
                if (data.getUserId().equals("all") || data.getUserId().equals("lalaMove") || data.getUserId().equals("FlashEx") ||
                        data.getUserId().equals("KinShun") || data.getUserId().equals("milkRun")) {
                    allocateRider(riderAdapter.getTransactionId(), data.getUserId(), "");
                } else {
                    // 询问配送费
                    if (Prefs.getBoolean("check_zhui", false)) {
                        getOrderNo(riderAdapter.getTransactionId(), data.getUserId());
                    } else {
                        allocateRider(riderAdapter.getTransactionId(), data.getUserId(), "");
                    }
                }
            }
        });
        // From here on refresh may load; release sets the flag back to false.
        if (!isStart) {
            isStart = true;
        }

        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action 3 is IME_ACTION_SEARCH, and 1522 is also accepted. The search reuses
                // orderSn from the last item tap, and returning true consumes every editor action,
                // including the ones ignored here.
                if (actionId == 3 || actionId == 1522) {
                    hideKeyboard();
                    getRiderList(orderSn);
                }
                return true;
            }
        });
    }

    /**
     * Reports a print to the server, then raises the cached print count by one and redraws the
     * row. This happens on success, on error and when offline alike, so the next print asks for
     * confirmation whatever the server did.
     */
    private void updatePrintTimes(int position) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", mAdapter.getItemData(position).getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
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
     * Builds the rider filter menu each time it opens, so the counts and highlight reflect the
     * current count array and choosefit. The chosen entry is drawn in the accent colour and the
     * rest in grey.
     */
    private void showPopupMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu.getMenu());

        // 创建带颜色的标题
        SpannableString allTitle = new SpannableString(getString(R.string.filter_all));
        allTitle.setSpan(choosefit == 0 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, allTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Counts are shown as "label( n )", for example "No rider( 3 )"; the all entry carries no
        // count.
        SpannableString no_riderTitle = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        no_riderTitle.setSpan(choosefit == 1 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, no_riderTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString riderTitle = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        riderTitle.setSpan(choosefit == 2 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, riderTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString completeTitle = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        completeTitle.setSpan(choosefit == 3 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, completeTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        popupMenu.getMenu().findItem(R.id.all).setTitle(allTitle);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(no_riderTitle);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(riderTitle);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(completeTitle);

        // 设置菜单项的点击监听器
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 处理菜单项的点击事件
                int id = item.getItemId();
                // Each choice updates choosefit, the label beside the menu and the adapter filter.
                // The all choice drops the count from the label, matching showCount.
                if (id == R.id.all) {
                    // 处理选项1的点击事件
                    choosefit = 0;
                    tvRiderOn.setText(filtxt[choosefit]);
                    mAdapter.setFilterStatus(filters[0]);
                } else if (id == R.id.no_rider) {
                    // 处理选项2的点击事件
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
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        // 设置菜单消失时的监听器（可选）
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // 处理菜单消失时的事件（可选）
            }
        });

        // 显示PopupMenu
        popupMenu.show();
    }

    /**
     * Loads the first page here; refresh returns without loading unless initView has already set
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
     * Recounts the loaded orders per filter, skipping entries without a transaction id, then
     * refreshes the label and reapplies the current filter. Statuses 4, 4, 6 and 7 give count {0,
     * 2, 1, 1}, and with choosefit 1 the label reads "No rider( 2 )".
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard datum : mAdapter.getOrderList()) {
            if (!VbeUtil.isNullOrEmpty(datum.getOrderTransactionId())) {
                // Starts at 1 because index 0 is the all choice and has no status of its own to
                // count.
                for (int i = 1; i < filters.length; i++) {
                    if (filters[i] == datum.getOrderStatus()) {
                        count[i]++;
                    }
                }
            }
        }
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    /**
     * Fetches riders currently working, filtered by the search box (an empty box sends an empty
     * string), and opens the sheet titled with the given order number. A null response dismisses
     * loading and leaves the sheet closed.
     */
    private void getRiderList(String orderNO) {
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working").params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString()).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    dismissLoading();
                    if (data != null) {
                        Log.i("rider", data.toString());
                        riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderNO));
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
     * 检查是否分配第三方
     *
     * @param orderTransactionId
     */
    private void issetLalamove(String orderTransactionId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart").params("orderTransactionId", orderTransactionId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                try {
                    ThirdPartBean thirdPartBean = new Gson().fromJson(data, ThirdPartBean.class);
                    boolean isDistributed = (thirdPartBean.isDistributedToLalaMove() || thirdPartBean.isDistributedToMilkRun());
                    String message = "";
                    // When both flags are set, the MilkRun message replaces the LaLaMove one
                    // because it is assigned second.
                    if (thirdPartBean.isDistributedToLalaMove()) {
                        message = getActivity().getString(R.string.ttz_rider_Lalamove);
                    }
                    if (thirdPartBean.isDistributedToMilkRun()) {
                        message = getActivity().getString(R.string.ttz_rider_milkRun);
                    }
                    if (isDistributed) {
                        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_tips)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.continue_assign, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading(getString(R.string.waiting));
                                        // The adapter keeps the transaction id so onAllocate can
                                        // send it with the chosen rider; the search box is cleared
                                        // so the full list loads.
                                        riderAdapter.setTransactionId(orderTransactionId);
                                        txt_search_rider.setText("");
                                        getRiderList(orderSn);
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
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
            public void onError(String msg) {
                dismissLoading();
                // Loading is dismissed and then shown again so that one indicator stays up until
                // getRiderList finishes.
                showLoading(getString(R.string.waiting));
                riderAdapter.setTransactionId(orderTransactionId);
                txt_search_rider.setText("");
                getRiderList(orderSn);
            }
        });
    }

    /**
     * 获取未完成的订单
     */
    private void getOrderNo(String orderTransactionId, String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached").params("userId", userId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                if (data == null) {
                    showLoading(getString(R.string.waiting));
                    allocateRider(orderTransactionId, userId, "");
                    return;
                }
                JsonArray array = data.getAsJsonArray();
                if (array.size() > 0) {
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Padding of 30, 20, 30 and 10 dp, converted to pixels with Utils.dip2px for
                    // the screen density.
                    linearLayout.setPadding(Utils.dip2px(getActivity(), 30f), Utils.dip2px(getActivity(), 20f), Utils.dip2px(getActivity(), 30f), Utils.dip2px(getActivity(), 10f));

                    TextView textView = new TextView(getActivity());
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(17f);
                    textView.setText(Config.currency + ":");

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    EditText editMoney = new EditText(getActivity());
                    editMoney.setHint(R.string.delivery_fee);
                    editMoney.setTextSize(17f);

                    editMoney.setText(deliveryFeeAll);
                    RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(-1, -2);
                    linearLayout.addView(textView, params);
                    linearLayout.addView(editMoney, editParams);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(String.format(getString(R.string.ttz_rider_money), array.size())).setView(linearLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty field sends an empty fee, the same as skipping the dialog;
                            // any text is sent as typed.
                            if (VbeUtil.isNullOrEmpty(editMoney.getText().toString())) {
                                showLoading(getString(R.string.waiting));
                                allocateRider(orderTransactionId, userId, "");
                            } else {
                                showLoading(getString(R.string.waiting));
                                allocateRider(orderTransactionId, userId, editMoney.getText().toString());
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null);
                    builder.show();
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
     * Reassigns the order to the given rider or provider, with an optional fee. The response
     * counts as success only when it holds "success" equal to 1; then refreshRider reloads every
     * instance on this time tab. Both outcomes clear deliveryFeeAll and hide the sheet.
     */
    private void allocateRider(String orderId, String deliveryManUserId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute").params("orderTransactionId", orderId).params("userId", deliveryManUserId).params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                deliveryFeeAll = "";
                bottomSheetDialog.hide();
                if (data != null) {
                    JsonObject object = data.getAsJsonObject();
                    if (object.has("success") && object.get("success").getAsInt() == 1) {
                        showToast("success");
                        EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                        return;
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

    /**
     * Asks for a LaLaMove reference number for the order; an empty entry shows a prompt and sends
     * nothing.
     */
    private void setRefNo(String orderId, String orderSn) {
        DialogEditView editView = new DialogEditView(getActivity());
        editView.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(getContext(), "给" + orderSn + "更新RefNo", editView, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (VbeUtil.isNullOrEmpty(editView.getText())) {
                    VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                    return;
                }
                showLoading(getString(R.string.loading));
                api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update").params("orderTransactionId", orderId).params("lalaMoveRefNo", editView.getText()).setToken().callback(new VbeApi.VbeCallback() {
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
     * Restarts paging from page 1 and clears allNum, so getOrderOn replaces the list instead of
     * appending to it.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            allNum = 0;
            getOrderOn();
        }
    }

    /**
     * Requests one page of processed orders for this tab. While the request runs, rowReceiving is
     * visible, and the scroll listener reads that as a request in flight. Nothing is sent when
     * offline or before initView has bound rowReceiving.
     */
    private void getOrderOn() {
        if (NetUtil.isConnected() && rowReceiving != null) {
            rowReceiving.setVisibility(View.VISIBLE);
            api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("timeTabType", timeTabType)
                    .params("orderStatus", "6")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("pageNumber", pageNumber)
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            if (data != null) {
                                OnOderBean onOderBean = api.json2Bean(data, OnOderBean.class);
                                // allNum comes from the server's driver count, not from the number
                                // of rows on this page, and the scroll listener compares the
                                // loaded total against it.
                                allNum = Integer.valueOf(onOderBean.getHaveDriverCount());
                                List<OrderCard> temp = onOderBean.getOrderList();
                                // The whole response is posted again as JSON under onToPageCount
                                // with this tab's type, for subscribers that show totals.
                                EventBus.getDefault().post(new EventMessage(new Gson().toJson(onOderBean), EventMessage.onToPageCount, timeTabType));

                                // A null order list leaves the current rows untouched; page 1
                                // replaces the rows and later pages append.
                                if (temp != null) {
                                    if (pageNumber == 1) {
                                        mAdapter.setOrderList(temp);
                                    } else {
                                        mAdapter.addOrderList(temp);
                                    }
                                }
                                rowReceiving.setVisibility(View.GONE);
                            } else {
                                rowReceiving.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Steps the page back so the next scroll to the bottom requests the
                            // same page again; page 1 is never decremented.
                            if (pageNumber > 1) {
                                pageNumber--;
                            }
                            // An error message containing "Access" starts an automatic login; if
                            // that fails, the login screen opens.
                            if (msg != null && msg.contains("Access")) {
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
                            // Checked again because the view may be gone by the time the error
                            // arrives.
                            if (rowReceiving != null) {
                                rowReceiving.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * 获取允许打电话的权限
     */
    private void getPermission(String phone) {
        TargetSDKUtil.getPermission(getActivity(), phone);
    }


    /**
     * Resets paging and blocks refresh until initView runs again. When no view was ever created,
     * mAdapter is null and the clear throws, which is swallowed here.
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
        // The sheet belongs to this view's layout, so it is closed before the view goes away;
        // initView builds a new one for the next view.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering before release stops any later message from calling refresh or release on
        // a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    /**
     * Reads the accepted-order count for this tab from Config: "today", "tomorrow", or the future
     * count for any other value.
     */
    private int getaccNum() {
        if (timeTabType.equals("today")) {
            return Config.getOrderCounts().getToday_acceptedListSize();
        } else if (timeTabType.equals("tomorrow")) {
            return Config.getOrderCounts().getTomorrow_acceptedListSize();
        }
        return Config.getOrderCounts().getFuture_acceptedListSize();
    }

    public void hideKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so this hides the keyboard only if it is
        // showing.
        inputmanger.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on the main thread because every branch touches views or the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == EventMessage.toOnCHange) {
            if ("refresh".equals(event.message)) {
                // The refresh is delayed by 1000 ms; a release that arrives first clears isStart,
                // and the delayed refresh then does nothing.
                VbeUtil.runDelayed(this::refresh, 1000);
            } else if ("release".equals(event.message)) {
                release();
            }
        } else if (event.type == EventMessage.refreshRider) {
            // Only instances on the same time tab reload; events from setRider and allocateRider
            // carry their own timeTabType.
            if (event.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (event.type == EventMessage.refreshOrder) {
            // Matched on typeOrderStatus instead, so an order change reloads every instance of
            // that status group whatever its time tab.
            if (event.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }
    }
}
