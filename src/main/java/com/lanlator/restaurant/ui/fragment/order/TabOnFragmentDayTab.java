/*
 * Hosts three child order lists for today, tomorrow and future, switched by three buttons. Admin
 * users get FragmentPageOn children and others get FragmentFirstOn children. changeNum records
 * which child is shown and is shared by the button listeners and the EventBus handler. Order
 * counts fetched from order/restaurant/list/size label the buttons and are forwarded as an
 * AlarmServiceEvent. EventBus messages trigger a recount or a return to the today tab.
 */
package com.lanlator.restaurant.ui.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabOnFragmentDayTab extends SupportFragment {
    /**
     * Indices into mFragments. FIRST is also the child shown first by loadMultipleRootFragment.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    Button btnDay;
    Button btnTomorrow;
    Button btnFuture;
    private VbeApi api;

    private FragmentFirstOn firstOnFragment;
    private FragmentPageOn adminFragment;

    private SupportFragment[] mFragments = new SupportFragment[3];
    /**
     * Starts at 0 to match the FIRST child shown on load.
     */
    int changeNum = 0;

    public static TabOnFragmentDayTab newInstance() {
        Bundle args = new Bundle();
        TabOnFragmentDayTab fragment = new TabOnFragmentDayTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_day, container, false);
        initView(view);
        // The check avoids a second registration if the view is created again. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Config.isAdminUser()) {
            // Finding an existing child of the chosen type means the children were restored with
            // the fragment, so only the references need collecting.
            SupportFragment firstFragment = findChildFragment(FragmentPageOn.class);
            if (firstFragment == null) {
                adminFragment = new FragmentPageOn("today");
                mFragments[FIRST] = adminFragment;
                mFragments[SECOND] = new FragmentPageOn("tomorrow");
                mFragments[THIRD] = new FragmentPageOn("future");
                // Adds all three children to the container, showing FIRST and hiding the other
                // two.
                loadMultipleRootFragment(R.id.fl_tab_container_day, FIRST,
                        mFragments[FIRST],
                        mFragments[SECOND],
                        mFragments[THIRD]
                );
            } else {
                // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题
                // 这里我们需要拿到mFragments的引用
                restoreTabFragments(FragmentPageOn.class);
            }
        } else {
            SupportFragment firstFragment = findChildFragment(FragmentFirstOn.class);
            if (firstFragment == null) {
                firstOnFragment = new FragmentFirstOn("today");
                mFragments[FIRST] = firstOnFragment;
                mFragments[SECOND] = new FragmentFirstOn("tomorrow");
                mFragments[THIRD] = new FragmentFirstOn("future");
                loadMultipleRootFragment(R.id.fl_tab_container_day, FIRST,
                        mFragments[FIRST],
                        mFragments[SECOND],
                        mFragments[THIRD]
                );
            } else {
                // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题
                // 这里我们需要拿到mFragments的引用
                restoreTabFragments(FragmentFirstOn.class);
            }
        }
    }

    /**
     * Fills mFragments with children of the given type in the order getFragments returns them, and
     * stops after three.
     */
    private void restoreTabFragments(Class<? extends SupportFragment> type) {
        int i = 0;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && i < mFragments.length) {
                mFragments[i++] = (SupportFragment) f;
            }
        }
    }

    /**
     * Gives the selected button the highlighted background and tabOut text color. The other two
     * get the normal background and black text.
     */
    private void changTab(int position) {
        btnDay.setBackgroundResource(position == 0 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btnTomorrow.setBackgroundResource(position == 1 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btnFuture.setBackgroundResource(position == 2 ? R.drawable.btn_common_gradual : R.drawable.btn_common_gradual_nomal);
        btnDay.setTextColor(ContextCompat.getColor(getActivity(), position == 0 ? R.color.tabOut : R.color.black));
        btnTomorrow.setTextColor(ContextCompat.getColor(getActivity(), position == 1 ? R.color.tabOut : R.color.black));
        btnFuture.setTextColor(ContextCompat.getColor(getActivity(), position == 2 ? R.color.tabOut : R.color.black));
    }

    private void initView(View view) {
        api = new VbeApi();
        btnDay = view.findViewById(R.id.btn_today);
        btnTomorrow = view.findViewById(R.id.btn_tomorrow);
        btnFuture = view.findViewById(R.id.btn_future);
        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab already shown does nothing. Otherwise the new child is shown,
                // the old one is hidden, and changeNum is updated.
                if (changeNum != 0) {
                    changTab(0);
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
        // The ".." placeholder stays in the labels until a count response arrives.
        btnDay.setText(String.format(getString(R.string.order_today), ".."));
        btnTomorrow.setText(String.format(getString(R.string.order_tomorrow), ".."));
        btnFuture.setText(String.format(getString(R.string.order_future), ".."));
        getOrderSize(false);
    }


    /**
     * The request ignores isRef. When it fails, onError does nothing and the labels keep their
     * previous text.
     */
    public void getOrderSize(boolean isRef) {
        api.getApi("order/restaurant/list/size")
                .params("userId", Prefs.getString("USER_USERID", "")).params("useTimeTabType", "Y")
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(@Nullable JsonElement data) {
                if (data != null) {
                    OrderCounts orderCounts = api.json2Bean(data, OrderCounts.class);
                    if (orderCounts != null) refreshTitle(orderCounts);
                }
            }

            @Override
            public void onError(@Nullable String errorMsg) {

            }
        });
    }

    private void refreshTitle(OrderCounts orderCounts) {
        // The button labels show the accepted counts, not the completed counts the children page
        // by.
        btnDay.setText(String.format(getString(R.string.order_today), orderCounts.getToday_acceptedListSize() + ""));
        btnTomorrow.setText(String.format(getString(R.string.order_tomorrow), orderCounts.getTomorrow_acceptedListSize() + ""));
        btnFuture.setText(String.format(getString(R.string.order_future), orderCounts.getFuture_acceptedListSize() + ""));
        // Sends 1, today's pending count and today's total. For example, 2 pending, 3 accepted and
        // 4 completed give 2 and 9.
        EventBus.getDefault().post(new AlarmServiceEvent(1, orderCounts.getToday_pendingListSize(), orderCounts.getToday_pendingListSize() + orderCounts.getToday_acceptedListSize() + orderCounts.getToday_completeListSize()));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * 刷新数量
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent event) {
        getOrderSize(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        // Type 3 refetches the counts. Type 6 switches back to the today tab, the same way a tap
        // on btnDay does.
        if (event.type == 3) {
            getOrderSize(true);
        } else if (event.type == 6) {
            if (changeNum != 0) {
                changTab(0);
                showHideFragment(mFragments[0], mFragments[changeNum]);
                changeNum = 0;
            }
        }
    }

    private static final int REQ_MSG = 10;

    public void startBrotherFragment(SupportFragment targetFragment) {
        // The target is started through this fragment's start, so it is pushed from this
        // fragment's position in the Fragmentation stack.
        start(targetFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreateView, so the destroyed fragment receives no
        // further events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
    }

    public void release() {

    }

}
