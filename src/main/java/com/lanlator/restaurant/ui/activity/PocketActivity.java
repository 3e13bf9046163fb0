/*
 * Shows the wallet screen: onCreate sets the wallet layout and toolbar title and then runs
 * initView, and getPacketInfo holds a GET request for the logged-in user's wallet details that
 * reports a server error or a lost connection by toast.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;

/**
 * 钱包
 */
public class PocketActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        enableToolbarTitle(R.string.activity_wallet);
        initView();
    }

    private void initView() {

    }

    /**
     * 获取钱包信息
     * 参数：userId 用户id，accessToken token
     */
    private void getPacketInfo() {
        // The request is sent only while NetUtil reports a connection; otherwise the disconnect
        // tip is shown and nothing is fetched.
        if (NetUtil.isConnected()) {
            // User id, access token and login referer come from Prefs, each defaulting to an empty
            // string when not stored; the tag ties the request to this activity so OkGo can cancel
            // it by that tag.
            OkGo.<String>get(Config.URL_REST() + "wallet/restaurantuser/detail")
                    .tag(this)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .params("accessToken", Prefs.getString("USER_ACCESSTOKEN", ""))
                    .params("source", "app")
                    .headers("Referer", Prefs.getString("USER_APPLOGINREFERER", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                Gson gson = new Gson();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            showToast("服务器异常");
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);
        }
    }

}
