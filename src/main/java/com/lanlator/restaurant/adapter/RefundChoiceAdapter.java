/*
 * Lists an order's dishes for refund selection. Each row shows the name, count, price, a selection
 * checkbox and the dish's sub-items in a nested list. The selection is stored in each dish's local
 * flag, so getSelectedList can collect the choices from the adapter data at any time.
 */
package com.lanlator.restaurant.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OrderDishList;

import java.util.ArrayList;
import java.util.List;

public class RefundChoiceAdapter extends BaseQuickAdapter<OrderDishList, BaseViewHolder> {
    /**
     * Holds the adapter of the most recently bound row; each bind replaces it.
     */
    private RefundDishItemAdapter dishItemAdapter;

    public RefundChoiceAdapter() {
        super(R.layout.cell_dialog_refund_dish);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderDishList bean) {
        holder.setText(R.id.tv_name, bean.getDishName());
        holder.setText(R.id.tv_count, String.format("x%s", bean.getDishCount()));
        holder.setText(R.id.tv_price, Config.hasNum(bean.getDishPrice()) ? Config.currency + bean.getDishPrice() : "");
        holder.setImageResource(R.id.cb_dish, bean.isLocalSelected() ? R.drawable.ck_checked_refund_order : R.drawable.ck_unchecked_refund_order);
        // Tapping flips the dish's flag and re-binds only that row, so the checkbox image follows
        // the new state.
        holder.getView(R.id.cb_dish).setOnClickListener(v -> {
            bean.setLocalSelected(!bean.isLocalSelected());
            notifyItemChanged(holder.getLayoutPosition());
        });

        RecyclerView dishitem = holder.getView(R.id.rv_dishitem);
        dishitem.setAdapter(dishItemAdapter = new RefundDishItemAdapter());
        dishItemAdapter.setNewData(bean.getDishItemList());
    }

    /**
     * Scans all adapter data, not only visible rows, and returns a new list in data order. The
     * list is empty when nothing is selected.
     */
    public List<OrderDishList> getSelectedList() {
        List<OrderDishList> selectedList = new ArrayList<>();
        for (OrderDishList item : getData()) {
            if (item.isLocalSelected())
                selectedList.add(item);
        }
        return selectedList;
    }
}
