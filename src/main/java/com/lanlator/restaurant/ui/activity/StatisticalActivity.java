/*
 * Shows a store's monthly takeout statistics, with the store's order list paged in as the user
 * scrolls and a monthly statement that can be emailed. Startup reads the store from Prefs, fetches
 * the available years and months, and picks the last month in that range. Choosing a month resets
 * the paging state and sends the order-list request on vbeApi and the statement request on vbeApi2
 * at the same time. Scrolling to the end asks for the next page and appends it. A counter in
 * listRequest lets replies for an earlier month or store be ignored.
 */
package com.lanlator.restaurant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.BusinessStatisticsBean;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.entity.YearMonths;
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

/**
 * Holds the year and month selection as indexes into yearMonths and builds the summary text, the
 * order list and its date decoration from each page of the reply.
 */
public class StatisticalActivity extends BaseActivity {

    private TextView spiYear, spiMonth;
    private ImageView imgDownload;

    private LinearLayout viewTotal;
    private TextView summaryTitle, summaryValue;
    private RecyclerView recyOrder;
    private FrameLayout emptyView;

    /**
     * vbeApi handles the time range, order-list and report-email calls, while vbeApi2 handles only
     * the monthly statement; onDestroy releases both.
     */
    VbeApi vbeApi, vbeApi2;

    YearMonths yearMonths;
    DateDecoration decoration;
    StatisticAdapter mAdapter;
    /**
     * Holds one DateView per order row, in the same order as the adapter's data, for
     * DateDecoration.
     */
    List<DateView> dateViewList;
    private TextView txtDeliveryAmount, txtDeliveryCount;
    private LinearLayout llTotal;
    private TextView tvIncomeSubtotal;
    private TextView tvIncomeGST;
    private TextView tvTotalFees;
    private TextView tvFeesGST;
    private TextView tvClosingBalance;

    /**
     * Indexes into the years of yearMonths and the months of the chosen year; -1 means nothing is
     * chosen, and a list is only loaded once chkMonth is at least 0.
     */
    int chkYear = -1, chkMonth = -1;
    /**
     * Zero-based page index sent with each list request; initPage resets it to 0 whenever a month
     * is chosen.
     */
    int pageNum = 0;
    /**
     * append tells applyData and onError whether the reply is a further page, pageOver stops
     * paging after an appended page comes back empty, and loadingMore blocks a second
     * scroll-triggered request while one is in flight.
     */
    boolean append = false, pageOver = false, loadingMore = false;
    /** Counts new lists (another month or store), so a page reply for an earlier one is dropped. */
    int listRequest = 0;

    String restaurantName, restaurantId;
    private TableRow rowSubRestaurant;
    private TextView txtRestaurantName;

