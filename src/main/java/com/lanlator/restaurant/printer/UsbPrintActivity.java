/*
 * Sets up and tests a USB receipt printer that was already chosen and saved in preferences; when
 * no device key is stored it opens UsbPrintConfigActivity and closes itself. Once a device is
 * stored, the screen fills its rows from saved preferences (loop choice, bold level, order
 * printing) and writes each change straight back. A test print runs on a new thread: it lists USB
 * devices through WtPrinterSdk, picks the one whose feature key equals the stored USB_PRINT_INFO,
 * connects, prints a test ticket and disconnects. Closing wipes the saved printer settings and
 * leaves the screen, and numeric printer status codes can be turned into on-screen messages.
 */
package com.lanlator.restaurant.printer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Toast;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnFeatureCache;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;
import com.lanlator.restaurant.printer.imin.IminPrintHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.util.List;

public class UsbPrintActivity extends BaseActivity {

    private static final String ACTION_PRITER_STATUS_CHANGE = "com.imin.printerservice.PRITER_STATUS_CHANGE";
    private static final String ACTION_PRITER_STATUS = "status";
    private TextView iminPrintStatus;
    private TextView iminFeedPaper, iminPrintText, iminPrintClose;
    private LinearLayout iminLayout;
    private TableRow rowPrintOrder;
    private Switch swtImin;
    /**
     * Labels from array_print_loop; the chosen position is kept in print_loop_index and saved
     * under PRINT_LOOP.
     */
    private String[] print_loop;
    private TextView txtPrintLoop;
    private TableRow rowPrintLoop;
    /**
     * Labels from array_print_bold, indexed by the int saved under Print_bold.
     */
    private String[] print_boldarr;
    private String[] print_bold_num;
    private TableRow rowPrintBold;
    private TextView tvRowPrintBold;
    /**
     *  0    正常
     *  3    打印机未放盖
     *  4    打印机电压太低
     *  5    打印机开路、比如打印头温度过高
     *  6    切刀异常
     *  7    纸将尽
     */
    public static final int PRINTER_NORMAL = 0;
    public static final int PRINTER_UNCAP = 3;
    public static final int PRINTER_LOWER_POWER = 4;
    public static final int PRINTER_OVER_HEAT = 5;
    public static final int PRINTER_CUTTING_ERROR = 6;
    public static final int PRINTER_PAPER_OUT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty USB_PRINT_INFO means no device has been picked yet, so the config screen is
        // opened instead and return keeps init from wiring views on an activity that is finishing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_test_print);
        enableToolbarTitle(R.string.setting_print);
        String key = Prefs.getString("USB_PRINT_INFO", "");
        if (TextUtils.isEmpty(key)) {
            VbeUtil.startActivity(this, UsbPrintConfigActivity.class);
            finish();
            return;
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        iminPrintStatus = findViewById(R.id.imin_print_status);
        // The status line starts as a fixed connected label; only updateStatus replaces it.
        iminPrintStatus.setText(getString(R.string.title_connected_to));
        iminLayout = findViewById(R.id.imin_layout);
        rowPrintOrder = findViewById(R.id.row_print_order);
        swtImin = findViewById(R.id.swt_imin);

        rowPrintBold = findViewById(R.id.row_print_bold);
        tvRowPrintBold = findViewById(R.id.tv_row_print_bold);

        rowPrintLoop = findViewById(R.id.row_print_loop);
        txtPrintLoop = findViewById(R.id.txt_print_loop);

        iminFeedPaper = findViewById(R.id.imin_feed_paper);
        // The feed-paper button is hidden and its click handler below does nothing.
        iminFeedPaper.setVisibility(View.GONE);
        iminPrintText = findViewById(R.id.imin_print_text);
        iminPrintClose = findViewById(R.id.imin_print_close);
        // initConfig must run after the views above are found, since it writes into txtPrintLoop,
        // tvRowPrintBold and swtImin, and before the dialogs below, which read the arrays it
        // loads.
        initConfig();
        iminLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.device)).setText(Prefs.getString("USB_PRINT_INFO_DISPLAY", ""));
        // Toggling the switch fires the listener set in initConfig, so a row tap also saves
        // PRINT_ORDER.
        rowPrintOrder.setOnClickListener(v -> swtImin.toggle());
        rowPrintLoop.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.print_loop)
                    .setSingleChoiceItems(print_loop, print_loop_index, (DialogInterface.OnClickListener) (dialog, index) -> {
                        print_loop_index = index;
                        Prefs.putInt("PRINT_LOOP", index);
                        txtPrintLoop.setText(print_loop[print_loop_index]);
                        dialog.dismiss();
                    })
                    .show();
        });
        iminFeedPaper.setOnClickListener(v -> {

        });
        iminPrintText.setOnClickListener(v -> {
            // Device search, connect and print are started on a new thread rather than the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    WtPrinterSdk.getDefault().findDevice(com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnType.TYPE_USB, new OnFindDeviceResult<UsbDevice>() {

                        @Override
                        public void onResult(List<UsbDevice> devices) {
                            if (devices == null || devices.isEmpty()) {
                                Toast.show(App.getInstance().getString(R.string.ttf_printer_not_connected));

                            } else {
                                // With no stored key nothing happens at all, not even a toast.
                                String result = Prefs.getString("USB_PRINT_INFO", "");
                                if (!TextUtils.isEmpty(result)) {
                                    UsbDevice selectDevice = null;
                                    // The loop does not break, so if several attached devices
                                    // share the stored key the last one wins.
                                    for (int i = 0; i < devices.size(); i++) {
                                        UsbDevice device = devices.get(i);
                                        String key = ConnFeatureCache.getUsbDeviceFeature(device);
                                        if (key.equals(result)) {
                                            selectDevice = device;
                                        }

                                    }

                                    if (selectDevice != null) {
                                        DevConnFeature devConnFeature = ConnFeatureCache.makeUsbFeature(ConnFeatureCache.getUsbDeviceFeature(selectDevice), selectDevice);
                                        WtPrinterSdk.getDefault().connectDevice(AutoConnController.ConnType.TYPE_USB_TICKET, devConnFeature, new ConnectCallback() {
                                            @Override
                                            public void onConnSuccess() {
                                                Log.e("TAG", "onConnSuccess ");
                                                // The ticket is sent while the connection is open
                                                // and the USB ticket connection is dropped right
                                                // after, so each test print connects afresh.
                                                WtPrinterSdk.getDefault().print(devConnFeature, TestTicketParam.make());
                                                WtPrinterSdk.getDefault().onDisConnect(AutoConnController.ConnType.TYPE_USB_TICKET.getType());


                                            }

                                            @Override
                                            public void onConnError(int errorCode, String msg) {
                                                // Any connection error, whatever its code, shows the
                                                // same not-connected message.
                                                Log.e("TAG", "onConnError " + errorCode + " " + msg);
                                                Toast.show(getString(R.string.ttf_printer_not_connected));
                                            }
                                        });
                                    } else {
                                        Log.e("TAG", "onConnError selectDevice = null");
                                        Toast.show(getString(R.string.ttf_printer_not_connected));
                                    }

                                }
                            }
                        }
                    });
                    // This Thread was built without a Runnable, so super.run() does nothing extra.
                    super.run();
                }
            }.start();


        });
        iminPrintClose.setOnClickListener(v -> {
            closePrinter();
        });

        rowPrintBold.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.print_bold)
                .setSingleChoiceItems(print_boldarr, Prefs.getInt("Print_bold", 0), (dialog, which) -> {
                    Prefs.putInt("Print_bold", which);
                    tvRowPrintBold.setText(print_boldarr[which]);
                    dialog.dismiss();
                })
                .show());
    }

    private void initConfig() {
        // The string arrays are loaded before the saved indexes are used; a stored PRINT_LOOP or
        // Print_bold beyond an array's length would throw here.
        print_loop = getResources().getStringArray(R.array.array_print_loop);
        print_boldarr = getResources().getStringArray(R.array.array_print_bold);
        print_bold_num = getResources().getStringArray(R.array.array_print_bold_num);
        print_loop_index = Prefs.getInt("PRINT_LOOP", 0);
        txtPrintLoop.setText(print_loop[print_loop_index]);
        tvRowPrintBold.setText(print_boldarr[Prefs.getInt("Print_bold", 0)]);
        // Order printing counts as on when PRINT_ORDER was never saved.
        swtImin.setChecked(Prefs.getBoolean("PRINT_ORDER", true));
        // The listener is attached after setChecked so restoring the saved state does not write it
        // back.
        swtImin.setOnCheckedChangeListener((buttonView, isChecked) -> Prefs.putBoolean("PRINT_ORDER", isChecked));
    }

    /**
     * Defaults to 0 but is replaced in initConfig with the saved PRINT_LOOP value before any
     * dialog can read it.
     */
    private int print_loop_index = 0;

    /**
     * May be called off the UI thread; the text change is posted with runOnUiThread, and isNormal
     * is only logged.
     */
    private void updateStatus(final int value) {

        final boolean isNormal = (value == 0);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String statusTip = getPrinterStatusTip(UsbPrintActivity.this, value);
                Log.i(IminPrintHelper.TAG, "updateStatus: " + value + " isNormal:" + isNormal + " statusTip:" + statusTip);
                iminPrintStatus.setText(statusTip);
            }
        });
    }

    /**
     * Maps a status code to a message: 0 gives a fixed connected text, 3 to 7 give their string
     * resources, and every other code, e.g. 1 or 8, gives printer_unknown.
     */
    public String getPrinterStatusTip(Context context, int value) {
        String status = "";
        if (value == PRINTER_NORMAL) {
            status = "打印机已连接";
        } else if (value == PRINTER_UNCAP) {
            status = getString(R.string.printer_uncap);
        } else if (value == PRINTER_LOWER_POWER) {
            status = getString(R.string.printer_lower_power);
        } else if (value == PRINTER_OVER_HEAT) {
            status = getString(R.string.printer_over_heat);
        } else if (value == PRINTER_CUTTING_ERROR) {
            status = getString(R.string.printer_cutting_error);
        } else if (value == PRINTER_PAPER_OUT) {
            status = getString(R.string.printer_paper_out);

        } else {
            status = getString(R.string.printer_unknown);

        }
        return status;
    }

    /**
     * Undoes what UsbPrintConfigActivity saved: PRINT_TYPE -1, IS_PRINT and PRINT_ORDER off, and
     * an empty USB_PRINT_INFO, so the next visit to this screen redirects to the config screen.
     */
    private void closePrinter() {
        Prefs.putInt("PRINT_TYPE", -1);
        Prefs.putBoolean("IS_PRINT", false);
        Prefs.putBoolean("PRINT_ORDER", false);
        Prefs.putString("USB_PRINT_INFO", "");
        Prefs.putString("USB_PRINT_INFO_DISPLAY", "");
        finishAfterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
