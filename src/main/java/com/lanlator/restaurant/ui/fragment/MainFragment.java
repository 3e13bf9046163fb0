/*
 * Hosts the main screen: a bottom bar of tabs, each backed by a child fragment in one shared
 * container, plus event handlers that switch tabs and print pushed orders. onCreateView picks the
 * tab indices from Config.hasOwnOrder() and sizes mFragments. initView adds the bar tabs in the
 * same order and starts the shop-info and update requests. onActivityCreated either creates the
 * children or recovers them after a restore. The index fields are static, so every instance shares
 * them, and they must be set before the array or the bar is used.
 */
package com.lanlator.restaurant.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.MainFragmentEvent;
import com.lanlator.restaurant.event.RefreshCaiDanEvent;
import com.lanlator.restaurant.event.RefreshDianPuInfoEvent;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.ui.fragment.doshoku.FragmentTabDoshoku;
import com.lanlator.restaurant.ui.fragment.order.FragmentTabFirst;
import com.lanlator.restaurant.ui.view.BottomBar;
import com.lanlator.restaurant.ui.view.BottomBarTab;
import com.lanlator.restaurant.update.UpdateAgent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页fragment，包含底部各个tab window。
 */


public class MainFragment extends SupportFragment {
    /**
     * Tab positions, used both as mFragments indices and as bottom-bar item positions;
     * onCreateView reassigns all of them, so these initial values only hold until it runs.
     */
    public static int FIRST = 1;
    /**
     * With own-order off, onCreateView sets this to 9, outside the four bar positions 0-3, so the
     * dine-in branch of the tab listener cannot match a tapped tab.
     */
    public static int FIRSTTangshi = 2;
    public static int SECOND = 3;
    public static int THIRD = 4;
    public static int newFIRST = 0;


    private static final int REQ_MSG = 10;


    BottomBar mBottomBar;

    /**
     * Child fragments indexed by the position fields: length 5 with own-order on, 4 with it off.
     */
    private SupportFragment[] mFragments;
    /**
     * Set only when the children are created fresh; after a restore it stays null and
     * mFragments[FIRST] holds the recovered instance instead.
     */
    public FragmentTabFirst fragmentTabFirst ;
    /**
     * Used by the autoPush handler and updatePrintTimes; it is created in onCreateView before
     * registration, so it exists before any event arrives.
     */
    private VbeApi api;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Example: with own-order on the tabs are data 0, orders 1, dine-in 2, dishes 3, my 4;
        // with it off dine-in is dropped and dishes and my move to 2 and 3. This must match the
        // tab order in initView and the fragment order in onActivityCreated, because bar positions
        // index mFragments directly.
        if(Config.hasOwnOrder()){
            newFIRST = 0;
            FIRST = 1;
            FIRSTTangshi = 2;
            SECOND = 3;
            THIRD = 4;
            mFragments = new SupportFragment[5];
        }else {
            newFIRST = 0;
            FIRST = 1;
            SECOND = 2;
            THIRD = 3;
            FIRSTTangshi = 9;
            mFragments = new SupportFragment[4];
        }

        api = new VbeApi(Config.getServerUrl());

        initView(view);

