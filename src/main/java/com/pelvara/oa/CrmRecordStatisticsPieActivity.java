/*
 * Shows one month's follow-up record counts as a four-slice pie chart, with four text views next
 * to it that show the same split as percentages or as raw counts. The year, month, the four
 * per-month item lists and the chosen contacts come from the launching Intent's event and are
 * later replaced wholesale by onEvent. The shared usePercent flag drives both refreshChartMode and
 * updatePercentTexts, so each toggle must refresh both. Picking new contacts (request 2000)
 * triggers a network reload, caches the contacts as JSON in per-user preferences and broadcasts an
 * OnRecordCurveChangedEvent.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.pelvara.oa.crm.format.AxisValueFormatter;
import com.pelvara.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.oa.crm.event.OnRecordCurveChangedEvent;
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
import com.pelvara.oa.util.DisplayUtil;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跟进记录的饼图页面
 */

public class CrmRecordStatisticsPieActivity extends RootActivity implements OnChartValueSelectedListener {

    TextView dateText;//时间区间
    IconCompoundText contactsText;
    View filterArea;
    TopIndicatorDivider topDivider;
    /**
     * month is 1-based: the chart and the text views read index month - 1 of each item list, so
     * month 3 reads index 2, and every list must hold an entry at that index.
     */
    int year, month;

    Drawable downArrowDrawable, upArrowDrawable;

    TextTwoLinkageController dateLinkageController;
    SharedPreferences preferences;
    /**
     * Replaced with a new list in onActivityResult, but cleared and refilled in place in onEvent.
     */
    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();

    /**
     * One StatisticsItem per month for each category, indexed by month - 1; the four lists follow
     * the order of categoryNames.
     */
    ArrayList<StatisticsItem> normalItems = new ArrayList<StatisticsItem>();
    ArrayList<StatisticsItem> outdoorItems = new ArrayList<StatisticsItem>();
    ArrayList<StatisticsItem> reportItems = new ArrayList<StatisticsItem>();
    ArrayList<StatisticsItem> taskItems = new ArrayList<StatisticsItem>();

    private PieChart pieChart;
    private PieData pieData;

    boolean usePercent = true;//用百分比还是数量来显示每块区域的文字

    private IconCompoundText valueModeView;//选择值模式（百分比还是数量）

    private TextView normalPercentView;
    private TextView outdoorPercentView;
    private TextView reportPercentView;
    private TextView taskPercentView;

    /**
     * A single listener instance, holding this activity, serves the back, more, date, contacts and
     * value-mode views.
     */
    private DialogClickListener clickListener = new CrmRecordStatisticsPieClickListener(this);

    /**
     * Index order fixes the slice order, the color order in setupPieData and which text view shows
     * which count.
     */
    protected String[] categoryNames = {"普通跟进", "外勤", "汇报", "任务"};

    // 切换百分比/数值显示
    static void toggleValueMode(CrmRecordStatisticsPieActivity activity) {
        // XOR with true flips the flag; the chart formatter and the four text views are then both
        // refreshed so they show the same mode.
        activity.usePercent ^= true;
        activity.refreshChartMode();
        activity.updatePercentTexts();
    }

