package com.lanlator.restaurant.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.ui.dialog.VoucherOrderInputDialog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.vbes.util.VbeUtil;

import java.io.Serializable;

public class VoucherScan extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Its delegate is this activity, so scan results and camera errors arrive in the callbacks
     * below.
     */
    private ZXingView zBarview;
    private VbeApi api;
    /**
     * Replaced by a new dialog each time the menu item is chosen.
     */
    private VoucherOrderInputDialog orderInputDialog;
    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        api = new VbeApi(Config.getServerUrl());

        enableToolbarTitle(R.string.activity_scanner);

        zBarview = (ZXingView) findViewById(R.id.zBarview);
        zBarview.setDelegate(this); //扫描结果回调
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item opens manual entry. The event is still passed to super.
        if (id == R.id.menu_scan) {
            showOrderNoInputDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * 输入 指定ID搜索预定单
     */
    private void showOrderNoInputDialog() {

        orderInputDialog = new VoucherOrderInputDialog(this, R.style.custom_dialog);

        orderInputDialog.setOrderNoInputCallback((orderNo) -> {

            // Empty input does nothing, and no loading dialog is shown.
            if (!TextUtils.isEmpty(orderNo)) {
                // 不是扫描结果，而是手工输入的，直接取orderCard数据，然后再判断vid所对应的优惠券
                showLoading(getString(R.string.waiting));

                CommonUtil.getOrderCard2(api, new CommonUtil.ICallBack() {
                    @Override
                    public void callBack(Object _posts) {
                        dismissLoading();
                        try {
                            if (_posts != null) {
                                Intent intent = new Intent(VoucherScan.this, VoucherOrder.class);
                                // An action is set because VoucherOrder.init ignores intents
                                // without one. With no data string, it reads the order from the
                                // "data" extra.
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra("data", (Serializable) _posts);
                                intent.putExtra("vid", orderNo);
                                VbeUtil.startActivityOptions(VoucherScan.this, intent);
                            } else {
                                // When no order is found, the dialog shows a centered custom
                                // TextView and one button that only dismisses it.
                                AlertDialog alertDialog = new AlertDialog.Builder(VoucherScan.this)
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .create();
                                TextView view = new TextView(VoucherScan.this);
                                view.setText("未找到任何订单");
                                view.setPadding(10, 100, 10, 10);
                                view.setGravity(Gravity.CENTER);
                                view.setTextColor(VoucherScan.this.getResources().getColor(R.color.black));
                                view.setTextSize(20);
                                alertDialog.setView(view);
                                alertDialog.show();

                            }
                        } catch (Exception e) {
                            // Errors such as a result that is not Serializable are caught and
                            // printed. The loading dialog was already dismissed above.
                            e.printStackTrace();
                        }

                    }
                }, orderNo);
            }


        });
        orderInputDialog.show();

    }

    /**
     * 相机 init
     */
    private void init(boolean finishWhenPermissionDenied) {
        // On API 33 and up, initWith33 runs the same check, close or request steps with the same
        // permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            initWith33(finishWhenPermissionDenied);
        } else {
            // All permissions in the list must be granted before the camera and recognition start.
            if (VbeUtil.hasAllPermissions(this, TargetSDKUtil.Permissions(Manifest.permission.CAMERA,
                    TargetSDKUtil.READ_EXTERNAL_STORAGE,
                    TargetSDKUtil.WRITE_EXTERNAL_STORAGE))) {
                zBarview.startCamera();
                zBarview.startSpot();            //开始识别条形码
            } else if (finishWhenPermissionDenied) {
                finishAfterTransition();
            } else {
                // Request code 100 is not checked in onRequestPermissionsResult.
                VbeUtil.requestPermission(this, 100, TargetSDKUtil.Permissions(Manifest.permission.CAMERA,
                        TargetSDKUtil.READ_EXTERNAL_STORAGE,
                        TargetSDKUtil.WRITE_EXTERNAL_STORAGE));
            }
        }

    }

    private void initWith33(boolean finishWhenPermissionDenied) {
        if (VbeUtil.hasAllPermissions(this, TargetSDKUtil.Permissions(Manifest.permission.CAMERA,
                TargetSDKUtil.READ_EXTERNAL_STORAGE,
                TargetSDKUtil.WRITE_EXTERNAL_STORAGE))) {
            zBarview.startCamera();
            zBarview.startSpot();            //开始识别条形码
        } else if (finishWhenPermissionDenied) {
            finishAfterTransition();
        } else {
            VbeUtil.requestPermission(this, 100, TargetSDKUtil.Permissions(Manifest.permission.CAMERA,
                    TargetSDKUtil.READ_EXTERNAL_STORAGE,
                    TargetSDKUtil.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * 回调函数
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    private void showResult(String result) {
        if (result.startsWith("dcvh://")) {
            Intent intent = new Intent(this, VouchersDetail.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(result));
            VbeUtil.startActivityOptions(this, intent);
        } else {
            VbeUtil.showResultDialog(this, getString(R.string.tips_invalid_voucher), getString(R.string.activity_scanner), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs init(false) again, so the camera restarts, or permissions are requested
                    // again if they are now missing.
                    init(false);
                }
            });
        }
    }

    /**
     * 以下为:ZBarView 生命周期
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        // Empty text gets a toast and recognition restarts at once. A non-empty result is not
        // followed by startSpot here, so scanning resumes through init, either from the
        // invalid-voucher dialog or from onStart.
        if (VbeUtil.isNullOrEmpty(result)) {
            showToast("无法识别");
            zBarview.startSpot();
        } else {
            vibrate();
            showResult(result);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The dialog's button closes the screen, because there is no camera to scan with.
        VbeUtil.showResultDialog(this, "无法打开摄像头", "错误", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAfterTransition();
            }
        });
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // init(true) runs whatever the request code or grant results, and it rechecks the
        // permissions directly.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 有过拒绝清单的 自动关闭
        init(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the camera stopped in onStop
        // starts again on return.
        init(false);
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, so the camera is released every time the screen is hidden.
        zBarview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
