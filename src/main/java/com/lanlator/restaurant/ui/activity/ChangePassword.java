/*
 * Changes the signed-in user's password. onClick checks the three fields in a fixed order, marks
 * the first field that fails, and only then sends the hashed new password to the server through
 * changePassword. The old password is checked locally by comparing its MD5 hash with the key read
 * from preferences at start-up. On success the user is logged out and sent to the login screen; on
 * failure the new-password fields are cleared for another try.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.base.VbeLogin;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.MD5Util;
import com.vbes.util.VbeUtil;

import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

    private EditText resOldPassword, resNewPassword, confirmPassword;

    /**
     * Key read from preferences and upper-cased once in onCreate. It checks the old password
     * before any request is made, and it is empty when no key is stored.
     */
    String  userPassword;
    VbeApi  api;
    private Button btnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        enableToolbarTitle(R.string.change_password);
        resOldPassword = findViewById(R.id.resOldPassword);
        resNewPassword = findViewById(R.id.resNewPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        btnChange = findViewById(R.id.btn_change);
        btnChange.setOnClickListener(this);

        userPassword = Prefs.getString("USER_USERKEY", "").toUpperCase();
        api = new VbeApi();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change) {
            if (VbeUtil.isNullOrEmpty(resOldPassword.getText().toString())) {
                resOldPassword.setError(getString(R.string.input_old_password));
                resOldPassword.requestFocus();
                return;
            }
            if (VbeUtil.isNullOrEmpty(resNewPassword.getText().toString())) {
                resNewPassword.setError(getString(R.string.input_new_password));
                resNewPassword.requestFocus();
                return;
            }
            // The new password must be at least 6 characters long; any longer length passes.
            if (resNewPassword.getText().toString().length() < 6) {
                resNewPassword.setError(getString(R.string.password_new_six));
                resNewPassword.requestFocus();
                return;
            }
            if (VbeUtil.isNullOrEmpty(confirmPassword.getText().toString())) {
                confirmPassword.setError(getString(R.string.input_confirm_password));
                confirmPassword.requestFocus();
                return;
            }
            if (!resNewPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                confirmPassword.setError(getString(R.string.password_no_matching));
                confirmPassword.requestFocus();
                return;
            }
            // A wrong old password empties that field so it must be typed again. This check comes
            // after the new-password checks, so their errors appear first.
            if (!userPassword.equals(MD5Util.getMD5(resOldPassword.getText().toString()))) {
                resOldPassword.setError(getString(R.string.password_old_incorrect));
                resOldPassword.setText("");
                resOldPassword.requestFocus();
                return;
            }
            // By this point the confirmation equals the new password, so this rejects a new
            // password identical to the old one and clears both new fields.
            if (resOldPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                resNewPassword.setError(getString(R.string.password_new_old_matching));
                resNewPassword.requestFocus();
                resNewPassword.setText("");
                confirmPassword.setText("");
                return;
            }
            // The loading dialog stays up until one of the request callbacks dismisses it.
            showLoading(R.string.waiting);
            changePassword();
        }
    }

    /**
     * Builds a JSON body with the user id from preferences and the MD5 of the confirmed password,
     * so the plain password itself is not sent.
     */
    private void changePassword() {
        Map data = new ArrayMap();
        data.put("userId", Prefs.getString("USER_USERID", ""));
        data.put("password", MD5Util.getMD5(confirmPassword.getText().toString()));
        JSONObject object = new JSONObject(data);
        api.postApi("restaurant/password/update").upJson(object).callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement json) {
                dismissLoading();
                VbeUtil.showResultDialog(ChangePassword.this, getString(R.string.change_psd_success), getString(R.string.change_password), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session ends before the login screen opens, and finish removes this
                        // screen so going back does not return to it.
                        VbeLogin.logout();
                        VbeUtil.startActivity(ChangePassword.this, LoginActivity.class);
                        finish();
                    }
                });
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                showToast(R.string.change_psd_failed);
                // Only the new-password fields are cleared; the old password stays in place.
                resNewPassword.setText("");
                confirmPassword.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
