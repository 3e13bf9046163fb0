/*
 * Shows one voucher's details and lets staff redeem it. The page opens in one of two ways. The
 * first is an ACTION_VIEW link, whose query pairs go into qrInfo and through showView, which may
 * forward to VoucherOrder or reject another restaurant's voucher. It then loads the voucher with
 * getVoucherInfo before showVoucher draws it. The second is an ACTION_VOUCHER intent, which
 * carries a serialized VoucherDetail that is drawn directly. Pressing the write-off button runs
 * doUseVoucher; on success its dialog leads to toVouchersLog, which opens the sale log and then
 * finishes this page.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.GroupListItemAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.lanlator.restaurant.entity.VoucherInfo;
import com.lanlator.restaurant.entity.VoucherProduct;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.view.MyAlertDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class VouchersDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Intent action that selects the serialized-voucher path in init; the voucher itself travels
     * in the DATA_VOUCHER extra.
     */
    public static final String ACTION_VOUCHER = "action_voucher";
    public static final String DATA_VOUCHER = "data_voucher";
    private LinearLayout layoutVoucherInfo;
    private LinearLayout itemVoucherInfo;
    private TextView voucherAmount;
    private TextView voucherName;
    private TextView voucherExpire;
    private TextView voucherPrice;
    private LinearLayout voucherRule;
    private TextView voucherCode;
    private TextView voucherStatus;
    private TextView tvVouchers404;
    private Button btnWriteOff;
    /**
     * Starts as an empty instance in init and is later replaced, either by the intent extra or by
     * the server response in getVoucherInfo. showVoucher, onClick and the network calls all read
     * whichever instance is current.
     */
    VoucherDetail voucherDetail;
    /**
     * Read once in init (empty string if unset) and compared with the restaurant id returned by
     * getVoucherInfo.
     */
    String restaurantId;
    VbeApi api;
    /**
     * Set only on the link path, before showView runs; showView relies on it being non-null.
     */
    Map<String, String> qrInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_detail);
        enableToolbarTitle(R.string.vouchers_detail);
        // Created before init because the link path can reach getVoucherInfo, which uses api,
        // during init.
        api = new VbeApi();
        init();
    }

    private void init() {
        tvVouchers404 = (TextView) findViewById(R.id.tv_vouchers_404);
        layoutVoucherInfo = (LinearLayout) findViewById(R.id.layout_voucher_info);
        itemVoucherInfo = (LinearLayout) findViewById(R.id.item_voucher_info);
        voucherAmount = (TextView) findViewById(R.id.voucher_amount);
        voucherName = (TextView) findViewById(R.id.voucher_name);
        voucherExpire = (TextView) findViewById(R.id.voucher_expire);
        voucherPrice = (TextView) findViewById(R.id.voucher_price);
        voucherRule = (LinearLayout) findViewById(R.id.voucher_rule);
        voucherCode = (TextView) findViewById(R.id.voucher_code);
        voucherStatus = (TextView) findViewById(R.id.voucher_status);
        btnWriteOff = (Button) findViewById(R.id.btn_write_off);

        voucherRule.setOnClickListener(this);
        btnWriteOff.setOnClickListener(this);

        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        // Gives the link path an object to fill through handleVoucherCode before any server data
        // exists.
        voucherDetail = new VoucherDetail();

        final Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            // 通过link来打开此页面
            String actionString = intent.getDataString();

            if (!VbeUtil.isNullOrEmpty(actionString)) {
                // Needs exactly one "?" in the link; with none or several, nothing is parsed and
                // no voucher is loaded.
                String[] strings = actionString.split("\\?");

                if (strings.length == 2) {
                    String[] params = strings[1].split("&");
                    Map<String, String> map = new ArrayMap<>();

                    for (String s : params) {
                        String[] ss = s.split("=");
                        // A pair with no "=" or with more than one, such as "a=b=c", is dropped
                        // silently; a repeated key keeps its last value.
                        if (ss.length == 2) {
                            map.put(ss[0], ss[1]);
                        }
                    }

                    qrInfo = map;
                    showView();
                }
            }
        } else if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_VOUCHER)) {
            // 通过intent来打开此页面
            VoucherDetail voucherDetail = (VoucherDetail) intent.getSerializableExtra(DATA_VOUCHER);

            // Without the extra nothing is drawn; this path makes no network call, so every
            // displayed value comes from the extra.
            if (voucherDetail != null) {
                this.voucherDetail = voucherDetail;
                voucherCode.setText(voucherDetail.getVoucherQRCode());
                showVoucher();
            }
        }
    }

    /**
     * 显示卡券信息
     */
    private void showView() {
        // 判断是否同一个店铺的优惠券
        if (qrInfo.containsKey("rid")) {
            // pickpntorder：买单，seckillProduct：秒杀优惠券订单，都需要转至订单详情
            if ("pickpntorder".equals(qrInfo.get("rid"))
                    || "seckillProduct".equals(qrInfo.get("rid"))) {
                // Hands the original link, unchanged, to VoucherOrder and finishes this page so
                // that Back does not return to it.
                String actionString = getIntent().getDataString();
                Intent intent1 = new Intent(this, VoucherOrder.class);
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(actionString));
                VbeUtil.startActivityOptions(this, intent1);
                finish();
                return;
            } else if (!Prefs.getString("USER_RESTAURANTID", "").equals(qrInfo.get("rid"))
                    && !Config.isAdminUser()) {
                showNotCurrent();
                return;
            }
        }

        // A link without vid leaves the page unfilled and makes no request.
        if (qrInfo.containsKey("vid")) {
            // The raw vid value goes into voucherDetail; the QR code and vouchersCodeId shown and
            // sent afterwards are read back from it.
            voucherDetail.handleVoucherCode(qrInfo.get("vid"));
            voucherCode.setText(voucherDetail.getVoucherQRCode());
            getVoucherInfo();
        }
    }

    private void showNotCurrent() {
        // The dialog's button closes the whole page, so a voucher from another restaurant is never
        // displayed.
        VbeUtil.showResultDialog(this, getString(R.string.vouchers_not_rid), "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAfterTransition();
            }
        });
    }

    /**
     * 获取卡券详情
     */
    private void getVoucherInfo() {
        // The loading indicator is dismissed in both onSuccess and onError.
        showLoading(R.string.waiting);
        api.getApi("restaurant/vouchers/getVouchersInfo")
                .params("vouchersCodeId", voucherDetail.getVouchersCodeId())
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        // A null result only dismisses the loading indicator; no message or 404
                        // text appears.
                        if (result != null) {
                            VoucherDetail voucherDetail = api.json2Bean(result, VoucherDetail.class);

                            // A response that parses to null or has an empty vouchersCodeId counts
                            // as not found and shows the 404 text.
                            if (voucherDetail != null && !VbeUtil.isNullOrEmpty(voucherDetail.getVouchersCodeId())) {
                                // Copies the QR code from the current object onto the parsed one,
                                // so the code taken from the link survives the replacement.
                                voucherDetail.setVoucherQRCode(VouchersDetail.this.voucherDetail.getVoucherQRCode());
                                VouchersDetail.this.voucherDetail = voucherDetail;

                                // Second ownership check, against the restaurant id the server
                                // returned; it also covers links that carried no rid.
                                if (!restaurantId.equals(VouchersDetail.this.voucherDetail.getRestaurantId())
                                        && !Config.isAdminUser()) {
                                    showNotCurrent();
                                } else {
                                    showVoucher();
                                }
                            } else {
                                tvVouchers404.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * Redeems the current voucher, sending its code id together with the user and restaurant ids
     * saved in preferences.
     */
    private void doUseVoucher() {
        showLoading(R.string.waiting);
        api.getApi("restaurant/vouchers/doUseVouchers")
                .params("vouchersCodeId", voucherDetail.getVouchersCodeId())
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        // The result is read as a JSON object; only a "success" field that is
                        // present and true counts as redeemed.
                        JsonObject data = result.getAsJsonObject();
                        if (data.has("success")
                                && data.get("success").getAsBoolean()) {
                            // Changes only the screen: voucherDetail still holds its old isUsed
                            // value.
                            voucherStatus.setText(R.string.vouchers_status_used);
                            btnWriteOff.setVisibility(View.GONE);
                            VbeUtil.showResultDialog(VouchersDetail.this, getString(R.string.write_off_success),
                                    getString(R.string.write_vouchers), getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the success dialog goes to the sale log
                                            // for this voucher's promotion.
                                            toVouchersLog();
                                        }
                                    });
                        } else {
                            VbeUtil.showResultDialog(VouchersDetail.this, getString(R.string.write_off_failed),
                                    getString(R.string.write_vouchers));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    private void toVouchersLog() {
        showLoading(R.string.loading);
        // Uses the voucher's getVoucherId as the promotionId needed to load its promotion summary.
        api.getApi("restaurant/vouchers/getVouchersByPromotionId")
                .params("promotionId", voucherDetail.getVoucherId())
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        dismissLoading();
                        if (result != null) {
                            VoucherInfo voucherInfo = api.json2Bean(result, VoucherInfo.class);
                            Intent intent = new Intent(VouchersDetail.this, VouchersSaleLog.class);
                            intent.putExtra("data_voucher_info", voucherInfo);
                            // The string extra asks VouchersSaleLog for the used list; its value
                            // simply repeats the key.
                            intent.putExtra("show_used_list", "show_used_list");
                            VbeUtil.startActivityOptions(VouchersDetail.this, intent);
                            // Finishes this page 500 ms after starting the log, so Back from the
                            // log does not return to a voucher that is already used.
                            VbeUtil.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500L);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * Expects getVouchersDetail to be non-null, since every text below reads from it.
     */
    private void showVoucher() {
        layoutVoucherInfo.setVisibility(View.VISIBLE);
        voucherName.setText(voucherDetail.getVouchersDetail().getVouchersName());
        voucherAmount.setText(voucherDetail.getVouchersDetail().getReplaceAmount().toString());
        // Example: a sale amount of 80 and a discount of 8 give the voucher_price label,
        // Config.currency, then "80 (8折)".
        voucherPrice.setText(getString(R.string.voucher_price) + Config.currency + voucherDetail.getVouchersDetail().getSaleAmount().toString() + " (" + voucherDetail.getVouchersDetail().getDiscount() + "折)");
        voucherExpire.setText(getString(R.string.voucher_expire_date) + voucherDetail.getDeadlineDate());
        // The button is shown first; each status branch below that blocks redemption hides it
        // again.
        btnWriteOff.setVisibility(View.VISIBLE);

		// Status priority is refunded, then used, then expired; only an unused, unexpired voucher
		// keeps the write-off button.
		if("Y".equals(voucherDetail.getIsRefund())) {
		    voucherStatus.setText(R.string.order_refunded);
			btnWriteOff.setVisibility(View.GONE);
		} else if ("Y".equals(voucherDetail.getIsUsed())) {
            voucherStatus.setText(R.string.vouchers_status_used);
            btnWriteOff.setVisibility(View.GONE);
        } else {
            voucherStatus.setText(R.string.vouchers_status_unused);
            try {
                // The deadline is parsed in the device's default time zone; an unparsable or null
                // date leaves the status as unused with the button visible.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long deadline = sdf.parse(voucherDetail.getDeadlineDate()).getTime();
                // A voucher counts as expired only when its deadline is strictly earlier than the
                // current time.
                if (deadline < System.currentTimeMillis()) {
                    voucherStatus.setText(R.string.vouchers_status_expired);
                    btnWriteOff.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        List<VoucherProduct> productList = voucherDetail.getVouchersDetail().getProductList();
        View viewById = findViewById(R.id.group_product);
        // The product group is hidden when the list is null or empty.
        if (productList != null && !productList.isEmpty()) {
            viewById.setVisibility(View.VISIBLE);

            //获取 RecyclerView
            RecyclerView dishList = (RecyclerView) findViewById(R.id.dish_list);
            //设置 Adapter
            GroupListItemAdapter adapter = new GroupListItemAdapter(voucherDetail.getVouchersDetail().getProductList());
            //设置管理器
            LinearLayoutManager manager = new LinearLayoutManager(this) {
                // Rows use full width and wrap their height, instead of the manager's default
                // parameters.
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            manager.setOrientation(RecyclerView.VERTICAL);
            manager.setInitialPrefetchItemCount(10);
            dishList.setLayoutManager(manager);
            dishList.setAdapter(adapter);//recycle view 关闭嵌套滚动
            // With nested scrolling off, the list moves together with the surrounding page.
            dishList.setNestedScrollingEnabled(false);
            dishList.setHasFixedSize(true);
            //设置缓存数目
            dishList.setItemViewCacheSize(200);
        }else{
            viewById.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.voucher_rule) {
            // Turns the voucher's more-rules text into styled text through CommonUtil and shows it
            // in a dialog with a single OK button.
            showDialog(this, CommonUtil.getSpannableStringBuilder(this, voucherDetail.getVouchersDetail().getMoreRules()), getString(R.string.voucher_more_rule));
        }else if (v.getId() == R.id.btn_write_off) {
            // Each tap sends a new redemption request; the button is hidden only after a
            // successful response.
            doUseVoucher();
        }
    }

    private void showDialog(Context context, CharSequence msg, CharSequence title) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        new MyAlertDialog(context)
                .setMessage(msg)
                .setTitle(title)
                .setNegativeButton(context.getText(R.string.ok), null)
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls BaseActivity's autoLogin on every resume, including the first one after onCreate.
        autoLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
