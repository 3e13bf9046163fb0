/*
 * Drives the Dishes tab through Robolectric: browsing by category, adding and editing dishes with
 * specs, attribute groups and photos, taking dishes on and off sale, deleting, searching, managing
 * categories, and the validation toasts of each form. Tests log in with login, act through Device
 * by view id or text, and then check the screen and the backend's store. The screen is checked
 * with row, which scrolls a list to the row showing a given text; the store is read under its lock
 * and deep-copied. Views are found by walking the window tree with views, so fields built in code
 * without ids are reached by their order. Photos come from photo(), a generated JPEG handed to the
 * app's picker by pickPhoto.
 */
package com.lanlator.restaurant;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlator.restaurant.ui.activity.GoodsEditActivity;
import com.lanlator.restaurant.ui.activity.OnOffActivity;
import com.lanlator.restaurant.ui.activity.OnOffGuigeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dishes tab and menu management, and the rules of the dish forms. */
@RunWith(RobolectricTestRunner.class)
public class DishesTest {

    @Test
    public void browseDishesByCategoryOnAndOffSale() {
        Device d = dishes();
        // Noodles(1) on the on-sale list shows Laksa but not Wanton Mee; btn_offline switches to
        // the off-sale list, where Wanton Mee appears.
        d.tap("Noodles(1)");
        assertNotNull(row(d, "recy", "Laksa"));
        assertNull(row(d, "recy", "Wanton Mee"));
        d.tap("btn_offline");
        // Polls until the row shows instead of idling a fixed time.
        assertTrue(d.idleUntil(() -> row(d, "recy", "Wanton Mee") != null));
        d.tap("Desserts(1)");
        assertNotNull(row(d, "recy", "Chendol"));
    }

    @Test
    public void addDishWithSpecAttributeGroupAndPhoto() {
        Device d = dishes();
        d.tap("rl_add").idle(1000);
        // The Chinese name must come back unchanged as the stored dishName.
        d.type("et_cai_name", "叻沙").type("et_cai_name_en", "Curry Laksa").type("et_cai_time", "12");
        // Spec form: name Small, platform price 5; tv_add adds it to the form and tv_save returns
        // to the dish.
        d.tap("tv_guige").type("et_name", "Small").type("et_price_plate", "5").tap("tv_add").tap("tv_save");
        // The option text goes into a dialog field that has no id, so fill reaches it by order.
        d.tap("tv_shuxing").type("et_name", "Spice").tap("et_tag_name");
        fill(d, "Mild");
        // ll_choose opens a list dialog; the entry is matched by the st_max_choose string.
        d.tap("OK").tap("ll_choose");
        choose(d, d.top().getString(R.string.st_max_choose));
        d.tap("tv_save");
        // Category Rice and tag Spicy are tapped by their text.
        d.tap("Rice").tap("Spicy");
        File picked = photo();
        pickPhoto(d, picked);
        d.tap("tv_save");
        assertTrue(d.idleUntil(() -> d.top() instanceof MainActivity));

        JsonObject dish = stored("dishes", "dishNameEn", "Curry Laksa");
        assertEquals("叻沙", dish.get("dishName").getAsString());
        assertEquals("Small", dish.getAsJsonArray("detailList").get(0).getAsJsonObject().get("detailName").getAsString());
        // The stored price is 5.5 for a platform price of 5: the same step up by a tenth seen in
        // editDish (6 to 6.6) and in specsWithPricesAndASpecOffSale (9 to 9.9).
        assertEquals(5.5, dish.get("dishPrice").getAsDouble(), 0.001);
        assertEquals("Spice", dish.getAsJsonArray("items").get(0).getAsJsonObject().get("itemType").getAsString());
        // The greedy pattern removes everything up to the last "/files/", so a URL ending in
        // /files/x.jpg gives the key x.jpg in store.files.
        String file = dish.get("dishImgs").getAsString().replaceAll(".*/files/", "");
        synchronized (Device.backend().store) {
            assertTrue(Device.backend().store.files.get(file).length > 0);
        }
        assertTrue(d.idleUntil(() -> row(d, "recy", "Curry Laksa") != null));
    }

