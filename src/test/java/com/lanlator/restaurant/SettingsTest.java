/*
 * Robolectric tests that drive the settings, about, issue-log and rich-text screens through a
 * Device helper and check what they leave behind. Each test logs in with MainScreenTest.login,
 * opens a screen from the menu, then taps and types by view key. It then asserts on the top
 * activity, dialogs, toasts, Prefs values and records in the backend's store. The static helpers
 * find views in the view tree, pick dialog rows, read field errors and read the stored password.
 * Every store read here holds the store's own lock.
 */
package com.lanlator.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.lanlator.restaurant.receiver.AlarmService;
import com.lanlator.restaurant.richfile.view.RichEditText;
import com.lanlator.restaurant.ui.activity.AboutActivity;
import com.lanlator.restaurant.ui.activity.ChangePassword;
import com.lanlator.restaurant.ui.activity.CrmActivity;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.lanlator.restaurant.ui.activity.PolicyActivity;
import com.lanlator.restaurant.ui.activity.RichActivity;
import com.lanlator.restaurant.ui.activity.SettingActivity;
import com.lanlator.restaurant.ui.activity.SettingNotified;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, password, language, notifications, about, update check, issue log, rich text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stop() {
        // Runs after every test, including those that never called startServices, so stopServices
        // is called on a fresh MainScreenTest instance.
        new MainScreenTest().stopServices();
    }

    static Device settings(String account) {
        // Logs in with the given account and opens the settings menu entry, returning the Device
        // so that calls can be chained.
        return MainScreenTest.login(account).menu("menu_setting");
    }

    /** Picks the row of the dialog's list that shows text. */
    static void choose(Device device, String text) {
        // Takes the first ListView found depth-first in the current window, so the dialog must be
        // the window on top when this is called.
        ListView list = find(device.window(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched on the exact String.valueOf of each adapter item, not on the
            // rendered view text.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // getChildAt counts only the laid-out children, so the first visible position is
                // subtracted: row 5 with row 3 first on screen is child 2. The position is passed
                // as the id as well.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                device.idle(300);
                return;
            }
        }
        // When no row matches, the test fails here and the message names the text that was looked
        // for.
        throw new IllegalArgumentException("no row " + text);
    }

    static <T> T find(View v, Class<T> cls) {
        // The check is pre-order, so the view itself is tested before its children, and the first
        // match in child order wins.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        // Null when nothing in the subtree is an instance of cls, so callers must handle a missing
        // view.
        return null;
    }

    static String error(Device device, String field) {
        CharSequence e = ((EditText) device.find(field)).getError();
        // A field with no error gives null instead of a string, so assertEquals can compare it
        // directly.
        return e == null ? null : e.toString();
    }

    static String storedPassword() {
        synchronized (Device.backend().store) {
            // This is the demo account's password as the backend stores it; the tests compare it
            // with the uppercase MD5 hex of the plain text.
            return Device.backend().store.find("accounts", "loginId", "demo").get("password").getAsString();
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        Device device = settings("demo");
        assertTrue(device.top() instanceof SettingActivity);
        // Each row pairs a view key with the activity class it must open.
        Object[][] rows = {{"set_notify", SettingNotified.class}, {"set_password", ChangePassword.class},
                {"set_policy", PolicyActivity.class}, {"set_about", AboutActivity.class}};
        for (Object[] row : rows) {
            device.tap((String) row[0]);
            assertEquals(row[1], device.top().getClass());
            // About is the last row and is not backed out of, so the long press below acts on
            // About's txt_version.
            if (row[1] != AboutActivity.class) device.back();
        }
        // Only an admin's long press shows the server address.
        device.find("txt_version").performLongClick();
        // A demo account's long press must not toast the backend URL; the admin test checks the
        // opposite.
        assertNotEquals(Device.backend().url(), Device.toast());
    }

    @Test
    public void changedPasswordIsNeededForNextLogin() {
        Device device = settings("demo").tap("set_password");
        device.type("resOldPassword", "123456").type("resNewPassword", "654321").type("confirmPassword", "654321");
        device.tap("btn_change");
        // The change shows a dialog, and tapping its OK returns to the log-in screen.
        device.idleUntil(() -> device.dialog() != null);
        device.tap("OK").idle(300);
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals(MD5Util.getMD5("654321").toUpperCase(Locale.ROOT), storedPassword());
        // The old password must now fail: the test waits for a toast and checks that the log-in
        // screen stays on top.
        device.type("et_pwd", "123456").tap("tv_login");
        device.idleUntil(() -> Device.toast() != null);
        assertTrue(device.top() instanceof LoginActivity);
        device.type("et_pwd", "654321").tap("tv_login");
        // idleUntil's result is asserted, so the test fails if MainActivity never comes up.
        assertTrue(device.idleUntil(() -> device.top() instanceof MainActivity));
    }

    @Test
    public void passwordRulesStopTheChange() {
        Device device = settings("demo").tap("set_password");
        Context c = device.top();
        // Columns are old, new, confirm, the field that should carry the error, and the message.
        // For example, the second row's five-character new password should show password_new_six
        // on resNewPassword.
        String[][] cases = {
                {"", "654321", "654321", "resOldPassword", c.getString(R.string.input_old_password)},
                {"123456", "65432", "65432", "resNewPassword", c.getString(R.string.password_new_six)},
                {"123456", "654321", "654322", "confirmPassword", c.getString(R.string.password_no_matching)},
                {"111111", "654321", "654321", "resOldPassword", c.getString(R.string.password_old_incorrect)},
                {"123456", "123456", "123456", "resNewPassword", c.getString(R.string.password_new_old_matching)}};
        for (String[] k : cases) {
            // Errors are cleared before each case, so an error left by an earlier case cannot
            // satisfy the assertion.
            for (String f : new String[]{"resOldPassword", "resNewPassword", "confirmPassword"}) {
                ((EditText) device.find(f)).setError(null);
            }
            device.type("resOldPassword", k[0]).type("resNewPassword", k[1]).type("confirmPassword", k[2]);
            device.tap("btn_change").idle(300);
            assertEquals(k[4], error(device, k[3]));
        }
        // After all five cases the screen must still be open and the stored password must be
        // unchanged.
        assertTrue(device.top() instanceof ChangePassword);
        assertEquals(MD5Util.getMD5("123456").toUpperCase(Locale.ROOT), storedPassword());
    }

    @Test
    public void languageChoiceRestartsMainScreenInItsLocale() {
        Device device = MainScreenTest.login("demo");
        android.app.Activity before = device.top();
        device.menu("menu_setting").tap("set_lang");
        choose(device, "简体中文");
        assertTrue(device.top() instanceof MainActivity);
        assertNotSame(before, device.top());
        // The chosen language is stored as index 2 under SET_LANGUAGE.
        assertEquals(2, Prefs.getInt("SET_LANGUAGE", 0));
        assertEquals(Locale.SIMPLIFIED_CHINESE, device.top().getResources().getConfiguration().getLocales().get(0));
        // Finding a view by its Chinese text shows that the new activity loaded the Chinese
        // resources.
        assertNotNull(device.find("订单"));
        // Resets the language preference that this test changed.
        Prefs.putInt("SET_LANGUAGE", 0);
    }

    @Test
    public void soundVibrationAndFrequencyReachTheService() throws Exception {
        Device device = MainScreenTest.login("demo");
        MainScreenTest.startServices();
        AlarmService service = MainScreenTest.service(AlarmService.class);
        device.menu("menu_setting").tap("set_notify");
        // Both static flags are expected to start on.
        assertTrue(AlarmService.NT_AUDIO && AlarmService.NT_VIBRATE);
        device.tap("set_audio").tap("set_vibrate");
        assertFalse(AlarmService.NT_AUDIO || AlarmService.NT_VIBRATE);
        // true is passed as the default, so the assertion also fails if the keys were never
        // written.
        assertFalse(Prefs.getBoolean("nt_audio", true) || Prefs.getBoolean("nt_vibrate", true));
        device.tap("set_frequency");
        String[] choices = device.top().getResources().getStringArray(R.array.array_frequency);
        // Picks the last frequency entry; its index is what gets stored under noti_frequency.
        choose(device, choices[choices.length - 1]);
        assertEquals(choices[choices.length - 1], device.text("txt_frequency"));
        assertEquals(choices.length - 1, Prefs.getInt("noti_frequency", 6));
        // period is private, so it is read by reflection; the last choice must give 300000 ms in
        // the running service.
        java.lang.reflect.Field period = AlarmService.class.getDeclaredField("period");
        period.setAccessible(true);
        assertEquals(300_000L, period.getLong(service));
    }

    @Test
    public void aboutShowsVersionAndAdminsLongPressTheServer() {
        Device device = MainScreenTest.login("admin").menu("menu_about");
        // The about screen's version text is checked as a fixed string.
        assertEquals("V3.9.5 Build 6331", device.text("txt_version"));
        device.find("txt_version").performLongClick();
        // For the admin account the long press toasts exactly the backend's URL.
        assertEquals(Device.backend().url(), Device.toast());
    }

    @Test
    public void updateCheckStopsAtTheSignatureCheck() {
        Device device = settings("demo").tap("set_update");
        // The update check first shows a dialog, which is found by its text 注意.
        assertNotNull(device.find("注意"));
        // Makes Robolectric check that a matching activity exists before an intent is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        device.tap("OK");
        // After OK the dialog is gone and the settings screen is still on top.
        assertNull(device.dialog());
        assertTrue(device.top() instanceof SettingActivity);
    }

    @Test
    public void orderIssueIsLogged() {
        Device device = MainScreenTest.login("demo").menu("menu_log");
        assertTrue(device.top() instanceof CrmActivity);
        device.tap("log_submit");
        // Submitting with no order number puts the ttf_orderNum_none error on txt_log_sn.
        assertEquals(device.top().getString(R.string.ttf_orderNum_none), error(device, "txt_log_sn"));
        device.type("txt_log_sn", "1101").type("txt_log_detail", "Drink missing").tap("log_submit");
        // Waits until the toast equals the success string.
        device.idleUntil(() -> device.top().getString(R.string.ttf_commit_success).equals(Device.toast()));
        synchronized (Device.backend().store) {
            JsonArray logs = Device.backend().store.arr("issueLogs");
            // The new entry is expected as the last element of issueLogs, with the order number
            // and detail stored as typed.
            assertEquals("1101", logs.get(logs.size() - 1).getAsJsonObject().get("orderSn").getAsString());
            assertEquals("Drink missing", logs.get(logs.size() - 1).getAsJsonObject().get("issueLog").getAsString());
        }
        // The order number field is empty after a successful submit.
        assertEquals("", device.text("txt_log_sn"));
    }

    @Test
    public void richEditorStylesTextAndAsksForPictures() {
        Device device = MainScreenTest.login("demo");
        // The editor is opened with HTML in the html_content extra; the bold tag becomes styling
        // and is not kept as text.
        device.top().startActivity(new Intent(device.top(), RichActivity.class).putExtra("html_content", "<b>Hello</b> world"));
        device.idle(300);
        RichEditText edit = (RichEditText) device.find("richEditText");
        Spanned text = edit.getText();
        assertTrue(text.toString().startsWith("Hello world"));
        // Selecting inside Hello (1 to 4) marks the bold button, while selecting world (6 to 11)
        // clears it.
        edit.setSelection(1, 4);
        assertTrue(device.find("btn_bold").isSelected());
        edit.setSelection(6, 11);
        assertFalse(device.find("btn_bold").isSelected());
        device.tap("rl_aa").tap("btn_italic");
        boolean italic = false;
        for (StyleSpan s : edit.getText().getSpans(6, 11, StyleSpan.class)) {
            // The test looks for an italic span that starts at offset 6, the start of world.
            italic |= s.getStyle() == Typeface.ITALIC && edit.getText().getSpanStart(s) == 6;
        }
        assertTrue(italic);
        // Without the picture permission it is asked for; with it, the system picker is asked for a picture.
        device.tap("btn_img");
        // Without the permission, the first tap records a permission request that includes
        // READ_EXTERNAL_STORAGE.
        assertTrue(java.util.Arrays.asList(shadowOf(device.top()).getLastRequestedPermission().requestedPermissions)
                .contains(TargetSDKUtil.READ_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TargetSDKUtil.READ_EXTERNAL_STORAGE);
        // After the grant, the same button must start a GET_CONTENT intent for any image type.
        device.find("btn_img").performClick();
        Intent pick = shadowOf(device.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
