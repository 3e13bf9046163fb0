/*
 * Shows three tabs, each a FragmentEvaluateOne built with "good", "bad" or "all", in a ViewPager
 * bound to a TabLayout. The tab titles start with a ".." placeholder. When an EventBus message of
 * type 19 arrives with a JSON HeadNum, the titles are rewritten with its counts. The activity
 * registers on the EventBus in onCreate and unregisters in onDestroy, and refreshTitle relies on
 * the pagerAdapter that onCreate builds.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.MyPagerAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.entity.HeadNum;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.ui.fragment.evaluate.FragmentEvaluateOne;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class EvalutateActivity extends BaseActivity {
    private FragmentEvaluateOne f1;
    private FragmentEvaluateOne f2;
    private FragmentEvaluateOne f3;
    private ViewPager vp;
    private MyPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tab_pj);

        // The check matters because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        enableToolbarTitle(R.string.etf_comment_management);

        f1 = new FragmentEvaluateOne("good");
        f2 = new FragmentEvaluateOne("bad");
        f3 = new FragmentEvaluateOne("all");

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The ".." fills each title's format placeholder until refreshTitle supplies real counts.
        pagerAdapter.addFragment(f1, String.format(getString(R.string.ftz_praise), ".."));
        pagerAdapter.addFragment(f2, String.format(getString(R.string.ftz_bad_review), ".."));
        pagerAdapter.addFragment(f3, String.format(getString(R.string.ftz_replied), ".."));

        vp = (ViewPager) findViewById(R.id.view_pager);
        vp.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive, so switching tabs never destroys a fragment.
        vp.setOffscreenPageLimit(2);

        TabLayout tableLayout = (TabLayout) findViewById(R.id.tab_layout);
        tableLayout.setupWithViewPager(vp);
        vp.setCurrentItem(0);
    }

    /**
     * Indexes 0, 1 and 2 must match the addFragment order in onCreate; for example, good=5 puts
     * "5" into the praise title at index 0. notifyDataSetChanged makes the TabLayout linked by
     * setupWithViewPager read the new titles.
     */
    public void refreshTitle(HeadNum headNum) {
        pagerAdapter.updateTitle(0, String.format(getString(R.string.ftz_praise), String.valueOf(headNum.getGood())));
        pagerAdapter.updateTitle(1, String.format(getString(R.string.ftz_bad_review), String.valueOf(headNum.getBad())));
        pagerAdapter.updateTitle(2, String.format(getString(R.string.ftz_replied), String.valueOf(headNum.getAll())));

        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onGetMessage(EventMessage msg) {
        switch (msg.type) {
            case 19:
                Gson gson = new Gson();
                // The JSON is read from the static EventMessage.message, not from the msg instance
                // that was delivered.
                HeadNum headNum = gson.fromJson(EventMessage.message, HeadNum.class);
                refreshTitle(headNum);
                break;
            default:
                break;
        }
    }
}
