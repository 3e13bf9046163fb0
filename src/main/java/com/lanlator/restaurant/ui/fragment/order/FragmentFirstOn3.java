/*
 * Shows a paged list of processed orders and reservations for one time tab and order status, and
 * lets staff call customers, print orders, mark pick-up and assign riders. getOrderOn loads pages
 * into InOrderAdapter, and the scroll listener asks for the next page while rowReceiving, the
 * loading row, doubles as a busy flag. Assigning a rider runs issetLalamove, then getRiderList to
 * fill a bottom sheet, then optionally getOrderNo for a fee prompt, then allocateRider. A
 * successful change posts EventMessage.refreshRider tagged with timeTabType, and onGetMessage
 * refreshes fragments whose tab or status matches. isStart gates refresh: initView sets it and
 * release clears it.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.annotation.SuppressLint;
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
 * Relies on BaseFragment for showLoading, dismissLoading and showToast, and for the onLazyInitView
 * and onSupportVisible hooks it overrides.
 */
public class FragmentFirstOn3 extends BaseFragment {
    /**
     * Search box inside the rider bottom sheet; getRiderList sends its text as mobileOrName, so it
     * also filters the list the sheet opens with.
     */
    EditText txt_search_rider;
    /**
     * Time of the last print in milliseconds, shared by both print paths; a second print within
     * 2000 ms is dropped. For example, taps at 10,000 and 11,500 print once, and a tap at 12,100
     * prints again.
     */
    long backTime = 0L;
    private RecyclerView recy;
    private LinearLayout llRider, llRiderRight;
    private TextView tvRiderOn;
    private TableRow rowReceiving;
    private RadioGroup rgFilter;
    /**
     * Order total reported by the server for the current query; the scroll listener loads another
     * page only while the adapter holds fewer orders than this.
     */
    int allNum = 0;
    private VbeApi api;
    /**
     * Sent as the timeTabType query parameter and compared with the extra of refreshRider events,
     * so only fragments on the same tab react.
     */
    public String timeTabType = "";
    /**
     * Sent as orderStatus and compared with the extra of refreshOrder events; also handed to the
     * reservation status popup.
     */
    public String typeOrderStatus = "";
    /**
     * Delivery fee of the order whose rider button was last tapped; getOrderNo prefills its fee
     * box with it, and allocateRider empties it after any reply.
     */
    String deliveryFeeAll = "";
    private BottomSheetDialog bottomSheetDialog;
    private InOrderAdapter mAdapter;
    private FloatingActionButton fabTop;
    List<DeliveryData> deliveryData;
    private String[] filtxt;
    private RiderAdapter riderAdapter;
    /**
     * Order status code for each filter index, where 0 is used for the all filter; the index lines
     * up with filtxt, count, the admin radio children, the popup menu items and choosefit.
     */
    private int[] filters = new int[]{0, 4, 6, 7};
    /**
     * Per-filter order counts written by showCount; index 0 is never counted, so the all filter
     * shows no number.
     */
    private int[] count = new int[]{0, 0, 0, 0};

    private TextView riderTitle;
    /**
     * One-based page to request next; refresh resets it to 1 and a failed request steps it back.
     */
    private int pageNumber = 1;
    /**
     * Gate for refresh: false until initView runs and again after release, so a refresh event that
     * arrives before the view exists or after release does nothing.
     */
    private boolean isStart = false;
    /**
     * Order number of the last tapped row, shown in the rider sheet title and reused when the
     * sheet's search box is submitted.
     */
    String orderSn = "";
    /**
     * Selected filter index for the non-admin popup, 0 to 3; it starts at 1, the no-rider filter.
     */
    int choosefit = 1;

    public FragmentFirstOn3() {
    }

    /**
     * newInstance also puts these values in the arguments Bundle, so onCreate restores them when
     * the fragment is rebuilt through the no-argument constructor.
     */
    public FragmentFirstOn3(String timeTabType) {
        this.timeTabType = timeTabType;
    }

    public FragmentFirstOn3(String timeTabType, String typeOrderStatus) {
        this.timeTabType = timeTabType;
        this.typeOrderStatus = typeOrderStatus;
    }