    @Test
    public void editDish() {
        Device d = dishes();
        tapIn(d, row(d, "recy", "Nasi Lemak"), R.id.tv_bianji);
        // Waits until the loaded dish's name fills et_cai_name, so the form is loaded before it is
        // changed.
        d.idleUntil(() -> "Nasi Lemak".equals(d.text("et_cai_name")));
        // A lone "." is typed into the platform price first; the later 6 must still give a price
        // of 6.6.
        d.type("et_platform_price", ".");
        d.type("et_cai_name_en", "Nasi Lemak Special").type("et_platform_price", "6");
        assertEquals("6.6", d.text("et_cai_price"));
        d.tap("tv_save");
        assertTrue(d.idleUntil(() -> row(d, "recy", "Nasi Lemak Special") != null));
        JsonObject dish = dish("302");
        // et_cai_name was not changed, so dishName keeps its old value; dishPrice is stored as a
        // number and dishRestaurantPrice as the typed text.
        assertEquals("Nasi Lemak", dish.get("dishName").getAsString());
        assertEquals(6.6, dish.get("dishPrice").getAsDouble(), 0.001);
        assertEquals("6", dish.get("dishRestaurantPrice").getAsString());
    }

    @Test
    public void specsWithPricesAndASpecOffSale() {
        Device d = editChickenRice();
        // tv_on_off on the Large row opens OnOffGuigeActivity, where sw_ison with tv_save marks
        // that spec as off sale.
        tapIn(d, row(d, "recy_guige", "Large"), R.id.tv_on_off);
        assertTrue(d.top() instanceof OnOffGuigeActivity);
        d.tap("sw_ison").tap("tv_save");
        d.tap("tv_guige").type("et_name", "XL").type("et_price_plate", "9").tap("tv_add").tap("tv_save");
        // The first tv_save closes the spec form; this one saves the dish.
        d.tap("tv_save");
        assertTrue(d.idleUntil(() -> d.top() instanceof MainActivity));
        JsonObject dish = dish("301");
        assertEquals("N", spec(dish, "Large").get("isOnSale").getAsString());
        assertEquals("9.9", spec(dish, "XL").get("dishPrice").getAsString());
        assertEquals("9", spec(dish, "XL").get("dishRestaurantPrice").getAsString());
        // The dish-level dishPrice is 6.5, not the 9.9 of the new XL spec.
        assertEquals(6.5, dish.get("dishPrice").getAsDouble(), 0.001);
    }

    @Test
    public void attributeGroupRequiredAndAnOptionOffSale() {
        Device d = editChickenRice();
        d.tap("tv_shuxing_hasprice");
        // rt_required on the Chili group is what is later stored as isMandatory "Y".
        tapIn(d, row(d, "recyclerview", "Chili"), R.id.rt_required);
        d.tap("tv_save");
        // The group row is found by its shown text "No chili S$0".
        tapIn(d, row(d, "recy_shuxing_hasprice", "No chili S$0"), R.id.tv_on_off);
        assertTrue(d.top() instanceof OnOffActivity);
        tapIn(d, row(d, "recyclerview", "Extra chili"), R.id.sw_ison);
        // The first tv_save leaves OnOffActivity; the second saves the dish, after which
        // MainActivity is on top.
        d.tap("tv_save").tap("tv_save");
        assertTrue(d.idleUntil(() -> d.top() instanceof MainActivity));
        JsonObject chili = dish("301").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Y", chili.get("isMandatory").getAsString());
        // Index 1 of itemList is the option switched off; index 0 keeps "Y".
        assertEquals("N", chili.getAsJsonArray("itemList").get(1).getAsJsonObject().get("isOnSale").getAsString());
        assertEquals("Y", chili.getAsJsonArray("itemList").get(0).getAsJsonObject().get("isOnSale").getAsString());
    }

