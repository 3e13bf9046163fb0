/*
 * Settings screen for a built-in Sunmi printer. It shows the connection state read from
 * SunmiPrintHelper's sunmiPrinter field and saves the loop, bold and auto-print choices through
 * Prefs. Its buttons send sample receipts and raw byte streams, or open the barcode, QR and
 * printer-info screens. While the helper reports it is still checking, a Handler message restarts
 * the printer service after two seconds and runs init() again. This repeats until the state
 * changes. onDestroy drops any pending message so this polling stops with the screen.
 */
package com.lanlator.restaurant.printer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.lanlator.restaurant.printer.zijiang.BytesUtil;
import com.lanlator.restaurant.printer.zijiang.ESCUtil;
import com.lanlator.restaurant.sunmi.BarCodeActivity;
import com.lanlator.restaurant.sunmi.PrinterInfoActivity;
import com.lanlator.restaurant.sunmi.QrActivity;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.io.UnsupportedEncodingException;

public class SunMiActivity extends BaseActivity implements View.OnClickListener {

    private TableRow rowPrintBold, rowPrintLoop, rowPrintOrder;
    /**
     * Position in print_loop, saved under "PRINT_LOOP" with default 0; the same value preselects
     * the loop dialog and picks the label text.
     */
    private int print_loop_index = 0;
    private TextView tvRowPrintBold, txtPrintLoop,sunmiStatus;
    private LinearLayout sunmiLayout;
    private Switch swtSunmi;
    private TextView sunmiInspect, sunmiTest, sunmiBaidu, sunmiMeituan, sunmiEleme, sunmiKoubei, sunmiPhoto;
    private TextView sunmiBarcode, sunmiQrcode, sunmiInfo;
    private Button sunmiClose;
    /**
     * Filled from string-array resources in init(); the indexes saved in Prefs are used directly
     * as positions in these arrays, so they must stay within the array lengths.
     */
    private String[] print_boldarr, print_loop, print_bold_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunmi);
        enableToolbarTitle(R.string.setting_print);
        init();
    }

    private void init() {
        sunmiStatus = (TextView) findViewById(R.id.sunmi_status);
        sunmiLayout = (LinearLayout) findViewById(R.id.sunmi_layout);
        rowPrintOrder = (TableRow) findViewById(R.id.row_print_order);
        swtSunmi = (Switch) findViewById(R.id.swt_sunmi);
        rowPrintBold = (TableRow) findViewById(R.id.row_print_bold);
        tvRowPrintBold = (TextView) findViewById(R.id.tv_row_print_bold);
        rowPrintLoop = (TableRow) findViewById(R.id.row_print_loop);
        // The lambda reads txtPrintLoop and print_loop only when tapped, after init() has assigned
        // both further down.
        rowPrintLoop.setOnClickListener((v) -> {
            new AlertDialog.Builder(SunMiActivity.this)
                .setTitle(R.string.print_loop)
                .setSingleChoiceItems(print_loop, print_loop_index, (dialog, which) -> {
                    // Saving the chosen position at once means the next dialog opens on it; e.g.
                    // choosing the third entry stores 2.
                    print_loop_index = which;
                    Prefs.putInt("PRINT_LOOP", print_loop_index);
                    txtPrintLoop.setText(print_loop[print_loop_index]);
                    dialog.dismiss();
                }).show();
        });
        txtPrintLoop = (TextView) findViewById(R.id.txt_print_loop);
        sunmiInspect = (TextView) findViewById(R.id.sunmi_inspect);
        sunmiTest = (TextView) findViewById(R.id.sunmi_test);
        sunmiBaidu = (TextView) findViewById(R.id.sunmi_baidu);
        sunmiMeituan = (TextView) findViewById(R.id.sunmi_meituan);
        sunmiEleme = (TextView) findViewById(R.id.sunmi_eleme);
        sunmiKoubei = (TextView) findViewById(R.id.sunmi_koubei);
        sunmiPhoto = (TextView) findViewById(R.id.sunmi_photo);
        sunmiBarcode = (TextView) findViewById(R.id.sunmi_barcode);
        sunmiQrcode = (TextView) findViewById(R.id.sunmi_qrcode);
        sunmiInfo = (TextView) findViewById(R.id.sunmi_info);
        sunmiClose = (Button) findViewById(R.id.sunmi_close);

        rowPrintOrder.setOnClickListener(this);
        sunmiClose.setOnClickListener(this);
        sunmiTest.setOnClickListener(this);
        sunmiInspect.setOnClickListener(this);
        sunmiBaidu.setOnClickListener(this);
        sunmiMeituan.setOnClickListener(this);
        sunmiEleme.setOnClickListener(this);
        sunmiKoubei.setOnClickListener(this);
        sunmiPhoto.setOnClickListener(this);
        sunmiBarcode.setOnClickListener(this);
        sunmiQrcode.setOnClickListener(this);
        sunmiInfo.setOnClickListener(this);
        rowPrintBold.setOnClickListener(this);
        print_loop = getResources().getStringArray(R.array.array_print_loop);
        print_boldarr = getResources().getStringArray(R.array.array_print_bold);
        print_bold_num = getResources().getStringArray(R.array.array_print_bold_num);
        print_loop_index = Prefs.getInt("PRINT_LOOP", 0);
        // With nothing stored the default 0 shows the first loop entry.
        txtPrintLoop.setText(print_loop[print_loop_index]);

        // Exactly one branch runs for the helper's current state; only the found state reveals
        // sunmiLayout and loads the saved settings into the controls.
        if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.NoSunmiPrinter) {
            sunmiStatus.setText("无打印机");
        } else if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.CheckSunmiPrinter) {
            //检查打印机中
            sunmiStatus.setText("打印机连接中...");
            // Message 1 makes mHandler re-init the service and rerun init(), so the check repeats
            // every two seconds while the state stays CheckSunmiPrinter.
            mHandler.sendEmptyMessageDelayed(1,2000);
        } else if (SunmiPrintHelper.getInstance().sunmiPrinter == SunmiPrintHelper.FoundSunmiPrinter) {
            //找到打印机
            sunmiStatus.setText("打印机已连接");
            sunmiLayout.setVisibility(View.VISIBLE);
            initPrint();
        } else {
            sunmiStatus.setText("打印机初始化中...");
            SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        }
        // On the first pass initPrint() runs before this listener is attached, so restoring the
        // saved switch state does not write it back; later passes from mHandler replace an already
        // attached listener.
        swtSunmi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                Prefs.putBoolean("PRINT_ORDER", isChecked);
            }
        });
    }

    /**
     * Only what == 1 is handled; it is posted from init() and cleared in onDestroy.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                SunmiPrintHelper.getInstance().initSunmiPrinterService(SunMiActivity.this);
                init();
            }
            super.handleMessage(msg);
        }
    };
    
    private void initPrint() {
        // With no stored value auto-printing of orders is shown as enabled.
        swtSunmi.setChecked(Prefs.getBoolean("PRINT_ORDER", true));
        // The "Print_bold" key differs in case from the other keys and must match the dialog in
        // onClick exactly.
        tvRowPrintBold.setText(print_boldarr[Prefs.getInt("Print_bold", 0)]);
    }

    @Override
    public void onClick(View v) {
        if (v == rowPrintOrder) {
            // Toggling fires the switch listener, which stores the new PRINT_ORDER value.
            swtSunmi.toggle();
        } else if (v == rowPrintLoop) {
        } else if (v == sunmiClose) {
            // Closing turns printing off by resetting the print type to -1 and clearing both print
            // flags before leaving the screen.
            Prefs.putInt("PRINT_TYPE", -1);
            Prefs.putBoolean("IS_PRINT", false);
            Prefs.putBoolean("PRINT_ORDER", false);
            finish();
        } else if (v == sunmiTest) {
            SunmiPrintHelper.getInstance().printExample(SunMiActivity.this);
        } else if (v == sunmiInspect) {
            onInspect();
        } else if (v == sunmiBaidu) {
            // Each of these buttons sends a ready-made byte sequence from BytesUtil straight to
            // the printer without building any text here.
            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.getBaiduTestBytes());
        } else if (v == sunmiMeituan) {
            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.getMeituanBill());
        } else if (v == sunmiEleme) {
            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.getErlmoData());
        } else if (v == sunmiKoubei) {
            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.getKoubeiData());
        } else if (v == sunmiPhoto) {
            // Prints the launcher icon as a bitmap through the helper, passing mode 1.
            SunmiPrintHelper.getInstance().printBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 1);
        } else if (v == sunmiBarcode) {
            VbeUtil.startActivity(SunMiActivity.this, BarCodeActivity.class);
        } else if (v == sunmiQrcode) {
            VbeUtil.startActivity(SunMiActivity.this, QrActivity.class);
        } else if (v == sunmiInfo) {
            VbeUtil.startActivity(SunMiActivity.this, PrinterInfoActivity.class);
        } else if (v == rowPrintBold) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.print_bold);
            builder.setSingleChoiceItems(print_boldarr, Prefs.getInt("Print_bold", 0), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stored position is what initPrint() and the next dialog read back as the
                    // selected bold option.
                    Prefs.putInt("Print_bold", which);
                    tvRowPrintBold.setText(print_boldarr[which]);
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Builds one byte buffer and sends it in a single call. The buffer holds the custom data, the
     * launcher logo encoded with four printBitmap modes and four selectBitmap modes, word data, an
     * ASCII table and a row of box-drawing characters. Each byteMerger call appends to the buffer
     * built so far.
     */
    public void onInspect() {
        byte[] customData = BytesUtil.customData();
        Bitmap customLogo = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        customData = BytesUtil.byteMerger(customData, ESCUtil.printBitmap(customLogo, 0));
        customData = BytesUtil.byteMerger(customData, ESCUtil.printBitmap(customLogo, 1));
        customData = BytesUtil.byteMerger(customData, ESCUtil.printBitmap(customLogo, 2));
        customData = BytesUtil.byteMerger(customData, ESCUtil.printBitmap(customLogo, 3));
        customData = BytesUtil.byteMerger(customData, ESCUtil.selectBitmap(customLogo, 0));
        customData = BytesUtil.byteMerger(customData, ESCUtil.selectBitmap(customLogo, 1));
        customData = BytesUtil.byteMerger(customData, ESCUtil.selectBitmap(customLogo, 32));
        customData = BytesUtil.byteMerger(customData, ESCUtil.selectBitmap(customLogo, 33));
        customData = BytesUtil.byteMerger(customData, BytesUtil.wordData());
        // 95 printable ASCII codes plus a line feed: i = 0 gives 32 (space) and i = 94 gives 126
        // ('~'), then slot 95 ends the line.
        byte[] bytes = new byte[96];
        for (int i = 0; i < 95; i++) {
            bytes[i] = (byte)(32 + i);
        }
        bytes[95] = 0xA;
        customData = BytesUtil.byteMerger(customData, bytes);
        // 116 characters from U+2500 up to U+2573, in the box-drawing block, encoded as GB18030 so
        // the printer receives them in that encoding.
        char[] cArr = new char[116];
        for (int i = 0; i < 116; i++) {
            cArr[i] = (char)(0x2500 + i);
        }
        String str = new String(cArr);
        try {
            customData = BytesUtil.byteMerger(customData, str.getBytes("gb18030"));
            customData = BytesUtil.byteMerger(customData, new byte[]{(byte) 0xA});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SunmiPrintHelper.getInstance().sendRawData(customData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the barcode, QR and info screens opened
        // here.
        PrintHelper.release();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so a queued check cannot call init() on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