        // Guarded because the view can be recreated for the same fragment instance while the
        // earlier registration is still active, and EventBus throws if one subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Finding an existing FragmentTabFirst means the children survived a state restore, so
        // they are looked up rather than added a second time to the container.
        SupportFragment firstFragment = findChildFragment(FragmentTabFirst.class);
        if (firstFragment == null) {
            fragmentTabFirst = new FragmentTabFirst();
            mFragments[newFIRST] = FragmentTabData.newInstance();
            mFragments[FIRST] = fragmentTabFirst;
            if(Config.hasOwnOrder()){
                mFragments[FIRSTTangshi] = new FragmentTabDoshoku();
            }
            mFragments[SECOND] = FragmentHeadDish.newInstance();
            mFragments[THIRD] = FragmentTabMy.newInstance();

            if (Config.hasOwnOrder()) {
                // Adds every child to fl_tab_container and shows only the one at FIRST, matching
                // the bar item selected in initView.
                loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                        mFragments[newFIRST],
                        mFragments[FIRST],
                        mFragments[FIRSTTangshi],
                        mFragments[SECOND],
                        mFragments[THIRD]
                );
            }else {
                loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                        mFragments[newFIRST],
                        mFragments[FIRST],
                        mFragments[SECOND],
                        mFragments[THIRD]
                );
            }

        } else {
            // 这里我们需要拿到mFragments的引用,也可以通过getChildFragmentManager.getFragments()自行进行判断查找(效率更高些),用下面的方法查找更方便些
            mFragments[newFIRST] = findChildFragment(FragmentTabData.class);
            mFragments[FIRST] = firstFragment;
            if(Config.hasOwnOrder()){
                // Looked up only with own-order on; otherwise FIRSTTangshi is 9, past the end of
                // the 4-slot array.
                mFragments[FIRSTTangshi] = findChildFragment(FragmentTabDoshoku.class);
            }
            mFragments[SECOND] = findChildFragment(FragmentHeadDish.class);
            mFragments[THIRD] = findChildFragment(FragmentTabMy.class);
        }
    }

    private void initView(View view) {
        mBottomBar = view.findViewById(R.id.bottomBar);
        getShopInfo();

        // Tab order here must follow the index assignment in onCreateView, e.g. with own-order off
        // the third tab added (dishes) is position 2 = SECOND.
        if(Config.hasOwnOrder()) {
            mBottomBar
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_data,getString(R.string.blackboard)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_first, getString(R.string.tab_order_mng)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_doshoku,getString(R.string.nf_in_order)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_third, getString(R.string.tab_dish_mng)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_forth, getString(R.string.tab_my_mng)));
        }else {
            mBottomBar
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_data,getString(R.string.blackboard)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_first, getString(R.string.tab_order_mng)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_third, getString(R.string.tab_dish_mng)))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.ic_tab_forth, getString(R.string.tab_my_mng)));
        }

        getActivity().setTitle(getString(R.string.tab_order_mng));
        // Selects the order tab to match the child shown by loadMultipleRootFragment at index
        // FIRST.
        mBottomBar.setCurrentItem( FIRST);

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Bar positions are used as mFragments indices. Each branch then posts a
                // changeButton EventMessage whose first and third strings differ per tab and sets
                // the activity title. The dishes and my tabs also post a refresh event for their
                // screens.
                showHideFragment(mFragments[position], mFragments[prePosition]);
                if(position == FIRST){
                    //发送的广播
                    EventBus.getDefault().post(new EventMessage("false", EventMessage.changeButton,"true"));
                    getActivity().setTitle(getString(R.string.tab_order_mng));
                }else if(position == SECOND){
                    //发送的广播
                    EventBus.getDefault().post(new EventMessage("false", EventMessage.changeButton,"false"));
                    getActivity().setTitle(getString(R.string.tab_dish_mng));
                    EventBus.getDefault().post(new RefreshCaiDanEvent());
                }else if(position == THIRD){
                    //发送的广播
                    EventBus.getDefault().post(new EventMessage("false", EventMessage.changeButton,"true"));
                    getActivity().setTitle(getString(R.string.tab_my_mng));
                    EventBus.getDefault().post(new RefreshDianPuInfoEvent());
                }else if(position == newFIRST){
                    //发送的广播
                    EventBus.getDefault().post(new EventMessage("true", EventMessage.changeButton,"false"));
                    getActivity().setTitle(getString(R.string.shop_box));
                }else if(position == FIRSTTangshi){
                    //发送的广播
                    EventBus.getDefault().post(new EventMessage("false", EventMessage.changeButton,"false"));
                    getActivity().setTitle(getString(R.string.nf_in_order));
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
            }
        });

        // The update check runs only when VbeUtil.AuthKey returns true for this context.
        if (VbeUtil.AuthKey(getContext())) {
            //做版本更新检测
            UpdateAgent.update(getActivity());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * 切换到事件指定的tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MainFragmentEvent event) {
        // Does nothing when that tab is already current. Otherwise it shows the target with the
        // one-argument showHideFragment, which hides the other children, then syncs the bar. The
        // index must fit the current layout, e.g. 0-3 with own-order off.
        if (mBottomBar.getCurrentItemPosition() != event.getIndex()) {
            showHideFragment( mFragments[event.getIndex()]);
            mBottomBar.setCurrentItem(event.getIndex());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(final EventMessage message) {
        // Type 6 reads the static EventMessage.message and extra, not fields of the received
        // instance. A non-numeric message makes Integer.valueOf throw NumberFormatException. The
        // handler switches to that tab, then posts changeOrderPage one second after the switch.
        if (message.type == 6) {
            // Read before the delay, so the value posted later is the one present when this
            // message was handled.
            String ext =  EventMessage.extra;
            int id = Integer.valueOf(EventMessage.message);
            showHideFragment( mFragments[id]);
            mBottomBar.setCurrentItem(id);
            // The sleep runs on a plain background thread; EventBus delivers the later post to
            // MAIN-mode subscribers on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        EventBus.getDefault().post(new EventMessage(ext, EventMessage.changeOrderPage, ""));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if (message.type == EventMessage.autoPush) {
            Log.i("Netty", "onGetMessage EventMessage.autoPush");
            // Captured now because the callbacks below run later, when EventMessage.extra may
            // already hold another message's value.
            final String pushExtra = EventMessage.extra;
            // Fetches the processed orders for the pushed transaction id, scoped to the stored
            // user and restaurant.
            api.getApi("decrestaurant/wxapi/order/processed/list")
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("orderTransactionId", EventMessage.extra)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            try {
                                Log.i("Netty", "EventMessage.autoPush onSuccess "+  element);
                                if (element != null) {
                                    Gson gson = new Gson();
                                    List<OrderCard> remoteDataList = new ArrayList<>();
                                    // A row that fails to parse is skipped on its own. A body that
                                    // is not a JSON array throws here and falls into the outer
                                    // catch, which drops the whole batch.
                                    for (JsonElement rowElement : element.getAsJsonArray()) {
                                        try {
                                            OrderCard remoteData = gson.fromJson(rowElement, OrderCard.class);
                                            remoteDataList.add(remoteData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Printing happens only when the IS_PRINT preference is true;
                                    // it defaults to false when unset.
                                    if (Prefs.getBoolean("IS_PRINT", false)) {
                                        for (int i = 0; i < remoteDataList.size(); i++) {
                                            OrderCard reMotePrintData = remoteDataList.get(i);
                                            // Only orders with a print count of 0 are printed.
                                            // Each one starts its own asynchronous chain: GST
                                            // lookup, then logo lookup, then print, then the
                                            // print-count update. Chains for different orders can
                                            // finish in any order.
                                            if(reMotePrintData.getFirstRestaurant().getPrintTimes() == 0){
                                                CommonUtil.getGST(api, new CommonUtil.ICallBack() {
                                                    @Override
                                                    public void callBack(Object object) {
                                                        String gst;
                                                        // Any non-String result, including null, yields an
                                                        // empty GST rather than failing.
                                                        if (object instanceof String) {
                                                            gst = (String) object;
                                                        } else {
                                                            gst = "";
                                                        }
                                                        reMotePrintData.setGst(gst);
                                                        CommonUtil.getPrintLogos(reMotePrintData,api,new CommonUtil.ICallBack() {
                                                            @Override
                                                            public void callBack(Object o) {
                                                                reMotePrintData.setLogo((String) o);
                                                                // The third argument tells PrintHelper whether the
                                                                // order type equals "scan_tastech".
                                                                PrintHelper.getInstance().printOrder(getContext(),reMotePrintData,
                                                                        reMotePrintData.getOrderType().equals("scan_tastech"));
                                                                //更新打印状态
                                                                if(!Config.isAdminUser()) {
                                                                    // Admin users print without reporting back. The
                                                                    // update is keyed by the pushed transaction id, so
                                                                    // it is sent once per order printed from this batch.
                                                                    updatePrintTimes(pushExtra);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.e("Netty", "onError "+ error);
                        }
                    });
        }

    }

    /**
     * Reports a print for the transaction. Nothing is sent while offline, and both success and
     * error results are ignored, so a failed update is not retried.
     */
    private void updatePrintTimes(String extra){
        if(NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", extra)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the check avoids the exception EventBus
        // raises when unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * start other BrotherFragment
     */
    public void startBrotherFragment(SupportFragment targetFragment) {
        // Lets child tabs open another fragment through this host's start().
        start(targetFragment);
    }
    //加载门店的信息
    private void getShopInfo() {
        // Caches restaurant info in Prefs: the whole object as JSON under USER_RestaurantInfo,
        // plus address, brand image and name under their own keys. While offline or on error
        // nothing is written, so earlier cached values remain.
        if (NetUtil.isConnected()) {
            VbeApi shopApi = new VbeApi(Config.getServerUrl());
            shopApi.getApi("decrestaurant/api/merchant/restaurant/info")
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement element) {
                            try {
                                // An exception part-way through is caught here, leaving any keys
                                // written before it in place.
                                RestaurantInfo restaurantData = shopApi.json2Bean(element, RestaurantInfo.class);
                                String strJson = new Gson().toJson(restaurantData);
                                Prefs.putString("USER_RestaurantInfo", strJson);
                                Prefs.putString("RESTAURANT_ADDRESS", restaurantData.getAddress());
                                Prefs.putString("USER_IMGBRAND", restaurantData.getImgBrand());
                                Prefs.putString("USER_RESTAURANTNAME", restaurantData.getRestaurantName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
        }

    }

}
