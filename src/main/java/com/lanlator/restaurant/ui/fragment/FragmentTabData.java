/*
 * Shows a restaurant dashboard with several parts: order counts and average times, monthly totals
 * and review counts, a fan count, a pie chart of customers by sex, and a horizontal ranking of
 * dishes by count. It also shows a vertical bar chart filled from fixed values. refreshData starts
 * six independent network requests. Each callback turns its JSON into a bean and passes it to a
 * setView or chart method; on failure or with no connection, a fresh empty bean is rendered
 * instead. Taps on header blocks are forwarded over EventBus, and a RefreshNewOrderEvent reloads
 * only the order header.
 */
package com.lanlator.restaurant.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseMainFragment;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.BoxDishListBean;
import com.lanlator.restaurant.entity.BoxFansBean;
import com.lanlator.restaurant.entity.BoxMonthBean;
import com.lanlator.restaurant.entity.BoxOrderHeadBean;
import com.lanlator.restaurant.entity.BoxSexBean;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshCaiDanEvent;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.ui.activity.StatisticalActivity;
import com.lanlator.restaurant.ui.activity.StatisticalTabActivity;
import com.lanlator.restaurant.ui.activity.VoucherScan;
import com.lanlator.restaurant.ui.dialog.FansDialog;
import com.lanlator.restaurant.ui.dialog.RuleDialog;
import com.lanlator.restaurant.util.DayAxisValueFormatter;
import com.lanlator.restaurant.util.DayAxisValueFormatterH;
import com.lanlator.restaurant.util.MyAxisValueFormatter;
import com.lanlator.restaurant.util.MyAxisValueFormatterH;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.XYMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.VbeUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the pie chart's selection listener, though onValueSelected and onNothingSelected
 * only log.
 */
public class FragmentTabData extends BaseMainFragment implements OnChartValueSelectedListener {
    private static final String TAG = "FragmentTabData";
    private VbeApi api;
    /**
     * Client built with Config.getServerUrl(). Every dashboard request and JSON parse in this
     * class goes through it, except getShopInfo, which builds its own local client.
     */
    VbeApi api2;
    /**
     * Filled by getShopInfo and handed to FansDialog. It stays null until the first shop-info
     * response parses, so a tap on the fans question mark before then passes null to the dialog.
     */
    private RestaurantInfo restaurantInfo;


    /**
     * 饼状
     */

    Typeface mTfRegular;
    /**
     * Both typefaces are loaded in initView from assets and read by every chart setup method, so
     * they must be set before any chart is configured.
     */
    Typeface mTfLight;
    /**
     * Pie chart driven by getSexBean; initChart reconfigures it on every response.
     */
    PieChart mChart;
    /**
     * 竖向柱状
     */
    private BarChart chart_box_two;
    /**
     * 横向柱状
     */
    HorizontalBarChart chart_box_three;

    TextView tv_box_lowest_selling_dish , tv_box_current_fans_num_question , btn_box_launch_special_offer , tv_box_publishable_event_question ;
    SwipeRefreshLayout swipeLayout_box ;
    /**
     * Sort order sent as rankBy to the dish summary endpoint, either "desc" or "asc". It starts at
     * "desc" and is flipped by the lowest-selling toggle. setDataThree also reads it to decide
     * which end of its five-colour list the first bar gets.
     */
    String asc = "desc" ;
    /**
     * Last dish list parsed by getDishList. Being public and static, it outlives any single
     * fragment instance and can be read without a fragment reference. It stays null until a
     * non-null response arrives, and the empty fallbacks in getDishList never overwrite it.
     */
    public static BoxDishListBean  boxDishListBeanxy ;
    /**
     * Read once, when the fragment object is constructed. Later changes to USER_RESTAURANTID are
     * not seen by the dashboard requests, unlike getShopInfo, which reads the preference on every
     * call.
     */
    String rID = Prefs.getString("USER_RESTAURANTID", "");
    ImageView iv_box_qr ;
    //头部
    TextView tv_box_miss_num ,  tv_box_miss_time , tv_box_pre_num , tv_box_pre_time ,
             tv_box_com_num ,  tv_box_take_out_num , tv_box_order_mall_num , tv_box_order_vouchers_num ,
             tv_box_praise_num , tv_box_negative_review_num , tv_box_fans_num ,
             tv_box_publishable_event_num , tv_box_released_event_num ;
    /**
     * ll_box_income and ll_income_head receive the same profit text in setViewBoxHead; initView
     * makes exactly one of them visible.
     */
    LinearLayout ll_box_miss , ll_box_pre , ll_box_com , ll_box_dishend , ll_box_income , ll_income_head;
    TextView tv_box_income_num , tv_box_income_below_num ;

