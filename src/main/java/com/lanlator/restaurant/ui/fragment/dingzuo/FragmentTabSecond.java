/*
 * Hosts the two reservation pages in a ViewPager under a fixed TabLayout, and keeps their tab
 * titles in step with the counts the pages post. initView places FragmentSecondNew at index 0 and
 * FragmentSecondHandle at index 1, with "(...)" placeholder titles. The first time the host
 * becomes visible it shows a loading indicator, and the first BookingCountEvent from either page
 * dismisses it. Each event then rewrites the matching title with its count.
 */
package com.lanlator.restaurant.ui.fragment.dingzuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.BookingCountEvent;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class FragmentTabSecond extends BaseMainFragment {

    private MyPagerAdapter pagerAdapter;
    /**
     * Cleared after the first visibility, so the loading indicator appears only once per instance.
     */
    private boolean isStart = true;
    ViewPager vp;
    TabLayout tabLayout;

    public static FragmentTabSecond newInstance() {
        Bundle args = new Bundle();

        FragmentTabSecond fragment = new FragmentTabSecond();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_title, container, false);

        // This check keeps a recreated view from registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView( Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);


    }


    private void initView(View view) {

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new FragmentSecondNew(), "新请求(...)");
        pagerAdapter.addFragment(new FragmentSecondHandle(), "已处理(...)");

        vp = (ViewPager) view.findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the adapter's page titles and rebuilds them when
        // the adapter reports a change.
        tabLayout.setupWithViewPager(vp);


    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isStart) {
            showLoading(getString(R.string.waiting));
            isStart = false;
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

    /**
     * MAIN mode runs this handler on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent( BookingCountEvent holderEvent) {
        dismissLoading();
        if (holderEvent.isNew()) {
            // For example, a pending list of 3 rows sets the index 0 title to "新请求(3)" and posts
            // an AlarmServiceEvent carrying 3. Processed counts post no such event.
            pagerAdapter.updateTitle(0, "新请求(" + holderEvent.getSize() + ")");
            EventBus.getDefault().post(new AlarmServiceEvent(2, holderEvent.getSize(), 0));
        } else {
            pagerAdapter.updateTitle(1, "已处理(" + holderEvent.getSize() + ")");
        }
        // Notifying after the title change lets the TabLayout bound to the pager pick up the new
        // titles.
        pagerAdapter.notifyDataSetChanged();
    }
}
