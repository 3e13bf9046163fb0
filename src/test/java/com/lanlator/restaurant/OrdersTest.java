/*
 * Robolectric tests that drive the Orders tab and the screens it opens through Device, then check
 * the result in the backend's store. Each test logs in (optionally editing records first), finds
 * order or booking cards by their shown text, taps views inside them, and then polls the store
 * until the change appears. Every read or write of the store holds the store's own lock, and reads
 * return deep copies, so assertions see a fixed snapshot. Helpers return the Device so that taps
 * and idles can be chained.
 */
package com.lanlator.restaurant;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.lanlator.restaurant.ui.activity.OrderDetailActivity;
import com.lanlator.restaurant.ui.dialog.RestaurantInfoDialog;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.SunmiPrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Orders tab, its cards and the screens it leads to, one run per job. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    // ---------- helpers ----------

    /** Logs in like Device.loginAs, after changing the fresh records first. */
    static Device login(String account, Consumer<Store> records) {
        // The app is launched before the records are edited, and the edit finishes before sign-in,
        // so the lists loaded after login already include the changes.
        Device d = Device.launch();
        // Holds the same store monitor that order(), records() and restaurant() take, so this edit
        // cannot interleave with their reads.
        synchronized (Device.backend().store) {
            records.accept(Device.backend().store);
        }
        return signIn(d, account);
    }

    /** The log-in of Device.loginAs on a device already launched. */
    static Device signIn(Device d, String account) {
        // The first idle lets the launch screen settle before typing; every account here uses this
        // same password.
        d.idle(2500).type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        d.idleUntil(() -> d.top() instanceof MainActivity);
        return d.idle(500);
    }

    /** Today 23:59, a delivery time still ahead whenever the test runs. */
    static String lateToday() {
        // LocalDate.toString gives yyyy-MM-dd, so the result has the form "yyyy-MM-dd 23:59".
        return LocalDate.now() + " 23:59";
    }

    /** The row of a shown list that holds a text view showing text (scrolled into place). */
    static View row(Device d, String text) {
        View r = rowOrNull(d, text);
        // Includes a dump of the window so a failed lookup shows what was actually on screen.
        if (r == null) throw new AssertionError("no row shows " + text + "\n" + d.dump());
        return r;
    }

    /**
     * A RecyclerView only binds holders near its viewport, so this scrolls each list to every
     * adapter position in turn and idles for layout before asking for the holder. It returns the
     * first match in view-tree order, or null. The list is left scrolled to the match, or to its
     * end.
     */
    static View rowOrNull(Device d, String text) {
        List<View> all = new ArrayList<>();
        views(d.window(), all);
        for (View v : all) {
            // Lists without an adapter are skipped because getItemCount would have nothing to
            // read.
            if (!(v instanceof RecyclerView) || ((RecyclerView) v).getAdapter() == null) continue;
            RecyclerView rv = (RecyclerView) v;
            for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
                rv.scrollToPosition(p);
                d.idle(40);
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(p);
                // If layout has not placed the holder yet, vh is null and that position is passed
                // over.
                if (vh != null && shows(vh.itemView, text)) return vh.itemView;
            }
        }
        return null;
    }

    /** Taps the child view childId of the row that shows text. */
    static Device tapIn(Device d, String text, String childId) {
        // An unknown childId resolves to 0, findViewById then returns null, and the assertion
        // below reports it.
        View v = row(d, text).findViewById(id(childId));
        assertTrue(childId + " not shown on " + text, v != null && v.isShown());
        v.performClick();
        // The idle runs the work that the click posts, and the Device is returned so that a dialog
        // button can be tapped next, as in tapIn(...).tap("OK").
        return d.idle(300);
    }

    /**
     * Same lookup as tapIn, but a missing or hidden child gives false instead of failing; a
     * missing row still throws from row().
     */
    static boolean shownIn(Device d, String text, String childId) {
        View v = row(d, text).findViewById(id(childId));
        return v != null && v.isShown();
    }

    /** The first shown text field of the top window (a dialog's edit box). */
    static EditText field(Device d) {
        List<View> all = new ArrayList<>();
        views(d.window(), all);
        // Takes the first EditText in depth-first order among the shown views, which in practice
        // is the edit box of the open dialog.
        for (View v : all) if (v instanceof EditText && v.isShown()) return (EditText) v;
        throw new AssertionError("no field\n" + d.dump());
    }

    /** Picks the item showing text in the list of the top dialog (a single-choice list). */
    static Device pick(Device d, String text) {
        List<View> all = new ArrayList<>();
        views(d.window(), all);
        for (View v : all) {
            if (!(v instanceof ListView)) continue;
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getCount(); i++)
                if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
                    // The view argument is null and the item id is the position itself; the list's
                    // click listener receives both.
                    lv.performItemClick(null, i, i);
                    return d.idle(300);
                }
        }
        throw new AssertionError("no item " + text + "\n" + d.dump());
    }

    static void search(Device d, String sn) {
        d.type("txt_search", sn);
        ((TextView) d.find("txt_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        d.idle(800);
    }

    static int id(String name) {
        // getIdentifier returns 0 when no id resource has this name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void views(View v, List<View> out) {
        // Pre-order walk that prunes any subtree whose root is not shown, so children of a hidden
        // view are never collected.
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    private static boolean shows(View v, String text) {
        // Checks each view's own visibility rather than isShown, and compares the trimmed text
        // exactly, so "1101" does not match "11010".
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A copy of a stored order or booking. */
    static JsonObject order(String id) {
        synchronized (Device.backend().store) {
            Store st = Device.backend().store;
            // Four-character ids such as "7001" are bookings and longer ones such as
            // "100000000101" are orders; the deep copy keeps later store changes out of the
            // caller's object.
            return (id.length() == 4 ? st.booking(id) : st.order(id)).deepCopy();
        }
    }

    static int printTimes(String id) {
        // Reads printTimes from the first entry of orderRestaurantList only.
        return order(id).getAsJsonArray("orderRestaurantList").get(0).getAsJsonObject().get("printTimes").getAsInt();
    }

    static int records(String kind) {
        synchronized (Device.backend().store) {
            // Counts the stored entries of one kind, for example "callLogs".
            return Device.backend().store.list(kind).size();
        }
    }

    static JsonObject restaurant() {
        synchronized (Device.backend().store) {
            // A detached copy of restaurant 2001, the record the snooze and business-status tests
            // inspect.
            return Device.backend().store.restaurant("2001").deepCopy();
        }
    }

    // ---------- one run per job ----------

    @Test
    public void countsShowInTabHeadersAndDayButtons() {
        Device d = Device.loginAs("demo");
        assertNotNull(d.find("New (9)"));
        assertNotNull(d.find("Completed (3)"));
        // The tab is tapped by its full label, so this also checks the count of 9, which equals
        // Today 6 + Tomorrow 2 + Later 1.
        d.tap("In progress (9)").idle(500);
        assertEquals("Today (6)", d.text("btn_today"));
        assertEquals("Tomorrow (2)", d.text("btn_tomorrow"));
        assertEquals("Later (1)", d.text("btn_future"));
    }

    @Test
    public void newListShowsOrdersAndBookingCards() {
        Device d = Device.loginAs("demo");
        // row() throws when nothing matches, so each pass of this loop is an assertion.
        for (String sn : new String[]{"1101", "1102", "1103", "1104", "1107"}) row(d, sn);
        assertTrue(shownIn(d, "Booking code: R7001", "book_accept"));
        // pre-orders and bookings for a later day wait here too, the pre-orders with a confirm label
        assertEquals("Accept\nConfirm order", ((TextView) row(d, "1105").findViewById(id("tv_accpt_more"))).getText().toString());
        row(d, "1106");
        assertTrue(shownIn(d, "Booking code: R7002", "book_accept"));
    }

    @Test
    public void acceptTurnsOrderToCooking() {
        // Moves the order's delivery time to late today before login, so it is still ahead
        // whenever the test runs.
        Device d = login("demo", st -> st.order("100000000101").addProperty("deliveryTime", lateToday()));
        tapIn(d, "1101", "tv_start").tap("OK");
        // idleUntil keeps idling until the stored status changes, because the update reaches the
        // store asynchronously.
        assertTrue(d.idleUntil(() -> order("100000000101").get("orderStatus").getAsInt() == 4));
        // Accepting moves the order into the in-progress count, which rises from 9 to 10.
        assertTrue(d.idleUntil(() -> d.find("In progress (10)") != null));
    }

    @Test
    public void oneKeyDispatchWithPrintingOnPrintsAndCountsIt() {
        // Both print switches are stored before the app starts and logs in.
        Prefs.putBoolean("IS_PRINT", true);
        Prefs.putBoolean("PRINT_ORDER", true);
        Device d = login("demo", st -> st.order("100000000101").addProperty("deliveryTime", lateToday()));
        tapIn(d, "1101", "tv_start2").tap("OK");
        assertTrue(d.idleUntil(() -> printTimes("100000000101") == 1));
        assertEquals(4, order("100000000101").get("orderStatus").getAsInt());
        // One-key dispatch also records the delivery platform on the order.
        assertEquals("1004", order("100000000101").get("deliveryPlatform").getAsString());
    }

    @Test
    public void adminMarksVoucherOrderPaid() {
        Device d = Device.loginAs("admin");
        // Uses the admin account, and the OK tap confirms the dialog opened by change_pay.
        tapIn(d, "1107", "change_pay").tap("OK");
        assertTrue(d.idleUntil(() -> order("100000000107").get("payStatus").getAsInt() == 1));
    }

    @Test
    public void snoozeReportsTenMinutesAndCancelClearsIt() {
        Device d = Device.loginAs("demo");
        tapIn(d, "1101", "btn_order_snooze");
        assertTrue(d.find("layout_snooze").isShown());
        // Opening the snooze panel sets the restaurant's stored snooze to 10; cancelling sets it
        // back to 0.
        assertTrue(d.idleUntil(() -> restaurant().get("_snooze").getAsInt() == 10));
        d.tap("btn_snooze");
        assertTrue(d.idleUntil(() -> restaurant().get("_snooze").getAsInt() == 0));
        assertFalse(d.find("layout_snooze").isShown());
    }

    @Test
    public void acceptBookingWithSeat() {
        Device d = Device.loginAs("demo");
        tapIn(d, "Booking code: R7001", "book_accept");
        // The accept dialog's edit box receives the seat, which is stored as seatPlace.
        field(d).setText("B5");
        d.tap("OK");
        assertTrue(d.idleUntil(() -> "2".equals(order("7001").get("status").getAsString())));
        assertEquals("B5", order("7001").get("seatPlace").getAsString());
    }

    @Test
    public void callCustomerIsLoggedThenDialled() {
        // The permission is granted up front so that the tap can start the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Device d = Device.loginAs("demo");
        row(d, "1101").findViewById(id("ll_phone_need")).performClick();
        // Robolectric records the started intent instead of dialling, so the number can be read
        // from it.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:91234501", call.getDataString());
        assertTrue(d.idleUntil(() -> records("callLogs") == 1));
        // The log list is read under the store's lock, like every other store access here.
        synchronized (Device.backend().store) {
            assertEquals("Tan Wei Ming", Device.backend().store.list("callLogs").get(0).get("userName").getAsString());
        }
    }

    @Test
    public void inProgressByDay() {
        Device d = Device.loginAs("demo");
        d.tap("In progress (9)").idle(500);
        row(d, "1201");
        // Each day button reloads the list; the idle waits for the reload before rows are
        // searched.
        d.tap("btn_tomorrow").idle(800);
        row(d, "1206");
        row(d, "Booking code: R7004");
        d.tap("btn_future").idle(800);
        row(d, "1207");
    }

    /** Picks an item of the admin's in-progress filter menu. */
    static Device filter(Device d, String item) {
        // Opens the admin filter menu and picks an item, then waits for the filtered list.
        return d.tap("ll_rider_right").tap(item).idle(700);
    }

    @Test
    public void adminSixFilters() {
        Device d = Device.loginAs("admin");
        d.tap("In progress (9)").idle(800);
        row(d, "1201");
        // The default admin filter shows 1201 but hides 1202; each filter below is checked the
        // same way.
        assertNull(rowOrNull(d, "1202"));
        filter(d, "has_rider");
        row(d, "1202");
        assertNull(rowOrNull(d, "1201"));
        filter(d, "arrstore");
        row(d, "1204");
        assertNull(rowOrNull(d, "1202"));
        filter(d, "complete");
        row(d, "1203");
        filter(d, "selfpick");
        row(d, "1205");
        assertNull(rowOrNull(d, "1203"));
        filter(d, "all");
        row(d, "Booking code: R7003");
        row(d, "1201");
    }

    @Test
    public void adminFilterCountShowsAgainAfterRecreation() {
        Device d = Device.loginAs("admin");
        d.tap("In progress (9)").idle(800);
        // Recreating the activity must restore the rider count shown in the filter header.
        d.recreate().idle(3000);
        assertEquals("No rider( 2 )", d.text("tv_rider_on"));
    }

    @Test
    public void foodReadyIsReported() {
        Device d = Device.loginAs("demo");
        d.tap("In progress (9)").idle(500);
        tapIn(d, "1202", "tv_foodsReady");
        // Only the presence of the timestamp is checked, not its value.
        assertTrue(d.idleUntil(() -> order("100000000202").has("_foodReadyAt")));
    }

    @Test
    public void requestRiderPickup() {
        Device d = Device.loginAs("demo");
        d.tap("In progress (9)").idle(500);
        tapIn(d, "1201", "btn_order_getpick");
        assertTrue(d.idleUntil(() -> order("100000000201").get("orderStatus").getAsInt() == 6));
        // Requesting pickup both changes the status and stores a rider id.
        assertEquals("r04", order("100000000201").get("_riderId").getAsString());
    }

    @Test
    public void adminAssignsRider() {
        Device d = Device.loginAs("admin");
        d.tap("In progress (9)").idle(800);
        tapIn(d, "1201", "tv_rider").idle(800);
        // tv_rider opens a list of riders, and this row is picked by the rider's name.
        tapIn(d, "Ben Lim", "rider_layout");
        assertTrue(d.idleUntil(() -> order("100000000201").has("_riderId")));
        assertEquals("r02", order("100000000201").get("_riderId").getAsString());
    }

    @Test
    public void adminSetsCourierReference() {
        Device d = Device.loginAs("admin");
        d.tap("In progress (9)").idle(800);
        tapIn(d, "1201", "row_refNo");
        field(d).setText("LM-778");
        // Confirms by tapping the dialog button with this label.
        d.tap("提交");
        assertTrue(d.idleUntil(() -> order("100000000201").has("lalaMoveRefNo")));
        assertEquals("LM-778", order("100000000201").get("lalaMoveRefNo").getAsString());
    }

    @Test
    public void printFromCardCountsThePrint() {
        Prefs.putBoolean("IS_PRINT", true);
        // Only IS_PRINT is set here; printing from the card does not need PRINT_ORDER.
        Device d = login("demo", st -> st.order("100000000201").addProperty("deliveryTime", lateToday()));
        d.tap("In progress (9)").idle(800);
        tapIn(d, "1201", "btn_order_print");
        assertTrue(d.idleUntil(() -> printTimes("100000000201") == 1));
    }

    @Test
    public void bookingNoShow() {
        Device d = Device.loginAs("demo");
        d.tap("In progress (9)").idle(500);
        // tv_confirm is the confirm button of the dialog opened by tv_not_present.
        tapIn(d, "Booking code: R7003", "tv_not_present").tap("tv_confirm");
        assertTrue(d.idleUntil(() -> "3".equals(order("7003").get("status").getAsString())));
    }

    @Test
    public void completedOrdersOfToday() {
        Device d = Device.loginAs("demo");
        d.tap("Completed (3)").idle(500);
        row(d, "1301");
        row(d, "1302");
        row(d, "Booking code: R7005");
    }

    @Test
    public void reopenShopFromRestWarning() throws Exception {
        // The panel's one instance keeps the server address of the run that made it; each test
        // starts a new backend stand-in on a new port.
        java.lang.reflect.Field one = RestaurantInfoDialog.class.getDeclaredField("mRestaurantInfoDialog");
        // setAccessible lets the test write the field whatever its modifier; set(null, null) works
        // because the field is static.
        one.setAccessible(true);
        one.set(null, null);
        // The restaurant is closed with the warning switched on before login, so the warning shows
        // as soon as the main screen opens.
        Device d = login("demo", st -> {
            JsonObject r = st.restaurant("2001");
            r.addProperty("businessStatus", "outOfBusiness");
            r.addProperty("inBusiness", "N");
            r.addProperty("outOfBusinessWarnSwitch", "open");
            r.addProperty("outOfBusinessWarnText", "Closed until tomorrow");
        });
        // tv_title carries the stored warning text.
        assertEquals("Closed until tomorrow", d.text("tv_title"));
        d.tap("tv_begin").tap("OK");
        assertTrue(d.idleUntil(() -> "inBusiness".equals(restaurant().get("businessStatus").getAsString())));
        // Reopening the shop updates businessStatus and then hides the warning panel.
        assertTrue(d.idleUntil(() -> !d.find("dialogRestaurantInfo").isShown()));
    }

    @Test
    public void searchByNumberThenAcceptAndPrint() {
        Prefs.putBoolean("IS_PRINT", true);
        // Print type 0 is the first entry of the printer list, which PrintingTest shows opens
        // SunMiActivity.
        Prefs.putInt("PRINT_TYPE", 0);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(RuntimeEnvironment.getApplication());
        // Clearing the journal means only lines printed during this test are searched below.
        SunmiPrinterStandIn.JOURNAL.clear();
        Device d = Device.loginAs("demo");
        d.menu("menu_search");
        search(d, "1101");
        tapIn(d, "1101", "tv_start").tap("OK");
        assertTrue(d.idleUntil(() -> order("100000000101").get("orderStatus").getAsInt() == 4));
        // The receipt counts as printed once any journal line contains the order number.
        assertTrue(d.idleUntil(() -> SunmiPrinterStandIn.JOURNAL.stream().anyMatch(l -> l.contains("1101"))));
    }

    @Test
    public void orderDetailFromCancelledRow() {
        Device d = Device.loginAs("demo");
        // The cancelled-orders screen is reached from the Me tab.
        d.tap("Me").idle(1000).tap("ll_cancelOrders").idle(1500);
        row(d, "1401").findViewById(id("rl_item")).performClick();
        d.idle(1500);
        assertTrue(d.top() instanceof OrderDetailActivity);
        assertEquals("100000000401", d.text("order_transactionId"));
        assertEquals("Customer changed their mind", d.text("tv_cancelReason"));
        // Laksa is a dish line of the order, shown in a list on the detail screen.
        row(d, "Laksa");
    }

    @Test
    public void cancelledOrdersPerMonth() {
        Device d = Device.loginAs("demo");
        d.tap("Me").idle(1000).tap("ll_cancelOrders").idle(1500);
        assertEquals("1", d.text("tv_monthCancelSum"));
        row(d, "1401");
        LocalDate last = LocalDate.now().minusMonths(1);
        // The year picker is only needed when last month falls in the previous year, such as from
        // January back to December.
        if (last.getYear() != LocalDate.now().getYear()) pick(d.tap("tv_selectYear"), String.valueOf(last.getYear()));
        // Months are picked as two-digit text, so March becomes "03".
        pick(d.tap("tv_selectMonth"), String.format("%02d", last.getMonthValue())).idle(1000);
        row(d, "1402");
        // Each month here has one cancelled order, so the sum stays 1 after switching.
        assertEquals("1", d.text("tv_monthCancelSum"));
    }
}
