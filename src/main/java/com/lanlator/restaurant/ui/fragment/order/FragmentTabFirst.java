/*
 * Hosts the main order screen: a ViewPager with a TabLayout over three pages for new, pending and
 * completed orders, whose tab titles show order counts. Counts are fetched from
 * order/restaurant/list/size each time the fragment becomes visible, on pull-to-refresh, and on
 * RefreshNewOrderEvent. refreshTitle rewrites the titles and refreshes the current page. On
 * automatic refreshes it also refreshes other pages whose count changed against the counts saved
 * in Config. The pending page is driven through EventBus messages rather than direct calls. A
 * global restaurant-info observer shows or dismisses a warning dialog.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.ups.ICallbackResult;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.entity.RestaurantState;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.ui.dialog.RestaurantInfoDialog;
import com.lanlator.restaurant.view.MyRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTabFirst extends BaseMainFragment {
    // Fragment总数
    private static final int TOTAL_COUNT = 3;

    private FragmentFirstNew f1;
    /**
     * The pending page is never refreshed directly. It receives toOnCHange EventMessages with
     * "refresh" or "release" instead.
     */
    TabOnFragmentDayTab fff;
    private OrderComplete f3;
    private VbeApi api;

    private ViewPager vp;
    private MyPagerAdapter pagerAdapter;
    private MyRefreshLayout swipeLayout;
    /**
     * Makes the loading dialog appear only on the first onSupportVisible. Later refetches run
     * without it.
     */
    private boolean isStart = true;
    RestaurantInfoDialog restaurantInfoDialog = RestaurantInfoDialog.newInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_title, container, false);



        // Registration is tied to the view here and in onDestroyView, so subscribers stop before
        // the ViewPager is gone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {


        api = new VbeApi();

        // New page instances are created on every initView, which runs again whenever the view is
        // recreated.
        f1 = new FragmentFirstNew("today");
        fff=new TabOnFragmentDayTab();
        f3 = new OrderComplete("today");
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // ".." fills each count until the first successful count request replaces it in
        // refreshTitle.
        pagerAdapter.addFragment(f1, String.format(getString(R.string.order_new_number), ".."));
        pagerAdapter.addFragment(fff, String.format(getString(R.string.order_pending_number), ".."));
        pagerAdapter.addFragment(f3, String.format(getString(R.string.order_complete_number), ".."));
        swipeLayout = v.findViewById(R.id.swipeLayout);
        // 设置下拉刷新的按钮的颜色
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        vp = v.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        vp.setOffscreenPageLimit(TOTAL_COUNT - 1);

        TabLayout mTabLayout = v.findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(vp);
        vp.setCurrentItem(0);

        swipeLayout.setOnRefreshListener(new
                                                 SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         // Pull-to-refresh first notifies other listeners
                                                         // through mianTabUpdateNum, then refetches counts
                                                         // with isAutoRefresh true so other changed pages are
                                                         // refreshed as well.
                                                         EventBus.getDefault().post(new EventMessage("", EventMessage.mianTabUpdateNum, ""));
                                                         getOrderSize(true);

                                                     }
                                                 });

        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed. Null values are skipped.
        App.getInstance().getGlobalViewModel().getGlobalRestaurantInfo().observe(getViewLifecycleOwner(), new Observer<RestaurantInfo>() {
            @Override
            public void onChanged(RestaurantInfo restaurantInfo) {
                if(restaurantInfo != null) {
                    onRestaurantInfo( v,restaurantInfo);
                }
            }
        });

    }

    //处理餐馆信息，判断打烊是否执行
    public void onRestaurantInfo(View v,RestaurantInfo restaurantInfo) {
        // The catch absorbs failures such as a null warn switch or requireContext on a detached
        // fragment. The dialog state is then left as it was.
        try {
            if(restaurantInfo != null) {
                // Only the exact value "open" shows the dialog. Any other value dismisses it.
                if(restaurantInfo.getRestWarnSwitch().equals("open")) {
                    restaurantInfoDialog.show(requireContext(), v, restaurantInfo);
                } else {
                    restaurantInfoDialog.dismiss(v);
                }
            } else {
                restaurantInfoDialog.dismiss(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getOrderSize(boolean isAutoRefresh) {
        // The user and restaurant ids come from Prefs and fall back to empty strings when they are
        // absent.
        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("useTimeTabType","Y")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // Both callbacks stop the swipe spinner and the loading dialog, so neither
                        // stays on after a failed or empty response.
                        swipeLayout.setRefreshing(false);
                        dismissLoading();
                        if (result != null) {
                            OrderCounts mData = api.json2Bean(result, OrderCounts.class);
                            if (mData != null) {
                                refreshTitle(mData, isAutoRefresh);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        swipeLayout.setRefreshing(false);
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }





    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isStart) {
            showLoading(getString(R.string.loading));
            isStart = false;
        }
        // Every time the fragment becomes visible, it refetches counts with isAutoRefresh false,
        // so only the current page is refreshed.
        getOrderSize(false);
        getShopInfo(); // 获取餐厅信息、状态
    }

    /**
     * 获取餐厅信息
     */
    private void getShopInfo() {
        // When offline, no request is made; the spinner is stopped here and a toast is shown. When
        // online, whichever refresh callback fires stops it.
        if(NetUtil.isConnected()) {
            App.getInstance().getGlobalViewModel().refreshRestaurantInfo(new ICallbackResult<RestaurantInfo>() {
                @Override
                public void onResult(RestaurantInfo restaurantInfo) {
                    swipeLayout.setRefreshing(false);
                }
            });
            App.getInstance().getGlobalViewModel().refreshRestaurantState(new ICallbackResult<RestaurantState>() {
                @Override
                public void onResult(RestaurantState restaurantState) {
                    swipeLayout.setRefreshing(false);
                }
            });
        } else {
            swipeLayout.setRefreshing(false);
            showToast(R.string.tips_net_disconnect);
        }
    }



    @Override
    public void onStart() {
        super.onStart();

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }


    public void refreshTitle(OrderCounts mData, boolean isAutoRefresh) {
        pagerAdapter.updateTitle(0, String.format(getString(R.string.order_new_number), mData.getToday_pendingListSize().toString()));
        // The pending title sums today's, tomorrow's and future accepted counts. For example, 2, 1
        // and 0 give "3".
        pagerAdapter.updateTitle(1, String.format(getString(R.string.order_pending_number),
                String.valueOf(mData.getToday_acceptedListSize() + mData.getTomorrow_acceptedListSize() + mData.getFuture_acceptedListSize())));
        pagerAdapter.updateTitle(2, String.format(getString(R.string.order_complete_number), mData.getToday_completeListSize().toString()));
        pagerAdapter.notifyDataSetChanged();
        // The page on screen is always refreshed, whether or not its count changed.
        if(vp.getCurrentItem()==0)
            f1.refresh();
        else if(vp.getCurrentItem()==1)
            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange, ""));
        else if(vp.getCurrentItem()==2)
            f3.refresh();
        // ableRefresh must read the counts saved in Config before the serOrderCounts call
        // overwrites them with mData. Otherwise every comparison would see no change.
        if (isAutoRefresh) {
            ableRefresh(vp.getCurrentItem(), mData);
        }
        Config.serOrderCounts(mData);
    }

    /**
     * 刷新界面
     *
     * @param choice 刷新除当前界面的其他界面
     * @param mData  刷新条件
     */
    private void ableRefresh(int choice, OrderCounts mData) {
        // Each page other than choice is refreshed only when its own count changed. For example,
        // with choice 1 and today's complete count at 7 against a stored 6, f3 is refreshed. Page
        // 1 is compared on today's accepted count only.
        OrderCounts orderCountsOld = Config.getOrderCounts();
        if (choice != 0 && !mData.getToday_pendingListSize().equals(orderCountsOld.getToday_pendingListSize())) {
            f1.refresh();
        }
        if (choice != 1 && !mData.getToday_acceptedListSize().equals(orderCountsOld.getToday_acceptedListSize())) {
            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange, ""));
        }
        if (choice != 2 && !mData.getToday_completeListSize().equals(orderCountsOld.getToday_completeListSize())) {

            f3.refresh();
        }
    }

    /**
     * Releases each page once and clears the reference. The pending page is also told to release
     * through EventBus.
     */
    public void release() {
        if (f1 != null) {
            f1.release();
            f1 = null;
        }

        if (fff != null) {
            fff.release();
            fff=null;
            EventBus.getDefault().post(new EventMessage("release", EventMessage.toOnCHange, ""));
        }
        if (f3 != null) {
            f3.release();
            f3 = null;
        }
    }

    /**
     * An external RefreshNewOrderEvent refetches counts as an automatic refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent mEvent) {
        getOrderSize(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage message) {
        // Type 7 messages carry a page index as text in EventMessage.message. Text that is not a
        // number makes Integer.valueOf throw.
        if (message.type == 7) {
            vp.setCurrentItem(Integer.valueOf(EventMessage.message));
        }
    }



}
