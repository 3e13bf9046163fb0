/*
 * Shows a restaurant's monthly takeout-order statistics: it loads the available year and month
 * range from the server, lets the user pick a year, a month and, when sub-restaurants exist, a
 * store, then fetches a paged order list and a business-statistics summary for that month.
 * getDateRange preselects the latest year and month and calls selectMonth, which resets paging
 * through initPage and starts getOrderList and getBusinessStatistics on two separate VbeApi
 * instances. Scrolling to the bottom requests the next page with append set, while listRequest and
 * orderLoading, shared by the scroll listener and the callbacks, keep stale or duplicate pages
 * out. The download icon asks for an email and requests a statement for the chosen month.
 */
package com.lanlator.restaurant.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanlator.restaurant.entity.BusinessStatisticsBean;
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

import org.joda.time.DateTime;

public class FragmentstatPlatform extends BaseFragment {
    /**
     * Gets one DateView per loaded order from applyData, in the adapter's order, so the date
     * headers line up with the list rows.
     */
    DateDecoration decoration;
    StatisticAdapter mAdapter;
    VbeApi vbeApi;
    VbeApi vbeApi2;
    YearMonths yearMonths;
    /**
     * Index into yearMonths.getYears(); -1 means no year is chosen, and the month picker then
     * refuses to open.
     */
    int chkYear = -1;
    /**
     * Index into the chosen year's months; -1 means no month is chosen, which blocks both scroll
     * paging and the report download.
     */
    int chkMonth = -1;
    /**
     * Zero-based page of the order list; the scroll listener raises it before a request and a
     * failed appended request lowers it again.
     */
    int pageNum = 0;
    String restaurantId;
    String restaurantName;
    /**
     * True while the request in flight is a further page, so applyData appends rather than
     * replaces and a failure keeps the rows already shown.
     */
    boolean append = false;
    /**
     * Set when an appended page comes back empty, which stops scroll paging until initPage clears
     * it for a new list.
     */
    boolean pageOver = false;
    /**
     * True while an order list request is in flight, so scrolling does not send another page.
     */
    boolean orderLoading = false;
    /** Counts new lists (another month or store), so a page reply for an earlier one is dropped. */
    int listRequest = 0;
    List<DateView> dateViewList;

    private TableRow rowSubRestaurant;
    private TextView txtRestaurantName;
    private TextView spiYear;
    private TextView spiMonth;
    private ImageView imgDownload;
    private LinearLayout viewTotal;
    private TextView summaryTitle;
    private TextView summaryValue;
    private TextView txtDeliveryAmount;
    private TextView txtDeliveryCount;
    private RecyclerView recyOrder;
    private FrameLayout emptyView;

