/*
 * Shows tomorrow's orders in two tabbed pages: pending at index 0 and completed at index 1, with
 * each tab title carrying a count fetched from the server. Counts are requested each time the
 * fragment becomes visible, on pull-to-refresh and on each RefreshNewOrderEvent. refreshTitle
 * updates both titles, reloads the page on screen, and hands the counts to Config.serOrderCounts.
 * On a pull or event refresh, ableRefresh also reloads the hidden page, but only if its count
 * changed since the last stored counts. release tells the pages to let go and drops the completed
 * page.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.view.MyRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTabFirstTomorrow extends BaseMainFragment {
    private VbeApi api;
    private ViewPager vp;
    private MyRefreshLayout swipeLayout;
    private MyPagerAdapter pagerAdapter;
    private FragmentFirstOn firstFragment;
    private FragmentPageOn2 pageFragment;
    /**
     * Page at index 1; release sets it to null, which the null checks in refreshTitle and
     * ableRefresh allow for.
     */
    private OrderComplete completeFragment;

    /**
     * Lets only the first onSupportVisible show the loading dialog.
     */
    private boolean isStart = true;

    public static FragmentTabFirstTomorrow newInstance() {
        Bundle args = new Bundle();
        FragmentTabFirstTomorrow fragment = new FragmentTabFirstTomorrow();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_title, container, false);
        // EventBus throws on double registration, so it checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }


    private void initView(View view) {
        api = new VbeApi();
        firstFragment = new FragmentFirstOn("tomorrow");
        pageFragment = new FragmentPageOn2("tomorrow");
        completeFragment = new OrderComplete("tomorrow");
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // Admin users get FragmentPageOn2 as the pending page, others FragmentFirstOn; either way
        // it is index 0.
        if (Config.isAdminUser())
            pagerAdapter.addFragment(pageFragment, String.format(getString(R.string.order_pending_number), ".."));
        else
            pagerAdapter.addFragment(firstFragment, String.format(getString(R.string.order_pending_number), ".."));
        // Must stay at index 1, since refreshTitle and ableRefresh address the completed page by
        // that index.
        pagerAdapter.addFragment(completeFragment, String.format(getString(R.string.order_complete_number), ".."));

        swipeLayout = (MyRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));


        vp = (ViewPager) view.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive while the other is shown, so either can be refreshed
        // in place.
        vp.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Unlike the single-page variant, the tab strip stays visible here.
        tabLayout.setupWithViewPager(vp);

        vp.setCurrentItem(0);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts mianTabUpdateNum, then fetches counts with isRefresh true so the hidden
                // page is also checked.
                EventBus.getDefault().post(new EventMessage("", EventMessage.mianTabUpdateNum,""));
                getOrderSize(true);
            }
        });
    }

    public void getOrderSize(boolean isRefresh) {

        // userId and restaurantId come from Prefs and fall back to an empty string when unset.
        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("useTimeTabType", "Y")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(final JsonElement element) {
                // Both callbacks stop the spinner and dismiss loading. A null element or
                // unparsable counts leave both titles as they were.
                swipeLayout.setRefreshing(false);
                dismissLoading();
                if (element != null) {
                    OrderCounts counts = api.json2Bean(element, OrderCounts.class);
                    if (counts != null) {
                        refreshTitle(counts, isRefresh);
                    }
                }
            }
            @Override
            public void onError(final String errorMsg) {
                swipeLayout.setRefreshing(false);
                dismissLoading();
                showToast(errorMsg);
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
        // Visibility fetches pass isRefresh false, so only the page on screen is reloaded.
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

    public void refreshTitle(OrderCounts orderCounts, boolean isRefresh) {
        // For example, with 4 accepted and 7 completed orders for tomorrow, the tabs read
        // order_pending_number with "4" and order_complete_number with "7".
        pagerAdapter.updateTitle(0, String.format(getString(R.string.order_pending_number), orderCounts.getTomorrow_acceptedListSize().toString()));
        pagerAdapter.updateTitle(1, String.format(getString(R.string.order_complete_number), orderCounts.getTomorrow_completeListSize().toString()));
        pagerAdapter.notifyDataSetChanged();

        // The pending page is reached through an EventMessage, while the completed page is
        // refreshed by a direct call.
        if (vp.getCurrentItem() == 0)
            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange,""));
        else if (vp.getCurrentItem() == 1 && completeFragment != null) {
            completeFragment.refresh();
        }
        // Only pull and event refreshes check the hidden page.
        if (isRefresh)
            ableRefresh(vp.getCurrentItem(), orderCounts);

        // Stored after ableRefresh, since ableRefresh compares against the previous counts.
        Config.serOrderCounts(orderCounts);
    }

    // Refreshes the tabs that are not shown when their counts changed; tab 0 is pending, tab 1 is complete
    private void ableRefresh(int position, OrderCounts orderCounts) {
        // Example: on page 0 with a stored completed count of 5 and a new one of 6, only
        // completeFragment.refresh runs. On page 1 with pending going from 2 to 3, only the
        // refresh message is posted.
        OrderCounts orderCounts1 = Config.getOrderCounts();
        if (position != 0) {
            if (!orderCounts.getTomorrow_acceptedListSize().equals(orderCounts1.getTomorrow_acceptedListSize())) {
                EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange,""));
            }
        }
        if (position != 1) {
            if (completeFragment != null && !orderCounts.getTomorrow_completeListSize().equals(orderCounts1.getTomorrow_completeListSize())) {
                completeFragment.refresh();
            }
        }
    }

    /**
     * After this, completeFragment is null, so later refreshTitle and ableRefresh calls skip the
     * completed page.
     */
    public void release(){
        if (firstFragment != null || pageFragment != null)
            EventBus.getDefault().post(new EventMessage("release", EventMessage.toOnCHange,""));
        if (completeFragment != null)
            completeFragment.release();
        completeFragment = null;
    }

    /**
     * Delivered on the main thread, so the fetch and its UI updates run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent event){

        getOrderSize(true);
    }
}
