/*
 * Binds each voucher product group to a row with the group name. Inside the row, a vertical list
 * built by GroupListItemAdapter2 shows the group's product details. The list passed to the
 * constructor is the adapter's data and is also kept in mList.
 */
package com.lanlator.restaurant.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.VoucherProduct;

import java.util.List;

/**
 * 套餐商品分组列表，每组内嵌商品明细列表
 */
public class GroupListItemAdapter extends BaseQuickAdapter<VoucherProduct, BaseViewHolder> {
    private List<VoucherProduct> mList;

    public GroupListItemAdapter(List<VoucherProduct> data) {
        super(R.layout.group_item_dish_list_detail, data);
        this.mList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherProduct item) {
        helper.setText(R.id.product_group_name, item.getGroupName());
        setrecyc(helper, item.getProductList());
    }

    /**
     * Builds a new inner adapter and layout manager on every bind, so a recycled row always shows
     * the current group's products. The params override makes inner rows fill the width and wrap
     * their height, and nested scrolling is turned off so the outer list scrolls.
     */
    private void setrecyc(BaseViewHolder helper, List<VoucherProduct.ProductDetail> item) {
        RecyclerView dishList = helper.getView(R.id.dish_item_list);
        GroupListItemAdapter2 dishListAdapter = new GroupListItemAdapter2(item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        dishList.setLayoutManager(layoutManager);
        dishList.setAdapter(dishListAdapter);
        dishList.setNestedScrollingEnabled(false);
        dishList.setHasFixedSize(true);
        dishList.setItemViewCacheSize(200);
    }

}
