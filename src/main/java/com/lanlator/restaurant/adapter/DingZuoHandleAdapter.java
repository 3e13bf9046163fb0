/*
 * Binds reservation records into list rows through BaseQuickAdapter, which calls convert once per
 * item being shown. Admin users also see the restaurant name. Statuses "2" and "3" pick two
 * different backgrounds for the handle icon, and taps on the phone text reach the adapter's
 * child-click listener.
 */
package com.lanlator.restaurant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.DingZuoHandle;

public class DingZuoHandleAdapter extends BaseQuickAdapter<DingZuoHandle.DataBean, BaseViewHolder> {
	/**
	 * Holds only the avatar view of the row bound last, since each convert overwrites it.
	 */
	private ImageView imageview;
	
	
	public DingZuoHandleAdapter(int layoutResId) {
		super(layoutResId);
	}
	
	@Override
	protected void convert(BaseViewHolder helper, DingZuoHandle.DataBean item) {
		if (Config.isAdminUser()) {
			helper.setText(R.id.tv_type, item.getRestaurantName());
		}
		helper.setText(R.id.tv_time, mContext.getString(R.string.ttf_scheduled_time) + ":" + item.getDinnerTime());
		helper.setText(R.id.tv_name, item.getReservationPerson());
		helper.setText(R.id.tv_phone, item.getMobile());
		helper.setText(R.id.tv_count, "人数:" + item.getNumberOfDiners());
		helper.setText(R.id.tv_remark, mContext.getString(R.string.order_remarks) + item.getRemark());
		imageview = helper.getView(R.id.iv);
		Glide.with(mContext).load(item.getAvatarUrl()).into(imageview);
		// Any status other than "2" or "3" leaves the handle icon's background unchanged.
		if (item.getStatus().equals("2")) {
			helper.getView(R.id.iv_handle).setBackgroundResource(R.drawable.dingzuo_tongyi);
		} else if (item.getStatus().equals("3")) {
			helper.getView(R.id.iv_handle).setBackgroundResource(R.drawable.dingzuo_jujue);
		}
		
		helper.addOnClickListener(R.id.tv_phone);
	}
	
	
}