    String saveEmail = "";
    /**
     * Store names shown in the store picker, in the same order as Config.subRestaurants, so the
     * picked index selects the matching RestaurantInfo.
     */
    String[] restaurants = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        enableToolbarTitle(R.string.activity_statistic);
        initView();
    }

    /**
     * Binds the views, creates the API clients, sets up the store picker, list, pickers and paging
     * listener, and then starts loading through getDateRange. The remembered email is read last;
     * it is only needed when the report dialog opens.
     */
    private void initView() {
        rowSubRestaurant = findViewById(R.id.row_subRestaurant);
        txtRestaurantName = findViewById(R.id.txt_restaurantName);
        spiYear = findViewById(R.id.spiYear);
        spiMonth = findViewById(R.id.spiMonth);
        imgDownload = findViewById(R.id.imgDownload);

        viewTotal = findViewById(R.id.viewTotal);
        summaryTitle = findViewById(R.id.summary_title);
        summaryValue = findViewById(R.id.summary_value);
        txtDeliveryAmount = findViewById(R.id.txt_deliveryAmount);
        txtDeliveryCount = findViewById(R.id.txt_deliveryCount);
        recyOrder = findViewById(R.id.recy_order);
        emptyView = findViewById(R.id.empty_view);
        llTotal = findViewById(R.id.ll_total);
        tvIncomeSubtotal = findViewById(R.id.tv_income_Subtotal);
        tvIncomeGST = findViewById(R.id.tv_income_GST);
        tvTotalFees = findViewById(R.id.tv_total_fees);
        tvFeesGST = findViewById(R.id.tv_fees_GST);
        tvClosingBalance = findViewById(R.id.tv_closing_balance);


        vbeApi = new VbeApi(Config.getServerUrl());
        vbeApi2 = new VbeApi(Config.getServerUrl());


        // The store starts as the one saved in Prefs; the picker below can replace restaurantId
        // and restaurantName for the life of this screen.
        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        restaurantName = Prefs.getString("USER_RESTAURANTNAME", "");
        if(Config.subRestaurants!=null && Config.subRestaurants.size()>0){//存在子店
            rowSubRestaurant.setVisibility(View.VISIBLE);
            txtRestaurantName.setText(restaurantName);
            List<String> strings = new ArrayList<>();
            for (RestaurantInfo restaurantInfo : Config.subRestaurants) {
                strings.add(restaurantInfo.getRestaurantName());
            }
            // restaurants starts as an empty array, so toArray allocates a new array sized to the
            // list.
            restaurants = strings.toArray(restaurants);
            rowSubRestaurant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(StatisticalActivity.this)
                            .setTitle(getString(R.string.nf_choose_store)).setItems(restaurants, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RestaurantInfo restaurantInfo = Config.subRestaurants.get(which);
                            restaurantId = restaurantInfo.getRestaurantId().toString();
                            restaurantName = restaurantInfo.getRestaurantName();
                            txtRestaurantName.setText(restaurantName);

                            // A different store may have a different range, so the whole range is
                            // fetched again, and the last month is selected and reloaded.
                            getDateRange();
                        }
                    })
                            .show();
                }
            });
        }

        decoration = new DateDecoration(this, null);
        mAdapter = new StatisticAdapter(this);
        recyOrder.setAdapter(mAdapter);
        // The item decoration depends on dateViewList, which is refilled together with the adapter
        // data.
        recyOrder.setHasFixedSize(true);
        recyOrder.setLayoutManager(new LinearLayoutManager(this));
        recyOrder.addItemDecoration(decoration);

        spiYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yearMonths != null) {
                    new AlertDialog.Builder(StatisticalActivity.this)
                            .setTitle(R.string.select_years).setSingleChoiceItems(yearMonths.getYears()
                            , chkYear, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking the year already shown does nothing; a new year goes
                                    // through selectYear, which clears the month, so no list is
                                    // loaded until a month is picked.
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
            public void onClick(View v) {
                // Months depend on the chosen year, so the month picker is refused until a year is
                // set.
                if (chkYear < 0) {
                    showToast(getString(R.string.select_years));
                    return;
                }
                if (yearMonths != null) {
                    new AlertDialog.Builder(StatisticalActivity.this)
                            .setTitle(R.string.select_month).setSingleChoiceItems(yearMonths.getMonths(chkYear)
                            , chkMonth, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a different month triggers selectMonth, so picking the
                                    // current month again does not reset paging or reload.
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
                // load the next page once the list is scrolled to its end (only when a month is selected)
                if (recyclerView != null && !pageOver && !loadingMore && chkMonth >= 0 && (recyclerView.computeVerticalScrollExtent()
                        + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange()) {
                    // pageNum is advanced before the request so that page is sent. If the request
                    // fails, onError steps it back so the same page is asked for on the next
                    // scroll.
                    pageNum++;
                    append = true;
                    loadingMore = true;
                    getOrderList(yearMonths.getYear(chkYear), yearMonths.getMonths(chkYear)[chkMonth]);
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(StatisticalActivity.this, OrderDetailActivity.class);
                // The three extras come from the tapped row's item and identify the order for
                // OrderDetailActivity.
                intent.putExtra("OrderTransactionId", mAdapter.getItem(position).getOrderTransactionId());
                intent.putExtra("orderSn", mAdapter.getItem(position).getOrderSn());
                intent.putExtra("issueType", mAdapter.getItem(position).getIssueType());
                startActivity(intent);
            }
        });
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report needs a chosen month; the period is sent as the year and month joined
                // by a hyphen.
                if (chkMonth >= 0) {
                    showReport(yearMonths.getYear(chkYear) + "-" + yearMonths.getMonths(chkYear)[chkMonth]);
                }
            }
        });
        getDateRange();
        saveEmail = Prefs.getString("USER_SAVE_EMAIL", "");
    }

    /**
     * Fetches the years and months that have data for restaurantId. On success it selects the last
     * year and the last month of that year, which loads the list and the statement. A null reply
     * or a reply that cannot be parsed leaves the screen unchanged.
     */
    private void getDateRange() {
        vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics/timerange")
                .tag(this)
                .params("restaurantId", restaurantId)
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null) {
                    yearMonths = vbeApi.json2Bean(result, YearMonths.class);
                    if (yearMonths != null) {
                        chkYear = yearMonths.getYearMonth().size() - 1;
                        chkMonth = -1;
                        if (chkYear >= 0) {
                            // selectYear sets chkMonth back to -1, so the last month index must be
                            // assigned after this call and not before it.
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
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Shows the chosen year and clears the month, because month indexes belong to the previous
     * year's list.
     */
    private void selectYear() {
        spiYear.setText(yearMonths.getYear(chkYear));
        spiMonth.setText(getString(R.string.please_select));
        chkMonth = -1;
    }

    /**
     * Starts a fresh first page for the chosen month: initPage must run before getOrderList, or
     * the request would carry the old pageNum and the old listRequest value.
     */
    private void selectMonth() {
        String month = yearMonths.getMonths(chkYear)[chkMonth];
        spiMonth.setText(month);
        initPage();
        getOrderList(yearMonths.getYear(chkYear), month);
        getBusinessStatistics(yearMonths.getYear(chkYear), month);
    }

    //月账单
    private void getBusinessStatistics(String year, String month) {
        DateTime now = new DateTime();
        DateTime startDate = new DateTime(year + "-" + month + "-" + "01" + "T00:00:00");
        String month2 = month;
        if(month.startsWith("0")) {
            // This strips the leading zero only for months that start with 0, so "07" becomes "7"
            // before it is compared with getMonthOfYear.
            month2 = month.replace("0", "");
        }
        DateTime dateTime;
        if (now.getYear() == Integer.parseInt(year) && now.getMonthOfYear() == Integer.parseInt(month2)) {//是本月
            dateTime = new DateTime(year + "-" + month + "-" + now.getDayOfMonth() + "T23:59:59");
        } else {
            // For any other month, the end is one month after the start minus one second. For
            // month 02 this is the last day of February at 23:59:59, whatever that month's length
            // is.
            dateTime = startDate.plusMonths(1).minusSeconds(1);
        }
        vbeApi2.getApi("decrestaurant/api/getBusinessStatistics")
                .params("shopId", restaurantId)
                .params("startDate", startDate.toString("yyyy-MM-dd HH:mm:ss"))
                .params("endDate", dateTime.toString("yyyy-MM-dd HH:mm:ss"))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // Both the list and the statement replies close the loading dialog opened
                        // in initPage, whichever comes back first.
                        dismissLoading();
                        if (result != null) {
                            BusinessStatisticsBean bean = vbeApi2.json2Bean(result, BusinessStatisticsBean.class);
                            if (bean != null) {
                                tvIncomeSubtotal.setText(Config.currency + bean.getIncome());
                                tvIncomeGST.setText(Config.currency + bean.getIncomeGst());
                                tvTotalFees.setText("(" + Config.currency + bean.getFees() + ")");
                                tvFeesGST.setText("(" + Config.currency + bean.getFeesGst() + ")");
                                tvClosingBalance.setText(Config.currency + bean.getBalance());
                            } else {
                                // hideView also hides the order list and the summary, not only the
                                // statement rows.
                                hideView();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        showToast(error);
                        hideView();
                    }
                });
    }

    /**
     * Requests one page of takeout orders for a year-month, using the current pageNum. The
     * listRequest value is captured now and compared when the reply arrives, so a reply for an
     * earlier month or store is dropped after initPage has run again.
     */
    private void getOrderList(String year, String month) {
        final int request = listRequest;
        vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics")
                .params("restaurantId", restaurantId)
                .params("orderType", "takeout_food")
                .params("orderTime", year + "-" + month)
                .params("pageNum", pageNum)
                .params("userId", Prefs.getString("USER_USERID", ""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (request != listRequest) {
                    return;
                }
                dismissLoading();
                // loadingMore is cleared before parsing, so the scroll listener can ask for
                // another page even if this reply cannot be parsed.
                loadingMore = false;
                if (result != null) {
                    StatisticData statisticData = vbeApi.json2Bean(result, StatisticData.class);
                    if (statisticData != null) {
                        applyData(statisticData);
                    } else {
                        hideView();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (request != listRequest) {
                    return;
                }
                dismissLoading();
                showToast(error);
                // A failed further page keeps the rows already shown and undoes the page advance.
                // A failed first page empties the screen.
                if (append) {
                    pageNum--;
                } else {
                    hideView();
                }
                Log.e("err", error);
                loadingMore = false;
            }
        });
    }

    /**
     * Emails the statement for time to the given address. A blank address stops here with a hint
     * toast. Otherwise the address is saved to Prefs and saveEmail, so showReport offers it next
     * time, even if the send later fails.
     */
    private void sendReport(String time, String email) {
        if (VbeUtil.isNullOrEmpty(email)) {
            showToast(getString(R.string.input_email_hint));
            return;
        }
        saveEmail = email;
        Prefs.putString("USER_SAVE_EMAIL", email);
        showLoading(getString(R.string.waiting));
        vbeApi.getApi("decreport/wxapi/report/statements/send")
                .params("email", email)
                .params("time", time)
                .params("restaurantId", restaurantId)
                .params("userId", Prefs.getString("USER_USERID", ""))
                .setToken().callback(new VbeApi.VbeCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                dismissLoading();
                if (result != null) {
                    JsonObject sendResult = result.getAsJsonObject();
                    // A reply object that has an errorMessage key is shown as an error; any other
                    // reply object is treated as a successful send.
                    if (sendResult.has("errorMessage")) {
                        showToast(sendResult.get("errorMessage").getAsString());
                    } else {
                        showToast("发送成功，请注意查收");
                    }
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                showToast("请求失败，请稍后重试(" + error + ")");
            }
        });
    }

    /**
     * Applies one page of results. A non-empty page refreshes the summary text and either replaces
     * the rows (first page) or adds them (further page). The summary is rebuilt from whichever
     * page arrived last.
     */
    private void applyData(StatisticData statisticData) {
        if (statisticData.getListSize() > 0) {
            // On the first page the date list is cleared and then refilled, matching setNewData
            // below, so each DateView stays aligned with its adapter row.
            if (dateViewList == null) {
                dateViewList = new ArrayList<>();
            } else if (!append) {
                dateViewList.clear();
            }
            for (StatisticData.DataBean dataBean : statisticData.getBusinessStatisticsList()) {
                dateViewList.add(new DateView(dataBean.getOrderTime()));
            }
            decoration.setData(dateViewList);

            StatisticData.Summary summary = statisticData.getSummary();
            // title and value are built line for line: each optional item adds one line to both
            // strings, so labels and amounts stay on matching rows in the two TextViews. For
            // example, with a promotion amount of 5 and no other items, the title is the subtotal
            // label then the promotion label, and the value is the subtotal then "-5" after the
            // currency.
            String title = getString(R.string.summary_subtotal);
            String value = "　" + Config.currency + summary.getTotalDishRestaurantAmount();
            if (VbeUtil.isPlusDouble(summary.getPromotionAmount())) {
                title += ("\n" + getString(R.string.tlabel_promotion_amount));
                value += ("\n　-" + Config.currency + summary.getPromotionAmount());
            }
            // The refund line uses isValidDouble, while most other lines use isPlusDouble.
            if (VbeUtil.isValidDouble(summary.getRefundAmount())) {
                title += ("\n" + getString(R.string.text_refund));
                value += ("\n　" + Config.currency + summary.getRefundAmount());
            }
            if (VbeUtil.isPlusDouble(summary.getTotalConsumeTax())) {
                // The tax label includes the percent only when the rate passes isPlusDouble;
                // otherwise the plain label with a colon is used.
                if(VbeUtil.isPlusDouble(statisticData.getConsumeTaxRate())) {
                    title += ("\n" + String.format(getString(R.string.summary_task), statisticData.getConsumeTaxPercent()));
                } else {
                    title += ("\n" + getString(R.string.consume_tax) + "：");
                }
                value += ("\n　" + Config.currency + statisticData.getSummary().getTotalConsumeTax());
            }
            if (VbeUtil.isPlusDouble(summary.getTotalPlatformChargeAmount())) {
                if(VbeUtil.isNullOrEmpty(statisticData.getPlatformChargesPercent())) {
                    title += ("\n" + getString(R.string.platform_charges_0));
                } else {
                    title += ("\n" + String.format(getString(R.string.platform_charges), (statisticData.getPlatformChargesPercent())));
                }
                // Amounts in parentheses are shown as deductions, in the same way as the fee rows
                // of the monthly statement.
                value += ("\n　(" + Config.currency + summary.getTotalPlatformChargeAmount() + ")");
            }
            // The platform tax line appears whenever the value is non-null, with no amount check.
            // Its label includes the rate when a rate string is present.
            if (summary.getPlatformConsumeTax() != null) {
                String platformConsumeTaxRate = summary.getPlatformConsumeTaxRate();
                if(VbeUtil.isNullOrEmpty(platformConsumeTaxRate)) {
                    title += ("\n" + getString(R.string.platform_upfee));
                } else {
                    title += ("\n" + String.format(getString(R.string.platform_upfee_s), platformConsumeTaxRate));
                }
                value += ("\n　(" + Config.currency + summary.getPlatformConsumeTax() + ")");
            }

            if (VbeUtil.isPlusDouble(summary.getDeliveryFeeSubsidy())) {
                title += ("\n" + getString(R.string.delivery_Income) + "：");
                value += ("\n" + Config.currency + summary.getDeliveryFeeSubsidy());
            }

            if (VbeUtil.isPlusDouble(summary.getTotalDeliveryFee())) {
                // When USER_BUSINESSMODE is "platform", the delivery fee is listed as a plain
                // amount; for any other mode it is listed in parentheses as an expense.
                if("platform".equals(Prefs.getString("USER_BUSINESSMODE", ""))) {
                    title += ("\n" + getString(R.string.delivery_fee) + "：");
                    value += ("\n" + Config.currency + summary.getTotalDeliveryFee());
                } else {
                    title += ("\n" + getString(R.string.delivery_Expense) + "：");
                    value += ("\n　(" + Config.currency + summary.getTotalDeliveryFee() + ")");
                }
            }

            if (VbeUtil.isPlusDouble(summary.getRedPackageAmount())) {
                title += ("\n" + getString(R.string.restaurant_promote) + "：");
                value += ("\n　-" + Config.currency + summary.getRedPackageAmount());
            }
            summaryTitle.setText(title);
            summaryValue.setText(value);
            txtDeliveryAmount.setText(Config.currency + statisticData.getSummary().getPayToRestaurantAmount());
            showView();
            // append decides whether rows are added after the current ones or replace them; this
            // matches how dateViewList was filled above.
            if (append) {
                mAdapter.addData(statisticData.getBusinessStatisticsList());
            } else {
                mAdapter.setNewData(statisticData.getBusinessStatisticsList());
            }
        } else {
            // An empty further page ends paging until the next month or store is chosen, and the
            // shown rows are kept. An empty first page shows the empty view.
            if (append) {
                pageOver = true;
            } else {
                hideView();
            }
        }
    }

    /**
     * Resets paging for a new list and increments listRequest, which makes any list reply still in
     * flight for the previous selection be ignored.
     */
    private void initPage() {
        append = false;
        listRequest++;
        pageOver = false;
        pageNum = 0;
        showLoading(R.string.loading);
    }

    /**
     * showView and hideView switch the list, the summary and the statement block together against
     * the empty view.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an email dialog filled with the last saved address. The text is read only when Send is
     * tapped, and that address is passed with time to sendReport.
     */
    public void showReport(String time) {
        DialogEditView dialog = new DialogEditView(this);
        dialog.setHint(getString(R.string.input_email_hint));
        dialog.setText(saveEmail);
        dialog.setTips(getString(R.string.bill_tips));
        VbeUtil.showEditDialog(this, String.format(getString(R.string.download_bill_on), time), dialog
                , getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sendReport(time, dialog.getText());
                    }
                });
    }

    /**
     * Both API clients are released here, after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vbeApi.release();
        vbeApi2.release();
    }
}
