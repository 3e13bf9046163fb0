/*
 * Shows one time tab's self-pickup orders as a paged list, and lets staff call customers, print an
 * order, flag a reservation's status and assign a delivery rider. refresh() resets paging and
 * calls getOrderOn(), which fills InOrderAdapter with page 1 or appends later pages as the user
 * scrolls to the bottom. Rider assignment runs as a chain: a card's rider button calls
 * issetLalamove(), then getRiderList(), which opens a bottom sheet; picking a rider leads to
 * allocateRider(), sometimes through the fee prompt in getOrderNo(). A successful assignment or
 * pickup posts a refreshRider event, and onGetMessage() reloads the list when the event's tab
 * matches. The order of calls depends on shared fields: isStart gates refresh, orderSn and
 * deliveryFeeAll carry data between steps, and pageNumber and allNum drive paging.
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
 * Order-list fragment for one time tab. Its state is kept in plain fields that the click, scroll,
 * network and event callbacks share.
 */
public class FragmentFirstOn4 extends BaseFragment {
    private RecyclerView recy;
    private FloatingActionButton fabTop;
    /**
     * Time in milliseconds of the last print. Both print paths use it as a 2-second debounce.
     */
    long backTime = 0L;
    private TableRow rowReceiving;
    /**
     * Total order count reported by the server. The scroll listener loads another page only while
     * the adapter holds fewer orders than this.
     */
    int allNum = 0;
    /**
     * timeTabType selects the server's time tab and filters refreshRider events. typeOrderStatus
     * filters refreshOrder events and is passed to the reservation-status popup.
     */
    public String timeTabType = "", typeOrderStatus = "";
    private BottomSheetDialog bottomSheetDialog;
    private RiderAdapter riderAdapter;
    private VbeApi api;
    private TextView riderTitle;
    private String[] filtxt;
    /**
     * Delivery fee of the card whose rider button was last tapped. It prefills the fee box in
     * getOrderNo() and is cleared after every allocateRider() response.
     */
    String deliveryFeeAll = "";
    private RadioGroup rgFilter;
    private LinearLayout llRider;
    /**
     * Status codes that run in parallel with filtxt, count, the radio buttons and the popup-menu
     * items. Index 0 (code 0) means "all".
     */
    private int[] filters = {0, 4, 6, 7};
    private LinearLayout llRiderRight;
    private TextView tvRiderOn;
    /**
     * Per-filter order counts, rebuilt by showCount(). Index 0 is never counted because the "all"
     * label shows no number.
     */
    private int[] count = {0, 0, 0, 0};
    /**
     * 1-based page sent to the server. It is reset to 1 by refresh() and release(), and moved back
     * by one when a later page fails.
     */
    private int pageNumber = 1;
    /**
     * Set in initView() and cleared in release(). refresh() does nothing while it is false, so no
     * load happens before the views exist or after release.
     */
    private boolean isStart = false;
    EditText txt_search_rider;
    /**
     * Order number of the card clicked most recently. It is set before the click is dispatched, so
     * a keyboard search in the rider sheet later titles the sheet with this order.
     */
    String orderSn = "";
    /**
     * Index of the selected popup filter, 0 to 3, used for filtxt, count and filters. It starts at
     * 1, so the "no rider" entry is the one highlighted at first.
     */
    int choosefit = 1;
    private InOrderAdapter mAdapter;
    /**
     * Last rider list returned by getRiderList(), handed to riderAdapter.
     */
    List<DeliveryData> deliveryData;

    /**
     * No-arg constructor for the system to use when it recreates the fragment. In that case the
     * values come back from the arguments in onCreate().
     */
    public FragmentFirstOn4() {

    }

