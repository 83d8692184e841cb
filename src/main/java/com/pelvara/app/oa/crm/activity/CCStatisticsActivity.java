/*
 * Shows a line chart of how many customers and contacts were entered per month, week, day or
 * quarter of one year, filtered by a chosen set of departments or people. initView restores the
 * period type, highlighted time and scope from per-user preferences or from deep-link extras.
 * loadStatistics then fetches both curves, and showChartData rebuilds the chart and highlights one
 * point. Highlighting a point, by touch or from showChartData, runs onValueSelected. It turns the
 * point's index back into selectedTime, fills in the counts and the customer change against the
 * previous period, and saves the time. The year, period-type and scope pickers each change shared
 * fields and call loadStatistics again.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CrmResultTypePopupWindow;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Hosts the chart and its three condition pickers, and is its own chart selection listener, so
 * every highlight lands in onValueSelected.
 */
public class CCStatisticsActivity extends RootActivity implements OnChartValueSelectedListener{
    private CrmLineChart lineChart;
    private IconCompoundText timeUnitText;
    private IconCompoundText yearText;
    private IconCompoundText departmentText;
    private TextView customerCountView;
    private TextView contactCountView;
    private TextView customerIncreaseRateView;
    private View rankAnchorView;
    private TextView monthView;
    /**
     * Dimming overlay made visible while the year or period-type popup is open; each popup's
     * dismiss listener hides it again.
     */
    private View coverLayout2;

