/*
 * Drives the dine-in screens through Robolectric as the "dinein" account. Tests tap rows on the
 * New, In progress and Completed tabs, then check both what the rows show and what the backend's
 * store recorded. dineIn logs in and opens the tab, frag finds the page's fragment by class, and
 * pos, laidOut and row lay the list out so a row's view holder exists before it is read or tapped.
 * Store records are read under the store's monitor and deep-copied, so later store changes do not
 * show in them. Each tap is followed by an idle so pending UI work runs.
 */
package com.lanlator.restaurant;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.lanlator.restaurant.ui.fragment.doshoku.FragmentDoNew;
import com.lanlator.restaurant.ui.fragment.doshoku.FragmentDoOn;
import com.lanlator.restaurant.ui.fragment.doshoku.OrderCompleteDo;
import com.vbes.util.list.BaseListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Dine-in tab of the dinein login, its refund rules and the completed list's filters. */
@RunWith(RobolectricTestRunner.class)
public class DineInTest {

    /** Device.loginAs, waiting for the login screen however long the first start takes. */
    static Device login(String account) {
        // Passes a consumer that leaves the records as they are.
        return login(account, store -> { });
    }

    /** Logs in after changing the stand-in's records. */
    static Device login(String account, java.util.function.Consumer<stubserver.Store> records) {
        Device d = Device.launch();
        // The records are edited after launch but before the login request, holding the same
        // monitor that order() takes, so the edit does not interleave with those reads.
        synchronized (Device.backend().store) {
            records.accept(Device.backend().store);
        }
        // Waits for et_phone as well as for LoginActivity, because typing before the field exists
        // would find nothing.
        d.idleUntil(() -> d.top() instanceof com.lanlator.restaurant.ui.activity.LoginActivity && d.find("et_phone") != null);
        d.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        d.idleUntil(() -> d.top() instanceof MainActivity);
        // The extra 500 ms lets MainActivity's first loads run before the caller acts.
        return d.idle(500);
    }

    static Device dineIn() {
        Device d = login("dinein");
        // The tab is found by its text; 1500 ms gives its lists time to load.
        d.tap("Dine-in").idle(1500);
        return d;
    }

    /** Taps a tab of a TabLayout (its TabView takes the tap without a click listener). */
    static void tapTab(Device d, String title) {
        ((View) d.find(title).getParent()).performClick();
        // The selected page loads its list during this idle, before callers read it.
        d.idle(1500);
    }

