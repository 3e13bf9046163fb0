/*
 * Lets the user pick QR settings from fixed lists and prints the typed content as a QR code on the
 * Sunmi printer. Module size and error correction level are held as indices into their arrays, and
 * alignment as its code 0 to 2. choose shows a single-choice dialog, writes the picked index back
 * through a Chosen lambda and redraws the labels with refresh. print sets the helper's alignment,
 * prints the code, then restores alignment to 0, so the order of those calls matters.
 */
package com.lanlator.restaurant.sunmi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;

/**
 * Prints a QR code on the built-in Sunmi printer: content, module size, error correction level
 * and alignment.
 */
public class QrActivity extends BaseActivity {

    /**
     * Module sizes offered; the chosen entry is parsed to an int when printing, so entries must be
     * plain numbers.
     */
    private static final String[] SIZES = {"4", "6", "8", "10", "12", "14", "16"};
    /** The printer's error correction levels 0 to 3. */
    private static final String[] LEVELS = {"L (7%)", "M (15%)", "Q (25%)", "H (30%)"};

    /**
     * Index into SIZES; 2 selects "8".
     */
    private int sizeIndex = 2;
    /**
     * Starts at 1, M (15%), and is passed to printQr as the error correction level.
     */
    private int level = 1;
    /** 0 left, 1 center, 2 right */
    private int align = 1;
    /**
     * Built in onCreate because getString needs the activity; the order must match align codes 0
     * to 2.
     */
    private String[] aligns;

    private EditText etContent;
    private TextView tvSize, tvLevel, tvAlign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunmi_activity_qr);
        enableToolbarTitle(R.string.sunmi_qrcode);
        aligns = new String[]{getString(R.string.align_left), getString(R.string.align_mid), getString(R.string.align_right)};

        etContent = findViewById(R.id.qr_text_content);
        tvSize = findViewById(R.id.qr_text_size);
        tvLevel = findViewById(R.id.qr_text_el);
        tvAlign = findViewById(R.id.qr_align_info);

        findViewById(R.id.qr_size).setOnClickListener(v -> choose(R.string.size_qrcode, SIZES, sizeIndex, which -> sizeIndex = which));
        findViewById(R.id.qr_el).setOnClickListener(v -> choose(R.string.qr_title, LEVELS, level, which -> level = which));
        findViewById(R.id.qr_align).setOnClickListener(v -> choose(R.string.align_form, aligns, align, which -> align = which));
        findViewById(R.id.btn_scqr).setOnClickListener(v -> print());
        // Shows the defaults before any dialog has been opened.
        refresh();
    }

    private void refresh() {
        tvSize.setText(SIZES[sizeIndex]);
        tvLevel.setText(LEVELS[level]);
        tvAlign.setText(aligns[align]);
    }

    private void choose(int title, String[] items, int checked, Chosen chosen) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    chosen.on(which);
                    refresh();
                    dialog.dismiss();
                }).show();
    }

    private void print() {
        // Trimmed so content of only spaces counts as empty and is refused.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.input_qrcode);
            return;
        }
        SunmiPrintHelper helper = SunmiPrintHelper.getInstance();
        // Alignment is set on the helper before printing, since printQr takes no alignment
        // argument.
        helper.setAlign(align);
        // With the defaults this prints size 8 at level 1, centred.
        helper.printQr(content, Integer.parseInt(SIZES[sizeIndex]), level);
        helper.print3Line();
        // Restores left alignment so whatever the helper prints next is not left centred or right
        // aligned.
        helper.setAlign(0);
    }

    private interface Chosen {
        void on(int which);
    }
}
