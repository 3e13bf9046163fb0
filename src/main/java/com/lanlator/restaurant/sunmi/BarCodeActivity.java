/*
 * Lets the user pick barcode settings from fixed lists and prints the typed content as a
 * one-dimensional barcode on the Sunmi printer. Each setting is held as an index into its array,
 * and the encoding index doubles as the symbology code sent to the printer. choose opens a
 * single-choice dialog whose pick is written back through a Chosen lambda, then refresh redraws
 * all four labels. print reads the indices at tap time, parses the height and width strings into
 * numbers, and passes them with the trimmed content to the shared SunmiPrintHelper.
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
 * Prints a one-dimensional barcode on the built-in Sunmi printer: content, encoding, height,
 * module width and where the human-readable text goes.
 */
public class BarCodeActivity extends BaseActivity {

    /** The printer's symbology codes 0 to 8. */
    private static final String[] ENCODINGS = {"UPC-A", "UPC-E", "EAN13", "EAN8", "CODE39", "ITF", "CODABAR", "CODE93", "CODE128"};
    /**
     * Offered heights; the chosen entry is parsed with Integer.parseInt when printing, so each
     * entry must stay a plain number.
     */
    private static final String[] HEIGHTS = {"60", "80", "100", "120", "162", "200"};
    /**
     * Offered module widths, parsed the same way as HEIGHTS.
     */
    private static final String[] WIDTHS = {"2", "3", "4", "5", "6"};

    /**
     * Starts at 8, CODE128, and is passed to printBarCode unchanged as the symbology code.
     */
    private int encoding = 8;
    /**
     * Index into HEIGHTS; 4 selects "162".
     */
    private int heightIndex = 4;
    /**
     * Index into WIDTHS; 0 selects "2".
     */
    private int widthIndex = 0;
    /** 0 none, 1 above, 2 below, 3 both */
    private int position = 2;
    /**
     * Built in onCreate because getString needs the activity; its order must match the position
     * codes 0 to 3.
     */
    private String[] positions;

    private EditText etContent;
    private TextView tvEncode, tvHeight, tvWidth, tvPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunmi_barcode);
        enableToolbarTitle(R.string.sunmi_barcode);
        positions = new String[]{getString(R.string.no_print), getString(R.string.barcode_up),
                getString(R.string.barcode_down), getString(R.string.barcode_updown)};

        etContent = findViewById(R.id.bc_text_content);
        tvEncode = findViewById(R.id.bc_text_encode);
        tvHeight = findViewById(R.id.bc_text_height);
        tvWidth = findViewById(R.id.bc_text_width);
        tvPosition = findViewById(R.id.bc_text_position);

        findViewById(R.id.bc_encode).setOnClickListener(v -> choose(R.string.encode_barcode, ENCODINGS, encoding, which -> encoding = which));
        findViewById(R.id.bc_height).setOnClickListener(v -> choose(R.string.barcode_height, HEIGHTS, heightIndex, which -> heightIndex = which));
        findViewById(R.id.bc_width).setOnClickListener(v -> choose(R.string.barcode_width, WIDTHS, widthIndex, which -> widthIndex = which));
        findViewById(R.id.bc_position).setOnClickListener(v -> choose(R.string.text_position, positions, position, which -> position = which));
        findViewById(R.id.btn_prtbarcode).setOnClickListener(v -> print());
        // Shows the defaults before any dialog has been opened.
        refresh();
    }

    private void refresh() {
        tvEncode.setText(ENCODINGS[encoding]);
        tvHeight.setText(HEIGHTS[heightIndex]);
        tvWidth.setText(WIDTHS[widthIndex]);
        tvPosition.setText(positions[position]);
    }

    /**
     * checked marks the current index in the dialog; chosen stores the tapped index into the
     * matching field.
     */
    private void choose(int title, String[] items, int checked, Chosen chosen) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    // The field is stored before refresh so the label shows the new pick, and the
                    // dialog closes on the first tap.
                    chosen.on(which);
                    refresh();
                    dialog.dismiss();
                }).show();
    }

    private void print() {
        // Trimmed so content of only spaces counts as empty and is refused.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.input_barcode);
            return;
        }
        SunmiPrintHelper helper = SunmiPrintHelper.getInstance();
        // With the defaults this sends encoding 8, height 162, width 2 and position 2, text below
        // the bars.
        helper.printBarCode(content, encoding, Integer.parseInt(HEIGHTS[heightIndex]),
                Integer.parseInt(WIDTHS[widthIndex]), position);
        helper.print3Line();
    }

    private interface Chosen {
        void on(int which);
    }
}