    public FragmentFirstOn4(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    public FragmentFirstOn4(String timeTabType, String typeOrderStatus) {
        this.timeTabType = timeTabType;
        this.typeOrderStatus = typeOrderStatus;
    }

    /**
     * Puts both values into the arguments as well as the fields, so a fragment the system rebuilds
     * with the no-arg constructor gets its tab and status back in onCreate().
     */
    public static FragmentFirstOn4 newInstance(String timeTabType, String typeOrderStatus) {
        Bundle args = new Bundle();
        args.putString("tabName", timeTabType);
        args.putString("tabType", typeOrderStatus);
        FragmentFirstOn4 fragment = new FragmentFirstOn4(timeTabType, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over the values set by the constructor. When a key is missing, the current
        // field value is kept as the default.
        Bundle args = getArguments();
        if (args != null) {
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_on, container, false);
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new VbeApi for the configured server URL is made each time the view is created. Every
        // request in this fragment goes through it.
        api = new VbeApi(Config.getServerUrl());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Asks the server to pick up the dish for this card. It sends the order IDs, the first
     * restaurant's ID, the number of restaurants on the order and the saved access token as a JSON
     * body.
     */
    private void setRider(OrderCard orderCard) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        params.put("userId", null);
        params.put("orderSn", orderCard.getOrderSn());
        params.put("orderTransactionId", orderCard.getOrderTransactionId());
        params.put("restaurantId", orderCard.getFirstRestaurant().getRestaurantId());
        params.put("restaurantCount", orderCard.getOrderRestaurantList().size());
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        // The success callback does not inspect the response body. Any onSuccess counts as done
        // and triggers the refreshRider broadcast.
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3").upJson(new Gson().toJson(params)).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                showToast("success");
                // Posting refreshRider with this tab makes onGetMessage() in every registered
                // fragment for the same tab, this one included, reload its list.
                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
            }

            @Override
            public void onError(String message) {
                showToast(message);
                dismissLoading();
            }
        });
    }

    private void initView(View view) {
        llRider = view.findViewById(R.id.ll_rider);
        llRiderRight = view.findViewById(R.id.ll_rider_right);
        tvRiderOn = view.findViewById(R.id.tv_rider_on);
        rgFilter = view.findViewById(R.id.rgFilter);
        recy = view.findViewById(R.id.recy);
        fabTop = view.findViewById(R.id.fabTop);
        rowReceiving = view.findViewById(R.id.row_receiving);
        // Labels by filter index, parallel to filters. Indexes 1 to 3 get a "( n )" count appended
        // elsewhere.
        filtxt = new String[]{
                getString(R.string.filter_all),
                getString(R.string.filter_rider_no),
                getString(R.string.filter_rider),
                getString(R.string.filter_picked)
        };
        mAdapter = new InOrderAdapter(getActivity());
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(layoutManager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        recy.setHasFixedSize(true);
        // The inflated empty view is shown by the adapter when the filtered list has no items.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view) {
                // Stored before the branches so that getRiderList(), when it runs from the search
                // box, titles the sheet with this order.
                orderSn = mAdapter.getItemData(position).getOrderSn();
                // The phone branches first send the restaurant and contact details to
                // VbeLogin.goPhone(), then dial through getPermission(). These two branches use
                // the consignee's name.
                if (view.getId() == R.id.tv_phone) {
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getConsignee());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    // Admin users, or any user when Config.is_vn is false, dial the order's own
                    // mobile. A non-admin user with is_vn set dials the fixed number written in
                    // the code instead.
                    if (Config.isAdminUser() || !Config.is_vn) {
                        getPermission(mAdapter.getItemData(position).getMobile());
                    } else {
                        getPermission("02400000000");
                    }
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    params.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    params.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    params.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(params);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.tv_rider) {
                    showLoading(getString(R.string.waiting));
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    // Calls the first restaurant in the order's restaurant list. This needs a
                    // non-empty list.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {
                    // Printing is a chain: fetch the GST text (anything that is not a String
                    // becomes ""), then the print logo, then check the print window, then print,
                    // asking first if the order was printed before.
                    CommonUtil.getGST(FragmentFirstOn4.this, api, gst -> {
                        if (gst instanceof String) {
                            gst = (String) gst;
                        } else
                            gst = "";
                        OrderCard orderCard = mAdapter.getItemData(position);
                        orderCard.setGst((String) gst);
                        CommonUtil.getPrintLogos(FragmentFirstOn4.this, orderCard, api, logo -> {
                            orderCard.setLogo((String) logo);
                            // Config.canPrint() judges the delivery time. When it refuses, only an
                            // information dialog is shown and nothing is printed.
                            if (!Config.canPrint(orderCard.getDeliveryTime())) {
                                new AlertDialog.Builder(getActivity()).setTitle(orderCard.getOrderSn()).setMessage(R.string.et_order_timeout)
                                        .setCancelable(true).setPositiveButton(android.R.string.ok,
                                        (dialogInterface, i) -> {
                                        }).show();
                            } else {
                                // A print count above zero asks for confirmation and shows how
                                // many times the order was already printed. A count of 0 prints at
                                // once.
                                if (orderCard.getFirstRestaurant().getPrintTimes() > 0) {
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_tips).setMessage(
                                            String.format(getActivity().getString(R.string.snt_printmore_real), "" + orderCard.getFirstRestaurant().getPrintTimes())
                                    ).setCancelable(false).setPositiveButton(R.string.ok,
                                            (dialogInterface, i) -> {
                                                //处理再次打印
                                                if (System.currentTimeMillis() - backTime > 2000) {
                                                    backTime = System.currentTimeMillis();
                                                    PrintHelper.getInstance().printOrder(getContext(), orderCard);
                                                    if (!Config.isAdminUser()) {
                                                        updatePrintTimes(position);
                                                    }
                                                }
                                            }).setNegativeButton(android.R.string.cancel,
                                            (dialogInterface, i) -> {
                                            }).show();
                                } else {
                                    if (System.currentTimeMillis() - backTime > 2000) {
                                        backTime = System.currentTimeMillis();
                                        PrintHelper.getInstance().printOrder(getContext(), orderCard);
                                        if (!Config.isAdminUser()) {
                                            updatePrintTimes(position);
                                        }
                                    }
                                }
                            }
                        });
                    });

                } else if (view.getId() == R.id.btn_order_getpick) {
                    setRider(mAdapter.getItemData(position));
                } else if (view.getId() == R.id.tv_not_present) {
                    // The popup is destroyed when dismissed, so each tap builds a new one for the
                    // current card and status.
                    new XPopup.Builder(getActivity()).isDestroyOnDismiss(true)
                            .asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(position), typeOrderStatus)).show();
                }
            }

        });
        //加载更多
        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // Sets the top button by scroll position: it shows once more than one viewport
                    // height has scrolled off. For example, an offset of 900 with an extent of 800
                    // shows it.
                    int deh = recyclerView.computeVerticalScrollOffset();//已向上滑出屏幕的距离
                    int vh = recyclerView.computeVerticalScrollExtent();
                    if (deh > vh) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }
                    // Loads the next page only when three things hold: more orders exist than are
                    // loaded, no request is running (rowReceiving is visible while getOrderOn()
                    // waits), and the device is online.
                    if (mAdapter.getOrderListCount() < allNum && rowReceiving.getVisibility() != View.VISIBLE && NetUtil.isConnected()) {
                        // Bottom reached when extent plus offset covers the whole range. For
                        // example, 800 + 2200 >= 3000 increments pageNumber and fetches that page.
                        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                            pageNumber++;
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
        // Admins filter with the radio group and have the rider area hidden. Other users filter
        // through the popup menu opened from llRiderRight.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            //过滤的组件状态发生改变监听
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Relies on every child being a RadioButton and on child index j matching the
                    // index into filters. A fifth child would index past the four codes.
                    for (int j = 0; j < group.getChildCount(); j++) {
                        RadioButton view = (RadioButton) group.getChildAt(j);
                        //选中项文字变白并按其过滤,其余项文字恢复强调色
                        if (checkedId == view.getId()) {
                            view.setTextColor(getResources().getColor(R.color.white));
                            mAdapter.setFilterStatus(filters[j]);
                        } else {
                            view.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first child fires the listener above, so admins start with filter code
            // 0 (all).
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }
        llRiderRight.setOnClickListener(v -> {
            showPopupMenu(v);
        });
        // The rider bottom sheet is built once per view and reused for every assignment. Which
        // order it assigns comes from riderAdapter's transaction ID, set in issetLalamove().
        View dialogView = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        riderTitle = dialogView.findViewById(R.id.rider_title);
        txt_search_rider = dialogView.findViewById(R.id.txt_search_rider);
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(dialogView);
        riderAdapter = new RiderAdapter(getContext());
        recyclerView.setAdapter(riderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData deliveryData) {
                showLoading(getString(R.string.waiting));
                // The fixed IDs listed here are allocated at once with an empty fee. An individual
                // rider goes through getOrderNo()'s fee prompt only when the "check_zhui"
                // preference is true.
                if (deliveryData.getUserId().equals("all") || deliveryData.getUserId().equals("lalaMove") || deliveryData.getUserId().equals("FlashEx") || deliveryData.getUserId().equals("KinShun") || deliveryData.getUserId().equals("milkRun")) {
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
        // Enables refresh(). This must happen before onLazyInitView() calls refresh(), or the
        // first load is skipped.
        if (!isStart) {
            isStart = true;
        }
        //输入法点搜索
        txt_search_rider.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 1522) {
                hideKeyboard();
                getRiderList(orderSn);
            }
            return true;
        });
    }

    /**
     * Adds one to the first restaurant's local print count and redraws the card, whether the
     * server call succeeds, fails or is skipped offline. The counter therefore grows even when the
     * server did not record the print.
     */
    private void updatePrintTimes(int position) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes").params("orderTransactionId", mAdapter.getItemData(position).getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", "")).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    mAdapter.getItemData(position).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(position).getFirstRestaurant().getPrintTimes() + 1);
                    mAdapter.notifyItemChanged(position);
                }

                @Override
                public void onError(String message) {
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
     * Rebuilds the rider-filter menu each time it opens. Each title gets accent color if it
     * matches choosefit and gray otherwise, and titles 1 to 3 show counts from the last
     * showCount().
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        //获取菜单布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu.getMenu());
        SpannableString spannableString =
                new SpannableString(getString(R.string.filter_all));
        if (choosefit == 0)
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString1 =
                new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        if (choosefit == 1)
            spannableString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 =
                new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        if (choosefit == 2)
            spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString3 =
                new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        if (choosefit == 3)
            spannableString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popupMenu.getMenu().findItem(R.id.all).setTitle(spannableString);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(spannableString1);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(spannableString2);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(spannableString3);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item stores its index in choosefit, updates the header label ("all" without
                // a count) and applies the matching status code to the adapter.
                int itemId = item.getItemId();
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
                // Returning false leaves the click unconsumed. The selection has already been
                // applied by this point.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                //关闭PopupMenu
            }
        });
        popupMenu.show();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first lazy init loads page 1. This works only because initView() has already set
        // isStart.
        refresh();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Recounts the loaded orders by status. Only orders with a non-empty transaction ID are
     * counted, and only for indexes 1 to 3. For example, statuses 4, 4 and 6 give {0, 2, 1, 0}.
     * The label and the adapter filter are then reapplied for choosefit.
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard dfCard : mAdapter.getOrderList()) {
            if (!VbeUtil.isNullOrEmpty(dfCard.getOrderTransactionId())) {
                for (int i = 1; i < filters.length; i++) {
                    if (filters[i] == dfCard.getOrderStatus()) {
                        count[i] += 1;
                    }
                }
            }
        }
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    //加载骑手列表
    private void getRiderList(String orderSn) {
        // Empty search text is sent as "", which requests the unfiltered list of working riders.
        // Offline, the loading indicator is dismissed and a network toast is shown.
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working")
                    .params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString()).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    dismissLoading();
                    // The sheet opens only when data is not null. Null data just ends the loading
                    // state with nothing shown.
                    if (data != null) {
                        Log.i("rider", data.toString());
                        // Uses the orderSn parameter, which shadows the field, to title the sheet
                        // with the order being assigned.
                        riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderSn));
                        deliveryData = (List<DeliveryData>) api.json2Bean(data, new TypeToken<List<DeliveryData>>() {
                        }.getType());
                        riderAdapter.setNewData(deliveryData);
                        bottomSheetDialog.show();
                    }
                }

                @Override
                public void onError(String message) {
                    dismissLoading();
                    showToast(message);
                }
            });
        } else {
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Before the rider list opens, checks whether the order was already handed to a third-party
     * service. If so, the user must confirm before continuing. A parse exception or a request
     * error skips the check and opens the rider list directly.
     */
    private void issetLalamove(String orderTransactionId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart").params("orderTransactionId", orderTransactionId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                try {
                    ThirdPartBean thirdPartBean = new Gson().fromJson(data, ThirdPartBean.class);
                    // When both flags are true, the second assignment wins, so the message shows
                    // the milkRun text.
                    boolean b = thirdPartBean.isDistributedToLalaMove() || thirdPartBean.isDistributedToMilkRun();
                    String ress = "";
                    if (thirdPartBean.isDistributedToLalaMove()) {
                        ress = getActivity().getString(R.string.ttz_rider_Lalamove);
                    }
                    if (thirdPartBean.isDistributedToMilkRun()) {
                        ress = getActivity().getString(R.string.ttz_rider_milkRun);
                    }
                    if (b) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_tips).setMessage(ress)
                                .setCancelable(false).setPositiveButton(R.string.continue_assign,
                                (dialogInterface, i) -> {
                                    showLoading(getString(R.string.waiting));
                                    // Stores the transaction ID in riderAdapter, where
                                    // onAllocate() reads it back. It also clears the previous
                                    // search so the full list loads.
                                    riderAdapter.setTransactionId(orderTransactionId);
                                    txt_search_rider.setText("");
                                    getRiderList(orderSn);
                                }).setNegativeButton(android.R.string.cancel,
                                (dialogInterface, i) -> {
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
            public void onError(String message) {
                dismissLoading();
                // Loading is dismissed and shown again because getRiderList() dismisses it in its
                // own callbacks.
                showLoading(getString(R.string.waiting));
                riderAdapter.setTransactionId(orderTransactionId);
                txt_search_rider.setText("");
                getRiderList(orderSn);
            }
        });
    }

    /**
     * Fetches the rider's undelivered orders. If there is at least one, it asks for a delivery fee
     * before allocating. If the list is empty or null, it allocates at once with an empty fee.
     */
    private void getOrderNo(String orderTransactionId, String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached").params("userId", userId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                if (data != null) {
                    // Assumes the response is a JSON array. Its size is the number of orders shown
                    // in the dialog title.
                    JsonArray jsonArray = data.getAsJsonArray();
                    if (jsonArray.size() > 0) {
                        LinearLayout linearLayout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(params);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));
                        TextView textView = new TextView(getActivity());
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(17);
                        textView.setText(Config.currency + ":");
                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        EditText editText = new EditText(getActivity());
                        editText.setHint(R.string.delivery_fee);
                        editText.setTextSize(17);
                        // Prefilled with the fee of the tapped card, which was stored when its
                        // rider button was pressed.
                        editText.setText(deliveryFeeAll);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        linearLayout.addView(textView, rllp);
                        linearLayout.addView(editText, layoutParams);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(String.format(getString(R.string.ttz_rider_money), jsonArray.size()))
                                .setView(linearLayout)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A blank fee is sent as "" and anything else as typed.
                                        // Cancel closes the dialog with no request, and loading is
                                        // already dismissed.
                                        if (VbeUtil.isNullOrEmpty(editText.getText().toString())) {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, "");
                                        } else {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, editText.getText().toString());
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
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
            public void onError(String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Reassigns the order to userId and sends an empty fee when none is given. Both outcomes hide
     * the sheet and clear deliveryFeeAll, so the next card starts with a fresh fee.
     */
    private void allocateRider(String orderId, String userId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute").params("orderTransactionId", orderId).params("userId", userId).params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                dismissLoading();
                deliveryFeeAll = "";
                // hide() rather than dismiss() keeps the sheet's dialog so it can be shown again
                // for the next order.
                bottomSheetDialog.hide();
                if (data != null) {
                    JsonObject jsonObject = data.getAsJsonObject();
                    // Succeeds only when the body has a "success" field equal to 1. Any other
                    // body, or null data, shows the failure toast and posts no refresh.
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
            public void onError(String message) {
                dismissLoading();
                deliveryFeeAll = "";
                bottomSheetDialog.hide();
                showToast(message);
            }
        });
    }

    /**
     * Updates the order's reference number from a text dialog. Blank input shows a prompt toast
     * and returns before any request is sent.
     */
    private void setRefNo(String orderTransactionId, String orderSn) {
        DialogEditView refNo = new DialogEditView(getActivity());
        refNo.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(getContext(), "给" + orderSn + "更新RefNo", refNo, "提交", (dia, i) -> {
            if (VbeUtil.isNullOrEmpty(refNo.getText())) {
                VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                return;
            }
            showLoading(getString(R.string.loading));
            api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update").params("orderTransactionId", orderTransactionId)
                    .params("lalaMoveRefNo", refNo.getText()).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement data) {
                    dismissLoading();
                    showToast("更新成功");
                }

                @Override
                public void onError(String message) {
                    dismissLoading();
                    showToast("更新失败");
                }
            });
        });
    }

    /**
     * Does nothing until initView() has run, and again after release(). Otherwise it resets to
     * page 1 and a zero total, so the response replaces the list instead of appending to it.
     */
    public void refresh() {
        if (isStart) {
            this.pageNumber = 1;
            allNum = 0;
            getOrderOn();
        }
    }

    private void getOrderOn() {
        if (NetUtil.isConnected()) {
            // rowReceiving is null until initView() runs, so this also skips loading before the
            // views exist. Its visibility is the loading indicator and the lock that the scroll
            // listener checks.
            if (null != rowReceiving) {
                rowReceiving.setVisibility(View.VISIBLE);
                api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("deliveryType", "SELF_PICKUP")
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber)
                        .setToken().callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if (data != null) {
                            OnOderBean json = api.json2Bean(data, OnOderBean.class);
                            // allNum comes from the self-pickup count string and must parse as an
                            // integer. The scroll listener compares it with the loaded count.
                            allNum = Integer.valueOf(json.getSelfPickupCount());
                            List<OrderCard> orderCardList = json.getOrderList();
                            // Broadcasts the whole response as JSON with this tab, so listeners
                            // elsewhere can read the page counts.
                            EventBus.getDefault().post(new EventMessage(new Gson().toJson(json), EventMessage.onToPageCount, timeTabType));
                            // A null order list leaves the adapter as it is. Page 1 replaces the
                            // list and later pages append to it.
                            if (orderCardList != null) {
                                if (pageNumber == 1) {
                                    mAdapter.setOrderList(orderCardList);
                                } else {
                                    mAdapter.addOrderList(orderCardList);
                                }
                            }
                            rowReceiving.setVisibility(View.GONE);
                        } else {
                            rowReceiving.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Steps the page back so the next bottom scroll asks for the same page
                        // again. For example, page 3 failing resets pageNumber to 2. Page 1 is
                        // never decremented.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // An error message containing "Access" starts auto-login. On success
                        // VbeLogin.setRMB() runs, and on failure LoginActivity opens. Either way
                        // the list is not reloaded here.
                        if (message != null && message.contains("Access")) {
                            new VbeLogin(new VbeLogin.OnLoginListener() {
                                @Override
                                public void onSuccess() {
                                    VbeLogin.setRMB(getActivity());
                                }

                                @Override
                                public void onError(String str) {
                                    VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                }
                            }).autoLogin();
                        }
                        if (null != rowReceiving)
                            rowReceiving.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void getPermission(String phone) {
        TargetSDKUtil.getPermission(getActivity(), phone);
    }

    /**
     * Resets paging and disables refresh() until initView() sets isStart again. An exception from
     * clear() is caught, which covers an adapter that was never created.
     */
    public void release() {
        this.pageNumber = 1;
        isStart = false;
        try {
            mAdapter.clear();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroyView() {
        // The sheet is created for each view, so it is dismissed before that view goes away.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView(). release() then disables refresh() for any
        // callback or delayed refresh still pending.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    /**
     * Reads the accepted-order count for this tab. Any tab other than "today" or "tomorrow" falls
     * through to the future count.
     */
    private int getaccNum() {
        int accNum = 0;
        if (timeTabType.equals("today")) {
            accNum = Config.getOrderCounts().getToday_acceptedListSize();
        } else {
            if (timeTabType.equals("tomorrow")) {
                accNum = Config.getOrderCounts().getTomorrow_acceptedListSize();
            } else {
                accNum = Config.getOrderCounts().getFuture_acceptedListSize();
            }
        }
        return accNum;
    }

    //收起键盘
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput() with HIDE_NOT_ALWAYS hides a keyboard the user opened explicitly only
        // if it was not forced open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on the main thread, since every branch touches views or the adapter. It reads the
     * static fields EventMessage.message and EventMessage.extra to route each event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage message) {
        if (message.type == EventMessage.toOnCHange) {
            if ("refresh".equals(EventMessage.message)) {
                // A "refresh" waits 1000 ms before reloading. A "release" clears the list at once
                // and disables later refreshes.
                VbeUtil.runDelayed(this::refresh, 1000);
            } else if ("release".equals(EventMessage.message)) {
                release();
            }
        } else if (message.type == EventMessage.refreshRider) {
            // refreshRider events are matched by time tab, the same value setRider() and
            // allocateRider() post, so only fragments for that tab reload.
            if (EventMessage.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (message.type == EventMessage.refreshOrder) {
            // refreshOrder events are matched by order status rather than by time tab.
            if (EventMessage.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }
    }

}
