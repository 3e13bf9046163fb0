/*
 * Robolectric tests of the voucher screens that log in from the launcher and reach them through
 * the Me tab or the scanner menu. Codes are typed into a dialog or shown to the scanner as QR
 * pictures built with ZXing. Each test then checks the screen text and the records in the
 * backend's store. pass moves the main looper's clock forward before idling. record returns a deep
 * copy read under the store's lock.
 */
package com.lanlator.restaurant;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlator.restaurant.ui.activity.VoucherOrder;
import com.lanlator.restaurant.ui.activity.VouchersDetail;
import com.lanlator.restaurant.ui.activity.VouchersSaleLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vouchers on sale, redeeming by code or scan, order write-off, the sale log. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /** Logs in from the launcher, waiting for the log-in screen however slow the start is. */
    static Device login(String account) {
        Device d = Device.launch();
        // The launch has no fixed length, so the test waits until the phone field exists before
        // typing.
        d.idleUntil(() -> d.find("et_phone") != null);
        // Every account logs in with the same password, 123456.
        d.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        d.idleUntil(() -> d.top() instanceof MainActivity);
        return d.idle(500);
    }

    /** Runs the app's clock at least ms forward and lets replies arrive for ms. */
    static Device pass(Device d, long ms) {
        // Runs main-looper tasks due within ms on the app's clock; idle then waits ms more for
        // replies.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return d.idle(ms);
    }

    static Device vouchers(String account) {
        Device d = login(account);
        // Opens the Me tab, then the voucher entry, idling after each step.
        return d.tap("Me").idle(500).tap("view_vouchers").idle(1000);
    }

    /** Types a code into the code dialog of the voucher list and confirms it. */
    static Device enterCode(Device d, String code) {
        // Taps the entry text and advances 300 ms so that the code dialog is shown before typing.
        pass(d.tap("Enter the voucher code"), 300).type("voucher_code_edit", code);
        return d.tap("dialog_button_ok").idle(1000);
    }

    /** The scanner screen from the top activity's menu, the camera allowed by the user. */
    static Device scanner(Device d) {
        // Camera and image permissions are granted up front, so the scanner opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        return d.menu("menu_scan").idle(300);
    }

    /** Shows the camera a QR code of text. */
    static Device scan(Device d, String text) throws WriterException {
        // Encodes the text into a 160 by 160 module matrix. The loop copies it pixel for pixel,
        // with set modules black and the rest white, into a bitmap of the same size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return d.scan(b);
    }

    static Device typeOrder(Device d, String no) {
        // Opens the scanner menu's typed-order entry, enters the number and confirms.
        return d.menu("menu_scan").type("edit_order_no", no).tap("btn_sure").idle(1000);
    }

    static JsonObject record(String list, String key, String value) {
        synchronized (Device.backend().store) {
            // deepCopy returns a snapshot, so later writes to the store do not change what the
            // test asserts on.
            return Device.backend().store.find(list, key, value).deepCopy();
        }
    }

    static int rows(Device d, String list) {
        // Counts adapter items, not laid-out rows, so rows off screen are counted too.
        return ((RecyclerView) d.find(list)).getAdapter().getItemCount();
    }

    @Test
    public void adminSwitchesRestaurant() {
        Device d = vouchers("admin");
        // The admin's first restaurant lists two sold vouchers; after switching to the noodle bar,
        // one is listed.
        assertEquals(2, rows(d, "layout_sold"));
        d.tap("Lanlator Noodle Bar").idle(1000);
        assertEquals(1, rows(d, "layout_sold"));
        assertEquals("S$5 Noodle Voucher", d.text("tv_name"));
    }

    @Test
    public void redeemByTypedCode() {
        Device d = enterCode(vouchers("demo"), "00012345");
        assertTrue(d.top() instanceof VouchersDetail);
        // The eight typed digits are the tail of the twelve-digit vid: 00012345 shows as 1002 0001
        // 2345, whose record has vid 100200012345.
        assertEquals("1002 0001 2345", d.text("voucher_code"));
        d.tap("btn_write_off").idle(1000);
        assertEquals("Y", record("voucherCodes", "vid", "100200012345").get("isUsed").getAsString());
        d.tap("OK").idle(1500);
        // OK leads to the sale log, where the used count includes this write-off.
        assertTrue(d.top() instanceof VouchersSaleLog);
        assertEquals("Used: 2", d.text("vouchers_used"));
    }

    @Test
    public void redeemByScan() throws Exception {
        // The QR text is a dcvh voucher link that carries the restaurant id and vid.
        Device d = scan(scanner(login("demo")), "dcvh://voucher?rid=2001&vid=100200067890");
        assertEquals("Chicken Rice Set for 2", d.text("voucher_name"));
        d.tap("btn_write_off").idle(1000);
        assertEquals("Y", record("voucherCodes", "vid", "100200067890").get("isUsed").getAsString());
    }

    @Test
    public void writeOffTypedPickUpOrder() {
        Device d = typeOrder(scanner(login("demo")), "100000000205");
        assertTrue(d.top() instanceof VoucherOrder);
        d.tap("ll_up_dish").idle(1000);
        // A typed pick-up order written off must have orderStatus 9 in the store.
        assertEquals(9, record("orders", "orderTransactionId", "100000000205").get("orderStatus").getAsInt());
        assertEquals("Written off", Device.toast());
    }

    @Test
    public void saleLogListsSoldAndUsed() {
        Device d = pass(vouchers("demo").tap("S$10 Cash Voucher"), 1500);
        // These lists are LinearLayouts, so getChildCount counts every row added.
        LinearLayout sold = (LinearLayout) d.find("sold_recycle"), used = (LinearLayout) d.find("used_recycle");
        assertEquals(3, sold.getChildCount());
        assertEquals(1, used.getChildCount());
        // the sold row of the used code carries the used badge
        int badges = 0;
        for (int i = 0; i < sold.getChildCount(); i++)
            if (sold.getChildAt(i).findViewById(R.id.is_voucher_used).getVisibility() == View.VISIBLE) badges++;
        assertEquals(1, badges);
        d.tap("view_list_use");
        assertEquals(View.VISIBLE, used.getVisibility());
        assertEquals(View.GONE, sold.getVisibility());
    }

    @Test
    public void codeIsWrittenOffOnceAndRefundedOrExpiredNever() {
        // Writes 00012345 off first, so that the loop can check it as Used next to the refunded
        // and expired codes.
        Device d = enterCode(vouchers("demo"), "00012345").tap("btn_write_off").idle(1000).tap("OK").idle(1500);
        d.back().idle(300);
        String[][] cases = {{"00012345", "Used"}, {"00099999", "Refunded"}, {"00067891", "Expired"}};
        for (String[] c : cases) {
            enterCode(d, c[0]);
            assertEquals(c[1], d.text("voucher_status"));
            // The write-off button is gone for every status that cannot be written off.
            assertEquals(View.GONE, d.find("btn_write_off").getVisibility());
            d.back().idle(300);
        }
    }

    @Test
    public void wrongShortOrForeignCodeShowsItsError() throws Exception {
        Device d = vouchers("demo");
        pass(d.tap("Enter the voucher code"), 300).type("voucher_code_edit", "0001234");
        // Seven digits keep OK disabled; the other codes used in these tests are eight digits.
        assertFalse(d.find("dialog_button_ok").isEnabled());
        d.back();
        enterCode(d, "00011111");
        assertEquals("Voucher not found", ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString());
        d.tap("OK").back();
        enterCode(d, "00054321");
        assertEquals("This voucher belongs to another restaurant", ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString());
        d.tap("OK").back();
        // A link that is not a dcvh link is rejected with its own message.
        scan(scanner(d), "https://example.com/?vid=100200012345");
        assertEquals("This voucher is not valid", ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void orderWriteOffRules() throws Exception {
        Device d = scan(scanner(login("demo")), "dcvh://order?rid=seckillProduct&vid=300000000002");
        // An order that was already used shows Used and has its button disabled.
        assertEquals("Used", d.text("ll_up_dish_txt"));
        assertFalse(d.find("ll_up_dish").isEnabled());
        d.back();
        scan(d, "dcvh://order?rid=seckillProduct&vid=300000000001").tap("ll_up_dish").idle(1000);
        // Writing off a seckillProduct order sets seckillProductStatus to 2 in the store.
        assertEquals("2", record("orders", "orderTransactionId", "300000000001").get("seckillProductStatus").getAsString());
        typeOrder(d, "100000000999");
        // An unknown order number shows the 未找到任何订单 text.
        assertNotNull(d.find("未找到任何订单"));
        d.back();
        typeOrder(d, "100000000205").tap("ll_up_dish").idle(1000);
        // The order written off by typing is scanned again, and a second write-off gives the
        // completed toast.
        scan(d, "dcvh://order?rid=pickpntorder&vid=100000000205").tap("ll_up_dish").idle(1000);
        assertEquals("The order has already been completed", Device.toast());
    }
}
