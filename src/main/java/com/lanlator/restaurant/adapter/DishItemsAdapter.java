/*
 * Lists a dish's attribute groups (DishItem), each with a title and a flow of tags for its
 * options. The title states whether a choice is required or optional, the choice type and the
 * maximum count. Before the title is built, the group's max number is adjusted in place to fit the
 * options on sale, so binding also changes the data. The tv_on_off view is shown only when the
 * group has options and is registered as a child click.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishItem;
import com.lanlator.restaurant.util.Enumm;
import com.vbes.util.VbeUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 添加属性
 */
public class DishItemsAdapter extends BaseQuickAdapter<DishItem, BaseViewHolder> {
    /**
     * Used for string lookups and for inflating and colouring the tag views.
     */
    private Context context;

    public DishItemsAdapter(Context context, List<DishItem> data) {
        super(R.layout.item_add_goods_shuxing, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DishItem item) {
        TextView mOnOff = helper.getView(R.id.tv_on_off);
        List<DishItem.ItemList> list = item.getItemList();
        if (list != null && item.getItemList().size() > 0) {
            mOnOff.setVisibility(View.VISIBLE);
        } else {
            mOnOff.setVisibility(View.GONE);
        }
        // Counts the options on sale ("Y"). A null list leaves the count at 0.
        int amount = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (item.getItemList().get(i).getIsOnSale().equals("Y")) {
                amount++;
            }
        }

        // Keep the max choice count within the number of items on sale
        if (!VbeUtil.isNullOrEmpty(item.getMaxNumber())) {
            // For example, a max of "5" with 3 options on sale becomes "3", while a max of "2"
            // stays as it is.
            if (item.getMaxNumberInt() > amount) {
                item.setMaxNumber(item.isMax(), String.valueOf(amount));
            }
        } else {
            // With no max set, it defaults to "1", or to "0" when nothing is on sale.
            if (amount == 0) {
                item.setMaxNumber(item.isMax(), "0");
            } else {
                item.setMaxNumber(item.isMax(), "1");
            }
        }

        if (item.getIsMandatory().equals("Y")) {
            // The title is the name, then the required or optional label, a colon, the Enumm
            // choose name for the numeric type, and then the max number. Integer.valueOf throws if
            // getType is not numeric text.
            helper.setText(R.id.tv_name, (Config.isZh() ? item.getName() : item.getItemTypeEn()) + "(" + context.getString(R.string.ft_required) + ":" + Enumm.getChooseName(mContext, Integer.valueOf(item.getType())) + item.getMaxNumber() + ")");
        } else {
            helper.setText(R.id.tv_name, (Config.isZh() ? item.getName() : item.getItemTypeEn()) + "(" + context.getString(R.string.ft_optional) + ":" + Enumm.getChooseName(mContext, Integer.valueOf(item.getType())) + item.getMaxNumber() + ")");
        }

        TagFlowLayout mTagGroup = helper.getView(R.id.tag_group);
        // A new TagAdapter is set on each bind so the tags always match this group's options.
        mTagGroup.setAdapter(new TagAdapter<DishItem.ItemList>(item.getItemList()) {
            @Override
            public View getView(FlowLayout parent, int position, DishItem.ItemList itemList) {
                // The view is not attached here; the flow layout adds the view returned from
                // getView.
                TextView addText = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_dish_item, mTagGroup, false);
                if (itemList.getIsOnSale().equals("Y")) {
                    addText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    addText.setBackgroundResource(R.drawable.flow_checked_bg);
                } else {
                    addText.setTextColor(ContextCompat.getColor(context, R.color.colorGray3));
                    addText.setBackgroundResource(R.drawable.flow_checked_bg_gray);
                }
                try {
                    // Options with a restaurant price show it after the name: the name, a space,
                    // the currency and the price.
                    if (VbeUtil.isNullOrEmpty(itemList.getItemRestaurantPrice())) {
                        addText.setText(Config.isZh() ? itemList.getItemName() : itemList.getItemNameEn());
                    } else {
                        addText.setText((Config.isZh() ? itemList.getItemName() : itemList.getItemNameEn()) + " " + Config.currency + itemList.getItemRestaurantPrice());
                    }
                } catch (Exception e) {
                    // If building the text throws, the label falls back to the name alone, and
                    // then to an empty label.
                    try {
                        addText.setText(Config.isZh() ? itemList.getItemName() : itemList.getItemNameEn());
                    } catch (Exception e2) {
                        addText.setText("");
                    }
                }

                return addText;
            }
        });
        // Routes taps on tv_on_off to the adapter's child click listener.
        helper.addOnClickListener(R.id.tv_on_off);
    }
}
