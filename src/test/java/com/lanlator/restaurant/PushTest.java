/*
 * Drives the app end to end through Device, a scripted backend whose store holds orders and
 * confirmations, and a push server, while PushHost runs the services the main screen starts and
 * the Sounds shadow logs each sound asset played. Each test logs in, injects pushes or edits the
 * store under its lock, then idles until the screen, the store, the notifications or the played
 * list show the expected effect. Setup and teardown reset the shared static state, PLAYED and
 * AlarmService.IS_SNOOZE, so one test's sounds or snooze cannot leak into the next.
 */
package com.lanlator.restaurant;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlator.restaurant.PushHost.Sounds;
import com.lanlator.restaurant.receiver.AlarmService;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.lanlator.restaurant.ui.dialog.TimeDialog;
import com.lanlator.restaurant.ui.dialog.TimeNomalDialog;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.SunmiPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push connection and the alarm service (AlarmService, started by the main screen). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Sounds.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushHost host;

    @Before
    public void start() {
        // PLAYED is static and shared by every Sounds instance, so it must be emptied before each
        // test's assertions on it.
        Sounds.PLAYED.clear();
        // The host only acts on activity created and destroyed callbacks, so it has to be
        // registered before login launches the main screen.
        host = PushHost.runServices(app);
    }

    @After
    public void stop() throws InterruptedException {
        // The main screen may never be destroyed in a test, so its services are ended here or they
        // would keep running.
        host.stopAll();
        // Polls every 20 ms for at most 5000 ms until nothing is bound for "rest2001"; past the
        // deadline teardown goes on without failing.
        long end = System.currentTimeMillis() + 5000;
        while (Device.push().boundCount("rest2001") > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        // The flag is static, so a snooze tapped in one test would otherwise silence the next
        // test's repeat reminder.
        AlarmService.IS_SNOOZE = false;
    }

    /**
     * Tests that must edit the store before logging in call loginScreen and logIn separately
     * instead.
     */
    static Device login(String account) {
        return logIn(loginScreen(), account);
    }

    static Device loginScreen() {
        Device.push();
        Device device = Device.launch();
        // The login screen counts as ready once its et_phone field can be found.
        device.idleUntil(() -> device.find("et_phone") != null);
        return device;
    }

    static Device logIn(Device device, String account) {
        // Every account here uses the same password, "123456"; the calls chain because type and
        // tap return the device.
        device.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        // Reaching MainActivity is not enough: the wait also needs a binding for "rest2001" on the
        // push server, so pushes the test sends next have a receiver.
        device.idleUntil(() -> device.top() instanceof MainActivity && Device.push().boundCount("rest2001") > 0);
        return device;
    }

    /** The customer's side: POST stub/order, due first today so its card is the top one; returns the order. */
    static JsonObject placeOrder() throws IOException {
        // The body is fixed JSON for restaurant 2001; the reply's data object is returned, and
        // callers read orderSn from it.
        HttpURLConnection c = (HttpURLConnection) new URL(Device.backend().url() + "stub/order").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"restaurantId\":\"2001\",\"deliveryTime\":\"D+0 00:05\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws IOException on an error status, which fails the calling test.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void customerOrderRingsNotifiesAndShows() throws IOException {
        Device device = login("demo");
        String sn = placeOrder().get("orderSn").getAsString();
        // Waits until a view can be found by the new order's orderSn.
        assertTrue(device.idleUntil(() -> device.find(sn) != null));
        // Equality with a one-item list means exactly one sound played: a second ring would fail
        // it.
        assertEquals(List.of("new_order1.mp3"), Sounds.PLAYED);
        // The notification with id 100 must carry a content intent whose MsgType extra is 100; the
        // default 0 makes a missing extra fail.
        assertEquals(100, shadowOf(notifications().getNotification(100).contentIntent).getSavedIntent().getIntExtra("MsgType", 0));
    }

    @Test
    public void timeReminderOpensDialogAndOkConfirms() {
        Device device = login("demo");
        // isPreOrder is true here and the dialog is a TimeDialog; the pushes below send false and
        // get a TimeNomalDialog.
        Device.backend().push("2001", "remind1", 103, "Reminder", "{\"orderId\":\"100000000101\",\"orderSn\":\"1101\",\"isPreOrder\":true}");
        assertTrue(device.idleUntil(() -> device.dialog() instanceof TimeDialog));
        assertTrue(device.text("tv_title").endsWith(":1101"));
        device.tap("rl_ok");
        // confirmed reads the store, so this passes only once the backend has recorded
        // _reminderConfirmedAt for the order.
        assertTrue(device.idleUntil(() -> confirmed("100000000101")));
        assertEquals(List.of("yuyue_voice.mp3"), Sounds.PLAYED);
    }

    @Test
    public void reminderWhileOpenIsMergedAndConfirmedTogether() {
        Device device = login("demo");
        Device.backend().push("2001", "remind1", 103, "Reminder", "{\"orderId\":\"100000000101\",\"orderSn\":\"1101\",\"isPreOrder\":false}");
        assertTrue(device.idleUntil(() -> device.dialog() instanceof TimeNomalDialog));
        Device.backend().push("2001", "remind2", 103, "Reminder", "{\"orderId\":\"100000000102\",\"orderSn\":\"1102\",\"isPreOrder\":false}");
        // The second reminder joins the open dialog: its title ends with both numbers joined by a
        // comma, and one OK confirms both orders.
        assertTrue(device.idleUntil(() -> device.text("tv_title").endsWith("1101,1102")));
        device.tap("rl_ok");
        assertTrue(device.idleUntil(() -> confirmed("100000000101") && confirmed("100000000102")));
    }

    @Test
    public void reminderOkThatFailsKeepsTheDialogForAnotherTry() {
        Device device = login("demo");
        Device.backend().push("2001", "remind1", 103, "Reminder", "{\"orderId\":\"100000000101\",\"orderSn\":\"1101\",\"isPreOrder\":false}");
        assertTrue(device.idleUntil(() -> device.dialog() instanceof TimeNomalDialog));
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after the offline tap.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        // With no active network the OK tap cannot confirm; after 1000 ms the dialog must still be
        // open.
        device.tap("rl_ok").idle(1000);
        assertTrue(device.dialog() instanceof TimeNomalDialog);
        net.setActiveNetworkInfo(online);
        device.tap("rl_ok");
        // Restoring the network lets the second tap confirm and close the dialog.
        assertTrue(device.idleUntil(() -> confirmed("100000000101") && device.dialog() == null));
    }

    @Test
    public void adminGetsNoReminderDialog() {
        Device device = login("admin");
        Device.backend().push("2001", "remind1", 103, "Reminder", "{\"orderId\":\"100000000101\",\"orderSn\":\"1101\",\"isPreOrder\":true}");
        // Notification 103 proves the push arrived, so the missing dialog and silence that follow
        // are not just a lost push.
        assertTrue(device.idleUntil(() -> notifications().getNotification(103) != null));
        assertNull(device.dialog());
        assertEquals(List.of(), Sounds.PLAYED);
    }

    @Test
    public void dineInPushRingsOnceAndRefreshesDineInTab() {
        Device device = login("dinein"); // the dine-in tab loads its counts when first shown, or on push
        // Every store access in these tests holds the store's lock.
        synchronized (Device.backend().store) { // a guest orders at the table
            Device.backend().store.order("100000000603").addProperty("orderStatus", 2);
        }
        Device.backend().push("2001", "dine1", 104, "New order", "Table B1");
        // The identical push is sent twice; one sound and one refreshed count are expected.
        Device.backend().push("2001", "dine1", 104, "New order", "Table B1");
        // holds walks the whole window tree, so the tab's "New (3)" label is found even while that
        // tab is hidden.
        assertTrue(device.idleUntil(() -> holds(device.window(), "New (3)")));
        assertEquals(List.of("new_order1.mp3"), Sounds.PLAYED);
    }

    /** Whether a view under v shows text, on the shown tab or a hidden one. */
    static boolean holds(View v, String text) {
        // contentEquals compares characters, so a label whose text is not a String still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        // Views that are not groups skip the loop; the search is depth-first and stops at the
        // first match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static boolean confirmed(String orderId) {
        synchronized (Device.backend().store) {
            return Device.backend().store.order(orderId).has("_reminderConfirmedAt");
        }
    }

    static int printTimes(String orderId) {
        synchronized (Device.backend().store) {
            // Reads printTimes from the first entry of the order's orderRestaurantList.
            return Device.backend().store.order(orderId).getAsJsonArray("orderRestaurantList").get(0).getAsJsonObject().get("printTimes").getAsInt();
        }
    }

    @Test
    public void autoPrintPushPrintsOnceAndReports() {
        Prefs.putBoolean("IS_PRINT", true);
        // Printer type 0 is the one recorded by SunmiPrinterStandIn.JOURNAL, which this test
        // reads.
        Prefs.putInt("PRINT_TYPE", 0);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(app); // as the built-in printer screen does
        // Cleared after the service is set up, so only lines printed for this test's push are
        // counted.
        SunmiPrinterStandIn.JOURNAL.clear();
        Device device = login("demo");
        Device.backend().push("2001", "newOrder100000000101_1", 105, "Print", "");
        assertTrue(device.idleUntil(() -> printTimes("100000000101") == 1));
        assertTrue(device.idleUntil(() -> SunmiPrinterStandIn.JOURNAL.stream().anyMatch(l -> l.contains("1101"))));
        // The wake lock taken for printing must be released once the job is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Waits for any late printing to finish before the journal size is taken as the baseline.
        device.idle(3000);
        int printed = SunmiPrinterStandIn.JOURNAL.size();
        // A second print push for the same order, differing only in its suffix.
        Device.backend().push("2001", "newOrder100000000101_2", 105, "Print", "");
        device.idle(3000);
        // The journal must not grow and printTimes must stay 1: the order prints only once.
        assertEquals(printed, SunmiPrinterStandIn.JOURNAL.size());
        assertEquals(1, printTimes("100000000101"));
    }

    @Test
    public void repeatReminderRingsWhilePendingUntilSnoozed() {
        Prefs.putInt("noti_frequency", 1); // every 30 s
        Device device = login("demo");
        // Idles just under the 30 s period, then waits for the repeat sound with at least one
        // pending order.
        device.idle(29000);
        assertTrue(device.idleUntil(() -> Sounds.PLAYED.contains("repeat_order1.mp3")));
        device.tap("btn_order_snooze");
        Sounds.PLAYED.clear();
        // 32 s is longer than one 30 s period, so an unsnoozed reminder would have rung again.
        device.idle(32000);
        assertEquals(List.of(), Sounds.PLAYED);
    }

    @Test
    public void repeatReminderIsSilentWithNothingPendingButRepolls() {
        Prefs.putInt("noti_frequency", 1);
        Device device = loginScreen();
        synchronized (Device.backend().store) { // every order and booking already answered
            for (JsonObject o : Device.backend().store.list("orders")) {
                // Order status 2 becomes 4 and booking status "1" becomes "2", so nothing is
                // pending when the app loads.
                if (o.has("orderStatus") && o.get("orderStatus").getAsInt() == 2) o.addProperty("orderStatus", 4);
                if (o.has("status") && "1".equals(o.get("status").getAsString())) o.addProperty("status", "2");
            }
        }
        logIn(device, "demo");
        // "New (0)" shows the app loaded with nothing pending.
        assertTrue(device.idleUntil(() -> device.find("New (0)") != null));
        synchronized (Device.backend().store) { // a new order whose push got lost
            // The status is changed in the store without any push.
            Device.backend().store.order("100000000101").addProperty("orderStatus", 2);
        }
        device.idle(29000);
        // After one period the list is fetched again and shows the order, yet PLAYED stays empty.
        assertTrue(device.idleUntil(() -> device.find("New (1)") != null));
        assertEquals(List.of(), Sounds.PLAYED);
    }
}
