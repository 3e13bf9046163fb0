/*
 * Hosts three review-list pages in a ViewPager tied to a TabLayout, one instance each for "good",
 * "bad" and "today". On the first visible pass it shows a loading dialog once. refreshTitle later
 * rewrites the three tab titles from order counts. EventBus registration is added in onCreateView
 * and removed in onDestroyView, so it follows the view's lifetime.
 */
package com.lanlator.restaurant.ui.fragment.evaluate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.OrderCounts;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

public class FragmentTabEvaluate extends BaseMainFragment {

    private VbeApi api;
    private FragmentEvaluateOne f1, f2, f3;
    private MyPagerAdapter pagerAdapter;
    private boolean isStart = true;
    private ViewPager vp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pj, container, false);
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

    private void initView(View view) {
        api = new VbeApi();
        // "today" matches neither "good" nor "bad", so the replied page builds 5 entries.
        f1 = new FragmentEvaluateOne("good");
        f2 = new FragmentEvaluateOne("bad");
        f3 = new FragmentEvaluateOne("today");

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // The ".." placeholder fills the title format until refreshTitle writes the real numbers.
        pagerAdapter.addFragment(f1, String.format(getString(R.string.ftz_praise),".."));
        pagerAdapter.addFragment(f2, String.format(getString(R.string.ftz_bad_review),".."));
        pagerAdapter.addFragment(f3, String.format(getString(R.string.ftz_replied),".."));

        vp = view.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page attached, so no list fragment is
        // destroyed while the user swipes between tabs.
        vp.setOffscreenPageLimit(2);
        TabLayout tabs = view.findViewById(R.id.tab_layout);
        tabs.setupWithViewPager(vp);
        vp.setCurrentItem(0);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // 判断用户是第一次进入当前界面
        if (isStart) {
            showLoading(getString(R.string.loading));
            isStart = false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, so a recreated view registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 用订单数量更新标签标题
     */
    public void refreshTitle(OrderCounts orderCounts, boolean isFreshEventFlow) {
        // Title indices 0, 1 and 2 follow the order in which f1, f2 and f3 were added. Each count
        // is converted with toString, so all three must be non-null.
        pagerAdapter.updateTitle(0, String.format(getString(R.string.order_new_number), orderCounts.getToday_pendingListSize().toString()));
        pagerAdapter.updateTitle(1, String.format(getString(R.string.order_pending_number), orderCounts.getToday_acceptedListSize().toString()));
        pagerAdapter.updateTitle(2, String.format(getString(R.string.order_complete_number), orderCounts.getToday_completeListSize().toString()));
        // Notifying the adapter makes the TabLayout attached by setupWithViewPager re-read the
        // titles.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

}
