/*
 * Binds settlement statistic rows to item_statistic_list. Each row shows the order number, the
 * amount with the currency prefix, the order time, the settlement status and an issue-type label.
 * Taps on staticsView go to BaseQuickAdapter's child-click listener.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.StatisticData;

public class StatisticAdapter extends BaseQuickAdapter<StatisticData.DataBean, BaseViewHolder> {
    private Context mContext;

    public StatisticAdapter(Context context) {
        super(R.layout.item_statistic_list);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticData.DataBean item) {
        helper.setText(R.id.order_sn, item.getOrderSn());
        helper.setText(R.id.order_amount,Config.currency + item.getAmount());
        helper.setText(R.id.order_time,item.getOrderTime());
        helper.setText(R.id.order_status,item.getSettlementStatusDesc());
        helper.addOnClickListener(R.id.staticsView);
        helper.setText(R.id.order_refund,getTypeText(item.getIssueType()));
    }

    /**
     * Only "refund" and "deliveryfee" map to labels, and any other type gives an empty string. A
     * null type throws, because equals is called on it.
     */
    private String getTypeText(String type){
        String res = "";
        if (type.equals("refund")){
            res = mContext.getString(R.string.type_refund);
        }else if (type.equals("deliveryfee")){
            res = mContext.getString(R.string.type_delivery_fee);
        }
        return res;
    }
}
