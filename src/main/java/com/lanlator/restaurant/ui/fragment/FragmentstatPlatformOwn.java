/*
 * Shows a restaurant's business statistics for one chosen month, with a paged order list, a
 * summary block, a store picker, a switch between two order types and a dialog that emails the
 * month's report. initView wires the listeners and calls getDateRange, which loads the available
 * years and months, preselects the last of each and, through selectMonth, runs initPage and then
 * getOrderList. Each list reply goes to applyData, which rebuilds the summary and either replaces
 * or extends the adapter rows. The year and month indices, the paging flags and the listRequest
 * counter are shared by every listener and callback. initPage must run before the first page of
 * any new list.
 */
package com.lanlator.restaurant.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.StatisticAdapter;
import com.lanlator.restaurant.base.BaseFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.entity.YearMonths;
import com.lanlator.restaurant.ui.activity.OrderDetailActivity;
import com.lanlator.restaurant.view.DateDecoration;
import com.lanlator.restaurant.view.DateView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;
import com.vbes.util.view.DialogEditView;

import java.util.ArrayList;
import java.util.List;

public class FragmentstatPlatformOwn extends BaseFragment {
	private RecyclerView recyOrder;
	private ImageView imgDownload;

	/**
	 * Index into yearMonths' years; -1 means no year is chosen yet.
	 */
	int chkYear = -1;
	/**
	 * Index into the chosen year's months; -1 means no month is chosen, which blocks paging, the
	 * report and order-type reloads.
	 */
	int chkMonth = -1;
	/**
	 * Zero-based page sent to the server; the scroll listener advances it and a failed append
	 * steps it back.
	 */
	int pageNum = 0;

	DateDecoration decoration;
	List<DateView> dateViewList;
	StatisticAdapter mAdapter;
	VbeApi vbeApi;
	YearMonths yearMonths;
	private TextView summaryTitle, summaryValue;
	private TextView spiYear;
	private TextView spiMonth;
	private TextView txtDeliveryAmount;
	private TextView txtDeliveryCount;
	private LinearLayout viewTotal;
	private TableRow rowSubRestaurant;
	private TextView txtRestaurantName;
	private FrameLayout emptyView;
	private LinearLayout llCheckType;
	private TextView tvCheckType;

	String restaurantId;
	String restaurantName;
	/**
	 * append is true only while a follow-up page is requested; pageOver stops scroll paging after
	 * an empty page; loadingPage blocks a second request while one is in flight.
	 */
	boolean append = false;
	boolean pageOver = false;
	boolean loadingPage = false;
	/** Counts new lists (another month or store), so a page reply for an earlier one is dropped. */
	int listRequest = 0;
	String saveEmail = "";
	/**
	 * Empty array passed to toArray as the element type; it is then replaced by the store names in
	 * Config.subRestaurants order.
	 */
	String[] restaurants = {};

