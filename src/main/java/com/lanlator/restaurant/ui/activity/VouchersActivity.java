/*
 * Shows the voucher list for a restaurant and lets staff open a voucher's sale log, enter a
 * voucher code by hand, or open a scan screen from the menu. Non-admin users load the list in
 * onResume, using the restaurant id saved in preferences. Admin users first fetch the restaurants
 * they may view, then load vouchers for the one held in restaurantId. Those restaurants appear as
 * tappable chips in a FlexboxLayout, and tapping one requests the list again and rebuilds the
 * chips through clickT. The chip area is clipped to two rows when it is taller than that, and
 * ivChange switches it between two rows and full height, with changNum recording which state is
 * showing.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.VoucherListAdapter;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.MerchantData;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.lanlator.restaurant.entity.VoucherInfo;
import com.lanlator.restaurant.view.VoucherCodeDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseListAdapter;

import java.util.List;

public class VouchersActivity extends BaseActivity {

	private VbeApi api;
	private VoucherListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private VoucherCodeDialog voucherCodeDialog;

	FlexboxLayout flexboxLayout;
	ImageView ivChange;
	ScrollView scrollView;
	private List<MerchantData> merchantData;
	/**
	 * Position in merchantData of the highlighted chip; the chip at this index gets white text on
	 * the red background.
	 */
	int index = 0;
	/**
	 * Height in pixels of one chip, read 10 ms after the chips are added and zero until then;
	 * twice this value is the collapsed height of the chip area.
	 */
	int heightSize = 0;
	/**
	 * 1 while the chip area is collapsed to two rows and 0 while it is expanded; the ivChange
	 * click passes 1 to changeHeight when this is 1, so each tap flips the state.
	 */
	int changNum = 1;
	/**
	 * Restaurant sent by getDataM; it is set to the first restaurant on load and to the tapped
	 * chip afterwards.
	 */
	String restaurantId = "";
	RecyclerView layoutSold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers_list);
		enableToolbarTitle(R.string.order_vouchers_list);
		flexboxLayout = findViewById(R.id.flex_mid);
		ivChange = findViewById(R.id.iv_change);
		scrollView = findViewById(R.id.src_merch);
		ivChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeHeight(changNum != 1 ? 0 : 1);
			}
		});
		api = new VbeApi();
		adapter = new VoucherListAdapter();
		TextView btnUse = findViewById(R.id.btn_manual_use);
		layoutSold = findViewById(R.id.layout_sold);
		// The scroll view takes focus and the list refuses it, so focus starts on the scroll view
		// rather than on the list.
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.requestFocus();
		layoutSold.setFocusable(false);
		layoutSold.setFocusableInTouchMode(false);
		layoutSold.setHasFixedSize(true);
		// With nested scrolling off, the list scrolls along with the enclosing ScrollView instead
		// of on its own.
		layoutSold.setNestedScrollingEnabled(false);
		layoutSold.setLayoutManager(new LinearLayoutManager(this));
		layoutSold.setAdapter(adapter);
		refreshLayout = findViewById(R.id.vouchers_refresh);
		refreshLayout.setColorSchemeColors(
				ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Admins refresh the selected restaurant; other users refresh the one stored in
				// preferences.
				if (Config.isAdminUser()) {
					getDataM();
				} else {
					getData();
				}
			}
		});
		// This indicator is dismissed by whichever voucher list request answers first, or by a
		// failed restaurant list request. Admins reach getDataM only after a non-empty restaurant
		// list arrives.
		showLoading(R.string.loading);
		if (Config.isAdminUser()) {
			flexboxLayout.setVisibility(View.VISIBLE);
			ivChange.setVisibility(View.VISIBLE);
			getMerchantData();
		} else {
			// Non-admin users get no chip row; their first list load comes from onResume, which
			// runs after onCreate.
			flexboxLayout.setVisibility(View.GONE);
			ivChange.setVisibility(View.GONE);
		}
		btnUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is assigned further down in onCreate, and a click can only arrive
				// after onCreate returns, so the field is set by then.
				voucherCodeDialog.show();
			}
		});
		adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				VoucherInfo voucherInfo = (VoucherInfo) adapter.getItemData(position);
				Intent intent = new Intent(VouchersActivity.this, VouchersSaleLog.class);
				intent.putExtra("data_voucher_info", voucherInfo);
				// Passes the voucher, the tapped row and the name item_vouchers to VbeUtil, which
				// opens VouchersSaleLog.
				VbeUtil.startActivityOptions(VouchersActivity.this, intent, view, "item_vouchers");
			}
		});
		voucherCodeDialog = new VoucherCodeDialog(this, new VoucherCodeDialog.OnKeyDown() {
			@Override
			public void onConfirm(VoucherDetail voucherDetail) {
				// Hides the code dialog before opening VouchersDetail with the looked-up voucher
				// under the action action_voucher.
				voucherCodeDialog.hide();
				Intent intent = new Intent(VouchersActivity.this, VouchersDetail.class);
				intent.setAction("action_voucher");
				intent.putExtra("data_voucher", voucherDetail);
				VbeUtil.startActivityOptions(VouchersActivity.this, intent);
			}
		});
	}

	private void getMerchantData() {
		api.getApi("restaurant/vouchers/getRestaurantListForVoucher")
				.setToken()
				.callback(new VbeApi.VbeCallback() {
					@Override
					public void onSuccess(JsonElement element) {
						merchantData = api.json2Bean(element, new TypeToken<List<MerchantData>>() {
						}.getType());
						if (merchantData != null && merchantData.size() > 0) {
							// The first restaurant is selected by default, which matches index 0,
							// so setFlex highlights its chip.
							restaurantId = merchantData.get(0).getRestaurantId();
							getDataM();
							setFlex();
						}
					}

					@Override
					public void onError(String message) {
						dismissLoading();
						showToast(message);
					}
				});
	}

	void setFlex() {
		if (merchantData != null && merchantData.size() != 0) {
			flexboxLayout.setVisibility(View.VISIBLE);
			ivChange.setVisibility(View.VISIBLE);
			for (int i = 0; i < merchantData.size(); i++) {
				// One chip is inflated per restaurant, in list order, so chip i maps to
				// merchantData entry i.
				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_merchat_data, null);
				LinearLayout linearLayouts = view.findViewById(R.id.ll_merchan_data);
				TextView textView = view.findViewById(R.id.tv_merchan_data);
				if (index == i) {
					textView.setTextColor(ContextCompat.getColor(this, R.color.white));
					textView.setBackgroundColor(Color.parseColor("#ef2612"));
				} else {
					textView.setTextColor(ContextCompat.getColor(this, R.color.black));
					textView.setBackgroundColor(Color.parseColor("#fff0ea"));
				}
				textView.setText(merchantData.get(i).getRestaurantName());
				final int finalI = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						index = finalI;
						restaurantId = merchantData.get(finalI).getRestaurantId();
						getDataM();
						// Chips are rebuilt rather than recoloured: all of them are removed, and
						// clickT inflates a new set with the new index highlighted.
						flexboxLayout.removeAllViews();
						clickT();
					}
				});
				// Measure the item height once it has been laid out
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Each chip's posted task overwrites heightSize, so the value kept comes
						// from the last task to run, and the collapse check uses it as the height
						// of every row.
						heightSize = linearLayouts.getHeight();
					}
				}, 10);
				flexboxLayout.addView(view);
			}
			// Marks the area as collapsed before the check below, which either clips it to two
			// rows or hides the toggle.
			changNum = 1;
			// Collapse to two rows when the list is taller than that
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This task is posted after the measuring tasks with the same delay. Example:
					// chips 40 px high that wrap into three rows make the area 120 px tall, and
					// 120 > 80, so the area is clipped to 80 px and the down icon is shown. When
					// everything fits in one or two rows, the toggle is hidden.
					if (flexboxLayout.getHeight() > (heightSize * 2)) {
						ivChange.setVisibility(View.VISIBLE);
						ivChange.setBackgroundResource(R.drawable.ic_merch_down);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexboxLayout.getLayoutParams();
						params.height = (heightSize * 2);
						flexboxLayout.setLayoutParams(params);
					} else {
						ivChange.setVisibility(View.GONE);
						ivChange.setBackgroundResource(R.drawable.ic_merch_up);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexboxLayout.getLayoutParams();
						params.height = (LinearLayout.LayoutParams.WRAP_CONTENT);
						flexboxLayout.setLayoutParams(params);
					}
				}
			}, 10);
		} else {
			flexboxLayout.setVisibility(View.GONE);
			ivChange.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the chip row like setFlex but without measuring or resizing, so the area keeps its
	 * current collapsed or expanded height and changNum stays as it is.
	 */
	void clickT() {
		if (merchantData != null && merchantData.size() != 0) {
			for (int i = 0; i < merchantData.size(); i++) {
				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_merchat_data, null);
				LinearLayout linearLayout = view.findViewById(R.id.ll_merchan_data);
				TextView textView = view.findViewById(R.id.tv_merchan_data);
				if (index == i) {
					textView.setTextColor(ContextCompat.getColor(this, R.color.white));
					textView.setBackgroundColor(Color.parseColor("#ef2612"));
				} else {
					textView.setTextColor(ContextCompat.getColor(this, R.color.black));
					textView.setBackgroundColor(Color.parseColor("#fff0ea"));
				}
				textView.setText(merchantData.get(i).getRestaurantName());
				final int finalI = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						index = finalI;
						restaurantId = merchantData.get(finalI).getRestaurantId();
						getDataM();
						flexboxLayout.removeAllViews();
						clickT();
					}
				});
				flexboxLayout.addView(view);
			}
		} else {
			flexboxLayout.setVisibility(View.GONE);
			ivChange.setVisibility(View.GONE);
		}
	}

	/**
	 * h is 0 to collapse and any other value to expand. Collapsing uses heightSize * 2, for
	 * example 80 px for 40 px chips, and expanding returns to WRAP_CONTENT.
	 */
	void changeHeight(int h) {
		if (h == 0) {
			changNum = 1;
			ivChange.setVisibility(View.VISIBLE);
			ivChange.setBackgroundResource(R.drawable.ic_merch_down);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexboxLayout.getLayoutParams();
			params.height = (heightSize * 2);
			flexboxLayout.setLayoutParams(params);
		} else {
			changNum = 0;
			ivChange.setBackgroundResource(R.drawable.ic_merch_up);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexboxLayout.getLayoutParams();
			params.height = (LinearLayout.LayoutParams.WRAP_CONTENT);
			flexboxLayout.setLayoutParams(params);
		}
	}

	/**
	 * Loads vouchers for the user id and restaurant id stored in preferences and is used for
	 * non-admin users. A null response leaves the list unchanged, although the loading indicator
	 * and the refresh spinner still stop.
	 */
	private void getData() {
		api.getApi("restaurant/vouchers/list")
				.params("userId", Prefs.getString("USER_USERID", ""))
				.params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
				.setToken()
				.callback(new VbeApi.VbeCallback() {
					@Override
					public void onSuccess(JsonElement element) {
						dismissLoading();
						refreshLayout.setRefreshing(false);
						if (element != null) {
							List<VoucherInfo> voucherInfos =
									api.json2Bean(element, new TypeToken<List<VoucherInfo>>() {
									}.getType());
							adapter.setNewData(voucherInfos);
						}
					}

					@Override
					public void onError(String message) {
						dismissLoading();
						refreshLayout.setRefreshing(false);
						showToast(message);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_vouchers, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the scan item is handled here; every item is still passed on to the superclass.
		if (item.getItemId() == R.id.menu_scan) {
			VbeUtil.startActivity(this, VoucherScan.class);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Admins are skipped because their list depends on restaurantId, which the restaurant
		// request fills in; non-admins reload each time the screen comes back to the front.
		if (!Config.isAdminUser()) {
			getData();
		}
	}

	/**
	 * Sends the same request as getData, but with the restaurant chosen from the chip row. Each
	 * tap sends a new request, and whichever response arrives last fills the adapter.
	 */
	private void getDataM() {
		api.getApi("restaurant/vouchers/list")
				.params("userId", Prefs.getString("USER_USERID", ""))
				.params("restaurantId", restaurantId)
				.setToken()
				.callback(new VbeApi.VbeCallback() {
					@Override
					public void onSuccess(JsonElement element) {
						dismissLoading();
						refreshLayout.setRefreshing(false);
						if (element != null) {
							List<VoucherInfo> voucherInfos =
									api.json2Bean(element, new TypeToken<List<VoucherInfo>>() {
									}.getType());
							adapter.setNewData(voucherInfos);
						}
					}

					@Override
					public void onError(String message) {
						dismissLoading();
						refreshLayout.setRefreshing(false);
						showToast(message);
					}
				});
	}

}
