/*
 * Shows a paged list of orders that are in delivery for one time tab, and lets staff filter them
 * by rider state, assign riders, print receipts and call customers or riders. getOrderOn fetches
 * page pageNumber from the server; page 1 replaces the list and later pages are appended. The
 * scroll listener advances pageNumber until the adapter holds allNum orders, and isLoading blocks
 * overlapping requests. Rider assignment runs issetLalamove, then getRiderList into a bottom
 * sheet, then optionally getOrderNo, and ends in allocateRider, whose success posts a refreshRider
 * event that every fragment for the same tab answers with refresh. refresh only loads after
 * initView has set isStart, and release clears it again.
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
 * One instance serves one time tab. timeTabType selects the orders requested and the refresh
 * events it reacts to, while typeOrderStatus is matched against refreshOrder events and handed to
 * the reservation status popup.
 */
public class FragmentFirstOnDeliveryStatus extends BaseFragment {
    // time of the last print, used to ignore repeated taps
    long backTime=0;
    /**
     * The total order count reported by the server for this tab. It is zero until the first
     * response, so until then the scroll listener's check getOrderListCount() < allNum fails and
     * no further page is requested.
     */
    int allNum=0;
    /**
     * Sent as the timeTabType query parameter and compared with EventMessage.extra on refreshRider
     * events. getaccNum treats "today" and "tomorrow" specially and any other value as the future
     * tab, and it calls equals on the field, so the field must be non-null there.
     */
    public String timeTabType = "";
    /**
     * Compared with EventMessage.extra on refreshOrder events and passed to
     * ChangeReservationStatusXpop. It stays an empty string when the fragment is built by the
     * one-argument or no-argument constructor and the arguments Bundle has no tabType.
     */
    public String typeOrderStatus = "";
    private LinearLayout llRider;
    private RecyclerView recy;
    private InOrderAdapter mAdapter;
    private FloatingActionButton fabTop;
    private TableRow rowReceiving;
    private RadioGroup rgFilter;
    private String[] filtxt;
    /**
     * Menu position or radio button index i maps to filters[i], which is the status value passed
     * to mAdapter.setFilterStatus. showCount also counts cards whose getOrderStatus equals
     * filters[i] for i from 1 to 3. The arrays filtxt, filters and count must keep the same order.
     */
    private int[] filters = {0, 4, 6, 7};//筛选过滤索引
    /**
     * Per-position totals shown in the menu titles and the rider label as "( n )". Index 0 is
     * never counted, because the "all" entry shows no number and showCount starts its loop at 1.
     */
    private int[] count = {0, 0, 0, 0};//筛选数量
    private VbeApi api;
    private TextView tvRiderOn;
    private LinearLayout llRiderRight;
    /**
     * One-based page index for getOrderOn. refresh resets it to 1 and the scroll listener adds 1.
     * onError steps it back when it is above 1, so the next scroll to the bottom requests the
     * failed page again instead of skipping it.
     */
    private int pageNumber = 1;
    /**
     * Set to true just before a page request is sent and back to false in both callbacks. The
     * scroll listener tests it so that repeated scroll events at the bottom do not start parallel
     * page loads.
     */
    private boolean isLoading = false;
    /**
     * refresh does nothing while this is false. initView sets it and release clears it, so after
     * release the list stays empty until a new view is built.
     */
    private boolean isStart = false;
    private BottomSheetDialog bottomSheetDialog;
    private RiderAdapter riderAdapter;
    private TextView riderTitle;
    /**
     * The rider list parsed by the last successful getRiderList call. The same list is handed to
     * riderAdapter.
     */
    List<DeliveryData> deliveryData;
    /**
     * Order number of the last tapped row. Every row tap records it, and the rider search box uses
     * it to reload riders and to title the sheet for that order.
     */
    String orderSn = "";
    /**
     * Current filter position, from 0 to 3. It indexes filtxt, count and filters. It starts at 1,
     * so the rider menu first highlights the second entry, and showCount applies filters[1] until
     * the user picks another entry.
     */
    int choosefit = 1;


