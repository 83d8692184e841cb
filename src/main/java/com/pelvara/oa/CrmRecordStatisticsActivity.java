/*
 * Shows a year of monthly follow-up record counts as four lines (normal, outdoor, report, task),
 * plus headline counts for one selected month. The first data comes from the four parcelable lists
 * put by createIntent. Later data comes from loadMonthStatistics, after a year pick or a new
 * contact filter, or from an OnRecordCurveChangedEvent on the EventBus, which is registered in
 * onCreate and unregistered in onDestroy. Both reload paths clear the four member lists and
 * lineDataSets before setupChartData, because it appends to them. Year and month start from the
 * user's saved preferences, tapping a point saves the month, and a new contact filter is saved
 * under commentDepContacts, the key CrmRankActivity reads for activityType 2.
 */
package com.pelvara.oa;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.crm.format.AxisValueFormatter;
import com.pelvara.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.oa.crm.view.CrmLineChart;
import com.pelvara.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.oa.crm.view.TopIndicatorDivider;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CommentMonthStatisticsApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.DisplayUtils;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnChartValueSelectedListener so a tap on the chart changes the selected month.
 */
public class CrmRecordStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {
    /**
     * Up arrow shown on both selectors at rest; the year selector swaps to the down arrow while
     * its popup is open.
     */
    Drawable arrowDrawable;
    Drawable dropdownDrawable;
    IconCompoundText yearSelector;
    private IconCompoundText contactsSelector;
    private TextView normalCountText;
    private TextView outdoorCountText;
    private TextView reportCountText;
    private TextView taskCountText;
    private TextView dateText;
    private CrmLineChart lineChart;
    private TopIndicatorDivider indicator;
    OneLinkagePopupWindow yearPopup;

    /**
     * Per-type series indexed by month position (0 for 1月); onValueSelected reads the tapped index
     * from all four, so each needs an entry at that index.
     */
    ArrayList<StatisticsItem> normalItems = new ArrayList<>();
    ArrayList<StatisticsItem> taskItems = new ArrayList<>();
    ArrayList<StatisticsItem> reportItems = new ArrayList<>();
    ArrayList<StatisticsItem> outdoorItems = new ArrayList<>();

    /**
     * Data sets of the current chart; setupChartData appends four per call, so it is cleared
     * before each rebuild.
     */
    ArrayList<LineDataSet> lineDataSets = new ArrayList<>();

    ArrayList<ContactsModel> selectedContacts = new ArrayList<>();
    View titleDivider;

    /**
     * Selected year and 1-based month; month - 1 is the x index highlighted on the chart.
     */
    int year;
    int month;

    private Gson gson;
    SharedPreferences preferences;