    private ContactScopeController scopeController;
    /**
     * Ids of the departments or people the statistics are limited to; an empty list is sent as is
     * to the API call. It is restored from preferences or deep-link extras and replaced whenever
     * the contact book returns a selection.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Per-user preference file named after the account id, so the saved period type, time and
     * scope are not shared between accounts on one device.
     */
    private SharedPreferences prefs;
    /**
     * Copy of the last customer curve, kept so onValueSelected can compare a point with the one
     * before it to work out the change rate.
     */
    private List<CrmStatisticsModel> customerStatistics = new ArrayList<>();
    private List<CrmStatisticsModel> contactStatistics = new ArrayList<>();
    /**
     * Rebuilt on every load with the customer curve at index 0 and the contact curve at index 1;
     * onValueSelected reads the counts by these two indexes.
     */
    private ArrayList<ILineDataSet> chartDataSets = new ArrayList<>();
    private CrmResultTypePopupWindow resultTypePopup;
    private OneLinkagePopupWindow yearPopup;
    private TopIndicatorDivider monthIndicator;
    /**
     * Set when the user picks a new period type and consumed by the next showChartData, which then
     * highlights the first point instead of searching for selectedTime.
     */
    private boolean resultTypeChanged;
    // CRM 排行榜以此为条件
    private int resultType;
    private int year;
    /**
     * Timestamp of the highlighted period; it must equal a value built by TimeUtils for some
     * index, or showChartData cannot find its point.
     */
    private long selectedTime;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CCStatisticsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_statistics);
        initToolbar();
        initView();
        lineChart.setIndicator(monthIndicator);
        setupChart(lineChart);
        loadStatistics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right){
            PelvaraAgent.trackEvent("M10268");
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 1));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the views, restores the saved or deep-linked conditions, and builds both popups once;
     * their callbacks later change the shared fields and reload.
     */
    private void initView() {
        yearText = findViewById(R.id.condition_year);
        timeUnitText = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentText = findViewById(R.id.condition_department);
        customerCountView = findViewById(R.id.tv_customer_count);
        contactCountView = findViewById(R.id.tv_contact_count);
        customerIncreaseRateView = findViewById(R.id.tv_customer_increase_rate);
        lineChart = findViewById(R.id.cc_line_chart);
        rankAnchorView = findViewById(R.id.anchor_for_rank);
        monthView = findViewById(R.id.tv_month);
        coverLayout2 = findViewById(R.id.cover_layout);
        monthIndicator = findViewById(R.id.month_indicator);
        monthIndicator.setOffset(Utils.dp2px(16f));

        setTitle("客户与联系人录入量");
        String userId = Account.getInstance().getUserId();
        // Reading the account here means the preference file is chosen once per screen, for
        // whichever user is signed in when it opens.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, Context.MODE_PRIVATE);
        boolean deepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        // A deep link replaces the saved conditions completely; nothing from preferences is read
        // on that path.
        if (deepLink){
            readIntentExtras();
        } else {
            resultType = prefs.getInt("cc_result_type", 1); // 默认按月
            selectedTime = prefs.getLong("cc_selected_time", System.currentTimeMillis());
            // The saved scope is a list of ids joined with "、", the same separator used when it is
            // saved from the contact book callback.
            String scope = prefs.getString("ccDepContacts", "");
            if (!TextUtils.isEmpty(scope)) {
                List<String> idArray = Arrays.asList(scope.split("、"));
                selectedContactIds.addAll(Contact.toLongIds(idArray));
                ArrayList<Contact> selectedContacts = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);
                departmentText.setText(formatContactNames(selectedContacts));
            }
        }
        // Derived from selectedTime in both paths, so a saved or linked time from another year
        // moves the whole chart to that year.
        year = TimeUtils.getYear(selectedTime);

        updateTimeUnitText();
        updateMonthText();

        yearText.setText(year + "年");
        yearText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        yearText.setDrawableMode(1);
        yearText.setOnClickListener(clickListener);
        departmentText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        departmentText.setOnClickListener(clickListener);
        timeUnitText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitText.setOnClickListener(clickListener);

        // Offers every year from the current one down to 2000 inclusive, newest first; in 2025
        // that is 26 entries.
        List<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        while (currentYear >= 2000){
            years.add(currentYear + "年");
            currentYear--;
        }

        yearPopup = new OneLinkagePopupWindow(this, years, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                yearPopup.dismiss();
                yearText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                int selectedYear = StringUtils.toInt(text.replace("年", ""));
                // Choosing the year already shown only closes the popup; nothing is reloaded.
                if (year != selectedYear){
                    year = selectedYear;
                    // A new year resets the time to its index-0 month value, so in month mode
                    // showChartData finds and highlights the first point of the new year.
                    selectedTime = TimeUtils.getMonthTime(year, 0);
                    yearText.setText(year + "年");
                    loadStatistics();
                }

            }
        });
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout2.setVisibility(View.GONE);
            }
        });

        resultTypePopup = new CrmResultTypePopupWindow(this, resultType, new CrmResultTypePopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int type) {
                // The new type is saved right away, but selectedTime is not converted here;
                // resultTypeChanged makes the next load highlight index 0, and that highlight
                // rewrites selectedTime.
                resultType = type;
                resultTypeChanged = true;
                prefs.edit().putInt("cc_result_type", resultType).apply();
                updateTimeUnitText();
                loadStatistics();
            }
        });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps a chart index back to a timestamp; month mode passes the 0-based index, the other modes
     * pass index plus one. For example, index 2 in week mode asks TimeUtils for week 3. It must
     * stay the inverse of the matching loop in showChartData.
     */
    private void updateSelectedTime(int position) {
        if (resultType == 1){
            selectedTime = TimeUtils.getMonthTime(year, position);
        } else if (resultType == 2){
            selectedTime = TimeUtils.getWeekTime(year, position + 1);
        } else if (resultType == 3){
            selectedTime = TimeUtils.getDayTime(year, position + 1);
        } else if (resultType == 4){
            selectedTime = TimeUtils.getQuarterTime(year, position + 1);
        }
    }

    /**
     * Each call starts a new fetch with the current year, type and scope. On error only a toast is
     * shown, and the previous chart stays on screen.
     */
    private void loadStatistics(){
        showLoading();
        CrmStatisticApiController.fetchCustomerContactCurve(this, year, resultType, selectedContactIds, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(CCStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onResult(Object... args) {
                // The callback delivers the customer curve first and the contact curve second, and
                // the order of the data sets depends on this.
                List<CrmStatisticsModel> customerList = (List<CrmStatisticsModel>) args[0];
                List<CrmStatisticsModel> contactList = (List<CrmStatisticsModel>) args[1];
                showChartData(customerList, contactList);
                // Posted after showChartData, whose highlight has already passed through
                // onValueSelected, so listeners get the selectedTime of the point now highlighted.
                EventBus.getDefault().post(new OnCcCurveChangedEvent(selectedTime, customerList, contactList));
                dismissLoading();
            }
        });
    }

    /**
     * Reads the deep-link conditions; a missing or unknown "resultType" falls back to month mode.
     */
    private void readIntentExtras() {
        String resultTypeKey = getIntent().getStringExtra("resultType");
        if (resultTypeKey == null){
            resultTypeKey = "month";
        }
        if (TextUtils.equals(resultTypeKey, "week")){
            resultType = 2;
        } else if (TextUtils.equals(resultTypeKey, "day")){
            resultType = 3;
        } else if (TextUtils.equals(resultTypeKey, "quarter")){
            resultType = 4;
        } else {
            resultType = 1;
        }
        // 时间
        String time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(time)){
            // The time extra must be a decimal number of milliseconds, since Long.parseLong throws
            // NumberFormatException on anything else.
            selectedTime = Long.parseLong(time);
        } else {
            selectedTime = System.currentTimeMillis();
        }
        // 负责人
        String scope = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scope)){
            // Deep-link scope ids are separated by commas, unlike the "、" used in the saved
            // preference.
            List<String> idArray = Arrays.asList(scope.split(","));
            selectedContactIds.addAll(Contact.toLongIds(idArray));
            ArrayList<Contact> selectedContacts = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);
            departmentText.setText(formatContactNames(selectedContacts));
        }
    }

    private void updateTimeUnitText() {
        if (resultType == 1){
            timeUnitText.setText("按月");
        } else if (resultType == 2){
            timeUnitText.setText("按周");
        } else if (resultType == 3){
            timeUnitText.setText("按日");
        } else if (resultType == 4){
            timeUnitText.setText("按季度");
        }
    }

    /**
     * Writes the highlighted period into the header text.
     */
    private void updateMonthText(){
        if (resultType == 1){
            monthView.setText(DateUtils.format(selectedTime, "yyyy年M月"));
        } else if (resultType == 2){
            // The week and quarter labels take the year from the year field and only the week or
            // quarter number from selectedTime.
            int week = TimeUtils.getWeekOfYear(selectedTime);
            String dateInfo = year+ "年" + "第" + week + "周";
            monthView.setText(dateInfo);
        } else if (resultType == 3){
            monthView.setText(DateUtils.format(selectedTime, "yyyy年M月d日"));
        } else if (resultType == 4){
            int quarter = TimeUtils.getQuarter(selectedTime);
            String dateInfo = year + "年" + "第" + quarter + "季度";
            monthView.setText(dateInfo);
        }
    }

    /**
     * Replaces both stored curves and the chart data, then picks which index to highlight.
     */
    private void showChartData(List<CrmStatisticsModel> customerList, List<CrmStatisticsModel> contactList) {

        chartDataSets.clear();

        customerStatistics.clear();
        customerStatistics.addAll(customerList);
        contactStatistics.clear();
        contactStatistics.addAll(contactList);

        // Stays 0 when no index matches selectedTime exactly, for example when the time fell back
        // to the current time and so does not lie on a period start.
        int selectedIndex = 0;
        int min = Math.min(customerStatistics.size(), contactStatistics.size());
        // Only indexes present in both curves are searched; if several matched, the last match
        // would win.
        for (int i = 0; i < min; i++){
            if (resultType == 1){
                if (selectedTime == TimeUtils.getMonthTime(year, i)){
                    selectedIndex = i;
                }
            } else if (resultType == 2){
                if (selectedTime == TimeUtils.getWeekTime(year, i+1)){
                    selectedIndex = i;
                }
            } else if (resultType == 3){
                if (selectedTime == TimeUtils.getDayTime(year, i+1)){
                    selectedIndex = i;
                }
            } else if (resultType == 4){
                if (selectedTime == TimeUtils.getQuarterTime(year, i+1)){
                    selectedIndex = i;
                }
            }
        }

        // After a period-type change the old selectedTime belongs to another unit, so the search
        // result is dropped and the first point is used.
        if (resultTypeChanged){
            resultTypeChanged = false;
            selectedIndex = 0;
        }

        ArrayList<Entry> values = new ArrayList<>();
        // The x value of each entry is its list index, which the axis formatter and
        // updateSelectedTime turn back into a period.
        for (int i = 0; i < customerList.size(); i++){
            values.add(new Entry(i, customerList.get(i).statistics));
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < contactList.size(); i++){
            values2.add(new Entry(i, contactList.get(i).statistics));
        }

        int lineWidth = 6; // dp; the chart library scales it with screen density
        int circleRadius = Utils.dp2px(14f);

        LineDataSet lineDataSet = new LineDataSet(values, "客户");
        LineDataSet lineDataSet2 = new LineDataSet(values2, "联系人");

        lineDataSet.setColor(getResources().getColor(R.color.crm_color_green));
        lineDataSet.setCircleColor(getResources().getColor(R.color.crm_color_green));
        lineDataSet2.setColor(getResources().getColor(R.color.crm_color_light_red));
        lineDataSet2.setCircleColor(getResources().getColor(R.color.crm_color_light_red));

        lineDataSet.setLineWidth(lineWidth);
        // The highlight line color is taken from the black_0_percent resource, and horizontal
        // highlight lines are turned off, so nothing but the chart's own indicator marks the
        // selection.
        lineDataSet.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        lineDataSet.setCircleRadius(circleRadius);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        lineDataSet2.setLineWidth(lineWidth);
        lineDataSet2.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        lineDataSet2.setCircleRadius(circleRadius);
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet2.setDrawValues(false);
        lineDataSet2.setDrawHorizontalHighlightIndicator(false);

        chartDataSets.add(lineDataSet); // add the datasets
        chartDataSets.add(lineDataSet2);

        // create a data object with the datasets
        LineData data = new LineData(chartDataSets);

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
        // Highlights the customer curve (data set 0) at selectedIndex with no stack index. Passing
        // true makes the chart call onValueSelected, which fills the counts, the change rate and
        // selectedTime for the first load as well.
        lineChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
        lineChart.animateX(1000);
    }

    /**
     * Configures the axes, labels, legend and touch behavior once; the label callbacks read
     * resultType and year each time they draw, so they follow later changes without being set up
     * again.
     */
    private void setupChart(CrmLineChart chart) {
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // Counts start at zero on the left axis, and IntegerValueFormatter keeps its labels whole
        // numbers.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new IntegerValueFormatter());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Turns the 0-based x value into a 1-based period label; for example, value 4 is
                // "5月" in month mode and "第5周" in week mode.
                int position = (int) value;
                if (resultType == 1){
                    return (position + 1) + "月";
                } else if (resultType == 2){
                    return "第" + (position + 1) + "周";
                } else if (resultType == 3){
                    return TimeUtils.getDayLabel(year, position + 1);
                } else if (resultType == 4){
                    return "第"+ (position + 1) + "季度";
                }
                return "";
            }
        });
        // The renderer only draws the labels this callback approves, so the dense week and day
        // axes stay readable.
        chart.setXAxisRenderer(new CrmXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean shouldDrawLabel(int index) {
                if (resultType == 1){
                    // Every other month gets a label: indexes 0, 2 and 4 show as 1月, 3月 and 5月.
                    return index % 2 == 0;
                } else if (resultType == 2){
                    // Weeks are labelled every tenth index: 第1周, 第11周, 第21周 and so on.
                    return index % 10 == 0;
                } else if (resultType == 3){
                    // A day gets a label only if it starts a month and TimeUtils.getMonth of that
                    // day is even.
                    long time = TimeUtils.getDayTime(year, index + 1);
                    return TimeUtils.isMonthStart(time) && TimeUtils.getMonth(time) % 2 == 0;
                } else if (resultType == 4){
                    return true;
                }
                return false;
            }

            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(62f);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText("");

        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(0x70FFFFFF);

        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable dragging, disable scaling
        chart.setDragEnabled(true);
        // Dragging is on and scaling is off, so the user scrolls through the periods without
        // changing the zoom.
        chart.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setHighlightEnabled(true);

        chart.animateX(1000);
        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        final int curve = 0;
        int position = (int) h.getX();
        // selectedTime and the header are updated before the counts, so the time saved at the end
        // always matches the point shown.
        updateSelectedTime(position);
        updateMonthText();
        final double y = chartDataSets.get(curve).getEntryForIndex(position).getY();
        customerCountView.setText(String.valueOf((int) y));
        double y2 = chartDataSets.get(curve + 1).getEntryForIndex(position).getY();
        contactCountView.setText(String.valueOf((int) y2));
        // The first period has nothing before it, so it always shows a green "0%".
        if (position == 0){
            customerIncreaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
            customerIncreaseRateView.setText("0%");
        } else if (position > 0){
            CrmStatisticsModel model = customerStatistics.get(position);
            CrmStatisticsModel lastModel = customerStatistics.get(position - 1);
            int lastStats = lastModel.statistics;
            if (lastStats > 0){
                // Truncates toward zero: from 4 to 5 gives +25, from 10 to 7 gives -30, and from 3
                // to 2 gives -33.
                int increaseRate = (int) ((model.statistics - lastStats)*1.0d/lastStats*100);
                // Rises are shown in red with a plus sign; no change and falls are shown in green.
                if (increaseRate > 0){
                    customerIncreaseRateView.setTextColor(getResources().getColor(R.color.crm_color_red));
                    customerIncreaseRateView.setText("+"+String.valueOf(increaseRate) + "%");
                } else {
                    customerIncreaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
                    customerIncreaseRateView.setText(String.valueOf(increaseRate) + "%");
                }
            } else {
                if (model.statistics > 0){
                    customerIncreaseRateView.setTextColor(getResources().getColor(R.color.crm_color_red));
                    customerIncreaseRateView.setText("100%+");
                } else {
                    customerIncreaseRateView.setTextColor(getResources().getColor(R.color.crm_color_green));
                    customerIncreaseRateView.setText("0%");
                }
            }
        }
        // 保存选择时间
        prefs.edit().putLong("cc_selected_time", selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds the scope label and also sets its color: dark for the empty placeholder, orange once
     * something is selected.
     */
    private String formatContactNames(List<Contact> selectedContacts) {
        if (selectedContacts.isEmpty()){
            departmentText.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        departmentText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder sb = new StringBuilder();
        for (Contact contact : selectedContacts) {
            sb.append(contact.getFullName());
            sb.append('、');
        }
        // Drops the trailing "、" left by the loop.
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Labels longer than eight characters are cut; for example, "张三、李四、王五六" has nine
        // characters and becomes "张三、李四、王五..." .
        if (sb.length() > 8) {
            return sb.subSequence(0, 8).toString() + "...";
        } else {
            return sb.toString();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            showUserGuide();
        }
    }

    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this,"find_rank");
        // The guide points at the rank anchor view.
        builder.addGuide(rankAnchorView, 1, getString(R.string.guide_for_rank));
        builder.build()
                .show();
    }

    // 点击事件
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.condition_time_unit){
                timeUnitText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                coverLayout2.setVisibility(View.VISIBLE);
                resultTypePopup.showAsDropDown(findView(R.id.top_divider));
            } else if (v.getId() == R.id.condition_department){
                // The scope controller and its listener are created on the first tap only; each
                // later tap just asks it for the scope again.
                if(scopeController == null){
                    scopeController = new ContactScopeController(CCStatisticsActivity.this);
                    scopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> checkedDepts, List<Long> checkedUsers) {
                            // Opens the multi-select contact book with the current ids
                            // preselected; its callback replaces the ids, saves them, updates the
                            // label and reloads.
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                    selectedContactIds, new ContactBookParam.ISelect() {
                                        @Override
                                        public boolean onSelect(List<Long> ids, int code) {
                                            // Clearing before adding makes the returned list the
                                            // whole new scope, not an addition to the old one.
                                            selectedContactIds.clear();
                                            selectedContactIds.addAll(ids);
                                            ArrayList<Contact> selectedContacts = ContactDoc.getInstance().getContactsFromCollection(ids);
                                            departmentText.setText(formatContactNames(selectedContacts));
                                            // 保存已选负责人
                                            prefs.edit().putString("ccDepContacts", StringUtils.join(ids, "、")).apply();
                                            loadStatistics();
                                            return true;
                                        }
                                    });
                            // The sections offered for selection are the checked departments under
                            // a "部门" header, if there are any, followed by the checked users
                            // grouped by ContactDoc.buildSections.
                            ArrayList<ContactSection> sourceSections = new ArrayList<>();
                            ArrayList<ContactSection> selectedDeptSections = new ArrayList<>();
                            if (!checkedDepts.isEmpty()){
                                ContactSection deptSection = new ContactSection();
                                deptSection.hasHeader = true;
                                deptSection.title = "部门";
                                deptSection.contacts = ContactDoc.getInstance().getContactsFromCollection(checkedDepts);
                                selectedDeptSections.add(deptSection);
                            }
                            ArrayList<ContactSection> selectedUserSections = new ArrayList<>();
                            ArrayList<Contact> userContacts = ContactDoc.getInstance().getContactsFromCollection(checkedUsers);
                            ContactDoc.buildSections(userContacts, selectedUserSections);
                            sourceSections.addAll(selectedDeptSections);
                            sourceSections.addAll(selectedUserSections);
                            param.sourceSections = sourceSections;
                            // Global search is turned off for this contact book.
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CCStatisticsActivity.this, param);
                        }
                    });
                }
                scopeController.requestScope();
            } else if (v.getId() == R.id.condition_year){
                yearText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                coverLayout2.setVisibility(View.VISIBLE);
                yearPopup.showAsDropDown(findViewById(R.id.top_divider));
            }
        }
    };
}
