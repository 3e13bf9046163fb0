/*
 * Covers start-up and log-in: with no saved user the app opens LoginActivity, a correct log-in
 * leaves MainActivity alone on the stack, a wrong password shows the server's message and an empty
 * field shows its error.
 */
package com.lanlator.restaurant;

import android.widget.EditText;

import com.lanlator.restaurant.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start and the log-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static Device login(String account, String password) {
        // The 2500 ms idle lets the start screen pass on to the login screen.
        Device device = Device.launch().idle(2500);
        device.type("et_phone", account).type("et_pwd", password).tap("tv_login");
        // Waits for either outcome: the main screen, or a toast as on a failed log-in.
        device.idleUntil(() -> device.top() instanceof MainActivity || Device.toast() != null);
        return device;
    }

    @Test
    public void startWithoutSavedUserOpensLogin() {
        Device device = Device.launch().idle(2500);
        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void loginOpensMainScreen() {
        Device device = Device.loginAs("demo");
        assertTrue(device.top() instanceof MainActivity);
        assertEquals(1, device.screens().size()); // the login screen is gone: Back leaves the app
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Device device = login("demo", "wrong");
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals("Incorrect account or password", Device.toast());
    }

    @Test
    public void emptyFieldShowsItsError() {
        Device device = Device.launch().idle(2500);
        device.type("et_phone", "demo").tap("tv_login");
        EditText pwd = (EditText) device.find("et_pwd");
        // String.valueOf turns a missing error into "null", which fails the equality with the
        // expected message.
        assertEquals(device.top().getString(R.string.password_enquir), String.valueOf(pwd.getError()));
        assertTrue(device.top() instanceof LoginActivity);
    }
}