	/**
	 * Sent as the orderType parameter; pos records which popup entry is active, 0 for the first
	 * type and 1 for the second.
	 */
	String orderType = "tastech";
	int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vbeApi = new VbeApi(Config.getServerUrl());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_own, container, false);
		initView(view);
		return view;
	}

	private void initView(final View view) {
		rowSubRestaurant = view.findViewById(R.id.row_subRestaurant);
		txtRestaurantName = view.findViewById(R.id.txt_restaurantName);
		llCheckType=view.findViewById(R.id.ll_check_type);
		tvCheckType=view.findViewById(R.id.tv_check_type);
		spiYear = view.findViewById(R.id.spiYear);
		spiMonth = view.findViewById(R.id.spiMonth);
		imgDownload = view.findViewById(R.id.imgDownload);
		viewTotal = view.findViewById(R.id.viewTotal);
		summaryTitle = view.findViewById(R.id.summary_title);
		summaryValue = view.findViewById(R.id.summary_value);
		txtDeliveryAmount = view.findViewById(R.id.txt_deliveryAmount);
		txtDeliveryCount = view.findViewById(R.id.txt_deliveryCount);
		recyOrder = view.findViewById(R.id.recy_order);
		emptyView = view.findViewById(R.id.empty_view);
		tvCheckType.setText(getString(R.string.order_takeout));

		restaurantId = Prefs.getString("USER_RESTAURANTID", "");
		restaurantName = Prefs.getString("USER_RESTAURANTNAME", "");
		// The store picker row only appears when sub-restaurants exist; otherwise the id and name
		// stay those read from Prefs.
		if (Config.subRestaurants != null && Config.subRestaurants.size() > 0) {
			rowSubRestaurant.setVisibility(View.VISIBLE);
			txtRestaurantName.setText(restaurantName);
			List<String> resStrings = new ArrayList<>();
			for (RestaurantInfo item : Config.subRestaurants) {
				resStrings.add(item.getRestaurantName());
			}
			restaurants = resStrings.toArray(restaurants);
			rowSubRestaurant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.nf_choose_store))
							.setItems(restaurants, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog index maps straight into Config.subRestaurants
									// because the names array was built from it in the same order.
									RestaurantInfo item = Config.subRestaurants.get(which);
									restaurantId = item.getRestaurantId().toString();
									restaurantName = item.getRestaurantName();
									txtRestaurantName.setText(restaurantName);
									// A new store reloads the date range, which then selects its
									// last month and reloads the list.
									getDateRange();
								}
							}).show();
				}
			});
		}

		decoration = new DateDecoration(getActivity(), null);
		mAdapter = new StatisticAdapter(getActivity());

		recyOrder.setAdapter(mAdapter);
		recyOrder.setHasFixedSize(true);
		recyOrder.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyOrder.addItemDecoration(decoration);


		spiYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (yearMonths != null) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.select_years)
							.setSingleChoiceItems(yearMonths.getYears(), chkYear, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Picking the already selected year does nothing; a new year
									// clears the month and loads no list until a month is picked.
									if (chkYear != which) {
										chkYear = which;
										selectYear();
									}
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		spiMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Months depend on the chosen year, so the month dialog refuses to open without
				// one.
				if (chkYear < 0) {
					showToast(getString(R.string.select_years));
					return;
				}

				if (yearMonths != null) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.select_month)
							.setSingleChoiceItems(yearMonths.getMonths(chkYear), chkMonth, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (chkMonth != which) {
										chkMonth = which;
										selectMonth();
									}
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		recyOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Paging needs a chosen month, no request in flight and no earlier empty page.
				if (recyclerView != null && !pageOver && !loadingPage && yearMonths != null && chkMonth >= 0) {
					// 滚动到底部且未加载完时读取下一页
					if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
							.computeVerticalScrollRange()) {
						// For example, with page 0 shown this requests page 1 with append set, so
						// applyData adds rows instead of replacing them.
						pageNum++;
						append = true;
						getOrderList(yearMonths.getYear(chkYear), yearMonths.getMonths(chkYear)[chkMonth]);
					}
				}
			}
		});

		mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				// Each extra comes from the clicked row, so the detail screen gets that order's
				// ids and issue type.
				intent.putExtra("OrderTransactionId", mAdapter.getItem(position).getOrderTransactionId());
				intent.putExtra("orderSn", mAdapter.getItem(position).getOrderSn());
				intent.putExtra("issueType", mAdapter.getItem(position).getIssueType());
				startActivity(intent);
			}
		});

		imgDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yearMonths == null || chkMonth < 0) {
					showToast(getString(R.string.select_month));
					return;
				}
				// The report period is built as year, a hyphen, then month, the same form
				// getOrderList sends as orderTime.
				showReport(yearMonths.getYear(chkYear) + "-" + yearMonths.getMonths(chkYear)[chkMonth]);
			}
		});
		llCheckType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStatusPopupMenu(view);
			}
		});

		getDateRange();
		saveEmail = Prefs.getString("USER_SAVE_EMAIL", "");
	}

	private void getDateRange() {
		vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics/timerange").tag(this)
				.params("restaurantId", restaurantId).setToken().callback(new VbeApi.VbeCallback() {
			@Override
			public void onSuccess(JsonElement data) {
				if (data != null) {
					yearMonths = vbeApi.json2Bean(data, YearMonths.class);
					if (yearMonths != null) {
						// Preselects the last year; an empty list gives -1 and nothing is
						// selected.
						chkYear = yearMonths.getYearMonth().size() - 1;
						chkMonth = -1;
						if (chkYear >= 0) {
							// selectYear resets chkMonth to -1, so the last month index is only
							// set after it.
							selectYear();
							chkMonth = yearMonths.getMonths(chkYear).length - 1;
							if (chkMonth >= 0) {
								selectMonth();
							}
						}
					}
				}
			}

			@Override
			public void onError(String err) {
				showToast(err);
			}
		});
	}

	private void selectYear() {
		spiYear.setText(yearMonths.getYear(chkYear));
		spiMonth.setText(getString(R.string.please_select));
		chkMonth = -1;
	}

	private void selectMonth() {
		String month = yearMonths.getMonths(chkYear)[chkMonth];
		spiMonth.setText(month);
		initPage();
		getOrderList(yearMonths.getYear(chkYear), month);
	}

	private void getOrderList(String year, String month) {
		// Snapshot of listRequest; if initPage runs before this reply arrives, the counters differ
		// and the reply is ignored, leaving loadingPage to the newer request.
		final int request = listRequest;
		loadingPage = true;
		vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics")
				.params("restaurantId", restaurantId)
				.params("orderType", orderType)
				.params("orderTime", year + "-" + month)
				.params("pageNum", pageNum)
				.params("userId", Prefs.getString("USER_USERID", ""))
				.setToken()
				.callback(new VbeApi.VbeCallback() {
					@Override
					public void onSuccess(JsonElement data) {
						if (request != listRequest) {
							return;
						}
						// Dismisses the loading shown by initPage; pages requested by scrolling
						// call this without a matching show.
						dismissLoading();
						loadingPage = false;
						if (data != null) {
							StatisticData moneyData = vbeApi.json2Bean(data, StatisticData.class);
							Log.i("vbes", data.toString());
							if (moneyData != null) {
								applyData(moneyData);
							} else {
								hideView();
							}
						} else {
							hideView();
						}
					}

					@Override
					public void onError(String err) {
						if (request != listRequest) {
							return;
						}
						dismissLoading();
						loadingPage = false;
						showToast(err);
						// A failed follow-up page steps pageNum back so the next scroll retries
						// it. For example, page 2 fails, pageNum returns to 1, and scrolling
						// requests 2 again. A failed first page shows the empty view instead.
						if (append) {
							pageNum--;
						} else {
							hideView();
						}
						Log.e("err", err);
					}
				});
	}

	private void sendReport(final String time, String email) {
		if (VbeUtil.isNullOrEmpty(email)) {
			showToast(getString(R.string.input_email_hint));
			return;
		}

		// The address is stored before sending, so it is prefilled next time even if the request
		// fails.
		saveEmail = email;
		Prefs.putString("USER_SAVE_EMAIL", email);

		showLoading(getString(R.string.waiting));
		vbeApi.getApi("decreport/wxapi/report/statements/send").params("email", email).params("time", time)
				.params("restaurantId", restaurantId)
				.params("userId", Prefs.getString("USER_USERID", "")).setToken().callback(new VbeApi.VbeCallback() {
			@Override
			public void onSuccess(JsonElement data) {
				dismissLoading();
				if (data != null) {
					JsonObject jsonObj = data.getAsJsonObject();
					// A successful reply can still carry an errorMessage field, which is shown
					// instead of the success toast.
					if (jsonObj.has("errorMessage")) {
						showToast(jsonObj.get("errorMessage").getAsString());
					} else {
						showToast("发送成功，请注意查收");
					}
				}
			}

			@Override
			public void onError(String err) {
				dismissLoading();
				showToast("请求失败，请稍后重试(" + err + ")");
			}
		});
	}

	private void applyData(StatisticData moneyData) {
		// Only a non-empty page updates the summary and rows; the summary is rebuilt from each
		// page's reply.
		if (moneyData.getListSize() > 0) {
			// dateViewList gets one entry per row, in row order, and is cleared exactly when the
			// adapter is replaced, so the decoration's dates stay in step with the adapter's rows.
			if (dateViewList == null) {
				dateViewList = new ArrayList<>();
			} else if (!append) {
				dateViewList.clear();
			}

			for (StatisticData.DataBean dataBean : moneyData.getBusinessStatisticsList()) {
				dateViewList.add(new DateView(dataBean.getOrderTime()));
			}
			decoration.setData(dateViewList);

			StatisticData.Summary summary = moneyData.getSummary();
			String title = getString(R.string.summary_subtotal);
			// The title and value TextViews are set side by side, so every optional item below
			// adds one line to each to keep the rows aligned.
			String value = "　" + Config.currency + summary.getTotalDishRestaurantAmount();
			if (VbeUtil.isPlusDouble(summary.getPromotionAmount())) {
				title += "\n" + getString(R.string.tlabel_promotion_amount);
				value += "\n　-" + Config.currency + summary.getPromotionAmount();
			}
			if (VbeUtil.isValidDouble(summary.getRefundAmount())) {
				title += "\n" + getString(R.string.text_refund);
				value += "\n　" + Config.currency + summary.getRefundAmount();
			}

			if (VbeUtil.isPlusDouble(summary.getTotalConsumeTax())) {
				if (VbeUtil.isPlusDouble(moneyData.getConsumeTaxRate())) {
					title += "\n" + String.format(getString(R.string.summary_task), moneyData.getConsumeTaxPercent());
				} else {
					title += "\n" + getString(R.string.consume_tax) + "：";
				}
				value += "\n　" + Config.currency + moneyData.getSummary().getTotalConsumeTax();
			}

			if (VbeUtil.isPlusDouble(summary.getTotalPlatformChargeAmount())) {
				if (VbeUtil.isNullOrEmpty(moneyData.getPlatformChargesPercent())) {
					title += "\n" + getString(R.string.platform_charges_0);
				} else {
					title += "\n" + String.format(getString(R.string.platform_charges), moneyData.getPlatformChargesPercent());
				}
				value += "\n　" + Config.currency + summary.getTotalPlatformChargeAmount();
			}
			// Any non-null platform consume tax is listed; the rate, when present, is formatted
			// into the label and the amount is shown in parentheses.
			if (summary.getPlatformConsumeTax() != null) {
				if (VbeUtil.isNullOrEmpty(summary.getPlatformConsumeTaxRate())) {
					title += "\n" + getString(R.string.platform_upfee);
				} else {
					title += "\n" + String.format(getString(R.string.platform_upfee_s), summary.getPlatformConsumeTaxRate());
				}
				value += "\n　(" + Config.currency + summary.getPlatformConsumeTax() + ")";
			}

			if (VbeUtil.isPlusDouble(summary.getDeliveryFeeSubsidy())) {
				title += "\n" + getString(R.string.delivery_Income) + "：";
				value += "\n" + Config.currency + summary.getDeliveryFeeSubsidy();
			}
			if (VbeUtil.isPlusDouble(summary.getTotalDeliveryFee())) {
				// In the platform business mode the delivery fee is listed as a fee; otherwise it
				// is listed as an expense in parentheses.
				if ("platform".equals(Prefs.getString("USER_BUSINESSMODE", ""))) {
					title += "\n" + getString(R.string.delivery_fee) + "：";
					value += "\n" + Config.currency + summary.getTotalDeliveryFee();
				} else {
					title += "\n" + getString(R.string.delivery_Expense) + "：";
					value += "\n　(" + Config.currency + summary.getTotalDeliveryFee() + ")";
				}
			}

			if (VbeUtil.isPlusDouble(summary.getRedPackageAmount())) {
				title += "\n" + getString(R.string.restaurant_promote) + "：";
				value += "\n　-" + Config.currency + summary.getRedPackageAmount();
			}

			summaryTitle.setText(title);
			summaryValue.setText(value);
			txtDeliveryAmount.setText(Config.currency + moneyData.getSummary().getPayToRestaurantAmount());

			showView();
			// A follow-up page is appended to the adapter; a first page replaces its data.
			if (append) {
				mAdapter.addData(moneyData.getBusinessStatisticsList());
			} else {
				mAdapter.setNewData(moneyData.getBusinessStatisticsList());
			}
		} else {
			// An empty follow-up page ends paging for this list; an empty first page shows the
			// empty view.
			if (append) {
				pageOver = true;
			} else {
				hideView();
			}
		}
	}

	/**
	 * Starts a new list: resets paging to page 0, bumps listRequest to drop replies still pending
	 * for the old list, and shows the loading that getOrderList's callbacks dismiss.
	 */
	private void initPage() {
		append = false;
		listRequest++;
		pageOver = false;
		pageNum = 0;
		showLoading(R.string.loading);
	}

	private void showView() {
		recyOrder.setVisibility(View.VISIBLE);
		viewTotal.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void hideView() {
		recyOrder.setVisibility(View.GONE);
		viewTotal.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * date is the year-month string, used both in the dialog title and as the report time sent by
	 * sendReport.
	 */
	public void showReport(final String date) {
		final DialogEditView dialog = new DialogEditView(getActivity());
		dialog.setHint(getString(R.string.input_email_hint));
		dialog.setText(saveEmail);
		dialog.setTips(getString(R.string.bill_tips));
		VbeUtil.showEditDialog(getActivity(), String.format(getString(R.string.download_bill_on), date), dialog,
				getString(R.string.send), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The address is read when Send is pressed, so edits made in the dialog
						// are used.
						sendReport(date, dialog.getText());
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the VbeApi instance created in onCreate.
		vbeApi.release();
	}
	private void showStatusPopupMenu(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_order_own, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				// Switching type reloads the list from page 0 only if the type changed and a month
				// is chosen; otherwise only the label and orderType change.
				if (itemId == R.id.nt_take_out) {
					if (pos != 0) {
						tvCheckType.setText(getString(R.string.order_takeout));
						orderType = "tastech";
						if (chkMonth != -1) {
							initPage();
							getOrderList(yearMonths.getYear(chkYear), yearMonths.getMonths(chkYear)[chkMonth]);
						}


					}
					pos = 0;
				} else if (itemId == R.id.nt_own) {
					if (pos != 1) {
						tvCheckType.setText(getString(R.string.nf_in_order));
						orderType = "scan_tastech";
						if (chkMonth != -1) {
							initPage();
							getOrderList(yearMonths.getYear(chkYear), yearMonths.getMonths(chkYear)[chkMonth]);
						}

					}
					pos = 1;
				}
				// Returns false whichever entry is picked.
				return false;
			}
		});
		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {

			}
		});
		popup.show();
	}
}