    @Test
    public void takeDishOffSaleAndPutItBack() {
        Device d = dishes();
        // tv_xiajia toggles sale: after OK here the store's isOnSale becomes "N" and the row
        // leaves the on-sale list.
        tapIn(d, row(d, "recy", "Nasi Lemak"), R.id.tv_xiajia);
        d.tap("OK");
        assertTrue(d.idleUntil(() -> "N".equals(dish("302").get("isOnSale").getAsString())));
        assertNull(row(d, "recy", "Nasi Lemak"));
        d.tap("btn_offline");
        assertTrue(d.idleUntil(() -> row(d, "recy", "Nasi Lemak") != null));
        // On the off-sale list the same button, confirmed, sets isOnSale back to "Y".
        tapIn(d, row(d, "recy", "Nasi Lemak"), R.id.tv_xiajia);
        d.tap("OK");
        assertTrue(d.idleUntil(() -> "Y".equals(dish("302").get("isOnSale").getAsString())));
        d.tap("btn_online");
        assertTrue(d.idleUntil(() -> row(d, "recy", "Nasi Lemak") != null));
    }

    @Test
    public void deleteDish() {
        Device d = dishes();
        tapIn(d, row(d, "recy", "Nasi Lemak"), R.id.tv_delete);
        d.tap("OK");
        // dish() returns null once the store no longer holds id 302, which is what makes this poll
        // possible.
        assertTrue(d.idleUntil(() -> dish("302") == null));
        assertNull(row(d, "recy", "Nasi Lemak"));
        assertNotNull(row(d, "recy", "Hainanese Chicken Rice"));
    }