    /**
     * Values given only through this constructor are lost if the system recreates the fragment;
     * newInstance also stores them in the arguments.
     */
    public FragmentFirstOnDeliveryStatus(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    /**
     * newInstance calls this constructor, so both fields are set at once and also copied into the
     * arguments Bundle.
     */
    public FragmentFirstOnDeliveryStatus(String timeTabType, String typeOrderStatus) {
        this.timeTabType = timeTabType;
        this.typeOrderStatus = typeOrderStatus;
    }

    /**
     * Used when the system recreates the fragment. onCreate then fills both fields from the
     * arguments; without arguments they stay empty strings.
     */
    public FragmentFirstOnDeliveryStatus() {
    }

    /**
     * Both values also go into the arguments Bundle, so onCreate restores them when the system
     * recreates the fragment through the no-arg constructor.
     */
    public static FragmentFirstOnDeliveryStatus newInstance(String timeTabType, String typeOrderStatus) {
        Bundle args = new Bundle();
        args.putString("tabName", timeTabType);
        args.putString("tabType", typeOrderStatus);
        FragmentFirstOnDeliveryStatus fragment = new FragmentFirstOnDeliveryStatus(timeTabType, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default argument of getString keeps the value set by the constructor when a key is
        // missing from the Bundle.
        Bundle args = getArguments();
        if (args != null) {
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_on, container, false);
        // greenrobot EventBus throws if the same subscriber is registered twice. A new view for
        // the same fragment instance would register again, so the guard prevents that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new VbeApi is built for each created view, with the server URL read at that moment.
        // Every request in this fragment goes through it, so nothing can be sent before
        // onCreateView has run.
        api = new VbeApi(Config.getServerUrl());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Takes the order for pickup by posting the card's order number, transaction id, first
     * restaurant and restaurant count as JSON. new Gson() leaves out null values, so the userId
     * entry put as null does not appear in the body. On success it posts refreshRider for this
     * tab, which reloads the list; on error it only shows the message.
     */
    private void setRider(OrderCard bean) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> map = new ArrayMap<>();
        map.put("userId", null);
        map.put("orderSn", bean.getOrderSn());
        map.put("orderTransactionId", bean.getOrderTransactionId());
        map.put("restaurantId", bean.getFirstRestaurant().getRestaurantId());
        // The count is read from getOrderRestaurantList, and getFirstRestaurant is called on the
        // line above, so a card without restaurants cannot be sent.
        map.put("restaurantCount", bean.getOrderRestaurantList().size());
        map.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3")
                .upJson(new Gson().toJson(map))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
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
     * Binds the views and builds the list adapter with one click listener that branches on the id
     * of the tapped child view. It also wires the infinite scroll, the back-to-top button, the
     * admin-only radio filter, the rider popup menu and the reusable rider bottom sheet, and
     * finally sets isStart so that refresh starts fetching.
     */
    private void initView(View view) {
        llRider = view.findViewById(R.id.ll_rider);
        llRiderRight = view.findViewById(R.id.ll_rider_right);
        tvRiderOn = view.findViewById(R.id.tv_rider_on);
        rgFilter = (RadioGroup) view.findViewById(R.id.rgFilter);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        fabTop = (FloatingActionButton) view.findViewById(R.id.fabTop);
        rowReceiving = (TableRow) view.findViewById(R.id.row_receiving);
        // The label order here must match the filters array and the four entries of the rider
        // popup menu.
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
        // Inflated with recy's parent only to resolve layout params, and not attached, because
        // attachToRoot is false; the adapter shows it when the list is empty.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stored on every tap, including taps unrelated to riders. The rider search box
                // later reloads the rider list for this value.
                orderSn = mAdapter.getItemData(position).getOrderSn();
                // Each phone branch first sends the restaurant and contact details through
                // VbeLogin.goPhone and then asks TargetSDKUtil, through getPermission, to place
                // the call.
                if (view.getId() == R.id.tv_phone) {
                    Map<String, String> attach = new ArrayMap<>();
                    attach.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    attach.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    attach.put("userName", mAdapter.getItemData(position).getConsignee());
                    attach.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(attach);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {
                    Map<String, String> attach = new ArrayMap<>();
                    attach.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    attach.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    attach.put("userName", mAdapter.getItemData(position).getConsignee());
                    attach.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(attach);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_need) {
                    Map<String, String> attach = new ArrayMap<>();
                    attach.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    attach.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    attach.put("userName", mAdapter.getItemData(position).getConsignee());
                    attach.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(attach);
                    // Non-admin users with Config.is_vn set are given the fixed number instead of
                    // the customer's mobile. Admin users, and builds without is_vn, dial the
                    // customer's mobile.
                    if (!Config.isAdminUser() && Config.is_vn) {
                        getPermission("02400000000");
                    } else
                        getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> attach = new ArrayMap<>();
                    attach.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    attach.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    attach.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    attach.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(attach);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {
                    Map<String, String> attach = new ArrayMap<>();
                    attach.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    attach.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    attach.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    attach.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(attach);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.tv_rider) {
                    // The card's delivery fee is kept in deliveryFeeAll so that getOrderNo can
                    // prefill its fee box later. The loading indicator shown here is dismissed
                    // inside issetLalamove's callback.
                    showLoading(getString(R.string.waiting));
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    // Dials the first restaurant's contact number, so the card's restaurant list
                    // must not be empty or get(0) throws.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {
                    // Printing is a chain of two asynchronous lookups, first the GST value and
                    // then the logo, before the time and count checks run. A GST result that is
                    // not a String leaves the GST empty.
                    CommonUtil.getGST(FragmentFirstOnDeliveryStatus.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object object) {
                            String gst = "";
                            if (object instanceof String) {
                                gst = (String) object;
                            }

                            OrderCard itemData = mAdapter.getItemData(position);
                            itemData.setGst(gst);

                            CommonUtil.getPrintLogos(FragmentFirstOnDeliveryStatus.this, itemData, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object object) {
                                    itemData.setLogo((String) object);
                                    // Config.canPrint judges the card's delivery time. When it
                                    // returns false, only a notice titled with the order number is
                                    // shown and nothing is printed.
                                    if (!Config.canPrint(itemData.getDeliveryTime())) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(itemData.getOrderSn())
                                                .setMessage(R.string.et_order_timeout)
                                                .setCancelable(true)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                })
                                                .show();
                                        return;
                                    }

                                    // A card that has been printed before asks for confirmation
                                    // and shows the current print count. A first print goes
                                    // straight to the printer.
                                    if (itemData.getFirstRestaurant().getPrintTimes() > 0) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.dialog_title_tips)
                                                .setMessage(String.format(getActivity().getString(R.string.snt_printmore_real), itemData.getFirstRestaurant().getPrintTimes() + ""))
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Example: with backTime at t, a tap at t+1500 ms
                                                        // prints nothing and a tap at t+2500 ms prints and
                                                        // moves backTime. Admin prints are not counted by
                                                        // updatePrintTimes.
                                                        if (System.currentTimeMillis() - backTime > 2000) {
                                                            backTime = System.currentTimeMillis();
                                                            PrintHelper.getInstance().printOrder(getContext(), itemData);
                                                            if (!Config.isAdminUser()) {
                                                                updatePrintTimes(position);
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                })
                                                .show();
                                    } else {
                                        // This path and the confirm button share backTime, so a
                                        // print through either one blocks the other for the next
                                        // 2000 ms.
                                        if (System.currentTimeMillis() - backTime > 2000) {
                                            backTime = System.currentTimeMillis();
                                            PrintHelper.getInstance().printOrder(getContext(), itemData);
                                            if (!Config.isAdminUser()) {
                                                updatePrintTimes(position);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (view.getId() == R.id.btn_order_getpick) {
                    // The "get pick" button takes the order for pickup through setRider.
                    setRider(mAdapter.getItemData(position));
                } else if (view.getId() == R.id.tv_not_present) {
                    // isDestroyOnDismiss makes each tap build a new popup for the current card
                    // instead of reusing an old one.
                    new XPopup.Builder(getActivity())
                            .isDestroyOnDismiss(true)
                            .asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(position), typeOrderStatus)).show();
                }
            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // The back-to-top button appears once the list has scrolled farther than one
                    // visible height. For example, with an extent of 800 px, an offset of 900 px
                    // shows the button and 700 px hides it.
                    if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent()) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }

                    // Example: with 20 orders loaded and allNum at 45, reaching the bottom
                    // requests page 2. Once 45 orders are held, further scrolling requests
                    // nothing. No page is requested while offline.
                    if (!isLoading && mAdapter.getOrderListCount() < allNum && NetUtil.isConnected()) {
                        // 如果是最底部
                        if ((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset())
                                >= recyclerView.computeVerticalScrollRange()) {
                            pageNumber = pageNumber + 1;
                            getOrderOn();
                        }
                    }
                }
            }
        });
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                recy.smoothScrollToPosition(0);
            }
        });
        // Admin users get the radio group instead of the rider menu. Child index i selects
        // filters[i], so the group's children must all be RadioButtons in filter order, or the
        // cast and the index fail.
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
            // Checking the first child fires the listener at once, which colours the buttons and
            // applies filters[0]; choosefit is left unchanged.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }
        llRiderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // The sheet is built once per view and reused for every assignment. Inflating with a null
        // root ignores the layout's root params.
        View dialog = getLayoutInflater().inflate(R.layout.allocate_rider, null);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        riderTitle = dialog.findViewById(R.id.rider_title);
        txt_search_rider = dialog.findViewById(R.id.txt_search_rider);

        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(dialog);

        riderAdapter = new RiderAdapter(getContext());
        recyclerView.setAdapter(riderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        // The fixed ids all, lalaMove, FlashEx, KinShun and milkRun go straight to allocateRider
        // with no fee. For other riders, the check_zhui preference routes through getOrderNo,
        // which may first ask for a fee. The transaction id comes from riderAdapter, where
        // issetLalamove stored it.
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData deliveryData) {
                showLoading(getString(R.string.waiting));
                if (deliveryData.getUserId().equals("all") || deliveryData.getUserId().equals("lalaMove") || deliveryData.getUserId().equals("FlashEx") || deliveryData.getUserId().equals("KinShun") || deliveryData.getUserId().equals("milkRun")) {
                    allocateRider(riderAdapter.getTransactionId(), deliveryData.getUserId(), "");
                } else if (Prefs.getBoolean("check_zhui", false))
                    getOrderNo(riderAdapter.getTransactionId(), deliveryData.getUserId());
                else
                    allocateRider(riderAdapter.getTransactionId(), deliveryData.getUserId(), "");
            }
        });
        // After release clears isStart, it becomes true again only when initView runs for a new
        // view.
        if (!isStart) {
            isStart = true;
        }
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either matched action hides the keyboard and reloads riders filtered by the
                // typed text for orderSn. Returning true consumes every editor action, including
                // those that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 1522) {
                    hideKeyboard();
                    getRiderList(orderSn);
                }
                return true;
            }
        });
    }

    /**
     * Adds one to the card's local print count whether the server call succeeds, fails or is
     * skipped offline, so the next print of that card asks for confirmation. notifyItemChanged
     * redraws only that row.
     */
    private void updatePrintTimes(final int position) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", mAdapter.getItemData(position).getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response1) {
                            mAdapter.getItemData(position).getFirstRestaurant().setPrintTimes(mAdapter.getItemData(position).getFirstRestaurant().getPrintTimes() + 1);
                            mAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onError(String errorInfo) {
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
     * Rebuilds all four menu titles every time the menu opens. The entry at choosefit is coloured
     * colorAccent and the rest colorGray4, and positions 1 to 3 append the count values from the
     * last showCount run.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu.getMenu());
        SpannableString spannableString = new SpannableString(getString(R.string.filter_all));
        ForegroundColorSpan foregroundColorSpan;
        if (choosefit == 0)
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        else
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableString2 = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        ForegroundColorSpan foregroundColorSpan1;
        if (choosefit == 1)
            foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        else
            foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString2.setSpan(foregroundColorSpan1, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableString3 = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        ForegroundColorSpan foregroundColorSpan2;
        if (choosefit == 2)
            foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        else
            foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString3.setSpan(foregroundColorSpan2, 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableString4 = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        ForegroundColorSpan foregroundColorSpan3;
        if (choosefit == 3)
            foregroundColorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        else
            foregroundColorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString4.setSpan(foregroundColorSpan3, 0, spannableString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        popupMenu.getMenu().findItem(R.id.all).setTitle(spannableString);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(spannableString2);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(spannableString3);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(spannableString4);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each entry stores its position in choosefit, updates the label and applies the
                // matching filter. Later showCount calls and menu openings depend on that stored
                // position.
                switch (item.getItemId()) {
                    case R.id.all:
                        choosefit = 0;
                        // "All" shows only the label, and the other entries append their count, as
                        // showCount also does.
                        tvRiderOn.setText(filtxt[choosefit]);
                        mAdapter.setFilterStatus(filters[0]);
                        break;
                    case R.id.no_rider:
                        choosefit = 1;
                        tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                        mAdapter.setFilterStatus(filters[1]);
                        break;
                    case R.id.has_rider:
                        choosefit = 2;
                        tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                        mAdapter.setFilterStatus(filters[2]);
                        break;
                    case R.id.complete:
                        choosefit = 3;
                        tvRiderOn.setText(filtxt[choosefit] + "( " + count[choosefit] + " )");
                        mAdapter.setFilterStatus(filters[3]);
                        break;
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

    /**
     * The tab's first order load is requested here through refresh, which sends a request only
     * when isStart is set and rowReceiving exists.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refresh();
    }

    /**
     * 在ViewPager中fragment切换的时候会调用
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Recounts from the adapter's full order list and skips cards with an empty transaction id.
     * Example: with filters {0, 4, 6, 7} and cards of status 4, 4 and 7, count becomes {0, 2, 0,
     * 1}. It then updates the label and applies the filter again for the current choosefit.
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard card : mAdapter.getOrderList()) {
            if (!VbeUtil.isNullOrEmpty(card.getOrderTransactionId())) {
                for (int i = 1; i < filters.length; i++) {
                    if (filters[i] == card.getOrderStatus()) {
                        count[i] += 1;
                    }
                }
            }
        }
        // For choosefit 0 the label has no count, otherwise it appends "( n )"; with choosefit 1
        // and count[1] = 2 the text ends in "( 2 )".
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    /**
     * The search box in the rider sheet. issetLalamove clears it before each new assignment, so
     * the first list for an order is unfiltered.
     */
    EditText txt_search_rider;

    /**
     * Fetches the working riders matching the search text, where empty text sends an empty filter.
     * On success it titles the sheet with the order number, fills the adapter and shows the sheet.
     * Every outcome dismisses the loading indicator that the callers showed, including the offline
     * case and a null response.
     */
    private void getRiderList(String orderSn) {
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working")
                    .params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString())
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response) {
                            dismissLoading();
                            if (response != null) {
                                Log.i("rider", response.toString());
                                riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderSn));
                                deliveryData = api.json2Bean(response, new TypeToken<List<DeliveryData>>() {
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
     * Asks whether the order has already gone to a third-party courier. If LalaMove or MilkRun has
     * it, a warning must be confirmed before the rider list opens. Otherwise the list opens
     * directly. A parse exception or request error also falls back to opening the list directly,
     * so the check never blocks assignment.
     */
    private void issetLalamove(final String orderTransactionId, final String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart")
                .params("orderTransactionId", orderTransactionId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        dismissLoading();
                        try {
                            ThirdPartBean bean = new Gson().fromJson(response, ThirdPartBean.class);
                            boolean isSard = false;
                            isSard = (bean.isDistributedToLalaMove()||bean.isDistributedToMilkRun());

                            String showitem = "";
                            showitem = bean.isDistributedToLalaMove() ? getActivity().getString(R.string.ttz_rider_Lalamove) : "";
                            // When both flags are set, the MilkRun message wins because this line
                            // overwrites the LalaMove text.
                            showitem = bean.isDistributedToMilkRun() ? getActivity().getString(R.string.ttz_rider_milkRun) : showitem;
                            if (isSard) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.dialog_title_tips)
                                        .setMessage(showitem)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.continue_assign, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                showLoading(getString(R.string.waiting));
                                                // The transaction id is stored on riderAdapter so
                                                // that onAllocate can read it back when a rider is
                                                // chosen.
                                                riderAdapter.setTransactionId(orderTransactionId);
                                                txt_search_rider.setText("");
                                                getRiderList(orderSn);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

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
                        showLoading(getString(R.string.waiting));
                        riderAdapter.setTransactionId(orderTransactionId);
                        txt_search_rider.setText("");
                        getRiderList(orderSn);
                    }
                });
    }

    /**
     * Asks how many orders this rider has not yet delivered. If there are any, a dialog shows that
     * count with a fee box prefilled from deliveryFeeAll, and an empty box sends no fee. With no
     * such orders, or a null response, it assigns directly with an empty fee. A request error only
     * shows the message and assigns nothing.
     */
    private void getOrderNo(final String orderId, final String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached")
                .params("userId", userId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        dismissLoading();
                        if (response != null) {
                            JsonArray jsonArray = response.getAsJsonArray();
                            if (jsonArray.size() > 0) {
                                LinearLayout linearLayout = new LinearLayout(getActivity());
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // Padding is given in dp and converted to pixels for the device:
                                // 30 dp at the sides, 20 dp at the top and 10 dp at the bottom.
                                linearLayout.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));

                                final TextView textView = new TextView(getActivity());
                                textView.setTextColor(Color.BLACK);
                                textView.setTextSize(17);
                                textView.setText(Config.currency + ":");
                                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                final EditText et = new EditText(getActivity());
                                et.setHint(R.string.delivery_fee);
                                et.setTextSize(17);
                                // Prefilled with the fee saved from the tapped card, which
                                // allocateRider clears once an assignment finishes.
                                et.setText(deliveryFeeAll);
                                RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                linearLayout.addView(textView, relativeParams);
                                linearLayout.addView(et, relativeParams2);
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(String.format(getString(R.string.ttz_rider_money), jsonArray.size()))
                                        .setView(linearLayout)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                if (VbeUtil.isNullOrEmpty(et.getText().toString())) {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderId, userId, "");
                                                } else {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderId, userId, et.getText().toString());
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            } else {
                                showLoading(getString(R.string.waiting));
                                allocateRider(orderId, userId, "");
                            }
                        } else {
                            showLoading(getString(R.string.waiting));
                            allocateRider(orderId, userId, "");
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        dismissLoading();
                        showToast(errorInfo);
                    }
                });
    }

    String deliveryFeeAll = "";

    /**
     * Sends the redistribution request. Only a JSON object whose success field equals 1 counts as
     * success and posts refreshRider for this tab, and anything else shows the failure toast. Both
     * callbacks clear deliveryFeeAll and hide the sheet, so the next assignment starts with no
     * saved fee.
     */
    private void allocateRider(String orderId, String userId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute")
                .params("orderTransactionId", orderId)
                .params("userId", userId)
                .params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        if (response != null) {
                            JsonObject jsonObject = response.getAsJsonObject();
                            if (jsonObject.has("success") && jsonObject.get("success").getAsInt() == 1) {
                                showToast("success");
                                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                                return;
                            }
                        }
                        showToast("分配失败");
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
     * Prompts for a LaLaMove reference number for the order. Empty input only shows a toast and
     * sends nothing. Otherwise the value is sent to the update endpoint and a toast reports the
     * result.
     */
    private void setRefNo(final String orderId, String orderSn) {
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
                            .params("orderTransactionId", orderId)
                            .params("lalaMoveRefNo", view.getText())
                            .setToken()
                            .callback(new VbeApi.VbeCallback() {
                                @Override
                                public void onSuccess(JsonElement response) {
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
     * Resets to page 1 and clears allNum, so the scroll listener cannot request more pages until
     * the new total arrives.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            allNum=0;
            getOrderOn();
        }
    }

    private void getOrderOn() {
        // Nothing is sent before initView has bound rowReceiving, or while offline. In those cases
        // isLoading keeps its previous value.
        if (NetUtil.isConnected() && rowReceiving != null) {
            rowReceiving.setVisibility(View.VISIBLE);
            isLoading = true;
            api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("timeTabType", timeTabType)
                    .params("deliveryStatus", "1")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("pageNumber", pageNumber)
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement response) {
                            isLoading = false;
                            if (response != null) {
                                OnOderBean bean = api.json2Bean(response, OnOderBean.class);
                                // allNum comes from the arrived count of every response. Each
                                // page therefore resets the paging limit used by the scroll
                                // listener.
                                allNum=Integer.valueOf(bean.getArrivedCount());
                                List<OrderCard> list = bean.getOrderList();
                                // The whole parsed bean is posted as JSON with onToPageCount and
                                // this tab's name, for subscribers that show per-tab counts.
                                EventBus.getDefault().post(new EventMessage(new Gson().toJson(bean), EventMessage.onToPageCount, timeTabType));
                                if (list != null) {
                                    // Page 1 replaces the rows and later pages append. A null list
                                    // keeps the current rows but still hides the loading row.
                                    if (pageNumber == 1) {
                                        mAdapter.setOrderList(list);
                                    } else {
                                        mAdapter.addOrderList(list);
                                    }
                                }
                                rowReceiving.setVisibility(View.GONE);
                            } else
                                rowReceiving.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String errorInfo) {
                            // Rolls back the page advance made by the scroll listener, so the same
                            // page is requested on the next scroll to the bottom.
                            if (pageNumber > 1) {
                                pageNumber--;
                            }
                            // An error message containing "Access" starts an automatic login.
                            // Success calls setRMB and failure opens LoginActivity. The failed
                            // page is not requested again automatically.
                            if (errorInfo != null && errorInfo.contains("Access")) {
                                VbeLogin vbeLogin = new VbeLogin(new VbeLogin.OnLoginListener() {
                                    @Override
                                    public void onSuccess() {
                                        VbeLogin.setRMB(getActivity());
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                    }
                                });
                                vbeLogin.autoLogin();
                            }
                            isLoading = false;
                            if (rowReceiving != null)
                                rowReceiving.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Hands the number to TargetSDKUtil together with the activity.
     */
    private void getPermission(String number) {
        TargetSDKUtil.getPermission(getActivity(), number);
    }

    /**
     * 释放占用资源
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
        // Dismissing the sheet here keeps its window from outliving the fragment's view.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering before release means no event can call refresh while or after the list is
        // cleared.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    /**
     * Picks the accepted-order count for this tab from Config.getOrderCounts: today, tomorrow, or
     * the future count for any other tab name.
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
        // toggleSoftInput with HIDE_NOT_ALWAYS toggles the soft keyboard rather than only hiding
        // it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on the main thread. It reads the static EventMessage.message and EventMessage.extra
     * fields rather than values from the event object. toOnCHange either refreshes after 1000 ms
     * or releases. refreshRider reloads when extra matches this tab, and refreshOrder reloads when
     * extra matches typeOrderStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == EventMessage.toOnCHange) {
            if ("refresh".equals(EventMessage.message)) {
                VbeUtil.runDelayed(() -> refresh(), 1000);
            } else if ("release".equals(EventMessage.message))
                release();

        } else if (event.type == EventMessage.refreshRider) {
            if (EventMessage.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (event.type == EventMessage.refreshOrder) {
            if (EventMessage.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }
    }
}
