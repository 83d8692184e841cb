/*
 * Shows a year of contract statistics as a stacked bar chart, in one of two modes chosen by
 * statisticType: contract amounts (1) or payment records against payment plans (2). loadArguments
 * must run first. It fills year, timeUnit, scopeType, selectedTime and selectedIds from a deep
 * link or from per-user SharedPreferences, and initView and initData then read them to build the
 * popups, labels and chart. Every filter change calls loadData, and all changes except the year
 * also store their value under a mode-specific preference key. loadData fetches the series through
 * CrmStatisticApiController and hands it to renderChart, which stores the models, draws the
 * stacks, highlights the bar matching selectedTime and posts an OnContractStaticsChangedEvent.
 * Tapping a bar updates selectedTime and the summary texts through onValueSelected.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.LongValueFormatter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CrmContractStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    /**
     * Per-user preference file opened in loadArguments. Keys are split by statisticType, so the
     * amount screen and the payment screen keep separate filters.
     */
    private SharedPreferences prefs;

    private int year;
    /**
     * Bucket size: 1 month, 2 week, 3 day, 4 quarter, as decoded by updateTimeUnitText,
     * updateSelectedTime and the axis formatter. The popup can only set 1 or 4, but a stored
     * preference value is used as is.
     */
    private int timeUnit = 1;
    /**
     * 1 shows contract amounts and 2 shows payment records against plans. It is set once in
     * loadArguments and then picks the API call, title, labels, colors and preference keys.
     */
    private int statisticType = 1;
    /**
     * Millisecond timestamp of the highlighted bucket. renderChart compares it with each bucket's
     * start time to find the bar to highlight, and onValueSelected rewrites it whenever a bar is
     * chosen.
     */
    private long selectedTime;

    /**
     * Department and person ids used as the scope filter. They are saved joined by 、 and split on
     * the same character in loadArguments.
     */
    private List<Long> selectedIds = new ArrayList<>();

    private IconCompoundText yearView;
    private IconCompoundText timeUnitView;
    private IconCompoundText departmentView;
    private IconCompoundText scopeTypeView;
    private TextView monthText;
    private TextView percentText;
    private TextView detailText1;
    private TextView detailText2;
    private CrmBarChart barChart;
    private TopIndicatorDivider indicatorDivider;

    private OneLinkagePopupWindow yearPopup;
    private OneLinkagePopupWindow timeUnitPopup;
    private OneLinkagePopupWindow scopeTypePopup;

    public static final String ACTIVITY_TYPE = "activityType";
    public static final String FROM_DASHBOARD = "fromDashboard";

    /**
     * Set when the time unit changes, so the next renderChart highlights the first bar instead of
     * the bar matched against selectedTime, which was computed for the previous unit.
     */
    private boolean resetHighlight;

    /**
     * Created lazily on the first department tap and then reused. Its listener opens the contact
     * picker once the allowed scope has been loaded.
     */
    private ContactScopeController contactScopeController;

    /**
     * 1 groups by the person in charge (负责人) and 2 by the signer (签约人), matching the order of the
     * scope popup entries.
     */
    private int scopeType = 1;

    /**
     * Copy of the last series passed to renderChart. onValueSelected reads it by bar index, so its
     * order must match the x values of the chart entries.
     */
    private List<ContractStatisticModel> statisticModels = new ArrayList<>();

    /**
     * Overload for callers outside the dashboard, so loadArguments uses the saved contact
     * selection of the chosen mode.
     */
    public static Intent buildIntent(Context context, int type) {
        return buildIntent(context, type, false);
    }

    /**
     * Packs the mode and the dashboard flag. loadArguments reads both only when the deep-link flag
     * is absent.
     */
    public static Intent buildIntent(Context context, int type, boolean fromDashboard) {
        Intent intent = new Intent(context, CrmContractStatisticsActivity.class);
        intent.putExtra(ACTIVITY_TYPE, type);
        intent.putExtra(FROM_DASHBOARD, fromDashboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_statistic);
        // Registration pairs with the unregister in onDestroy. The onEvent handlers below reload
        // the chart while this screen is alive.
        EventBus.getDefault().register(this);
        // Order matters: loadArguments sets the fields initView and initData read, and the chart
        // must be configured before loadData's result reaches renderChart.
        loadArguments();
        initView();
        initData();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared right-icon menu is relabelled as a ranking (排行榜) entry that
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads with the current filters when payment records change elsewhere, so the totals on
     * screen follow the change.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event){
        loadData();
    }

    /**
     * Any contract update posted on the bus triggers the same full reload.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event){
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // The rank screen receives the highlighted bucket time and its unit. The last argument
            // is 4 in amount mode and 5 in payment mode.
            startActivity(statisticType == 1 ?
                    CrmRankActivity.buildIntent(this, selectedTime, timeUnit, 4) :
                    CrmRankActivity.buildIntent(this, selectedTime, timeUnit, 5));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A bar's x value is its index in statisticModels, because renderChart creates each entry
        // with x = i. Example: tapping the third bar with timeUnit 1 gives index 2, so
        // selectedTime becomes TimeUtils.getMonthTime(year, 2), the bar labelled 3月.
        int index = (int) h.getX();
        updateSelectedTime(index);
        updateMonthText();

        ContractStatisticModel model = statisticModels.get(index);
        if (model != null) {
            updateSummary(model);
        }

        // Saving the time per mode lets the next launch of the same mode highlight this bucket
        // again.
        String key = statisticType == 1 ?
                "contract_amount_selected_time" : "contract_plan_selected_time";
        prefs.edit().putLong(key, selectedTime).apply();
    }

    /**
     * Clearing the selection leaves selectedTime and the summary texts as they were.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * One listener serves all filter views and the header. Opening a popup switches its arrow to
     * up and shows the shadow overlay, and the dismiss listeners in initView undo both.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.condition_year) {
                yearView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                yearPopup.showAsDropDown(findView(R.id.top_divider));
            } else if (v.getId() == R.id.condition_time_unit) {
                timeUnitView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                timeUnitPopup.showAsDropDown(findView(R.id.top_divider));
            } else if (v.getId() == R.id.condition_scope_type) {
                scopeTypeView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                findView(R.id.view_shadow).setVisibility(View.VISIBLE);
                scopeTypePopup.showAsDropDown(findView(R.id.top_divider));
            } else if (v.getId() == R.id.condition_department) {
                // The picker can only be opened once requestScope reports the allowed departments
                // and persons, so the contact book is started from inside onScopeLoaded, and every
                // tap requests the scope again.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(CrmContractStatisticsActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> departments, List<Long> persons) {
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> result, int maxSelection) {
                                    // The picker result replaces the whole selection. It is then
                                    // shown, saved joined by 、 (the separator loadArguments splits
                                    // on) and followed by a reload.
                                    selectedIds.clear();
                                    selectedIds.addAll(result);
                                    updateDepartmentText();
                                    String prefKey = statisticType == 1 ?
                                            "contractDepContacts" :
                                            "contractPlanDepContacts";
                                    prefs.edit().putString(prefKey, StringUtils.join(result, "、")).apply();
                                    loadData();
                                    return true;
                                }
                            });
                            ArrayList<ContactSection> sections = new ArrayList<>();
                            ArrayList<ContactSection> select = new ArrayList<>();
                            // Departments form a single section placed first, and persons are
                            // grouped by ContactDoc.buildSections and appended after it. An empty
                            // department list adds no department section.
                            if (!departments.isEmpty()) {
                                ContactSection section = new ContactSection();
                                section.isDepartment = true;
                                section.title = "部门";
                                section.contacts = ContactDoc.getInstance().getContactsFromCollection(departments);
                                select.add(section);
                            }
                            ArrayList<ContactSection> list = new ArrayList<>();
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(persons), list);
                            sections.addAll(select);
                            sections.addAll(list);
                            param.sourceSections = sections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CrmContractStatisticsActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            } else if (v.getId() == R.id.top_layout && statisticType == 1) {
                startActivity(ContractStatisticListActivity.buildIntent(CrmContractStatisticsActivity.this));
            }
        }
    };

    /**
     * Must run after loadArguments, because the popup defaults, the title and the detail icon
     * depend on year, timeUnit, scopeType and statisticType.
     */
    private void initView() {
        initToolbar();

        yearView = (IconCompoundText) findView(R.id.condition_year);
        timeUnitView = (IconCompoundText) findView(R.id.condition_time_unit);
        departmentView = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeView = (IconCompoundText) findView(R.id.condition_scope_type);
        monthText = (TextView) findView(R.id.tv_contract_month);
        percentText = (TextView) findView(R.id.tv_contract_count);
        detailText1 = (TextView) findView(R.id.tv_contract_text1);
        detailText2 = (TextView) findView(R.id.tv_contract_text2);
        barChart = (CrmBarChart) findView(R.id.contract_chart);
        indicatorDivider = (TopIndicatorDivider) findView(R.id.month_indicator);

        if (statisticType == 1) {
            findView(R.id.img_detail).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.img_detail).setVisibility(View.INVISIBLE);
        }

        final List<String> years = new ArrayList<>();
        // Lists years from 30 years ahead of the current one down to 2000, newest first. With
        // current year Y there are Y + 30 - 2000 + 1 entries.
        for (int i = Calendar.getInstance().get(Calendar.YEAR) + 30; i >= 2000; i--) {
            years.add(i + "年");
        }
        yearPopup = new OneLinkagePopupWindow(this, years, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String firstContent) {
                yearPopup.dismiss();
                // Strips the 年 suffix before parsing, and picking the shown year again does
                // nothing. A new year resets selectedTime to TimeUtils.getMonthTime(year, 0), the
                // value renderChart matches for the first bar when grouping by month. The year
                // itself is not written to preferences.
                String value = firstContent.replace("年", "");
                int newYear = StringUtils.toInt(value);
                if (year != newYear) {
                    year = newYear;
                    selectedTime = TimeUtils.getMonthTime(year, 0);
                    yearView.setText(year + "年");
                    loadData();
                }
            }
        });
        // Runs however the popup closes, by a selection or by an outside tap, so the arrow and the
        // shadow are always restored.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        // Popup position 0 is quarter and 1 is month. The preselected entry shows month for any
        // unit other than 4, since only these two are offered.
        final List<String> buckets = new ArrayList<>();
        buckets.add("季度");
        buckets.add("月");
        String bucketTitle = timeUnit != 4 ? "月" : "季度";

        timeUnitPopup = new OneLinkagePopupWindow(this, buckets, bucketTitle, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String firstContent) {
                timeUnitPopup.dismiss();
                // Example: position 0 gives 4 (quarter) and position 1 gives 1 (month). The same
                // unit as before returns early with no reload.
                int newTimeUnit = position == 0 ? 4 : 1;
                if (newTimeUnit == timeUnit) {
                    return;
                }
                // The old selectedTime belongs to a bucket of the previous unit, so the next
                // render is told to start from the first bar.
                resetHighlight = true;
                timeUnit = newTimeUnit;
                updateTimeUnitText();
                String key = statisticType == 1 ?
                        "contract_result_type" : "contract_plan_result_type";
                prefs.edit().putInt(key, timeUnit).apply();
                loadData();
            }
        });
        timeUnitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timeUnitView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        final List<String> scopeTypes = new ArrayList<>();
        scopeTypes.add("负责人");
        scopeTypes.add("签约人");
        String scopeTypeTitle = scopeType == 1 ? "负责人" : "签约人";
        scopeTypePopup = new OneLinkagePopupWindow(this, scopeTypes, scopeTypeTitle, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String firstContent) {
                scopeTypePopup.dismiss();
                // Position 0 maps to scope 1 and position 1 maps to scope 2, following the list
                // order above.
                int newScopeType = position == 0 ? 1 : 2;
                if (scopeType != newScopeType) {
                    scopeType = newScopeType;
                    updateScopeTypeText();
                    String key = statisticType == 1 ?
                            "contract_scope_type" : "contract_plan_scope_type";
                    prefs.edit().putInt(key, scopeType).apply();
                    loadData();
                }
            }
        });
        scopeTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scopeTypeView.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.view_shadow).setVisibility(View.GONE);
            }
        });

        // The title, the detail icon and the header click behaviour are all fixed by statisticType
        // for the life of the screen.
        setTitle(statisticType == 1 ? "合同金额" : "合同回款");
        yearView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        timeUnitView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        departmentView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        scopeTypeView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        yearView.setOnClickListener(clickListener);
        timeUnitView.setOnClickListener(clickListener);
        departmentView.setOnClickListener(clickListener);
        scopeTypeView.setOnClickListener(clickListener);
        // The header shares the listener, but it only reacts in amount mode.
        findView(R.id.top_layout).setOnClickListener(clickListener);
    }

    /**
     * Converts a bar index into a bucket start time using the same TimeUtils calls renderChart
     * uses to match selectedTime, so a saved selection lands on the same bar. Months are passed
     * 0-based, while weeks, days and quarters are passed 1-based. An unknown unit leaves
     * selectedTime unchanged.
     */
    private void updateSelectedTime(int index) {
        if (timeUnit == 1) {
            selectedTime = TimeUtils.getMonthTime(year, index);
        } else if (timeUnit == 2) {
            selectedTime = TimeUtils.getWeekTime(year, index + 1);
        } else if (timeUnit == 3) {
            selectedTime = TimeUtils.getDayTime(year, index + 1);
        } else if (timeUnit == 4) {
            selectedTime = TimeUtils.getQuarterTime(year, index + 1);
        }
    }

    /**
     * Needs the views found by initView. It sets the filter texts and styles the chart before any
     * data arrives, so renderChart only has to supply entries and the axis maximum.
     */
    private void initData() {
        yearView.setText(year + "年");

        updateTimeUnitText();
        updateScopeTypeText();
        updateDepartmentText();

        setupChart();

        barChart.setOnChartValueSelectedListener(this);
        // The indicator is attached to the chart, which positions it under the highlighted bar.
        indicatorDivider.setOffset(Utils.dp2px(16));
        barChart.setIndicator(indicatorDivider);
        barChart.drawRoundCorner(true);
        barChart.setRoundCornerRadius(5, 5);
    }

    /**
     * Divides by 10000 while the amount is at least 10000, choosing 万, 亿 or 万亿 by the number of
     * divisions and stopping after the third. Example: 123456789 becomes 12345.6789 (万), then
     * 1.23456789 (亿), and prints as 1.23亿. Amounts below 10000 get two decimals and no unit.
     */
    private String formatAmount(double amount) {
        DecimalFormat moneyFormat = new DecimalFormat("#0.00");
        moneyFormat.setMinimumFractionDigits(2);
        String unit = "";
        int counter = 0;
        while (amount >= 10000) {
            amount /= 10000;
            if (counter == 0) {
                unit = "万";
            } else if (counter == 1) {
                unit = "亿";
            } else if (counter == 2) {
                unit = "万亿";
                break;
            }
            ++counter;
        }
        return moneyFormat.format(amount) + unit;
    }

    /**
     * Rebuilds the whole chart from a fresh series: one stacked entry per model, a matching
     * highlight, a recomputed axis top and an event carrying the new list.
     */
    private void renderChart(List<ContractStatisticModel> models) {
        List<BarEntry> entries = new ArrayList<>();
        // Stays 0 when no bucket time equals selectedTime, so the first bar is highlighted by
        // default.
        int selectedIndex = 0;

        // Replaces the stored list rather than appending, so bar indexes from onValueSelected map
        // into this exact series.
        statisticModels.clear();
        statisticModels.addAll(models);

        float maxValue = 0;
        float minValue = 0;
        int size = statisticModels.size();
        for (int i = 0; i < size; i++) {
            boolean isSelected = false;
            // Each branch rebuilds the bucket start with the same TimeUtils call and index offset
            // as updateSelectedTime, so only an exact match highlights a bar.
            if (timeUnit == 1) {
                isSelected = selectedTime == TimeUtils.getMonthTime(year, i);
            } else if (timeUnit == 2) {
                isSelected = selectedTime == TimeUtils.getWeekTime(year, i + 1);
            } else if (timeUnit == 3) {
                isSelected = selectedTime == TimeUtils.getDayTime(year, i + 1);
            } else if (timeUnit == 4) {
                isSelected = selectedTime == TimeUtils.getQuarterTime(year, i + 1);
            }
            if (isSelected) {
                selectedIndex = i;
            }

            // Each bar is a two-part stack with count1 at the bottom and count2 - count1 on top,
            // so the full height equals count2. Example: count1 = 30 and count2 = 100 give the
            // stack [30, 70].
            float[] result = new float[2];
            if (statisticType == 1) {
                ContractStatisticModel model = statisticModels.get(i);
                result[0] = (float) model.count1;
                result[1] = (float) (model.count2 - result[0]);
            } else if (statisticType == 2) {
                ContractStatisticModel model = statisticModels.get(i);
                result[0] = (float) model.count1;
                result[1] = (float) (model.count2 - result[0]);
            }

            // Tracks the taller of the bottom part and the full stack across all bars, which feeds
            // computeAxisMax.
            if (Math.max(result[0], result[0] + result[1]) > maxValue) {
                maxValue = Math.max(result[0], result[0] + result[1]);
            }

            if (Math.min(result[0], result[0] + result[1]) < minValue) {
                minValue = Math.min(result[0], result[0] + result[1]);
            }

            BarEntry entry = new BarEntry(i, result);
            entries.add(entry);
        }

        // A time-unit change overrides any match found above.
        if (resetHighlight) {
            resetHighlight = false;
            selectedIndex = 0;
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        String[] labels = new String[2];
        int[] colors = new int[2];
        // The label and color order follows the stack order, so index 0 describes count1 (the
        // bottom part) and index 1 describes the remainder up to count2.
        if (statisticType == 1) {
            labels[0] = "合同回款金额";
            labels[1] = "合同金额";
            dataSet.setHighLightColor(Color.parseColor("#FC8D20"));
            colors[0] = Color.parseColor("#FEA956");
            colors[1] = Color.parseColor("#33FEA956");

        } else {
            labels[0] = "合同回款记录";
            labels[1] = "合同回款计划";
            dataSet.setHighLightColor(Color.parseColor("#FFB487"));
            colors[0] = Color.parseColor("#FF855A");
            colors[1] = Color.parseColor("#FFE7DE");
        }
        dataSet.setStackLabels(labels);

        dataSet.setDrawValues(false);
        // Full alpha keeps the highlight color opaque over the selected bar.
        dataSet.setHighLightAlpha(255);
        dataSet.setColors(colors);

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // The axis top comes from the tallest stack rather than the library's auto range, so the
        // bars keep headroom.
        barChart.getAxisLeft().setAxisMaxValue(computeAxisMax(maxValue));

        BarData data = new BarData(dataSets);
        barChart.setData(data);

        // The chart is redrawn with the new data before the highlight is applied.
        barChart.invalidate();
        // Passing true makes the chart call onValueSelected, which refreshes selectedTime, the
        // period text and the summary for the chosen bar, and saves the selection.
        barChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
        barChart.animateY(1000);

        // Other listeners receive the mode and the unmodified list from the API.
        EventBus.getDefault().post(new OnContractStaticsChangedEvent(statisticType, models));
    }

    // Rounds the maximum to two significant digits for the axis top, adds 1 and never goes below 6.
    private float computeAxisMax(float maxValue) {
        // The loop scales maxValue into the range 0.1 to below 1 while base counts the powers of
        // ten removed. Adding 0.01 before truncating to two digits raises the second digit by one.
        // Example: maxValue 0 skips the loop and gives 1.01, which the floor raises to 6.
        float base = 1;
        float value = maxValue;
        while (value >= 1) {
            value /= 10;
            base *= 10;
        }
        value = (int) (100 * (value + 0.01));
        float result = value * base / 100f + 1;
        if (result < 6) {
            result = 6;
        }
        return result;
    }

    /**
     * Shows the loading indicator and fetches with the current year, unit, scope and ids. Both
     * callbacks dismiss it, and on error the previous chart stays while the server message is
     * shown as a toast.
     */
    private void loadData() {
        showLoading();
        if (statisticType == 1) {
            CrmStatisticApiController.fetchContractAmountCurve(this, year, timeUnit, scopeType, selectedIds, new CrmApiCallback() {
                @Override
                public void onResult(Object... objects) {
                    // The first result object is taken as the list of models and replaces the
                    // chart.
                    List<ContractStatisticModel> statisticModels = (List<ContractStatisticModel>) objects[0];
                    renderChart(statisticModels);
                    dismissLoading();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(CrmContractStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });
        } else if (statisticType == 2) {
            CrmStatisticApiController.fetchContractPaidCurve(this, year, timeUnit, scopeType, selectedIds, new CrmApiCallback() {
                @Override
                public void onResult(Object... objects) {
                    List<ContractStatisticModel> statisticModels = (List<ContractStatisticModel>) objects[0];
                    renderChart(statisticModels);
                    dismissLoading();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(CrmContractStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });

        }
    }

    /**
     * Called once from initData. It sets up the left axis, the x labels, the legend and touch
     * behaviour, while the data and the axis maximum come later from renderChart.
     */
    private void setupChart() {
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(6);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // The left axis uses LongValueFormatter for its labels.
        leftAxis.setValueFormatter(new LongValueFormatter());

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // Turns a bar index into a label for the current unit. Example: index 0 shows 1月 by month
        // and 第1季度 by quarter. Any other unit gives an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                if (timeUnit == 1) {
                    return (index + 1) + "月";
                } else if (timeUnit == 2) {
                    return "第" + (index + 1) + "周";
                } else if (timeUnit == 3) {
                    return TimeUtils.getDayLabel(year, (index + 1));
                } else if (timeUnit == 4) {
                    return "第" + (index + 1) + "季度";
                }
                return "";
            }
        });
        // Thins out the labels: by month every second one (1月, 3月, and so on), by week every
        // tenth, by day only the first day of a month where TimeUtils.getMonth is even, and by
        // quarter all of them.
        barChart.setXAxisRenderer(new CrmXAxisRenderer(barChart.getViewPortHandler(), xAxis, barChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean shouldDrawLabel(int index) {
                if (timeUnit == 1) {
                    return index % 2 == 0;
                } else if (timeUnit == 2) {
                    return index % 10 == 0;
                } else if (timeUnit == 3) {
                    long time = TimeUtils.getDayTime(year, index + 1);
                    return TimeUtils.isMonthStart(time) && TimeUtils.getMonth(time) % 2 == 0;
                } else if (timeUnit == 4) {
                    return true;
                }
                return false;
            }

            @Override
            public String formatLabel(String rawLabel) {
                return rawLabel;
            }
        });

        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setXEntrySpace(62);

        barChart.setMaxVisibleValueCount(60);
        barChart.setAutoScaleMinMaxEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setNoDataText("");
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.animateY(1000);
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisRight().setEnabled(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        // Dragging stays on while scaling is off, so the bars cannot be zoomed by gestures.
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        // initData calls this before any data is set, so on that first call this branch is
        // skipped.
        if (barChart.getData() != null) {
            barChart.getBarData().setHighlightEnabled(true);
        }
    }

    /**
     * Any unit other than 1 to 4 leaves the previous text in place.
     */
    private void updateTimeUnitText() {
        if (timeUnit == 1) {
            timeUnitView.setText("按月");
        } else if (timeUnit == 2) {
            timeUnitView.setText("按周");
        } else if (timeUnit == 3) {
            timeUnitView.setText("按日");
        } else if (timeUnit == 4) {
            timeUnitView.setText("按季度");
        }
    }

    private void updateScopeTypeText() {
        if (scopeType == 1) {
            scopeTypeView.setText("按负责人");
        } else if (scopeType == 2) {
            scopeTypeView.setText("按签约人");
        }
    }

    /**
     * Names come from ContactDoc for the stored ids. If it returns no contacts, the placeholder is
     * shown in the neutral color. Otherwise the names are joined by 、, the trailing separator is
     * removed, and text longer than 8 characters is cut to its first 8 plus "...". Example: names
     * joined to 11 characters show 8 characters and "...".
     */
    private void updateDepartmentText() {
        List<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(selectedIds);
        if (contacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            departmentView.setText("选择部门或人员");
        } else {
            departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            for (Contact contact : contacts) {
                builder.append(contact.getFullName()).append('、');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }

            if (builder.length() > 8) {
                departmentView.setText(builder.subSequence(0, 8).toString() + "...");
            } else {
                departmentView.setText(builder.toString());
            }
        }
    }

    /**
     * The percent is count1 over count2, truncated to an int. Anything above 100 shows 超100%
     * instead. Example: count1 equal to count2 shows 100%. Both modes use the same colors and
     * differ only in their labels.
     */
    private void updateSummary(ContractStatisticModel model) {
        String overflowText = "超100%";
        if (statisticType == 1) {
            int percent = (int) (model.count1 / model.count2 * 100.0);
            percentText.setTextColor(Color.parseColor("#ff855a"));
            percentText.setText(percent <= 100 ? percent + "%" : overflowText);
            detailText1.setText("合同回款金额:" + formatAmount(model.count1));
            detailText2.setText("合同金额:" + formatAmount(model.count2));
        } else if (statisticType == 2) {
            int percent = (int) (model.count1 / model.count2 * 100.0);
            percentText.setTextColor(Color.parseColor("#ff855a"));
            percentText.setText(percent <= 100 ? percent + "%" : overflowText);
            detailText1.setText("合同回款记录:" + formatAmount(model.count1));
            detailText2.setText("合同回款计划:" + formatAmount(model.count2));
        }
    }

    /**
     * Formats the period heading from selectedTime. Week and quarter use the year field with
     * TimeUtils' week or quarter number, while month and day use the timestamp's own date.
     */
    private void updateMonthText() {
        if (timeUnit == 1) {
            monthText.setText(DateUtils.format(selectedTime, "yyyy年M月"));
        } else if (timeUnit == 2) {
            String text = year + "年第" + TimeUtils.getWeekOfYear(selectedTime) + "周";
            monthText.setText(text);
        } else if (timeUnit == 3) {
            monthText.setText(DateUtils.format(selectedTime, "yyyy年M月d日"));
        } else if (timeUnit == 4) {
            String text = year + "年第" + TimeUtils.getQuarter(selectedTime) + "季度";
            monthText.setText(text);
        }
    }

    /**
     * Has two paths. A deep link sets the mode, time and scope ids from string extras and leaves
     * timeUnit and scopeType at their defaults of 1. The normal path restores the mode's saved
     * time, scope, unit and contacts. Either way year is derived from selectedTime.
     */
    private void loadArguments() {
        // The preference file name includes the user id, so each account keeps its own filters.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), MODE_PRIVATE);
        Intent intent = getIntent();
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)){
            String type = getIntent().getStringExtra("type") ;
            if ("amount".equals(type)){
                statisticType = 1 ;
            }else if ("plan".equals(getIntent().getSerializableExtra("type"))){
                statisticType = 2;
            }
            String time = intent.getStringExtra("time");
            // An empty or missing time falls back to now. A non-numeric string makes
            // Long.parseLong throw NumberFormatException.
            selectedTime = TextUtils.isEmpty(time) ? System.currentTimeMillis() : Long.parseLong(time) ;
            year = TimeUtils.getField(1, selectedTime);
            String scope = intent.getStringExtra("scope");
            if (!TextUtils.isEmpty(scope)){
                // Deep-link ids are comma-separated, unlike the saved selection, which uses 、.
                List<String> personIds = Arrays.asList(scope.split(","));
                selectedIds.addAll(Contact.toLongIds(personIds));
            }
        }else{
            statisticType = getIntent().getIntExtra(ACTIVITY_TYPE, 1);
            String selectedContacts = "";
            if (statisticType == 1) {
                // The saved time defaults to now, so a first launch highlights the current period.
                selectedTime = prefs.getLong("contract_amount_selected_time", System.currentTimeMillis());
                year = TimeUtils.getYear(selectedTime);
                scopeType = prefs.getInt("contract_scope_type", 1);
                timeUnit = prefs.getInt("contract_result_type", 1);
                selectedContacts = prefs.getString("contractDepContacts", "");
            } else if (statisticType == 2) {
                selectedTime = prefs.getLong("contract_plan_selected_time", System.currentTimeMillis());
                year = TimeUtils.getYear(selectedTime);
                scopeType = prefs.getInt("contract_plan_scope_type", 1);
                timeUnit = prefs.getInt("contract_plan_result_type", 1);
                selectedContacts = prefs.getString("contractPlanDepContacts", "");
            }

            // When opened from the dashboard, the contacts saved by the dashboard replace this
            // mode's own saved selection.
            if (getIntent().getBooleanExtra(FROM_DASHBOARD, false)) {
                selectedContacts = getApplicationContext().getSharedPreferences("crm_platform_" + Account.getInstance().getUserId(), MODE_PRIVATE).getString("selected_contacts", "");
            }

            if (!TextUtils.isEmpty(selectedContacts)) {
                // Splits on the same 、 separator that the picker callback writes.
                List<String> personIds = Arrays.asList(selectedContacts.split("、"));
                selectedIds.addAll(Contact.toLongIds(personIds));
            }
        }
    }

}