    /**
     * The event travels as the Serializable extra "event" and is read back in onCreate.
     */
    public static Intent createIntent(Context context, OnRecordCurveChangedEvent event) {
        Intent intent = new Intent(context, CrmRecordStatisticsPieActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_statistics_pie);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("跟进记录");
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        ImageView iv_more = findViewById(R.id.iv_more);
        iv_more.setImageResource(R.drawable.ic_show_table);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(clickListener);

        YXUser user = YXUser.currentUser(this);
        // One preferences file per user id; with no current user only the prefix is used.
        preferences = this.getSharedPreferences("crm_statistic_" + ((user != null) ? user.getId() : ""), MODE_PRIVATE);

        dateText = findViewById(R.id.tv_date);
        dateText.setOnClickListener(clickListener);
        contactsText = findViewById(R.id.tv_member_summary);
        contactsText.setOnClickListener(clickListener);
        filterArea = findViewById(R.id.ll_filter_area);
        topDivider = findViewById(R.id.div_below_filter);
        topDivider.drawArrowFromCenter(true);
        topDivider.setOffset(DisplayUtil.dip2px(this, 16));

        downArrowDrawable = getResources().getDrawable(R.drawable.ic_dropdown_arrow);
        downArrowDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 6f), DensityUtils.dp2px(this, 4f));// 必须设置图片大小，否则不显示
        upArrowDrawable = getResources().getDrawable(R.drawable.ic_dropdown_arrow_up);
        upArrowDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 6f), DensityUtils.dp2px(this, 4f));
        dateText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5f));
        dateText.setCompoundDrawables(null, null, downArrowDrawable, null);
        contactsText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5f));
        contactsText.setCompoundDrawables(null, null, downArrowDrawable, null);

        // Lists, date and contacts are filled here, before any of the views below read them.
        OnRecordCurveChangedEvent event = (OnRecordCurveChangedEvent) getIntent().getSerializableExtra("event");
        if (event != null) {
            normalItems.addAll(event.normalItems);
            outdoorItems.addAll(event.outdoorItems);
            reportItems.addAll(event.reportItems);
            taskItems.addAll(event.taskItems);
            year = event.year;
            month = event.month;
            selectedContacts.addAll(event.contactsModels);
        }

        // Must run after year and month are set from the event, since it only writes them into the
        // date label.
        isDialogShowing();//刷新日期选择器
        contactsText.setText(buildContactsSummary(selectedContacts));//刷新部门/人员选择器

        normalPercentView = findViewById(R.id.tv_normal_percent);
        outdoorPercentView = findViewById(R.id.tv_outdoor_percent);
        reportPercentView = findViewById(R.id.tv_report_percent);
        taskPercentView = findViewById(R.id.tv_task_percent);
        updatePercentTexts();

        // valueModeView has to be bound before setupPieData, because setupPieData ends in
        // refreshChartMode, which sets this view's text.
        valueModeView = findViewById(R.id.tv_value_mode);
        valueModeView.setTextColor(Color.parseColor("#2787e5"));
        valueModeView.setOnClickListener(clickListener);
        Drawable moreDrawable = getResources().getDrawable(R.drawable.ic_more_record);
        moreDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 6f), DensityUtils.dp2px(this, 4f));// 必须设置图片大小，否则不显示
        valueModeView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5f));
        valueModeView.setCompoundDrawables(moreDrawable, null, null, null);

        pieChart = findViewById(R.id.pieChart1);

        pieChart.getDescription().setText("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationAngle(270f);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setTransparentCircleRadius(61f);

        // enable rotation of the chart by touch
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);

        pieChart.setOnChartValueSelectedListener(this);

        // Needs pieChart, valueModeView and the item lists already set; it reads the month - 1
        // entries and applies the current value mode.
        setupPieData();//显示饼图

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setXEntrySpace(32f);
        l.setYEntrySpace(0);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setYOffset(10f);

        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        Map<String, List<String>> monthMap = new HashMap<>();

        // One shared list of the twelve labels "1月" to "12月" is reused as the month list for every
        // year.
        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "月");
        }
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from the current year down to 2000, newest first, so the list holds
        // currentYear - 1999 entries, each mapped to the same month list.
        for (int i = currentYear; i >= 2000; i--) {
            yearList.add(i + "年");
            monthMap.put(i + "年", monthList);
        }

        dateLinkageController = new TextTwoLinkageController(this, yearList, monthMap);
        dateLinkageController.setListener(new YearMonthSelectListener(this));
        dateLinkageController.setOnDismissListener(new ContactsSelectListener(this));
        // The keys are built with the same "年"/"月" suffixes as the list entries, so they can match
        // the current year and month.
        dateLinkageController.select(year + "年", month + "月");
    }

    /**
     * @description 按所选人员和年份重新请求统计数据
     */
    void ensureCoverLayout() {
        // The request carries only the selected contacts and the formatted year; the month is not
        // sent.
        showLoading();
        CommentMonthStatisticsApi api = new CommentMonthStatisticsApi(selectedContacts, ScreenTextUtils.formatYear(year));

        // The handler is created before execute and ties the api to a StatisticsResponseCallback
        // holding this activity.
        new PelvaraHttpResponseHandler(api, new StatisticsResponseCallback(this));

        PelvaraRestClient.execute(api);
    }

    void isDialogShowing() {
        // Writes the date label as year + "年" + month + "月"; month 3 gives a label ending in "3月".
        dateText.setText(year + "年" + month + "月");
    }

    /**
     * @description 更新4个百分比或数值
     */
    void updatePercentTexts() {
        // Reads the selected month's count from each category; the lists must already hold that
        // month.
        int normalCount = normalItems.get(month - 1).count;
        int outdoorCount = outdoorItems.get(month - 1).count;
        int reportCount = reportItems.get(month - 1).count;
        int taskCount = taskItems.get(month - 1).count;

        if (usePercent) {
            int totalCount = normalCount + outdoorCount + reportCount + taskCount;
            // A zero total would make every division 0/0, giving NaN, so all four views show "0%"
            // instead.
            if (totalCount == 0) {
                normalPercentView.setText("0%");
                outdoorPercentView.setText("0%");
                reportPercentView.setText("0%");
                taskPercentView.setText("0%");
                return;
            }
            PercentFormatter percentFormatter = new PercentFormatter();
            // Each share is count * 100 / total in float; counts 3, 1, 0, 0 give a total of 4 and
            // shares 75, 25, 0 and 0.
            normalPercentView.setText(percentFormatter.getFormattedValue(normalCount * 100f / totalCount, null));
            outdoorPercentView.setText(percentFormatter.getFormattedValue(outdoorCount * 100f / totalCount, null));
            reportPercentView.setText(percentFormatter.getFormattedValue(reportCount * 100f / totalCount, null));
            taskPercentView.setText(percentFormatter.getFormattedValue(taskCount * 100f / totalCount, null));
        } else {
            // In count mode the raw integers are shown without any formatting.
            normalPercentView.setText(Integer.toString(normalCount));
            outdoorPercentView.setText(Integer.toString(outdoorCount));
            reportPercentView.setText(Integer.toString(reportCount));
            taskPercentView.setText(Integer.toString(taskCount));
        }
    }

    /**
     * @description 设置饼图数据
     */
    void setupPieData() {
        // Rebuilds the chart from the current month's four counts and reapplies the value mode, so
        // it must run again whenever the lists or the month change.
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // One slice per category, labelled with its name. The order must follow categoryNames and
        // the colors below.
        entries.add(new PieEntry(normalItems.get(month - 1).count, categoryNames[0]));
        entries.add(new PieEntry(outdoorItems.get(month - 1).count, categoryNames[1]));
        entries.add(new PieEntry(reportItems.get(month - 1).count, categoryNames[2]));
        entries.add(new PieEntry(taskItems.get(month - 1).count, categoryNames[3]));

        // x values (category names)
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < categoryNames.length; i++) {
            xVals.add(categoryNames[i]);
        }

        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(5f);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors are assigned to slices in entry order: normal, outdoor, report, task.
        colors.add(Color.parseColor("#40a276"));
        colors.add(Color.parseColor("#ffc773"));
        colors.add(Color.parseColor("#72afd9"));
        colors.add(Color.parseColor("#7fd169"));

        dataSet.setColors(colors);

        // instantiate pie data object now
        pieData = new PieData(dataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);

        // undo all highlights
        pieChart.highlightValues(null);

        // Sets the formatter and value-mode label for the new data and replays the animation.
        refreshChartMode();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @description 根据是数字还是百分比来刷新界面
     */
    void refreshChartMode() {
        // In percent mode the chart converts each slice to its share of the total before the
        // formatter runs; in count mode slices show their raw values through AxisValueFormatter.
        if (usePercent) {
            pieChart.setUsePercentValues(true);
            pieData.setValueFormatter(new PercentFormatter());
            valueModeView.setText("百分比");
        } else {
            pieChart.setUsePercentValues(false);
            pieData.setValueFormatter(new AxisValueFormatter());
            valueModeView.setText("数值");
        }
        // invalidate redraws with the new formatter, and animateY replays the 1500 ms ease-in-out
        // entry animation.
        pieChart.invalidate();
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * @description 处理返回的人员数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted for request 2000 as long as data is present.
        if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            contactsText.setText(buildContactsSummary(selectedContacts));

            // Starts the asynchronous reload for the new contacts before the selection is cached
            // and broadcast.
            ensureCoverLayout();
            // The type token lets Gson serialize the list with its ContactsModel element type.
            Type contactsTypeToken = new ContactsTypeToken(this).getType();
            String contactsJson = new Gson().toJson(selectedContacts, contactsTypeToken);

            // 缓存当前部门/成员
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("commentDepContacts", contactsJson);
            // commit writes synchronously, so the cached contacts are stored before the event
            // below is posted.
            editor.commit();
            // The event carries the current date, the item lists as they stand now and the new
            // contacts.
            EventBus.getDefault().post(new OnRecordCurveChangedEvent(year, month, normalItems, outdoorItems, reportItems, taskItems, selectedContacts));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @description 接收刷新事件，同步日期、数据和人员
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        // The date is updated first because setupPieData and updatePercentTexts below index the
        // lists by month - 1.
        month = event.month;
        year = event.year;
        isDialogShowing();
        dateLinkageController.select(year + "年", month + "月");

        // Clearing and refilling keeps the same list instances that the rest of the activity
        // holds.
        normalItems.clear();
        normalItems.addAll(event.normalItems);
        outdoorItems.clear();
        outdoorItems.addAll(event.outdoorItems);
        reportItems.clear();
        reportItems.addAll(event.reportItems);
        taskItems.clear();
        taskItems.addAll(event.taskItems);
        setupPieData();
        updatePercentTexts();

        selectedContacts.clear();
        selectedContacts.addAll(event.contactsModels);
        contactsText.setText(buildContactsSummary(selectedContacts));
    }


    /**
     * Also sets the contacts view's text color as a side effect: gray for an empty selection, dark
     * otherwise.
     */
    private String buildContactsSummary(List<com.pelvara.oa.model.ContactsModel> selectedContacts) {
        String summary;
        if (selectedContacts.isEmpty()) {
            contactsText.setTextColor(getResources().getColor(R.color.gray_dark9));
            summary = "选择部门或人员";
        } else {
            contactsText.setTextColor(getResources().getColor(R.color.black_light2));
            StringBuilder builder = new StringBuilder();
            for (com.pelvara.oa.model.ContactsModel contactsModel : selectedContacts) {
                // Every name is followed by '、', so the trailing separator is removed below.
                builder.append(contactsModel.getFullname()).append('、');
            }
            if (builder.length() > 1 && (builder.charAt(builder.length() - 1) == '、')) {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Summaries longer than 8 characters are cut; three three-character names join to 11
            // characters, so the first 8 are kept and "..." is appended.
            if (builder.length() > 8) {
                summary = builder.subSequence(0, 8).toString() + "...";
            } else {
                summary = builder.toString();
            }
        }
        return summary;
    }
}
