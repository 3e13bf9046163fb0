/*
 * Lists voucher redemptions in item_vouchers_used. Each row shows the user's nickname, the use
 * time, the voucher name and the count, plus the user's avatar loaded by Glide and cropped to a
 * circle.
 */
package com.lanlator.restaurant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.VoucherLog;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class VoucherLogAdapter extends BaseListAdapter<VoucherLog.LogInfo> {

    public VoucherLogAdapter() {
        super(R.layout.item_vouchers_used);
    }

    @Override
    protected void onRender(BaseViewHolder helper, VoucherLog.LogInfo item, int position) {
        helper.setText(R.id.tv_nickname, item.getNickName());
        helper.setText(R.id.tv_datetime, item.getUseTime());
        helper.setText(R.id.tv_vouchers, item.getVouchersName());
        // The count is prefixed with a multiplication sign; for example, 2 shows as ×2.
        helper.setText(R.id.tv_use_count, "×" + item.getVouchersCount());
        ImageView imageView = helper.getView(R.id.user_head);

        // The load is bound to the ImageView's context, and into() replaces any earlier request on
        // this recycled view, so an old avatar cannot land on a new row.
        Glide.with(imageView.getContext())
                .load(item.getUserHeadImg())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }
}
