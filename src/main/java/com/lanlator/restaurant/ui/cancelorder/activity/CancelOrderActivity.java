/*
 * Shows a restaurant's canceled takeout orders for one chosen month in a paged list, with a cancel
 * count for that month. On creation it fetches the available year and month range, picks the
 * latest month and requests page 0. After that, the year and month pickers drive new requests, and
 * scrolling to the bottom loads the next page. Every page comes from getCancelOrderList, whose
 * reply either replaces the adapter's rows (new month) or appends to them (load more). The
 * pickers, the paging code and the reply callbacks all share monthRequest and pageNum, so a late
 * or failed page load does not mix rows from two months.
 */
package com.lanlator.restaurant.ui.cancelorder.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.StatisticData;
import com.lanlator.restaurant.entity.YearMonths;
import com.lanlator.restaurant.ui.cancelorder.adapter.CancelOrderAdapter;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class CancelOrderActivity extends BaseActivity {
    private TextView tvSelectYear, tvSelectMonth, tvMonthCancelSum;
    private SmartRefreshLayout rlRefresh;
    private RecyclerView rvCancelOrder;
    private View emptyView;

    private CancelOrderAdapter mAdapter;

    VbeApi vbeApi;
    private YearMonths yearMonths;
    private StatisticData statisticData;

    /**
     * chkYear and chkMonth are indexes into the YearMonths arrays, where -1 means nothing is
     * chosen; pageNum is the zero-based page last requested.
     */
    private int chkYear = -1, chkMonth = -1, pageNum = 0;
    /** Counts month selections, so replies for an earlier month can be told apart. */
    private int monthRequest = 0;
    private String restaurantId,restaurantName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelorder);
        enableToolbarTitle(R.string.cancel_order_title);
        initView();
        initData();
    }

    private void initView() {

        enableToolbarTitle(R.string.cancel_order_title);

        tvSelectYear = findViewById(R.id.tv_selectYear);
        tvSelectMonth = findViewById(R.id.tv_selectMonth);
        tvMonthCancelSum = findViewById(R.id.tv_monthCancelSum);

        rlRefresh = findViewById(R.id.rl_refresh);
        rvCancelOrder = findViewById(R.id.rv_cancelOrder);

        // Inflated without a parent and handed to the adapter, which shows it when a month has no
        // rows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);

        // Does nothing until the date range has loaded, because the choices come from yearMonths.
        tvSelectYear.setOnClickListener(view -> {
            if (yearMonths == null) return;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.select_years)
                    .setSingleChoiceItems(yearMonths.getYears(), chkYear, (di, chkYear) -> {

                        // The lambda parameter shadows the field, so this.chkYear is the old
                        // choice; picking the same year again only closes the dialog.
                        if (this.chkYear != chkYear) {
                            this.chkYear = chkYear;
                            selectYear();
                        }
                        di.dismiss();
                    })
                    .show();
        });

        tvSelectMonth.setOnClickListener(view -> {
            // The month list depends on the year index, so a year must be chosen first.
            if (chkYear < 0) {
                showToast(getString(R.string.select_years));
                return;
            }
            if (yearMonths == null) return;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.select_month)
                    .setSingleChoiceItems(yearMonths.getMonths(chkYear), chkMonth, (di, chkMonth) -> {
                        // Only a different month triggers a new page-0 request; picking the
                        // current month again just closes the dialog.
                        if (this.chkMonth != chkMonth) {
                            this.chkMonth = chkMonth;
                            selectMonth();
                        }
                        di.dismiss();
                    })
                    .show();
        });

        rvCancelOrder.setHasFixedSize(true);
        rvCancelOrder.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is off and onRefresh is empty, so only load-more at the bottom of the
        // list is used.
        rlRefresh.setEnableRefresh(false);
        rlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A full page holds 50 rows, so a shorter page means there is nothing more to
                // load; for example, 50 rows allow another page and 37 do not.
                if (statisticData!=null && statisticData.getBusinessStatisticsList().size()>=50)
                    loadMore();
            }
        });
    }

    /**
     * Clears the month but sends no request, so the list keeps the previous month's rows until a
     * month is picked.
     */
    private void selectYear() {
        tvSelectYear.setText(yearMonths.getYear(chkYear));
        tvSelectMonth.setText(getString(R.string.please_select));
        chkMonth = -1;
    }

    private void selectMonth() {
        String month = yearMonths.getMonths(chkYear)[chkMonth];
        tvSelectMonth.setText(month);

        // Incremented before the request, so any load-more reply still in flight for the old month
        // carries an older number and is dropped.
        monthRequest++;
        initPage();
        getCancelOrderList(yearMonths.getYear(chkYear), month, true);
    }

    private void loadMore() {
        // Incremented before the request; onError undoes it, so the same page is retried on the
        // next scroll.
        pageNum++;
        String month = yearMonths.getMonths(chkYear)[chkMonth];
        getCancelOrderList(yearMonths.getYear(chkYear), month, false);
    }


    /**
     * Every month change restarts at page 0 and shows a loading indicator, which dismissLoading in
     * the reply closes.
     */
    private void initPage()
    {
        pageNum = 0;
        showLoading(R.string.loading);
    }

    private void initData() {

        vbeApi = new VbeApi(Config.getServerUrl());
        // The restaurant id is read once here and sent with both requests; an unset preference
        // sends an empty string.
        restaurantId = Prefs.getString("USER_RESTAURANTID", "");
        restaurantName = Prefs.getString("USER_RESTAURANTNAME", "");
        getDateRange();
    }

    private void getDateRange() {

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

                                // Defaults to the last year and its last month. selectYear resets
                                // chkMonth to -1, so chkMonth must be set after that call and
                                // before selectMonth, which reads both indexes.
                                chkYear = yearMonths.getYearMonth().size() - 1;
                                selectYear();
                                chkMonth = yearMonths.getMonths(chkYear).length - 1;
                                selectMonth();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
    }

    private void getCancelOrderList(String year, String month, boolean dismiss) {
        // Records the month counter at send time; the callbacks compare it with the counter's
        // current value.
        final int request = monthRequest;

        // Sends orderTime as the year text, a dash and the month text (year Y and month MM give
        // "Y-MM"), together with the current pageNum. dismiss is true for a new month's first page
        // and false for load-more.
        vbeApi.getApi("decrestaurant/wxapi/restaurant/business/statistics/canceled")
                .params("restaurantId", restaurantId)
                .params("orderType", "takeout_food")
                .params("orderTime", year + "-" + month)
                .params("pageNum", pageNum)
                .params("userId", Prefs.getString("USER_USERID",""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {

                        // A load-more reply whose month has since changed is discarded and only
                        // closes the load-more spinner, so old-month rows are never appended to
                        // the new month.
                        if (!dismiss && request != monthRequest) {
                            rlRefresh.finishLoadMore();
                            return;
                        }
                        dismissLoading();
                        if (data != null) {
                            statisticData = vbeApi.json2Bean(data, StatisticData.class);
                            if (statisticData != null) {

                                // The first accepted reply creates and attaches the adapter with
                                // its rows; later replies replace the rows for a new month or
                                // append them for load-more.
                                if (mAdapter==null) {
                                    mAdapter = new CancelOrderAdapter(CancelOrderActivity.this, statisticData.getBusinessStatisticsList());
                                    mAdapter.setEmptyView(emptyView);
                                    rvCancelOrder.setAdapter(mAdapter);
                                } else {
                                    if (dismiss){
                                        mAdapter.setNewData(statisticData.getBusinessStatisticsList());
                                        rlRefresh.finishRefresh();
                                    }
                                    else {
                                        mAdapter.addData(statisticData.getBusinessStatisticsList());
                                        rlRefresh.finishLoadMore();
                                    }
                                }
                                // Turns load-more on or off from this page's size, using the same
                                // 50-row threshold as onLoadMore.
                                rlRefresh.setEnableLoadMore(statisticData.getBusinessStatisticsList().size()>=50);

                                // The count is updated from every accepted reply, load-more
                                // replies included.
                                tvMonthCancelSum.setText(String.valueOf(statisticData.getCanceledOrderCount()));
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        if (!dismiss) {
                            // Rolls pageNum back only if the month is unchanged, because a month
                            // change has already reset it to 0.
                            if (request == monthRequest) pageNum--;
                            rlRefresh.finishLoadMore();
                        }
                        showToast(message);
                    }
                });
    }
}