    /**
     * Handles back, the year selector and the contacts selector; the other views registered with
     * it have no case here.
     */
    private DialogClickListener clickListener = new DialogClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.v_year_selector:
                    // Down arrow while the popup is open; the popup's dismiss listener puts the up
                    // arrow back.
                    yearSelector.setCompoundDrawables(null, null, dropdownDrawable, null);
                    yearPopup.showAsDropDown(yearSelector);
                    break;
                case R.id.v_contacts_seletor:
                    // Request code 2000 pairs with onActivityResult.
                    Intent intent = new Intent(CrmRecordStatisticsActivity.this, ContactBookScopeActivity.class).putExtra("type", 3).putExtra("selectedContacts", selectedContacts);
                    startActivityForResult(intent, 2000);
                    break;
            }
        }
    };

    /**
     * Puts the four series under the keys normal, task, report and outdoor, which onCreate reads
     * back.
     */
    public static Intent createIntent(Context context, ArrayList<StatisticsItem> normalItems,
                                      ArrayList<StatisticsItem> taskItems, ArrayList<StatisticsItem> reportItems, ArrayList<StatisticsItem> outdoorItems) {
        Intent intent = new Intent(context, CrmRecordStatisticsActivity.class);
        intent.putParcelableArrayListExtra("normal", normalItems);
        intent.putParcelableArrayListExtra("task", taskItems);
        intent.putParcelableArrayListExtra("report", reportItems);
        intent.putParcelableArrayListExtra("outdoor", outdoorItems);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics);
        // Registered so onEvent receives OnRecordCurveChangedEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        gson = new Gson();
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tv_title)).setText("跟进记录");
        ImageView ivSetting = findViewById(R.id.tv_setting);
        ivSetting.setImageResource(R.drawable.selector_yc_setting);
        ivSetting.setVisibility(View.VISIBLE);
        ivSetting.setOnClickListener(clickListener);
        yearSelector = findViewById(R.id.v_year_selector);
        contactsSelector = findViewById(R.id.v_contacts_seletor);

        // Both arrows get fixed 6 x 4 dp bounds before being attached to the selectors.
        arrowDrawable = getResources().getDrawable(R.drawable.shape_arrow_up);
        arrowDrawable.setBounds(0, 0, DensityUtils.dip2px(this, 6F), DensityUtils.dip2px(this, 4F));
        dropdownDrawable = getResources().getDrawable(R.drawable.shape_arrow_down);
        dropdownDrawable.setBounds(0, 0, DensityUtils.dip2px(this, 6F), DensityUtils.dip2px(this, 4F));
        yearSelector.setCompoundDrawablePadding(DensityUtils.dip2px(this, 5F));
        yearSelector.setCompoundDrawables(null, null, arrowDrawable, null);
        contactsSelector.setCompoundDrawablePadding(DensityUtils.dip2px(this, 5F));
        contactsSelector.setCompoundDrawables(null, null, arrowDrawable, null);

        normalCountText = findViewById(R.id.v_normal_count_text);
        outdoorCountText = findViewById(R.id.v_outdoor_count_text);
        reportCountText = findViewById(R.id.v_report_count_text);
        taskCountText = findViewById(R.id.v_task_count_text);

        findViewById(R.id.v_normal_container).setOnClickListener(clickListener);
        findViewById(R.id.v_task_container).setOnClickListener(clickListener);
        dateText = findViewById(R.id.v_date_text);
        indicator = findViewById(R.id.v_top_indicator);
        indicator.setOffset(DisplayUtils.dpToPx(this, 16));

        titleDivider = findViewById(R.id.v_title_divider);
        lineChart = findViewById(R.id.chart);
        YXUser user = YXUser.currentUser(this);
        String yxUserId = "";
        if(user != null) {
            yxUserId = user.getId();
        }
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + yxUserId, Context.MODE_PRIVATE);
        // Year and month come from the last saved choice, else the current year and the current
        // 1-based month.
        year = preferences.getInt("record_year", Calendar.getInstance().get(Calendar.YEAR));
        month = preferences.getInt("record_month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        dateText.setText(year + "-" + month);
        yearSelector.setText(year + "年");

        // Restores the contact filter saved under commentDepContacts.
        String jsonString = preferences.getString("commentDepContacts", "");
        Type type = new TypeToken<ArrayList<ContactsModel>>() {
        }.getType();
        if(!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            ArrayList<ContactsModel> onlyContactsModels = gson.fromJson(jsonString, type);
            selectedContacts.addAll(onlyContactsModels);
            contactsSelector.setText(buildContactsSummary(selectedContacts));
        }

        // Year choices run from the current year down to 2000, newest first, with the stored year
        // preselected.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        int minYear = 2000;
        List<String> yearItemList = new ArrayList<>();
        for (int i = maxYear; i >= minYear; --i) {
            yearItemList.add(i + "年");
        }
        yearPopup = new OneLinkagePopupWindow(this, yearItemList, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String showText) {
                // Strips the 年 suffix, then reloads every month of that year for the current
                // contacts.
                String yearString = showText.substring(0, showText.length() - 1);
                CrmRecordStatisticsActivity.this.year = Integer.parseInt(yearString);
                yearSelector.setText(showText);
                loadMonthStatistics(selectedContacts, ScreenTextUtils.getYearStartTime(CrmRecordStatisticsActivity.this.year));
            }
        });

        // Restores the up arrow however the popup closes.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearSelector.setCompoundDrawables(null, null, arrowDrawable, null);
            }
        });
        yearSelector.setOnClickListener(clickListener);
        contactsSelector.setOnClickListener(clickListener);

        // Initial series from the createIntent extras.
        Intent intent = getIntent();
        ArrayList<StatisticsItem> normalItems = intent.getParcelableArrayListExtra("normal");
        ArrayList<StatisticsItem> taskItems = intent.getParcelableArrayListExtra("task");
        ArrayList<StatisticsItem> reportItems = intent.getParcelableArrayListExtra("report");
        ArrayList<StatisticsItem> outdoorItems = intent.getParcelableArrayListExtra("outdoor");

        lineChart.setIndicator(indicator);

        LineChart mChart = lineChart;

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // The y axis always begins at zero.
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new AxisValueFormatter());

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setAvoidFirstLastClipping(true);
        // Granularity 11 keeps x labels at least 11 positions apart, so over month indices 0 to 11
        // only the first and last months get labels.
        xAxis.setGranularity(11);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));

        Legend mLegend = mChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setTextSize(11f);
        mLegend.setTextColor(Color.argb(100, 153, 153, 153));
        mLegend.setXEntrySpace(32f);
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        mChart.getDescription().setText("");
        mChart.setDrawGridBackground(true);
        // 0x70FFFFFF is white with alpha 0x70, a translucent white, the same value used for each
        // line's highlight color.
        mChart.setGridBackgroundColor(0x70FFFFFF);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable dragging
        mChart.setDragEnabled(true);

        mChart.setNoDataText("");

        // disable scaling
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setTouchEnabled(true);
        // The x animation runs for 1000 ms; setupChartData starts it again after each rebuild.
        mChart.animateX(1000);

        lineChart.setOnChartValueSelectedListener(this);

        // Draws the first chart from the launch data.
        setupChartData(normalItems, taskItems, reportItems, outdoorItems);
    }

    /**
     * Fetches a year of counts for the given contacts from startTime, splits them by type code,
     * rebuilds the chart, and refreshes the date label and highlight for the stored month.
     */
    final void loadMonthStatistics(List<ContactsModel> list, long startTime) {
        showLoading();
        CommentMonthStatisticsApi api = new CommentMonthStatisticsApi(list, startTime);
        new PelvaraHttpResponseHandler(api, new PelvaraHttpResponseHandler.HttpRespCallBack() {
            @Override
            public void onHttpResponse(String method, int code, String desc, Object result, boolean hasNext, int nextCursor) {
                dismissLoading();
                // Only a non-null result is used; with a null result the chart stays as it was.
                if(result != null) {
                    List<StatisticsItem> items = (List) result;
                    List<StatisticsItem> normal = new ArrayList<>();
                    List<StatisticsItem> task = new ArrayList<>();
                    List<StatisticsItem> report = new ArrayList<>();
                    List<StatisticsItem> outdoor = new ArrayList<>();
                    // Type codes 5, 6, 8 and 10 go to normal, task, report and outdoor; items of
                    // any other type are dropped, and each list keeps the server order, whose
                    // index becomes the x position.
                    for(StatisticsItem item : items) {
                        if(item.type == 5) {
                            normal.add(item);
                        }
                        else if(item.type == 6) {
                            task.add(item);
                        }
                        else if(item.type == 8) {
                            report.add(item);
                        }
                        else if(item.type == 10) {
                            outdoor.add(item);
                        }
                    }
                    // setupChartData appends to these lists and to lineDataSets, so without
                    // clearing the new year would be stacked after the old one.
                    normalItems.clear();
                    taskItems.clear();
                    reportItems.clear();
                    outdoorItems.clear();
                    lineDataSets.clear();
                    setupChartData(normal, task, report, outdoor);
                    // The headline counts come from the stored month's entry of each type, shown
                    // when normal has an entry for that month. All four types need that entry.
                    int position = month - 1;
                    if (position < normal.size()) {
                        normalCountText.setText("" + normal.get(position).count);
                        outdoorCountText.setText("" + outdoor.get(position).count);
                        reportCountText.setText("" + report.get(position).count);
                        taskCountText.setText("" + task.get(position).count);
                    }
                    // The label keeps the stored month, now with the newly picked year.
                    dateText.setText(year + "-" + month);
                    // Highlights x = month - 1 on data set 0, the normal line; stack index -1
                    // means no stacked entry.
                    lineChart.highlightValue(new Highlight(month - 1, 0, -1));
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * Appends the given lists to the member series and draws four lines from them. The x labels
     * and the normal line take their length from normalItems, and each other line from its own
     * list; e.g. twelve normal items give labels 1月 to 12月 at x 0 to 11.
     */
    private void setupChartData(List<StatisticsItem> normalItems, List<StatisticsItem> taskItems,
                                List<StatisticsItem> reportItems, List<StatisticsItem> outdoorItems) {
        this.normalItems.addAll(normalItems);
        this.taskItems.addAll(taskItems);
        this.reportItems.addAll(reportItems);
        this.outdoorItems.addAll(outdoorItems);

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < this.normalItems.size(); i++) {
            xVals.add((i + 1) + "月");
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < this.normalItems.size(); i++) {
            yVals1.add(new Entry(i, this.normalItems.get(i).count));
        }

        // Widths shrink as screen density grows and are rounded: density 3 gives 6/3 + 0.5 = 2.5,
        // so 2, and density 2 gives 3.5, so 3; circleSize at density 3 is 14/3 + 0.5 ≈ 5.17, so 5.
        int lineWidth = (int)(6/getResources().getDisplayMetrics().density + 0.5f);
        int circleSize = (int)(14/getResources().getDisplayMetrics().density + 0.5f);
        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(yVals1, "普通跟进");
        set1.setColor(getResources().getColor(R.color.crm_line_blue));
        set1.setCircleColor(getResources().getColor(R.color.crm_line_blue));
        set1.setLineWidth(lineWidth);
        set1.setCircleSize(circleSize);
        set1.setDrawCircles(false);
        set1.setHighLightColor(0x70FFFFFF);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        // Sets are added as normal, outdoor, report, task; that order fixes the legend, and index
        // 0, which every highlight uses, is the normal line.
        lineDataSets.add(set1);

        ArrayList<Entry> yVals3 = new ArrayList<Entry>();
        for (int i = 0; i < this.outdoorItems.size(); i++) {
            yVals3.add(new Entry(i, this.outdoorItems.get(i).count));
        }

        set1 = new LineDataSet(yVals3, "外勤");
        set1.setColor(getResources().getColor(R.color.crm_line_green));
        set1.setCircleColor(getResources().getColor(R.color.crm_line_green));
        set1.setLineWidth(lineWidth);
        set1.setCircleSize(circleSize);
        set1.setDrawCircles(false);
        set1.setHighLightColor(0x70FFFFFF);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        lineDataSets.add(set1);

        ArrayList<Entry> yVals4 = new ArrayList<Entry>();
        for (int i = 0; i < this.reportItems.size(); i++) {
            yVals4.add(new Entry(i, this.reportItems.get(i).count));
        }

        set1 = new LineDataSet(yVals4, "汇报");
        set1.setColor(getResources().getColor(R.color.crm_line_yellow));
        set1.setCircleColor(getResources().getColor(R.color.crm_line_yellow));
        set1.setLineWidth(lineWidth);
        set1.setCircleSize(circleSize);
        set1.setDrawCircles(false);
        set1.setHighLightColor(0x70FFFFFF);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        lineDataSets.add(set1);

        ArrayList<Entry> yVals5 = new ArrayList<Entry>();
        for (int i = 0; i < this.taskItems.size(); i++) {
            yVals5.add(new Entry(i, this.taskItems.get(i).count));
        }

        set1 = new LineDataSet(yVals5, "任务");
        set1.setColor(getResources().getColor(R.color.crm_line_purple));
        set1.setCircleColor(getResources().getColor(R.color.crm_line_purple));
        set1.setLineWidth(lineWidth);
        set1.setCircleSize(circleSize);
        set1.setDrawCircles(false);
        set1.setHighLightColor(0x70FFFFFF);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(false);
        lineDataSets.add(set1);

        // LineData takes a list of ILineDataSet, so the sets are copied into a list of that type.
        LineData data = new LineData(new ArrayList<ILineDataSet>(lineDataSets));
        // The x axis shows the month labels built above.
        lineChart.getXAxis().setValueFormatter(new LabelAxisFormatter(xVals));

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
        lineChart.highlightValue(new Highlight(month - 1, 0, -1));
        lineChart.animateX(1000);
    }

    /**
     * Maps the tapped x index back to a 1-based month (x 2 gives 3), shows that month's count from
     * each series, and saves the month as record_month with a synchronous commit.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int position = (int) h.getX();
        month = position + 1;
        dateText.setText(year + "-" + month);
        normalCountText.setText("" + normalItems.get(position).count);
        outdoorCountText.setText("" + outdoorItems.get(position).count);
        reportCountText.setText("" + reportItems.get(position).count);
        taskCountText.setText("" + taskItems.get(position).count);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("record_month", month);
        editor.commit();
    }

    /**
     * Deselecting keeps the last month and counts on screen.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Returns the label for the contact filter and recolors contactsSelector as a side effect: a
     * placeholder in a muted color when empty, else names joined by 、 without a trailing
     * separator, cut to 8 characters plus "..." when longer; e.g. names of 3 and 4 characters make
     * exactly 8 with the separator and stay whole.
     */
    private String buildContactsSummary(List<ContactsModel> list) {
        StringBuilder sb = new StringBuilder();
        String contactText;
        if (list.isEmpty()) {
            contactsSelector.setTextColor(getResources().getColor(R.color.bg_color_4));
            return "选择部门或人员";
        }
        else {
            contactsSelector.setTextColor(getResources().getColor(R.color.text_color_1));
            for (int i = 0; i < list.size(); i++) {
                ContactsModel u = list.get(i);
                sb.append(u.getFullname()).append('、');
            }
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() > 8) {
                contactText = sb.subSequence(0, 8).toString() + "...";
            }
            else {
                contactText = sb.toString();
            }
            return contactText;
        }
    }

    /**
     * Applies a contact picker result: shows it, saves it for later launches of this screen and of
     * CrmRankActivity with activityType 2, and reloads the current year.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2000) {
            if(data != null) {
                selectedContacts = (ArrayList)data.getSerializableExtra("selectedContacts");
                contactsSelector.setText(buildContactsSummary(selectedContacts));
                // Serialized with the same list type that onCreate uses to parse it.
                Type type = new TypeToken<ArrayList<ContactsModel>>() {}.getType();
                String contactsJson = gson.toJson(selectedContacts, type);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("commentDepContacts", contactsJson);
                editor.commit();
                loadMonthStatistics(selectedContacts, ScreenTextUtils.getYearStartTime(year));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces year, month, all four series and the contact filter with the event's values and
     * rebuilds the chart without a network request; nothing here is written to preferences.
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        month = event.month;
        year = event.year;
        // Keeps the year popup's selection in step with the event's year.
        yearPopup.setCurrentSelection(year + "年");
        normalItems.clear();
        taskItems.clear();
        reportItems.clear();
        outdoorItems.clear();

        lineDataSets.clear();

        List<StatisticsItem> normal = event.normalItems;
        List<StatisticsItem> task = event.taskItems;
        List<StatisticsItem> report = event.reportItems;
        List<StatisticsItem> outdoor = event.outdoorItems;
        setupChartData(normal, task, report, outdoor);
        yearSelector.setText(year + "年");
        dateText.setText(year + "-" + month);
        lineChart.highlightValue(new Highlight(month - 1, 0, -1));
        // The filter list is cleared and refilled in place instead of being replaced.
        selectedContacts.clear();
        selectedContacts.addAll(event.contactsModels);
        contactsSelector.setText(buildContactsSummary(selectedContacts));
    }

    /**
     * Unregisters from the EventBus registered in onCreate, so events stop reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
