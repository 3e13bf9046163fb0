/*
 * Robolectric tests of the My tab and the screens it opens; each starts from myTab() or
 * Device.loginAs and checks both the UI and restaurant 2001's record in the backend store.
 * restaurant() returns a deep copy taken under the store lock, so assertions read a fixed
 * snapshot. The helpers after the tests supply gestures Device lacks: picking a row of a dialog
 * list, the toolbar's up arrow, time pickers, a photo picker result, window focus and calendar
 * days. qr() decodes a shown QR code with ZXing and savedImages() counts the pictures published to
 * MediaStore. The tests under "rules" cover admin-only switches, rollback while offline and the
 * limits of the rest calendar.
 */
package com.lanlator.restaurant;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.activity.PocketActivity;
import com.lanlator.restaurant.ui.activity.QRCode2Activity;
import com.lanlator.restaurant.ui.activity.QRCodeActivity;
import com.lanlator.restaurant.ui.activity.WebActivity;
import com.lanlator.restaurant.ui.secondsale.activity.SecondSaleActivity;
import com.lanlator.restaurant.ui.secondsale.fragment.SecondSalePrintFragment;
import com.pixplicity.easyprefs.library.Prefs;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab (FragmentTabMy) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void editShopProfileAndLogo() throws Exception {
        // Both permissions are granted in advance so the picker opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Device d = myTab("demo");
        // The idle lets the profile editor load the current values before fields are typed.
        d.tap("super_tv_shezhi").idle(1000);
        d.type("et_shop_describe_en", "Noodles and more").type("et_shop_phone", "61234567");
        d.tap("view_touxiang");
        // Answers the picker the logo tap opened; the "Uploaded" toast is expected only after the
        // upload has run.
        pickImage(d);
        assertEquals("Uploaded", Device.toast());
        d.tap("tv_save").idle(1000);
        assertEquals("Noodles and more", d.text("tv_restaurantDesc"));
        JsonObject rest = restaurant();
        assertEquals("61234567", rest.get("contactNoNew").getAsString());
        // The logo URL must end in /files/up followed by digits and .png or .jpg.
        assertTrue(rest.get("imgBrand").getAsString().matches(".*/files/up\\d+\\.(png|jpg)"));
        // Reopening the editor loads the profile again, so the saved phone number must be shown.
        d.tap("super_tv_shezhi").idle(1000);
        assertEquals("61234567", d.text("et_shop_phone"));
    }

    @Test
    public void businessHoursSavedWithProfile() {
        Device d = myTab("demo");
        d.tap("super_tv_shezhi").idle(1000).tap("rv_business_time");
        // Days 6 and 7 checked here become dayOfWeekFrom 6 and dayOfWeekTo 7 in the saved range.
        d.tap("chk_week_6").tap("chk_week_7");
        setTime(d, "tv_start_time", 9, 30);
        setTime(d, "tv_end_time", 21, 0);
        d.tap("business_add").tap("business_sync");
        d.type("txt_businessDesc", "Weekends 09:30 - 21:00").tap("business_save").tap("tv_save").idle(1000);
        JsonArray times = restaurant().getAsJsonArray("businessTimes");
        // The new range is appended, so it is the last element of businessTimes.
        JsonObject added = times.get(times.size() - 1).getAsJsonObject();
        assertEquals("6", added.get("dayOfWeekFrom").getAsString());
        assertEquals("7", added.get("dayOfWeekTo").getAsString());
        // 9 and 30 from setTime must come back as the zero-padded "09:30".
        assertEquals("09:30", added.getAsJsonArray("times").get(0).getAsJsonObject().get("startTime").getAsString());
        d.tap("super_tv_shezhi").idle(1000);
        assertEquals("Weekends 09:30 - 21:00", d.text("tv_business_time"));
    }

    @Test
    public void closeShopForADayThenOpen() {
        Device d = myTab("demo");
        d.tap("bt_yingye");
        // Picks the one-day closing from the dialog's choice list.
        pick(d, "1 day");
        d.idle(1000);
        JsonObject rest = restaurant();
        assertEquals("N", rest.get("inBusiness").getAsString());
        // The reopening time must be about 24 hours from now, within the two minutes
        // assertReopensAt allows.
        assertReopensAt(LocalDateTime.now().plusDays(1), rest);
        // Tapping the same button while closed asks for confirmation and then opens the shop
        // again.
        d.tap("bt_yingye").tap("OK").idle(1000);
        assertEquals("Y", restaurant().get("inBusiness").getAsString());
    }

    @Test
    public void stateDialogSetsBusyPausedAndNormal() {
        Device d = Device.loginAs("demo");
        d.tap("Data").idle(500).tap("menu_state").idle(500);
        // One tap on add before confirming must raise _dishPrepareTimeExtra to 1.
        d.tap("radio_busy_l").tap("tv_begin").tap("add").tap("tv_begin").idle(1000);
        assertEquals("busyBusiness", restaurant().get("businessStatus").getAsString());
        assertEquals(1, restaurant().get("_dishPrepareTimeExtra").getAsInt());
        d.tap("menu_state").idle(500);
        // Reopening the dialog must show the busy choice.
        assertEquals(View.VISIBLE, d.find("radio_busy").getVisibility());
        d.tap("radio_temporarily_closed_l").tap("tv_begin").tap("l_2").tap("tv_begin").idle(1000);
        // l_2 is expected to close the shop until about this time tomorrow.
        assertReopensAt(LocalDateTime.now().plusDays(1), restaurant());
        d.tap("menu_state").idle(500).tap("radio_normal_l").tap("tv_begin").idle(1000);
        assertEquals("inBusiness", restaurant().get("businessStatus").getAsString());
        assertEquals("Saved", Device.toast());
        // Choosing normal saves, shows the toast and closes the dialog.
        assertNull(d.dialog());
    }

    @Test
    public void adminSwitchesAndLocalChaseSwitch() {
        Device d = myTab("admin");
        assertTrue(d.find("rl_my_zhui").isShown());
        for (String row : new String[]{"super_tv_dingwei", "super_tv_diancan", "super_tv_shui", "super_tv_zhui"}) {
            // Each row asks for confirmation, then flips its switch.
            d.tap(row).tap("OK").idle(500);
        }
        JsonObject rest = restaurant();
        // canReserve was 1 before, as the ordinary-account test shows, so 0 here means the admin
        // change was saved.
        assertEquals(0, rest.get("canReserve").getAsInt());
        assertEquals(0, rest.get("canEnjoyInRestaurant").getAsInt());
        assertEquals("N", rest.get("haveConsumeTax").getAsString());
        // The zhui switch is checked through the local Prefs key check_zhui, not through the
        // restaurant record.
        assertTrue(Prefs.getBoolean("check_zhui", false));
        // Leaving the tab and coming back shows the switches again, which must match the saved
        // values.
        d.tap("Data").idle(500).tap("Me").idle(1000);
        assertFalse(checked(d, "switch_dingwei") || checked(d, "switch_diancan") || checked(d, "switch_shui"));
        assertTrue(checked(d, "switch_zhui"));
    }

    @Test
    public void tableTypeWithTableSaved() {
        Device d = myTab("dinein");
        // Adds table C1 for four people, then a new table type named Patio.
        d.tap("Table management").idle(1000).tap("rl_add_tab");
        d.type("dialog_edt_tabnum", "C1").type("dialog_edt_peoplenum", "4").tap("tv_ok");
        d.type("edt_tab_type", "Patio").tap("tv_add").idle(200);
        // up() leaves through the toolbar arrow; Save is tapped next, and only after it is the
        // store checked.
        up(d);
        d.tap("Save").idle(1000);
        synchronized (Device.backend().store) {
            Store st = Device.backend().store;
            JsonObject type = st.find("tableTypes", "tableTypeName", "Patio");
            assertEquals("4", st.find("tables", "tableNumber", "C1").get("maxCapacity").getAsString());
            // The table must point at the new type by its id.
            assertEquals(type.get("id").getAsString(), st.find("tables", "tableNumber", "C1").get("tableTypeId").getAsString());
        }
        d.tap("Table management").idle(1000);
        // After saving, the table management list must hold three items.
        assertEquals(3, ((RecyclerView) d.find("recyclerview")).getAdapter().getItemCount());
    }

    @Test
    public void tableQrCodeUsesDineInDomainAndSavesToGallery() {
        Device d = myTab("dinein");
        d.tap("Table management").idle(1000).tap("item_tv_tab_qr").idle(1000);
        // The decoded code must hold the backend URL with restaurant 2001, table A1 and that
        // table's type name.
        assertEquals(Device.backend().url() + "tastetech/#/pages/main/orderDish?restaurantId=2001&tableNum=A1&tableTypeName=Small (2 pax)",
                qr(d, "tab_imgQr"));
        d.tap("btn_qr_save");
        // One gallery picture with content is expected after the save.
        assertEquals(1, savedImages());
    }

    @Test
    public void shopQrCardAndPosterSavedToGallery() {
        Device d = myTab("demo");
        d.tap("super_tv_qr").idle(500);
        // Robolectric does not give the window focus on its own, so focus is delivered by hand
        // before the QR image is read.
        focus(d);
        assertTrue(d.top() instanceof QRCode2Activity);
        assertEquals(Device.backend().url() + "h5/restaurant?id=2001", qr(d, "hb_imgQr"));
        d.tap("btn_qr_save").back();
        // A long click on the QR row leads, through the options menu, to the share card screen
        // instead of the poster.
        d.find("super_tv_qr").performLongClick();
        d.idle(1000).menu("menu_share_card");
        assertTrue(d.top() instanceof QRCodeActivity);
        assertEquals(Device.backend().url() + "h5/order?restaurantId=2001", qr(d, "imgQr"));
        // By this point two gallery pictures with content are expected.
        assertEquals(2, savedImages());
    }

    @Test
    public void walletOpens() {
        Device d = myTab("demo");
        d.tap("super_tv_qianbao");
        assertTrue(d.top() instanceof PocketActivity);
        assertNotNull(d.find("Wallet"));
    }

    @Test
    public void secondSaleRowsFollowStoreTag() {
        Device d = myTab("demo");
        d.tap("ll_SecondSale").idle(500);
        assertTrue(d.top() instanceof SecondSaleActivity);
        // The list first shows the dish named "店铺菜品1-1".
        assertEquals("店铺菜品1-1", d.text("tv_dishName"));
        d.tap("店铺菜品3");
        ((View) d.find("Printed").getParent()).performClick(); // the tab, which takes taps without a listener
        d.idle(300);
        // The print fragment's own view is searched because both pager pages may hold a view with
        // id tv_dishName.
        View printed = ((SecondSaleActivity) d.top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SecondSalePrintFragment).findFirst().get().requireView();
        // The Printed tab is page 1 of the pager.
        assertEquals(1, ((ViewPager) d.find("view_pager")).getCurrentItem());
        assertEquals("店铺菜品3-1", ((TextView) printed.findViewById(R.id.tv_dishName)).getText().toString());
    }

    @Test
    public void adBannerOpensItsLink() {
        Device d = myTab("demo");
        cn.bingoogolapple.bgabanner.BGABanner banner = (cn.bingoogolapple.bgabanner.BGABanner) d.find("banner");
        int item = banner.getCurrentItem();
        banner.getItemImageView(item).performClick();
        d.idle(300);
        assertTrue(d.top() instanceof WebActivity);
        // Banner positions count from 0 while ad links count from 1, so item 0 opens h5/ads/1.
        assertEquals(Device.backend().url() + "h5/ads/" + (item + 1), shadowOf(find(d.window(), WebView.class)).getLastLoadedUrl());
    }

    // ---- rules ----

    @Test
    public void switchGoesBackWhenItsChangeIsNotSaved() {
        Device d = myTab("admin");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no network the change cannot be saved, so the switch must go back to checked.
        shadowOf(net).setActiveNetworkInfo(null);
        d.tap("super_tv_dingwei").tap("OK").idle(500);
        assertTrue(checked(d, "switch_dingwei"));
        // Restores the network info saved before going offline, so the second try can reach the
        // server.
        shadowOf(net).setActiveNetworkInfo(online);
        d.tap("super_tv_dingwei").tap("OK").idle(500);
        assertEquals(0, restaurant().get("canReserve").getAsInt());
    }

    @Test
    public void ordinaryAccountCannotSeeOrChangeAdminSwitches() {
        Device d = myTab("demo");
        // For an ordinary account the zhui row is hidden and the shui switch is disabled.
        assertFalse(d.find("rl_my_zhui").isShown());
        assertFalse(d.find("switch_shui").isEnabled());
        d.tap("super_tv_dingwei");
        // A guarded row only shows this refusal toast; no dialog opens and canReserve stays 1.
        assertEquals("你无权进行此操作，请联系平台客服", Device.toast());
        assertEquals(null, d.dialog());
        assertEquals(1, restaurant().get("canReserve").getAsInt());
    }

    @Test
    public void restCalendarDisablesPastDaysAndKeepsChosenDay() {
        Device d = Device.loginAs("demo");
        d.tap("Data").idle(500).tap("menu_state").idle(500).tap("radio_l").idle(1000);
        MaterialCalendarView calendar = (MaterialCalendarView) d.find("datePicker");
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        // day() only searches the month on screen, so when yesterday falls in the previous month
        // the calendar is moved back before the check and forward after it.
        if (yesterday.getMonth() != today.getMonth()) calendar.goToPrevious();
        assertFalse(day(d, yesterday.getDayOfMonth()).isEnabled());
        if (yesterday.getMonth() != today.getMonth()) calendar.goToNext();
        d.idle(300);
        day(d, today.getDayOfMonth()).performClick();
        d.tap("tv_begin").idle(1000);
        // The saved rest dates must contain today's yyyy-MM-dd date.
        assertTrue(restaurant().getAsJsonArray("_restDates").toString().contains(today.toString()));
        d.tap("menu_state").idle(500).tap("radio_l").idle(1000);
        // Reopening the calendar must show today still enabled and still checked.
        assertTrue(day(d, today.getDayOfMonth()).isEnabled() && day(d, today.getDayOfMonth()).isChecked());
    }

    // ---- helpers: the user's hands where Device has none ----

    /** Logs in (waiting for the login form itself) and opens the My tab. */
    static Device myTab(String account) {
        Device d = Device.launch();
        // Also waits for the phone field itself, not only for LoginActivity to be on top.
        d.idleUntil(() -> d.top() instanceof LoginActivity && d.find("et_phone") != null);
        d.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        d.idleUntil(() -> d.top() instanceof MainActivity);
        // Lands on the My tab, with a second wait for its data to load.
        return d.idle(500).tap("Me").idle(1000);
    }

    static JsonObject restaurant() {
        synchronized (Device.backend().store) {
            // The copy is a snapshot that keeps holding the values read under the lock after the
            // lock is released.
            return Device.backend().store.restaurant("2001").deepCopy();
        }
    }

    static void assertReopensAt(LocalDateTime expected, JsonObject rest) {
        // _reopenAt is text in yyyy-MM-dd HH:mm form; a missing member makes the test fail here.
        LocalDateTime at = LocalDateTime.parse(rest.get("_reopenAt").getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        // Two minutes of slack covers the time between the app computing the value and this check;
        // an expected 10:00 accepts 09:58 to 10:02.
        assertTrue(rest.get("_reopenAt") + " vs " + expected, Math.abs(ChronoUnit.MINUTES.between(expected, at)) <= 2);
    }

    static boolean checked(Device d, String id) {
        // The id must belong to a CompoundButton, or the cast fails.
        return ((CompoundButton) d.find(id)).isChecked();
    }

    /** Taps a row of the dialog's choice list. */
    static void pick(Device d, String text) {
        View v = d.find(text);
        while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        AbsListView list = (AbsListView) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /** The toolbar's back arrow. */
    static void up(Device d) {
        Toolbar bar = (Toolbar) d.find("toolbar");
        // The first ImageButton inside the toolbar is taken as the navigation arrow.
        find(bar, ImageButton.class).performClick();
        d.idle(200);
    }

    /** Opens the time picker of a field, sets the time and confirms it. */
    static void setTime(Device d, String field, int hour, int minute) {
        d.tap(field);
        ((TimePickerDialog) d.dialog()).updateTime(hour, minute);
        d.tap("OK");
    }

    /** Answers the photo picker the screen opened with a picture file. */
    static void pickImage(Device d) throws Exception {
        Activity a = d.top();
        // Takes the latest activity started for a result, which is where the answer has to be
        // delivered.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        File f = new File(a.getCacheDir(), "logo.png");
        // A blank 64 by 64 bitmap is written as a PNG into the activity's cache directory.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, Files.newOutputStream(f.toPath()));
        // The picked picture is returned as a file Uri in the result data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The 2 s idle lets the upload finish before the caller checks its toast.
        d.idle(2000);
    }

    /** The window gets focus once it is laid out, as on a device. */
    static void focus(Device d) {
        ((ShadowViewRootImpl) Shadow.extract(d.top().getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // The idle lets work started on gaining focus finish.
        d.idle(1000);
    }

    /** The day of the calendar's shown month. */
    static CheckedTextView day(Device d, int dayOfMonth) {
        ViewGroup pager = (ViewGroup) d.find("mcv_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring months as children; only the page whose left edge
            // equals the pager's scroll offset is on screen.
            if (page.getLeft() != pager.getScrollX()) continue;
            ArrayList<View> found = new ArrayList<>();
            // This lookup matches parts of texts, so 1 also finds 10 to 19 and 21; the exact
            // comparison below keeps only the day itself.
            page.findViewsWithText(found, String.valueOf(dayOfMonth), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v instanceof CheckedTextView && v.isShown() && ((TextView) v).getText().toString().equals(String.valueOf(dayOfMonth))) {
                    return (CheckedTextView) v;
                }
            }
        }
        // Fails when no visible day of the shown month has that number.
        throw new AssertionError("no day " + dayOfMonth);
    }

    /** What the QR code an image view shows reads. */
    static String qr(Device d, String imageId) {
        // The image view must hold a BitmapDrawable, or the cast fails.
        Bitmap b = ((BitmapDrawable) ((ImageView) d.find(imageId)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // Any decode failure, such as an image with no readable code, becomes an assertion
            // error.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Pictures published to the gallery with their bytes written. */
    static int savedImages() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        int n = 0;
        for (ShadowContentResolver.UpdateStatement st : shadowOf(cr).getUpdateStatements()) {
            // Only updates under the external images URI that set IS_PENDING to 0, the step that
            // publishes a picture, are counted.
            if (!st.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                    || st.getContentValues().getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING) != 0) continue;
            try (InputStream in = cr.openInputStream(st.getUri())) {
                // A published picture with no bytes written is not counted.
                if (in.readAllBytes().length > 0) n++;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return n;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first: the view itself is tested before its children, and the first match in child
        // order is returned.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
