/*
 * Shows the pending future orders as a single page inside a ViewPager whose tab strip is hidden,
 * and keeps that page's title in step with an order count fetched from the server. Counts are
 * requested each time the fragment becomes visible, on pull-to-refresh and on each
 * RefreshNewOrderEvent. refreshTitle writes the future accepted count into the page title, posts a
 * refresh EventMessage for the list page, and hands the counts to Config.serOrderCounts, which
 * ableRefresh later reads back. onCreateView registers with EventBus and onDestroyView
 * unregisters.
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

public class FragmentTabFirstFuture extends BaseMainFragment{
    private VbeApi api;
    private ViewPager vp;
    private MyRefreshLayout swipeLayout;
    private MyPagerAdapter pagerAdapter;
    private FragmentFirstOn firstFragment;
    private FragmentPageOn3 pageFragment;

    /**
     * Lets only the first onSupportVisible show the loading dialog; later visits fetch counts
     * without it.
     */
    private boolean isStart = true;

    public static FragmentTabFirstFuture newInstance() {
        Bundle args = new Bundle();
        FragmentTabFirstFuture fragment = new FragmentTabFirstFuture();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_title, container, false);
        // EventBus throws if a subscriber registers twice, so registration is checked first.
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
        // Both child pages are built, but only one is added to the adapter; release checks both.
        firstFragment = new FragmentFirstOn("future");
        pageFragment = new FragmentPageOn3("future");
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // Admin users get FragmentPageOn3 and others get FragmentFirstOn, always at index 0, which
        // refreshTitle updates. The ".." title stays until the first counts arrive.
        if (Config.isAdminUser())
            pagerAdapter.addFragment(pageFragment, String.format(getString(R.string.order_pending_number), ".."));
        else
            pagerAdapter.addFragment(firstFragment, String.format(getString(R.string.order_pending_number), ".."));

        swipeLayout = (MyRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));


        vp = (ViewPager) view.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        vp.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // With only one page the tab strip is hidden, but it is still bound to the pager.
        tabLayout.setVisibility(View.GONE);
        tabLayout.setupWithViewPager(vp);
        vp.setCurrentItem(0);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts mianTabUpdateNum before fetching this fragment's own counts.
                EventBus.getDefault().post(new EventMessage("", EventMessage.mianTabUpdateNum,""));
                getOrderSize(true);
            }
        });

    }

    /**
     * isRefresh is true from pull-to-refresh and RefreshNewOrderEvent and false from
     * onSupportVisible. Only true leads refreshTitle to compare against the stored counts.
     */
    public void getOrderSize(boolean isRefresh) {

        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("useTimeTabType", "Y")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(final JsonElement element) {
                // Both callbacks stop the spinner and dismiss the loading dialog, so neither
                // outcome leaves them showing. A null element or failed parse leaves the title
                // unchanged.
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
        // Every visit refetches the counts, not only the first.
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
        // For example, a future accepted count of 3 formats order_pending_number with "3" in place
        // of the ".." placeholder.
        pagerAdapter.updateTitle(0, String.format(getString(R.string.order_pending_number), orderCounts.getFuture_acceptedListSize().toString()));
        pagerAdapter.notifyDataSetChanged();

        // The adapter holds one page, so the current item is 0 and this refresh is posted on every
        // successful fetch.
        if (vp.getCurrentItem() == 0) {
            EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange,""));
        }
        // Because the position is always 0 here, ableRefresh posts nothing; the refresh above
        // already covers the page.
        if (isRefresh) {
            ableRefresh(vp.getCurrentItem(), orderCounts);
        }
        // Must run after ableRefresh, which compares against the counts stored by the previous
        // fetch; storing first would make them always equal.
        Config.serOrderCounts(orderCounts);
    }

    /**
     * Posts a refresh only when a page other than 0 is shown and the future accepted count differs
     * from the stored one; equals compares the counts by value.
     */
    private void ableRefresh(int position, OrderCounts orderCounts) {
        OrderCounts orderCounts1 = Config.getOrderCounts();
        if (position != 0) {
            if (!orderCounts.getFuture_acceptedListSize().equals(orderCounts1.getFuture_acceptedListSize())) {
                EventBus.getDefault().post(new EventMessage("refresh", EventMessage.toOnCHange,""));
            }
        }
    }

    /**
     * initView assigns both child pages, so after initView the release message is always posted.
     */
    public void release(){
        if (firstFragment != null || pageFragment != null)
            EventBus.getDefault().post(new EventMessage("release", EventMessage.toOnCHange,""));
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so getOrderSize and the swipe-layout
     * updates run there whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent event){

        getOrderSize(true);
    }
}
