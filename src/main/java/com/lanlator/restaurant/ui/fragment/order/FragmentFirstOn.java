/*
 * Shows one tab of accepted orders for the signed-in restaurant, loaded from the server page by
 * page and filtered on the client by order status. Staff can call customers, print receipts and
 * assign or reassign delivery riders from it. The tab is identified by timeTabType and
 * typeOrderStatus, which are sent as query parameters and also decide which EventBus messages
 * reload it. initView wires the list, the filter controls and a rider-picking bottom sheet, then
 * sets isStart so refresh can run; refresh loads page 1 through getOrderOn, and scrolling to the
 * bottom fetches later pages until the adapter holds allNum orders. Rider assignment runs a
 * third-party dispatch check, getRiderList, optionally getOrderNo, then allocateRider; a success
 * posts refreshRider, which reloads every registered instance showing the same time tab.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.app.Activity;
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
 * State is shared through fields between click handlers and network callbacks: orderSn and
 * deliveryFeeAll carry values from a list tap to later rider requests, and pageNumber, loadingPage
 * and allNum drive paging.
 */
public class FragmentFirstOn extends BaseFragment {
    private VbeApi api;
    private RecyclerView recy;
    // last print time, used to ignore repeated print clicks
    long backTime = 0;
    /**
     * Server-reported total for this tab; scrolling stops requesting pages once the adapter holds
     * this many orders. refresh resets it to 0 before reloading.
     */
    int allNum = 0;

    /**
     * Sent as the timeTabType query parameter and compared with the extra of refreshRider events,
     * so rider changes reload only tabs with the same value.
     */
    public String timeTabType = "";
    /**
     * Sent as orderStatus; when it equals "4" the paging limit comes from the server's no-driver
     * count, and refreshOrder events are matched against it.
     */
    public String typeOrderStatus = "";

    private RadioGroup rgFilter;
    private InOrderAdapter mAdapter;
    private LinearLayout llRider, llRiderRight;
    private FloatingActionButton fabTop;

    private TextView riderTitle;
    EditText txt_search_rider;
    private RiderAdapter riderAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private TextView tvRiderOn;
    /**
     * Labels for the four filter indexes, kept parallel to filters and count so one index
     * (choosefit) selects the label, status code and count together.
     */
    private String[] filtxt;
    private TableRow rowReceiving;

    /**
     * Needed so the framework can recreate the fragment; onCreate then restores both tab fields
     * from the arguments Bundle.
     */
    public FragmentFirstOn() {
    }

    /**
     * Passes an empty status, so getOrderOn sends an empty orderStatus parameter for this tab.
     */
    public FragmentFirstOn(String tabName) {
        this(tabName, "");
    }

    /**
     * Sets the fields at once and also stores them as arguments, so an instance rebuilt through
     * the no-argument constructor gets the same values in onCreate.
     */
    public FragmentFirstOn(String tabName, String tabType) {
        this.timeTabType = tabName;
        this.typeOrderStatus = tabType;
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        args.putString("tabType", tabType);
        setArguments(args);
    }

