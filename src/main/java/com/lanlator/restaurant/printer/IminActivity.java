/*
 * Settings screen for the built-in receipt printer. It shows live printer status and lets the user
 * set copies per order, text boldness and whether orders print, and it offers feed, test-print and
 * close actions. Choices are stored in shared preferences; PrintHelper rereads PRINT_LOOP and
 * PRINT_TYPE from them at each print. Status reaches updateStatus two ways: from a broadcast
 * receiver registered in onCreate and removed in onDestroy, and from a direct query in onResume.
 * updateStatus turns the code into text on the UI thread.
 */
package com.lanlator.restaurant.printer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.imin.IminPrintHelper;
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;
import com.pixplicity.easyprefs.library.Prefs;

public class IminActivity extends BaseActivity {
    /**
     * Broadcast action the receiver filters on; the printer service sends it when the status
     * changes.
     */
    private static final String ACTION_PRITER_STATUS_CHANGE = "com.imin.printerservice.PRITER_STATUS_CHANGE";
    /**
     * Extra key that carries the integer status code in that broadcast.
     */
    private static final String ACTION_PRITER_STATUS        = "status";
    private TextView iminPrintStatus, iminFeedPaper, iminPrintText, iminPrintClose;
    private LinearLayout iminLayout;
    private TableRow rowPrintOrder;
    private Switch swtImin;
    private String[] print_loop, print_boldarr, print_bold_num;


