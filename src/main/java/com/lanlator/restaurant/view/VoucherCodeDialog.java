/*
 * Shows a dialog that takes an eight-character voucher code typed into one EditText and copies
 * each character into its own box, enabling OK only when exactly eight characters are present. OK
 * sends the code to the server with a loading dialog on top. The reply is checked against the
 * restaurant id read from preferences, or accepted for an admin user, and then handed to the
 * OnKeyDown callback. A missing or foreign voucher gets a message dialog whose button reopens this
 * dialog with empty input.
 */
package com.lanlator.restaurant.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

public class VoucherCodeDialog implements View.OnClickListener {

    /**
     * Built lazily in show() and then reused, so mView is attached to only one AlertDialog.
     */
    private AlertDialog dialog;
    /**
     * Replaced on each showLoading() call; hideLoading() dismisses only the latest one.
     */
    private ProgressDialog loading;
    private View mView;
    private VbeApi api;

    /**
     * Eight display boxes for code characters 0 to 7, filled only by MyTextWatcher and emptied by
     * clear().
     */
    private TextView psk0;
    private TextView psk1;
    private TextView psk2;
    private TextView psk3;
    private TextView psk4;
    private TextView psk5;
    private TextView psk6;
    private TextView psk7;
    private TextView btnOK;

    private OnKeyDown onKeyDown;
    private Context mContext;

    private EditText txtInput;
    private InputMethodManager imm;
    /**
     * Read once here, so a change to the stored restaurant id after construction is not seen by
     * this instance.
     */
    private String restaurantId;

    public VoucherCodeDialog(final Activity context, final OnKeyDown onKeyDown) {
        this.mContext = context;
        this.onKeyDown = onKeyDown;
        this.api = new VbeApi();

        mView = context.getLayoutInflater().inflate(R.layout.dialog_voucher_code, null);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        psk0 = (TextView) mView.findViewById(R.id.code_key1);
        psk1 = (TextView) mView.findViewById(R.id.code_key2);
        psk2 = (TextView) mView.findViewById(R.id.code_key3);
        psk3 = (TextView) mView.findViewById(R.id.code_key4);
        psk4 = (TextView) mView.findViewById(R.id.code_key5);
        psk5 = (TextView) mView.findViewById(R.id.code_key6);
        psk6 = (TextView) mView.findViewById(R.id.code_key7);
        psk7 = (TextView) mView.findViewById(R.id.code_key8);

        btnOK = (TextView) mView.findViewById(R.id.dialog_button_ok);
        btnOK.setOnClickListener(this);

        txtInput = (EditText) mView.findViewById(R.id.voucher_code_edit);
        txtInput.addTextChangedListener(new MyTextWatcher());

        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
    }

    public void show() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(mView);
            dialog = builder.create();
        }
        // clear() runs after show() so a reopened dialog never shows the boxes or an enabled OK
        // left from an earlier code.
        dialog.show();
        clear();
        // focus the hidden input and bring up the keyboard once the dialog is laid out
        txtInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Emptying the text also fires onTextChanged, which calls clear() again, so the
                // boxes and the input agree.
                txtInput.setText("");
                txtInput.requestFocus();
                imm.showSoftInput(txtInput, 100);
            }
        }, 100);
    }


    public void hide() {
        hideLoading();

        // The isShowing check lets hide() run from the server callback even if the dialog was
        // already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showLoading() {
        // Hides the keyboard before the progress dialog covers the input.
        imm.toggleSoftInput(100, InputMethodManager.HIDE_NOT_ALWAYS);
        // Not cancelable, so the user cannot dismiss it while the request is running; hide()
        // closes it.
        loading = ProgressDialog.show(mContext, "", mContext.getString(R.string.waiting), false, false);
    }

    private void hideLoading() {
        if (loading != null)
            loading.dismiss();
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Each change redraws all boxes from scratch. For "AB3" boxes 0 to 2 show A, B, 3,
            // boxes 3 to 7 are blank and OK stays disabled. OK is enabled only when the length is
            // exactly 8. With nine characters, boxes 0 to 6 are filled and box 7 and OK stay as
            // clear() left them.
            VoucherCodeDialog.this.clear();
            if (sequence != null && sequence.length() >= 1) {
                psk0.setText(String.valueOf(sequence.charAt(0)));
                if (sequence.length() >= 2) {
                    psk1.setText(String.valueOf(sequence.charAt(1)));
                    if (sequence.length() >= 3) {
                        psk2.setText(String.valueOf(sequence.charAt(2)));
                        if (sequence.length() >= 4) {
                            psk3.setText(String.valueOf(sequence.charAt(3)));
                            if (sequence.length() >= 5) {
                                psk4.setText(String.valueOf(sequence.charAt(4)));
                                if (sequence.length() >= 6) {
                                    psk5.setText(String.valueOf(sequence.charAt(5)));
                                    if (sequence.length() >= 7) {
                                        psk6.setText(String.valueOf(sequence.charAt(6)));
                                        if (sequence.length() == 8) {
                                            psk7.setText(String.valueOf(sequence.charAt(7)));
                                            btnOK.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void clear() {
        psk0.setText("");
        psk1.setText("");
        psk2.setText("");
        psk3.setText("");
        psk4.setText("");
        psk5.setText("");
        psk6.setText("");
        psk7.setText("");
        btnOK.setEnabled(false);
    }

    /**
     * Sends the full text of txtInput as the code. The loading dialog stays up until one of the
     * callbacks calls hide().
     */
    private void getVoucherInfo() {
        showLoading();

        api.getApi("restaurant/vouchers/getVouchersInfo")
                .params("vouchersCodeId", txtInput.getText().toString())
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        // Closes both the loading dialog and this dialog before any result is
                        // shown, so each branch below must reopen the dialog itself if needed.
                        hide();
                        // A null response ends here with both dialogs closed and no message.
                        if(response != null){
                            VoucherDetail detail = api.json2Bean(response, VoucherDetail.class);
                            // A reply without a code id counts as "not found" and takes the else
                            // branch below.
                            if (detail != null && !VbeUtil.isNullOrEmpty(detail.getVouchersCodeId())) {
                                // Called before the restaurant check so the detail passed to
                                // onConfirm has already been through handleVoucherCode().
                                detail.handleVoucherCode();
                                // Config.isAdminUser() lets the voucher through even when its
                                // restaurant id differs from the stored one.
                                if (restaurantId.equals(detail.getRestaurantId()) || Config.isAdminUser()) {
                                    onKeyDown.onConfirm(detail);
                                } else {
                                    String message = mContext.getString(R.string.vouchers_not_rid);
                                    String title = mContext.getString(android.R.string.dialog_alert_title);
                                    VbeUtil.showResultDialog(mContext, message, title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reopens the dialog after the message. show() clears
                                            // the input, so the user types the code again.
                                            VoucherCodeDialog.this.show();
                                        }
                                    });
                                }
                            } else {
                                String message = mContext.getString(R.string.tips_vouchers_404);
                                String title = mContext.getString(android.R.string.dialog_alert_title);
                                VbeUtil.showResultDialog(mContext, message, title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VoucherCodeDialog.this.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Errors only close the dialogs and toast the message. The dialog is not
                        // reopened.
                        hide();
                        VbeUtil.toastShortMessage(mContext, msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // show waiting dialog
        getVoucherInfo();
    }

    /**
     * Receives the voucher only after it passed the code-id and restaurant checks.
     */
    public interface OnKeyDown {
        void onConfirm(VoucherDetail detail);
    }

}