    /**
     * The constructor puts the tab name and status in the arguments Bundle, so that onCreate can
     * restore them when the fragment is recreated.
     */
    public static FragmentFirstOn newInstance(String tabName, String tabType) {
        return new FragmentFirstOn(tabName, tabType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to the current field values, which are the empty defaults on
            // an instance created without arguments.
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_on, container, false);
        // The isRegistered check stops EventBus from throwing on a second registration when the
        // view is recreated while the instance lives on; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new client is built each time the view is created, using the server URL Config returns
        // at that moment.
        api = new VbeApi(Config.getServerUrl());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Posts the pickdish request for the order's first restaurant, together with the number of
     * restaurants on the order. On success it posts refreshRider with this tab's timeTabType so
     * matching tabs reload; on error it only shows the message.
     */
    private void setRider(OrderCard bean) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> params = new ArrayMap<>();
        params.put("userId", null);
        params.put("orderSn", bean.getOrderSn());
        params.put("orderTransactionId", bean.getOrderTransactionId());
        params.put("restaurantId", bean.getFirstRestaurant().getRestaurantId());
        params.put("restaurantCount", bean.getOrderRestaurantList().size());
        params.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        // The map is serialized with a default Gson, which leaves out null values, so the null
        // userId does not appear in the JSON body.
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3").upJson(new Gson().toJson(params)).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement jsonResult) {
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

    private void initView(View rootView) {
        llRider = rootView.findViewById(R.id.ll_rider);
        llRiderRight = rootView.findViewById(R.id.ll_rider_right);
        tvRiderOn = rootView.findViewById(R.id.tv_rider_on);
        rgFilter = rootView.findViewById(R.id.rgFilter);
        recy = rootView.findViewById(R.id.recy);
        fabTop = rootView.findViewById(R.id.fabTop);
        rowReceiving = rootView.findViewById(R.id.row_receiving);
        // 0: All, 4: noRroder, 6: gotRiderOrder, 7: complete
        filtxt = new String[]{getString(R.string.filter_all), getString(R.string.filter_rider_no), getString(R.string.filter_rider), getString(R.string.filter_picked)};

        mAdapter = new InOrderAdapter(getActivity());
        WrapLinearLayoutManager manager = new WrapLinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(manager);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        // Tells the RecyclerView that changes to its content never change its own size, so it can
        // skip some relayout work.
        recy.setHasFixedSize(true);
        // Inflated against the list's parent only to get layout params; the adapter shows it when
        // there are no orders.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Kept in a field so a later search in the rider sheet loads riders for the same
                // order.
                orderSn = mAdapter.getItemData(position).getOrderSn();
                // Each phone branch hands the restaurant id and name plus the person and mobile to
                // VbeLogin.goPhone, then passes a number to getPermission, which forwards it to
                // TargetSDKUtil.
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
                    // For non-admin users with Config.is_vn set, the fixed number is passed on
                    // instead of the customer's mobile, while goPhone still receives the real
                    // mobile.
                    if (!Config.isAdminUser()&&Config.is_vn) { // vn phone
                        getPermission("02400000000");
                    } else {
                        getPermission(mAdapter.getItemData(position).getMobile());
                    }
                } else if (view.getId() == R.id.book_mobile) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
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
                }else if (view.getId() == R.id.tv_rider) {
                    showLoading(getString(R.string.waiting));
                    // The fee is kept so getOrderNo can prefill its fee box; allocateRider clears
                    // it afterwards. The loading dialog stays open until the third-party check
                    // replies.
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) { //rider mobile
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) { //rider refNo
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    // For an order with several restaurants, only the first restaurant's contact
                    // number is dialled.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {  // print
                    // Printing runs three steps in order: fetch the GST value, fetch the logos,
                    // then check the print window. A GST result that is not a String becomes an
                    // empty string.
                    CommonUtil.getGST(FragmentFirstOn.this, api, new CommonUtil.ICallBack() {
                        @Override
                        public void callBack(Object data) {
                            String gst = data instanceof String ? (String) data : "";
                            OrderCard itemData = mAdapter.getItemData(position);
                            Log.i("TAG", itemData.toString());
                            itemData.setGst(gst);
                            CommonUtil.getPrintLogos(FragmentFirstOn.this, itemData, api, new CommonUtil.ICallBack() {
                                @Override
                                public void callBack(Object data) {
                                    String logos = (String) data;
                                    itemData.setLogo(logos);
                                    // An order whose delivery time fails Config.canPrint only gets
                                    // a timeout notice titled with its order number, and nothing
                                    // is printed.
                                    if (!Config.canPrint(mAdapter.getItemData(position).getDeliveryTime())) {
                                        AlertDialog.Builder normalDialog =
                                                new AlertDialog.Builder(getActivity());
                                        normalDialog.setTitle(mAdapter.getItemData(position).getOrderSn())
                                                .setMessage(R.string.et_order_timeout)
                                                .setCancelable(true)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // An order that was printed before needs confirmation, and
                                        // the prompt shows the count. For example, printTimes 1
                                        // shows the reprint prompt, while 0 prints at once.
                                        if (itemData.getFirstRestaurant().getPrintTimes() > 0) {

                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_title_tips)
                                                    .setMessage(String.format(getActivity().getString(R.string.snt_printmore_real), itemData.getFirstRestaurant().getPrintTimes() + ""))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Taps within 2000 ms of the last print are ignored.
                                                            // For example, a second OK 1.5 s after a print does
                                                            // nothing, while one 2.1 s later prints again.
                                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                                backTime = System.currentTimeMillis();
                                                                PrintHelper.getInstance().printOrder(getContext(), itemData);
                                                                // Prints by admin users are not counted on the
                                                                // server or locally.
                                                                if (!Config.isAdminUser())
                                                                    updatePrintTimes(itemData);
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            if (System.currentTimeMillis() - backTime > 2000) {
                                                backTime = System.currentTimeMillis();
                                                PrintHelper.getInstance().printOrder(getContext(), itemData);
                                                if (!Config.isAdminUser())
                                                    updatePrintTimes(itemData);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (view.getId() == R.id.btn_order_getpick) {
                    setRider(mAdapter.getItemData(position));
                } else if (view.getId() == R.id.tv_not_present) { //no show
                    // A fresh popup is built on each tap and destroyed on dismiss, given the order
                    // and this tab's status.
                    new XPopup.Builder(getActivity())
                            .isDestroyOnDismiss(true)
                            .asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(position), typeOrderStatus))
                            .show();
                }
            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    // offset > extent means the list has scrolled by more than one visible height.
                    // For example, with extent 1200 px and offset 1300 px the button is shown.
                    int offset = recyclerView.computeVerticalScrollOffset();
                    int extent = recyclerView.computeVerticalScrollExtent();
                    if (offset > extent) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }

                    // A next page is requested only when no load is in flight, fewer orders are
                    // held than allNum, the device is online and the visible window reaches the
                    // bottom (extent + offset >= range). For example, with allNum 25 and 20
                    // loaded, reaching the bottom requests page 2.
                    if (!loadingPage && mAdapter.getOrderListCount() < allNum && NetUtil.isConnected()) {
                        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                            pageNumber += 1;
                            getOrderOn();
                        }
                    }
                }
            }
        });
        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recy.smoothScrollToPosition(0);
            }
        });
        // Admin users filter with the radio group and have the rider filter row hidden; other
        // users filter through the popup on llRiderRight.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Child index i selects filters[i], so the group must hold only RadioButtons
                    // and no more children than the four entries of filters.
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                        if (checkedId == btn.getId()) {
                            btn.setTextColor(getResources().getColor(R.color.white));
                            mAdapter.setFilterStatus(filters[i]);
                        } else {
                            btn.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first child fires the listener at once, so admin users start with
            // status 0.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }
        llRiderRight.setOnClickListener(this::showPopupMenu);

        // The rider sheet is built once per view; its adapter keeps the transaction id that the
        // third-party check stores before each rider search.
        View view = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        riderTitle = view.findViewById(R.id.rider_title);
        txt_search_rider = view.findViewById(R.id.txt_search_rider);
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(view);
        recyclerView.setAdapter(riderAdapter = new RiderAdapter(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData bean) {
                showLoading(getString(R.string.waiting));
                // The special ids listed here, including "all", are assigned at once with an empty
                // fee and skip the lookup of the rider's open orders.
                if (bean.getUserId().equals("all") || bean.getUserId().equals("lalaMove") || bean.getUserId().equals("FlashEx") || bean.getUserId().equals("KinShun") || bean.getUserId().equals("milkRun")) {
                    allocateRider(riderAdapter.getTransactionId(), bean.getUserId(), "");
                } else {
                    // When the "check_zhui" preference is true, the rider's undelivered orders are
                    // looked up first, so a fee can be entered before assignment.
                    if (Prefs.getBoolean("check_zhui", false)) {
                        getOrderNo(riderAdapter.getTransactionId(), bean.getUserId());
                    } else {
                        allocateRider(riderAdapter.getTransactionId(), bean.getUserId(), "");
                    }
                }

            }
        });
        // isStart gates refresh; it becomes true only here and false again in release.
        if (!isStart) {
            isStart = true;
        }
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action or code 1522 runs a search, but returning true consumes
                // every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 1522) {
                    hideKeyboard();
                    getRiderList(orderSn);
                }
                return true;
            }
        });

    }

    /**
     * Bumps the print count on the server when online. The local printTimes rises by one on
     * success, on error and offline alike, so the next print asks for confirmation whether or not
     * the server update took effect.
     */
    private void updatePrintTimes(OrderCard item) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", item.getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken().callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonResult) {
                            item.getFirstRestaurant().setPrintTimes(item.getFirstRestaurant().getPrintTimes() + 1);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String msg) {
                            item.getFirstRestaurant().setPrintTimes(item.getFirstRestaurant().getPrintTimes() + 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else {//offline
            item.getFirstRestaurant().setPrintTimes(item.getFirstRestaurant().getPrintTimes() + 1);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivery fee of the order whose rider button was tapped last; getOrderNo uses it to prefill
     * the fee box, and allocateRider resets it to empty.
     */
    String deliveryFeeAll = "";

    /**
     * Builds the popup titles: the entry at choosefit is coloured with the accent colour and the
     * others grey, and entries 1 to 3 add their count in parentheses. Picking an entry updates
     * choosefit, the label and the adapter filter; returning false leaves the click unconsumed.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_rider, popupMenu.getMenu());
        SpannableString spannableString = new SpannableString(getString(R.string.filter_all));
        ForegroundColorSpan[] foregroundColorSpan = new ForegroundColorSpan[1];
        foregroundColorSpan[0] = choosefit == 0 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString.setSpan(foregroundColorSpan[0], 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString1 = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        ForegroundColorSpan[] foregroundColorSpan1 = new ForegroundColorSpan[1];
        foregroundColorSpan1[0] = choosefit == 1 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString1.setSpan(foregroundColorSpan1[0], 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        ForegroundColorSpan[] foregroundColorSpan2 = new ForegroundColorSpan[1];
        foregroundColorSpan2[0] = choosefit == 2 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString2.setSpan(foregroundColorSpan2[0], 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString3 = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        ForegroundColorSpan[] foregroundColorSpan3 = new ForegroundColorSpan[1];
        foregroundColorSpan3[0] = choosefit == 3 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4));
        spannableString3.setSpan(foregroundColorSpan3[0], 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popupMenu.getMenu().findItem(R.id.all).setTitle(spannableString);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(spannableString1);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(spannableString2);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(spannableString3);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.all) {
                    choosefit = 0;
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
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        popupMenu.show();
    }

    /**
     * Index into filters, filtxt and count for the popup filter; it starts at 1, so the popup
     * first highlights the no-rider entry.
     */
    int choosefit = 1;//0: All, 1: noRroder, 2: gotRiderOrder, 3: complete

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
     * Parallel to filtxt and count; the value at the chosen index is passed to
     * mAdapter.setFilterStatus.
     */
    private int[] filters = new int[]{0, 4, 6, 7};
    /**
     * Per-index counts shown in the popup titles and in tvRiderOn; index 0 is never shown with a
     * count.
     */
    private int[] count = new int[]{0, 0, 0, 0};

    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard bean : mAdapter.getOrderList()) {
            if (!VbeUtil.isNullOrEmpty(bean.getOrderTransactionId())) {
                for (int i = 1; i < filters.length; i++) {
                    if (filters[i] == bean.getOrderStatus()) {
                        count[i]++;
                    }
                }
            }
        }
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    /**
     * Rider list last parsed by getRiderList and handed to riderAdapter.
     */
    List<DeliveryData> deliveryData;

    /**
     * Sends the search text, or "" when it is blank, as mobileOrName. A non-null reply fills the
     * sheet, titles it with the order number and opens it; a null reply only closes the loading
     * dialog. Offline, no request is made and a toast is shown.
     */
    private void getRiderList(String orderSn) {
        if (NetUtil.isConnected()) {
            api.getApi("decdelivery/wxapi/delivery/user/working").params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString()).setToken().callback(new VbeApi.VbeCallback() {
                public void onSuccess(JsonElement jsonResult) {
                    dismissLoading();
                    if (jsonResult != null) {

                        Log.i("rider", jsonResult.toString());
                        riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderSn));
                        deliveryData = api.json2Bean(jsonResult, new TypeToken<List<DeliveryData>>() {
                        }.getType());
                        riderAdapter.setNewData(deliveryData);
                        bottomSheetDialog.show();
                    }
                }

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
     * Every outcome ends in the same three steps: store the transaction id in riderAdapter, clear
     * the search box and load riders. These outcomes are no third-party flag, a confirmed dialog,
     * a parse exception and a request error; only the dialog's cancel button stops the flow.
     */
    private void issetLalamove(String orderTransactionId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart").params("orderTransactionId", orderTransactionId).setToken().callback(new VbeApi.VbeCallback() {
            public void onSuccess(JsonElement jsonResult) {
                dismissLoading();
                try {
                    ThirdPartBean m = new Gson().fromJson(jsonResult, ThirdPartBean.class);
                    boolean flag = m.isDistributedToLalaMove() || m.isDistributedToMilkRun();
                    // When both flags are set, the second text replaces the first, so the dialog
                    // shows one provider's message.
                    String thirdPart = m.isDistributedToLalaMove() ? getActivity().getString(R.string.ttz_rider_Lalamove) : "";
                    if (m.isDistributedToMilkRun()) {
                        thirdPart = getActivity().getString(R.string.ttz_rider_milkRun);
                    }
                    if (flag) {
                        AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(getActivity());
                        normalDialog.setTitle(R.string.dialog_title_tips)
                                .setMessage(thirdPart)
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

            public void onError(String msg) {
                dismissLoading();
                // The error path closes the current loading dialog and opens a new one for the
                // rider request that follows.
                showLoading(getString(R.string.waiting));
                riderAdapter.setTransactionId(orderTransactionId);
                txt_search_rider.setText("");
                getRiderList(orderSn);
            }
        });
    }

    /**
     * Counts the rider's undelivered orders. If there are any, a dialog titled with that count
     * offers a fee field prefilled with deliveryFeeAll, and a blank field is sent as an empty fee.
     * With no open orders or a null reply the rider is assigned at once; cancel sends nothing.
     */
    private void getOrderNo(String orderTransactionId, String userId) { //get No Delivery
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached").params("userId", userId).setToken().callback(new VbeApi.VbeCallback() {
            public void onSuccess(JsonElement jsonResult) {
                dismissLoading();
                if (jsonResult != null) {
                    JsonArray array = jsonResult.getAsJsonArray();
                    if (array.size() > 0) {
                        LinearLayout linear = new LinearLayout(getActivity());
                        linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linear.setOrientation(LinearLayout.HORIZONTAL);
                        // Padding is given in dp and converted to pixels with Utils.dip2px for the
                        // current screen density.
                        linear.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));
                        TextView moneyTxt = new TextView(getActivity());
                        moneyTxt.setTextColor(Color.BLACK);
                        moneyTxt.setTextSize(17);
                        moneyTxt.setText(Config.currency + ":");
                        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        EditText moneyEdt = new EditText(getActivity());
                        moneyEdt.setHint(R.string.delivery_fee);
                        moneyEdt.setTextSize(17);

                        RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        moneyEdt.setText(deliveryFeeAll);
                        linear.addView(moneyTxt, lay);
                        linear.addView(moneyEdt, lay1);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(String.format(getString(R.string.ttz_rider_money), array.size()))
                                .setView(linear)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (VbeUtil.isNullOrEmpty(moneyEdt.getText().toString())) {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, "");
                                        } else {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, moneyEdt.getText().toString());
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

            public void onError(String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    private void allocateRider(String orderTransactionId, String userId, String money) {
        // A blank money value is sent as an empty deliveryFee parameter.
        api.getApi("decorder/wxapi/order/redistribute").params("orderTransactionId", orderTransactionId).params("userId", userId).params("deliveryFee", VbeUtil.isNullOrEmpty(money) ? "" : money).setToken().callback(new VbeApi.VbeCallback() {
            public void onSuccess(JsonElement jsonResult) {
                dismissLoading();
                // Both outcomes clear deliveryFeeAll and hide the sheet, so a later assignment
                // never reuses an earlier order's fee.
                deliveryFeeAll = "";
                bottomSheetDialog.hide();
                if (jsonResult != null) {
                    JsonObject obj = jsonResult.getAsJsonObject();
                    // Success needs a reply object whose "success" field is 1; a missing field,
                    // any other value or a null reply all show the same failure toast.
                    if (obj.has("success")) {
                        if (obj.get("success").getAsInt() == 1) {
                            showToast("success");
                            EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                        } else {
                            showToast("分配失败");
                        }
                    } else {
                        showToast("分配失败");
                    }
                } else {
                    showToast("分配失败");
                }
            }

            public void onError(String msg) {
                dismissLoading();
                deliveryFeeAll = "";
                bottomSheetDialog.hide();
                showToast(msg);
            }
        });
    }

    /**
     * Opens an input dialog titled with the order number. Empty input shows a prompt toast and
     * returns without a request; otherwise the entered reference is sent for the order's
     * transaction id. The result only shows a toast, and the list is not reloaded.
     */
    private void setRefNo(String orderId, String orderSn) {
        DialogEditView view = new DialogEditView(getActivity());
        view.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(getContext(), "给" + orderSn + "更新RefNo", view, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (VbeUtil.isNullOrEmpty(view.getText())) {
                    VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                    return;
                }
                showLoading(getString(R.string.loading));
                api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update")
                        .params("orderTransactionId", orderId)
                        .params("lalaMoveRefNo", view.getText())
                        .setToken().callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonResult) {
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

    private boolean isStart = false;
    private int pageNumber = 1;
    /**
     * True while a page request is in flight; checked in onScrolled so one bottom-reach fires only
     * one request.
     */
    private boolean loadingPage = false;

    /**
     * Resets paging and loads again from page 1, which makes getOrderOn replace the list rather
     * than append to it.
     */
    public void refresh() {
        if (isStart) {
            pageNumber = 1;
            allNum = 0;
            getOrderOn();
        }
    }

    private void getOrderOn() {
        if (NetUtil.isConnected()) {
            // A null rowReceiving means the view was never built; then no request is sent and
            // loadingPage keeps its value.
            if (rowReceiving != null) {
                rowReceiving.setVisibility(View.VISIBLE);
                loadingPage = true;
                api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("orderStatus", typeOrderStatus)
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber)
                        .setToken()
                        .callback(new VbeApi.VbeCallback() {
                            @Override
                            public void onSuccess(JsonElement jsonResult) {
                                loadingPage = false;
                                if (jsonResult != null) {
                                    OnOderBean bean = api.json2Bean(jsonResult, OnOderBean.class);
                                    // allNum comes from the server's count of this list's orders (the
                                    // no-driver count for filter "4") and is the paging limit used in
                                    // onScrolled. Integer.valueOf throws if that value is null or not
                                    // numeric.
                                    allNum = Integer.valueOf("4".equals(typeOrderStatus) ? bean.getNoDriverCount() : bean.getAllCount());
                                    List<OrderCard> orderList = bean.getOrderList();
                                    // The whole response is serialized again and posted as
                                    // onToPageCount with this tab's timeTabType, so subscribers
                                    // can read its counts.
                                    EventBus.getDefault().post(new EventMessage(new Gson().toJson(bean), EventMessage.onToPageCount, timeTabType));
                                    if (orderList != null) {
                                        // Page 1 replaces the adapter's list and later pages
                                        // append to it; a null list leaves the adapter unchanged.
                                        if (pageNumber == 1) {
                                            mAdapter.setOrderList(orderList);
                                        } else {
                                            mAdapter.addOrderList(orderList);
                                        }
                                    }
                                    rowReceiving.setVisibility(View.GONE);
                                } else {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // Undoes the increment from onScrolled so the next scroll retries
                                // the same page. For example, a failed page 3 sets pageNumber back
                                // to 2.
                                if (pageNumber > 1) {
                                    pageNumber--;
                                }
                                loadingPage = false;
                                // An error message that contains "Access" starts an automatic
                                // login; if that fails, LoginActivity is opened.
                                if (msg != null && msg.contains("Access")) {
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
                                if (rowReceiving != null) {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }
                        });
            }

        }
    }

    private void getPermission(String msg) {
        TargetSDKUtil.getPermission(getActivity(), msg);
    }

    /**
     * Resets paging and sets isStart to false, so refresh does nothing until initView runs again.
     * Any exception from clearing the adapter is ignored, including when mAdapter is null because
     * no view was ever created.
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
        // The sheet's window is dismissed along with the view; initView builds a new sheet when
        // the view is created again.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus before release, so no further events reach this instance once
        // it is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    private int getaccNum() {
        if (timeTabType.equals("today")) {
            return Config.getOrderCounts().getToday_acceptedListSize();
        } else if (timeTabType.equals("tomorrow")) {
            return Config.getOrderCounts().getTomorrow_acceptedListSize();
        } else {
            return Config.getOrderCounts().getFuture_acceptedListSize();
        }
    }

    String orderSn = "";

    /**
     * Toggles the soft input with HIDE_NOT_ALWAYS; it runs right after a rider search action from
     * the search box.
     */
    public void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Runs on the main thread. toOnCHange with "refresh" reloads after a 1000 ms delay, and
     * "release" clears the tab. refreshRider reloads only when its extra equals timeTabType, and
     * refreshOrder only when it equals typeOrderStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage msg) {
        if (msg.type == EventMessage.toOnCHange) {
            if ("refresh".equals(msg.message)) {
                VbeUtil.runDelayed(this::refresh, 1000);
            } else if ("release".equals(msg.message)) {
                release();
            }
        } else if (msg.type == EventMessage.refreshRider) {
            if (msg.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (msg.type == EventMessage.refreshOrder) {
            if (msg.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }

    }

    private void setPhone(String phone) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fe_phone)
                .setMessage(phone)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
