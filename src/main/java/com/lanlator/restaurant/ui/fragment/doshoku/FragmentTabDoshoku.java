/*
 * Hosts three order pages, each created with "today", in a tabbed ViewPager, and keeps their tab
 * titles in step with order counts fetched from the server. Counts are fetched each time the
 * fragment becomes visible, on pull-to-refresh, and on a RefreshDoOrderEvent from EventBus.
 * refreshTitle then rewrites the titles and reloads the selected page. For refreshes, it also
 * reloads any other page whose count changed since the counts last saved in Config. The page
 * fields are shared by these paths and nulled by release.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.lanlator.restaurant.view.MyRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTabDoshoku extends BaseMainFragment {
    private FragmentDoNew f1;
    FragmentDoOn fff;
    private OrderCompleteDo f3;
    private ViewPager vp;
    private MyPagerAdapter pagerAdapter;
    private VbeApi api;
    private MyRefreshLayout swipeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroyView, and the isRegistered
        // checks keep a recreated view from registering twice.
        View view = inflater.inflate(R.layout.fragment_tab_title, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        api = new VbeApi();
        f1 = new FragmentDoNew("today");
        fff = new FragmentDoOn("today", "");
        f3 = new OrderCompleteDo("today");
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // Titles show ".." in place of a count until the first response arrives.
        pagerAdapter.addFragment(f1, String.format(getString(R.string.order_new_number), ".."));
        pagerAdapter.addFragment(fff, String.format(getString(R.string.order_pending_number), ".."));
        pagerAdapter.addFragment(f3, String.format(getString(R.string.order_complete_number), ".."));
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        vp = view.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive whichever one is selected.
        vp.setOffscreenPageLimit(2);
        TabLayout tab = view.findViewById(R.id.tab_layout);
        tab.setupWithViewPager(vp);
        vp.setCurrentItem(0);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true so that other pages whose counts changed reload as
                // well.
                getOrderSize(true);
            }
        });
    }

    /**
     * Requests today's counts for the stored user and restaurant ids, sending empty strings when
     * none are stored. Both callbacks stop the refresh spinner and loading dialog first. A null
     * body, or one json2Bean cannot map, leaves the titles as they are, and an error only shows a
     * toast.
     */
    public void getOrderSize(boolean isRefresh) {
        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("useTimeTabType", "Y")
                .params("orderType", "scan_tastech")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement ret) {
                        swipeLayout.setRefreshing(false);
                        dismissLoading();
                        if (ret == null) return;
                        OrderCounts counts = api.json2Bean(ret, OrderCounts.class);
                        if (counts != null) {
                            refreshTitle(counts, isRefresh);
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

    /**
     * Stays true until the first visibility, so the loading dialog appears only for the first
     * fetch.
     */
    private boolean isStart = true;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isStart) {
            showLoading(getString(R.string.loading));
            isStart = false;
        }
        // Counts are fetched on every visibility with isRefresh false, so only the selected page
        // reloads.
        getOrderSize(false);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {

    }

    public void refreshTitle(OrderCounts counts, boolean isRefresh) {
        // Returns without changes once release has nulled any page.
        if (f1 == null || fff == null || f3 == null) return;
        // Titles follow the page order in initView: index 0 gets the pending count, 1 the accepted
        // count and 2 the complete count.
        pagerAdapter.updateTitle(0, String.format(getString(R.string.order_new_number), counts.getToday_pendingListSize().toString()));
        pagerAdapter.updateTitle(1, String.format(getString(R.string.order_pending_number), String.valueOf(counts.getToday_acceptedListSize())));
        pagerAdapter.updateTitle(2, String.format(getString(R.string.order_complete_number), counts.getToday_completeListSize().toString()));
        pagerAdapter.notifyDataSetChanged();
        // The selected page always reloads, with its isStart flag set true before refresh is
        // called.
        if (vp.getCurrentItem() == 0) {
            f1.isStart = true;
            f1.refresh();
        } else if (vp.getCurrentItem() == 1) {
            fff.isStart = true;
            fff.refresh();
        } else if (vp.getCurrentItem() == 2) {
            f3.isStart = true;
            f3.refresh();
        }
        // ableRefresh must run before Config.serDoOrderCounts, because it compares against the
        // counts saved by the previous call. Saving first would make every count equal and skip
        // all reloads.
        if (isRefresh) {
            ableRefresh(vp.getCurrentItem(), counts);
        }
        Config.serDoOrderCounts(counts);
    }

    /**
     * For each page other than selectIndex, reloads only when its count differs from the saved
     * one. E.g. with tab 1 selected, saved pending 3 and new pending 4, f1 reloads, while fff was
     * already reloaded by refreshTitle. equals compares the boxed counts by value.
     */
    private void ableRefresh(int selectIndex, OrderCounts counts) {
        OrderCounts old = Config.getDoOrderCounts();
        if (selectIndex != 0) {
            if (!counts.getToday_pendingListSize().equals(old.getToday_pendingListSize())) {
                f1.refresh();
            }
        }
        if (selectIndex != 1) {
            if (!counts.getToday_acceptedListSize().equals(old.getToday_acceptedListSize())) {
                fff.refresh();
            }
        }
        if (selectIndex != 2) {
            if (!counts.getToday_completeListSize().equals(old.getToday_completeListSize())) {
                f3.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshDoOrderEvent event) {
        // Any RefreshDoOrderEvent runs a full fetch, as if the user pulled to refresh.
        getOrderSize(true);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    /**
     * Releases each page and nulls its field, so a response arriving later stops at refreshTitle's
     * null check.
     */
    public void release() {
        if (f1 != null) {
            f1.release();
            f1 = null;
        }
        if (fff != null) {
            fff.release();
            fff = null;
        }
        if (f3 != null) {
            f3.release();
            f3 = null;
        }
    }
}
