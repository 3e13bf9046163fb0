/*
 * Binds canceled-order rows, groups them under a day header and opens the order's detail screen on
 * tap. A row shows the header only when its day differs from the row above, so the order of the
 * data list decides the grouping.
 */
package com.lanlator.restaurant.ui.cancelorder.adapter;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.ui.activity.OrderDetailActivity;

import java.util.List;

public class CancelOrderAdapter extends BaseQuickAdapter<StatisticData.DataBean, BaseViewHolder> {

    private Activity context;

    public CancelOrderAdapter(Activity context, List<StatisticData.DataBean> data) {
        super(R.layout.item_cancelorder, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticData.DataBean item) {

        // Takes the first ten characters of orderTime, e.g. the date part of a "yyyy-MM-dd
        // HH:mm:ss" value.
        String time = item.getOrderTime().substring(0,10);
        helper.setText(R.id.tv_month, time);

        // setGone(id, true) keeps the header visible: the first row always shows it, and later
        // rows show it only when their day differs from the previous row's.
        if (helper.getLayoutPosition()==0)
            helper.setGone(R.id.tv_month, true);
        else {
            if (time.equals(mData.get(helper.getLayoutPosition()-1).getOrderTime().substring(0,10)))
                helper.setGone(R.id.tv_month, false);
            else
                helper.setGone(R.id.tv_month, true);
        }

        helper.setText(R.id.order_sn, item.getOrderSn())
                .setText(R.id.order_refund, getTypeText(item.getIssueType()))
                .setText(R.id.order_amount, Config.currency + item.getAmount())
                .setText(R.id.order_time, item.getOrderTime())
                .setText(R.id.order_status, item.getSettlementStatusDesc());

        // Looks up the item in mData through the holder's current position at click time, not
        // through the item that was bound.
        helper.getView(R.id.rl_item).setOnClickListener(view -> {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("OrderTransactionId", mData.get(helper.getLayoutPosition()).getOrderTransactionId());
            intent.putExtra("orderSn", mData.get(helper.getLayoutPosition()).getOrderSn());
            intent.putExtra("issueType", mData.get(helper.getLayoutPosition()).getIssueType());
            context.startActivity(intent);
        });
    }

    /**
     * Maps the issue type to a label; any type other than refund or deliveryfee gets an empty
     * string.
     */
    private String getTypeText(String type) {
        if (type.equals("refund")) {
            return mContext.getString(R.string.type_refund);
        } else if (type.equals("deliveryfee")) {
            return mContext.getString(R.string.type_delivery_fee);
        } else return "";
    }
}
