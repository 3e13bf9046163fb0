/*
 * Shows the splash logo and background, then routes the user after a fixed delay. onCreate posts
 * message 0 with a 2-second delay. Its handler shows the progress bar and runs login: with no
 * saved user id it opens LoginActivity and finishes at once. Otherwise it tries auto-login when
 * online and opens MainActivity or LoginActivity, then posts message 1 to finish after 500 ms.
 * onDestroy removes pending messages so a delayed login or finish cannot run after the activity is
 * gone.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jpush.android.ups.ICallbackResult;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.MainActivity;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeLogin;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

public class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    /**
     * Message 0 starts routing and message 1 closes the splash; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    login();
                    break;
                case 1:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Restores the saved debugBranches value into Config, defaulting to "ac".
        Config.debugBranches = Prefs.getString("debugBranches", "ac");
        progressBar = findViewById(R.id.welcome_progress);
        initView();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback ignores its response and reads both image URLs from prefs, so it shows
        // whatever values are stored there.
        App.getInstance().getGlobalViewModel().getLogo(new ICallbackResult<String>() {
            @Override
            public void onResult(String response) {
                String logoUrl = Prefs.getString("SPLASH_LOGO", "");
                String logoBgUrl = Prefs.getString("SPLASH_LOGO_BG", "");
                loadLogo(logoUrl);
                loadLogoBg(logoBgUrl);
            }
        });

    }

    private void loadLogoBg(String url) {
        ImageView bj = findViewById(R.id.iv_bg);
        // Loads through the application context, and falls back to the bundled splash drawables
        // when the URL is empty or fails.
        Glide.with(App.getInstance()).load(url).error(R.drawable.splash_bg).into(bj);
    }
    private void loadLogo(String url) {
        ImageView bj = findViewById(R.id.iv);
        Glide.with(App.getInstance()).load(url).error(R.drawable.splash).into(bj);
    }
    private void initView() {
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 登录
     */
    private void login() {
        // A missing or empty USER_USERID counts as first launch.
        if (TextUtils.isEmpty(Prefs.getString("USER_USERID", ""))) {//首次进入应用跳转到登录界面
            VbeUtil.startActivity(SplashActivity.this, LoginActivity.class);
            finish();
        } else {
            if (NetUtil.isConnected()) {
                new VbeLogin(new VbeLogin.OnLoginListener() {
                    @Override
                    public void onSuccess() {
                        // Runs VbeLogin.setRMB before opening the main screen; the splash stays
                        // for 500 ms and then finishes through message 1.
                        VbeLogin.setRMB(SplashActivity.this);
                        VbeUtil.startActivity(SplashActivity.this, MainActivity.class);
                        mHandler.sendEmptyMessageDelayed(1, 500);
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed auto-login or no network both fall back to the login screen,
                        // using the same delayed finish.
                        showToast(getString(R.string.login_failed));
                        VbeUtil.startActivity(SplashActivity.this, LoginActivity.class);
                        mHandler.sendEmptyMessageDelayed(1, 500);
                    }
                }).autoLogin();
            } else {
                showToast(R.string.tips_net_disconnect);
                VbeUtil.startActivity(SplashActivity.this, LoginActivity.class);
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

}
