/*
 * Shows five labelled lines of what SunmiPrintHelper reports about the printer. Four values are
 * read directly through show, which prefixes the label and a full-width colon and turns a null
 * value into an empty one. The print head line starts blank and is filled later from the callback
 * passed to getPrinterHead, which only acts on onReturnString.
 */
package com.lanlator.restaurant.sunmi;

import android.os.Bundle;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.sunmi.peripheral.printer.InnerResultCallback;

/**
 * What the built-in Sunmi printer reports about itself: serial number, model, version, paper
 * width and print head maker. Empty values mean no printer is bound.
 */
public class PrinterInfoActivity extends BaseActivity {

    /**
     * Kept as a field so the callback can update the print head line after onCreate has returned.
     */
    private TextView tvHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunmi_info);
        enableToolbarTitle(R.string.sunmi_printer_info);

        SunmiPrintHelper helper = SunmiPrintHelper.getInstance();
        show(R.id.info1, R.string.printer_serial_num, helper.getPrinterSerialNo());
        show(R.id.info2, R.string.printer_model, helper.getDeviceModel());
        show(R.id.info3, R.string.printer_version, helper.getPrinterVersion());
        show(R.id.info4, R.string.printer_head_size, helper.getPrinterPaper());
        // Placeholder with an empty value until the callback supplies the print head.
        tvHead = show(R.id.info5, R.string.printer_head, "");
        // The print head maker arrives through the callback, on a binder thread.
        helper.getPrinterHead(new InnerResultCallback() {
            @Override
            public void onRunResult(boolean isSuccess) {
            }

            @Override
            public void onReturnString(String result) {
                // Views may only be changed on the main thread, hence runOnUiThread; the text is
                // built the same way show builds it.
                runOnUiThread(() -> tvHead.setText(getString(R.string.printer_head) + "：" + result));
            }

            @Override
            public void onRaiseException(int code, String msg) {
            }

            @Override
            public void onPrintResult(int code, String msg) {
            }
        });
    }

    /**
     * Sets the view's text to label, colon and value, and returns the view so a caller can update
     * it later.
     */
    private TextView show(int id, int label, String value) {
        TextView tv = findViewById(id);
        tv.setText(getString(label) + "：" + (value == null ? "" : value));
        return tv;
    }
}
