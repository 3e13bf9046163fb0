/*
 * Shows the settings screen for a receipt printer reached over the network, driven by shared
 * preference keys. onCreate checks the stored NET_PRINT_IP; with none it hands off to
 * NetworkPrintConfigActivity, otherwise init wires the views and initConfig loads the choice
 * arrays and saved selections. The test-print button connects on a background thread, prints a
 * test ticket from the success callback and then disconnects. The close button clears the printer
 * preferences, so the next visit starts at the configuration screen again.
 */
package com.lanlator.restaurant.printer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;
import com.lanlator.restaurant.printer.imin.IminPrintHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

public class NetworkPrintActivity extends BaseActivity {

    private LinearLayout iminLayout;
    private TableRow rowPrintOrder, rowPrintBold, rowPrintLoop;
    private TextView iminPrintStatus, iminFeedPaper, iminPrintClose, iminPrintText, tvRowPrintBold, txtPrintLoop;
    private Switch swtImin;
    private final static String ACTION_PRITER_STATUS_CHANGE = "com.imin.printerservice.PRITER_STATUS_CHANGE";
    private static final String ACTION_PRITER_STATUS = "status";
    /**
     * Status codes that getPrinterStatusTip maps to messages; codes 1 and 2, and any other
     * unlisted value, fall through to the unknown-printer message.
     */
    public static final int PRINTER_NORMAL = 0, PRINTER_UNCAP = 3, PRINTER_LOWER_POWER = 4
            , PRINTER_OVER_HEAT = 5, PRINTER_CUTTING_ERROR = 6, PRINTER_PAPER_OUT = 7;
    /**
     * Option labels loaded from string-array resources; print_loop_index is a position in
     * print_loop and is kept in step with the PRINT_LOOP preference.
     */
    private String[] print_loop, print_boldarr, print_bold_num;
    private int print_loop_index = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted work runs there;
     * onDestroy drops anything still queued.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_test_print);
        enableToolbarTitle(R.string.setting_print);

        // An empty or missing address means no printer is configured, so the user is sent to the
        // configuration screen and this one closes without ever calling init.
        if (TextUtils.isEmpty(Prefs.getString("NET_PRINT_IP", ""))) {
            VbeUtil.startActivity(this, NetworkPrintConfigActivity.class);
            finish();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, so nothing
            // posted runs against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void init() {
        iminPrintStatus = findViewById(R.id.imin_print_status);
        // Starts with the same text getPrinterStatusTip returns for PRINTER_NORMAL, without asking
        // the printer first.
        iminPrintStatus.setText("打印机已连接");
        iminLayout = findViewById(R.id.imin_layout);
        rowPrintOrder = findViewById(R.id.row_print_order);
        swtImin = findViewById(R.id.swt_imin);
        rowPrintBold = findViewById(R.id.row_print_bold);
        tvRowPrintBold = findViewById(R.id.tv_row_print_bold);
        rowPrintLoop = findViewById(R.id.row_print_loop);
        txtPrintLoop = findViewById(R.id.txt_print_loop);
        iminFeedPaper = findViewById(R.id.imin_feed_paper);
        iminFeedPaper.setVisibility(View.GONE);
        iminPrintText = findViewById(R.id.imin_print_text);
        iminPrintClose = findViewById(R.id.imin_print_close);
        TextView txtDevice = findViewById(R.id.device);
        txtDevice.setText(Prefs.getString("NET_PRINT_IP", ""));

        // Must run after the findViewById calls above, because it writes into txtPrintLoop,
        // tvRowPrintBold and swtImin.
        initConfig();

        iminLayout.setVisibility(View.VISIBLE);
        // Tapping anywhere on the row flips the switch, which fires the listener set in initConfig
        // and saves PRINT_ORDER.
        rowPrintOrder.setOnClickListener((view) -> swtImin.toggle());
        // The dialog preselects print_loop_index; picking entry 2, for example, stores 2 in
        // PRINT_LOOP, keeps it in the field and shows print_loop[2].
        rowPrintLoop.setOnClickListener((view) -> new AlertDialog.Builder(this).setTitle(R.string.print_loop)
                .setSingleChoiceItems(print_loop, print_loop_index, (di, index2) -> {
                    print_loop_index = index2;
                    Prefs.putInt("PRINT_LOOP", index2);
                    txtPrintLoop.setText(print_loop[print_loop_index]);
                    di.dismiss();
                }).show());

        iminFeedPaper.setOnClickListener(v -> {
        });

        iminPrintText.setOnClickListener((view) -> {
            // Runs the connect-and-print sequence on a new thread so the click handler returns at
            // once.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Log.i("TAG", "iminPrintText.setOnClickListener");
                    // The address is read from preferences at click time, not from the device
                    // TextView.
                    String devAddr = Prefs.getString("NET_PRINT_IP", "");
                    // 连接并打印
                    final DevConnFeature feature = new DevConnFeature();
                    feature.setFeatrue(devAddr);
                    feature.setType(AutoConnController.ConnType.TYPE_NETWORK.getType());
                    WtPrinterSdk.getDefault().connectDevice(AutoConnController.ConnType.TYPE_NETWORK,
                            feature, new ConnectCallback() {
                                @Override
                                public void onConnSuccess() {
                                    android.util.Log.e("TAG", "onConnSuccess ");
                                    // Builds a fresh feature with the same type and address for
                                    // the print call instead of reusing the outer one.
                                    String devAddr = Prefs.getString("NET_PRINT_IP", "");
                                    final DevConnFeature feature = new DevConnFeature();
                                    feature.setType(AutoConnController.ConnType.TYPE_NETWORK.getType());
                                    feature.setFeatrue(devAddr);
                                    WtPrinterSdk.getDefault().print(feature, TestTicketParam.make());
                                    // Disconnects by network type right after print is called, so
                                    // each test print opens its own connection.
                                    WtPrinterSdk.getDefault().onDisConnect(AutoConnController.ConnType.TYPE_NETWORK.getType());
                                }

                                @Override
                                public void onConnError(int errCode, String errStr) {
                                    android.util.Log.e("TAG", "onConnError " + errCode + " " + errStr);
                                    Toast.show(errStr + " ");
                                }
                            });
                }
            }.start();
        });
        iminPrintClose.setOnClickListener((view) -> closePrinter());
        rowPrintBold.setOnClickListener((view) -> new AlertDialog.Builder(this).setTitle(R.string.print_bold)
                .setSingleChoiceItems(print_boldarr, Prefs.getInt("Print_bold", 0), (di, index3) -> {
                    Prefs.putInt("Print_bold", index3);
                    tvRowPrintBold.setText(print_boldarr[index3]);
                    di.dismiss();
                }).show());
    }

    private void initConfig() {
        print_loop = getResources().getStringArray(R.array.array_print_loop);
        print_boldarr = getResources().getStringArray(R.array.array_print_bold);
        print_bold_num = getResources().getStringArray(R.array.array_print_bold_num);

        // Stored indices are used directly as array positions, so they must stay within the sizes
        // of array_print_loop and array_print_bold.
        print_loop_index = Prefs.getInt("PRINT_LOOP", 0);
        txtPrintLoop.setText(print_loop[print_loop_index]);

        int i = Prefs.getInt("Print_bold", 0);
        tvRowPrintBold.setText(print_boldarr[i]);

        // PRINT_ORDER defaults to true when never set; setChecked runs before the listener is
        // attached, so loading the value does not write it back.
        boolean isOrder = Prefs.getBoolean("PRINT_ORDER", true);
        swtImin.setChecked(isOrder);
        swtImin.setOnCheckedChangeListener((arg0, arg1) -> {
            android.util.Log.e("TAG", "swtImin " + arg1);
            Prefs.putBoolean("PRINT_ORDER", arg1);
        });
    }

    private void updateStatus(int status) {
        boolean normal = status == 0;
        // Posts to the UI thread so this can be called from any thread, since views may only be
        // changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String statusTip = getPrinterStatusTip(NetworkPrintActivity.this, status);
                Log.i(IminPrintHelper.TAG, "updateStatus: " + status + " isNormal:" + normal + " " + "statusTip:" + statusTip);
                iminPrintStatus.setText(statusTip);
            }
        });
    }


    /**
     * Maps a status code to display text by comparing it against the constants in turn; for
     * example, 7 returns printer_paper_out and 2 returns printer_unknown.
     */
    public String getPrinterStatusTip(Context context, int status) {
        String tip;
        if (status == PRINTER_NORMAL) {
            tip = "打印机已连接";
        } else if (status == PRINTER_UNCAP) {
            tip = getString(R.string.printer_uncap);
        } else if (status == PRINTER_LOWER_POWER) {
            tip = getString(R.string.printer_lower_power);
        } else if (status == PRINTER_OVER_HEAT) {
            tip = getString(R.string.printer_over_heat);
        } else if (status == PRINTER_CUTTING_ERROR) {
            tip = getString(R.string.printer_cutting_error);
        } else if (status == PRINTER_PAPER_OUT) {
            tip = getString(R.string.printer_paper_out);
        } else {
            tip = getString(R.string.printer_unknown);
        }
        return tip;
    }

    private void closePrinter() {
        // Resets the printer preferences: PRINT_TYPE to -1, IS_PRINT and PRINT_ORDER to false, and
        // an empty address, which makes onCreate redirect to NetworkPrintConfigActivity next time.
        Prefs.putInt("PRINT_TYPE", -1);
        Prefs.putBoolean("IS_PRINT", false);
        Prefs.putBoolean("PRINT_ORDER", false);
        Prefs.putString("NET_PRINT_IP", "");
        // finishAfterTransition closes the screen, running any exit shared-element transition
        // first.
        this.finishAfterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