    /**
     * Arguments are an empty Bundle; the fragment reads all its inputs from Prefs and Config
     * rather than from arguments.
     */
    public static FragmentTabData newInstance() {
        Bundle args = new Bundle();
        FragmentTabData fragment = new FragmentTabData();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_box, container, false);
        // Registers before views are built so order events can reach onRefreshEvent. EventBus
        // throws if an already registered subscriber registers again, so the check keeps a
        // repeated call from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }


    /**
     * Binds views, chooses which income block to show, wires listeners and sets up the vertical
     * bar chart. No server data is requested here; the first load waits for onLazyInitView.
     */
    private void initView(View view) {
        api = new VbeApi();
        api2 = new VbeApi(Config.getServerUrl());
        // Both fonts must exist before initBarChart runs at the end of this method, since it
        // applies mTfLight to axes and values.
        mTfLight = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");
        mTfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");


        swipeLayout_box = view.findViewById(R.id.swipeLayout_box);
        swipeLayout_box.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        tv_box_miss_num = view.findViewById(R.id.tv_box_miss_num);
        tv_box_miss_time = view.findViewById(R.id.tv_box_miss_time);
        tv_box_pre_num = view.findViewById(R.id.tv_box_pre_num);
        tv_box_pre_time= view.findViewById(R.id.tv_box_pre_time);
        tv_box_com_num= view.findViewById(R.id.tv_box_com_num);
        tv_box_take_out_num= view.findViewById(R.id.tv_box_take_out_num);
        tv_box_order_mall_num= view.findViewById(R.id.tv_box_order_mall_num);
        tv_box_order_vouchers_num= view.findViewById(R.id.tv_box_order_vouchers_num);
        tv_box_praise_num= view.findViewById(R.id.tv_box_praise_num);
        tv_box_negative_review_num= view.findViewById(R.id.tv_box_negative_review_num);
        tv_box_current_fans_num_question= view.findViewById(R.id.tv_box_current_fans_num_question);
        tv_box_fans_num= view.findViewById(R.id.tv_box_fans_num);
        tv_box_publishable_event_question= view.findViewById(R.id.tv_box_publishable_event_question);
        tv_box_publishable_event_num= view.findViewById(R.id.tv_box_publishable_event_num);
        tv_box_released_event_num= view.findViewById(R.id.tv_box_released_event_num);
        tv_box_lowest_selling_dish = view.findViewById(R.id.tv_box_lowest_selling_dish);
        btn_box_launch_special_offer = view.findViewById(R.id.btn_box_launch_special_offer);

        iv_box_qr = view.findViewById(R.id.iv_box_qr);
        mChart = view.findViewById(R.id.chart_box_one);
        chart_box_two = view.findViewById(R.id.chart_box_two);
        chart_box_three = view.findViewById(R.id.chart_box_three);

        ll_box_miss = view.findViewById(R.id.ll_box_miss) ;
        ll_box_pre= view.findViewById(R.id.ll_box_pre) ;

        ll_box_com= view.findViewById(R.id.ll_box_com) ;
        ll_box_dishend= view.findViewById(R.id.ll_box_dishend);

        ll_box_income= view.findViewById(R.id.ll_box_income);
        ll_income_head = view.findViewById(R.id.ll_income_head);
        tv_box_income_num = view.findViewById(R.id.tv_box_income_num);
        tv_box_income_below_num = view.findViewById(R.id.tv_box_income_below_num);

        // Config.is_vn selects the income block: when true the header version is shown, otherwise
        // the standalone block. Both open the same statistics screens.
        if(Config.is_vn){
            ll_box_income.setVisibility(View.GONE);
            ll_income_head.setVisibility(View.VISIBLE);
        }else {
            ll_box_income.setVisibility(View.VISIBLE);
            ll_income_head.setVisibility(View.GONE);
        }

        ll_box_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config.hasOwnOrder is checked at tap time, so the choice between the tabbed and
                // the single statistics screen follows the current config rather than the value at
                // view creation.
                if (Config.hasOwnOrder()){
                    VbeUtil.startActivity(getContext(), StatisticalTabActivity.class);

                }else {
                    VbeUtil.startActivity(getContext(), StatisticalActivity.class);

                }

            }
        });
        ll_income_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.hasOwnOrder()){
                    VbeUtil.startActivity(getContext(), StatisticalTabActivity.class);

                }else {
                    VbeUtil.startActivity(getContext(), StatisticalActivity.class);

                }

            }
        });



        // Fills chart_box_two immediately with its fixed values, independent of any request;
        // initClick follows so listeners are attached to views already found above.
        initBarChart();
        initClick();


    }

    private void initClick() {
        tv_box_lowest_selling_dish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips asc and the label, then reloads the ranking. From the starting
                // "desc", the first tap sets "asc" and shows highest_selling_dish; the second
                // returns to "desc" and shows lowest_selling_dish.
                showLoading(getString(R.string.waiting));

                if (asc.equals("asc")){
                    tv_box_lowest_selling_dish.setText(getActivity().getString(R.string.lowest_selling_dish));
                    asc="desc" ;
                }else {
                    tv_box_lowest_selling_dish.setText(getActivity().getString(R.string.highest_selling_dish));
                    asc="asc" ;
                }
                // getDishList dismisses the loading dialog shown above in every outcome: success,
                // error and offline.
                getDishList();
            }
        });

        swipeLayout_box.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns every request. Only the dish request stops the spinner, so the
                // spinner keeps turning until that one finishes, whatever happens to the others.
                refreshData();

            }
        });

        btn_box_launch_special_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showToast(R.string.working_hard);

            }
        });
        tv_box_current_fans_num_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FansDialog dialog = new FansDialog(getActivity(), R.style.custom_dialog , restaurantInfo);
                dialog.show();

            }
        });

        tv_box_publishable_event_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RuleDialog dialog = new RuleDialog(getActivity(), R.style.custom_dialog );
                dialog.show();

            }
        });
        iv_box_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VbeUtil.startActivity(getActivity(), VoucherScan.class);

            }
        });
        ll_box_miss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Header taps don't navigate from here. They post a boxToorder message whose third
                // argument identifies the tapped block: "0" for this one, "1" for ll_box_pre and
                // "2" for ll_box_com. Another subscriber acts on it.
                EventBus.getDefault().post(new EventMessage("1", EventMessage.boxToorder,"0"));
            }
        });
        ll_box_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventMessage("1", EventMessage.boxToorder,"1"));


            }
        });
        ll_box_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventMessage("1", EventMessage.boxToorder,"2"));


            }
        });
    }


