/*
 * Renders menu entries, using the bean's icon resource as the icon view's background and showing
 * its title. The whole row is registered as the click target for the owning list.
 */
package com.lanlator.restaurant.adapter;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.MyMenuBean;
import com.vbes.util.list.BaseListAdapter;
import com.vbes.util.list.BaseViewHolder;

public class MyMenuAdapter extends BaseListAdapter<MyMenuBean> {
    public MyMenuAdapter() {
        super(R.layout.item_my_menu);
    }

    @Override
    protected void onRender(BaseViewHolder holder, MyMenuBean bean, int position) {
        holder.setBackgroundResource(R.id.item_my_iv, bean.getIv());
        holder.setText(R.id.item_my_title, bean.getTitle());
        holder.addClick(R.id.item_my_rl);
    }
}
