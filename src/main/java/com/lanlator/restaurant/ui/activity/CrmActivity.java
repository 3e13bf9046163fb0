/*
 * Sends an issue report for an order. The user enters an order number and a description, validate
 * checks that both are filled, and submitIssue passes them as the orderSn and issueLog parameters
 * of api.getApi with setToken called on the request. A toast reports the result, and the fields
 * are cleared only on success, so a failed report can be sent again unchanged.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.google.gson.JsonElement;
import com.vbes.util.VbeUtil;

public class CrmActivity extends BaseActivity implements View.OnClickListener {
    private EditText txtLogSn, txtLogDetail;
    private Button logSubmit;
    VbeApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm);
        enableToolbarTitle(R.string.log_to_crm);
        txtLogSn = findViewById(R.id.txt_log_sn);
        txtLogDetail = findViewById(R.id.txt_log_detail);
        logSubmit = findViewById(R.id.log_submit);
        logSubmit.setOnClickListener(this);
        api = new VbeApi();
    }

    /**
     * Checks the order number first, then the detail, and stops at the first empty one. Only a
     * complete form shows the loading dialog and submits.
     */
    private void validate() {
        if (VbeUtil.isNullOrEmpty(txtLogSn.getText().toString())) {
            txtLogSn.requestFocus();
            txtLogSn.setError(getString(R.string.ttf_orderNum_none));
            return;
        }
        if (VbeUtil.isNullOrEmpty(txtLogDetail.getText().toString())) {
            txtLogDetail.requestFocus();
            txtLogDetail.setError(getString(R.string.ttf_question_none));
            return;
        }
        showLoading(R.string.waiting);
        submitIssue();
    }

    private void submitIssue() {
        // Both callbacks dismiss the loading dialog that validate showed before this call.
        api.getApi("order/issue/log").params("orderSn", txtLogSn.getText().toString()).params("issueLog", txtLogDetail.getText().toString()).setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement json) {
                dismissLoading();
                showToast(getString(R.string.ttf_commit_success));
                txtLogSn.setText("");
                txtLogDetail.setText("");
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                showToast(getString(R.string.ttf_commit_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.log_submit) {
            validate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
