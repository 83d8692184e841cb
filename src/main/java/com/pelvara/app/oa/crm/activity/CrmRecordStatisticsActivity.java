/*
 * Shows a year of follow-up record counts in seven categories as a line chart. Counts are bucketed
 * by month, week, day or quarter, and filtered by a chosen set of departments or people.
 * loadStatistics fetches the seven series and does not draw them; it posts an
 * OnRecordCurveChangedEvent on the default EventBus. onEvent then clears the item lists and
 * rebuilds the chart through refreshChart, so any event of that type reaching this registered
 * activity is shown the same way. selectedYear, selectedTime, resultType, selectedContactIds and
 * the seven item lists are shared by every path, and a list index is the chart x position. Unit,
 * selected time and contact filter are saved in per-user SharedPreferences and restored on start,
 * unless a deep-link intent supplies them.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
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
 * Tapping a chart point reaches onValueSelected, which moves selectedTime and fills the seven
 * counter views from the same index of each list.
 */
public class CrmRecordStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    private IconCompoundText yearView;
    private IconCompoundText timeUnitView;
    private IconCompoundText departmentView;
    private View rankAnchor;

    /**
     * Combined with a bucket index through TimeUtils to get a bucket time, so all index-to-time
     * conversions depend on it matching the loaded data.
     */
    private int selectedYear;
    private CrmLineChart chart;
    private TextView normalCountView;
    private TextView outsideReportCountView;
    private TextView reportCountView;
    private TextView taskCountView;
    private TextView scheduleCountView;
    private TextView projectCountView;
    private TextView approvalCountView;

    /**
     * Time unit code: 1 is month, 2 is week, 3 is day and 4 is quarter, as the unit labels and the
     * deep-link mapping show.
     */
    private int resultType;
    /**
     * Mixed department and contact ids picked in the contact book; sent with each fetch and
     * persisted joined by "、".
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Each category list holds one model per time bucket, and element i is drawn at x = i;
     * onValueSelected reads the same index from all seven lists, so they are expected to have
     * matching lengths.
     */
    private ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();

    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    /**
     * refreshChart appends seven sets to this list, so it must be cleared before each refresh or
     * old lines would be drawn again.
     */
    private ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    private OneLinkagePopupWindow yearPopup;
    private View coverLayout;
    /**
     * Epoch millis of the highlighted bucket, saved under "record_selected_time" whenever it
     * changes through selection or an event.
     */
    private long selectedTime;
    private CrmResultTypePopupWindow resultTypePopup;

    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private ContactScopeController contactScopeController;
    private TextView monthView;
    private TopIndicatorDivider monthIndicator;
    private SharedPreferences preferences;
    /**
     * Set when a new unit is picked; the next refreshChart consumes it and highlights the first
     * bucket instead of searching for selectedTime.
     */
    private boolean resultTypeChanged;

    /**
     * One listener serves the unit chip, the year chip, the department chip and the summary area,
     * dispatching on the clicked view id.
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            // The up arrow and the dim cover stay until the unit popup's dismiss listener puts the
            // down arrow back and hides the cover.
            if (v.getId() == R.id.condition_time_unit) {
                timeUnitView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                coverLayout.setVisibility(View.VISIBLE);
                resultTypePopup.showAsDropDown(findView(R.id.top_divider));
            } else if (v.getId() == R.id.horizontalScrollView || v.getId() == R.id.layout_top) {
                PelvaraAgent.trackEvent("M10270");
                OnRecordCurveChangedEvent event = new OnRecordCurveChangedEvent(selectedTime,
                        resultType, normalItems, outdoorItems, reportItems, taskItems,
                        scheduleItems, projectItems, approvalItems, selectedContactIds);
                startActivity(CrmRecordStatisticsPieActivity.getIntent(CrmRecordStatisticsActivity.this, event));
            } else if (v.getId() == R.id.condition_year) {
                coverLayout.setVisibility(View.VISIBLE);
                yearPopup.showAsDropDown(findViewById(R.id.top_divider));
                yearView.setCompoundDrawables(null, null, arrowUpDrawable, null);
            } else if (v.getId() == R.id.condition_department) {
                // The scope controller is created once and kept; every click requests the scope
                // again, and the listener builds a fresh contact book from what is loaded.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(CrmRecordStatisticsActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> deptIds, List<Long> contactIds) {
                            // Confirming a selection replaces the id list, updates the chip text,
                            // saves the ids with the same "、" separator initView splits on, and
                            // reloads the statistics.
                            ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                    selectedContactIds, new ContactBookParam.ISelect() {
                                        @Override
                                        public boolean onSelect(List<Long> contacts, int sender) {
                                            selectedContactIds.clear();
                                            selectedContactIds.addAll(contacts);
                                            departmentView.setText(buildContactNamesText(ContactDoc.getInstance().getContactsFromCollection(contacts)));
                                            preferences.edit().putString("commentDepContacts",
                                                    StringUtils.join(contacts, "、")).apply();
                                            loadStatistics();
                                            return true;
                                        }
                                    });
                            ArrayList<ContactSection> list = new ArrayList<>();
                            ArrayList<ContactSection> sections = new ArrayList<>();
                            // A department section is added only when the scope contains
                            // departments; contact sections are always built from the scoped
                            // contact ids.
                            if (!deptIds.isEmpty()) {
                                ContactSection contactSection = new ContactSection();
                                contactSection.isDepartment = true;
                                contactSection.title = "部门";
                                contactSection.contacts = ContactDoc.getInstance().getContactsFromCollection((deptIds));
                                list.add(contactSection);
                            }
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(contactIds), sections);
                            // department section goes before the contact sections
                            sections.addAll(0, list);
                            contactBookParam.sourceSections = sections;
                            contactBookParam.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CrmRecordStatisticsActivity.this, contactBookParam);
                        }
                    });
                }
                contactScopeController.requestScope();
            }
        }
    };

    /**
     * No extras are set, so initView takes the preferences branch rather than the deep-link one.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmRecordStatisticsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_record_statistics);
        // Registering before the first load matters because fetched data reaches the chart only
        // through onEvent.
        EventBus.getDefault().register(this);
        initToolbar();
        initView();
        chart.setIndicator(monthIndicator);
        setupChart(chart);
        chart.setOnChartValueSelectedListener(this);
        // The first fetch uses the year, unit and contacts restored in initView.
        loadStatistics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon,menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bus events from reaching an activity whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies a curve event: the year is taken from the event time, so the year chip and popup
     * selection follow it.
     */
    public void onEvent(final OnRecordCurveChangedEvent event) {
        selectedTime = event.selectTime;
        preferences.edit().putLong("record_selected_time", selectedTime).apply();
        selectedYear = TimeUtils.getYear(selectedTime);
        yearPopup.setCurrentSelection(selectedYear + "年");

        // refreshChart appends to these lists, so they are emptied first to avoid mixing old and
        // new buckets.
        normalItems.clear();
        taskItems.clear();
        reportItems.clear();
        outdoorItems.clear();
        scheduleItems.clear();
        projectItems.clear();
        approvalItems.clear();
        dataSets.clear();
        refreshChart(event.normalItems, event.outdoorItems, event.reportItems, event.taskItems,
                event.scheduleItems, event.projectItems, event.approvalItems);

        // The contact chip text is rebuilt from the event's ids, and the id list is replaced with
        // them.
        yearView.setText(selectedYear + "年");
        selectedContactIds.clear();
        selectedContactIds.addAll(event.contactsModels);
        departmentView.setText(buildContactNamesText(ContactDoc.getInstance().getContactsFromCollection(selectedContactIds)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the ranking screen for the current bucket time and unit.
        if (item.getItemId() == R.id.iv_right) {
            PelvaraAgent.trackEvent("M10269");
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 2));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Entries are created with x equal to the list index, so the highlight's x is the bucket
        // index. For example, tapping the third month point gives index 2, selectedTime becomes
        // getMonthTime(year, 2), and each counter shows element 2 of its list.
        final int index = (int) h.getX();
        setSelectedTimeByIndex(index);
        updateDateLabel();
        normalCountView.setText(String.valueOf(normalItems.get(index).statistics));
        outsideReportCountView.setText(String.valueOf(outdoorItems.get(index).statistics));
        reportCountView.setText(String.valueOf(reportItems.get(index).statistics));
        taskCountView.setText(String.valueOf(taskItems.get(index).statistics));
        scheduleCountView.setText(String.valueOf(scheduleItems.get(index).statistics));
        projectCountView.setText(String.valueOf(projectItems.get(index).statistics));
        approvalCountView.setText(String.valueOf(approvalItems.get(index).statistics));
        preferences.edit().putLong("record_selected_time", selectedTime).apply();
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shown on every focus gain; the window keyed "guide_for_rank" is anchored on the ranking
        // anchor view.
        if (hasFocus) {
            showUserGuide();
        }
    }

    private void initView() {
        setTitle("跟进记录");

        yearView = findViewById(R.id.condition_year);
        timeUnitView = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentView = findViewById(R.id.condition_department);
        // setCompoundDrawables draws using the drawable's own bounds, so both arrows are given
        // explicit 6×4 dp bounds before use.
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        arrowDownDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        yearView.setCompoundDrawablePadding(Utils.dp2px(5));
        yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentView.setCompoundDrawablePadding(Utils.dp2px(5));
        departmentView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        rankAnchor = findViewById(R.id.anchor_for_rank);
        normalCountView = findViewById(R.id.tv_normal_record_count);
        outsideReportCountView = findViewById(R.id.tv_outside_report_count);
        reportCountView = findViewById(R.id.tv_report_count);
        taskCountView = findViewById(R.id.tv_task_record_count);
        scheduleCountView = findViewById(R.id.tv_schedule_record_count);
        projectCountView = findViewById(R.id.tv_project_record_count);
        approvalCountView = findViewById(R.id.tv_approval_record_count);

        findViewById(R.id.layout_top).setOnClickListener(singleClickListener);
        findViewById(R.id.horizontalScrollView).setOnClickListener(singleClickListener);
        monthView = findViewById(R.id.tv_month);
        monthIndicator = findViewById(R.id.month_indicator);
        monthIndicator.setOffset(Utils.dp2px(16));
        coverLayout = findViewById(R.id.cover_layout);
        chart = findViewById(R.id.record_line_chart);

        // The preference file name includes the user id, so each account keeps its own unit, time
        // and contact filter.
        String userId = Account.getInstance().getUserId();
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, MODE_PRIVATE);
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            applyDeepLinkParams();
        } else {
            // Without saved values the screen opens in month mode at the current time with no
            // contact filter.
            resultType = preferences.getInt("record_result_type", 1);
            selectedTime = preferences.getLong("record_selected_time", System.currentTimeMillis());
            String contacts = preferences.getString("commentDepContacts", "");
            if (!TextUtils.isEmpty(contacts)) {
                // Splits on "、", the separator used when the contact selection is saved.
                List<String> ids = Arrays.asList(contacts.split("、"));
                selectedContactIds.addAll(Contact.toLongIds(ids));
                List<Contact> deps = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);
                departmentView.setText(buildContactNamesText(deps));
            }
        }
        selectedYear = TimeUtils.getField(1, selectedTime);
        updateUnitLabel();
        updateDateLabel();
        yearView.setText(selectedYear + "年");
        // Years run from the current year down to 2000 inclusive, newest first, so the list has
        // currentYear − 2000 + 1 entries.
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = 2000;
        List<String> years = new ArrayList<>();
        for (int year = endYear; year >= startYear; year--) {
            years.add(year + "年");
        }

        // Labels carry the "年" suffix, and onSelect strips it before parsing the number back.
        yearPopup = new OneLinkagePopupWindow(this, years, selectedYear + "年", new OneLinkagePopupWindow.OnSelectListener() {

            @Override
            public void onSelect(int position, String name) {
                yearPopup.dismiss();
                int yearSelected = StringUtils.toInt(name.replace("年", ""));
                // Picking the year already shown only closes the popup. A new year resets
                // selectedTime to getMonthTime(year, 0), clears all series and refetches.
                if (selectedYear != yearSelected) {
                    selectedYear = yearSelected;
                    selectedTime = TimeUtils.getMonthTime(selectedYear, 0);
                    yearView.setText(selectedYear + "年");
                    dataSets.clear();
                    normalItems.clear();
                    reportItems.clear();
                    taskItems.clear();
                    outdoorItems.clear();
                    scheduleItems.clear();
                    projectItems.clear();
                    approvalItems.clear();
                    loadStatistics();
                }
            }
        });

        // Runs on every dismissal, whether after a pick or an outside tap, so the cover and arrow
        // are always restored.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
                yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });

        yearView.setOnClickListener(singleClickListener);
        departmentView.setOnClickListener(singleClickListener);

        timeUnitView.setCompoundDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitView.setOnClickListener(singleClickListener);
        resultTypePopup = new CrmResultTypePopupWindow(this, resultType,
                new CrmResultTypePopupWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(int unitType) {
                        resultType = unitType;
                        resultTypeChanged = true;
                        preferences.edit().putInt("record_result_type", resultType).apply();
                        updateUnitLabel();
                        loadStatistics();
                    }
                });
        resultTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Month buckets are passed to TimeUtils as 0-based indices, while week, day and quarter
     * buckets are 1-based, hence the index + 1. An unknown unit code leaves selectedTime
     * unchanged.
     */
    private void setSelectedTimeByIndex(int index) {
        if (resultType == 1) {
            selectedTime = TimeUtils.getMonthTime(selectedYear, index);
        } else if (resultType == 2) {
            selectedTime = TimeUtils.getWeekTime(selectedYear, index + 1);
        } else if (resultType == 3) {
            selectedTime = TimeUtils.getDayTime(selectedYear, index + 1);
        } else if (resultType == 4) {
            selectedTime = TimeUtils.getQuarterTime(selectedYear, index + 1);
        }
    }

    /**
     * Parameters shadow the fields, and this. marks the fields being appended to; callers clear
     * the fields and dataSets first.
     */
    private void refreshChart(final List<CrmStatisticsModel> normalItems,
                              final List<CrmStatisticsModel> outdoorItems,
                              final List<CrmStatisticsModel> reportItems,
                              final List<CrmStatisticsModel> taskItems,
                              final List<CrmStatisticsModel> scheduleItems,
                              final List<CrmStatisticsModel> projectItems,
                              final List<CrmStatisticsModel> approvalItems) {
        this.normalItems.addAll(normalItems);
        this.taskItems.addAll(taskItems);
        this.reportItems.addAll(reportItems);
        this.outdoorItems.addAll(outdoorItems);
        this.scheduleItems.addAll(scheduleItems);
        this.projectItems.addAll(projectItems);
        this.approvalItems.addAll(approvalItems);

        // Finds the bucket whose time equals selectedTime within the shortest of four of the
        // lists, defaulting to 0 when none matches. For example, in week mode a selectedTime equal
        // to getWeekTime(year, 5) gives selected = 4.
        int selected = 0;
        int count = Math.min(normalItems.size(), taskItems.size());
        count = Math.min(count, reportItems.size());
        count = Math.min(count, outdoorItems.size());
        for (int i = 0; i < count; i++) {
            if (resultType == 1) {
                if (selectedTime == TimeUtils.getMonthTime(selectedYear, i)) {
                    selected = i;
                }
            } else if (resultType == 2) {
                if (selectedTime == TimeUtils.getWeekTime(selectedYear, i + 1)) {
                    selected = i;
                }
            } else if (resultType == 3) {
                if (selectedTime == TimeUtils.getDayTime(selectedYear, i + 1)) {
                    selected = i;
                }
            } else if (resultType == 4) {
                if (selectedTime == TimeUtils.getQuarterTime(selectedYear, i + 1)) {
                    selected = i;
                }
            }
        }

        // After a unit change the search result is overridden with the first bucket, and the flag
        // is cleared so later refreshes search normally.
        if (resultTypeChanged) {
            resultTypeChanged = false;
            selected = 0;
        }

        // Seven sets are added in a fixed order, each with its own legend label and colour.
        dataSets.add(createLineDataSet(this.normalItems, "普通跟进",
                getResources().getColor(R.color.crm_color_orange)));
        dataSets.add(createLineDataSet(this.outdoorItems, "外勤",
                getResources().getColor(R.color.color_57B7FC)));
        dataSets.add(createLineDataSet(this.reportItems, "汇报",
                getResources().getColor(R.color.color_54C4E8)));
        dataSets.add(createLineDataSet(this.taskItems, "任务",
                getResources().getColor(R.color.color_40A276)));

        dataSets.add(createLineDataSet(this.scheduleItems, "日程",
                getResources().getColor(R.color.color_6ECD84)));
        dataSets.add(createLineDataSet(this.projectItems, "项目",
                getResources().getColor(R.color.color_FEC546)));
        dataSets.add(createLineDataSet(this.approvalItems, "审批",
                getResources().getColor(R.color.color_F6A93E)));
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.invalidate();
        // Passing true makes the chart call onValueSelected for the highlighted index, which sets
        // selectedTime, the date label and the counters right after each refresh.
        chart.highlightValue(new Highlight(selected, 0, -1), true);
        chart.animateX(1000);
    }

    /**
     * Converts a category list to chart entries with x = index and y = the model's statistics
     * value.
     */
    private LineDataSet createLineDataSet(List<CrmStatisticsModel> items, String label, int color) {
        List<Entry> entries = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            entries.add(new Entry(i, items.get(i).statistics));
        }
        LineDataSet dataSet = new LineDataSet((entries), label);
        final int lineColor = color;
        dataSet.setColor(lineColor);
        dataSet.setCircleColor(lineColor);
        final int lineWidth = Utils.px2dp(6);
        dataSet.setLineWidth(lineWidth);
        final int circleSize = Utils.px2dp(14);
        dataSet.setCircleSize(circleSize);
        // Circles are turned off, so the circle colour and size set above are not drawn; only the
        // vertical highlight line is shown, in the colour set below.
        dataSet.setDrawCircles(false);
        dataSet.setHighLightColor(getResources().getColor(R.color.black_0_percent));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        return dataSet;
    }

    private void applyDeepLinkParams() {
        // A missing or unrecognised "resultType" extra falls back to month mode.
        String resultTypeRaw = getIntent().getStringExtra("resultType") == null ? "month" : getIntent().getStringExtra("resultType");
        if (TextUtils.equals(resultTypeRaw, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(resultTypeRaw, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(resultTypeRaw, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }

        // "time" must be a decimal epoch-millis string; an empty or missing value means now, and
        // non-numeric text makes Long.parseLong throw NumberFormatException.
        String timeRaw = getIntent().getStringExtra("time");
        selectedTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(timeRaw)) {
            selectedTime = Long.parseLong(timeRaw);
        }

        // Deep-link scope ids are comma-separated, unlike the "、" separator used in preferences;
        // these values are not written to preferences here.
        String scpoe = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scpoe)) {
            List<String> ids = Arrays.asList(scpoe.split(","));
            selectedContactIds.addAll(Contact.toLongIds(ids));
            departmentView.setText(buildContactNamesText(ContactDoc.getInstance().getContactsFromCollection(selectedContactIds)));
        }

    }

    /**
     * The loading indicator stays up until either callback runs. An error shows the message in a
     * toast and leaves the current chart unchanged.
     */
    private void loadStatistics() {
        showLoading();
        CrmStatisticApiController.fetchCommentCurve(this, selectedYear, resultType, selectedContactIds, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(CrmRecordStatisticsActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onResult(Object... results) {
                // The callback's results are read by position: normal, outdoor, report, task,
                // schedule, project, then approval, at indices 0 to 6.
                List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) results[0];
                List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) results[1];
                List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) results[2];
                List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) results[3];
                List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) results[4];
                List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) results[5];
                List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) results[6];
                // Data is posted on the bus instead of being drawn here, so onEvent is the single
                // place the chart is rebuilt.
                EventBus.getDefault().post(new OnRecordCurveChangedEvent(selectedTime, resultType, normalItems, outdoorItems,
                        reportItems, taskItems, scheduleItems, projectItems, approvalItems, selectedContactIds));
                dismissLoading();
            }
        });
    }

    /**
     * The right axis is fully hidden. The left axis starts at zero with integer labels, and the
     * x-axis labels follow the current unit.
     */
    private void setupChart(CrmLineChart chart) {
        YAxis leftAxis;
        {   // // Y-Axis Style // //
            YAxis axisRight = chart.getAxisRight();
            axisRight.setDrawGridLines(false);
            axisRight.setDrawAxisLine(false);
            axisRight.setDrawLabels(false);

            leftAxis = chart.getAxisLeft();
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setStartAtZero(true);
            leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
            leftAxis.setValueFormatter(new IntegerValueFormatter());
        }

        {   // // X-Axis Style // //
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setTextColor(Color.parseColor("#9B9B9B"));
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The axis value is a bucket index turned into a 1-based label: in month mode
                    // index 0 gives "1月", in week mode index 9 gives "第10周", and in quarter mode
                    // index 3 gives "第4季度". Day labels come from TimeUtils.getDayLabel.
                    final int showValue = (int) value;
                    if (resultType == 1) {
                        return showValue + 1 + "月";
                    } else if (resultType == 2) {
                        return "第" + (showValue + 1) + "周";
                    } else if (resultType == 3) {
                        return TimeUtils.getDayLabel(selectedYear, showValue + 1);
                    } else if (resultType == 4) {
                        return "第" + (showValue + 1) + "季度";
                    }
                    return "";
                }
            });
            chart.setXAxisRenderer(new CrmXAxisRenderer(chart.getViewPortHandler(), xAxis,
                    chart.getTransformer(YAxis.AxisDependency.LEFT)) {
                @Override
                public boolean shouldDrawLabel(int index) {
                    if (resultType == 1) {
                        return index % 2 == 0;
                    } else if (resultType == 2) {
                        return index % 10 == 0;
                    } else if (resultType == 3) {
                        long time = TimeUtils.getDayTime(selectedYear, index + 1);
                        return TimeUtils.isMonthStart(time) && TimeUtils.getMonth(time) % 2 == 0;
                    } else if (resultType == 4) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean useDefaultLabels() {
                    return false;
                }

                @Override
                public String formatLabel(String s) {
                    return s;
                }
            });
        }

        {   // // Legend Style // //
            Legend legend = chart.getLegend();
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setTextSize(11f);
            legend.setTextColor(Color.argb(100, 0x99, 0x99, 0x99));
            legend.setXEntrySpace(32f);
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        }

        // An empty description removes the chart's default corner text.
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setDrawGridBackground(true);
        // 0x70FFFFFF is a partly transparent white grid background.
        chart.setGridBackgroundColor(0x70FFFFFF);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // An empty no-data text keeps the chart blank until the first data arrives.
        chart.setNoDataText("");
        // Zooming is disabled while dragging stays on, so the user can move the highlight across
        // buckets.
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);
        chart.animateX(1000);
    }

    /**
     * Also recolours the department chip as a side effect: grey with placeholder text when nothing
     * is selected, orange otherwise.
     */
    private String buildContactNamesText(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }

        departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
            builder.append(contact.getFullName()).append('、');
        }
        // Removes the separator left after the last name.
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }

        // Output longer than eight characters is cut to its first eight plus "...". For example, a
        // nine-character joined string shows its first eight characters followed by the dots.
        if (builder.length() > 8) {
            return builder.subSequence(0, 8).toString() + "...";
        }

        return builder.toString();
    }

    /**
     * Points the guide at the ranking anchor view with the text from guide_for_rank.
     */
    private void showUserGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this, "guide_for_rank");
        builder.addGuide(rankAnchor, 1, getString(R.string.guide_for_rank));
        builder.build().show();
    }

    /**
     * An unknown unit code leaves the chip text unchanged.
     */
    private void updateUnitLabel() {
        if (resultType == 1) {
            timeUnitView.setText("按月");
        } else if (resultType == 2) {
            timeUnitView.setText("按周");
        } else if (resultType == 3) {
            timeUnitView.setText("按日");
        } else if (resultType == 4) {
            timeUnitView.setText("按季度");
        }
    }

    /**
     * Month and day labels format selectedTime directly. Week and quarter labels combine
     * selectedYear with the week or quarter TimeUtils derives from selectedTime.
     */
    private void updateDateLabel() {
        if (resultType == 1) {
            monthView.setText(DateUtils.format(selectedTime, "yyyy年M月"));
        } else if (resultType == 2) {
            String weekInfo = selectedYear + "年" + "第" + TimeUtils.getWeekOfYear(selectedTime) + "周";
            monthView.setText(weekInfo);
        } else if (resultType == 3) {
            monthView.setText(DateUtils.format(selectedTime, "yyyy年M月d日"));
        } else if (resultType == 4) {
            String quarterInfo = selectedYear + "年" + "第" + TimeUtils.getQuarter(selectedTime) + "季度";
            monthView.setText(quarterInfo);
        }
    }
}
