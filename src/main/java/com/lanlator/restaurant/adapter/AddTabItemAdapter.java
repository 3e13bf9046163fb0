/*
 * Lists the tables of one type as "number-capacity" labels, each with close and QR buttons.
 * Tapping a label opens AddTabDialog filled with that table and its position. OK writes the
 * returned table back into contents at that position and refreshes only that row; cancel changes
 * nothing. Close and QR taps are passed to the child click listener, which AddTabAdapter uses for
 * deletion and the QR dialog.
 */
package com.lanlator.restaurant.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.AddTabBean;
import com.lanlator.restaurant.ui.dialog.AddTabDialog;

import java.util.List;

public class AddTabItemAdapter extends BaseQuickAdapter<AddTabBean.ItemTab, BaseViewHolder> {
    /**
     * The list given to the base adapter; AddTabAdapter also passes the same list to setNewData,
     * so replacing an element here changes what is shown.
     */
    private List<AddTabBean.ItemTab> contents;

    public AddTabItemAdapter(List<AddTabBean.ItemTab> contents) {
        super(R.layout.item_tab_in, contents);
        this.contents = contents;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AddTabBean.ItemTab item) {

        TextView tv = helper.getView(R.id.tv_tag);
        ImageView iv_close = helper.getView(R.id.iv_close);
        TextView tv_tab = helper.getView(R.id.item_tv_tab_qr);

        // A table numbered "A3" with capacity 4 is shown as "A3-4".
        tv.setText(item.getTableNumber() + "-" + item.getMaxCapacity());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter position is taken at tap time and comes back as mIndex in the dialog
                // callbacks.
                new AddTabDialog(mContext, R.style.custom_dialog).setAllData(item)
                        .setPositions(helper.getAdapterPosition())
                        .setCancelClick(new AddTabDialog.OnClickListener() {
                            @Override
                            public boolean onClick(View view, AddTabBean.ItemTab index, int mIndex) {
                                return false;
                            }
                        })
                        .setOkClick(new AddTabDialog.OnClickListener() {
                            @Override
                            public boolean onClick(View view, AddTabBean.ItemTab index, int mIndex) {
                                // Replaces the element in place rather than changing the old
                                // object, then refreshes that single row.
                                contents.set(mIndex, index);
                                notifyItemChanged(mIndex);
                                return false;
                            }
                        })
                        .show();
            }
        });

        // These taps are passed on through setOnItemChildClickListener rather than handled here.
        helper.addOnClickListener(R.id.iv_close);
        helper.addOnClickListener(R.id.item_tv_tab_qr);

    }
}