    private LinearLayout llTotal;
    private TextView tvIncomeSubtotal;//收入小计
    private TextView tvIncomeGST;//收入GST
    private TextView tvTotalFees;//费用小计
    private TextView tvFeesGST;//费用GST
    private TextView tvClosingBalance;//期末余额


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two instances are kept so the summary request on vbeApi2 runs independently of the
        // date-range, order-list and report requests on vbeApi.
        vbeApi = new VbeApi(Config.getServerUrl());
        vbeApi2 = new VbeApi(Config.getServerUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_platform, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rowSubRestaurant = view.findViewById(R.id.row_subRestaurant);
        txtRestaurantName = view.findViewById(R.id.txt_restaurantName);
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
        llTotal = view.findViewById(R.id.ll_total);
        tvIncomeSubtotal = view.findViewById(R.id.tv_income_Subtotal);
        tvIncomeGST = view.findViewById(R.id.tv_income_GST);
        tvTotalFees = view.findViewById(R.id.tv_total_fees);
        tvFeesGST = view.findViewById(R.id.tv_fees_GST);
        tvClosingBalance = view.findViewById(R.id.tv_closing_balance);
        // The stored restaurant is the starting store; picking a sub-restaurant replaces
        // restaurantId for every later request.
        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        restaurantName = Prefs.getString("USER_RESTAURANTNAME", "");
        //获取餐厅列表
        if (Config.subRestaurants != null&&Config.subRestaurants.size() > 0) {
            rowSubRestaurant.setVisibility(View.VISIBLE);
            txtRestaurantName.setText(restaurantName);
            List<String> itemList = new ArrayList<>();
            for (RestaurantInfo info : Config.subRestaurants) {
                itemList.add(info.getRestaurantName());
            }
            // restaurants starts as an empty array, so toArray allocates a new array sized to the
            // list; field initializers run at construction, before initView.
            restaurants = itemList.toArray(restaurants);
            rowSubRestaurant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.nf_choose_store))
                            .setItems(restaurants, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int choice) {
                                    // The dialog index maps straight into Config.subRestaurants
                                    // because itemList was built from it in the same order.
                                    RestaurantInfo info = Config.subRestaurants.get(choice);
                                    restaurantId = info.getRestaurantId().toString();
                                    restaurantName = info.getRestaurantName();
                                    txtRestaurantName.setText(restaurantName);
                                    // Reloads the date range for the new store, which preselects
                                    // its latest month and refreshes both the list and the
                                    // summary.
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
            public void onClick(View v) {
                if (yearMonths != null) {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.select_years)
                            .setSingleChoiceItems(yearMonths.getYears(), chkYear, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Picking the same year again does nothing; a different year
                                    // clears the month through selectYear but loads nothing until
                                    // a month is picked, so the old list stays visible.
                                    if (chkYear != i) {
                                        chkYear = i;
                                        selectYear();
                                    }
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }
        });
        spiMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkYear < 0) {
                    showToast(getString(R.string.select_years));
                    return;
                }
                if (yearMonths != null) {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.select_month)
                            .setSingleChoiceItems(yearMonths.getMonths(chkYear), chkMonth, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only a changed month triggers selectMonth, so reselecting
                                    // the current month sends no duplicate requests.
                                    if (chkMonth != i) {
                                        chkMonth = i;
                                        selectMonth();
                                    }
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }
        });
        recyOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView == null) {
                    return;
                }
                // no month chosen yet (e.g. right after picking a new year): nothing to page
                if (yearMonths == null || chkMonth < 0) {
                    return;
                }
                // The sum of extent and offset reaching the range means the list is scrolled to
                // its end; orderLoading stops a second request while one is pending, and pageOver
                // stops requests after an empty page.
                if (!pageOver && !orderLoading && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    pageNum++;
                    append = true;
                    getOrderList(yearMonths.getYear(chkYear), yearMonths.getMonths(chkYear)[chkMonth]);
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The three extras come from the tapped row's item and identify the order for the
                // detail screen.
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
                // The statement period is sent as the year string, a hyphen and the month string,
                // the same shape as the orderTime parameter of the order list.
                showReport(yearMonths.getYear(chkYear) + "-" + yearMonths.getMonths(chkYear)[chkMonth]);
            }
        });
        getDateRange();
        saveEmail = Prefs.getString("USER_SAVE_EMAIL", "");
    }

    String saveEmail = "";

    private void getDateRange() {
        // Only this request is tagged with the fragment; its reply sets the year and month indices
        // that every other request reads.
        vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics/timerange")
                .tag(this)
                .params("restaurantId", restaurantId)
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if (data != null) {
                            yearMonths = vbeApi.json2Bean(data, YearMonths.class);
                            if (yearMonths != null) {
                                // The last entries are treated as the latest: with three years
                                // chkYear becomes 2, and if that year has four months chkMonth
                                // becomes 3 and selectMonth loads it.
                                chkYear = yearMonths.getYearMonth().size() - 1;
                                // selectYear also resets chkMonth to -1, so the month index is set
                                // only after that call and before selectMonth reads it.
                                chkMonth = -1;
                                if (chkYear >= 0) {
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
                    public void onError(String message) {
                        showToast(message);
                    }
                });
    }

    /**
     * Store names for the selection dialog, filled in initView in the same order as
     * Config.subRestaurants.
     */
    String[] restaurants = new String[0];

    /**
     * Shows the chosen year and clears the month so no list request can run against the month
     * index of a different year.
     */
    private void selectYear() {
        spiYear.setText(yearMonths.getYear(chkYear));
        spiMonth.setText(getString(R.string.please_select));
        chkMonth = -1;
    }

    /**
     * Starts a fresh list: initPage must run before getOrderList so the request uses page 0,
     * replaces the rows and carries the new listRequest value.
     */
    private void selectMonth() {
        String month = yearMonths.getMonths(chkYear)[chkMonth];
        spiMonth.setText(month);
        initPage();
        getOrderList(yearMonths.getYear(chkYear), month);
        getBusinessStatistics(yearMonths.getYear(chkYear), month);
    }

    private void getBusinessStatistics(String year, String month) {
        // The month is the first day at midnight and the end is exactly one month later, so for
        // month 12 the end rolls into the next year; both are sent as yyyy-MM-dd HH:mm:ss, and the
        // text has to be one DateTime's string constructor accepts.
        DateTime startTime = new DateTime(year + "-" + month + "-01T00:00:00");
        DateTime endTime = startTime.plusMonths(1);

        vbeApi2.getApi("decrestaurant/api/getBusinessStatistics")
                .params("shopId", restaurantId)
                .params("startDate", startTime.toString("yyyy-MM-dd HH:mm:ss"))
                .params("endDate", endTime.toString("yyyy-MM-dd HH:mm:ss"))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        // Both this callback and the order-list callback dismiss the loading
                        // dialog that initPage opened, so whichever reply comes first closes it.
                        dismissLoading();
                        if (data != null) {
                            BusinessStatisticsBean bean = vbeApi2.json2Bean(data, BusinessStatisticsBean.class);
                            if (bean != null) {
                                //收入小计
                                tvIncomeSubtotal.setText(Config.currency + bean.getIncome());
                                //收入GST
                                tvIncomeGST.setText(Config.currency + bean.getIncomeGst());
                                //费用小计
                                tvTotalFees.setText(Config.currency + bean.getFees());
                                //费用GST
                                tvFeesGST.setText(Config.currency + bean.getFeesGst());
                                //期末余额
                                tvClosingBalance.setText(Config.currency + bean.getBalance());
                            } else {
                                // A reply that does not parse switches the screen to the empty
                                // view, hiding the order list as well.
                                hideView();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        showToast(message);
                        hideView();
                    }
                });

    }

    private void getOrderList(String year, String month) {
        // Captures the list generation; if initPage runs for another month or store before the
        // reply arrives, the reply no longer matches and is dropped without touching the screen.
        final int request = listRequest;
        orderLoading = true;
        vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics")
                .params("restaurantId", restaurantId)
                .params("orderType", "takeout_food")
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
                        // Cleared only for replies to the current list, which lets the scroll
                        // listener request the next page again.
                        orderLoading = false;
                        dismissLoading();
                        if (data != null) {
                            StatisticData statisticData = vbeApi.json2Bean(data, StatisticData.class);
                            Log.i("vbes", data.toString());
                            if (statisticData != null) {
                                applyData(statisticData);
                            } else {
                                hideView();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (request != listRequest) {
                            return;
                        }
                        orderLoading = false;
                        dismissLoading();
                        showToast(message);
                        // A failed further page rolls pageNum back so the next scroll asks for the
                        // same page; a failed first page shows the empty view instead.
                        if (append) {
                            pageNum--;
                        } else {
                            hideView();
                        }
                        Log.e("err", message);
                    }
                });
    }

    private void sendReport(String time, String email) {
        // With an empty email nothing is sent and nothing is saved.
        if (VbeUtil.isNullOrEmpty(email)) {
            showToast(getString(R.string.input_email_hint));
            return;
        }
        saveEmail = email;
        // The address is stored so the next report dialog, and the next visit through saveEmail,
        // are prefilled with it.
        Prefs.putString("USER_SAVE_EMAIL", email);
        showLoading(getString(R.string.waiting));
        vbeApi.getApi("decreport/wxapi/report/statements/send")
                .params("email", email)
                .params("time", time)
                .params("restaurantId", restaurantId)
                .params("userId", Prefs.getString("USER_USERID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        if (data != null) {
                            JsonObject object = data.getAsJsonObject();
                            // The send call can succeed yet carry an errorMessage field in its
                            // reply, which is shown in place of the success message.
                            if (object.has("errorMessage")) {
                                showToast(object.get("errorMessage").getAsString());
                            } else {
                                showToast("发送成功，请注意查收");
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        // The failure toast puts the server's message in parentheses after the
                        // retry text.
                        showToast("请求失败，请稍后重试(" + message + ")");
                    }
                });
    }

    /**
     * Builds the summary as two parallel multi-line strings, labels and amounts, where each
     * included row adds one line to both so they stay aligned; with a subtotal and a promotion the
     * amounts read the subtotal, then the promotion with a minus sign, each after a currency sign.
     */
    private void applyData(StatisticData statisticData) {
        //统计页面中，进行时间显示
        if (statisticData.getListSize() > 0) {//明细有数据
            if (dateViewList == null) {
                dateViewList = new ArrayList<>();
            } else if (!append) {
                dateViewList.clear();
            }
            for (StatisticData.DataBean dataBean : statisticData.getBusinessStatisticsList()) {
                //统计页面时间进行展示
                dateViewList.add(new DateView(dataBean.getOrderTime()));
            }
            decoration.setData(dateViewList);
            StatisticData.Summary summary = statisticData.getSummary();
            String summaryTitleText = getString(R.string.summary_subtotal);
            // Amount lines start with a full-width space for indentation; rows shown as deductions
            // add a minus sign and costs are wrapped in parentheses.
            String summaryValueText = "　" + Config.currency + summary.getTotalDishRestaurantAmount();
            //store promotions
            if (VbeUtil.isPlusDouble(summary.getPromotionAmount())) {
                summaryTitleText += "\n" + getString(R.string.tlabel_promotion_amount);
                summaryValueText += "\n　-" + Config.currency + summary.getPromotionAmount();
            }
            //store refund
            if (VbeUtil.isValidDouble(summary.getRefundAmount())) {
                summaryTitleText += "\n" + getString(R.string.text_refund);
                summaryValueText += "\n　" + Config.currency + summary.getRefundAmount();
            }
            //consume tax
            if (VbeUtil.isPlusDouble(summary.getTotalConsumeTax())) {
                // The label shows the tax percentage only when the rate passes isPlusDouble;
                // otherwise it falls back to a plain tax label.
                if (VbeUtil.isPlusDouble(statisticData.getConsumeTaxRate())) {
                    summaryTitleText += "\n" + String.format(getString(R.string.summary_task), statisticData.getConsumeTaxPercent());
                } else {
                    summaryTitleText += "\n" + getString(R.string.consume_tax) + "：";
                }
                summaryValueText += "\n　" + Config.currency + statisticData.getSummary().getTotalConsumeTax();
            }
            //platform charges
            if (VbeUtil.isPlusDouble(summary.getTotalPlatformChargeAmount())) {
                if (VbeUtil.isNullOrEmpty(statisticData.getPlatformChargesPercent())) {
                    summaryTitleText += "\n" + getString(R.string.platform_charges_0);
                } else {
                    summaryTitleText += "\n" + String.format(getString(R.string.platform_charges), statisticData.getPlatformChargesPercent());
                }
                summaryValueText += "\n　" + Config.currency + summary.getTotalPlatformChargeAmount();
            }
            //Platform consume tax
            if (summary.getPlatformConsumeTax() != null) {
                if (VbeUtil.isNullOrEmpty(summary.getPlatformConsumeTaxRate())) {
                    summaryTitleText += "\n" + getString(R.string.platform_upfee);
                } else {
                    summaryTitleText += "\n" + String.format(getString(R.string.platform_upfee_s), summary.getPlatformConsumeTaxRate());
                }
                summaryValueText += "\n　(" + Config.currency + summary.getPlatformConsumeTax() + ")";
            }
            //distribution fee
            if (VbeUtil.isPlusDouble(summary.getDeliveryFeeSubsidy())) {
                summaryTitleText += "\n" + getString(R.string.delivery_Income) + "：";
                summaryValueText += "\n" + Config.currency + summary.getDeliveryFeeSubsidy();
            }
            //delivery expenses
            if (VbeUtil.isPlusDouble(summary.getTotalDeliveryFee())) {
                // The same delivery amount appears as a plain fee in the platform business mode
                // and as a bracketed expense in any other mode.
                if ("platform".equals(Prefs.getString("USER_BUSINESSMODE", ""))) {
                    summaryTitleText += "\n" + getString(R.string.delivery_fee) + "：";
                    summaryValueText += "\n" + Config.currency + summary.getTotalDeliveryFee();
                } else {
                    summaryTitleText += "\n" + getString(R.string.delivery_Expense) + "：";
                    summaryValueText += "\n　(" + Config.currency + summary.getTotalDeliveryFee() + ")";
                }
            }
            //restaurant promote
            if (VbeUtil.isPlusDouble(summary.getRedPackageAmount())) {
                summaryTitleText += "\n" + getString(R.string.restaurant_promote) + "：";
                summaryValueText += "\n　-" + Config.currency + summary.getRedPackageAmount();
            }
            summaryTitle.setText(summaryTitleText);
            summaryValue.setText(summaryValueText);
            // The amount paid to the restaurant comes from the summary of whichever page arrived
            // last, so an appended page also refreshes it.
            txtDeliveryAmount.setText(Config.currency + statisticData.getSummary().getPayToRestaurantAmount());
            showView();
            if (append) {
                mAdapter.addData(statisticData.getBusinessStatisticsList());
            } else {
                mAdapter.setNewData(statisticData.getBusinessStatisticsList());
            }
        } else {//明细没有数据
            // An empty further page only ends paging and keeps what is shown, while an empty first
            // page switches to the empty view.
            if (append) {//即使没有数据，但是下拉加载触发的网络请求，则让下拉不继续就足矣
                pageOver = true;
            } else {
                hideView();
            }
        }

    }

    /**
     * Raising listRequest makes every earlier in-flight order-list reply stale; the loading dialog
     * it opens is closed by the order-list or statistics callbacks.
     */
    private void initPage() {
        append = false;
        listRequest++;
        pageOver = false;
        pageNum = 0;
        showLoading(R.string.loading);
    }

    /**
     * List and both summary panels are shown together and the empty view hidden; hideView below
     * does the exact reverse.
     */
    private void showView() {
        recyOrder.setVisibility(View.VISIBLE);
        viewTotal.setVisibility(View.VISIBLE);
        llTotal.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void hideView() {
        recyOrder.setVisibility(View.GONE);
        viewTotal.setVisibility(View.GONE);
        llTotal.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is prefilled with the last email used, and its send button passes the typed text
     * and the period to sendReport.
     */
    public void showReport(final String date) {
        final DialogEditView dialog = new DialogEditView(getActivity());
        dialog.setHint(getString(R.string.input_email_hint));
        dialog.setText(saveEmail);
        dialog.setTips(getString(R.string.bill_tips));
        String title = String.format(getString(R.string.download_bill_on), date);
        VbeUtil.showEditDialog(getActivity(), title, dialog, getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                sendReport(date, dialog.getText());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both API instances are released together when the fragment is destroyed.
        vbeApi.release();
        vbeApi2.release();
    }

}