    // Handling the received Intents for the change of printer status
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra gives -1, which matches no known code and shows the
            // unknown-status text.
            final int status = intent.getIntExtra(ACTION_PRITER_STATUS, -1);
            Log.i(IminPrintHelper.TAG, "BroadcastReceiver action= " + intent.getAction() + ", status= " + status);
            updateStatus(status);
        }
    };
    private TextView tvRowPrintBold;
    private TableRow rowPrintBold;
    private TableRow rowPrintLoop;
    private TextView txtPrintLoop;
    private int  print_loop_index = 0;
    /**
     * Status codes handled by getPrinterStatusTip; any other value, including 1 and 2, falls
     * through to the unknown text.
     */
    public static final int PRINTER_NORMAL = 0;
    // Lower power
    public static final int PRINTER_LOWER_POWER = 4;
    // Uncap
    public static final int PRINTER_UNCAP = 3;
    public static final int PRINTER_OVER_HEAT = 5;
    public static final int PRINTER_CUTTING_ERROR = 6;
    public static final int PRINTER_PAPER_OUT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imin_test_print);
        enableToolbarTitle(R.string.setting_print);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ACTION_PRITER_STATUS_CHANGE);
        // From API 33 the exported flag is passed so that broadcasts sent by other apps, such as
        // the printer service, can reach this receiver.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(mReceiver, filter2, Context.RECEIVER_EXPORTED);
        else registerReceiver(mReceiver, filter2);
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the destroyed activity's receiver would
        // stay registered.
        unregisterReceiver(mReceiver);
    }



    private void init() {
        iminPrintStatus = (TextView) findViewById(R.id.imin_print_status);
        iminLayout = (LinearLayout) findViewById(R.id.imin_layout);
        rowPrintOrder = (TableRow) findViewById(R.id.row_print_order);
        swtImin = (Switch) findViewById(R.id.swt_imin);
        rowPrintBold = (TableRow) findViewById(R.id.row_print_bold);
        tvRowPrintBold = (TextView) findViewById(R.id.tv_row_print_bold);
        rowPrintLoop = (TableRow) findViewById(R.id.row_print_loop);
        txtPrintLoop = (TextView) findViewById(R.id.txt_print_loop);
        iminFeedPaper = (TextView) findViewById(R.id.imin_feed_paper);
        iminPrintText = (TextView) findViewById(R.id.imin_print_text);
        iminPrintClose = (TextView) findViewById(R.id.imin_print_close);
        // Must run after the views above are found, because it writes into them.
        initConfig();
        iminLayout.setVisibility(View.VISIBLE);
        // Tapping the row toggles the switch, and the switch listener set in initConfig saves
        // PRINT_ORDER.
        rowPrintOrder.setOnClickListener(view -> swtImin.toggle());

        rowPrintLoop.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle(R.string.print_loop)
                    .setSingleChoiceItems(print_loop, print_loop_index, (di, i1) -> {
                        // The saved value is the list index, not a count: PrintHelper prints index
                        // + 1 copies, so index 0 gives one copy and index 2 gives three.
                        print_loop_index = i1;
                        Prefs.putInt("PRINT_LOOP", print_loop_index);
                        txtPrintLoop.setText(print_loop[print_loop_index]);
                        di.dismiss();
                    }).show();

        });
        iminFeedPaper.setOnClickListener(view -> {
            // The feed is queued first and the commit call comes after it; the callback only logs,
            // so commit failures show up only in logcat.
            IminPrintHelper.getInstance().feedPaper(100);
            PrinterHelper.getInstance().commitPrinterBuffer(new INeoPrinterCallback() {
                @Override
                public void onRunResult(boolean b) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onRunResult :" + b);
                }

                @Override
                public void onReturnString(String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onReturnString :" + s);

                }

                @Override
                public void onRaiseException(int i, String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onRaiseException i:" + i + " s:" + s);

                }

                @Override
                public void onPrintResult(int i, String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onPrintResult i:" + i + " s:" + s);

                }
            });

        });
        iminPrintText.setOnClickListener(view -> {
            String[] print_bold_num = getResources().getStringArray(R.array.array_print_bold_num);
            // The stored bold index picks an entry of the numeric array, and that number is added
            // to 26 as the font size; an entry reading 2 gives size 28.
            int bold = Integer.valueOf(print_bold_num[Prefs.getInt("Print_bold", 0)]);
            IminPrintHelper.getInstance().printText("这里是唐人街外卖商家版\nThis is LanlaTor Merchants App", bold + 26, 0);
            IminPrintHelper.getInstance().feedPaper(100);
            // A partial cut follows the feed so the sample ends as a separate slip before the
            // buffer is committed.
            PrinterHelper.getInstance().partialCut();
            PrinterHelper.getInstance().commitPrinterBuffer(new INeoPrinterCallback() {
                @Override
                public void onRunResult(boolean b) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onRunResult :" + b);
                }

                @Override
                public void onReturnString(String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onReturnString :" + s);

                }

                @Override
                public void onRaiseException(int i, String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onRaiseException i:" + i + " s:" + s);

                }

                @Override
                public void onPrintResult(int i, String s) throws RemoteException {
                    Log.i(IminPrintHelper.TAG, "commitPrinterBuffer onPrintResult i:" + i + " s:" + s);
                }
            });


        });

        // Closing turns printing off in preferences instead of changing any printer connection.
        iminPrintClose.setOnClickListener(view -> closePrinter());

        rowPrintBold.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle(R.string.print_bold)
                    .setSingleChoiceItems(print_boldarr, Prefs.getInt("Print_bold", 0), (di, i1) -> {
                        // Stored under Print_bold, the key that the test print above uses to
                        // choose the font size.
                        Prefs.putInt("Print_bold", i1);
                        tvRowPrintBold.setText(print_boldarr[i1]);
                        di.dismiss();
                    }).show();

        });
    }


    private void initConfig() {
        print_loop = getResources().getStringArray(R.array.array_print_loop);
        print_boldarr = getResources().getStringArray(R.array.array_print_bold);
        print_bold_num = getResources().getStringArray(R.array.array_print_bold_num);

        // Both stored indices must stay within their arrays' lengths, or the setText calls below
        // throw.
        print_loop_index = Prefs.getInt("PRINT_LOOP",0);

        txtPrintLoop.setText(print_loop[print_loop_index]);
        tvRowPrintBold.setText(print_boldarr[Prefs.getInt("Print_bold", 0)]);

        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it back.
        swtImin.setChecked(Prefs.getBoolean("PRINT_ORDER", true));

        swtImin.setOnCheckedChangeListener((compoundButton, b) -> Prefs.putBoolean("PRINT_ORDER", b));
    }

    private void updateStatus(final int status) {
        // isNormal is used only in the log line below.
        final boolean isNormal = (status == PRINTER_NORMAL ? true : false);
        // Posting to the UI thread lets callers on any thread update the TextView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String statusTip = getPrinterStatusTip(IminActivity.this, status);
                Log.i(IminPrintHelper.TAG, "updateStatus: "  + status + " isNormal:" + isNormal + " statusTip:" + statusTip);
                iminPrintStatus.setText(statusTip);
            }
        });
    }

    public String getPrinterStatusTip(Context context, int status) {
        if (status == PRINTER_NORMAL) {
            // The connected state returns a fixed literal, not a string resource, so it is not
            // localized.
            return "打印机已连接";
        } else if (status == PRINTER_UNCAP) {
            return getString(R.string.printer_uncap);
        } else if (status == PRINTER_LOWER_POWER) {
            return getString(R.string.printer_lower_power);
        } else if (status == PRINTER_OVER_HEAT) {
            return getString(R.string.printer_over_heat);
        } else if (status == PRINTER_CUTTING_ERROR) {
            return getString(R.string.printer_cutting_error);
        } else if (status == PRINTER_PAPER_OUT) {
            return getString(R.string.printer_paper_out);
        }
        // Any code not matched above, including the receiver's -1 default, gets the unknown text.
        return getString(R.string.printer_unknown);
    }

    private void closePrinter() {
        // PRINT_TYPE -1 makes PrintHelper.print return without printing.
        Prefs.putInt("PRINT_TYPE", -1);
        Prefs.putBoolean("IS_PRINT", false);
        Prefs.putBoolean("PRINT_ORDER", false);
        finishAfterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the PrintHelper singleton so the next getInstance builds it again from current
        // preferences.
        PrintHelper.release();
        // Queries the status once on each resume, because the broadcast only reports later
        // changes.
        updateStatus(PrinterHelper.getInstance().getPrinterStatus());
    }

}
