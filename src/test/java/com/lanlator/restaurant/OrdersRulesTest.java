/*
 * Robolectric tests of the rules behind the Orders tab, using OrdersTest's login, row lookup and
 * print counters: what admin and ordinary accounts may do, when a print is allowed or counted, the
 * messages from failing requests, and how far the lists page. Orders are set up either through
 * login's callback on the store or by posting customer orders to the backend's stub/order route
 * before signing in. message() reads the shown dialog's text so tests can compare it with string
 * resources.
 */
package com.lanlator.restaurant;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static com.lanlator.restaurant.OrdersTest.lateToday;
import static com.lanlator.restaurant.OrdersTest.login;
import static com.lanlator.restaurant.OrdersTest.order;
import static com.lanlator.restaurant.OrdersTest.printTimes;
import static com.lanlator.restaurant.OrdersTest.shownIn;
import static com.lanlator.restaurant.OrdersTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the Orders-tab jobs: admin versus ordinary, the print windows, the error paths. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRulesTest {

    static String hoursAgo(int h) {
        // Gives delivery-time text in the store's yyyy-MM-dd HH:mm form; at 10:15, hoursAgo(9)
        // gives 01:15 of the same day.
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String message(Device d) {
        Dialog dialog = d.dialog();
        // Null when no dialog is shown or the dialog has no standard message view, so a test can
        // tell that no dialog appeared.
        TextView m = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return m == null ? null : String.valueOf(m.getText());
    }

    @Test
    public void ordinaryLoginGetsNoAdminActions() {
        Device d = Device.loginAs("demo");
        // The ordinary account must not see change_pay on order 1102, or the rider and reference
        // rows on order 1201.
        assertFalse(shownIn(d, "1102", "change_pay"));
        d.tap("In progress (9)").idle(500);
        assertFalse(shownIn(d, "1201", "tv_rider"));
        assertFalse(shownIn(d, "1201", "row_refNo"));
    }

    @Test
    public void adminReprintIsNotCounted() {
        Prefs.putBoolean("IS_PRINT", true);
        Device d = login("admin", st -> {
            // Delivering late today puts order 201 inside the print window, and printTimes 1 makes
            // the tap a reprint.
            st.order("100000000201").addProperty("deliveryTime", lateToday());
            st.order("100000000201").getAsJsonArray("orderRestaurantList").get(0).getAsJsonObject().addProperty("printTimes", 1);
        });
        d.tap("In progress (9)").idle(800);
        tapIn(d, "1201", "btn_order_print").idle(500);
        // The reprint warning must show the count 1.
        assertEquals(String.format(string(R.string.snt_printmore_real), "1"), message(d));
        d.tap("OK").idle(1500);
        // After confirming, the count stays 1, so an admin's reprint is not added.
        assertEquals(1, printTimes("100000000201"));
    }

    @Test
    public void twoOrdersAcceptedWithinTwoSecondsBothPrint() {
        Prefs.putBoolean("IS_PRINT", true);
        Device d = login("demo", st -> {
            st.order("100000000101").addProperty("deliveryTime", lateToday());
            st.order("100000000102").addProperty("deliveryTime", lateToday());
        });
        tapIn(d, "1101", "tv_start").tap("OK");
        // Each accept waits for its own order's count of 1, so a second accept soon after the
        // first must still print.
        assertTrue(d.idleUntil(() -> printTimes("100000000101") == 1));
        tapIn(d, "1102", "tv_start").tap("OK");
        assertTrue(d.idleUntil(() -> printTimes("100000000102") == 1));
    }

    @Test
    public void cardPrintsWithinEightHoursOfDeliveryOnly() {
        Prefs.putBoolean("IS_PRINT", true);
        Device d = login("demo", st -> {
            st.order("100000000201").addProperty("deliveryTime", hoursAgo(9));
            // One order is 9 hours past delivery and the other 7, on each side of the eight-hour
            // limit.
            st.order("100000000202").addProperty("deliveryTime", hoursAgo(7));
        });
        d.tap("In progress (9)").idle(800);
        tapIn(d, "1201", "btn_order_print").idle(500);
        // The older order only shows the timeout message, and its count stays 0.
        assertEquals(string(R.string.et_order_timeout), message(d));
        d.tap("OK");
        tapIn(d, "1202", "btn_order_print");
        assertTrue(d.idleUntil(() -> printTimes("100000000202") == 1));
        assertEquals(0, printTimes("100000000201"));
    }

    @Test
    public void acceptingAnOverdueOrderWarnsAndDoesNotPrint() {
        Prefs.putBoolean("IS_PRINT", true);
        Prefs.putBoolean("PRINT_ORDER", true);
        // Delivery one hour ago makes the order overdue when it is accepted.
        Device d = login("demo", st -> st.order("100000000101").addProperty("deliveryTime", hoursAgo(1)));
        tapIn(d, "1101", "tv_start").tap("OK");
        assertTrue(d.idleUntil(() -> string(R.string.et_order_timeout).equals(message(d))));
        // The accept still moves the order to status 4, but nothing is printed although both print
        // settings are on.
        assertEquals(4, order("100000000101").get("orderStatus").getAsInt());
        assertEquals(0, printTimes("100000000101"));
    }

    @Test
    public void acceptingAnOrderCancelledMeanwhileShowsTheServerMessage() {
        Device d = Device.loginAs("demo");
        synchronized (Device.backend().store) {
            // Status 10 is set in the store after the list loaded, so the app still offers the
            // accept action and gets the server's refusal.
            Device.backend().store.order("100000000101").addProperty("orderStatus", 10);
        }
        tapIn(d, "1101", "tv_start").tap("OK");
        assertTrue(d.idleUntil(() -> "The order was cancelled".equals(Device.toast())));
    }

    @Test
    public void refusingABookingNeedsAReason() {
        Device d = Device.loginAs("demo");
        // Confirming with no reason shows the ttf_refuse_reason toast and leaves the booking at
        // status "1".
        tapIn(d, "Booking code: R7001", "book_refused").tap("OK");
        assertEquals(string(R.string.ttf_refuse_reason), Device.toast());
        assertEquals("1", order("7001").get("status").getAsString());
        tapIn(d, "Booking code: R7001", "book_refused");
        OrdersTest.field(d).setText("Fully booked");
        d.tap("OK");
        // With a reason, the booking moves to status "3" and keeps the reason text.
        assertTrue(d.idleUntil(() -> "3".equals(order("7001").get("status").getAsString())));
        assertEquals("Fully booked", order("7001").get("rejectReason").getAsString());
    }

    @Test
    public void noShowOnABookingAlreadyCancelledSaysSo() {
        Device d = Device.loginAs("demo");
        d.tap("In progress (9)").idle(500);
        synchronized (Device.backend().store) {
            // Set after the list loaded, so the app still offers the no-show action and the server
            // answers that the booking was cancelled.
            Device.backend().store.booking("7003").addProperty("status", "3");
        }
        tapIn(d, "Booking code: R7003", "tv_not_present").tap("tv_confirm");
        assertTrue(d.idleUntil(() -> string(R.string.xpop_change_reservation_status_Cancelled).equals(Device.toast())));
    }

    @Test
    public void searchWantsFourCharacters() {
        Device d = Device.loginAs("demo");
        d.menu("menu_search");
        // "110" is one character short of the four the search needs, so it shows the
        // ttf_orderNum_none toast.
        OrdersTest.search(d, "110");
        assertEquals(string(R.string.ttf_orderNum_none), Device.toast());
    }

    /** A customer places a delivery order for today (fields as JSON members) through the stand-in's customer route. */
    static void customerOrder(String fields) {
        try {
            // Each call adds one order for restaurant 2001 delivering late today through the
            // backend's stub/order route.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Device.backend().url() + "stub/order").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // fields must start with a comma or be empty; ",\"orderStatus\":6" sends
            // {"restaurantId":"2001","deliveryTime":"…","orderStatus":6}.
            c.getOutputStream().write(("{\"restaurantId\":\"2001\",\"deliveryTime\":\"" + lateToday() + "\"" + fields + "}").getBytes());
            // Any answer other than 200 fails the test.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of the list that shows text, once scrolled to its end (a page is 20 rows). */
    static int rowsToTheEnd(Device d, String text) {
        // The row found by its text is a direct child of the RecyclerView.
        RecyclerView list = (RecyclerView) OrdersTest.row(d, text).getParent();
        // Three scrolls to the end with waits between them, so each new end can load one more
        // page; up to three further pages load in all.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            d.idle(600);
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void dineInCountsLeaveTheDeliveryPagingAlone() {
        Device d = Device.launch();
        // Thirteen customer orders are added before sign-in so the delivery list needs more than
        // one page.
        for (int i = 0; i < 13; i++) customerOrder("");
        OrdersTest.signIn(d, "dinein").idle(1000);
        // what the push service posts on a new dine-in order (message 104) while the Orders tab shows
        EventBus.getDefault().post(new RefreshDoOrderEvent());
        // The list must still page to 22 rows after the refresh event, so the dine-in refresh does
        // not reset the delivery paging.
        assertEquals(22, rowsToTheEnd(d.idle(1500), "1101"));
    }

    @Test
    public void inProgressListPagesUpToAllItsOrders() {
        Device d = Device.launch();
        // Sixteen more orders in status 6 bring the In progress count on the tab to 25.
        for (int i = 0; i < 16; i++) customerOrder(",\"orderStatus\":6");
        OrdersTest.signIn(d, "demo").tap("In progress (25)").idle(800);
        // More than 20 rows means at least a second page was loaded.
        assertTrue(rowsToTheEnd(d, "1201") > 20);
    }

    @Test
    public void adminSelfPickupAndArrivedListsPageUpToTheirOwnCounts() {
        Device d = Device.launch();
        // Twenty-one self-pickup orders that have arrived raise the admin's In progress count to
        // 30.
        for (int i = 0; i < 21; i++) customerOrder(",\"orderStatus\":4,\"deliveryType\":\"SELF_PICKUP\",\"deliveryStatus\":1");
        OrdersTest.signIn(d, "admin").tap("In progress (30)").idle(800);
        assertTrue(rowsToTheEnd(OrdersTest.filter(d, "selfpick"), "1205") > 20);
        // Each filter pages on its own count, so both lists must go past the first 20 rows.
        assertTrue(rowsToTheEnd(OrdersTest.filter(d, "arrstore"), "1204") > 20);
    }
}
