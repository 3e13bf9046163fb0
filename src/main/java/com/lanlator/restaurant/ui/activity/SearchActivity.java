/*
 * Lets restaurant staff look up orders by a four-character order number and act on each result:
 * accept it for cooking, call the customer or rider, mark it paid, set a courier reference,
 * request pickup, or hand it to a delivery rider. Clicks in the result list are routed by the
 * clicked view's id to methods that each send a server request through the shared VbeApi client,
 * and several of them rerun searchData on success to refresh the list. Rider assignment is a
 * chain: issetLalamove checks whether the order already went to a third-party courier,
 * getRiderList fills a bottom sheet of working riders, and the sheet's allocate listener either
 * calls allocateRider directly or first asks getOrderNo for the rider's outstanding orders to
 * collect a delivery fee. The fields orderSn and deliveryFeeAll carry state from the clicked item
 * into that chain. init must run before any click so that the sheet, its adapter and the rider
 * search box exist.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.RiderAdapter;
import com.lanlator.restaurant.adapter.SearchListAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.DeliveryData;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.ThirdPartBean;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.lanlator.restaurant.richfile.handle.Utils;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.lanlator.restaurant.view.MyDividerDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.view.DialogEditView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Loading, toast and toolbar helpers used unqualified throughout come from the inherited
 * BaseActivity.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Backs the search results; every click handler reads its order with getItemData(position).
     */
    private SearchListAdapter adapter;
    private RecyclerView recyclerView;
    private EditText searchText;
    private InputMethodManager inputMethodManager;
    /**
     * Single client built in onCreate from the configured server URL; every request in this screen
     * goes through it.
     */
    private VbeApi api;
    /**
     * Besides listing riders, it holds the transaction id of the order being assigned, set before
     * getRiderList and read back in onAllocate.
     */
    private RiderAdapter riderAdapter;
    /**
     * Built once in init and reused for every assignment: allocateRider only hides it, and
     * onDestroy dismisses it.
     */
    private BottomSheetDialog bottomSheetDialog;
    private List<DeliveryData> deliveryData;
    private TextView riderTitle;
    /**
     * Order number of the last clicked item, used to title the rider sheet when the sheet's own
     * search reruns getRiderList.
     */
    String orderSn = "";
    /**
     * Delivery fee copied from the order when the rider button is tapped, used to prefill the fee
     * dialog in getOrderNo, and reset to empty after any allocateRider result.
     */
    String deliveryFeeAll = "";
    /**
     * Search box inside the rider bottom sheet, not the main order search field.
     */
    EditText txt_search_rider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        enableToolbarTitle(R.string.search_order);
        api = new VbeApi(Config.getServerUrl());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchListAdapter(this);
        // Inflated against the list's parent only for layout params (attach is false), so the
        // adapter can show it when there are no results.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false));
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View convertView) {
                // Recorded on every click, whichever child view was tapped, before the id dispatch
                // below.
                orderSn=adapter.getItemData(position).getOrderSn();
               // tv_start passes "N" and tv_start2 passes "Y"; startCook forwards the value as
               // isRestaurantDelivery.
               if (convertView.getId() == R.id.tv_start) {
                    startDialog(adapter.getItemData(position), position, "N");
                } else if (convertView.getId() == R.id.tv_start2) {
                    startDialog(adapter.getItemData(position), position, "Y");
                } else if (convertView.getId() == R.id.tv_phone) {
                   // Each phone branch first logs the call through VbeLogin.goPhone with the
                   // restaurant id and name from preferences and the customer's name and mobile,
                   // then dials the same mobile.
                   Map<String, String> call = new ArrayMap<>();
                   call.put("restaurantId",Prefs.getString("USER_RESTAURANTID","")
                   );
                   call.put("restaurantName",Prefs.getString("USER_NICKNAME","")
                   );
                   call.put("userName",adapter.getItemData(position).getConsignee());
                   call.put("userContact",adapter.getItemData(position).getMobile());
                   VbeLogin.goPhone(call);
                   makePhone(adapter.getItemData(position).getMobile());
                } else if (convertView.getId() == R.id.ll_phone_new) {
                   Map<String, String> call = new ArrayMap<>();
                   call.put("restaurantId",Prefs.getString("USER_RESTAURANTID","")
                   );
                   call.put("restaurantName",Prefs.getString("USER_NICKNAME","")
                   );
                   call.put("userName",adapter.getItemData(position).getConsignee());
                   call.put("userContact",adapter.getItemData(position).getMobile());
                   VbeLogin.goPhone(call);
                   makePhone(adapter.getItemData(position).getMobile());
                } else if (convertView.getId() == R.id.ll_phone_need) {
                   Map<String, String> call = new ArrayMap<>();
                   call.put("restaurantId",Prefs.getString("USER_RESTAURANTID","")
                   );
                   call.put("restaurantName",Prefs.getString("USER_NICKNAME","")
                   );
                   call.put("userName",adapter.getItemData(position).getConsignee());
                   call.put("userContact",adapter.getItemData(position).getMobile());
                   VbeLogin.goPhone(call);
                   makePhone(adapter.getItemData(position).getMobile());
                } else if (convertView.getId() == R.id.book_mobile) {
                   Map<String, String> call = new ArrayMap<>();
                   call.put("restaurantId",Prefs.getString("USER_RESTAURANTID","")
                   );
                   call.put("restaurantName",Prefs.getString("USER_NICKNAME","")
                   );
                   // Reservation rows log the reservation person as the name instead of the
                   // consignee, but still dial getMobile().
                   call.put("userName",adapter.getItemData(position).getReservationPerson());
                   call.put("userContact",adapter.getItemData(position).getMobile());
                   VbeLogin.goPhone(call);
                   makePhone(adapter.getItemData(position).getMobile());
                } else if (convertView.getId() == R.id.ll_phone_dz) {
                   Map<String, String> call = new ArrayMap<>();
                   call.put("restaurantId",Prefs.getString("USER_RESTAURANTID","")
                   );
                   call.put("restaurantName",Prefs.getString("USER_NICKNAME","")
                   );
                   call.put("userName",adapter.getItemData(position).getReservationPerson());
                   call.put("userContact",adapter.getItemData(position).getMobile());
                   VbeLogin.goPhone(call);
                   makePhone(adapter.getItemData(position).getMobile());
               } else if (convertView.getId() == R.id.row_delivery_mobile) {
                    // Rider and restaurant numbers are dialed directly, without logging through
                    // goPhone.
                    makePhone(adapter.getItemData(position).getDeliveryManMobile());
                } else if (convertView.getId() == R.id.row_contact) {
                    // Uses the first restaurant entry of the order, so the order must list at
                    // least one restaurant.
                    makePhone(adapter.getItemData(position).getOrderRestaurantList().get(0).getContactNoNew());
                } else if (convertView.getId() == R.id.tv_rider) {
                   // The loading indicator stays up across the whole chain: issetLalamove
                   // dismisses and reshows it, and getRiderList finally dismisses it.
                   showLoading(getString(R.string.waiting));
                   // Saved for the optional fee dialog that getOrderNo may show after a rider is
                   // picked.
                   deliveryFeeAll=adapter.getItemData(position).getDeliveryFee();
                   issetLalamove(adapter.getItemData(position).getOrderTransactionId(),adapter.getItemData(position).getOrderSn());
               }else if (convertView.getId() == R.id.row_refNo) {
                   setRefNo(adapter.getItemData(position).getOrderTransactionId(),adapter.getItemData(position).getOrderSn());
               }else if (convertView.getId() == R.id.change_pay) {
                   // Network availability is checked only after the user confirms, right before
                   // changePaid runs.
                   VbeUtil.showConfirmCancelDialog(SearchActivity.this, "更改支付状态", "确认更改为已支付？", new DialogResult() {
                       @Override
                       public void onConfirm() {
                           if (NetUtil.isConnected()) {
                               changePaid(adapter.getItemData(position).getOrderTransactionId());
                           } else {
                               showToast(R.string.tips_net_disconnect);
                           }
                       }

                       @Override
                       public void onCancel() {

                       }
                   });

               } else if (convertView.getId() == R.id.btn_order_getpick) {
                    // Requests pickup with no rider id; see setRider.
                    setRider(adapter.getItemData(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        searchText = (EditText) findViewById(R.id.txt_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on the keyboard's search action or the action id 1520; returning true
                // consumes every editor action, so none fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH||actionId== 1520) {
                    searchData();
                }
                return true;
            }
        });
        // Runs after the result adapter is attached, building the rider sheet that the
        // rider-related clicks rely on.
        init();
    }

    private void init(){
        // Cached for searchData, which hides the keyboard against the search field's window token
        // after a successful search.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The sheet layout is inflated without a parent because BottomSheetDialog.setContentView
        // supplies its own container.
        View view=getLayoutInflater().inflate(R.layout.allocate_rider,null);
        // Local list for the sheet; it shadows the field of the same name, which remains the
        // results list.
        RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        riderTitle=(TextView)view.findViewById(R.id.rider_title);
        txt_search_rider=(EditText)view.findViewById(R.id.txt_search_rider);
        bottomSheetDialog=new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        recyclerView.setAdapter(riderAdapter=new RiderAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new MyDividerDecoration(this));
        riderAdapter.setOnAllocateListener(new RiderAdapter.OnAllocateListener() {
            @Override
            public void onAllocate(DeliveryData data) {
                showLoading(getString(R.string.waiting));
                // Pool and courier ids ("all", "lalaMove", "FlashEx", "KinShun", "milkRun") are
                // allocated at once with no fee; only individual riders may go through the fee
                // check below.
                if(data.getUserId().equals("all")||data.getUserId().equals("lalaMove")
                    ||data.getUserId().equals("FlashEx")||data.getUserId().equals("KinShun")||data.getUserId().equals("milkRun")){
                    allocateRider(riderAdapter.getTransactionId(),data.getUserId(),"");
                }else {
                    // With the check_zhui preference on, getOrderNo first looks up the rider's
                    // unfinished orders and may ask for a fee; with it off or unset, allocation is
                    // immediate.
                    if(Prefs.getBoolean("check_zhui",false)){
                        getOrderNo(riderAdapter.getTransactionId(),data.getUserId());
                    }else {
                        allocateRider(riderAdapter.getTransactionId(),data.getUserId(),"");
                    }
                }
            }
        });
        txt_search_rider.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same pattern as the order search, with the action id 1522; filters the rider
                // list by the text in the sheet's search box.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId ==1522) {
                    hideKeyboard();
                    // Reuses the orderSn field, so the sheet title names the order last clicked.
                    getRiderList(orderSn);
                }
                return true;
            }
        });
    }
    /**
     * Sends a search only when the trimmed input is exactly four characters: "1234" posts
     * {"orderSn":"1234"}, while "123" or "12345" just shows a toast and leaves the list unchanged.
     */
    public void searchData() {
        String number = searchText.getText().toString().trim();

      if (number.length() == 4) {
            showLoading(R.string.waiting);
            Map<String,String> para=new ArrayMap<>();
            para.put("orderSn",number);
            api.postApi("decrestaurant/wxapi/order/search/by/sn")
                    .upJson(api.toJson(para))
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            dismissLoading();
                            // Parsed as a list of OrderCard; a null result keeps the previous
                            // results on screen instead of clearing them.
                            List<OrderCard> orders = api.json2Bean(
                                    jsonElement, new TypeToken<List<OrderCard>>() {
                                    }.getType());
                            if (orders != null) {
                                adapter.setNewData(orders);
                            }
                            // The keyboard is hidden only after a successful response, so it stays
                            // open on errors.
                            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                        }

                        @Override
                        public void onError(String error) {
                            dismissLoading();
                            // On failure the list is cleared, which shows the empty view, and the
                            // server's message is toasted.
                            adapter.setNewData(null);
                            showToast(error);
                        }
                    });
        } else {
            showToast(getString(R.string.ttf_orderNum_none));
        }
    }
    /**
     * Dialing is delegated to TargetSDKUtil.getPermission with the number.
     */
    private void makePhone(String tel){
        TargetSDKUtil.getPermission(this, tel);
    }
    /**
     * Wraps startCook in a confirmation dialog; cancelling does nothing and sends no request.
     */
    private void startDialog(final OrderCard order, final int position, final String isSelf) {

        VbeUtil.showConfirmCancelDialog(this, getString(R.string.dialog_title_tips),
                getString(R.string.confirm_accept), new DialogResult() {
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
     * Accepts the order for cooking; offline, it only toasts. dishNames is built from the first
     * dish and the dish count, e.g. first dish "Fried rice" with 3 dishes gives "Fried rice等3件菜品",
     * so the order must contain at least one dish; prepareTime is always sent as "20".
     */
    private void startCook(final OrderCard order, final int position, String isSelf) {
        if (NetUtil.isConnected()) {
            showLoading(getString(R.string.waiting));
            api.getApi("decrestaurant/wxapi/order/dish/cookstart")
                    .params("deliveryTime", order.getDeliveryTime())
                    .params("orderTransactionId", order.getOrderTransactionId())
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID",""))
                    .params("restaurantCount", order.getRestaurantCount())
                    .params("orderSn", order.getOrderSn())
                    .params("dishNames", order.getOrderDishLists().get(0).getDishName() + "等" + order.getOrderDishLists().size() + "件菜品")
                    .params("prepareTime", "20")
                    .params("isRestaurantDelivery", isSelf)
                    .params("userId", Prefs.getString("USER_USERID",""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            dismissLoading();
                            showToast(getString(R.string.accept_success));
                            // Refreshes the results, which requires the search box to still hold a
                            // four-character number or the refresh only toasts.
                            searchData();
                            // Prints only when IS_PRINT is on, PRINT_ORDER is on (default true)
                            // and PRINT_TYPE is 0, in which case the Sunmi helper prints the order
                            // as it was before the refresh.
                            if (Prefs.getBoolean("IS_PRINT", false)) {
                                if (Prefs.getBoolean("PRINT_ORDER", true)) {
                                    // The default of -1 means no print type is chosen, so nothing
                                    // prints when the preference is unset.
                                    int i = Prefs.getInt("PRINT_TYPE", -1);
                                    if (i == 0) {
                                        SunmiPrintHelper.getInstance().printOrder(getApplicationContext(), order, false);
                                    }
                                }
                            }
                            // Other screens subscribed on the default EventBus get a new-order
                            // refresh and a "refresh" message after acceptance.
                            EventBus.getDefault().post(new RefreshNewOrderEvent());
                            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange, ""));
                        }

                        @Override
                        public void onError(String error) {
                            dismissLoading();
                            showToast(error);
                        }
                    });
        } else {
            showToast(getString(R.string.tips_net_disconnect));
        }
    }
    /**
     * Expects the caller to have shown the loading indicator; this method dismisses it in every
     * outcome. An empty filter is sent as "", and the sheet opens only after a successful,
     * non-null response.
     */
    private void getRiderList(final String orderSn){
        if(NetUtil.isConnected()){
            api.getApi("decdelivery/wxapi/delivery/user/working")
                    .params("mobileOrName",VbeUtil.isNullOrEmpty(txt_search_rider.getText().toString())?"":txt_search_rider.getText().toString())
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            dismissLoading();
                            if(jsonElement!=null){
                                Log.i("rider",jsonElement.toString());
                                // The title is formatted from the orderSn parameter, not from the
                                // field.
                                riderTitle.setText(String.format(getString(R.string.assign_rider_to_sn),orderSn));
                                // Kept in the deliveryData field as well as handed to the sheet
                                // adapter.
                                deliveryData=api.json2Bean(jsonElement,new TypeToken<List<DeliveryData>>(){}.getType());
                                riderAdapter.setNewData(deliveryData);
                                bottomSheetDialog.show();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            dismissLoading();
                            showToast(error);
                        }
                    });
        }else {
            dismissLoading();
            showToast(R.string.tips_net_disconnect);
        }

    }
    /**
     * Posts a pickup request built from the order's number, transaction id, first restaurant id
     * and restaurant count, with userId set to null; success toasts and reruns the search.
     */
    private void setRider(OrderCard order){
        showLoading(getString(R.string.waiting));
        Map<String,Object> param=new ArrayMap<>();
        param.put("userId",null);
        param.put("orderSn",order.getOrderSn());
        param.put("orderTransactionId",order.getOrderTransactionId());
        param.put("restaurantId",order.getFirstRestaurant().getRestaurantId());
        param.put("restaurantCount",order.getOrderRestaurantList().size());
        // This endpoint gets the access token in the JSON body rather than through setToken like
        // the other requests.
        param.put("accessToken",Prefs.getString("USER_ACCESSTOKEN",""));
        api.postApi("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3")
                .upJson(new Gson().toJson(param))
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        showToast("success");
                        searchData();//刷新搜索结果。
                    }

                    @Override
                    public void onError(String error) {
                        showToast(error);
                        dismissLoading();
                    }
                });
    }
    /**
     * Marks the order paid with the stored user id; no loading indicator is shown, and success
     * reruns the search.
     */
    private void changePaid(String id){
        api.getApi("decrestaurant/wxapi/order/paid/superuser")
                .params("orderTransactionId",id)
                .params("userId",Prefs.getString("USER_USERID",""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                showToast(getString(R.string.edit_success));
                searchData();
            }

            @Override
            public void onError(String error) {
                showToast(getString(R.string.edit_failed)+"："+error);
            }
        });
    }
    /**
     * Every path ends the same way: store the transaction id on the rider adapter, clear the
     * sheet's search box and load riders. If the order already went to LalaMove or MilkRun, a
     * warning dialog comes first and listing continues only on "continue assign"; a parse failure
     * or request error skips the check and lists riders anyway.
     */
    private void issetLalamove(final String orderTransactionId, final String orderSn ){
        api.getApi("decorder/wxapi/order/isDistributedToThirdPart")
                .params("orderTransactionId",orderTransactionId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        try {
                            Gson gson = new Gson();
                            ThirdPartBean thirdPartBean = gson.fromJson(jsonElement, ThirdPartBean.class);
                            boolean is_isdata = false;
                            String str0 = "";
                            // Set when either courier flag is true; that decides whether to warn
                            // before listing riders.
                            if (thirdPartBean.isDistributedToLalaMove() || thirdPartBean.isDistributedToMilkRun()) {
                                is_isdata = true;
                            }
                            if (thirdPartBean.isDistributedToLalaMove()) {
                                str0 = getString(R.string.ttz_rider_Lalamove);
                            }
                            // Checked after the LalaMove flag, so when both are true the MilkRun
                            // message is the one shown.
                            if (thirdPartBean.isDistributedToMilkRun()) {
                                str0 = getString(R.string.ttz_rider_milkRun);
                            }
                            if (is_isdata) {
                                new AlertDialog.Builder(SearchActivity.this)
                                        .setTitle(R.string.dialog_title_tips)
                                        .setMessage(str0)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.continue_assign,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Reshown because this callback already dismissed
                                                        // the indicator; getRiderList dismisses it again
                                                        // when it finishes.
                                                        showLoading(getString(R.string.waiting));
                                                        // Must be set before the rider list appears, since
                                                        // onAllocate reads it back to build the allocation
                                                        // request.
                                                        riderAdapter.setTransactionId(orderTransactionId);
                                                        txt_search_rider.setText("");//清除之前搜索的内容。
                                                        getRiderList( orderSn);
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
                                txt_search_rider.setText("");//清除之前搜索的内容。
                                getRiderList( orderSn);
                            }
                        } catch (Exception e) {
                            showLoading(getString(R.string.waiting));
                            riderAdapter.setTransactionId(orderTransactionId);
                            txt_search_rider.setText("");//清除之前搜索的内容。
                            getRiderList( orderSn);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        // Dismiss then show keeps an indicator on screen until getRiderList
                        // completes.
                        showLoading(getString(R.string.waiting));
                        riderAdapter.setTransactionId(orderTransactionId);
                        txt_search_rider.setText("");//清除之前搜索的内容。
                        getRiderList( orderSn);
                    }
                });
    }
    /**
     * Looks up the rider's orders not yet delivered. With one or more, a dialog titled with that
     * count asks for a delivery fee prefilled from deliveryFeeAll; otherwise, or on a null body,
     * the rider is allocated at once with no fee. Cancelling the dialog allocates nothing and
     * leaves the sheet open.
     */
    private void getOrderNo(final String orderId, final String userId){
        api.getApi("decdelivery/wxapi/order/deliveryman/notreached")
                .params("userId",userId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        if(jsonElement!=null){
                            // Reads the body as a JSON array; its size is the outstanding-order
                            // count shown in the title.
                            JsonArray jsonArray=jsonElement.getAsJsonArray();
                            if(jsonArray.size()>0){
                                LinearLayout linearLayout=new LinearLayout(SearchActivity.this);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // Padding of 30/20/30/10 dp converted to pixels: left, top, right,
                                // bottom.
                                linearLayout.setPadding(Utils.dip2px(SearchActivity.this,30),Utils.dip2px(SearchActivity.this,20)
                                        ,Utils.dip2px(SearchActivity.this,30),Utils.dip2px(SearchActivity.this,10));
                                TextView textView=new TextView(SearchActivity.this);
                                textView.setTextColor(Color.BLACK);
                                textView.setTextSize(17);
                                // Label shows the configured currency followed by a colon, ahead
                                // of the fee field.
                                textView.setText(Config.currency +":");
                                RelativeLayout.LayoutParams textParam=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                        ,ViewGroup.LayoutParams.WRAP_CONTENT);
                                final EditText editText=new EditText(SearchActivity.this);
                                editText.setHint(R.string.delivery_fee);
                                editText.setTextSize(17);
                                editText.setText(deliveryFeeAll);
                                RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                        ,ViewGroup.LayoutParams.WRAP_CONTENT);
                                linearLayout.addView(textView,textParam);
                                linearLayout.addView(editText,param);
                                new AlertDialog.Builder(SearchActivity.this)
                                        .setTitle(String.format(getString(R.string.ttz_rider_money),jsonArray.size()))
                                        .setView(linearLayout)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A blank fee field sends an empty fee; otherwise
                                                // the typed text is sent as entered.
                                                if(VbeUtil.isNullOrEmpty(editText.getText().toString())){
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderId,userId,"");
                                                }else {
                                                    showLoading(getString(R.string.waiting));
                                                    allocateRider(orderId,userId,editText.getText().toString());
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            }else {
                                showLoading(getString(R.string.waiting));
                                allocateRider(orderId,userId,"");
                            }
                        }else {
                            showLoading(getString(R.string.waiting));
                            allocateRider(orderId,userId,"");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        showToast(error);
                    }
                });
    }
    /**
     * Reassigns the order to the given rider or pool id; a null or empty fee is sent as "". Only a
     * JSON object with an integer "success" of 1 counts as success; a missing field, any other
     * value or a null body shows the failure toast.
     */
    private void  allocateRider(String orderId, String riderId, String delivery){
        api.getApi("decorder/wxapi/order/redistribute")
                .params("orderTransactionId",orderId)
                .params("deliveryFee",VbeUtil.isNullOrEmpty(delivery)?"":delivery)
                .params("userId",riderId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        // Reset in both outcomes, so a later fee dialog opened from this sheet
                        // starts blank until the rider button is tapped again.
                        deliveryFeeAll="";
                        // Hidden rather than dismissed so the same sheet can be shown again for
                        // the next order.
                        bottomSheetDialog.hide();
                        if(jsonElement!=null){
                            JsonObject object=jsonElement.getAsJsonObject();
                            if(object.has("success")){
                                if(object.get("success").getAsInt()==1){
                                    showToast("success");
                                }else {
                                    showToast("分配失败");
                                }
                            }else {
                                showToast("分配失败");
                            }
                        }else {
                            showToast("分配失败");
                        }

                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        deliveryFeeAll="";
                        bottomSheetDialog.hide();
                        showToast(error);
                    }
                });
    }
    /**
     * Asks for a LalaMove reference number for the order; empty input only toasts and sends
     * nothing, and otherwise the text is sent with the transaction id.
     */
    private void setRefNo(final String id,final String orderSn){
        final DialogEditView view=new DialogEditView(SearchActivity.this);
        view.setHint("LaLaMove RefNo");
        VbeUtil.showEditDialog(SearchActivity.this,"给"+orderSn+"更新RefNo",view, "提交",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(VbeUtil.isNullOrEmpty(view.getText())){
                            VbeUtil.toastShortMessage(getApplicationContext(),"请输入RefNo");
                        }else {
                            showLoading(getString(R.string.loading));
                            api.getApi("decdelivery/wxapi/order/delivery/lalamove/refno/update")
                                    .params("orderTransactionId",id)
                                    .params("lalaMoveRefNo",view.getText())
                                    .setToken()
                                    .callback(new VbeApi.VbeCallback() {
                                        @Override
                                        public void onSuccess(JsonElement jsonElement) {
                                            dismissLoading();
                                            showToast("更新成功");
                                        }

                                        @Override
                                        public void onError(String error) {
                                            dismissLoading();
                                            showToast("更新失败");
                                        }
                                    });
                        }

                    }
                });
    }
    /**
     * Toggles the soft keyboard instead of hiding it against a window token, so the result depends
     * on whether it is showing when called.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // The sheet may still be showing, so it is dismissed before the activity is torn down so
        // that its window does not outlive the activity.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }
}
