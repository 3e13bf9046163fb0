package com.lanlator.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.MainFragmentEvent;
import com.lanlator.restaurant.receiver.AlarmService;
import com.lanlator.restaurant.ui.activity.AboutActivity;
import com.lanlator.restaurant.ui.activity.CrmActivity;
import com.lanlator.restaurant.ui.activity.SearchActivity;
import com.lanlator.restaurant.ui.activity.SettingActivity;
import com.lanlator.restaurant.ui.activity.ShopEditActivity;
import com.lanlator.restaurant.ui.activity.VoucherScan;
import com.lanlator.restaurant.ui.dialog.RestaurantStateDialog;
import com.lanlator.restaurant.ui.fragment.MainFragment;
import com.vbes.util.VbeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen. Hosts MainFragment with the bottom tabs, keeps the push and alarm service
 * running while it lives, and owns the toolbar menu.
 */
public class MainActivity extends BaseActivity {
    /** Set by the changeButton message: the restaurant-state action is shown. */
    private boolean showState = false;
    /** Set by the changeButton message: the search and scan actions are shown. */
    private boolean showSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar shows the window title, which MainFragment sets for each tab.
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.tab_order_mng);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new MainFragment()).commit();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startService(new Intent(this, AlarmService.class));
        showTabOf(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTabOf(intent);
    }

    /**
     * A notification tap carries its push type in MsgType: 104 (dine-in order) opens the dine-in
     * tab, the other order pushes the orders tab.
     */
    private void showTabOf(Intent intent) {
        int type = intent.getIntExtra("MsgType", -1);
        if (type < 0) {
            return;
        }
        int tab = type == 104 && Config.hasOwnOrder() ? MainFragment.FIRSTTangshi : MainFragment.FIRST;
        // Posted after the fragment transaction above, so MainFragment is subscribed by then.
        getWindow().getDecorView().post(() -> EventBus.getDefault().post(new MainFragmentEvent(tab)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my, menu);
        MenuItem state = menu.findItem(R.id.menu_state);
        state.getActionView().setOnClickListener(v ->
                RestaurantStateDialog.newInstance().show(getSupportFragmentManager(), "RestaurantStateDialog"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_state).setVisible(showState);
        menu.findItem(R.id.menu_search).setVisible(showSearch);
        menu.findItem(R.id.menu_scan).setVisible(showSearch);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            VbeUtil.startActivity(this, SearchActivity.class);
        } else if (id == R.id.menu_my_shop) {
            VbeUtil.startActivity(this, ShopEditActivity.class);
        } else if (id == R.id.menu_log) {
            VbeUtil.startActivity(this, CrmActivity.class);
        } else if (id == R.id.menu_setting) {
            VbeUtil.startActivity(this, SettingActivity.class);
        } else if (id == R.id.menu_about) {
            VbeUtil.startActivity(this, AboutActivity.class);
        } else if (id == R.id.menu_scan) {
            VbeUtil.startActivity(this, VoucherScan.class);
        } else if (id == R.id.menu_exit) {
            finishAffinity();
        } else if (id == R.id.menu_state) {
            RestaurantStateDialog.newInstance().show(getSupportFragmentManager(), "RestaurantStateDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onGetMessage(EventMessage message) {
        super.onGetMessage(message);
        if (message.type == EventMessage.changeButton) {
            showState = "true".equals(EventMessage.message);
            showSearch = "true".equals(EventMessage.extra);
            invalidateOptionsMenu();
        } else if (message.type == EventMessage.sevToMain) {
            // A pushed time reminder: the orders tab comes to the front under its dialog.
            EventBus.getDefault().post(new MainFragmentEvent(MainFragment.FIRST));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopService(new Intent(this, AlarmService.class));
    }
}
