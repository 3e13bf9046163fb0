/*
 * Shows voucher usage entries in a bottom sheet whose view is inflated and attached in the
 * constructor. The entry list is stored by setInfoList. renderUsedView fills a given LinearLayout
 * with one row per entry.
 */
package com.lanlator.restaurant.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.VoucherLog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vbes.util.VbeUtil;

import java.util.List;

public class VoucherLogView {

    private Activity mContext;

    private View bottomView;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Held by reference from setInfoList and read on each render.
     */
    private List<VoucherLog.LogInfo> infoList;

    public VoucherLogView(final Activity mContext) {
        this.mContext = mContext;
        this.bottomView = mContext.getLayoutInflater().inflate(R.layout.voucher_bottom_log, null);
        this.bottomSheetDialog = new BottomSheetDialog(this.mContext);
        this.bottomSheetDialog.setContentView(bottomView);
    }

    public void setInfoList(List<VoucherLog.LogInfo> infoList) {
        this.infoList = infoList;
    }

    /**
     * Returns at once for a null layout. Otherwise it removes existing rows first, so rendering
     * twice does not duplicate entries. Each row is inflated from item_vouchers_used and added in
     * list order.
     */
    private void renderUsedView(LinearLayout linearLayout) {
        if (linearLayout == null) return;
        linearLayout.removeAllViews();
        for (VoucherLog.LogInfo info : infoList) {
            final View itemView = mContext.getLayoutInflater().inflate(R.layout.item_vouchers_used, null);
            ImageView userHeadI = itemView.findViewById(R.id.user_head);
            TextView nickText = itemView.findViewById(R.id.tv_nickname);
            TextView timeText = itemView.findViewById(R.id.tv_datetime);
            TextView vouchersText = itemView.findViewById(R.id.tv_vouchers);
            TextView vouchersCountText = itemView.findViewById(R.id.tv_use_count);
            TextView vouchersCodeText = itemView.findViewById(R.id.tv_vouchers_id);
            TextView usedTag = itemView.findViewById(R.id.is_voucher_used);
            nickText.setText(info.getNickName());
            timeText.setText(info.getUseTime());
            vouchersText.setText(info.getVouchersName());
            // Shows the count with a multiplication sign, for example 3 becomes "×3".
            vouchersCountText.setText("×" + info.getVouchersCount());
            vouchersCodeText.setText(mContext.getString(R.string.vouchers_code) + ": " + info.getVouchersCodeIdDesc());
            // The used tag is made visible on every row.
            usedTag.setVisibility(View.VISIBLE);

            // Glide loads the avatar with a circle crop only when a URL is present. Otherwise the
            // ImageView keeps whatever the row layout sets.
            if (!VbeUtil.isNullOrEmpty(info.getUserHeadImg())) {
                Glide.with(userHeadI.getContext())
                        .load(info.getUserHeadImg())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(userHeadI);
            }
            linearLayout.addView(itemView);
        }
    }

}