//  设置横向柱形
    private void initHorizontalBarChart(BoxDishListBean boxDishListBean) {
        // Runs each time a non-empty dish list arrives, reapplying the whole setup before filling
        // the chart. With touch and scaling off, the chart is display only and no bar can be
        // selected.
        chart_box_three.setDrawBarShadow(false);
        chart_box_three.setScaleEnabled(false);

        chart_box_three.setDrawValueAboveBar(true);
        chart_box_three.setTouchEnabled(false);
        chart_box_three.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart_box_three.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart_box_three.setPinchZoom(false);

        chart_box_three.setDrawGridBackground(false);
        // The label formatter is built with the same bean that setDataThree plots, so both work
        // from one list.
        DayAxisValueFormatterH xAxisFormatter = new DayAxisValueFormatterH(chart_box_three, boxDishListBean);
        XAxis xAxis = chart_box_three.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole steps, matching the integer x positions 0 to n-1
        // that setDataThree assigns to dishes.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        MyAxisValueFormatterH custom = new MyAxisValueFormatterH();
        YAxis leftAxis = chart_box_three.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setDrawGridLines(false);
        // Only the right axis draws labels on this chart; the left axis shares its formatter but
        // is turned off.
        leftAxis.setEnabled(false);
        YAxis rightAxis = chart_box_three.getAxisRight();
        rightAxis.setValueFormatter(custom);
        rightAxis.setDrawGridLines(false);

        rightAxis.setTypeface(mTfLight);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);
        Legend l = chart_box_three.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false);
        // Data is applied after the axis and legend setup, so the new bars are laid out with these
        // settings.
        setDataThree(boxDishListBean);

    }

