package com.lanlator.restaurant.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: the toolbar with its title and back arrow, toasts, a loading dialog,
 * the saved language, and the re-login when the server reports an expired session
 * (EventMessage.tokenToMain). Every screen is on the EventBus from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    private static final long TOKEN_ACC_INTERVAL = 5000;
    /** When this screen last re-logged in; one interval back at the start, so the first one runs. */
    private long lastTokenAcc = -TOKEN_ACC_INTERVAL;

    private Dialog loadingDialog;
    private TextView loadingText;
    private Toast toast;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale as the application (SET_LANGUAGE), so a language change applies to every
        // screen opened afterwards.
        App app = App.getInstance();
        super.attachBaseContext(app != null ? app.configLocale(newBase) : newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Uses the layout's toolbar (R.id.toolbar) as the action bar, with this title and a back arrow
     * that calls onBack().
     */
    public void enableToolbarTitle(int titleRes) {
        enableToolbarTitle(getString(titleRes));
    }

    public void enableToolbarTitle(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            setTitle(title);
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBack());
    }

    /**
     * The toolbar's back arrow and the back key. Closes the screen.
     */
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void showToast(int textRes) {
        showToast(getString(textRes));
    }

    /**
     * Replaces a toast still showing from this screen. Safe to call from any thread.
     */
    public void showToast(String text) {
        runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showLoading(int textRes) {
        showLoading(getString(textRes));
    }

    /**
     * Shows the loading dialog with this text, or changes the text of the one showing. The back
     * key closes it; a tap outside does not.
     */
    public void showLoading(String text) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (loadingDialog == null) {
                createLoadingDialog();
            }
            loadingText.setText(text);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                loadingDialog.dismiss();
            }
        });
    }

    private void createLoadingDialog() {
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(this);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingText = new TextView(this);
        loadingText.setPadding(padding, 0, 0, 0);
        layout.addView(loadingText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog = new AlertDialog.Builder(this).setView(layout).create();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Logs in again with the stored account (VbeLogin.autoLogin). If that fails the login screen
     * opens.
     */
    public void autoLogin() {
        new VbeLogin(new VbeLogin.OnLoginListener() {
            @Override
            public void onSuccess() {
                VbeLogin.setRMB(BaseActivity.this);
            }

            @Override
            public void onError(String error) {
                VbeUtil.startActivity(BaseActivity.this, LoginActivity.class);
            }
        }).autoLogin();
    }

    /**
     * Handles the EventMessage types every screen shares: an expired session (tokenToMain) is
     * handled by the screen in front, through tokenAcc(). Subclasses that override this for their
     * own types should call super for the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        if (event.type == EventMessage.tokenToMain && (App.getActivity() == null || App.getActivity() == this)) {
            // Several requests of one screen fail together; one re-login is enough for them.
            long now = SystemClock.elapsedRealtime();
            if (now - lastTokenAcc > TOKEN_ACC_INTERVAL) {
                lastTokenAcc = now;
                tokenAcc();
            }
        }
    }

    /**
     * The session has expired: log in again with the stored account, or open the login screen
     * when no account is stored. The login screen itself overrides this to do nothing.
     */
    protected void tokenAcc() {
        if (Prefs.getBoolean("LOGIN_WX", false) || !VbeUtil.isNullOrEmpty(Prefs.getString("USER_USERKEY", ""))) {
            autoLogin();
        } else {
            VbeUtil.startActivity(this, LoginActivity.class);
        }
    }
}
