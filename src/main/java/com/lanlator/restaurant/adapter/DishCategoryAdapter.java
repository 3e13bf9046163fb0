/*
 * Renders the category column of a dish list. Each category is titled with its localized name and
 * dish count. The row at currentIndex is highlighted in red on a light background, and all other
 * rows are grey on white.
 */
package com.lanlator.restaurant.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishCategory;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class DishCategoryAdapter extends BaseListAdapter<DishCategory> {

    public DishCategoryAdapter() {
        super(R.layout.item_caidan_title);
    }
    /**
     * Position of the highlighted category. It starts at the first row.
     */
    private int currentIndex = 0;

    @Override
    protected void onRender(BaseViewHolder helper, DishCategory item, int i) {
        TextView tv_title = helper.getView(R.id.tv_title);
        String nameEn = item.getCategoryNameEn();
        if (VbeUtil.isNullOrEmpty(nameEn)) {
            // The fallback reads the name from the nested category object, not from the item
            // itself.
            nameEn = item.getCategory().getCategoryName();
        }
        // For example, a category holding 4 dishes renders as its name followed by "(4)".
        helper.setText(R.id.tv_title, (Config.isZh() ? item.getCategory().getCategoryName() : nameEn) + "(" + item.getDishList().size() + ")");
        helper.addClick(R.id.tv_title);

        if (i == currentIndex) {
            tv_title.setBackgroundColor(Color.parseColor("#fafafa"));
            tv_title.setTextColor(Color.RED);
        } else {
            tv_title.setBackgroundColor(Color.WHITE);
            int color = Color.rgb(160, 160, 160);
            tv_title.setTextColor(color);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only stores the index. The highlight moves once the affected rows are rendered again.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
