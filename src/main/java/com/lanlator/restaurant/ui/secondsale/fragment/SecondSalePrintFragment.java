package com.lanlator.restaurant.ui.secondsale.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.ui.secondsale.adapter.SecondSalePrintAdapter;

import java.util.List;

/**
 * The second-sale items of the selected store that have been written off, with a reprint button.
 * The rows follow the store tag picked on SecondSaleActivity, as on the dish tab.
 */
public class SecondSalePrintFragment extends SecondSaleDishFragment {

    @Override
    protected BaseQuickAdapter<String, BaseViewHolder> createAdapter(List<String> rows) {
        return new SecondSalePrintAdapter(requireActivity(), rows);
    }
}
