/*
 * Shows one voucher's details taken from the launching intent, then loads that voucher's sale and
 * usage log from the server and fills two row lists, only one of which is visible at a time. init
 * fills the header and product list and, when a VoucherInfo is present, posts message 1 to
 * mHandler after 500 ms. The handler then calls getData, whose success callback stores voucherLog
 * and posts messages 2 and 3 to build the used rows and the sold rows. Each built row is attached
 * after a further 100 ms delay, and clicks on the sale and use headers switch which list is shown.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.GroupListItemAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.VoucherInfo;
import com.lanlator.restaurant.entity.VoucherLog;
import com.lanlator.restaurant.entity.VoucherProduct;
import com.lanlator.restaurant.util.MyLog;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.view.MyAlertDialog;

import java.util.List;

public class VouchersSaleLog extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as both the extra key and the value that selects the used list; any other value, or
     * no extra, leaves the sold list as the default.
     */
    public static final String SHOW_USED = "show_used_list";
    /**
     * Extra key under which the caller passes a serialized VoucherInfo.
     */
    public static final String DATA_INFO = "data_voucher_info";

    /**
     * usedRecycle and soldRecycle are plain LinearLayouts that are filled by hand with inflated
     * rows, not RecyclerViews.
     */
    private LinearLayout itemVoucherInfo, voucherRule, viewListSale, usedRecycle, soldRecycle, viewListUse;
    private TextView voucherAmount, voucherName, voucherPrice, vouchersTotal, vouchersSold, vouchersUsed, stickyViewId;
    private ProgressBar progressList;
    private VbeApi api;
    /**
     * Decides which list getData reveals once the response arrives; it stays true unless the
     * intent asks for the used list.
     */
    private boolean showSold = true;
    /**
     * Null until the first successful response; renderUsedView and renderSoldView read it, so they
     * must only run after onSuccess assigns it.
     */
    private VoucherLog voucherLog;
    private VoucherInfo voucherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers_log);
        enableToolbarTitle(R.string.activity_vouchers_info);
        // The api must exist before init runs, because init schedules getData, which uses it.
        api = new VbeApi();
        init();
    }

    private void init() {
        itemVoucherInfo = findViewById(R.id.item_voucher_info);
        voucherAmount = findViewById(R.id.voucher_amount);
        voucherName = findViewById(R.id.voucher_name);
        voucherPrice = findViewById(R.id.voucher_price);
        voucherRule = findViewById(R.id.voucher_rule);
        vouchersTotal = findViewById(R.id.vouchers_total);
        viewListSale = findViewById(R.id.view_list_sale);
        vouchersSold = findViewById(R.id.vouchers_sold);
        viewListUse = findViewById(R.id.view_list_use);
        vouchersUsed = findViewById(R.id.vouchers_used);
        stickyViewId = findViewById(R.id.stickyViewId);
        usedRecycle = findViewById(R.id.used_recycle);
        soldRecycle = findViewById(R.id.sold_recycle);
        progressList = findViewById(R.id.progress_list);

        voucherRule.setOnClickListener(this);
        viewListSale.setOnClickListener(this);
        viewListUse.setOnClickListener(this);

        // If the extra is missing, voucherInfo is null, the header stays empty, no request is
        // scheduled and the product group is hidden.
        voucherInfo = (VoucherInfo) getIntent().getSerializableExtra(DATA_INFO);
        String showUsedList = getIntent().getStringExtra(SHOW_USED);
        // Calling equals on the constant keeps a missing extra, which is null, from throwing.
        if (SHOW_USED.equals(showUsedList)) {
            showSold = false;
        }
        if (voucherInfo != null) {
            voucherName.setText(voucherInfo.getVouchersName());
            voucherPrice.setText(getString(R.string.voucher_price) + Config.currency + voucherInfo.getPurchasePrice());
            voucherAmount.setText(voucherInfo.getGivenAmount().toString());
            // A null getTotalNumberReal shows the no-limit text; otherwise the total comes from
            // getTotalNumber.
            if (voucherInfo.getTotalNumberReal() == null) {
                vouchersTotal.setText(getString(R.string.no_limit));
            } else {
                vouchersTotal.setText(getString(R.string.vouchers_total) + voucherInfo.getTotalNumber());
            }
            vouchersSold.setText(getString(R.string.vouchers_sold) + voucherInfo.getSellTotal());
            vouchersUsed.setText(getString(R.string.vouchers_used) + voucherInfo.getUseTotal());
            // The fetch is scheduled only when voucherInfo is present, and getData depends on that
            // because it dereferences voucherInfo without a check.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }

        // Null-safe read, so the product group below is hidden both when voucherInfo is missing
        // and when its product list is null or empty.
        List<VoucherProduct> list = voucherInfo == null ? null : voucherInfo.getProductList();
        View group = findViewById(R.id.group_product);
        if (list == null || list.isEmpty()) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            RecyclerView dishList = findViewById(R.id.dish_list);
            GroupListItemAdapter groupListItemAdapter = new GroupListItemAdapter(voucherInfo.getProductList());
            // The default layout params are overridden so each product row spans the full width
            // and wraps its height.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setInitialPrefetchItemCount(10);
            dishList.setLayoutManager(layoutManager);
            dishList.setAdapter(groupListItemAdapter);
            // Nested scrolling is off, the size is fixed, and the view cache is set to 200, so up
            // to 200 off-screen rows stay bound instead of being rebound.
            dishList.setNestedScrollingEnabled(false);
            dishList.setHasFixedSize(true);
            dishList.setItemViewCacheSize(200);
        }
    }

    /**
     * Only toggles visibility and header highlight colours; rows are not rebuilt, so a click
     * before data arrives shows an empty container. Any exception is printed and swallowed.
     */
    private void showUsedView() {
        try {
            usedRecycle.setVisibility(View.VISIBLE);
            soldRecycle.setVisibility(View.GONE);
            stickyViewId.setText(R.string.vouchers_used_list);
            vouchersUsed.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            vouchersSold.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showUsedView: shows the sold container, sets the sold title and highlights the
     * sold header with the accent colour.
     */
    private void showSoldView() {
        try {
            usedRecycle.setVisibility(View.GONE);
            soldRecycle.setVisibility(View.VISIBLE);
            stickyViewId.setText(R.string.vouchers_sold_list);
            vouchersUsed.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
            vouchersSold.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the activity's thread with its looper. Message codes: 1 starts the fetch, 2
     * builds the used rows, 3 builds the sold rows; any other code is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getData();
                    break;
                case 2:
                    renderUsedView();
                    break;
                case 3:
                    renderSoldView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the user id and restaurant id stored in Prefs, which default to an empty string when
     * absent, together with the voucher's promotion id, and attaches the token.
     */
    private void getData() {
        MyLog.ii("入参=" + Prefs.getString("USER_USERID", "") + "--" + Prefs.getString("USER_RESTAURANTID", "") + "--" + voucherInfo.getPromotionId());
        api.getApi("restaurant/vouchers/log")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .params("promotionId", voucherInfo.getPromotionId())
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // The spinner is hidden on both success and error, and the response is
                        // applied only while progressList is set.
                        if (null != progressList) {
                            progressList.setVisibility(View.GONE);
                            // With a null result, the spinner is hidden but no rows are built and
                            // neither list is made visible.
                            if (null != result) {
                                voucherLog = api.json2Bean(result, VoucherLog.class);
                                // Used rows are built 100 ms later and sold rows 200 ms later;
                                // each row is attached a further 100 ms after that, so used rows
                                // appear about 200 ms and sold rows about 300 ms after the
                                // response.
                                mHandler.sendEmptyMessageDelayed(2, 100);
                                mHandler.sendEmptyMessageDelayed(3, 200);
                                // 显示列表
                                if (showSold) {
                                    // The visibility switch happens at once, before any rows have
                                    // been attached, so the chosen container starts empty.
                                    showSoldView();
                                } else {
                                    showUsedView();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        if (null != progressList) {
                            progressList.setVisibility(View.GONE);
                            showToast(result);
                        }
                    }
                });
    }

    private void renderUsedView() {
        if (usedRecycle == null) return;
        // Clears earlier rows, so a rebuild does not stack a second copy on top of rows already
        // attached.
        usedRecycle.removeAllViews();
        List<VoucherLog.LogInfo> list = voucherLog.getUsedDetailList();
        for (VoucherLog.LogInfo info : list) {
            // Both lists reuse this layout; in used rows the used marker is always shown, and the
            // time is the use time.
            View itemView = getLayoutInflater().inflate(R.layout.item_vouchers_used, null);
            ImageView userHead = itemView.findViewById(R.id.user_head);

            TextView tvNickname = itemView.findViewById(R.id.tv_nickname);
            TextView tvDatetime = itemView.findViewById(R.id.tv_datetime);
            TextView tvVouchers = itemView.findViewById(R.id.tv_vouchers);
            TextView tvUseCount = itemView.findViewById(R.id.tv_use_count);
            TextView tvVouchersId = itemView.findViewById(R.id.tv_vouchers_id);
            TextView isUsed = itemView.findViewById(R.id.is_voucher_used);

            tvNickname.setText(info.getNickName());
            tvDatetime.setText(info.getUseTime());
            tvVouchers.setText(info.getVouchersName());
            // The count is prefixed with a multiplication sign, so a count of 3 shows as ×3.
            tvUseCount.setText("×" + info.getVouchersCount());
            tvVouchersId.setText(getString(R.string.vouchers_code) + ": " + info.getVouchersCodeIdDesc());
            isUsed.setVisibility(View.VISIBLE);
            // The head image is loaded and circle-cropped only when its URL is non-empty;
            // otherwise the layout's default image stays.
            if (!VbeUtil.isNullOrEmpty(info.getUserHeadImg())) {
                Glide.with(userHead.getContext()).load(info.getUserHeadImg())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(userHead);
            }
            // Rows are attached through a delayed runnable rather than directly inside the loop.
            addUsedView(itemView);
        }
    }

    private void addUsedView(final View itemView) {
        // After 100 ms, the row is attached only if the container is still set.
        VbeUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (usedRecycle != null) {
                    usedRecycle.addView(itemView);
                }
            }
        }, 100);
    }

    private void renderSoldView() {
        if (soldRecycle == null) return;
        soldRecycle.removeAllViews();
        List<VoucherLog.LogInfo> list = voucherLog.getSoldDetailList();
        for (VoucherLog.LogInfo info : list) {
            View itemView = getLayoutInflater().inflate(R.layout.item_vouchers_used, null);
            ImageView userHead = itemView.findViewById(R.id.user_head);

            TextView tvNickname = itemView.findViewById(R.id.tv_nickname);
            TextView tvDatetime = itemView.findViewById(R.id.tv_datetime);
            TextView tvVouchers = itemView.findViewById(R.id.tv_vouchers);
            TextView tvUseCount = itemView.findViewById(R.id.tv_use_count);
            TextView tvVouchersId = itemView.findViewById(R.id.tv_vouchers_id);
            TextView isUsed = itemView.findViewById(R.id.is_voucher_used);

            tvNickname.setText(info.getNickName());
            // Sold rows show the order time and the order transaction id prefixed with SN., rather
            // than the use time and voucher code.
            tvDatetime.setText(info.getOrderTime());
            tvVouchers.setText(info.getVouchersName());
            tvUseCount.setText("×" + info.getVouchersCount());
            tvVouchersId.setText("SN. " + info.getOrderTransactionId());
            // The used marker is shown only when the status is exactly USED; any other status
            // hides it.
            if (info.getCouponStatus().equals("USED"))
                isUsed.setVisibility(View.VISIBLE);
            else
                isUsed.setVisibility(View.GONE);
            if (!VbeUtil.isNullOrEmpty(info.getUserHeadImg())) {
                Glide.with(userHead.getContext()).load(info.getUserHeadImg())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(userHead);
            }
            addSoldView(itemView);
        }
    }

    private void addSoldView(final View itemView) {
        // Same 100 ms deferred attach as addUsedView, targeting the sold container.
        VbeUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (soldRecycle != null) {
                    soldRecycle.addView(itemView);
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // The rule dialog opens only when voucherInfo is present; its rule text is first turned
        // into a spannable by CommonUtil.
        if (v.getId() == R.id.voucher_rule) {
            if (voucherInfo != null)
                showDialog(this, CommonUtil.getSpannableStringBuilder(this, voucherInfo.getMoreRules()), getString(R.string.voucher_more_rule));
        } else if (v.getId() == R.id.view_list_sale) {
            // Header clicks only switch visibility and never trigger a new request.
            showSoldView();
        } else if (v.getId() == R.id.view_list_use) {
            showUsedView();
        }
    }

    /**
     * Builds a dialog with a single button whose listener is null, so pressing it just dismisses
     * the dialog.
     */
    private void showDialog(Context ctx, CharSequence content, CharSequence title) {
        new MyAlertDialog(ctx).setMessage(content).setTitle(title)
                .setNegativeButton(ctx.getText(R.string.ok), null).create()
                .show();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message and callback on mHandler, so a delayed fetch or render does
        // not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
