/*
 * Shows orders split by day (today, tomorrow, future) as three child fragments in one container,
 * switched by three buttons. changeNum tracks the visible child and decides which one to hide on
 * each switch; changTab only restyles the buttons. Button labels show per-day order totals from
 * order/restaurant/list/size, fetched at start and again on RefreshNewOrderEvent or EventMessage
 * type 3. Today's counts are forwarded as an AlarmServiceEvent. The fragment is registered on the
 * event bus from onCreateView to onDestroy, where it also releases the today fragment.
 */
package com.lanlator.restaurant.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.ui.fragment.order.FragmentTabFirst;
import com.lanlator.restaurant.ui.fragment.order.FragmentTabFirstFuture;
import com.lanlator.restaurant.ui.fragment.order.FragmentTabFirstTomorrow;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 按日期分组的订单fragment，包含今天、明天、未来三个tab。
 */


public class MainFragmentDayTab extends SupportFragment {
    /**
     * Indices into mFragments and the values changeNum takes; also the ids passed to changTab.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    private static final int REQ_MSG = 10;

    private SupportFragment[] mFragments = new SupportFragment[3];

    private VbeApi api;

    Button btnDay, btnTomorrow, btnFuture;
    /**
     * Index of the visible child. It starts at 0 to match FIRST, which loadMultipleRootFragment
     * shows first. Every switch compares against it, so tapping the current button does nothing.
     */
    int changeNum = 0;


    public static MainFragmentDayTab newInstance() {
        Bundle args = new Bundle();

        MainFragmentDayTab fragment = new MainFragmentDayTab();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set only when children are created fresh; after a restore it stays null, so release() then
     * has nothing to release.
     */
    public FragmentTabFirst fragmentTabFirst;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_day, container, false);

        initView(view);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing FragmentTabFirst means the children survived a restore, so they are looked
        // up instead of being added again.
        SupportFragment firstFragment = findChildFragment(FragmentTabFirst.class);
        if (firstFragment == null) {

            fragmentTabFirst = new FragmentTabFirst();

            mFragments[FIRST] = fragmentTabFirst;
            mFragments[SECOND] = FragmentTabFirstTomorrow.newInstance();
            mFragments[THIRD] = FragmentTabFirstFuture.newInstance();

            loadMultipleRootFragment(R.id.fl_tab_container_day, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]
                    );
        } else {
            // 这里我们需要拿到mFragments的引用,也可以通过getChildFragmentManager.getFragments()自行进行判断查找(效率更高些),用下面的方法查找更方便些
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(FragmentTabFirstTomorrow.class);
            mFragments[THIRD] = findChildFragment(FragmentTabFirstFuture.class);
        }
    }

    /**
     * Highlights the button at id (0 today, 1 tomorrow, 2 future) with the gradual background and
     * tabOut text, and resets the others to normal and black. It only restyles; callers swap
     * fragments and update changeNum. It needs an attached activity for the colors.
     */
    private void changTab(int id) {
        btnDay.setBackgroundResource(id == 0 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btnTomorrow.setBackgroundResource(id == 1 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btnFuture.setBackgroundResource(id == 2 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);

        btnDay.setTextColor(ContextCompat.getColor(getActivity(), id == 0 ? R.color.tabOut : R.color.black));
        btnTomorrow.setTextColor(ContextCompat.getColor(getActivity(), id == 1 ? R.color.tabOut : R.color.black));
        btnFuture.setTextColor(ContextCompat.getColor(getActivity(), id == 2 ? R.color.tabOut : R.color.black));
    }


    private void initView(View view) {


        // Built with the no-argument constructor, unlike MainFragment, which passes
        // Config.getServerUrl().
        api = new VbeApi();

        btnDay = view.findViewById(R.id.btn_today);
        btnTomorrow = view.findViewById(R.id.btn_tomorrow);
        btnFuture = view.findViewById(R.id.btn_future);

        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeNum != 0) {
                    changTab(0);
                    // Hides the child at the old changeNum before changeNum is updated; updating
                    // first would make the hide target the fragment being shown.
                    showHideFragment(mFragments[0], mFragments[changeNum]);
                    changeNum = 0;
                }
            }
        });

        btnTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeNum != 1) {
                    changTab(1);
                    showHideFragment(mFragments[1], mFragments[changeNum]);
                    changeNum = 1;
                }
            }
        });

        btnFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeNum != 2) {
                    changTab(2);
                    showHideFragment(mFragments[2], mFragments[changeNum]);
                    changeNum = 2;
                }
            }
        });

        changTab(0);

        // ".." fills each label until the count request returns.
        btnDay.setText(String.format(getString(R.string.order_today), ".."));
        btnTomorrow.setText(String.format(getString(R.string.order_tomorrow), ".."));
        btnFuture.setText(String.format(getString(R.string.order_future), ".."));
        getOrderSize(false);
    }

    /**
     * Requests order counts grouped by time tab (useTimeTabType Y) for the stored user and
     * restaurant. Errors, a null body or a failed conversion leave the labels unchanged.
     */
    public void getOrderSize(boolean isRefresh) {
        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("useTimeTabType", "Y")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {

                    @Override
                    public void onSuccess(JsonElement element) {
                        if (element != null) {
                            final OrderCounts orderCounts = api.json2Bean(element, OrderCounts.class);
                            if (orderCounts != null) {
                                refreshTitle(orderCounts);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }


    private void refreshTitle(OrderCounts orderCounts) {
        // The response can arrive after the fragment has detached; without an activity, getString
        // would throw.
        if (getActivity() == null) {
            return;
        }
        // Each label shows pending + accepted + complete for that day, e.g. 2 + 3 + 5 shows 10.
        btnDay.setText(String.format(getString(R.string.order_today),
                "" + (orderCounts.getToday_pendingListSize()
                        + orderCounts.getToday_acceptedListSize() + orderCounts.getToday_completeListSize())));


        btnTomorrow.setText(String.format(getString(R.string.order_tomorrow),
                "" + (orderCounts.getTomorrow_pendingListSize()
                        + orderCounts.getTomorrow_acceptedListSize()
                        + orderCounts.getTomorrow_completeListSize())));


        btnFuture.setText(String.format(getString(R.string.order_future),
                "" + (orderCounts.getFuture_pendingListSize()
                        + orderCounts.getFuture_acceptedListSize()
                        + orderCounts.getFuture_completeListSize())));

        // Sends 1, today's pending count and today's total; with 2 pending and 10 in all it
        // carries (1, 2, 10).
        EventBus.getDefault().post(new AlarmServiceEvent(1, orderCounts.getToday_pendingListSize(),
                orderCounts.getToday_pendingListSize()
                        + orderCounts.getToday_acceptedListSize()
                        + orderCounts.getToday_completeListSize()));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent event) {
        getOrderSize(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(final EventMessage message) {
        // Type 3 refreshes the counts. Type 6 returns to the today tab using the same
        // hide-then-update order as the button handlers.
        if (message.type == 3) {
            getOrderSize(true);
        } else if (message.type == 6) {
            if (changeNum != 0) {
                changTab(0);
                showHideFragment(mFragments[0], mFragments[changeNum]);
                changeNum = 0;
            }
        }
    }

    /**
     * start other BrotherFragment
     */
    public void startBrotherFragment(SupportFragment targetFragment) {
        start(targetFragment);
    }

    /**
     * Releases the today fragment created here and clears the reference, so a second call does
     * nothing.
     */
    public void release() {
        if (null != fragmentTabFirst) {
            fragmentTabFirst.release();
            fragmentTabFirst = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Runs after unregistering, so no event handler can reach the released fragment through
        // this host.
        release();
    }
}