//   设置竖向柱形 标记
    private void initBarChart() {
        // Called once from initView. Unlike the other two charts, it is configured and filled
        // without any server data, and it is the only chart with a marker.
        chart_box_two.setDrawBarShadow(false);
        chart_box_two.setDrawValueAboveBar(true);

        chart_box_two.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart_box_two.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart_box_two.setPinchZoom(false);

        chart_box_two.setDrawGridBackground(false);
        // This formatter instance labels the x axis and is also handed to XYMarkerView, so the
        // marker and the axis share one labelling.
        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(chart_box_two);
        XAxis xAxis = chart_box_two.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        MyAxisValueFormatter custom = new MyAxisValueFormatter(getActivity());
        YAxis leftAxis = chart_box_two.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)


        YAxis rightAxis = chart_box_two.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTfLight);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend l = chart_box_two.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        XYMarkerView mv = new XYMarkerView(getActivity(), xAxisFormatter);
        mv.setChartView(chart_box_two); // For bounds control
        chart_box_two.setMarker(mv); // Set the marker to the chart

        // Fills the chart right away; the values come from setDataTwo's constant array.
        setDataTwo(6, 50);

    }

//   设置饼状
    private void initChart(BoxSexBean boxSexBean) {
        // The sex-count callback can arrive after the fragment is detached. getActivity() is null
        // then, and getString in setData would throw, so the method returns early.
        if (getActivity() == null) {
            return;
        }
        // Percent mode converts each slice to its share of the total before formatting. With the
        // PercentFormatter set in setData, a male count of 3 and a female count of 1 show as 75
        // and 25 percent.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        // Extra padding around the pie in the order left, top, right, bottom: 5, 10, 5, 5.
        mChart.setExtraOffsets(5, 10, 5, 5);
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextTypeface(mTfLight);
        mChart.setCenterText("");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the pie radius. The gap between 58 and 61 leaves a thin
        // translucent ring, with alpha 110, around the hole's edge.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
         // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // add a selection listener
        mChart.setOnChartValueSelectedListener(this);

        // Data is set before the animation starts, so animateY animates the new slices. Because
        // initChart runs on every response, each refresh replays the 1400 ms animation.
        setData(boxSexBean);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);


        // Legend sits outside the pie at the top right, stacked vertically with one row per slice.
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(12f);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load happens here rather than in onCreateView. The loading dialog shown here
        // is dismissed only by getDishList's callbacks.
        showLoading(getString(R.string.waiting));

        refreshData();


    }


    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Unregistering before super stops further
        // events from reaching views that are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }


    /**
     * Builds two slices, male first and female second, converting each count with Float.valueOf.
     * Colours are applied by index, so the first colour in arr goes to the male slice and the
     * second to the female slice; reordering either list changes the pairing.
     */
    private void setData(BoxSexBean boxSexBean) {
        String[] parties = new String[]{getString(R.string.box_boy) ,getString(R.string.box_girl)};


        ArrayList<PieEntry> entries = new ArrayList<>();

        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.

            entries.add(new PieEntry((float) Float.valueOf(boxSexBean.getMaleCount()), parties[0]));

            entries.add(new PieEntry((float) Float.valueOf(boxSexBean.getFemaleCount()), parties[1]));





        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();


        // Two colours for two slices; the loop copies them into the list form that setColors
        // takes.
        int arr[] = {Config.rgb("#20AFE0"), Config.rgb("#FF6168")} ;
        for (int i = 0; i < 2; i++){
            colors.add(arr[i]);
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(mTfLight);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Forces a redraw with the new data set.
        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // Nothing is logged for a null entry; otherwise the value, the x position and the data set
        // index are written through MyLog.
        if (e == null)
            return;
        MyLog.ii("VAL SELECTED"+
                "Value: " + e.getY() + ", index: " + h.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        MyLog.ii("PieChart"+"nothing selected");
    }

    /**
     * Plots the six values in arr at x positions 0 to 5.
     */
    private void setDataTwo(int count, float range) {

        ArrayList<BarEntry> values = new ArrayList<>();
        int arr[] = {1,23,44,33,22,21} ;
        for (int i = 0; i < 6; i++) {
            values.add(new BarEntry(i, arr[i]));

        }

        BarDataSet set1;

        // If data set 0 already exists, its values are replaced in place and its colours and
        // styling are kept. notifyDataChanged recomputes the data's bounds, and
        // notifyDataSetChanged lets the chart recalculate its axes; setValues alone does neither.
        if (chart_box_two.getData() != null &&
                ((BarData) chart_box_two.getData()).getDataSetCount() > 0) {
            set1 = (BarDataSet) ((BarData) chart_box_two.getData()).getDataSetByIndex(0);
            set1.setValues(values);
            ((BarData) chart_box_two.getData()).notifyDataChanged();
            chart_box_two.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            ArrayList<Integer> colors = new ArrayList<Integer>();

            // The colour list joins two library palettes and then adds holo blue. Bars take
            // colours by index, wrapping when bars outnumber colours.
            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.MATERIAL_COLORS)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());
            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            // Bar width is in x units. With x steps of 1, each bar fills half its slot and the
            // gaps equal the bars.
            data.setBarWidth(.5f);

            chart_box_two.setData(data);
        }
    }
    /**
     * Turns each dish into a bar at x equal to its index, with height from getDishCount. It is
     * reached only through setViewDish, which guarantees a non-null, non-empty list.
     */
    private void setDataThree(BoxDishListBean boxDishListBean) {

        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < boxDishListBean.getDishList().size(); i++) {
            values.add(new BarEntry(i, boxDishListBean.getDishList().get(i).getDishCount()));

        }

        BarDataSet set1;

        // Reuses and restyles the existing set. getDishList clears the chart before each request,
        // so this branch runs only when the chart already holds data as a response lands, such as
        // a second response after an earlier one has filled it.
        if (chart_box_three.getData() != null &&
                ((BarData) chart_box_three.getData()).getDataSetCount() > 0) {
            set1 = (BarDataSet) ((BarData)chart_box_three.getData()).getDataSetByIndex(0);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // arrr is arrl reversed, so the five colours run one way for "asc" and the other way
            // for "desc". Colours are applied by bar index and wrap, so a sixth bar takes the
            // first colour again.
            int arrl[] = {Config.rgb("#EC2922"), Config.rgb("#F0544E"), Config.rgb("#F47F7A"), Config.rgb("#F7A9A7"),  Config.rgb("#FBD4D3")};
            int arrr[] = {Config.rgb("#FBD4D3"), Config.rgb("#F7A9A7") , Config.rgb("#F47F7A"), Config.rgb("#F0544E") , Config.rgb("#EC2922")};
            if (asc.equals("asc")){
                for (int i = 0; i < 5; i++){
                    colors.add(arrl[i]);
                }
            }else {
                for (int i = 0; i < 5; i++){
                    colors.add(arrr[i]);
                }
            }

            set1.setColors(colors);
            // Cuts the printed value at the decimal point without rounding: 12.0 prints as 12 and
            // 3.9 prints as 3. A string with no dot, such as NaN, is printed as is.
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (String.valueOf(value).contains(".")){
                        return String.valueOf(value).substring(0, String.valueOf(value).indexOf(".") );


                    }else {
                        return ""+value ;
                    }
                }
            });
            // Values are set after the colours and formatter, and the notify calls then make the
            // chart lay out again for the new bar count and heights.
            set1.setValues(values);
            ((BarData) chart_box_three.getData()).notifyDataChanged();
            chart_box_three.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(values, "");

            // Same formatter as in the reuse branch, so both paths print whole numbers.
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (String.valueOf(value).contains(".")){
                        return String.valueOf(value).substring(0, String.valueOf(value).indexOf(".") );


                    }else {
                        return ""+value ;
                    }
                }
            });

            set1.setDrawIcons(false);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            int arrl[] = {Config.rgb("#EC2922"), Config.rgb("#F0544E"), Config.rgb("#F47F7A"), Config.rgb("#F7A9A7"),  Config.rgb("#FBD4D3")};
            int arrr[] = {Config.rgb("#FBD4D3"), Config.rgb("#F7A9A7") , Config.rgb("#F47F7A"), Config.rgb("#F0544E") , Config.rgb("#EC2922")};
            if (asc.equals("asc")){
                for (int i = 0; i < 5; i++){
                    colors.add(arrl[i]);
                }
            }else {
                for (int i = 0; i < 5; i++){
                    colors.add(arrr[i]);
                }
            }
            set1.setColors(colors);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);
            data.setBarWidth(.5f);

            chart_box_three.setData(data);
            // Requests a redraw with the newly built data.
            chart_box_three.invalidate();
        }
    }



    //获取dish list
    private void getDishList (){
        // Loads the dish ranking with the current asc as rankBy. This is the only request that
        // dismisses the loading dialog and stops the swipe-refresh spinner, and it does both in
        // the success, error and offline paths, so any new path must do the same.
        if (NetUtil.isConnected()) {
            // Clearing the data makes setDataThree build a fresh data set with the colours for the
            // current sort order instead of updating the old one.
            if (chart_box_three.getData() != null && ((BarData)chart_box_three.getData()).getDataSetCount() > 0){
                chart_box_three.setData(null);

            }
            api2.getApi("decrestaurant/api/restaurant/dashboard/getDishSummary")
                    .params("restaurantId", rID)
                    .params("rankBy", asc)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement e) {

                            dismissLoading();
                            swipeLayout_box.setRefreshing(false);
                            if (e != null) {
                                // The chained assignment also stores the parsed bean in the static
                                // boxDishListBeanxy, so readers of that field see the latest
                                // ranking.
                                BoxDishListBean boxDishListBean =  boxDishListBeanxy = api2.json2Bean(e, BoxDishListBean.class);

                                setViewDish(boxDishListBean);
                            }else {
                                // Failure paths pass a fresh BoxDishListBean, and setViewDish
                                // hides the section whenever its list is null or empty.
                                setViewDish(new BoxDishListBean());
                            }
                        }

                        @Override
                        public void onError(String e) {

                            dismissLoading();
                            swipeLayout_box.setRefreshing(false);
                            setViewDish(new BoxDishListBean());
                        }
                    });
        } else {
            dismissLoading();
            swipeLayout_box.setRefreshing(false);
            showToast(R.string.tips_net_disconnect);
            setViewDish(new BoxDishListBean());
        }
    }

    //获取性别
    private void getSexBean (){
        // Every path ends in initChart, with either the parsed bean or a fresh BoxSexBean, so the
        // pie is configured whether or not the request succeeds.
        if (NetUtil.isConnected()) {

            api2.getApi("decrestaurant/api/restaurant/dashboard/getAgeCount")
                    .params("restaurantId", rID)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement e) {

                            if (e != null) {
                                BoxSexBean boxSexBean = api2.json2Bean(e, BoxSexBean.class);

                                initChart(boxSexBean);
                            }else {

                                initChart(new BoxSexBean());
                            }
                        }

                        @Override
                        public void onError(String e) {
                            initChart(new BoxSexBean());
                        }
                    });
        } else {

            initChart(new BoxSexBean());
        }
    }

    //获取订单头部
    private void getBoxOrderHead (){
        // Also called on its own from onRefreshEvent when a new-order event arrives, which updates
        // the header counts without reloading everything else. It never touches the loading dialog
        // or the spinner.
        if (NetUtil.isConnected()) {

            api2.getApi("decrestaurant/api/restaurant/dashboard/getOrderCount")
                    .params("restaurantId", rID)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement e) {

                            if (e != null) {
                                BoxOrderHeadBean boxOrderHeadBean = api2.json2Bean(e, BoxOrderHeadBean.class);

                                setViewBoxHead(boxOrderHeadBean);
                            }else {
                                setViewBoxHead(new BoxOrderHeadBean());
                            }
                        }

                        @Override
                        public void onError(String e) {
                            setViewBoxHead(new BoxOrderHeadBean());
                        }
                    });
        } else {
            showToast(R.string.tips_net_disconnect);

            setViewBoxHead(new BoxOrderHeadBean());
        }
    }
    //获取月统计
    private void getMonthSummary (){
        // Fills the monthly delivery, reservation, voucher and review counters; failure or no
        // connection renders a fresh BoxMonthBean.
        if (NetUtil.isConnected()) {

            api2.getApi("decrestaurant/api/restaurant/dashboard/getMonthSummary")
                    .params("restaurantId", rID)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement e) {

                            if (e != null) {
                                BoxMonthBean boxMonthBean = api2.json2Bean(e, BoxMonthBean.class);

                                setViewMonthSummary(boxMonthBean);
                            }else {
                                setViewMonthSummary(new BoxMonthBean());
                            }
                        }

                        @Override
                        public void onError(String e) {
                            setViewMonthSummary(new BoxMonthBean());
                        }
                    });
        } else {

            setViewMonthSummary(new BoxMonthBean());
        }
    }
    //获取粉丝
    private void getFansCount (){
        // Fills the fan counter; failure or no connection renders a fresh BoxFansBean.
        if (NetUtil.isConnected()) {

            api2.getApi("decrestaurant/api/restaurant/dashboard/getFansCount")
                    .params("restaurantId", rID)
                    .params("userId", Prefs.getString("USER_USERID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement e) {

                            if (e != null) {
                                BoxFansBean boxFansBean = api2.json2Bean(e, BoxFansBean.class);

                                setViewFansCount(boxFansBean);
                            }else {
                                setViewFansCount(new BoxFansBean());
                            }
                        }

                        @Override
                        public void onError(String e) {
                            setViewFansCount(new BoxFansBean());
                        }
                    });
        } else {

            setViewFansCount(new BoxFansBean());
        }
    }
    /**
     * Shows the ranking section and rebuilds the horizontal chart only when there is at least one
     * dish. A null bean, a null list or an empty list hides the section instead.
     */
    private void setViewDish (BoxDishListBean boxDishListBean){
        if (boxDishListBean != null && boxDishListBean.getDishList() != null && boxDishListBean.getDishList().size() > 0 ){
            ll_box_dishend.setVisibility(View.VISIBLE);
            initHorizontalBarChart(boxDishListBean);
        }else {
            ll_box_dishend.setVisibility(View.GONE);
        }
    }
    /**
     * 设置完成订单
     * @param boxOrderHeadBean
     */
    private void setViewBoxHead ( BoxOrderHeadBean boxOrderHeadBean){
        // Callbacks may land after detach, when getActivity() is null and the string lookups below
        // would fail, so the method returns early.
        if (getActivity() == null) {
            return;
        }
        tv_box_miss_num.setText(boxOrderHeadBean.getWaitRestaurantCount());
        tv_box_miss_time.setText(String.format(getActivity().getString(R.string.average_order_time),boxOrderHeadBean.getOrderAvg()));
        tv_box_pre_num.setText(boxOrderHeadBean.getCookStartCount());
        tv_box_pre_time.setText(String.format(getActivity().getString(R.string.average_pickup_time),boxOrderHeadBean.getPrepareAvg()));
        tv_box_com_num.setText(boxOrderHeadBean.getDishPickedCount());
        // Both income views get the same text, currency first and profit after: a currency of "$"
        // and a profit of "120" give "$120". Only one of the two views is visible, as chosen in
        // initView.
        tv_box_income_num.setText( Config.currency+boxOrderHeadBean.getDailyProfit());
        tv_box_income_below_num.setText( Config.currency+boxOrderHeadBean.getDailyProfit());

    }

    /**
     * 月统计
     * @param boxMonthBean
     */

    private void setViewMonthSummary (BoxMonthBean boxMonthBean){
        // Same detach guard as setViewBoxHead, because the format strings below need the activity.
        if (getActivity() == null) {
            return;
        }
        // Each format string takes the monthly count as its single argument.
        tv_box_take_out_num.setText(String.format(getActivity().getString(R.string.take_out),boxMonthBean.getDeliveryCount()));
        tv_box_order_mall_num.setText(String.format(getActivity().getString(R.string.box_order_reservation),boxMonthBean.getReserveCount()));
        tv_box_order_vouchers_num.setText(String.format(getActivity().getString(R.string.order_box_vouchers),boxMonthBean.getVouchersCount()));

        tv_box_praise_num.setText(boxMonthBean.getGoodCount());
        tv_box_negative_review_num.setText(boxMonthBean.getBadCount());
    }
    //设置粉丝
    private void setViewFansCount (BoxFansBean boxFansBean){
        tv_box_fans_num.setText(boxFansBean.getFansCount());
        tv_box_publishable_event_num.setText("0");
        tv_box_released_event_num.setText("0");
    }
    //请求所有数据
    private void refreshData (){
        getShopInfo();
        getBoxOrderHead();
        getMonthSummary();
        getFansCount();
        getSexBean();
        getDishList();
    }
    /**
     * Runs on the main thread, so it can update views directly. Only the order header is reloaded;
     * the charts and other counters stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshNewOrderEvent message) {
        getBoxOrderHead();

    }
    /**
     * EventBus routes events by parameter type, so this overload receives RefreshCaiDanEvent while
     * the one above receives RefreshNewOrderEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshCaiDanEvent message) {

    }

    /**
     * Fetches the restaurant record using the ID read from Prefs at call time. It keeps the record
     * in restaurantInfo for FansDialog and caches it in Prefs as JSON, along with the address,
     * brand image and name. With no connection it does nothing, and errors are ignored, so
     * restaurantInfo keeps its previous value.
     */
    private void getShopInfo(){
        if (NetUtil.isConnected()) {
            // This local client shadows the api2 field, and the callback parses with it. It is
            // final so the anonymous callback can capture it.
            final VbeApi api2 = new VbeApi(Config.getServerUrl());
            api2.getApi("decrestaurant/api/merchant/restaurant/info")

                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {

                        @Override
                        public void onSuccess(JsonElement e) {

                            // Any exception while parsing or storing is printed and dropped. Steps
                            // already completed stay in effect, so restaurantInfo can be updated
                            // while some Prefs keys still hold older values.
                            try {
                        restaurantInfo = api2.json2Bean(e, RestaurantInfo.class);
                        Prefs.putString("USER_RestaurantInfo", new Gson().toJson(restaurantInfo));
                        Prefs.putString("RESTAURANT_ADDRESS", restaurantInfo.getAddress());
                        Prefs.putString("USER_IMGBRAND", restaurantInfo.getImgBrand()); // set restaurant info
                                Prefs.putString( "USER_RESTAURANTNAME", restaurantInfo.getRestaurantName() );

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                @Override
                public void onError(String e) {
                }
            });

        }
    }




}