    /** The fragment of that class inside the top activity (searched through the child managers). */
    static <T extends Fragment> T frag(Device d, Class<T> c) {
        // Starts from the top activity's support manager; the cast fails if the top activity is
        // not a FragmentActivity.
        return find(((FragmentActivity) d.top()).getSupportFragmentManager(), c);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        // Depth-first: each fragment is tested before its children, so the first match in manager
        // order wins; returns null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return (T) f;
            T t = find(f.getChildFragmentManager(), c);
            if (t != null) return t;
        }
        return null;
    }

    static RecyclerView list(Fragment f) {
        // Reads from the fragment's own view, so the fragment must already have created it.
        return f.getView().findViewById(R.id.recy);
    }

    /** The position of the order's row in the fragment's list. */
    @SuppressWarnings("unchecked")
    static int pos(Fragment f, String sn) {
        BaseListAdapter<OrderCard> a = (BaseListAdapter<OrderCard>) list(f).getAdapter();
        // Searches the adapter's data rather than the laid-out children, so rows off screen are
        // found too; with duplicates the first wins, e.g. data [2604, 2603] gives pos("2603") = 1.
        for (int i = 0; i < a.getDataCount(); i++) if (a.getItemData(i).getOrderSn().equals(sn)) return i;
        throw new AssertionError("no row " + sn);
    }

    /** The list laid out on a tall screen with pos in view, so that its rows are bound. */
    static RecyclerView laidOut(Fragment f, int pos) {
        RecyclerView r = list(f);
        // Scrolling, then an exact 1080 x 1920 measure and layout pass, binds the rows around pos;
        // without that pass findViewHolderForAdapterPosition can return null.
        r.scrollToPosition(pos);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    static View row(Fragment f, String sn) {
        int pos = pos(f, sn);
        // A null holder here, when the row was not bound, ends in a NullPointerException rather
        // than a clear failure.
        return laidOut(f, pos).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the view of the order's row in the fragment's list. */
    static void tapRow(Device d, Fragment f, String sn, int id) {
        row(f, sn).findViewById(id).performClick();
        d.idle(1500);
    }

    static String rowText(Fragment f, String sn, int id) {
        // The id must name a TextView inside the row, or the cast fails.
        return ((TextView) row(f, sn).findViewById(id)).getText().toString();
    }

    static JsonObject order(String sn) {
        synchronized (Device.backend().store) {
            // Fails with a NullPointerException if no order has that number.
            return Device.backend().store.find("orders", "orderSn", sn).deepCopy();
        }
    }

    /** Order numbers of the list's rows as shown. */
    static List<String> shown(Fragment f) {
        List<String> sns = new ArrayList<>();
        for (int i = 0; i < ((BaseListAdapter<?>) list(f).getAdapter()).getDataCount(); i++) {
            // Lays out once per index so every row gets bound, and reads the rendered tv_order_sn
            // text, so the result is what the screen shows, in adapter order.
            View row = laidOut(f, i).findViewHolderForAdapterPosition(i).itemView;
            sns.add(((TextView) row.findViewById(R.id.tv_order_sn)).getText().toString());
        }
        return sns;
    }

    @Test
    public void newOrderIsCollectedAcceptedAndRefunded() {
        Device d = dineIn();
        FragmentDoNew f = frag(d, FragmentDoNew.class);
        // An unpaid new order's tv_refund_more reads "Collect payment"; tapping it sets payStatus
        // 1 in the store and reveals ll_up_dish.
        assertEquals("Collect payment", rowText(f, "2601", R.id.tv_refund_more));
        tapRow(d, f, "2601", R.id.tv_refund_more);
        assertEquals(1, order("2601").get("payStatus").getAsInt());
        assertEquals(View.VISIBLE, row(f, "2601").findViewById(R.id.ll_up_dish).getVisibility());
        tapRow(d, f, "2601", R.id.tv_start);
        // tv_start asks for confirmation; after OK the store holds orderStatus 4.
        d.tap("OK").idle(1500);
        assertEquals(4, order("2601").get("orderStatus").getAsInt());
        // On 2602 the same button opens the refund form instead; cb_all selects every dish, and
        // the reason is required before btn_sure.
        tapRow(d, f, "2602", R.id.tv_refund_more);
        d.tap("cb_all").type("edit_reason", "Wrong table").tap("btn_sure").idle(1500);
        assertEquals("Refund submitted", Device.toast());
        JsonObject o = order("2602");
        // Selecting all dishes of 2602 records a refund of 13.0 along with the typed reason.
        assertEquals(13.0, o.get("_refundAmount").getAsDouble(), 0.001);
        assertEquals("Wrong table", o.getAsJsonArray("orderRefundList").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void orderInProgressIsCollectedServedAndPrinted() {
        Device d = dineIn();
        // Tab titles include their counts, so the exact text depends on the seeded orders.
        tapTab(d, "In progress (2)");
        FragmentDoOn f = frag(d, FragmentDoOn.class);
        tapRow(d, f, "2603", R.id.tv_refund_more);
        assertEquals(1, order("2603").get("payStatus").getAsInt());
        // Tapping ll_up_dish moves 2603 to orderStatus 9 and takes it off the page, leaving only
        // 2604.
        tapRow(d, f, "2603", R.id.ll_up_dish);
        assertEquals(9, order("2603").get("orderStatus").getAsInt());
        assertEquals(List.of("2604"), shown(f));
    }

    @Test
    public void onlyDishesNotYetRefundedCanBeRefunded() {
        Device d = dineIn();
        tapTab(d, "Completed (2)");
        OrderCompleteDo f = frag(d, OrderCompleteDo.class);
        // 2606's only dish line was refunded: no refund link, the amount and "refunded" show
        assertEquals(View.GONE, row(f, "2606").findViewById(R.id.tv_refund_more).getVisibility());
        // The refunded amount is shown with two decimals.
        assertEquals("7.20", rowText(f, "2606", R.id.tv_order_refund_amount_v));
        tapRow(d, f, "2605", R.id.tv_refund_more);
        // Checks run in this order: no dish chosen gives the first toast; a dish without a reason
        // gives the second; only then is the refund sent.
        d.tap("btn_sure");
        assertEquals("Choose the dishes to refund", Device.toast());
        d.tap("cb_dish").tap("btn_sure");
        assertEquals("Enter the refund reason", Device.toast());
        d.type("edit_reason", "Cold").tap("btn_sure").idle(1500);
        assertEquals("13.00", rowText(f, "2605", R.id.tv_order_refund_amount_v));
        // A refund of some of the dishes shows the refunded 13.00 and "Partly refunded" on the
        // row.
        assertEquals("Partly refunded", rowText(f, "2605", R.id.tv_hasRefund));
        tapRow(d, f, "2605", R.id.tv_refund_more);
        RecyclerView dishes = (RecyclerView) d.find("rv_dish");
        // Reopening the form lists one remaining dish, Mango Pudding, so the refunded dish is not
        // offered again.
        assertEquals(1, dishes.getAdapter().getItemCount());
        assertEquals("Mango Pudding", d.text("tv_name"));
    }

    @Test
    public void completedListFiltersByRefundFlagDateAndTable() {
        Device d = dineIn();
        tapTab(d, "Completed (2)");
        OrderCompleteDo f = frag(d, OrderCompleteDo.class);
        d.tap("tv_order_type_filter").tap("rb_back").tap("btn_sure").idle(1500);
        // rb_back keeps only the refunded order 2606; rb_all then removes that filter.
        assertEquals(List.of("2606"), shown(f));
        d.tap("tv_order_type_filter").tap("rb_all").tap("btn_sure").idle(1500);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        d.tap("tv_order_date_filter");
        DatePickerDialog picker = (DatePickerDialog) d.dialog();
        // DatePickerDialog months count from 0, hence the minus one: a LocalDate in March has
        // month value 3 and is passed as 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle(1500);
        // Only 2607 is dated yesterday.
        assertEquals(List.of("2607"), shown(f));
        d.tap("tv_order_no_filter").type("edit_order_no", "A1").tap("btn_sure").idle(1500);
        // Table "A1" matches no order once the date filter is also set.
        assertEquals(List.of(), shown(f));
    }

    @Test
    public void aNewDineInOrderReloadsTheNewPageWhileAnotherPageShows() throws Exception {
        Device d = dineIn();
        tapTab(d, "In progress (2)");
        // setDoOutput(true) makes HttpURLConnection send a POST to the backend's stub/order
        // endpoint with a new scan order for table A5.
        HttpURLConnection c = (HttpURLConnection) new URL(Device.backend().url() + "stub/order").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"restaurantId\":2001,\"orderType\":\"scan_tastech\",\"tableNo\":\"A5\"}".getBytes());
        // Reading the response code sends the request; 200 means the order was accepted.
        assertEquals(200, c.getResponseCode());
        // what AlarmService does on push 104
        EventBus.getDefault().postSticky(new RefreshDoOrderEvent());
        d.idle(2000);
        tapTab(d, "New (3)");
        // The New tab's title and its adapter both count 3, so the page reloaded even though In
        // progress was showing.
        assertEquals(3, ((BaseListAdapter<?>) list(frag(d, FragmentDoNew.class)).getAdapter()).getDataCount());
    }

    @Test
    public void riderMenuFiltersTheOrdersInProgress() {
        Device d = dineIn();
        tapTab(d, "In progress (2)");
        FragmentDoOn f = frag(d, FragmentDoOn.class);
        pick(d, f, R.id.has_rider);
        assertEquals(List.of(), shown(f));
        // With has_rider no row shows, and the label reports 0.
        assertEquals("Rider assigned( 0 )", ((TextView) f.getView().findViewById(R.id.tv_rider_on)).getText().toString());
        pick(d, f, R.id.no_rider);
        // no_rider brings back both orders, 2604 before 2603.
        assertEquals(List.of("2604", "2603"), shown(f));
    }

    /** Opens the in-progress page's rider menu and picks the item. */
    static void pick(Device d, Fragment f, int item) {
        // The click on ll_rider_right opens the popup; ShadowPopupMenu returns the most recent
        // one.
        f.getView().findViewById(R.id.ll_rider_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the found item, in place of a real tap on
        // it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Closes the popup, which the direct listener call leaves open.
        menu.dismiss();
        d.idle(200);
    }
}
