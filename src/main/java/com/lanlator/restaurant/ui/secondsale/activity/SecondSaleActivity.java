/*
 * A second-sale screen with a row of selectable store tags above a two-tab pager that holds a dish
 * fragment and a print fragment. onCreate runs initView and then initData. This order is required
 * because initData uses storeTagsAdapter, which initView creates last, after filling storeName
 * with five fixed entries. The options menu reuses a shared menu resource, hides every item but
 * scan, pins scan to the action bar, and opens VoucherScan when scan is tapped.
 */
package com.lanlator.restaurant.ui.secondsale.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.ui.activity.VoucherScan;
import com.lanlator.restaurant.ui.secondsale.adapter.StoreTagsAdapter;
import com.lanlator.restaurant.ui.secondsale.fragment.SecondSaleDishFragment;
import com.lanlator.restaurant.ui.secondsale.fragment.SecondSalePrintFragment;
import com.google.android.material.tabs.TabLayout;
import com.vbes.util.VbeUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 二次销售页面
 */
public class SecondSaleActivity extends BaseActivity {

    /**
     * Reassigned on every onPrepareOptionsMenu call.
     */
    private Menu myMenu;
    private MyPagerAdapter myPagerAdapter;
    private SecondSaleDishFragment secondSaleDishFragment;
    private SecondSalePrintFragment secondSalePrintFragment;
    private TagFlowLayout tagStore;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StoreTagsAdapter storeTagsAdapter;
    /**
     * 假数据
     * 店铺名称
     */
    private List<String> storeName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondsale);
        enableToolbarTitle(R.string.second_sale_title);
        // Swapping these two calls would make initData use a null storeTagsAdapter.
        initView();
        initData();
    }

    private void initData() {
        // Marks index 0 as preselected before the adapter is attached, so the layout can pick up
        // that selection when it builds the tags.
        storeTagsAdapter.setSelectedList(new int[]{0});
        tagStore.setAdapter(storeTagsAdapter);

    }

    private void initView() {
        //数据
        storeName.add("店铺菜品1");
        storeName.add("店铺菜品2");
        storeName.add("店铺菜品3");
        storeName.add("店铺菜品4");
        storeName.add("店铺菜品5");
        //店铺
        tagStore = findViewById(R.id.tag_store);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        secondSaleDishFragment = new SecondSaleDishFragment();
        secondSalePrintFragment = new SecondSalePrintFragment();

        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // Page order follows the addFragment calls: page 0 shows dishes, page 1 shows printed
        // items, and the second argument becomes each tab's title.
        myPagerAdapter.addFragment(secondSaleDishFragment, getString(R.string.second_sale_dishes));
        myPagerAdapter.addFragment(secondSalePrintFragment, getString(R.string.second_sale_printed));
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(myPagerAdapter);
        // Tabs are built from the adapter's pages, so the pager adapter has to be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        storeTagsAdapter = new StoreTagsAdapter(this, storeName);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        myMenu = menu;
        // Hides six items from the shared menu, leaving scan as the only item this screen changes
        // to visible handling.
        myMenu.findItem(R.id.menu_search).setVisible(false);
        myMenu.findItem(R.id.menu_my_shop).setVisible(false);
        myMenu.findItem(R.id.menu_log).setVisible(false);
        myMenu.findItem(R.id.menu_setting).setVisible(false);
        myMenu.findItem(R.id.menu_about).setVisible(false);
        myMenu.findItem(R.id.menu_exit).setVisible(false);
        myMenu.findItem(R.id.menu_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items fall through to the superclass, whose result is returned in every case.
        if (item.getItemId() == R.id.menu_scan) {
            //扫码核销订单
            VbeUtil.startActivity(this, VoucherScan.class);
        }

        return super.onOptionsItemSelected(item);
    }
}
