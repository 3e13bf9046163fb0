/*
 * Robolectric tests that drive the app through the Device helper from launch to the main screen,
 * checking the title and tab bar, the options menu, a push notification, logout and token expiry
 * against the backend's Store. Most tests begin with login(), which types the credentials and
 * idles until MainActivity is on top. Services the app asks to start are not created on their own:
 * startServices() builds them into the shared static list, service() looks them up, and the @After
 * hook destroys and clears that list so no service outlives its test. Every read or write of the
 * backend store is made inside a block synchronized on the store.
 */
package com.lanlator.restaurant;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlator.restaurant.adapter.FirstNewAdapter;
import com.lanlator.restaurant.ui.activity.AboutActivity;
import com.lanlator.restaurant.ui.activity.CrmActivity;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.activity.PolicyActivity;
import com.lanlator.restaurant.ui.activity.SearchActivity;
import com.lanlator.restaurant.ui.activity.SettingActivity;
import com.lanlator.restaurant.ui.activity.ShopEditActivity;
import com.lanlator.restaurant.ui.activity.VoucherScan;
import com.lanlator.restaurant.ui.fragment.doshoku.FragmentTabDoshoku;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its menu and the session around it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static so the static helpers can share it; each entry is a service already created and
     * started, and stopServices destroys and removes it after every test.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Launches, waits for the login screen and logs in; ends on the main screen. */
    static Device login(String account) {
        Device device = Device.launch();
        // The login screen is only on top after the launch work has run, so typing any earlier
        // would reach the wrong activity.
        device.idleUntil(() -> device.top() instanceof LoginActivity);
        // The password is the same for every account these tests use; only the login id changes
        // between "demo", "dinein" and "admin".
        device.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        device.idleUntil(() -> device.top() instanceof MainActivity);
        // The extra 500 ms lets the main screen load its first data before the caller asserts on
        // it.
        return device.idle(500);
    }

    /** Creates the services the app asked to start, as the device would. */
    static void startServices() {
        android.content.Intent i;
        // Drains Robolectric's queue of started-service intents; each call removes the intent it
        // returns, so the loop ends once every requested service has been built.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The service class is resolved by name from the intent's component, so the intent
                // must name its component explicitly.
                ServiceController<?> c = Robolectric.buildService(
                        Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i);
                // startCommand(0, 1) passes no flags and start id 1; the controller is kept so
                // that stopServices can destroy the service later.
                services.add(c.create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                // A service class named in an intent but absent from the classpath fails the test
                // instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first running service of this class. */
    static <T> T service(Class<T> cls) {
        // Returns the first match in start order, and null when no started service is an instance
        // of cls, including before startServices has run.
        for (ServiceController<?> c : services) if (cls.isInstance(c.get())) return cls.cast(c.get());
        return null;
    }

    @After
    public void stopServices() {
        // Runs after each test so that services started by one test cannot receive pushes or hold
        // state into the next.
        for (ServiceController<?> c : services) c.destroy();
        services.clear();
    }

    static CharSequence title(Device device) {
        // The top activity must be an AppCompatActivity with a support action bar; otherwise the
        // cast or the missing bar ends the test with an exception.
        return ((AppCompatActivity) device.top()).getSupportActionBar().getTitle();
    }

    static int tabCount(Device device) {
        // Each tab is counted as one direct child of the bottom bar view.
        return ((ViewGroup) device.find("bottomBar")).getChildCount();
    }

    /** The shown list whose adapter is of this class. */
    static RecyclerView list(View v, Class<?> adapter) {
        // A hidden subtree is skipped whole, so a list inside a hidden fragment is never returned
        // even when its adapter matches.
        if (!v.isShown()) return null;
        // Depth-first search: a matching list is returned before its children are searched, and
        // among siblings the first match in child order wins.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i), adapter);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void ordersTabShowsStoredNewOrdersAndTabsChangeTitle() {
        Device device = login("demo");
        assertEquals("Orders", String.valueOf(title(device)));
        assertEquals(4, tabCount(device));
        // Only orders delivering today are expected, matched by the yyyy-MM-dd prefix of their
        // deliveryTime.
        String today = LocalDate.now().toString();
        TreeSet<String> stored = new TreeSet<>();
        // Builds the expected set: status 2, restaurant 2001, any type except scan_tastech,
        // delivering today. The lock keeps the store from changing while it is read.
        synchronized (Device.backend().store) {
            for (JsonObject o : Device.backend().store.list("orders")) {
                if (o.has("orderStatus") && o.get("orderStatus").getAsInt() == 2 && "2001".equals(o.get("restaurantId").getAsString())
                        && !"scan_tastech".equals(o.get("orderType").getAsString()) && o.get("deliveryTime").getAsString().startsWith(today)) {
                    stored.add(o.get("orderSn").getAsString());
                }
            }
        }
        FirstNewAdapter adapter = (FirstNewAdapter) list(device.window(), FirstNewAdapter.class).getAdapter();
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            String sn = adapter.getItemData(i).getOrderSn();
            // Items with no order number, null or empty, are left out of the comparison.
            if (sn != null && !sn.isEmpty()) shown.add(sn);
        }
        // Keeps the test from passing with nothing compared when the store holds no matching
        // order.
        assertFalse(stored.isEmpty());
        // containsAll rather than equality, so the list may show more rows than this filter
        // selects; on failure the message prints both sets.
        assertTrue(shown + " " + stored, shown.containsAll(stored));
        device.tap("Dishes");
        assertEquals("Dishes", String.valueOf(title(device)));
        assertFalse(shadowOf(device.top()).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        device.tap("Data");
        // The Data tab's title comes from a string resource, so it is compared with the resolved
        // string rather than a literal.
        assertEquals(device.top().getString(R.string.shop_box), String.valueOf(title(device)));
        assertTrue(shadowOf(device.top()).getOptionsMenu().findItem(R.id.menu_state).isVisible());
    }

    @Test
    public void dineInPushTapOpensDineInTab() {
        Device.push();
        Device device = login("dinein");
        // The dinein account shows five tabs, one more than the four that demo shows.
        assertEquals(5, tabCount(device));
        // Must come after login so that the push service the app has asked for is actually
        // created; without it no client would bind.
        startServices();
        // Waits until a client is bound under "rest2001", so the push sent next is delivered
        // rather than lost.
        device.idleUntil(() -> Device.push().boundCount("rest2001") > 0);
        // Message type 104 is also the notification id looked up below.
        Device.backend().push("2001", "dine1", 104, "Dine-in order", "Table 3");
        NotificationManager nm = (NotificationManager) device.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test idles until id 104 exists.
        device.idleUntil(() -> shadowOf(nm).getNotification(104) != null);
        Notification n = shadowOf(nm).getNotification(104);
        try {
            // Sending the content intent acts as the user's tap on the notification.
            n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        device.idle(500);
        assertEquals(device.top().getString(R.string.nf_in_order), String.valueOf(title(device)));
        MainActivity main = (MainActivity) device.top();
        boolean shown = false;
        // Walks the child fragments of the first top-level fragment; if several are
        // FragmentTabDoshoku, the last one found decides whether the tab counts as shown.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentTabDoshoku) shown = !f.isHidden();
        }
        assertTrue(shown);
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        Device device = login("demo");
        // Each row pairs a menu item id with the activity it must open; back has to return to
        // MainActivity before the next row is tried.
        Object[][] items = {{"menu_search", SearchActivity.class}, {"menu_scan", VoucherScan.class},
                {"menu_my_shop", ShopEditActivity.class}, {"menu_log", CrmActivity.class},
                {"menu_setting", SettingActivity.class}, {"menu_about", AboutActivity.class}};
        for (Object[] item : items) {
            device.menu((String) item[0]);
            assertEquals(item[1], device.top().getClass());
            device.back();
            assertTrue(device.top() instanceof MainActivity);
        }
        // menu_state is visible only on the Data tab, as the previous test checks.
        device.tap("Data").tap("menu_state").idle(300);
        assertNotNull(((AppCompatActivity) device.top()).getSupportFragmentManager().findFragmentByTag("RestaurantStateDialog"));
        device.back();
        Activity main = device.top();
        device.menu("menu_exit");
        // Either state is accepted because exit may not yet have finished destroying the activity.
        assertTrue(main.isFinishing() || main.isDestroyed());
        // After exit no screen of the app is left.
        assertTrue(device.screens().isEmpty());
    }

    @Test
    public void shopScreenOpenedOfflineStaysOnSave() {
        Device device = login("demo");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(net).setActiveNetworkInfo(null);
        // Saving while offline must keep the user on the shop editor, so the following tap still
        // lands on ShopEditActivity.
        device.menu("menu_my_shop").tap("tv_save").tap("rv_business_time");
        assertTrue(device.top() instanceof ShopEditActivity);
    }

    @Test
    public void logoutFromMyTabOpensLoginWithAccount() {
        Device device = login("demo");
        device.tap("Me").tap("tv_logout");
        device.tap("OK").idle(800);
        assertTrue(device.top() instanceof LoginActivity);
        // The account id stays filled in on the login form after logout.
        assertEquals("demo", device.text("et_phone"));
        // The default "x" tells a removed key apart from a stored empty token; the assertion needs
        // the stored value to be exactly "".
        assertEquals("", Prefs.getString("USER_ACCESSTOKEN", "x"));
    }

    @Test
    public void expiredTokenLogsInAgain() {
        Device device = login("demo");
        String old = Prefs.getString("USER_ACCESSTOKEN", "");
        Store store = Device.backend().store;
        synchronized (store) {
            // Clearing the server's tokens makes the app's next request fail as expired.
            store.tokens.clear();
        }
        device.tap("Me");
        // Passes once the app's current token is again one the server knows, which shows the app
        // logged in again by itself.
        assertTrue(device.idleUntil(() -> {
            synchronized (store) {
                return store.tokens.containsKey(Prefs.getString("USER_ACCESSTOKEN", ""));
            }
        }));
        assertFalse(old.equals(Prefs.getString("USER_ACCESSTOKEN", "")));
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void expiredTokenWithChangedPasswordOpensLogin() {
        Device device = login("demo");
        Store store = Device.backend().store;
        synchronized (store) {
            store.tokens.clear();
            // Changing the stored password makes the automatic re-login fail, so the app has to
            // fall back to the login screen.
            store.find("accounts", "loginId", "demo").addProperty("password", "0123456789ABCDEF0123456789ABCDEF");
        }
        // Counts login screens before and again after a 2 s wait; exactly one more means the
        // expiry opened the login screen once, not repeatedly.
        long logins = device.screens().stream().filter(a -> a instanceof LoginActivity).count();
        device.tap("Me");
        assertTrue(device.idleUntil(() -> device.top() instanceof LoginActivity));
        device.idle(2000);
        assertEquals(logins + 1, device.screens().stream().filter(a -> a instanceof LoginActivity).count());
    }

    @Test
    public void policyFromLoginLink() {
        // Starts without logging in, from the login screen's own link.
        Device device = Device.launch();
        device.idleUntil(() -> device.top() instanceof LoginActivity);
        device.tap("tv_protocol");
        assertTrue(device.top() instanceof PolicyActivity);
        WebView web = (WebView) device.find("webview");
        // Only the file name is checked, so the host the page is loaded from does not matter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("MerchantPrivacyPolicy.html"));
    }
}