    @Test
    public void searchDishes() {
        Device d = dishes();
        d.tap("edt_search").type("txt_search", "laksa");
        ((EditText) d.find("txt_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results appear in a separate list with the id recyclerView.
        assertTrue(d.idleUntil(() -> row(d, "recyclerView", "Laksa") != null));
        assertNull(row(d, "recyclerView", "Nasi Lemak"));
        tapIn(d, row(d, "recyclerView", "Laksa"), R.id.tv_bianji);
        assertTrue(d.idleUntil(() -> "Laksa".equals(d.text("et_cai_name"))));
    }

    @Test
    public void categoriesAddRenameDeleteAndReorderKeptAfterReopening() {
        Device d = dishes();
        d.tap("rl_fenlei");
        // Seasonal is a seeded category, used to tell that the list has loaded.
        d.idleUntil(() -> row(d, "rv_list", "Seasonal") != null);
        d.tap("tv_add");
        fill(d, "Soups");
        d.tap("OK");
        assertTrue(d.idleUntil(() -> row(d, "rv_list", "Soups") != null));
        d.tap("Soups");
        // The rename dialog has two fields; both get the new name.
        fill(d, "Broths", "Broths");
        d.tap("OK");
        assertTrue(d.idleUntil(() -> row(d, "rv_list", "Broths") != null));
        tapIn(d, row(d, "rv_list", "Seasonal"), R.id.iv_delete);
        d.tap("OK");
        assertTrue(d.idleUntil(() -> row(d, "rv_list", "Seasonal") == null));

        // Dragging position 2 to position 0; the order only counts once it is saved and seen again
        // after reopening the screen.
        d.drag("rv_list", 2, 0);
        toolbarBack(d);
        assertTrue(d.idleUntil(() -> d.top() instanceof MainActivity));
        d.tap("rl_fenlei");
        assertTrue(d.idleUntil(() -> row(d, "rv_list", "Broths") != null));
        // Expected order after deleting Seasonal and the drag; the store must agree, with Drinks
        // at seqN 1 and no Seasonal record.
        assertEquals(List.of("Drinks", "Rice", "Noodles", "Desserts", "Broths"), names(d));
        synchronized (Device.backend().store) {
            Store st = Device.backend().store;
            assertEquals(1, st.find("categories", "categoryName", "Drinks").get("seqN").getAsInt());
            assertNull(st.find("categories", "categoryName", "Seasonal"));
        }
    }

    /** The add form refuses to save, branch by branch, until photo, name, price, time, category and tag are given. */
    @Test
    public void addFormRefusesIncompleteDish() {
        Device d = dishes();
        d.tap("rl_add").idle(1000);
        int before = count("dishes");
        // wanted and fix are paired by index: each pass taps save, expects the toast for the first
        // missing field, then supplies that field. For example, pass 0 expects upload_dish_tips
        // and then picks a photo. A new rule must go in both arrays at the same position.
        String[] wanted = {"upload_dish_tips", "input_dish_name", "input_dish_price", "input_dish_time", "input_dish_category", "input_dish_tag"};
        Runnable[] fix = {
                () -> pickPhoto(d, photo()),
                () -> d.type("et_cai_name_en", "Soup"),
                () -> d.type("et_platform_price", "4"),
                () -> d.type("et_cai_time", "5"),
                () -> d.tap("Rice"),
                () -> d.tap("New")};
        for (int i = 0; i < wanted.length; i++) {
            d.tap("tv_save");
            // The string's name is the assertion message, so a failure shows which rule fired out
            // of order.
            assertEquals(wanted[i], string(d, wanted[i]), Device.toast());
            fix[i].run();
        }
        d.tap("tv_save");
        // With all six fields given, the save adds exactly one dish.
        assertTrue(d.idleUntil(() -> count("dishes") == before + 1));
    }

    /** Where non-admins may not type the dish price (Vietnam), it follows the platform price with the premium, '.'-separated whatever the locale. */
    @Test
    public void priceFollowsPlatformPriceWhereCountryLocksIt() {
        // Locale.setDefault changes the whole JVM, so the old locale is saved here and restored in
        // finally for the tests that follow.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(new java.util.Locale("vi", "VN"));
            Device d = Device.launch();
            synchronized (Device.backend().store) {
                // The demo account's countryCode is set to VN before login, so the session starts
                // with the locked country.
                Device.backend().store.find("accounts", "loginId", "demo").addProperty("countryCode", "VN");
            }
            // Idles a fixed 2500 ms instead of waiting for LoginActivity.
            d.idle(2500).type("et_phone", "demo").type("et_pwd", "123456").tap("tv_login");
            d.idleUntil(() -> d.top() instanceof MainActivity);
            d.idle(500).tap("Dishes").idle(500).tap("rl_add").idle(1000);
            assertFalse(d.find("et_cai_price").isEnabled());
            d.type("et_platform_price", ".");
            d.type("et_platform_price", "3");
            // 3 becomes "3.3" with a dot even though vi_VN formats decimals with a comma.
            assertEquals("3.3", d.text("et_cai_price"));
            d.type("et_cai_oldprice", "3.2").type("et_cai_name", "Pho").type("et_cai_time", "5");
            pickPhoto(d, photo());
            d.tap("tv_save");
            // An et_cai_oldprice of 3.2, below the 3.3 price, makes save show
            // input_price_oldprice.
            assertEquals(d.top().getString(R.string.input_price_oldprice), Device.toast());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** A spec needs a name and a platform price; an admin's platform price may not exceed the price. */
    @Test
    public void specFormRules() {
        // The admin account gets the et_price field, which takes part in the check against the
        // platform price.
        Device d = login("admin");
        d.tap("Dishes").idle(500).tap("rl_add").idle(1000).tap("tv_guige");
        d.tap("tv_add");
        // Checks run in this order: no name, then no price, then a platform price of 5 above a
        // price of 4; a price of 6 is accepted.
        assertEquals(string(d, "detail_name_enquir"), Device.toast());
        d.type("et_name_en", "Half").tap("tv_add");
        assertEquals(string(d, "price_enquir"), Device.toast());
        d.type("et_price_plate", "5").type("et_price", "4").tap("tv_add");
        assertEquals(string(d, "en_error_price"), Device.toast());
        d.type("et_price", "6").tap("tv_add");
        // The added spec row is found by its "Delete" text, then its et_name is checked for Half.
        assertNotNull(row(d, "recyclerview", "Delete"));
        assertEquals("Half", ((TextView) row(d, "recyclerview", "Delete").findViewById(R.id.et_name)).getText().toString());
    }

    /** A group needs a name, at least one option and a quantity type; a priced option needs its prices. */
    @Test
    public void attributeFormRules() {
        Device d = dishes();
        d.tap("rl_add").idle(1000).tap("tv_shuxing_hasprice");
        d.tap("tv_add_shuxing");
        // Checks run in this order: group name, at least one option, the option's price, then the
        // quantity type.
        assertEquals(string(d, "item_name_enquir"), Device.toast());
        d.type("et_name", "Toppings").tap("tv_add_shuxing");
        assertEquals(string(d, "item_size_min"), Device.toast());
        d.tap("et_tag_name");
        fill(d, "Egg");
        d.tap("OK");
        assertEquals(string(d, "price_enquir"), Device.toast());
        d.tap("et_tag_name");
        // The option dialog has three fields, two names and a price; without the price the
        // previous attempt failed.
        fill(d, "Egg", "Egg", "1");
        d.tap("OK").tap("tv_add_shuxing");
        assertEquals(string(d, "st_select_quantity"), Device.toast());
        d.tap("ll_choose");
        choose(d, string(d, "st_min_choose"));
        // Choosing st_min_choose makes rt_optional disabled.
        assertFalse(d.find("rt_optional").isEnabled());
        d.tap("tv_add_shuxing");
        // The saved group's row shows the option with its price, "Egg S$1".
        assertNotNull(row(d, "recyclerview", "Egg S$1"));
    }

    // ---------- helpers ----------

    /** Launches and logs in, waiting out a slow first start of the host. */
    static Device login(String account) {
        Device d = Device.launch();
        // Unlike DineInTest.login, this waits only for LoginActivity and not for et_phone.
        d.idleUntil(() -> d.top() instanceof com.lanlator.restaurant.ui.activity.LoginActivity);
        d.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        d.idleUntil(() -> d.top() instanceof MainActivity);
        return d.idle(500);
    }

    /** Logged in as demo, on the Dishes tab with the on-sale list loaded. */
    static Device dishes() {
        Device d = login("demo");
        d.tap("Dishes");
        // Nasi Lemak is a seeded on-sale dish, used to tell that the list has loaded.
        d.idleUntil(() -> row(d, "recy", "Nasi Lemak") != null);
        return d;
    }

    static Device editChickenRice() {
        Device d = dishes();
        tapIn(d, row(d, "recy", "Hainanese Chicken Rice"), R.id.tv_bianji);
        assertTrue(d.top() instanceof GoodsEditActivity);
        // Also waits until no dialog is on top, so the caller's taps reach the form itself.
        d.idleUntil(() -> row(d, "recy_guige", "Large") != null && d.dialog() == null);
        return d;
    }

    static String string(Device d, String name) {
        // Resolves the string by its name at runtime; an unknown name gives id 0, and getString
        // then throws Resources.NotFoundException.
        return d.top().getString(d.top().getResources().getIdentifier(name, "string", d.top().getPackageName()));
    }

    static JsonObject dish(String id) {
        synchronized (Device.backend().store) {
            JsonObject o = Device.backend().store.dish(id);
            // Returns null instead of failing, so tests can poll for a deleted dish.
            return o == null ? null : o.deepCopy();
        }
    }

    static JsonObject stored(String kind, String key, String value) {
        synchronized (Device.backend().store) {
            // Fails with a NullPointerException when no record matches.
            return Device.backend().store.find(kind, key, value).deepCopy();
        }
    }

    static int count(String kind) {
        synchronized (Device.backend().store) {
            return Device.backend().store.list(kind).size();
        }
    }

    static JsonObject spec(JsonObject dish, String name) {
        // First spec whose detailName equals name, or null; a dish without detailList throws.
        for (com.google.gson.JsonElement e : dish.getAsJsonArray("detailList"))
            if (name.equals(e.getAsJsonObject().get("detailName").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** The shown list with this id on the top window. */
    static RecyclerView list(Device d, String id) {
        int res = d.top().getResources().getIdentifier(id, "id", d.top().getPackageName());
        List<View> found = new ArrayList<>();
        // Collects only shown views, so a hidden list with the same id, such as on another tab, is
        // skipped; the first in tree order is used and must be a RecyclerView.
        views(d.window(), v -> v.getId() == res && v.isShown(), found);
        return found.isEmpty() ? null : (RecyclerView) found.get(0);
    }

    /** The row of a shown list that shows this text (scrolling the list to it), or null. */
    static View row(Device d, String listId, String text) {
        RecyclerView rv = list(d, listId);
        // Returns null when the list is not shown or has no adapter yet, so idleUntil callers keep
        // polling.
        if (rv == null || rv.getAdapter() == null) return null;
        for (int pos = 0; pos < rv.getAdapter().getItemCount(); pos++) {
            rv.scrollToPosition(pos);
            // Idling lets the scroll lay out and bind the rows before the children are read.
            d.idle(0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                // Skips children with no adapter position, such as rows being removed.
                if (rv.getChildAdapterPosition(rv.getChildAt(i)) == RecyclerView.NO_POSITION) continue;
                List<View> hit = new ArrayList<>();
                // The text must equal a TextView's text exactly, at any depth of the row; the
                // first matching row in scan order is returned.
                views(rv.getChildAt(i), v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())), hit);
                if (!hit.isEmpty()) return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a button of a row; it must show. */
    static void tapIn(Device d, View row, int id) {
        // Requires the button to be shown, so a hidden button fails here instead of being clicked
        // unseen.
        assertTrue(row.findViewById(id).isShown());
        row.findViewById(id).performClick();
        d.idle(300);
    }

    static List<String> names(Device d) {
        RecyclerView rv = list(d, "rv_list");
        List<String> out = new ArrayList<>();
        // Reads only the attached children, in child order, so all rows must fit on screen.
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    private static void views(View v, java.util.function.Predicate<View> p, List<View> out) {
        // Pre-order walk: a parent is tested and added before its children.
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), p, out);
    }

    /** Types into the fields of the dialog on top, in order (fields built in code have no id). */
    static void fill(Device d, String... texts) {
        List<View> fields = new ArrayList<>();
        views(d.window(), v -> v instanceof EditText && v.isShown(), fields);
        // texts[i] goes into the i-th shown EditText in tree order; more texts than fields throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) ((EditText) fields.get(i)).setText(texts[i]);
        d.idle(50);
    }

    /** Picks an entry of the list dialog on top. */
    static void choose(Device d, String text) {
        ListView list = ((AlertDialog) d.dialog()).getListView();
        // Only entries that are laid out as children can be matched; each entry whose text matches
        // gets the click.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(String.valueOf(((TextView) list.getChildAt(i)).getText())))
                list.performItemClick(list.getChildAt(i), i, i);
        d.idle(100);
    }

    /** The toolbar's back arrow. */
    static void toolbarBack(Device d) {
        List<View> up = new ArrayList<>();
        views(d.top().findViewById(R.id.toolbar), v -> v instanceof ImageButton, up);
        // The first ImageButton inside the toolbar is taken as the back arrow.
        up.get(0).performClick();
        d.idle(300);
    }

    /** A noisy JPEG above the compressor's 100 KB threshold, as a camera photo would be. */
    static File photo() {
        BufferedImage img = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels on every run; 1600 x 1200 random colours compress
        // poorly, which keeps the JPEG large.
        Random r = new Random(1);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, r.nextInt(0xffffff));
        // Written to a fixed name in the cache directory, so each call overwrites the last file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try {
            ImageIO.write(img, "jpg", f);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /**
     * Taps the photo area with the permissions granted; the photo picker the app opened answers
     * with the picked file, as the host delivers it; waits for the upload.
     */
    static void pickPhoto(Device d, File f) {
        // Permissions are granted before the tap so the app's permission check passes and it opens
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        d.tap("rl_up_photo").pick(f);
        String done = d.top().getString(R.string.upload_success);
        // Waits for the upload_success toast, so the upload has finished before the caller saves.
        assertTrue(d.idleUntil(() -> done.equals(Device.toast())));
    }
}
