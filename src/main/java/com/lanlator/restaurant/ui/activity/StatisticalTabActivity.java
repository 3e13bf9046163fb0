/*
 * Shows a titled screen with two swipeable fragment pages whose tabs are bound to the pager, so
 * choosing a tab or swiping keeps both in step. The first page is selected on open.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.ui.fragment.FragmentstatPlatform;
import com.lanlator.restaurant.ui.fragment.FragmentstatPlatformOwn;
import com.google.android.material.tabs.TabLayout;

@Deprecated
public class StatisticalTabActivity  extends BaseActivity {
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private FragmentstatPlatform platformFragment;
    private FragmentstatPlatformOwn ownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_statistic);
        enableToolbarTitle(R.string.activity_statistic);

        platformFragment= new FragmentstatPlatform();
        ownFragment= new FragmentstatPlatformOwn();


        // Pages are added in order, so the platform fragment is index 0 and the own fragment index
        // 1, and the tabs follow that order.
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(platformFragment,getString(R.string.nf_platform_order));
        pagerAdapter.addFragment(ownFragment,getString(R.string.nf_own_order));

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages and a limit of 2, the page not on screen keeps its fragment instead
        // of having it torn down.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // This runs after setAdapter, so the tab layout builds its tabs from the adapter that is
        // already attached.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

}
