/*
 * Shows the login form, checks the username and password, and passes them to a VbeLogin whose
 * listener opens MainActivity and closes this screen half a second later. onCreate registers with
 * the default EventBus so that onWxLoginEvent can hand a code to the same VbeLogin; onDestroy
 * unregisters it and drops any pending close message. Two seconds after creation it checks whether
 * notifications are enabled and, if they are not, asks for POST_NOTIFICATIONS. If that is refused,
 * it offers a dialog that leads to the system notification settings. The protocol line under the
 * form is a styled span, and tapping it opens PolicyActivity.
 */
package com.lanlator.restaurant.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.MainActivity;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.event.WxLoginEvent;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivUser;
    private EditText etPhone;
    private ImageView ivPwd;
    private EditText etPwd;
    private Button tvLogin;
    private ImageView tvWeixin;

    private TextView tvProtocol;
    private VbeLogin login;

    /**
     * BaseActivity requires this override; this screen does nothing in it.
     */
    @Override
    protected void tokenAcc() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // EventBus rejects a second registration of the same subscriber, so it checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();

        //申请通知权限
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The no-argument Handler uses the main thread's Looper, so this runs on the UI
                // thread 2000 ms after onCreate, once the form is already showing.
                hasNotificationPermissions();
            }
        }, 2000);
    }

    //检查通知权限
    void hasNotificationPermissions() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean isOpened = true;
        // areNotificationsEnabled exists only from API 24 (N). On older devices isOpened stays
        // true and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isOpened = notificationManager.areNotificationsEnabled();
        }

        if (!isOpened) {
            // Request code 1010 must match the case handled in onRequestPermissionsResult.
            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            this.requestPermissions(permissions, 1010);
        } else {
            return;
        }
    }

    /**
     * Receives the message 1 that is posted 500 ms after a successful login and closes the login
     * screen on it. onDestroy removes any that are still pending.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1) finish();
            super.handleMessage(message);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1010 is handled. The loop stops at the first POST_NOTIFICATIONS entry that
        // is still not granted, shows the settings dialog on API 26 (O) and later, and returns. If
        // every entry was granted, it falls through to break.
        switch (requestCode) {
            case 1010:
                for (String permission : permissions) {
                    if (Objects.equals(permission, Manifest.permission.POST_NOTIFICATIONS) && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            VbeUtil.showResultDialog(this,
                                    getString(R.string.open_notification), "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            jumpNotificationSetting();
                                        }
                                    });
                        }
                        return;
                    }
                }

                break;
        }
    }

    /**
     * Opens this app's notification settings page and passes the package name under both extra key
     * styles plus the uid, so the settings screen can pick out the app.
     */
    private void jumpNotificationSetting() {
        ApplicationInfo appInfo = getApplicationInfo();
        int uid = appInfo.uid;
        String pkg = appInfo.packageName;
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", pkg);
            intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
            intent.putExtra("app_uid", uid);
            startActivity(intent);
        } catch (Throwable t) {
            // If startActivity throws, for example because no activity handles that action, it
            // falls back to the app details settings screen instead.
            t.printStackTrace();

            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // This gives a URI of the form package:<packageName>, which the details screen uses to
            // pick the app.
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Joins the plain left protocol text with the right text. The right text carries a
     * ClickableSpan drawn in the theme's colorPrimary and without an underline. The span's onClick
     * is empty; taps are handled by tvProtocol's own listener in initView.
     */
    public SpannableStringBuilder sssb() {
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resourceId holds the colour resource that updateDrawState passes
        // to ContextCompat.getColor.
        getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);

        String s1 = getString(R.string.fn_protocol_left);
        String s2 = getString(R.string.fn_protocol_right);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SpannableString spanLeft = new SpannableString(s1);
        SpannableString spanRight = new SpannableString(s2);
        spanRight.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(LoginActivity.this, typedValue.resourceId));
                ds.setUnderlineText(false);
            }
        }, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanBuilder.append(spanLeft);
        spanBuilder.append(spanRight);

        return spanBuilder;
    }


    private void initView() {
        ivUser = findViewById(R.id.iv_user);
        etPhone = findViewById(R.id.et_phone);
        ivPwd = findViewById(R.id.iv_pwd);
        etPwd = findViewById(R.id.et_pwd);
        tvLogin = findViewById(R.id.tv_login);
        tvWeixin = findViewById(R.id.tv_weixin);
        tvProtocol = findViewById(R.id.tv_protocol);
        tvLogin.setOnClickListener(this);
        tvWeixin.setOnClickListener(this);
        tvProtocol.setText(sssb());

        tvProtocol.setOnClickListener(new View.OnClickListener() {//服务协议：
            @Override
            public void onClick(View view) {
                VbeUtil.startActivity(LoginActivity.this, PolicyActivity.class);
            }
        });

        // On success it calls setRMB, hides the loading dialog and starts MainActivity, then
        // queues message 1 for 500 ms later so the handler finishes this screen. On error it hides
        // the loading dialog and shows the message as a toast.
        login = new VbeLogin(new VbeLogin.OnLoginListener() {
            @Override
            public void onSuccess() {
                VbeLogin.setRMB(LoginActivity.this);
                dismissLoading();
                VbeUtil.startActivity(LoginActivity.this, MainActivity.class);
                handler.sendEmptyMessageDelayed(1, 500);
            }

            @Override
            public void onError(String err) {
                dismissLoading();
                showToast(err);
            }
        });
        // The username field starts with the value saved under USER_USERNAME, or stays empty if
        // nothing is saved.
        etPhone.setText(Prefs.getString("USER_USERNAME", ""));
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes a message 1 that is still queued, so finish is not delivered to an already
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A tap on tv_weixin does nothing here; that login path's result arrives through
        // onWxLoginEvent.
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_weixin:
                break;
            default:
                break;
        }
    }

    /**
     * Trims both fields. An empty username is checked first: it sets an error on that field,
     * focuses it and stops, and the password gets the same treatment. With no connection only a
     * toast is shown. Otherwise the loading dialog stays up until the VbeLogin listener from
     * initView dismisses it.
     */
    private void login() {
        String userName = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            etPhone.setError(getString(R.string.username_enquir));
            etPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            etPwd.setError(getString(R.string.password_enquir));
            etPwd.requestFocus();
            return;
        }
        if (NetUtil.isConnected()) {
            showLoading(R.string.logining);
            login.login(userName, pwd);
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which dismissLoading and the VbeLogin
     * listener's UI calls need. An empty code only hides the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent wxLoginEvent) {
        String code = wxLoginEvent.code;
        if (TextUtils.isEmpty(code)) {
            dismissLoading();
        } else {
            login.loginWX(code);
        }
    }

}
