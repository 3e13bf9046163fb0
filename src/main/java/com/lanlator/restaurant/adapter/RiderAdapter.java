/*
 * Lists riders so one can be allocated, binding each DeliveryData to the item_rider layout. A tap
 * on an online rider's row goes to the OnAllocateListener registered through
 * setOnAllocateListener. Online riders show their work status in the primary text colour on a
 * clickable row. Any other rider shows "offline" in the secondary colour, and the row is disabled.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DeliveryData;

/**
 * 骑手
 */
public class RiderAdapter extends BaseQuickAdapter<DeliveryData, BaseViewHolder> {

    private Context mContext;

    private String transactionId;

    public RiderAdapter(Context mContext) {
        super(R.layout.item_rider);
        this.mContext = mContext;
    }

    private OnAllocateListener listener;

    @Override
    protected void convert(final BaseViewHolder helper, final DeliveryData item) {
        TextView riderName = (TextView) helper.getView(R.id.rider_name);
        riderName.setText(item.getName());
        helper.setText(R.id.rider_mobile, item.getMobile());
        helper.setText(R.id.rider_belong, item.getBelongToName());
        LinearLayout layout = (LinearLayout) helper.getView(R.id.rider_layout);
        // Only the exact string "Y" counts as online; any other value, including "y", takes the
        // offline branch.
        if (item.getIsOnline().equals("Y")) {
            layout.setEnabled(true);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read when the click happens, so setOnAllocateListener
                    // has to be called before the user taps a row, not necessarily before binding.
                    listener.onAllocate(item);
                }
            });
            helper.setText(R.id.rider_status, item.getWorkStatus());
            riderName.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
        } else {
            helper.setText(R.id.rider_status, "offline");
            riderName.setTextColor(mContext.getResources().getColor(R.color.textSecondary));
            // A recycled row may still carry the click listener of an online rider it showed
            // before. Disabling the layout stops that listener from firing for this offline rider.
            layout.setEnabled(false);
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


    public void setOnAllocateListener(OnAllocateListener listener) {
        this.listener = listener;
    }

    public interface OnAllocateListener{
        void onAllocate(DeliveryData item);
    }
}
