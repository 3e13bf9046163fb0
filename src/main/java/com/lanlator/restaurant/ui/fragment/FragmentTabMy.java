/*
 * Drives the merchant's "my" tab: it shows the restaurant header, this month's summary counters,
 * an ad banner, a menu grid of shortcuts, and switches for reservations, in-store dining,
 * consumption tax and one locally stored preference. Restaurant data is not fetched here directly;
 * getShopInfo asks the app-wide view model to refresh it, and the LiveData observer set up in
 * initView pushes the result into onRestaurantInfo. That method fills the header, caches fields in
 * Prefs and sets the switch positions. Each switch listener then sends a change to the server, and
 * on failure the switch is put back under a guard flag so no second request goes out. Summary and
 * ad data are requested separately with their own callbacks.
 */
package com.lanlator.restaurant.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.ICallbackResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyMenuAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.entity.AdEntity;
import com.lanlator.restaurant.entity.MyMenuBean;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.entity.RestaurantState;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.event.RefreshDianPuInfoEvent;
import com.lanlator.restaurant.ui.activity.AddTabActivity;
import com.lanlator.restaurant.ui.activity.EvaluateNewActivity;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.activity.PocketActivity;
import com.lanlator.restaurant.ui.activity.QRCode2Activity;
import com.lanlator.restaurant.ui.activity.QRCodeActivity;
import com.lanlator.restaurant.ui.activity.ShopEditActivity;
import com.lanlator.restaurant.ui.activity.StatisticalActivity;
import com.lanlator.restaurant.ui.activity.VoucherScan;
import com.lanlator.restaurant.ui.activity.VouchersActivity;
import com.lanlator.restaurant.ui.activity.WebActivity;
import com.lanlator.restaurant.ui.cancelorder.activity.CancelOrderActivity;
import com.lanlator.restaurant.ui.secondsale.activity.SecondSaleActivity;
import com.lanlator.restaurant.util.CacheUtil;
import com.lanlator.restaurant.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;
import com.vbes.util.lis.DialogResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTabMy extends BaseMainFragment implements View.OnClickListener {

    /**
     * Created in initView; items come from getmenu() and each item's id selects the screen opened
     * by the click listener.
     */
    MyMenuAdapter adapter;
    /**
     * Makes onResume skip its refresh the first time it runs, since onLazyInitView already issues
     * the initial shop, summary and ad requests; every later resume refreshes the shop data.
     */
    private boolean firstInit = true;

    /**
     * Shared client used by the summary, business-state and switch requests, and by getAdInfo to
     * parse ad JSON. It is created in onCreateView, so those calls need the view to have been
     * created first.
     */
    private VbeApi api;

    private SwipeRefreshLayout swipeLayout;

    private RelativeLayout rlDenglu;
    private ImageView ivTouxiang;
    private TextView tvRestaurantName;
    private TextView tvRestaurantDesc;
    private Button btYingye;
    private LinearLayout viewSummary;
    private LinearLayout viewOrders;
    private TextView summaryTotalOrder;
    private TextView summaryTotalAmount;
    private LinearLayout llCancelOrders;
    private TextView tvCancelOrder;
    private LinearLayout viewRevenue;
    private LinearLayout viewVouchers;
    private TextView summaryBalance;
    private LinearLayout llSecondSale;
    private TextView tvSecondSale;
    private RecyclerView recycMyMenu;
    private TextView superTvQianbao;
    private TextView superTvShezhi;
    private TextView superTvTongji;
    private TextView superTvQr;
    private TableRow superTvDingwei;
    private Switch switchDingwei;
    private TableRow superTvDiancan;
    private Switch switchDiancan;
    private TableRow superTvShui;
    private Switch switchShui;
    private RelativeLayout rlMyZhui;
    private TextView tvFeng;
    private TableRow superTvZhui;
    private Switch switchZhui;
    private Button tvLogout;

    /**
     * Guard flags for the reservation, dining and tax switch listeners. While a flag is true, the
     * next change event on its switch is consumed and the flag is reset instead of sending a
     * request. isFirst4 is different: it mirrors the checked state of switchZhui and its stored
     * "check_zhui" preference.
     */
    private boolean isFirst1,isFirst2,isFirst3,isFirst4;

    /**
     * Last restaurant info delivered by the observer; null until the first delivery. Handlers that
     * need the address or business state do nothing while it is null.
     */
    private RestaurantInfo restaurantInfo;

    /**广告*/
    private BGABanner banner;
    /**
     * Container around the banner; getAdInfo shows it only when at least one ad parses, and hides
     * it on an empty list, a parse exception or a request error.
     */
    private LinearLayout bannerLin;

    /**
     * Attaches an empty argument bundle, so the fragment is created with arguments present but no
     * keys set.
     */
    public static FragmentTabMy newInstance() {
        Bundle args = new Bundle();
        FragmentTabMy fragment = new FragmentTabMy();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The register call is guarded because onCreateView can run again for the same fragment
        // instance when its view is recreated; onDestroyView unregisters to match.
        View view = inflater.inflate(R.layout.fragment_tab_my, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run before any request method, since getSummaryInfo, changeYingYeState, the switch
        // methods and the ad parser all use this field.
        this.api = new VbeApi();
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With firstInit the first resume only clears the flag. For example, the initial display
        // does no request here, but returning from ShopEditActivity calls getShopInfo, so edits
        // show up in the header.
        if(this.firstInit){
            this.firstInit = false;
        }else {
            getShopInfo();
        }
    }

    /**
     * Posted from elsewhere in the app to force a restaurant refresh. The MAIN thread mode lets
     * getShopInfo touch the swipe layout directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshDianPuInfoEvent event){
        getShopInfo();
    }

    /**
     * One list reused by every getmenu() call, so the adapter is handed the same instance each
     * time.
     */
    ArrayList<MyMenuBean> myMenuBeanArrayList = new ArrayList<>();


    /**
     * Clears the shared list and rebuilds it from the three parallel arrays filled in initView.
     * The loop uses img1.length to index imgId1 and title1, so all three must have the same length
     * and order. For example, entry 0 pairs my_scan, id 1 and the offline write-off title.
     */
    public ArrayList<MyMenuBean> getmenu() {
        if (myMenuBeanArrayList != null) {
            myMenuBeanArrayList.clear();
        }
        //绑定数据
        for (int i = 0; i < img1.length; i++) {
            MyMenuBean myMenuBean = new MyMenuBean();
            myMenuBean.iv = img1[i];
            myMenuBean.id = imgId1[i];
            myMenuBean.title = title1[i];
            myMenuBeanArrayList.add(myMenuBean);
        }

        return myMenuBeanArrayList;
    }

    /**
     * Parallel arrays for the menu grid: drawable, action id and title at the same index. They are
     * filled in initView before getmenu() reads them.
     */
    int[] img1;
    int[] imgId1;
    String[] title1;

    /**
     * Binds views and click targets, builds the menu for the current account type, and wires the
     * switches, banner and restaurant observer. The observer is bound last, so any value it
     * delivers at once finds every view and listener already in place.
     */
    private void initView(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);

        rlDenglu =  view.findViewById(R.id.rl_denglu);
        ivTouxiang = view.findViewById(R.id.iv_touxiang);
        tvRestaurantName =  view.findViewById(R.id.tv_restaurantName);
        tvRestaurantDesc =  view.findViewById(R.id.tv_restaurantDesc);
        btYingye = view.findViewById(R.id.bt_yingye);
        viewSummary =  view.findViewById(R.id.view_summary);
        viewOrders =  view.findViewById(R.id.view_orders);
        summaryTotalOrder =  view.findViewById(R.id.summary_totalOrder);
        llCancelOrders =  view.findViewById(R.id.ll_cancelOrders);
        tvCancelOrder =  view.findViewById(R.id.tv_cancelOrder);
        viewRevenue =  view.findViewById(R.id.view_revenue);
        summaryTotalAmount =  view.findViewById(R.id.summary_totalAmount);
        viewVouchers =  view.findViewById(R.id.view_vouchers);
        summaryBalance =  view.findViewById(R.id.summary_balance);
        llSecondSale = view.findViewById(R.id.ll_SecondSale);
        tvSecondSale = view.findViewById(R.id.tv_SecondSale);

        recycMyMenu =  view.findViewById(R.id.recyc_my_menu);
        superTvQianbao =  view.findViewById(R.id.super_tv_qianbao);
        superTvShezhi =  view.findViewById(R.id.super_tv_shezhi);
        superTvTongji =  view.findViewById(R.id.super_tv_tongji);
        superTvQr =  view.findViewById(R.id.super_tv_qr);
        superTvDingwei =  view.findViewById(R.id.super_tv_dingwei);
        switchDingwei =  view.findViewById(R.id.switch_dingwei);
        superTvDiancan =  view.findViewById(R.id.super_tv_diancan);
        switchDiancan =  view.findViewById(R.id.switch_diancan);
        superTvShui =  view.findViewById(R.id.super_tv_shui);
        switchShui =  view.findViewById(R.id.switch_shui);
        rlMyZhui = view.findViewById(R.id.rl_my_zhui);
        tvFeng =  view.findViewById(R.id.tv_feng);
        superTvZhui =  view.findViewById(R.id.super_tv_zhui);
        switchZhui =  view.findViewById(R.id.switch_zhui);
        tvLogout =  view.findViewById(R.id.tv_logout);

        /*广告*/
        banner = view.findViewById(R.id.banner);
        bannerLin = view.findViewById(R.id.rl_banner);

        btYingye.setOnClickListener(this);
        ivTouxiang.setOnClickListener(this);
        superTvQianbao.setOnClickListener(this);
        superTvShezhi.setOnClickListener(this);
        superTvTongji.setOnClickListener(this);
        superTvDingwei.setOnClickListener(this);
        superTvDiancan.setOnClickListener(this);
        superTvShui.setOnClickListener(this);
        superTvQr.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        viewVouchers.setOnClickListener(this);
        viewRevenue.setOnClickListener(this);
        viewOrders.setOnClickListener(this);
        superTvZhui.setOnClickListener(this);
        llCancelOrders.setOnClickListener(this);
        llSecondSale.setOnClickListener(this);

        // A long press opens QRCodeActivity, while a short press (see onClick) opens
        // QRCode2Activity. Both pass the restaurant address and do nothing before restaurant info
        // has arrived.
        superTvQr.setOnLongClickListener(v -> {
            if (restaurantInfo != null) {
                Intent intent = new Intent(getContext(), QRCodeActivity.class);
                intent.putExtra("address",restaurantInfo.getAddress());
                startActivity(intent);
            }
            return true;
        });

        // Menu ids are fixed per action, not per position. When Config.hasOwnOrder() is false, id
        // 4 (tab management) is left out, so five tiles show with ids 1, 2, 3, 5, 6 and the click
        // switch still finds the right case.
        if(Config.hasOwnOrder()){

            img1 = new int[]{R.drawable.my_scan, R.drawable.my_statistic,
                    R.drawable.my_qr,R.drawable.my_tab,R.drawable.my_eva,R.drawable.my_shop};
            imgId1 = new int[]{1, 2, 3, 4, 5, 6};
            title1 = new String[]{getString(R.string.Instore_offline_underwriting)
                    , getString(R.string.activity_statistic)
                    , getString(R.string.activity_qr_code)
                    , getString(R.string.nn_tab_management)
                    , getString(R.string.etf_comment_management)
                    , getString(R.string.activity_res_setting)};
        }else {
            img1 = new int[]{R.drawable.my_scan, R.drawable.my_statistic, R.drawable.my_qr, R.drawable.my_eva, R.drawable.my_shop};
            imgId1 = new int[]{1, 2, 3, 5, 6};
            title1 = new String[]{getString(R.string.Instore_offline_underwriting)
                    , getString(R.string.activity_statistic)
                    , getString(R.string.activity_qr_code)
                    , getString(R.string.etf_comment_management)
                    , getString(R.string.activity_res_setting)};
        }

        //判断是管理员登录还是操作员登录，管理员登录显示该选项
        if (Config.isAdminUser()){
            // Only admins see the row holding switchZhui. The switch itself has no admin check in
            // onClick.
            rlMyZhui.setVisibility(View.VISIBLE);
        }else {
            rlMyZhui.setVisibility(View.GONE);
        }

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // One pull starts getShopInfo, getSummaryInfo and getAdInfo after a 2000 ms delay. Only
        // getShopInfo's callbacks or its offline branch stop the spinner, so it stops as soon as
        // either the info or the state refresh reports back, whether or not summary and ads have
        // finished.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getShopInfo();
                        getSummaryInfo();
                        getAdInfo();
                    }
                }, 2000);
            }
        });

        // All three flags start true, so the first change on each switch is swallowed. That covers
        // onRestaurantInfo setting a switch from server data that differs from the layout default,
        // which would otherwise be sent back to the server as if the user had changed it.
        isFirst3 = isFirst2 = isFirst1 = true;
        // The stored preference is read before the listener is attached, so setChecked at the next
        // step does not fire it.
        isFirst4 = Prefs.getBoolean("check_zhui",false);
        //预订
        switchDingwei.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a change made while the flag is false reaches the server. In the normal flow
            // that is a confirmed toggle from the onClick dialog.
            if (!isFirst1) {
                dingWeiSwitch(isChecked);
            }else {
                isFirst1 = false;
            }
        });
        //到店取餐
        switchDiancan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isFirst2) {
                daoDianSwitch(isChecked);
            }else {
                isFirst2 = false;
            }
        });
        //餐饮消费税
        switchShui.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isFirst3) {
                shuiSwitch(isChecked);
            }else {
                isFirst3 = false;
            }
        });
        //非管理员用户，餐饮税不能更改
        if (!Config.isAdminUser()) {
            switchShui.setEnabled(false);
        }
        // Set before the listener exists, so the restored state is not written back to Prefs.
        switchZhui.setChecked(isFirst4);
        // The listener ignores isChecked and flips isFirst4 instead, storing the new value. For
        // example, with the stored value true the switch starts checked; a toggle sets isFirst4 to
        // false and writes false. This keeps preference and switch in step only while every change
        // goes through this listener.
        switchZhui.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isFirst4) {
                isFirst4 = false;
                Prefs.putBoolean("check_zhui",false);
            }else {
                isFirst4 = true;
                Prefs.putBoolean("check_zhui",true);
            }
        });

        adapter = new MyMenuAdapter();
        // Three columns: the six-tile layout fills two full rows, and the five-tile layout leaves
        // the last row one short.
        recycMyMenu.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycMyMenu.setAdapter(adapter);
        // getmenu() must run after the arrays are set in the branch above, or img1 is still null.
        adapter.setNewData(getmenu());

        adapter.setOnItemClickListener((position, itemView) -> {
            Intent intent;
            if (itemView.getId() == R.id.item_my_rl) {
                // The switch is on the bean's id, not the grid position. Unmatched ids fall
                // through and nothing opens.
                switch (adapter.getItemData(position).getId()) {
                    case 1:
                        VbeUtil.startActivity(getActivity(), VoucherScan.class);
                        break;
                    case 2:
                        VbeUtil.startActivity(getContext(), StatisticalActivity.class);
                        break;
                    case 3:
                        // The QR tile needs the address, so taps before the first restaurant
                        // delivery are ignored.
                        if (restaurantInfo != null) {
                            intent = new Intent(getActivity(), QRCode2Activity.class);
                            intent.putExtra("address",restaurantInfo.getAddress());
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        VbeUtil.startActivity(getActivity(), AddTabActivity.class);
                        break;
                    case 5:
                        VbeUtil.startActivity(getActivity(), EvaluateNewActivity.class);
                        break;
                    case 6:
                        VbeUtil.startActivity(getContext(), ShopEditActivity.class);
                        break;
                }
            }
        });

        /*广告*/
        banner.setAdapter(new BGABanner.Adapter<ImageView, AdEntity>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, AdEntity model, int position) {
                // Config.hasHttp presumably turns the ad image path into a loadable URL; while it
                // loads or if it fails, a solid colour is shown. RoundedCorners(8) rounds the
                // corners by 8 pixels after the centre crop.
                Glide.with(requireActivity()).load(Config.hasHttp(model.getAdImage()))
                        .placeholder(R.color.find_chenjin)
                        .error(R.color.find_chenjin)
                        .centerCrop()
                        .dontAnimate()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                        .into(itemView);
            }
        });
        // A tap opens the ad link in WebActivity only when the link is non-empty; ads without a
        // link are inert.
        banner.setDelegate(new BGABanner.Delegate<ImageView, AdEntity>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, AdEntity model, int position) {
                if (!TextUtils.isEmpty(model.getAdLink())) {
                    Intent intent = new Intent(requireActivity(), WebActivity.class);
                    intent.putExtra("url", model.getAdLink());
                    VbeUtil.startActivityOptions(requireActivity(), intent);
                }
            }
        });
        //绑定view watcher
        App.getInstance().getGlobalViewModel().getGlobalRestaurantInfo().observe(getViewLifecycleOwner(), new Observer<RestaurantInfo>() {
            @Override
            public void onChanged(RestaurantInfo restaurantInfo) {
                // Bound to the view lifecycle, so deliveries stop when the view is destroyed. Null
                // values are ignored, which keeps restaurantInfo at its last real value.
                if(restaurantInfo!=null){
                    onRestaurantInfo(restaurantInfo);
                }
            }
        });
    }

    /**
     * The initial load: it fires the same three requests as a pull to refresh, but without the
     * 2000 ms delay.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        getShopInfo();
        getSummaryInfo();
        getAdInfo();
    }

    /**
     * Requests restaurant info through a fresh client built on Config.getServerUrl() and only
     * writes the response to the log. No view, field or preference is changed, and errors are
     * ignored.
     */
    public void getnewInfo(){
        if (NetUtil.isConnected()) {
            VbeApi api = new VbeApi(Config.getServerUrl());
            api.getApi("decrestaurant/api/merchant/restaurant/info")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            if (data != null) {
                                MyLog.ii("店铺数据="+data.toString());
                            }
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
        }
    }

    /**
     * The view model refresh methods do not return the data here. The info result reaches the UI
     * through the LiveData observer, and these callbacks only stop the refresh spinner.
     */
    private void getShopInfo() {
        if (NetUtil.isConnected()) {
            App.getInstance().getGlobalViewModel().refreshRestaurantInfo(new ICallbackResult<RestaurantInfo>() {
                @Override
                public void onResult(RestaurantInfo d) {
                    // The same call appears in both callbacks, so whichever finishes first ends
                    // the spinner; a second call is harmless.
                    swipeLayout.setRefreshing(false);
                }
            });
            App.getInstance().getGlobalViewModel().refreshRestaurantState(new ICallbackResult<RestaurantState>() {
                @Override
                public void onResult(RestaurantState s) {
                    swipeLayout.setRefreshing(false);
                }
            });
        }else{
            // The offline branch also ends the spinner, so a pull made with no connection does not
            // spin forever.
            swipeLayout.setRefreshing(false);
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 设置餐厅信息
     */
    public void onRestaurantInfo(RestaurantInfo restaurantInfo){
        // Keeping the reference lets the switch success handlers update the same object later, and
        // gives onClick its business state and address.
        this.restaurantInfo = restaurantInfo;
        // The whole object is stored as JSON, and the fields below are stored under their own keys
        // for code that reads them separately.
        Prefs.putString("USER_RestaurantInfo", new Gson().toJson(this.restaurantInfo));
        // The Chinese or English name and description are picked by Config.isZh(); the other
        // language's fields are not shown.
        tvRestaurantName.setText(Config.isZh() ? restaurantInfo.getRestaurantName() : restaurantInfo.getRestaurantNameEn());
        tvRestaurantDesc.setText(Config.isZh() ? restaurantInfo.getRestaurantDesc() : restaurantInfo.getRestaurantDescEn());
        Glide.with(getActivity()).load(Config.hasHttp(restaurantInfo.getImgBrand()))
                .placeholder(R.drawable.icon_touxiang)
                .error(R.drawable.icon_touxiang)
                .into(ivTouxiang);

        Prefs.putString("USER_HEADURL",restaurantInfo.getImgBrand());
        Prefs.putString("RESTAURANT_ADDRESS",restaurantInfo.getAddress());
        Prefs.putString("USER_IMGBRAND", restaurantInfo.getImgBrand());
        Prefs.putString("USER_RESTAURANTNAME", restaurantInfo.getRestaurantName());
        Prefs.putString("USER_BUSINESSMODE",restaurantInfo.getBusinessMode());

        // Server values map to switch positions as follows: canReserve and canEnjoyInRestaurant
        // check their switch only when equal to 1, and the tax switch only when the value is
        // exactly "Y".
        switchDingwei.setChecked(restaurantInfo.getCanReserve() == 1 );
        switchDiancan.setChecked(restaurantInfo.getCanEnjoyInRestaurant() == 1);
        switchShui.setChecked(restaurantInfo.getHaveConsumeTax().equals("Y"));

        // The flags are cleared whether or not the setChecked calls above changed anything. After
        // this, a later delivery whose value differs from a switch's current position reaches the
        // listener the same way a user change does.
        isFirst3 = false;
        isFirst2 = false;
        isFirst1 = false;
    }

    /**
     * 设置广告
     */
    public void getAdInfo() {
        // A separate client on Config.getServerUrl() sends the request, while the field api parses
        // the reply. Nothing happens when offline, and the banner keeps its current visibility.
        if (NetUtil.isConnected()) {
            VbeApi adApi = new VbeApi(Config.getServerUrl());
            adApi.getApi("decorder/wxapi/merchant/app/adinfo")
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            if (data != null) {
                                try {
                                    // Parsing sits inside try/catch, so malformed ad JSON hides
                                    // the banner instead of crashing. A null data value skips this
                                    // block, leaving visibility unchanged.
                                    List<AdEntity> ads = api.json2Bean(data, new TypeToken<List<AdEntity>>() {
                                    }.getType());
                                    if (ads != null && ads.size() > 0) {
                                        // Each AdEntity becomes one page, inflated from
                                        // glass_home_item_banner and filled by the adapter set in
                                        // initView.
                                        banner.setData(R.layout.glass_home_item_banner, ads, null);
                                        bannerLin.setVisibility(View.VISIBLE);
                                    } else {
                                        bannerLin.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    bannerLin.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Log.e("onError", msg);
                            // On failure the container is hidden, so an older ad set is not left
                            // on screen.
                            bannerLin.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Fetches the current month's totals and writes four counters as plain toString() text. A null
     * body or parse result leaves the old numbers in place, and errors are ignored.
     */
    public void getSummaryInfo() {
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/currentmonth/business/summary")
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            if (data != null) {
                                StatisticData.Summary summary = api.json2Bean(data, StatisticData.Summary.class);
                                if (summary != null) {
                                    // The values are shown as returned, with no currency or number
                                    // formatting, e.g. a total amount of 1234.5 appears as
                                    // "1234.5".
                                    summaryTotalOrder.setText(summary.getTotalOrder().toString());
                                    summaryTotalAmount.setText(summary.getTotalDishRestaurantAmount().toString());
                                    summaryBalance.setText(summary.getVouchersTotal().toString());
                                    tvCancelOrder.setText(summary.getCanceledOrderCount().toString());
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the guarded register in onCreateView. After unregistering, refresh
        // events posted while no view exists are not delivered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Views are matched by identity against the fields bound in initView. ivTouxiang shares a
     * branch with the settings row, and the orders and revenue blocks both open statistics.
     */
    @Override
    public void onClick(View v) {
        if (v == this.btYingye) {
            // The open/close action is ignored until restaurant info has been delivered.
            if (restaurantInfo == null) {
                return;
            }
            // inBusiness "Y" means open, so the tap offers the close-time dialog. Any other value,
            // including an unexpected one, leads to the open confirmation.
            if (restaurantInfo.getInBusiness().equals("Y")) {
                //已营业就暂停营业
                offlineShop();
            } else {
                //否则  营业
                onlineShop();
            }
        } else if (v == superTvQianbao) {
            //钱包
            VbeUtil.startActivity(getContext(), PocketActivity.class);
        } else if (v == superTvShezhi || v == ivTouxiang) {
            VbeUtil.startActivity(getContext(), ShopEditActivity.class);
        } else if (v == superTvTongji) {
            //统计
            VbeUtil.startActivity(getContext(), StatisticalActivity.class);
        } else if (v == superTvDingwei) {
            // Only admins get the confirm dialog. Confirming toggles the switch, and the listener
            // then calls dingWeiSwitch, which sends the new value.
            if (Config.isAdminUser()) {
                VbeUtil.showConfirmCancelDialog(getContext(), getActivity().getString(R.string.booking_set), getActivity().getString(R.string.tth_confirm), new DialogResult() {
                    @Override
                    public void onConfirm() {
                        // toggle() fires the change listener, so the request comes from the
                        // listener rather than from here.
                        switchDingwei.toggle();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {

                VbeUtil.toastShortMessage(getContext(), "你无权进行此操作，请联系平台客服");
            }
        } else if (v == superTvDiancan) {
            if (Config.isAdminUser()) {
                VbeUtil.showConfirmCancelDialog(getContext(), getActivity().getString(R.string.order_pickup), getActivity().getString(R.string.tth_confirm), new DialogResult() {
                    @Override
                    public void onConfirm() {
                        switchDiancan.toggle();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                VbeUtil.toastShortMessage(getContext(), "你无权进行此操作，请联系平台客服");
            }
        } else if (v == superTvShui) {
            if (Config.isAdminUser()) {
                VbeUtil.showConfirmCancelDialog(getContext(), getActivity().getString(R.string.consume_tax), getActivity().getString(R.string.tth_confirm), new DialogResult() {
                    @Override
                    public void onConfirm() {
                        switchShui.toggle();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                VbeUtil.toastShortMessage(getContext(), "你无权进行此操作，请联系平台客服");
            }
        } else if (v == superTvZhui) {
            // No admin check here: any user can confirm, and the toggle only updates the local
            // preference through the switch listener.
            VbeUtil.showConfirmCancelDialog(getContext(), getActivity().getString(R.string.ft_zhui), getActivity().getString(R.string.tth_confirm), new DialogResult() {
                @Override
                public void onConfirm() {
                    switchZhui.toggle();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == superTvQr) {
            // A short press opens QRCode2Activity with the address; compare the long press set up
            // in initView.
            if (restaurantInfo != null) {
                Intent intent = new Intent(getContext(), QRCode2Activity.class);
                intent.putExtra("address",restaurantInfo.getAddress());
                startActivity(intent);
            }
        } else if (v == tvLogout) {
            logout();
        } else if (v == viewVouchers) {
            //开始核销
            VbeUtil.startActivity(getContext(), VouchersActivity.class);
        } else if (v == viewOrders || v == viewRevenue) {
            // The orders and revenue summary blocks both open the same statistics screen.
            VbeUtil.startActivity(getContext(), StatisticalActivity.class);
        }else if (v == llCancelOrders) {
            //核销订单
            VbeUtil.startActivity(getContext(), CancelOrderActivity.class);
        }else if (v == llSecondSale) {
            VbeUtil.startActivity(getContext(), SecondSaleActivity.class);
        }
    }

    /**
     * Shows a confirmation first; only on confirm is the shop set to "Y" with no reopen time.
     * Exceptions from building the dialog are caught and printed.
     */
    private void onlineShop() {
        try {
            String message = this.getString(R.string.swich_shop_status_open);
            VbeUtil.showConfirmCancelDialog(this.getContext(), getString(R.string.dialog_title_tips), message, new DialogResult() {
                @Override
                public void onConfirm() {
                    changeYingYeState("Y", null);
                }

                @Override
                public void onCancel() {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers the close durations from R.array.array_close_time with no row preselected (-1).
     * Choosing row "which" sends Config.OFFLINE_SHOP_TIME[which], so both arrays must have
     * matching length and order; for example, the second row sends OFFLINE_SHOP_TIME[1] as the
     * reopen time.
     */
    private void offlineShop() {
        new AlertDialog.Builder(this.getContext())
                .setCustomTitle(this.getLayoutInflater().inflate(R.layout.alert_offline_title, null))
                .setSingleChoiceItems(R.array.array_close_time, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, so the loading
                        // indicator is not shown behind an open dialog.
                        changeYingYeState("N", Config.OFFLINE_SHOP_TIME[which]);
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button carries the cancel label and only dismisses, leaving
                        // the business state unchanged.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the open ("Y") or closed ("N") state, plus an optional automatic reopen time, which is
     * null when opening. The tag ties the request to this fragment.
     */
    private void changeYingYeState(final String shopStatus, String openTime) {
        if (NetUtil.isConnected()) {
            // The loading indicator is shown only on the online path. Both callbacks dismiss it,
            // so it never outlives the request.
            this.showLoading(R.string.waiting);
            api.getApi("restaurant/inoroffbusiness")
                    .tag(this)
                    .params("inOrOffBusiness", shopStatus)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .params("automaticOpenTime", openTime)
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            // After success the shop info is refreshed, so the new inBusiness
                            // value arrives through the observer and the next tap on the button
                            // picks the matching action.
                            showToast(getString(R.string.edit_success));
                            getShopInfo();
                            dismissLoading();
                        }

                        @Override
                        public void onError(String msg) {
                            showToast(msg);
                            dismissLoading();
                        }
                    });
        }else {
            // Offline: no request is sent and no loading indicator is shown.
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 预订的修改
     */
    private void dingWeiSwitch(final boolean isChecked) {
        // The reservation flag travels as the string "1" or "0", matching the integer check in
        // onRestaurantInfo.
        String val = isChecked ? "1" : "0";
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/reserve/canornot")
                    .params("canReserve", val)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            showToast(getString(R.string.edit_success));
                            // The switch is already in this position, so setChecked does not fire
                            // the listener again. Updating restaurantInfo keeps the cached object
                            // in line with the server for later readers.
                            if (isChecked) {
                                switchDingwei.setChecked(true);
                                restaurantInfo.setCanReserve(1);
                            } else {
                                switchDingwei.setChecked(false);
                                restaurantInfo.setCanReserve(0);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure the switch goes back to its previous position; the flag
                            // makes the listener swallow that change so nothing is sent.
                            isFirst1 = true;
                            switchDingwei.setChecked(!isChecked);
                            isFirst1 = false;
                            showToast(getString(R.string.edit_failed));
                        }
                    });
        }else {
            // Same rollback as the error path: the switch returns to its old position without a
            // new request, and the offline message is shown instead.
            isFirst1 = true;
            switchDingwei.setChecked(!isChecked);
            isFirst1 = false;
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 到店取餐
     */
    private void daoDianSwitch(final boolean isChecked) {
        // Same pattern as dingWeiSwitch, with "1"/"0" for in-store dining. The success path shows
        // no toast, unlike reservations.
        String val = isChecked ? "1" : "0";
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/enjoyinrestaurant/canornot")
                    .params("canEnjoyInRestaurant", val)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            // As with reservations, setChecked here matches the current position
                            // and does not re-enter the listener. Only the cached restaurantInfo
                            // is updated.
                            if (isChecked) {
                                switchDiancan.setChecked(true);
                                restaurantInfo.setCanEnjoyInRestaurant(1);
                            } else {
                                switchDiancan.setChecked(false);
                                restaurantInfo.setCanEnjoyInRestaurant(0);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Setting the flag before the rollback makes the listener swallow the
                            // reverted change; clearing it afterwards re-enables real user
                            // changes.
                            isFirst2 = true;
                            switchDiancan.setChecked(!isChecked);
                            isFirst2 = false;
                            showToast(getString(R.string.edit_failed));
                        }
                    });
        }else {
            isFirst2 = true;
            switchDiancan.setChecked(!isChecked);
            isFirst2 = false;
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * 餐饮税回调
     */
    private void shuiSwitch(final boolean isChecked) {
        // Non-admins are turned back to the cached server value with no request. The switch is
        // also disabled for them in initView and onClick blocks their dialog, so this covers any
        // other route that changes it.
        if(!Config.isAdminUser()){
            switchShui.setChecked(restaurantInfo.getHaveConsumeTax().equals("Y"));
            return;
        }

        // Tax uses "Y"/"N" rather than "1"/"0", matching the equals("Y") check in
        // onRestaurantInfo.
        String val = isChecked ? "Y" : "N";
        if (NetUtil.isConnected()) {
            api.getApi("restaurant/consumetax/haveornot")
                    .params("haveConsumeTax", val)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            if (isChecked) {
                                switchShui.setChecked(true);
                                restaurantInfo.setHaveConsumeTax("Y");
                            } else {
                                switchShui.setChecked(false);
                                restaurantInfo.setHaveConsumeTax("N");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Rollback under the guard flag, as for the other two switches, so the
                            // reverted position is not sent back.
                            isFirst3 = true;
                            switchShui.setChecked(!isChecked);
                            isFirst3 = false;
                            showToast(getString(R.string.edit_failed));
                        }
                    });
        }else {
            isFirst3 = true;
            switchShui.setChecked(!isChecked);
            isFirst3 = false;
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * Confirmation first. On confirm, the push alias is cleared, the login state and app cache are
     * cleared, LoginActivity opens, and the host activity is finished shortly afterwards.
     */
    private void logout() {
        VbeUtil.showConfirmCancelDialog(getContext(), getString(R.string.logout), getString(R.string.logout_alert), new DialogResult() {
            @Override
            public void onConfirm() {
                // An empty alias replaces the registered one; the integer is the sequence value
                // passed through to the push SDK.
                JPushInterface.setAlias(getActivity(), 123456, "");
                // stopPush runs 400 ms later, after the alias call has been issued rather than at
                // the same moment. The runnable uses getActivity() at that point.
                VbeUtil.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JPushInterface.stopPush(getActivity());
                    }
                }, 400L);
                // Login state and cache are cleared before LoginActivity starts, so the new screen
                // starts without the previous account's data.
                VbeLogin.logout();
                CacheUtil.clearAllCache(getActivity());
                VbeUtil.startActivity(getActivity(), LoginActivity.class);
                // The host activity is finished 500 ms after LoginActivity is launched. This runs
                // after the 400 ms push stop, so that runnable still has an activity to use.
                VbeUtil.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 500);

            }

            @Override
            public void onCancel() {
            }
        });
    }
}
