/*
 * Prints one fixed order through PrintHelper on printer type 0, read from SunmiPrinterStandIn's
 * journal, and type 1, read from PrinterHelper's journal, and checks rows, totals, logo, copy
 * count and bold size. print stores the type, sets up the service, runs the print job on its own
 * thread while pumping the main looper, and returns a copy of the journal.
 */
package com.lanlator.restaurant;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.imin.printer.PrinterHelper;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.SunmiPrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order receipt's rules, as PrintHelper prints it on the built-in printers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    /**
     * Gson reads this lenient JSON with unquoted keys and single quotes. Worked: Rice 2 × 5.0 =
     * 10, Noodles 1 × 3.0 = 3, dishAmount 13.0 plus packageFee 1.5 gives totalAmount 14.5.
     */
    static final String ORDER = "{orderSn:'A7Q2', restaurantName:'Lanlator Kitchen', consignee:'Ann',"
            + " dishAmount:13.0, packageFee:1.5, totalAmount:14.5, orderDishLists:["
            + "{dishName:'Rice', dishCount:2, dishSelfPrice:5.0},"
            + "{dishName:'Noodles', dishCount:1, dishSelfPrice:3.0,"
            + " dishItemList:[{itemName:'egg', itemCount:2, itemPrice:'0.5'}]}]}";

    /** Prints the order with the stored settings as the app's print thread does; the printer's journal. */
    static List<String> print(int type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.putInt("PRINT_TYPE", type);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(app);
        // Runs whatever the service set-up posted to the main looper before printing begins.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> journal = type == 0 ? SunmiPrinterStandIn.JOURNAL : PrinterHelper.JOURNAL;
        journal.clear();
        OrderCard order = new Gson().fromJson(ORDER, OrderCard.class);
        // The job runs off the main thread while this loop idles the main looper every 20 ms, so
        // anything the job posts there is processed; a bare join would leave it waiting.
        Thread job = new Thread(() -> PrintHelper.getInstance().print(app, order, false));
        job.start();
        while (job.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            job.join(20);
        }
        // The journal is copied under its own lock, so a later clear by the next print call does
        // not change the returned list.
        synchronized (journal) {
            return new ArrayList<>(journal);
        }
    }

    static List<String> entries(List<String> journal, String kind) {
        List<String> rows = new ArrayList<>();
        // Keeps the entries starting with kind, minus that prefix.
        for (String entry : journal) if (entry.startsWith(kind)) rows.add(entry.substring(kind.length()));
        return rows;
    }

    @Test
    public void bothPrintersPrintTheSameRowsTotalsAndQrLogo() throws InterruptedException {
        String $ = Config.currency;
        // The egg row shows itemPrice 0.5 as given, not count times price.
        List<String> sunmi = print(0), imin = print(1);
        assertEquals(List.of("[Item, Qty, Price]", "[Rice , 2, " + $ + "10]", "[Noodles, 1, " + $ + "3]",
                "[ egg, 2, " + $ + "0.5]", "[Dish subtotal, " + $ + "13.0]", "[Packaging fee, " + $ + "1.5]",
                "[Total, " + $ + "14.5]"), entries(sunmi, "columns: "));
        assertEquals(entries(sunmi, "columns: "), entries(imin, "columns: "));
        // Both printers must get exactly one 96x96 bitmap for the logo.
        assertEquals(List.of(" 96x96"), entries(sunmi, "bitmap"));
        assertEquals(entries(sunmi, "bitmap"), entries(imin, "bitmap"));
    }

    @Test
    public void printLoopPrintsItsNumberOfCopies() throws InterruptedException {
        Prefs.putInt("PRINT_LOOP", 2);
        List<String> journal = print(1);
        // With PRINT_LOOP 2 the Total row appears 3 times, one per copy.
        assertEquals(3, journal.stream().filter(e -> e.startsWith("columns: [Total")).count());
    }

    @Test
    public void boldSettingEnlargesTheOrderNumber() throws InterruptedException {
        Prefs.putInt("Print_bold", 2);
        // Print_bold 2 prints the order number at size 56: as text on type 0 and as a text bitmap
        // on type 1.
        assertTrue(print(0).contains("text(56.0): A7Q2"));
        assertTrue(print(1).contains("textBitmap(56,1): A7Q2\n"));
    }
}
