/*
 * Collects the printer's network address, lets the user send a test ticket to it, and saves it as
 * the active printer. init prefills the field from NET_PRINT_IP; the save button validates the
 * input, writes the preferences that NetworkPrintActivity checks in onCreate, then opens that
 * screen and finishes. The test button connects and prints on a background thread without saving
 * anything.
 */
package com.lanlator.restaurant.printer;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

public class NetworkPrintConfigActivity extends BaseActivity {

    /**
     * A Handler bound to the main thread; onDestroy clears anything queued on it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_config_print);
        enableToolbarTitle(R.string.setting_print);
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
    private void init() {
        EditText txtIp = findViewById(R.id.txt_ip);
        String ip = Prefs.getString("NET_PRINT_IP", "");
        // Prefills only when an address is already saved, so a first-time setup shows the empty
        // field.
        if (!TextUtils.isEmpty(ip)) {
            txtIp.setText(ip);
        }

        findViewById(R.id.imin_print_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = txtIp.getText().toString();
                // checkIp rejects only empty text, so any non-empty string passes and is stored as
                // typed.
                if (!checkIp(value)) {
                    showToast("Input IP");
                    return;
                }
                // Storing a non-empty address here is what lets NetworkPrintActivity.onCreate go
                // on to init instead of redirecting back; PRINT_TYPE 2 set here is reset to -1 by
                // closePrinter.
                Prefs.putString("NET_PRINT_IP", value);
                Prefs.putBoolean("IS_PRINT", true);
                Prefs.putInt("PRINT_TYPE", 2);

                VbeUtil.startActivity(NetworkPrintConfigActivity.this , NetworkPrintActivity.class);
                // Finishing keeps this screen out of the back stack, so pressing back from
                // NetworkPrintActivity does not return here.
                finish();
            }
        });
        findViewById(R.id.imin_print_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the text as currently typed, even if unsaved, so an address can be tested
                // before it is committed.
                String ipTxt = txtIp.getText().toString();
                if (!checkIp(ipTxt)) {
                    showToast("Input IP");
                    return;
                }
                // Connecting and printing run on a new thread so the click returns immediately.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // 连接并打印

                        final DevConnFeature feature = new DevConnFeature();
                        feature.setFeatrue(ipTxt);
                        feature.setType(AutoConnController.ConnType.TYPE_NETWORK.getType());

                        WtPrinterSdk.getDefault().connectDevice(AutoConnController.ConnType.TYPE_NETWORK,
                                feature, new ConnectCallback() {
                                    @Override
                                    public void onConnSuccess() {
                                        // Prints with the feature captured from the enclosing
                                        // scope, then disconnects by network type so the
                                        // connection is not held after the test.
                                        WtPrinterSdk.getDefault().print(feature, TestTicketParam.make());
                                        WtPrinterSdk.getDefault().onDisConnect(AutoConnController.ConnType.TYPE_NETWORK.getType());

                                    }

                                    @Override
                                    public void onConnError(int errCode, String errStr) {
                                        Log.e("TAG", "onConnError " + errCode + " " + errStr);
                                        Toast.show(errStr + " ");
                                    }
                                });

                    }
                }.start();
            }
        });
    }

    private boolean checkIp(String ip) {
        // TextUtils.isEmpty is true for null or zero length, so this accepts any string of at
        // least one character, including only spaces.
        return !TextUtils.isEmpty(ip);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
