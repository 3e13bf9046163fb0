/*
 * Binds each DishItem as an attribute card showing its name, a required or optional label, the
 * selection limit and a flow of tags for its options. Delete and check taps are passed on through
 * the adapter's child click listener. Tag taps go to OnItemDeleteListener with both the card
 * position and the tag position, and only on cards bound after that listener was set.
 */
package com.lanlator.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DishItem;
import com.vbes.util.VbeUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class AddDishItemsAdapter extends BaseQuickAdapter<DishItem, BaseViewHolder> {
    private Context context;
    /**
     * Read during convert, so it has to be set before rows are bound for their tags to respond.
     */
    private OnItemDeleteListener onItemDeleteListener;

    public AddDishItemsAdapter(Context context, List<DishItem> list) {
        super(R.layout.item_add_shuxing, list);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final DishItem item) {

        helper.setText(R.id.et_name, item.getName());

        // "Y" marks the group as required and any other value as optional; getIsMandatory must not
        // return null here or equals throws.
        helper.setText(R.id.tv_shuxing_isoptional, item.getIsMandatory().equals("Y") ? context.getString(R.string.ft_required) : context.getString(R.string.ft_optional));
        // The label text is followed directly by the limit, e.g. a limit of 2 is appended as "2".
        helper.setText(R.id.tv_check_num, context.getString(R.string.ft_chenk_title) + item.getMaxNumber());
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.ll_check);
        helper.addOnClickListener(R.id.ll_check_title);
        final TagFlowLayout mTagGroup = helper.getView(R.id.tag_group);
        // A new TagAdapter is built on each bind, so the tags always reflect this item's current
        // option list.
        mTagGroup.setAdapter(new TagAdapter<DishItem.ItemList>(item.getItemList()) {
            @Override
            public View getView(FlowLayout parent, int position, DishItem.ItemList s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_dish_item, mTagGroup, false);
                try {
                    // With name "Rice" and price "2" the tag reads "Rice " + currency + "2"; with
                    // no price it reads just "Rice".
                    if (VbeUtil.isNullOrEmpty(s.getItemPrice())) {
                        tv.setText(s.getItemName());
                    } else {
                        tv.setText(s.getItemName() + " " + Config.currency + s.getItemPrice());
                    }
                } catch (Exception e) {
                    try {
                        tv.setText(s.getItemName());
                    } catch (Exception e1) {
                        tv.setText("");
                    }
                }
                return tv;
            }
        });
        if (onItemDeleteListener != null) {
            mTagGroup.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Reports the card by its current adapter position and the option by its index
                    // inside this card's tag flow.
                    onItemDeleteListener.onItemDelete(helper.getAdapterPosition(), position);
                    return false;
                }
            });
        }

    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public interface OnItemDeleteListener {
        /**
         * pos is the card's position in this adapter and position is the option's index inside
         * that card.
         */
        void onItemDelete(int pos, int position);
    }
}
