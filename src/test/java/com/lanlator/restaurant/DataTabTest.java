/*
 * Robolectric tests of the Data tab and the screens it opens. Each test logs in with a seeded
 * account, drives the UI through a Device, and compares what is shown with fixed figures or with
 * records read from Device.backend().store. The store is read while holding its lock. The static
 * helpers read TextViews, pick dialog items, collect order numbers from the statistics list, find
 * a dialog's text field, and check the order of chart values.
 */
package com.lanlator.restaurant;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.gson.JsonObject;
import com.lanlator.restaurant.adapter.StatisticAdapter;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.ui.activity.OrderDetailActivity;
import com.lanlator.restaurant.ui.activity.QRCode2Activity;
import com.lanlator.restaurant.ui.activity.StatisticalActivity;
import com.lanlator.restaurant.ui.activity.StatisticalTabActivity;
import com.lanlator.restaurant.ui.fragment.FragmentstatPlatform;
import com.lanlator.restaurant.ui.fragment.FragmentstatPlatformOwn;
import com.lanlator.restaurant.ui.fragment.order.FragmentTabFirst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Data tab's dashboard, the statistics screens and the statement by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class DataTabTest {

    /**
     * Logs in with the given account, opens the Data tab, and calls idle(1500) before returning
     * the device.
     */
    static Device data(String account) {
        Device d = DineInTest.login(account);
        d.tap("Data").idle(1500);
        return d;
    }

    /**
     * Fails with ClassCastException if id is not a TextView, and with NullPointerException if it
     * is absent under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window of the topmost activity, not a single fragment.
     */
    static String text(Device d, int id) {
        return text(d.top().getWindow().getDecorView(), id);
    }

    /** Picks an item of the single-choice or item list of the dialog on top. */
    static void choose(Device d, String item) {
        // The top dialog must be an androidx AlertDialog with an item list; otherwise the cast or
        // getListView fails.
        ListView list = ((AlertDialog) d.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so a month entry must print as its visible
            // text, for example "03".
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks position i with a null view and i as the id, then idles so the choice can
                // take effect.
                list.performItemClick(null, i, i);
                d.idle(1500);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Order numbers of the statistics list's rows. */
    static List<String> rows(View root) {
        RecyclerView r = root.findViewById(R.id.recy_order);
        List<String> sns = new ArrayList<>();
        // A hidden list yields no rows, which lets tests see an empty result instead of stale
        // data.
        if (r.getVisibility() != View.VISIBLE) return sns;
        // Reads the adapter's data, so rows that are not laid out still count.
        for (StatisticData.DataBean row : ((StatisticAdapter) r.getAdapter()).getData()) sns.add(row.getOrderSn());
        return sns;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** The bars' value labels are whole numbers in rising (or falling) order. */
    static boolean ranked(HorizontalBarChart chart, boolean rising) {
        List<String> values = chart.getValueLabels();
        for (int i = 1; i < values.size(); i++) {
            // Equal neighbours pass. For falling order, 5,3,3,1 is ranked and 3,5 is not. A label
            // that isn't an integer throws and fails the test.
            int c = Integer.compare(Integer.parseInt(values.get(i - 1)), Integer.parseInt(values.get(i)));
            if (rising ? c > 0 : c < 0) return false;
        }
        // A chart without labels counts as unranked, so the check also requires bars to be
        // present.
        return !values.isEmpty();
    }

    @Test
    public void dashboardShowsFiguresChartsAndDialogs() {
        Device d = data("demo");
        assertEquals("9", text(d, R.id.tv_box_miss_num));
        assertEquals("Average order time: 45", text(d, R.id.tv_box_miss_time));
        assertEquals("4", text(d, R.id.tv_box_pre_num));
        assertEquals("1", text(d, R.id.tv_box_com_num));
        HorizontalBarChart dishes = d.top().findViewById(R.id.chart_box_three);
        // The dish chart must show exactly five labels, in falling value order.
        assertEquals(5, dishes.getXAxis().getLabels().size());
        assertTrue(ranked(dishes, false));
        d.tap("tv_box_current_fans_num_question").tap("btn_box_share_qr_dialog").idle(500);
        assertTrue(d.top() instanceof QRCode2Activity);
        d.back();
        d.tap("tv_box_publishable_event_question");
        Dialog rules = d.dialog();
        d.tap("btn_box_close_rule_dialog");
        assertFalse(rules.isShowing());
    }

    @Test
    public void blocksOpenTheMatchingOrderList() {
        Device d = data("demo");
        // The ll_box_com block must land on pager page 2 and ll_box_pre on page 1; the same pager
        // instance is checked both times.
        d.tap("ll_box_com").idle(1500);
        ViewPager pages = DineInTest.frag(d, FragmentTabFirst.class).getView().findViewById(R.id.view_pager);
        assertEquals(2, pages.getCurrentItem());
        d.tap("Data").tap("ll_box_pre").idle(1500);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void statisticsFollowTheChosenMonthAndOpenAnOrder() {
        Device d = data("demo");
        d.tap("ll_box_income").idle(1500);
        assertTrue(d.top() instanceof StatisticalActivity);
        View screen = d.top().getWindow().getDecorView();
        // The current month's summary and closing balance are captured before switching, so the
        // change can be detected.
        String thisMonth = text(screen, R.id.summary_value), bill = text(screen, R.id.tv_closing_balance);
        d.tap("spiMonth");
        // The previous month as two digits; in January, minusMonths(1) gives "12" of the year
        // before.
        String previous = String.format("%02d", java.time.YearMonth.now().minusMonths(1).getMonthValue());
        choose(d, previous);
        assertEquals(previous, text(screen, R.id.spiMonth));
        assertNotEquals(thisMonth, text(screen, R.id.summary_value));
        // the subtotal is that month's delivery orders' dish amount
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        synchronized (Device.backend().store) {
            // YearMonth.toString gives "yyyy-MM", so the prefix test picks last month's orders.
            // The sum covers only restaurant 2001, status 9 and type takeout_food.
            for (JsonObject o : Device.backend().store.list("orders", o -> o.has("orderTime")
                    && o.get("orderTime").getAsString().startsWith(java.time.YearMonth.now().minusMonths(1).toString())
                    && o.get("restaurantId").getAsInt() == 2001 && o.get("orderStatus").getAsInt() == 9
                    && o.get("orderType").getAsString().equals("takeout_food")))
                sum = sum.add(o.get("dishAmount").getAsBigDecimal());
        }
        // The expected text starts with an ideographic space, "S$", the sum's double value and a
        // line break. A sum of 12.50 appears as "S$12.5".
        assertTrue(text(screen, R.id.summary_value).startsWith("　S$" + sum.doubleValue() + "\n"));
        assertNotEquals(bill, text(screen, R.id.tv_closing_balance));
        List<String> rows = rows(screen);
        assertTrue(rows.containsAll(List.of("4103", "4102", "4101")));
        RecyclerView list = screen.findViewById(R.id.recy_order);
        // An explicit measure and layout at 1080×1920 makes the RecyclerView create child views,
        // so that getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.staticsView).performClick();
        d.idle(1500);
        assertTrue(d.top() instanceof OrderDetailActivity);
        // Assumes the first laid-out child shows the adapter's first row, whose order must open
        // with the matching transaction id.
        assertEquals(DineInTest.order(rows.get(0)).get("orderTransactionId").getAsString(), text(d, R.id.order_transactionId));
    }

    @Test
    public void statementRequestReachesTheBackend() {
        Device d = data("demo");
        d.tap("ll_box_income").idle(1500);
        d.tap("imgDownload");
        field(d.window()).setText("owner@example.com");
        d.tap("Send").idle(1500);
        synchronized (Device.backend().store) {
            // Only the first stored statement is checked; its time must be the current month in
            // "yyyy-MM" form.
            JsonObject sent = Device.backend().store.list("statements").get(0);
            assertEquals("owner@example.com", sent.get("email").getAsString());
            assertEquals(java.time.YearMonth.now().toString(), sent.get("time").getAsString());
        }
    }

    @Test
    public void dineInLoginSeesPlatformAndOwnOrderStatistics() {
        Device d = data("dinein");
        d.tap("ll_box_income").idle(1500);
        assertTrue(d.top() instanceof StatisticalTabActivity);
        // The dinein account gets the tab screen, with both a platform fragment and an own-orders
        // fragment, each holding its own rows.
        assertTrue(rows(DineInTest.frag(d, FragmentstatPlatform.class).getView()).contains("1301"));
        Fragment own = DineInTest.frag(d, FragmentstatPlatformOwn.class);
        assertTrue(rows(own.getView()).contains("1302"));
        own.getView().findViewById(R.id.ll_check_type).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly through the Robolectric shadow, with the
        // nt_own item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nt_own));
        d.idle(1500);
        assertEquals("Dine-in", text(own.getView(), R.id.tv_check_type));
        List<String> rows = rows(own.getView());
        // After the filter, the own list must hold 2605 and 2606 and no longer 1302.
        assertTrue(rows.containsAll(List.of("2605", "2606")) && !rows.contains("1302"));
    }

    @Test
    public void subStoreChoiceShowsThatStoresFigures() {
        Device d = data("admin");
        d.tap("ll_box_income").idle(1500);
        View screen = d.top().getWindow().getDecorView();
        String own = text(screen, R.id.summary_value);
        d.tap("row_subRestaurant");
        choose(d, "Lanlator Noodle Bar");
        assertEquals("Lanlator Noodle Bar", text(screen, R.id.txt_restaurantName));
        d.tap("spiMonth");
        choose(d, String.format("%02d", java.time.YearMonth.now().minusMonths(1).getMonthValue()));
        // After picking the sub-store and last month, the list must show that store's order 5103.
        assertTrue(rows(screen).contains("5103"));
        assertNotEquals(own, text(screen, R.id.summary_value));
        d.tap("imgDownload");
        field(d.window()).setText("owner@example.com");
        d.tap("Send").idle(1500);
        synchronized (Device.backend().store) {
            // The statement request must carry the chosen sub-store's id 2002, not the login's own
            // store.
            assertEquals("2002", Device.backend().store.list("statements").get(0).get("restaurantId").getAsString());
        }
        d.tap("row_subRestaurant");
        choose(d, "Lanlator Cafe");
        // this month the cafe has only a pick-up order: no delivery statistics
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        d.tap("spiMonth");
        choose(d, String.format("%02d", java.time.YearMonth.now().minusMonths(1).getMonthValue()));
        // Exactly one row, and the total view shown with it.
        assertEquals(List.of("5202"), rows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewTotal).getVisibility());
    }

    @Test
    public void chartLabelsFollowTheirFormatters() {
        Device d = data("demo");
        BarChart ages = d.top().findViewById(R.id.chart_box_two);
        // The age chart uses six fixed bucket labels, in this order.
        assertEquals(List.of("17岁以下", "18-24岁", "25-29岁", "30-39岁", "40-49岁", "50岁以上"), ages.getXAxis().getLabels());
        d.tap("tv_box_lowest_selling_dish").idle(1500);
        HorizontalBarChart dishes = d.top().findViewById(R.id.chart_box_three);
        // After choosing the lowest-selling view, the dish values must rise.
        assertTrue(ranked(dishes, true));
        // a dish's label is its name cut to six characters ("Mango Pudding" -> "Mango ")
        List<String> cut = new ArrayList<>();
        synchronized (Device.backend().store) {
            for (JsonObject dish : Device.backend().store.list("dishes")) {
                String name = dish.get("dishName").getAsString();
                cut.add(name.length() > 6 ? name.substring(0, 6) : name);
            }
        }
        // Every shown label must equal some stored dish name cut to six characters.
        assertTrue(cut.containsAll(dishes.getXAxis().getLabels()));
    }

    @Test
    public void currencyAndIncomeBlockFollowTheCountry() {
        // The hook passed to login sets the demo account's country code to VN before the session
        // starts.
        Device d = DineInTest.login("demo", store -> store.find("accounts", "loginId", "demo").addProperty("countryCode", "VN"));
        d.tap("Data").idle(1500);
        // Under this country the income block is GONE, and the amounts are prefixed with ₫ both on
        // the tab and on the income screen.
        assertEquals(View.GONE, d.find("ll_box_income").getVisibility());
        assertTrue(text(d, R.id.tv_box_income_below_num).startsWith("₫"));
        d.tap("ll_income_head").idle(1500);
        assertTrue(text(d, R.id.txt_deliveryAmount).startsWith("₫"));
    }
}