    public static FragmentFirstOn3 newInstance(String timeTabType, String typeOrderStatus) {
        Bundle args = new Bundle();
        args.putString("tabName", timeTabType);
        args.putString("tabType", typeOrderStatus);
        FragmentFirstOn3 fragment = new FragmentFirstOn3(timeTabType, typeOrderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each stored value falls back to the current field value, so an instance built with
            // the two-argument constructor and no arguments keeps what the constructor set.
            timeTabType = args.getString("tabName", timeTabType);
            typeOrderStatus = args.getString("tabType", typeOrderStatus);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_on, container, false);
        // onCreateView can run again for the same instance while registration lasts until
        // onDestroy, and EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Every request method in this class goes through this client, so none of them may run
        // before onCreateView.
        api = new VbeApi(Config.getServerUrl());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    /**
     * Marks the dish as picked up for the order by posting JSON to the pick-dish endpoint. On
     * success it posts refreshRider with this tab, which makes every fragment on the same tab
     * reload; on failure it shows the server message.
     */
    private void setRider(OrderCard bean) {
        showLoading(getString(R.string.waiting));
        Map<String, Object> map = new ArrayMap();
        map.put("userId", null);
        map.put("orderSn", bean.getOrderSn());
        map.put("orderTransactionId", bean.getOrderTransactionId());
        // Restaurant id comes from the first restaurant on the order, and the count sent is the
        // size of the order's restaurant list.
        map.put("restaurantId", bean.getFirstRestaurant().getRestaurantId());
        map.put("restaurantCount", bean.getOrderRestaurantList().size());
        map.put("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""));
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3")
                .upJson(new Gson().toJson(map))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement rsp) {
                        dismissLoading();
                        showToast("success");
                        EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider, timeTabType));
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                        dismissLoading();
                    }
                });
    }

    /**
     * Looks up the views, wires the order list, click routing, paging scroll listener and
     * back-to-top button, then sets up the filter control for admins or the popup for others, and
     * builds the rider bottom sheet. It also sets isStart, which refresh needs.
     */
    private void initView(View view) {
        llRider = view.findViewById(R.id.ll_rider);
        llRiderRight = view.findViewById(R.id.ll_rider_right);
        tvRiderOn = view.findViewById(R.id.tv_rider_on);
        rgFilter = view.findViewById(R.id.rgFilter);
        recy = view.findViewById(R.id.recy);
        fabTop = view.findViewById(R.id.fabTop);
        rowReceiving = view.findViewById(R.id.row_receiving);
        // Labels in filter-index order, so filtxt[choosefit] names the same filter as
        // filters[choosefit].
        filtxt = new String[]{
                getString(R.string.filter_all),
                getString(R.string.filter_rider_no),
                getString(R.string.filter_rider),
                getString(R.string.filter_picked)};
        mAdapter = new InOrderAdapter(getActivity());
        WrapLinearLayoutManager ms = new WrapLinearLayoutManager(getActivity());
        ms.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(ms);
        recy.setAdapter(mAdapter);
        recy.setItemViewCacheSize(10);
        recy.setFocusableInTouchMode(false);
        recy.setFocusable(false);
        recy.setHasFixedSize(true);
        // Shown by the adapter whenever it has no rows to draw.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy.getParent(), false));
        mAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stored before branching so any later rider sheet title and search use the order
                // of this row.
                orderSn = mAdapter.getItemData(position).getOrderSn();
                // Each phone branch hands restaurant id and name plus customer name and mobile to
                // VbeLogin.goPhone, then passes the number to getPermission, which delegates to
                // TargetSDKUtil.
                if (view.getId() == R.id.tv_phone) {//客户电话
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_new) {//客户电话
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_need) {//客户电话
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getConsignee());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    // For a non-admin user when Config.is_vn is set, getPermission receives this
                    // fixed literal instead of the order's mobile; goPhone above still receives
                    // the real mobile.
                    if (!Config.isAdminUser() && Config.is_vn) {
                        getPermission("0123456789");
                    } else {
                        getPermission(mAdapter.getItemData(position).getMobile());
                    }

                } else if (view.getId() == R.id.book_mobile) {//客户电话
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.ll_phone_dz) {//客户电话
                    Map<String, String> map = new ArrayMap<>();
                    map.put("restaurantId", Prefs.getString("USER_RESTAURANTID", ""));
                    map.put("restaurantName", Prefs.getString("USER_NICKNAME", ""));
                    map.put("userName", mAdapter.getItemData(position).getReservationPerson());
                    map.put("userContact", mAdapter.getItemData(position).getMobile());
                    VbeLogin.goPhone(map);
                    getPermission(mAdapter.getItemData(position).getMobile());
                } else if (view.getId() == R.id.tv_rider) {

                    // Loading stays visible through issetLalamove and getRiderList; the fee is
                    // kept so the later fee prompt in getOrderNo can be prefilled.
                    showLoading(getString(R.string.waiting));
                    deliveryFeeAll = mAdapter.getItemData(position).getDeliveryFee();
                    issetLalamove(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_delivery_mobile) {
                    getPermission(mAdapter.getItemData(position).getDeliveryManMobile());
                } else if (view.getId() == R.id.row_refNo) {
                    // Opens a dialog to store a reference number for the order, titled with its
                    // order number.
                    setRefNo(mAdapter.getItemData(position).getOrderTransactionId(), mAdapter.getItemData(position).getOrderSn());
                } else if (view.getId() == R.id.row_contact) {
                    // Uses the contact of the first restaurant, so the order's restaurant list
                    // must not be empty.
                    getPermission(mAdapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (view.getId() == R.id.btn_order_print) {


                    // Print runs as a chain: fetch GST, then the print logo, then check the time
                    // window and the print count before sending to PrintHelper.
                    CommonUtil.getGST(FragmentFirstOn3.this, api, new CommonUtil.ICallBack<Object>() {
                        @Override
                        public void callBack(Object data) {
                            String gst = "";
                            // Any reply that is not a String leaves gst empty instead of failing
                            // the print.
                            if (data instanceof String) {
                                gst = (String) data;
                            }
                            OrderCard mOrderCard = mAdapter.getItemData(position);
                            mOrderCard.setGst(gst);


                            CommonUtil.getPrintLogos(FragmentFirstOn3.this, mOrderCard, api, new CommonUtil.ICallBack<Object>() {
                                @Override
                                public void callBack(Object data) {
                                    mOrderCard.setLogo((String) data);
                                    // Orders outside the window Config.canPrint accepts for this
                                    // delivery time only get a timeout notice and are not printed.
                                    if (!Config.canPrint(mOrderCard.getDeliveryTime())) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(mOrderCard.getOrderSn())
                                                .setMessage(R.string.et_order_timeout)
                                                .setCancelable(true)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })

                                                .show();
                                        return;
                                    }
                                    // When the first restaurant has already printed, the user must
                                    // confirm, and the dialog shows how many times it has printed,
                                    // for example 2.
                                    if (mOrderCard.getFirstRestaurant().getPrintTimes() > 0) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.dialog_title_tips)
                                                .setMessage(String.format(getActivity().getString(R.string.snt_printmore_real), mOrderCard.getFirstRestaurant().getPrintTimes() + ""))
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Same 2000 ms guard as the direct path, using the
                                                        // shared backTime.
                                                        if (System.currentTimeMillis() - backTime > 2000L) {
                                                            backTime = System.currentTimeMillis();
                                                            PrintHelper.getInstance().printOrder(getContext(), mOrderCard);
                                                            // Admin prints leave the print counter untouched;
                                                            // other users bump it through updatePrintTimes.
                                                            if (!Config.isAdminUser()) {
                                                                updatePrintTimes(position);
                                                            }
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
                                        if (System.currentTimeMillis() - backTime > 2000L) {
                                            backTime = System.currentTimeMillis();
                                            PrintHelper.getInstance().printOrder(getContext(), mOrderCard);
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
                    // Pick-up uses the order's transaction id and restaurants; see setRider.
                    setRider(mAdapter.getItemData(position));
                } else if (view.getId() == R.id.tv_not_present) {

                    // The popup is destroyed on dismiss, so each tap builds a new one for that row
                    // and the current typeOrderStatus.
                    new XPopup.Builder(getActivity())
                            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                            .asCustom(new ChangeReservationStatusXpop(getActivity(), mAdapter.getItemData(position), typeOrderStatus))
                            .show();
                }
            }
        });

        recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null) {
                    int offset = recyclerView.computeVerticalScrollOffset();//返回的是   收拾滑动的距离
                    // Shows the back-to-top button once the list has scrolled more than one screen
                    // height, e.g. offset 1200 against a visible height of 1000.
                    if (offset > recyclerView.computeVerticalScrollExtent()) {
                        fabTop.show();
                    } else {
                        fabTop.hide();
                    }

                    // Visible height plus scroll offset gives how far down the content the bottom
                    // edge reaches.
                    int extent = recyclerView.computeVerticalScrollExtent()//当前屏幕加载内容的高度（1个屏的高度）
                            + recyclerView.computeVerticalScrollOffset();//返回的是   收拾滑动的距离
                    int range = recyclerView.computeVerticalScrollRange();//整个recycleview 控件的高度
                    // Paging needs all three: fewer rows loaded than allNum, no request running
                    // (rowReceiving is visible while one is), and a network connection.
                    if (mAdapter.getOrderListCount() < allNum && rowReceiving.getVisibility() != View.VISIBLE && NetUtil.isConnected()) {
                        // At the bottom when extent reaches range; e.g. visible 1000 plus offset
                        // 2000 against range 3000 loads the next page.
                        if (extent >= range) {
                            // Incremented before the call; getOrderOn's onError steps it back so
                            // the same page is tried again.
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


        // Admins see the radio filter instead of the rider popup area.
        if (Config.isAdminUser()) {
            llRider.setVisibility(View.GONE);
            rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // Child i maps to filters[i], so the group must hold only RadioButtons and at
                    // most four of them. The checked one turns white and sets the adapter filter;
                    // the rest use the accent color.
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                        if (id == rb.getId()) {
                            rb.setTextColor(getResources().getColor(R.color.white));
                            mAdapter.setFilterStatus(filters[i]);
                        } else {
                            rb.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                }
            });
            // Checking the first child fires the listener above, which applies filter 0 and colors
            // the buttons at start.
            rgFilter.check(rgFilter.getChildAt(0).getId());
        }

        // Non-admin filter choice goes through the popup built in showPopupMenu.
        llRiderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });


        // The rider sheet is built once per view and reused; riderAdapter carries the transaction
        // id of the order being assigned.
        @SuppressLint("InflateParams") View inflate = getLayoutInflater().inflate(R.layout.allocate_rider, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        riderTitle = inflate.findViewById(R.id.rider_title);
        txt_search_rider = inflate.findViewById(R.id.txt_search_rider);
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(inflate);
        riderAdapter = new RiderAdapter(getContext());
        recyclerView.setAdapter(riderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new MyDividerDecoration(getContext()));
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData data) {

                showLoading(getString(R.string.waiting));
                // Fixed ids such as "all", or the check_zhui preference being off, skip the fee
                // prompt and assign with an empty fee; any other rider goes through getOrderNo
                // first.
                if (data.getUserId().equals("all") || data.getUserId().equals("lalaMove") || data.getUserId().equals("FlashEx") || data.getUserId().equals("KinShun") || data.getUserId().equals("milkRun") || !Prefs.getBoolean("check_zhui", false)) {
                    allocateRider(riderAdapter.getTransactionId(), data.getUserId(), "");
                } else {
                    getOrderNo(riderAdapter.getTransactionId(), data.getUserId());
                }
            }
        });

        // From here on refresh is allowed to fetch.
        if (!isStart) {
            isStart = true;
        }
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key or action id 1522 runs a rider search for the current order.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == 1522) {
                    hideKeyboard();
                    getRiderList(orderSn);
                }
                // Returning true consumes every editor action, including ones that do not trigger
                // a search.
                return true;
            }
        });

    }

    /**
     * Raises the first restaurant's print count by one and redraws the row. The local count goes
     * up after a server success, a server error, or with no network, so the next print of this row
     * asks for confirmation in each case.
     */
    private void updatePrintTimes(int position) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", mAdapter.getItemData(position).getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement rsp) {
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
     * Builds the rider filter popup each time it opens. The selected entry is drawn in the accent
     * color and the others in gray, and the three rider filters show their counts from count.
     */
    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_rider, popupMenu.getMenu());
        // menu的item点击事件
        SpannableString msp1 = new SpannableString(getString(R.string.filter_all));
        msp1.setSpan(choosefit == 0 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, msp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Counts come from the last showCount run, e.g. "label( 3 )".
        SpannableString msp2 = new SpannableString(getString(R.string.filter_rider_no) + "( " + count[1] + " )");
        msp2.setSpan(choosefit == 1 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, msp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString msp3 = new SpannableString(getString(R.string.filter_rider) + "( " + count[2] + " )");
        msp3.setSpan(choosefit == 2 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, msp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString msp4 = new SpannableString(getString(R.string.filter_picked) + "( " + count[3] + " )");
        msp4.setSpan(choosefit == 3 ? new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)) : new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorGray4)), 0, msp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popupMenu.getMenu().findItem(R.id.all).setTitle(msp1);
        popupMenu.getMenu().findItem(R.id.no_rider).setTitle(msp2);
        popupMenu.getMenu().findItem(R.id.has_rider).setTitle(msp3);
        popupMenu.getMenu().findItem(R.id.complete).setTitle(msp4);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.all) {
                    choosefit = 0;
                    // The all filter shows its label with no count; the others append the count
                    // for that index.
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
                // Returning false leaves the click to the menu's default handling after the filter
                // is applied.
                return false;
            }
        });
        // menu关闭事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }


    /**
     * The first load of this fragment happens here; it only fetches if initView has already set
     * isStart.
     */
    @Override
    public void onLazyInitView(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refresh();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }


    /**
     * Recounts orders for filters 1 to 3 from the loaded list, then updates the header and
     * reapplies the current filter. Orders with an empty transaction id are skipped. For loaded
     * statuses 4, 4 and 7 the result is {0, 2, 0, 1}.
     */
    private void showCount() {
        count = new int[]{0, 0, 0, 0};
        for (OrderCard o : mAdapter.getOrderList()) {
            if (VbeUtil.isNullOrEmpty(o.getOrderTransactionId())) continue;
            // Starts at 1 so the all filter, status 0, is never counted.
            for (int i = 1; i < filters.length; i++) {
                int state = o.getOrderStatus();
                if (filters[i] == state) count[i]++;
            }
        }
        // The header gets no count suffix when the all filter is selected.
        tvRiderOn.setText(filtxt[choosefit] + (choosefit == 0 ? "" : "( " + count[choosefit] + " )"));
        mAdapter.setFilterStatus(filters[choosefit]);
    }

    /**
     * Loads riders matching the search box and opens the bottom sheet titled with the order
     * number. Loading is dismissed on every path, and with no network only a toast is shown.
     */
    private void getRiderList(String orderSn) {
        if (NetUtil.isConnected()) {
            // An empty search box is sent as an empty string, which asks for riders without a name
            // or mobile filter.
            api.getApi("decdelivery/wxapi/delivery/user/working").params("mobileOrName", VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString()) ? "" : txt_search_rider.getText().toString()).setToken().callback(new VbeApi.VbeCallback() {
                @Override
                public void onSuccess(JsonElement rsp) {
                    dismissLoading();
                    if (rsp != null) {
                        Log.i("rider", rsp.toString());
                        riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn), orderSn));
                        deliveryData = api.json2Bean(rsp, new TypeToken<List<DeliveryData>>() {
                        }.getType());
                        // Replaces the sheet's rows with the new list before showing it.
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
     * Asks whether the order was already handed to a third-party delivery service. If so, the user
     * must confirm before the rider sheet opens; otherwise, and also on a parse failure or request
     * error, the sheet opens directly.
     */
    private void issetLalamove(String orderTransactionId, String orderSn) {
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart").params("orderTransactionId", orderTransactionId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement rsp) {

                dismissLoading();

                try {
                    ThirdPartBean thirdPartBean = new Gson().fromJson(rsp, ThirdPartBean.class);
                    int flag = 0;
                    String showMessage = "";
                    if (thirdPartBean.isDistributedToLalaMove() == true) {
                        flag = 1;
                        showMessage = getActivity().getString(R.string.ttz_rider_Lalamove);
                    }
                    // Checked after the first flag, so when both are set the second message is the
                    // one shown.
                    if (thirdPartBean.isDistributedToMilkRun() == true) {
                        flag = 1;
                        showMessage = getActivity().getString(R.string.ttz_rider_milkRun);
                    }
                    if (flag == 1) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_tips)
                                .setMessage(showMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string.continue_assign, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        showLoading(getString(R.string.waiting));
                                        // The transaction id is stored in riderAdapter so
                                        // onAllocate can read it when a rider is picked.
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
            public void onError(String message) {
                dismissLoading();
                // The loading shown by the item click is dismissed and a new one started for
                // getRiderList.
                showLoading(getString(R.string.waiting));
                riderAdapter.setTransactionId(orderTransactionId);
                txt_search_rider.setText("");
                getRiderList(orderSn);
            }
        });
    }

    /**
     * Fetches the rider's orders not yet reached. If the list is non-empty, a dialog shows how
     * many and asks for a delivery fee before assigning; an empty list or null body assigns at
     * once with no fee, and a request error only shows the message.
     */
    private void getOrderNo(String orderTransactionId, String userId) {
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached").params("userId", userId).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement rsp) {
                dismissLoading();
                if (rsp != null) {
                    JsonArray data = rsp.getAsJsonArray();
                    if (data.size() > 0) {
                        // The fee dialog body is built in code: a currency label followed by an
                        // edit box, in one horizontal row.
                        LinearLayout linearLayout = new LinearLayout(getActivity());
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setPadding(Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 30), Utils.dip2px(getActivity(), 10));
                        TextView txMsg = new TextView(getActivity());
                        txMsg.setTextColor(Color.BLACK);
                        txMsg.setTextSize(17);
                        txMsg.setText(Config.currency + ":");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final EditText et = new EditText(getActivity());
                        et.setHint(R.string.delivery_fee);
                        et.setTextSize(17);
                        // Prefilled with the fee saved when the rider button was tapped.
                        et.setText(deliveryFeeAll);
                        RelativeLayout.LayoutParams edit_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearLayout.addView(txMsg, params);
                        linearLayout.addView(et, edit_params);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(String.format(getString(R.string.ttz_rider_money), data.size()))
                                .setView(linearLayout)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A blank box sends an empty fee, which is the same as the
                                        // no-prompt path.
                                        if (VbeUtil.isNullOrEmpty(et.getText().toString())) {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, "");
                                        } else {
                                            showLoading(getString(R.string.waiting));
                                            allocateRider(orderTransactionId, userId, et.getText().toString());
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null)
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
            public void onError(String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Sends the rider assignment with an optional fee. Loading is dismissed, the saved fee is
     * cleared and the sheet hidden after any reply; only a JSON object with success equal to 1
     * counts as success and triggers the tab refresh.
     */
    private void allocateRider(String orderTransactionId, String userId, String deliveryFee) {
        api.getApi("decorder/wxapi/order/redistribute")
                .params("orderTransactionId", orderTransactionId)
                .params("userId", userId)
                .params("deliveryFee", VbeUtil.isNullOrEmpty(deliveryFee) ? "" : deliveryFee)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement rsp) {
                        dismissLoading();
                        deliveryFeeAll = "";
                        bottomSheetDialog.hide();
                        if (rsp != null) {
                            JsonObject obj = rsp.getAsJsonObject();
                            if (obj.has("success") && obj.get("success").getAsInt() == 1) {
                                showToast("success");
                                EventBus.getDefault().post(new EventMessage("", EventMessage.refreshRider,timeTabType));
                                return;
                            }
                        }
                        // Reached for a null body or any success value other than 1.
                        showToast("分配失败");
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
     * Lets the user enter a reference number for an order and sends it to the update endpoint; the
     * name argument only appears in the dialog title.
     */
    private void setRefNo(String orderTransactionId, String name) {
        DialogEditView view = new DialogEditView(getActivity());
        view.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(getContext(), "给" + name + "更新RefNo", view, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry shows a prompt and sends nothing.
                if (VbeUtil.isNullOrEmpty(view.getText())) {
                    VbeUtil.toastShortMessage(getContext(), "请输入RefNo");
                    return;
                }
                showLoading(getString(R.string.loading));
                api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update").params("orderTransactionId", orderTransactionId).params("lalaMoveRefNo", view.getText()).setToken().callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement rsp) {
                        dismissLoading();
                        showToast("更新成功");
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        showToast("更新失败");
                    }
                });
            }
        });
    }


    /**
     * Reloads from page 1 and resets allNum so paging starts over; does nothing while isStart is
     * false.
     */
    public void refresh() {

        if (isStart) {
            pageNumber = 1;
            allNum = 0;
            getOrderOn();
        }
    }

    /**
     * Requests one page for this tab, status, user and restaurant. Page 1 replaces the list and
     * later pages are appended; the loading row is hidden on every reply, and an access error
     * triggers auto login. Nothing is sent without a network connection or before the view exists.
     */
    private void getOrderOn() {
        if (NetUtil.isConnected()) {
            if (rowReceiving != null) {
                // The visible loading row also blocks the scroll listener from starting another
                // page load.
                rowReceiving.setVisibility(View.VISIBLE);
                api.getApi("decrestaurant/wxapi/order/reservation/processed/list/v2")
                        .params("userId", Prefs.getString("USER_USERID", ""))
                        .params("timeTabType", timeTabType)
                        .params("orderStatus", typeOrderStatus)
                        .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                        .params("pageNumber", pageNumber).setToken()
                        .callback(new VbeApi.VbeCallback() {
                            @Override
                            public void onSuccess(JsonElement rsp) {
                                if (rsp != null) {
                                    OnOderBean data = api.json2Bean(rsp, OnOderBean.class);
                                    // Integer.valueOf throws on a non-numeric string, so the
                                    // server must send digits here.
                                    allNum = Integer.valueOf(data.getDishPickedCount());
                                    List<OrderCard> ods = data.getOrderList();
                                    // The whole reply is re-serialized and posted with this tab as
                                    // extra, so listeners for onToPageCount can read the counts.
                                    EventBus.getDefault().post(new EventMessage(new Gson().toJson(data), EventMessage.onToPageCount, timeTabType));
                                    if (ods != null) {
                                        // A null order list leaves the adapter unchanged for
                                        // either page.
                                        if (pageNumber == 1) {
                                            mAdapter.setOrderList(ods);
                                        } else {
                                            mAdapter.addOrderList(ods);
                                        }
                                    }

                                    // rowReceiving serves as the loading row. It is hidden
                                    // once a reply arrives, when the body is null, or on error.
                                    rowReceiving.setVisibility(View.GONE);
                                } else {
                                    rowReceiving.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Undoes the increment done by the scroll listener so the next
                                // scroll asks for the same page; page 1 stays at 1.
                                if (pageNumber > 1) {
                                    pageNumber--;
                                }
                                // An error message containing "Access" starts auto login; on
                                // success VbeLogin.setRMB runs, and on failure LoginActivity is
                                // opened.
                                if (message != null && message.contains("Access")) {
                                    new VbeLogin(new VbeLogin.OnLoginListener() {
                                        @Override
                                        public void onSuccess() {
                                            VbeLogin.setRMB(getActivity());
                                        }

                                        @Override
                                        public void onError(String message) {
                                            VbeUtil.startActivity(getActivity(), LoginActivity.class);
                                        }
                                    }).autoLogin();
                                }
                                // Checked again because this callback can run after the view is
                                // gone.
                                if (rowReceiving != null)
                                    rowReceiving.setVisibility(View.GONE);
                            }
                        });
            }
        }

    }

    /**
     * All call actions in this class send the number through here to TargetSDKUtil.
     */
    private void getPermission(String mobile) {


        TargetSDKUtil.getPermission(getActivity(), mobile);
    }

    /**
     * Resets paging and clears isStart so refresh is ignored until initView runs again, then
     * empties the list. Any exception from clear, including when mAdapter was never created, is
     * ignored.
     */
    public void release() {
        pageNumber = 1;
        isStart = false;
        try {
            mAdapter.clear();
        } catch (Exception e) {
        }
    }



    /**
     * Dismissed here so the sheet's window does not outlive the view it was built for.
     */
    @Override
    public void onDestroyView() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    /**
     * Picks the accepted-order count for this tab from Config.getOrderCounts; any tab other than
     * "today" or "tomorrow" gets the future count.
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
        // Hides the keyboard shown for the rider search box once a search starts.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏
    }


    /**
     * Runs on the main thread because every branch leads to view or adapter updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage messageEvent) {
        if (messageEvent.type == EventMessage.toOnCHange) {
            // message and extra are read through the EventMessage class, so they are static fields
            // shared by all events rather than values of messageEvent.
            if ("refresh".equals(EventMessage.message)) {
                // Refresh runs after a 1000 ms delay; "release" clears the list at once.
                VbeUtil.runDelayed(this::refresh, 1000);
            } else if ("release".equals(EventMessage.message)) {
                release();
            }
        } else if (messageEvent.type == EventMessage.refreshRider) {
            // Only fragments on the same time tab as the change reload.
            if (EventMessage.extra.equals(timeTabType)) {
                refresh();
            }
        } else if (messageEvent.type == EventMessage.refreshOrder) {
            // Only fragments showing the same order status reload.
            if (EventMessage.extra.equals(typeOrderStatus)) {
                refresh();
            }
        }
    }

}
