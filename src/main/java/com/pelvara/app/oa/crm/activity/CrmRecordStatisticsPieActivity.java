/*
 * Shows how the follow-up records of a chosen set of contacts split across seven kinds (normal
 * follow-up, field work, reports, tasks, schedules, projects, approvals) for one month, week, day
 * or quarter, as a pie chart with a row of counts beneath it. Seven parallel lists hold one entry
 * per period of the loaded year, and selectedIndex picks the period. A new period in the same year
 * only redraws from those lists, while a new year or a new contact set calls getData to refetch
 * them all. The starting lists, period type, time and contacts come from an
 * OnRecordCurveChangedEvent extra, and each redraw that finds data posts a fresh event with the
 * current state on the EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the chart's value-selection listener; both handlers are empty, so selecting
 * a slice triggers no extra work here.
 */
public class CrmRecordStatisticsPieActivity extends RootActivity
        implements OnChartValueSelectedListener {

    /**
     * At most one of the four pickers is built, chosen by timeType in onCreate; the others stay
     * null, and the click handler only shows the one that matches timeType.
     */
    private TextTwoLinkageController yearMonthPicker;
    private TextThreeLinkageController weekPicker;
    private TextThreeLinkageController dayPicker;
    private TextThreeLinkageController quarterPicker;

    private TextView conditionYear;
    private PieChart pieChart;
    /**
     * Dimming overlay that is shown while a picker is open and hidden again by that picker's
     * dismiss listener.
     */
    private View coverLayout3;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;

    private IconCompoundText departmentText;
    private ContactScopeController contactScopeController;
    /**
     * Per-user preferences; after each contact selection the chosen ids are saved here under
     * commentDepContacts.
     */
    private SharedPreferences preferences;
    /**
     * Contacts whose records are counted; sent with every fetch and every posted event, and
     * replaced in place by the contact picker, so the list object itself never changes.
     */
    private ArrayList<Long> contactIds = new ArrayList<>();

    private TextView normalRecordCount, outsideReportCount, reportCount, taskRecordCount,
            scheduleRecordCount, projectRecordCount, approvalRecordCount;

    /**
     * timeType is the period kind (1 month, 2 week, 3 day, 4 quarter) and is fixed after onCreate;
     * year is the year the seven lists belong to; selectedIndex is the period's position in those
     * lists; selectTime is a timestamp inside the chosen period.
     */
    private int timeType, year, selectedIndex;
    private long selectTime;
    /**
     * The year, index and period last passed to updatePieChart, restored when a fetch fails.
     */
    private int shownYear, shownIndex;
    private long shownTime;
    /**
     * Seven parallel series with one CrmStatisticsModel per period, always read at the same index;
     * getData clears and refills these same objects rather than replacing them, and the posted
     * event is built from them.
     */
    public ArrayList<CrmStatisticsModel> mNormalItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mOutdoorItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mReportItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mTaskItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mScheduleItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mProjectItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> mApprovalItems = new ArrayList<>();

    private IconCompoundText displayTypeText;
    /**
     * True shows slice values and the count row as percentages, false as raw counts; flipped by
     * the display-type button.
     */
    private boolean percentMode = true;
    /**
     * Null until updatePieChart first draws; applyDisplayMode checks this before attaching a
     * formatter.
     */
    private PieData pieData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics_pie);
        initToolbar();
        setTitle("跟进记录");
        // The preference file name includes the user id, so each account keeps its own saved
        // selection.
        preferences = getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        conditionYear = findViewById(R.id.condition_year);
        conditionYear.setOnClickListener(clickListener);
        departmentText = findViewById(R.id.condition_department);
        departmentText.setOnClickListener(clickListener);
        coverLayout3 = findViewById(R.id.cover_layout);
        TopIndicatorDivider divider = findViewById(R.id.month_indicator);
        divider.drawArrowFromCenter(true);
        divider.setOffset(Utils.dp2px(16));
        // Both arrows get fixed 6x4 dp bounds because setCompoundDrawables draws a drawable only
        // within bounds already set on it.
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        arrowDownDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        conditionYear.setCompoundDrawablePadding(Utils.dp2px(5));
        conditionYear.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentText.setCompoundDrawablePadding(Utils.dp2px(5));
        departmentText.setCompoundDrawables(null, null, arrowDownDrawable, null);
        // Without this extra, all lists stay empty, timeType stays 0 and no picker is built, and
        // updatePieChart returns early on the empty lists.
        OnRecordCurveChangedEvent event = (OnRecordCurveChangedEvent) getIntent().getSerializableExtra("event");
        if (event != null) {
            mNormalItems.addAll(event.normalItems);
            mOutdoorItems.addAll(event.outdoorItems);
            mReportItems.addAll(event.reportItems);
            mTaskItems.addAll(event.taskItems);
            mScheduleItems.addAll(event.scheduleItems);
            mProjectItems.addAll(event.projectItems);
            mApprovalItems.addAll(event.approvalItems);
            contactIds.addAll(event.contactsModels);
            timeType = event.resultType;

            // year is derived from selectTime so that later picker choices can tell whether they
            // stay inside the loaded year.
            selectTime = event.selectTime;
            year = TimeUtils.getYear(selectTime);
        }

        // formatContactNames also recolours departmentText: orange when contacts are chosen, dark
        // grey when none are.
        updateDateText();
        departmentText.setText(formatContactNames(ContactDoc.getInstance().getContactsFromCollection(contactIds)));

        normalRecordCount = findViewById(R.id.tv_normal_record_count);
        outsideReportCount = findViewById(R.id.tv_outside_report_count);
        reportCount = findViewById(R.id.tv_report_count);
        taskRecordCount = findViewById(R.id.tv_task_record_count);
        scheduleRecordCount = findViewById(R.id.tv_schedule_record_count);
        projectRecordCount = findViewById(R.id.tv_project_record_count);
        approvalRecordCount = findViewById(R.id.tv_approval_record_count);

        displayTypeText = findViewById(R.id.btn_display_type);
        displayTypeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        displayTypeText.setOnClickListener(clickListener);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_pie_display);
        leftDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        displayTypeText.setCompoundDrawablePadding(Utils.dp2px(5));
        displayTypeText.setCompoundDrawables(leftDrawable, null, null, null);

        // No description text and no centre hole, so slices fill the whole circle;
        // setRotationAngle is called twice and the later value, 0, is the one in force; the user
        // can rotate the chart by touch.
        pieChart = findViewById(R.id.pie_chart);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationAngle(270);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);

        // Turns selectTime into the index of its period inside the yearly lists. Week, day and
        // quarter numbers are reduced by one, so the fifth week gives index 4 and the second
        // quarter gives index 1. The month value from TimeUtils.getMonth is used as it comes.
        if (timeType == 1) {
            selectedIndex = TimeUtils.getMonth(selectTime);
        } else if (timeType == 2) {
            selectedIndex = TimeUtils.getWeekOfYear(selectTime) - 1;
        } else if (timeType == 3) {
            selectedIndex = TimeUtils.getDayOfYear(selectTime) - 1;
        } else if (timeType == 4) {
            selectedIndex = TimeUtils.getQuarter(selectTime) - 1;
        }
        // The first draw runs before the legend is styled; the legend settings that follow apply
        // to this same chart.
        updatePieChart(selectedIndex);
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setXEntrySpace(32f);
        l.setYEntrySpace(0f);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setYOffset(10f);

        // Shared picker data: years from the current one down to 2000, newest first, each mapped
        // to the same twelve-entry month list, labelled with 年 and 月 suffixes that the callbacks
        // later split off.
        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        Map<String, List<String>> yearMonths = new HashMap<>();
        for (int index = 1; index <= 12; index++) {
            monthList.add(index + "月");
        }
        int startYear = 2000;
        for (int index = Calendar.getInstance().get(Calendar.YEAR); index >= startYear; index--) {
            yearList.add(index + "年");
            yearMonths.put(index + "年", monthList);
        }
        if (timeType == 1) {
            yearMonthPicker = new TextTwoLinkageController(this, yearList, yearMonths);
            yearMonthPicker.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String value1, int index1, String value2, int index2) {
                    // Labels are parsed back to numbers by cutting at their suffix, so "12月" gives
                    // 12; the year label is handled the same way.
                    int selectedYear = StringUtils.toInt(value1.split("年")[0]);
                    int selectedMonth = StringUtils.toInt(value2.split("月")[0]);
                    // selectTime is updated before the duplicate check, so even a repeated pick
                    // leaves it set to the chosen month.
                    selectTime = TimeUtils.getMonthTime(selectedYear, selectedMonth - 1);
                    // Picking the period already shown does nothing more. Example: with
                    // selectedIndex 2 in the loaded year, choosing 3月 of that year returns here;
                    // 4月 sets index 3 and redraws from the cached lists; any month of another year
                    // switches year and refetches.
                    if (year == selectedYear && selectedIndex == selectedMonth - 1) {
                        return;
                    }
                    selectedIndex = selectedMonth - 1;
                    if (selectedYear == year) {
                        updatePieChart(selectedIndex);
                    } else {
                        year = selectedYear;
                        getData();
                    }
                }
            });
            // On close, the overlay and the down arrow come back, and the picker is reset to the
            // committed year and selectTime, so it reopens on the period being shown.
            yearMonthPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout3.setVisibility(View.GONE);
                    conditionYear.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    yearMonthPicker.setSelection(year + "年", TimeUtils.getField(Calendar.MONTH, selectTime) + "月");
                }
            });
            yearMonthPicker.setSelection(year + "年", TimeUtils.getField(Calendar.MONTH, selectTime) + "月");
        } else if (timeType == 2) {
            // The second level lists the weeks of the chosen year, as many as
            // TimeUtils.getWeekCount reports, labelled 第n周; the third level is unused in this
            // two-level mode.
            weekPicker = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String value1, int index1) {
                    List<String> weeks = new ArrayList<>();
                    int maxWeek = TimeUtils.getWeekCount(StringUtils.toInt(value1.split("年")[0]));
                    for (int i = 1; i <= maxWeek; i++) {
                        weeks.add("第" + i + "周");
                    }
                    return weeks;
                }

                @Override
                public List<String> getThirdLevelItems(String value1, int index1, String value2, int index2) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            weekPicker.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String value1, int index1, String value2, int index2) {
                    int selectedYear = StringUtils.toInt(value1.split("年")[0]);
                    // The picker index is zero-based, so the week number is index2 + 1 and the
                    // list index is index2; unlike the month picker there is no same-period check,
                    // so picking the current week again redraws.
                    selectTime = TimeUtils.getWeekTime(selectedYear, index2 + 1);
                    selectedIndex = index2;
                    if (year == selectedYear) {
                        updatePieChart(selectedIndex);
                    } else {
                        year = selectedYear;
                        getData();
                    }
                }

                @Override
                public void onThreeLevelSelected(String value1, int index1, String value2, int index2, String value3, int index3) {

                }
            });
            weekPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout3.setVisibility(View.GONE);
                    conditionYear.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    weekPicker.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectTime) + "周", "");
                }
            });
            weekPicker.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectTime) + "周", "");
        } else if (timeType == 3) {
            // Three levels: year, the shared month list, then the days of that month from
            // TimeUtils.getDaysOfMonth, where index2 is the month's position in monthList.
            dayPicker = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String value1, int index1) {
                    return monthList;
                }

                @Override
                public List<String> getThirdLevelItems(String value1, int index1, String value2, int index2) {
                    int maxDay = TimeUtils.getDaysOfMonth(StringUtils.toInt(value1.split("年")[0]), index2);
                    List<String> days = new ArrayList<>();
                    for (int i = 1; i <= maxDay; i++) {
                        days.add(i + "日");
                    }
                    return days;
                }
            });
            dayPicker.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String value1, int index1, String value2, int index2) {

                }

                @Override
                public void onThreeLevelSelected(String value1, int index1, String value2, int index2, String value3, int index3) {
                    int selectedYear = StringUtils.toInt(value1.split("年")[0]);
                    // The day of the month is index3 + 1; selectedIndex becomes the day-of-year
                    // from TimeUtils.calcDayOfYear minus one.
                    selectTime = TimeUtils.getDayTime(selectedYear, index2, index3 + 1);
                    selectedIndex = TimeUtils.calcDayOfYear(selectedYear, index2, index3 + 1) - 1;
                    if (year == selectedYear) {
                        updatePieChart(selectedIndex);
                    } else {
                        year = selectedYear;
                        getData();
                    }
                }
            });
            dayPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout3.setVisibility(View.GONE);
                    conditionYear.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    dayPicker.setSelection(year + "年", TimeUtils.getField(Calendar.MONTH, selectTime) + "月", TimeUtils.getDayOfMonth(selectTime) + "日");
                }
            });
            dayPicker.setSelection(year + "年", TimeUtils.getField(Calendar.MONTH, selectTime) + "月", TimeUtils.getDayOfMonth(selectTime) + "日");
        } else if (timeType == 4) {
            // Two levels: year, then four fixed labels 第1季度 to 第4季度, whose zero-based index2 plus
            // one is the quarter number.
            quarterPicker = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String value1, int index1) {
                    List<String> quarters = new ArrayList<>();
                    for (int i = 1; i < 5; i++) {
                        quarters.add("第" + i + "季度");
                    }
                    return quarters;
                }

                @Override
                public List<String> getThirdLevelItems(String value1, int index1, String value2, int index2) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            quarterPicker.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String value1, int index1, String value2, int index2) {
                    int selectedYear = StringUtils.toInt(value1.split("年")[0]);
                    selectTime = TimeUtils.getQuarterTime(selectedYear, index2 + 1);
                    selectedIndex = index2;
                    if (year == selectedYear) {
                        updatePieChart(selectedIndex);
                    } else {
                        year = selectedYear;
                        getData();
                    }
                }

                @Override
                public void onThreeLevelSelected(String value1, int index1, String value2, int index2, String value3, int index3) {

                }
            });
            quarterPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout3.setVisibility(View.GONE);
                    conditionYear.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // Unlike the other dismiss listeners, this one reads the year back from
                    // selectTime instead of the year field.
                    quarterPicker.setSelection(TimeUtils.getField(Calendar.YEAR, selectTime) + "年", "第" + TimeUtils.getQuarter(selectTime) + "季度", "");
                }
            });
            quarterPicker.setSelection(TimeUtils.getField(Calendar.YEAR, selectTime) + "年", "第" + TimeUtils.getQuarter(selectTime) + "季度", "");
        }
    }

    /**
     * Redraws the chart and count row for one period index of the loaded lists. The shown*
     * snapshot is taken first, so it records the state even when nothing is drawn, and getData's
     * error path restores from it. Only mNormalItems is bounds-checked, so the other six lists are
     * assumed to be at least as long.
     */
    private void updatePieChart(int index) {
        shownYear = year;
        shownIndex = selectedIndex;
        shownTime = selectTime;
        // An out-of-range index, as with empty lists, leaves the previous chart, counts and date
        // text in place and posts no event.
        if (index < 0 || index >= mNormalItems.size()) {
            return;
        }
        // Entries follow a fixed order (normal, field, report, task, schedule, project, approval),
        // which the colour list below and the count row also follow.
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(mNormalItems.get(index).statistics, "普通跟进"));
        entries.add(new PieEntry(mOutdoorItems.get(index).statistics, "外勤"));
        entries.add(new PieEntry(mReportItems.get(index).statistics, "汇报"));
        entries.add(new PieEntry(mTaskItems.get(index).statistics, "任务"));
        entries.add(new PieEntry(mScheduleItems.get(index).statistics, "日程"));
        entries.add(new PieEntry(mProjectItems.get(index).statistics, "项目"));
        entries.add(new PieEntry(mApprovalItems.get(index).statistics, "审批"));

        PieDataSet dataSet = new PieDataSet(entries, null);

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        // one color per slice, in entry order
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.crm_color_orange));
        colors.add(getResources().getColor(R.color.color_57B7FC));
        colors.add(getResources().getColor(R.color.color_54C4E8));
        colors.add(getResources().getColor(R.color.color_40A276));
        colors.add(getResources().getColor(R.color.color_6ECD84));
        colors.add(getResources().getColor(R.color.color_FEC546));
        colors.add(getResources().getColor(R.color.color_F6A93E));
        dataSet.setColors(colors);

        // A new PieData is made on each redraw and kept in the field so that applyDisplayMode can
        // attach its formatter to it.
        pieData = new PieData(dataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clearing highlights keeps a slice selected for the previous period from staying
        // highlighted on the new data.
        pieChart.highlightValues(null);
        // Must come after setData, because it attaches the formatter to the new pieData and then
        // invalidates and animates the chart.
        applyDisplayMode();
        updateStatisticsText();
        // Posts the current time, type, lists and contacts on the EventBus so that subscribers can
        // follow the period shown here; the activity's own list fields are passed.
        EventBus.getDefault().post(new OnRecordCurveChangedEvent(selectTime, timeType, mNormalItems,
                mOutdoorItems, mReportItems, mTaskItems, mScheduleItems, mProjectItems, mApprovalItems, contactIds));
        // Date text is refreshed last, once selectTime is final for this draw.
        updateDateText();
    }

    /**
     * Builds the department label: a placeholder in dark grey when no contacts are given;
     * otherwise the full names joined by 、 in orange, cut to eight characters plus ... when
     * longer. Example: two four-character names give nine characters, so the first eight are kept
     * and ... is appended.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentText.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            departmentText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
            builder.append(contact.getFullName());
            builder.append('、');
        }
        // Drops the separator left after the last name; the length check leaves a one-character
        // builder alone.
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }
        if (builder.length() > 8) {
            return builder.subSequence(0, 8).toString() + "...";
        }
        return builder.toString();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Fetches all seven series for year, timeType and contactIds. On error the old lists stay in
     * place, a toast is shown, and year, selectedIndex and selectTime go back to the last drawn ones.
     */
    private void getData() {
        // The loading indicator is dismissed in both callbacks.
        showLoading();

        CrmStatisticApiController.fetchCommentCurve(this, year, timeType, contactIds, new CrmApiCallback() {
            @Override
            public void onError(String err) {
                Toast.makeText(CrmRecordStatisticsPieActivity.this, err, Toast.LENGTH_SHORT).show();
                year = shownYear;
                selectedIndex = shownIndex;
                selectTime = shownTime;
                dismissLoading();
            }

            @Override
            public void onResult(Object... result) {
                // Result positions are fixed, 0 for normal through 6 for approval, in the same
                // order as the chart entries.
                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) result[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) result[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) result[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) result[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) result[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) result[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) result[6];
                // The field lists are cleared and refilled rather than reassigned, so the list
                // objects that updatePieChart posts in its event stay the same.
                mNormalItems.clear();
                mOutdoorItems.clear();
                mReportItems.clear();
                mTaskItems.clear();
                mScheduleItems.clear();
                mProjectItems.clear();
                mApprovalItems.clear();
                mNormalItems.addAll(normalItems);
                mOutdoorItems.addAll(outdoorItems);
                mReportItems.addAll(reportItems);
                mTaskItems.addAll(taskItems);
                mScheduleItems.addAll(scheduleItems);
                mProjectItems.addAll(projectItems);
                mApprovalItems.addAll(approvalItems);
                // Draws the period chosen before the fetch, now read from the new year's lists.
                updatePieChart(selectedIndex);

                dismissLoading();
            }
        });
    }

    /**
     * Stores the event under "event", the key onCreate reads back with getSerializableExtra.
     */
    public static Intent getIntent(Context context, OnRecordCurveChangedEvent event) {
        Intent intent = new Intent(context, CrmRecordStatisticsPieActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    /**
     * Writes the condition label in the form timeType calls for: year and month, year and week
     * number, full date, or year and quarter; the week and quarter labels take the year from the
     * year field, the other two take it from selectTime through DateUtils.
     */
    private void updateDateText() {
        if (timeType == 1) {
            conditionYear.setText(DateUtils.formatDate(selectTime, "yyyy年M月"));
        } else if (timeType == 2) {
            conditionYear.setText(year + "年" + "第" + TimeUtils.getWeekOfYear(selectTime) + "周");
        } else if (timeType == 3) {
            conditionYear.setText(DateUtils.format(selectTime, "yyyy年M月d日"));
        } else if (timeType == 4) {
            conditionYear.setText(year + "年" + "第" + TimeUtils.getQuarter(selectTime) + "季度");
        }
    }

    /**
     * A single click listener serves three views, told apart by id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.btn_display_type) {
                toggleDisplayMode();
            } else if (v.getId() == R.id.condition_year) {
                // Opens the picker that matches timeType, then flips the arrow up and shows the
                // overlay; the picker's dismiss listener undoes both.
                if (timeType == 1) {
                    yearMonthPicker.show(conditionYear);
                } else if (timeType == 2) {
                    weekPicker.show(conditionYear);
                } else if (timeType == 3) {
                    dayPicker.show(conditionYear);
                } else if (timeType == 4) {
                    quarterPicker.show(conditionYear);
                }
                conditionYear.setCompoundDrawables(null, null, arrowUpDrawable, null);
                coverLayout3.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.condition_department) {
                // The scope controller and its listener are made once and reused; each click asks
                // it for the scope again, and onScopeLoaded then opens the contact book.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(CrmRecordStatisticsPieActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(final List<Long> contactIds, List<Long> departmentIds) {
                            // The current selection is passed in as the preselected ids.
                            final ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                    CrmRecordStatisticsPieActivity.this.contactIds, new ContactBookParam.ISelect() {
                                        @Override
                                        public boolean onSelect(List<Long> selectedIds, int selectType) {
                                            // Replaces the selection in place, shows the new
                                            // names, saves the ids joined with 、 in preferences
                                            // and refetches the loaded year before returning true.
                                            CrmRecordStatisticsPieActivity.this.contactIds.clear();
                                            CrmRecordStatisticsPieActivity.this.contactIds.addAll(selectedIds);

                                            CrmRecordStatisticsPieActivity.this.departmentText.setText(formatContactNames(
                                                    ContactDoc.getInstance().getContactsFromCollection(selectedIds)));
                                            preferences.edit().putString("commentDepContacts", StringUtils.join(selectedIds, "、")).apply();
                                            CrmRecordStatisticsPieActivity.this.getData();
                                            return true;
                                        }
                                    });
                            // The contact book gets a 部门 section built from the scope contactIds
                            // (added only when that list is not empty), followed by the sections
                            // ContactDoc.buildSections makes from departmentIds; global search is
                            // turned off.
                            ArrayList<ContactSection> sourceSections = new ArrayList<>();
                            ArrayList<ContactSection> sectionList1 = new ArrayList<>();
                            if (!contactIds.isEmpty()) {
                                ContactSection section1 = new ContactSection();
                                section1.hasHeader = true;
                                section1.title = "部门";
                                section1.contacts = ContactDoc.getInstance().getContactsFromCollection(contactIds);
                                sectionList1.add(section1);
                            }
                            ArrayList<ContactSection> sectionList2 = new ArrayList<>();
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(departmentIds), sectionList2);
                            sourceSections.addAll(sectionList1);
                            sourceSections.addAll(sectionList2);
                            param.sourceSections = sourceSections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CrmRecordStatisticsPieActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            }
        }
    };

    /**
     * Puts a rank icon in the toolbar; selecting it opens CrmRankActivity for the current
     * selectTime and timeType, with a fixed 2 as the last argument.
     */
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
        if (item.getItemId() == R.id.iv_right) {
            startActivity(CrmRankActivity.buildIntent(CrmRecordStatisticsPieActivity.this, selectTime, timeType, 2));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips percentMode and applies it to the chart and the count row without refetching.
     */
    private void toggleDisplayMode() {
        percentMode = !percentMode;
        applyDisplayMode();
        updateStatisticsText();
    }

    /**
     * Switches the chart between percentages and raw values and sets the button text. The
     * formatter goes on pieData only when it exists, and the chart is redrawn with the same 1500
     * ms animation used on the first draw.
     */
    private void applyDisplayMode() {
        if (percentMode) {
            pieChart.setUsePercentValues(true);
            displayTypeText.setText("百分比");

            if (pieData != null) {
                pieData.setValueFormatter(new PercentFormatter());
            }
        } else {
            pieChart.setUsePercentValues(false);
            displayTypeText.setText("数值");

            if (pieData != null) {
                pieData.setValueFormatter(new IntegerValueFormatter());
            }
        }
        pieChart.invalidate();
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Fills the seven count views for selectedIndex, behind the same bounds check as
     * updatePieChart.
     */
    private void updateStatisticsText() {
        if (selectedIndex < 0 || selectedIndex >= mNormalItems.size()) {
            return;
        }
        int normalCount = mNormalItems.get(selectedIndex).statistics;
        int outdoorCount = mOutdoorItems.get(selectedIndex).statistics;
        int reportCount = mReportItems.get(selectedIndex).statistics;
        int taskCount = mTaskItems.get(selectedIndex).statistics;
        int scheduleCount = mScheduleItems.get(selectedIndex).statistics;
        int projectCount = mProjectItems.get(selectedIndex).statistics;
        int approvalCount = mApprovalItems.get(selectedIndex).statistics;
        // Each percentage is a share of the seven-category total: with counts 3, 1 and five zeros
        // the total is 4, so the first two views receive 75 and 25 before formatting.
        if (percentMode) {
            int totalCount = normalCount + outdoorCount + reportCount + taskCount +
                    scheduleCount + projectCount + approvalCount;
            // A zero total would divide by zero, so every view shows 0% instead.
            if (totalCount == 0) {
                this.normalRecordCount.setText("0%");
                this.outsideReportCount.setText("0%");
                this.reportCount.setText("0%");
                this.taskRecordCount.setText("0%");
                this.scheduleRecordCount.setText("0%");
                this.projectRecordCount.setText("0%");
                this.approvalRecordCount.setText("0%");
            } else {
                PercentFormatter formatter = new PercentFormatter();
                // The multiplication uses floats, so fractions survive into the formatter, which
                // is given a null entry because only the value is needed.
                this.normalRecordCount.setText(formatter.getFormattedValue(normalCount * 100f / totalCount, null));
                this.outsideReportCount.setText(formatter.getFormattedValue(outdoorCount * 100f / totalCount, null));
                this.reportCount.setText(formatter.getFormattedValue(reportCount * 100f / totalCount, null));
                this.taskRecordCount.setText(formatter.getFormattedValue(taskCount * 100f / totalCount, null));
                this.scheduleRecordCount.setText(formatter.getFormattedValue(scheduleCount * 100f / totalCount, null));
                this.projectRecordCount.setText(formatter.getFormattedValue(projectCount * 100f / totalCount, null));
                this.approvalRecordCount.setText(formatter.getFormattedValue(approvalCount * 100f / totalCount, null));
            }
        } else {
            this.normalRecordCount.setText(String.valueOf(normalCount));
            this.outsideReportCount.setText(String.valueOf(outdoorCount));
            this.reportCount.setText(String.valueOf(reportCount));
            this.taskRecordCount.setText(String.valueOf(taskCount));
            this.scheduleRecordCount.setText(String.valueOf(scheduleCount));
            this.projectRecordCount.setText(String.valueOf(projectCount));
            this.approvalRecordCount.setText(String.valueOf(approvalCount));
        }
    }
}
