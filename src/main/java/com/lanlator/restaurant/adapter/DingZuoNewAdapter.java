/*
 * Binds new reservation records into list rows with BaseQuickAdapter; convert fills the time,
 * name, mobile, diner count, remark and avatar, adding the restaurant name only for admin users.
 */
package com.lanlator.restaurant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DingZuoNew;

public class DingZuoNewAdapter extends BaseQuickAdapter<DingZuoNew.DataBean, BaseViewHolder> {
	
	
	/**
	 * Holds only the avatar view of the row bound last, since each convert overwrites it.
	 */
	private ImageView imageview;
	
	public DingZuoNewAdapter(int layoutResId) {
		super(layoutResId);
	}
	
	@Override
	protected void convert(BaseViewHolder helper, DingZuoNew.DataBean item) {
		if (Config.isAdminUser()) {
			helper.setText(R.id.tv_type, item.getRestaurantName());
		}
		helper.setText(R.id.tv_time, mContext.getString(R.string.ttf_scheduled_time) + ":" + item.getDinnerTime());
		helper.setText(R.id.book_name, item.getReservationPerson());
		helper.setText(R.id.book_mobile, item.getMobile());
		// The count label is a fixed prefix joined to the raw number, e.g. 4 gives "人数:4".
		helper.setText(R.id.tv_count, "人数:" + item.getNumberOfDiners());
		helper.setText(R.id.book_remark, mContext.getString(R.string.order_remarks) + item.getRemark());
		imageview = helper.getView(R.id.book_avatar);
		Glide.with(mContext).load(item.getAvatarUrl()).into(imageview);
		
		
	}
	
	
}
