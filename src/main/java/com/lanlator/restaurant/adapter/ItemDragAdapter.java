/*
 * Binds categories to draggable rows, starting with no data. Each row shows the category name for
 * the current language and exposes the delete icon and the name as child click targets.
 */
package com.lanlator.restaurant.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.Category;
import com.vbes.util.VbeUtil;

public class ItemDragAdapter extends BaseItemDraggableAdapter<Category, BaseViewHolder> {

    public ItemDragAdapter() {
        super(R.layout.item_draggable_view, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {
        // When Config.isZh() holds, the primary name is shown. Otherwise the English name is
        // shown, falling back to the primary name when the English one is null or empty.
        String catName;
        String catNameEn = item.getCategoryNameEn();
        if (VbeUtil.isNullOrEmpty(catNameEn)) {
            catName = item.getCategoryName();
        } else {
            catName = catNameEn;
        }
        helper.setText(R.id.tv_name, Config.isZh() ? item.getCategoryName() : catName);
        helper.addOnClickListener(R.id.iv_delete).addOnClickListener(R.id.tv_name);
    }


}
