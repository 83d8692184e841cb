/*
 * Builds a CRM statistics dashboard with two line charts (a two-series curve and a seven-series
 * record curve), a horizontal customer-status bar chart and two stacked contract bar charts.
 * onCreate inflates the layout, registers with EventBus, binds and styles the views, and restores
 * per-user filter settings from SharedPreferences. It then starts five independent requests. Each
 * request sets one bit in loadingFlags through showLoading, and that bit is cleared through
 * hideLoading on success or error. The click listener opens a chart's detail screen only while its
 * bit is clear, and the onEvent handlers let other screens push fresh data back so the matching
 * chart is redrawn without a new request.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.app.oa.crm.event.OnContractStaticsChangedEvent;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class CrmStatisticsActivity extends RootActivity {

    /**
     * Preference keys that record whether a chart's contact-ID selection has been seeded yet.
     * readDepContactIds treats a missing key as true, seeds the value once, and then stores false
     * under the key.
     */
    public static final String IS_FIRST_CC = "isFirst_cc";
    public static final String IS_FIRST_FUNNEL = "isFirst_funnel";
    public static final String IS_FIRST_CONTRACT = "isFirst_contract";
    public static final String IS_FIRST_RECORD = "isFirst_record";
    public static final String IS_FIRST_CONTRACT_PLAN = "isFirst_contract_plan";
    public static final String IS_FIRST_STATUS = "isFirst_status";

    private ImageView ccLoadingView;
    private ImageView commentLoadingView;
    private ImageView statusLoadingView;
    private ImageView funnelLoadingView;
    private ImageView contractAmountLoadingView;
    private ImageView contractPaidLoadingView;
    /**
     * Bit mask of requests in flight: 0x01 cc curve, 0x02 record curve, 0x04 customer status, 0x08
     * funnel, 0x10 contract amount, 0x20 contract paid. It is written only by showLoading and
     * hideLoading and read by the click listener to block navigation while a chart is still
     * loading.
     */
    private int loadingFlags;
    AnimationDrawable ccLoadingAnim;
    AnimationDrawable commentLoadingAnim;
    AnimationDrawable statusLoadingAnim;
    AnimationDrawable funnelLoadingAnim;
    AnimationDrawable contractAmountLoadingAnim;
    AnimationDrawable contractPaidLoadingAnim;

    private CrmLineChart ccLineChart;
    private CrmLineChart commentLineChart;
    private HorizontalBarChart customerStatusChart;
    private BarChart contractAmountChart;
    private BarChart contractPaidChart;
    /**
     * Display name for the customer-status section, filled in by the background lookup in
     * initView. It stays null until that task finishes and is passed on to the status detail
     * screen.
     */
    private String customerStatusName;
    private TextView customerStatusText;

    /**
     * Copies of the series last drawn on the record chart. updateCommentChart clears and refills
     * all seven together, so they always describe the same response.
     */
    private ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    private ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();
    /**
     * Last models drawn on the status and contract charts. customerStatusModels is handed
     * unchanged to the status detail screen when it is opened.
     */
    private ArrayList<CustomerStatusModel> customerStatusModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractAmountModels = new ArrayList<>();
    private ArrayList<ContractStatisticModel> contractPaidModels = new ArrayList<>();
    /**
     * Data-set lists reused across redraws. Each update method clears its list before adding, so a
     * chart never accumulates stale series.
     */
    private ArrayList<ILineDataSet> ccLineDataSets = new ArrayList<>();
    private ArrayList<ILineDataSet> commentLineDataSets = new ArrayList<>();
    private ArrayList<IBarDataSet> customerStatusBarSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractAmountBarSets = new ArrayList<>();
    private ArrayList<IBarDataSet> contractPaidBarSets = new ArrayList<>();

    /**
     * Contact IDs used as the filter for each chart's request. loadPreferences fills them with
     * addAll, so they are expected to be empty when it runs, which holds because it is called once
     * from onCreate.
     */
    private ArrayList<Long> ccDepContactIds = new ArrayList<>();
    private ArrayList<Long> commentDepContactIds = new ArrayList<>();
    private ArrayList<Long> statusDepContactIds = new ArrayList<>();
    private ArrayList<Long> contractDepContactIds = new ArrayList<>();
    private ArrayList<Long> contractPlanDepContactIds = new ArrayList<>();

    /**
     * The time types hold a calendar year derived from a stored timestamp via TimeUtils.getYear.
     * The result and scope types are plain ints read from preferences with a default of 1, and all
     * of them are passed unchanged to the API controllers.
     */
    private int ccTimeType;
    private int recordTimeType;
    private int contractTimeType;
    private int contractPlanTimeType;
    private int ccResultType;
    private int recordResultType;
    private int contractResultType;
    private int contractScopeType;
    private int contractPlanResultType;
    private int contractPlanScopeType;
    /**
     * Timestamps currently selected for the cc and record charts. loadPreferences restores them
     * and the curve-change events replace them, and each is always kept together with the year
     * derived from it.
     */
    private long ccSelectedTime;
    private long recordSelectedTime;

    /**
     * Joins IDs with the '、' character, adding it only between items, so [12, 34] becomes "12、34"
     * and an empty list becomes "". readDepContactIds splits on the same character, so the two
     * must stay in step.
     */
    private String joinIds(List<Long> ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size();i ++) {
            if (builder.length() > 0) {
                builder.append('、');
            }
            builder.append(String.valueOf(ids.get(i)));
        }
        return builder.toString();
    }

    /**
     * Builds one line series where x is the model's position in the list and y is its statistics
     * value, so models with values 5, 0, 7 give points (0,5), (1,0), (2,7) whatever period each
     * model covers. The series is drawn without circles or value labels, is bound to the left
     * axis, and is appended to target, which the caller must clear first.
     */
    private void addLineDataSet(List<ILineDataSet> target, List<CrmStatisticsModel> models, String label, int color) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            CrmStatisticsModel model = models.get(i);
            Entry entry = new Entry(i, model.statistics);
            values.add(entry);
        }
        LineDataSet ds = new LineDataSet(values, label);
        ds.setColor(color);
        // The width is given in dp; the chart library scales it with screen density.
        ds.setLineWidth(6.0f);
        ds.setDrawCircles(false);
        ds.setAxisDependency(YAxis.AxisDependency.LEFT);
        ds.setDrawValues(false);
        ds.setDrawHorizontalHighlightIndicator(false);
        target.add(ds);
    }

    /**
     * Replaces both cc series: the list is cleared and then refilled with the customer series
     * followed by the contact series. invalidate makes the chart redraw with the new LineData.
     * Both loadCcData and the curve-change event go through here.
     */
    private void updateCcChart(List<CrmStatisticsModel> customerModels, List<CrmStatisticsModel> contactModels) {

        ccLineDataSets.clear();
        addLineDataSet(ccLineDataSets, customerModels, "客户", getResources().getColor(R.color.crm_color_green));
        addLineDataSet(ccLineDataSets, contactModels, "联系人", getResources().getColor(R.color.crm_color_light_red));

        LineData ldata = new LineData(ccLineDataSets);
        ccLineChart.setData(ldata);
        ccLineChart.invalidate();
    }

    /**
     * Marks bit 0x01 as loading and requests the curve with the current year, result type and
     * contact filter. Both callbacks clear the bit, so after an error the detail link works again
     * and the chart keeps its previous data.
     */
    private void loadCcData() {
        showLoading(1);
        CrmStatisticApiController.fetchCustomerContactCurve(
                this,
                ccTimeType, ccResultType,
                ccDepContactIds,
                new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        hideLoading(1);
                    }

                    @Override
                    public void onResult(Object... data) {
                        // The callback delivers an untyped array, and these casts assume the
                        // customer series sits at index 0 and the contact series at index 1.
                        List<CrmStatisticsModel> customerModels = (List<CrmStatisticsModel>) data[0];
                        List<CrmStatisticsModel> contactModels = (List<CrmStatisticsModel>) data[1];
                        updateCcChart(customerModels, contactModels);
                        hideLoading(1);
                    }
                }
        );
    }

    /**
     * Copies each incoming list into its field and builds seven series from the copies. The fields
     * are cleared before the copy, so an argument must not be the field list itself, or it would
     * be emptied before being copied.
     */
    private void updateCommentChart(List<CrmStatisticsModel> normalItems,
                                    List<CrmStatisticsModel> outdoorItems,
                                    List<CrmStatisticsModel> reportItems,
                                    List<CrmStatisticsModel> taskItems,
                                    List<CrmStatisticsModel> schduleItems,
                                    List<CrmStatisticsModel> projectItems,
                                    List<CrmStatisticsModel> approvalItems) {

        this.normalItems.clear();
        this.outdoorItems.clear();
        this.reportItems.clear();
        this.taskItems.clear();
        this.scheduleItems.clear();
        this.projectItems.clear();
        this.approvalItems.clear();
        commentLineDataSets.clear();

        this.normalItems.addAll(normalItems);
        this.taskItems.addAll(taskItems);
        this.reportItems.addAll(reportItems);
        this.outdoorItems.addAll(outdoorItems);
        this.scheduleItems.addAll(schduleItems);
        this.projectItems.addAll(projectItems);
        this.approvalItems.addAll(approvalItems);

        // Series are added in a fixed order with one color each, and this order is the order in
        // which they reach LineData.
        addLineDataSet(commentLineDataSets, this.normalItems, "普通跟进", getResources().getColor(R.color.crm_color_orange));
        addLineDataSet(commentLineDataSets, this.outdoorItems, "外勤", getResources().getColor(R.color.color_57B7FC));
        addLineDataSet(commentLineDataSets, this.reportItems, "汇报", getResources().getColor(R.color.color_54C4E8));
        addLineDataSet(commentLineDataSets, this.taskItems, "任务", getResources().getColor(R.color.color_40A276));
        addLineDataSet(commentLineDataSets, this.scheduleItems, "日程", getResources().getColor(R.color.color_6ECD84));
        addLineDataSet(commentLineDataSets, this.projectItems, "项目", getResources().getColor(R.color.color_FEC546));
        addLineDataSet(commentLineDataSets, this.approvalItems, "审批", getResources().getColor(R.color.color_F6A93E));

        LineData ldata = new LineData(commentLineDataSets);
        commentLineChart.setData(ldata);
        commentLineChart.invalidate();
    }

    /**
     * Same flow as loadCcData on bit 0x02. The result array must hold the seven series at indices
     * 0 to 6 in the order unpacked below.
     */
    private void loadCommentData() {
        showLoading(2);
        CrmStatisticApiController.fetchCommentCurve(
                this,
                recordTimeType, recordResultType,
                commentDepContactIds,
                new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        hideLoading(2);
                    }

                    @Override
                    public void onResult(Object... data) {
                        List<CrmStatisticsModel> normalItems = (List<CrmStatisticsModel>) data[0];
                        List<CrmStatisticsModel> outdoorItems = (List<CrmStatisticsModel>) data[1];
                        List<CrmStatisticsModel> reportItems = (List<CrmStatisticsModel>) data[2];
                        List<CrmStatisticsModel> taskItems = (List<CrmStatisticsModel>) data[3];
                        List<CrmStatisticsModel> scheduleItems = (List<CrmStatisticsModel>) data[4];
                        List<CrmStatisticsModel> projectItems = (List<CrmStatisticsModel>) data[5];
                        List<CrmStatisticsModel> approvalItems = (List<CrmStatisticsModel>) data[6];
                        updateCommentChart(normalItems, outdoorItems, reportItems, taskItems, scheduleItems, projectItems, approvalItems);
                        hideLoading(2);
                    }
                }
        );
    }

    /**
     * Requests the contract-paid bars using bit 0x20, plus a scope type that the curve charts do
     * not have. Here the loading bit is cleared before the chart is rebuilt, and it is also
     * cleared on error.
     */
    private void loadContractPlanData() {
        showLoading(6);
        CrmStatisticApiController.fetchContractPaidCurve(
                this,
                contractPlanTimeType, contractPlanResultType, contractPlanScopeType,
                contractPlanDepContactIds,
                new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        hideLoading(6);
                    }

                    @Override
                    public void onResult(Object... data) {
                        hideLoading(6);
                        List<ContractStatisticModel> models = (List<ContractStatisticModel>) data[0];
                        updateContractPaidChart(models);
                    }
                }
        );
    }

    /**
     * Requests the contract-amount bars using bit 0x10, with the same ordering as
     * loadContractPlanData: loading is hidden first, then the chart is updated from data[0].
     */
    private void loadContractData() {
        showLoading(5);
        CrmStatisticApiController.fetchContractAmountCurve(
                this,
                contractTimeType, contractResultType, contractScopeType,
                contractDepContactIds,
                new CrmApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        hideLoading(5);
                    }

                    @Override
                    public void onResult(Object... data) {
                        hideLoading(5);
                        List<ContractStatisticModel> models = (List<ContractStatisticModel>) data[0];
                        updateContractAmountChart(models);
                    }
                }
        );
    }

    /**
     * Converts the stored status contact IDs into contact objects through ContactDoc and sends
     * them as a search condition to the customer controller rather than the statistics controller.
     * Bit 0x04 tracks the request, and the result's first element is the list of status models.
     */
    private void loadCustomerStatusData() {
        showLoading(3);
        SearchCustomerCondition condition = new SearchCustomerCondition();
        condition.setContacts(ContactDoc.getInstance().getContactsFromCollection(statusDepContactIds));
        CustomerApiController.getCustomerStatics(
                this,
                condition,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(CrmStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        hideLoading(3);
                    }

                    @Override
                    public void onResult(Object... data) {
                        List<CustomerStatusModel> customerStatusModels = (List<CustomerStatusModel>) data[0];
                        updateCustomerStatusChart(customerStatusModels);
                        hideLoading(3);
                    }
                }
        );
    }

    /**
     * Carries no extras, because every filter the screen needs is restored from SharedPreferences
     * in loadPreferences.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmStatisticsActivity.class);
    }

    /**
     * Reads from a preferences file whose name includes the current user ID, so each account on
     * the device keeps its own filters. Missing timestamps default to now and missing result or
     * scope types default to 1.
     */
    private void loadPreferences() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);

        //Restore cc and record selected timestamp
        contractTimeType = prefs.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));
        contractPlanTimeType = prefs.getInt("contract_plan_year", Calendar.getInstance().get(Calendar.YEAR));

        ccSelectedTime = prefs.getLong("cc_selected_time", System.currentTimeMillis());
        recordSelectedTime = prefs.getLong("record_selected_time", System.currentTimeMillis());
        long contractSelectedTime = prefs.getLong("contract_amount_selected_time", System.currentTimeMillis());
        long contractPlanTime = prefs.getLong("contract_plan_selected_time", System.currentTimeMillis());

        // Each time type becomes the year of its stored timestamp, so a first launch with nothing
        // stored yields the current year for all four charts.
        ccTimeType = TimeUtils.getYear(ccSelectedTime);
        recordTimeType = TimeUtils.getYear(recordSelectedTime);
        contractTimeType = TimeUtils.getYear(contractSelectedTime);
        contractPlanTimeType = TimeUtils.getYear(contractPlanTime);

        //Restore cc and record result type
        ccResultType = prefs.getInt("cc_result_type", 1);
        recordResultType = prefs.getInt("record_result_type", 1);
        contractResultType = prefs.getInt("contract_result_type", 1);
        contractScopeType = prefs.getInt("contract_scope_type", 1);
        contractPlanResultType = prefs.getInt("contract_plan_result_type", 1);
        contractPlanScopeType = prefs.getInt("contract_plan_scope_type", 1);

        //Restore cc and record dep selected ids
        ccDepContactIds.addAll(
                readDepContactIds(prefs, IS_FIRST_CC, "ccDepContacts")
        );
        commentDepContactIds.addAll(
                readDepContactIds(prefs, IS_FIRST_RECORD, "commentDepContacts")
        );
        statusDepContactIds.addAll(
                readDepContactIds(prefs, IS_FIRST_STATUS, "csDepContacts")
        );
        contractDepContactIds.addAll(
                readDepContactIds(prefs, IS_FIRST_CONTRACT, "contractDepContacts")
        );
        contractPlanDepContactIds.addAll(
                readDepContactIds(prefs, IS_FIRST_CONTRACT_PLAN, "contractPlanDepContacts")
        );
    }

    /**
     * On first use (the flag is absent and reads as true) the list is seeded with the current
     * user's ID. The flag is set to false and the joined string saved, while the local string is
     * used directly so the result does not wait for apply to finish writing. The string is then
     * split on '、' and converted with Contact.toLongIds, so "12、34" gives [12, 34] and an empty
     * string gives an empty list.
     */
    private ArrayList<Long> readDepContactIds(SharedPreferences prefs, String isFirstTimeKey, String valKey) {
        boolean isFirstTime = prefs.getBoolean(isFirstTimeKey, true);
        String depContactIds = prefs.getString(valKey, "");
        if (isFirstTime) {
            //Init du first time, add current user id to prefs
            ArrayList<Long> defUserIds = new ArrayList<>();
            defUserIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            depContactIds = joinIds(defUserIds);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(isFirstTimeKey, false).putString(valKey, depContactIds).apply();
        }
        ArrayList<Long> newIds = new ArrayList<>();
        if (!TextUtils.isEmpty(depContactIds)) {
            String[] idsAry = depContactIds.split("、");
            List<String> ids = Arrays.asList(idsAry);
            // Splitting a string made only of separators, such as "、", yields an empty array, and
            // this check skips the conversion in that case.
            if (!ids.isEmpty()) {
                newIds.addAll(Contact.toLongIds(ids));
            }
        }
        return newIds;
    }

    /**
     * Shared styling for both bar chart kinds: left and right axes, legend and all touch handling
     * are off. The left-axis minimum is 0 so bars start at zero, and the 1000 ms Y animation
     * applies to the first data shown. Horizontal charts hide the x-axis entirely, while vertical
     * charts keep a faint bottom axis line without labels or grid lines.
     */
    private void styleBarChart(BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.setNoDataText("");
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.animateY(1000);

        XAxis xAxis = chart.getXAxis();
        chart.getAxisLeft().setEnabled(false);
        if (chart instanceof HorizontalBarChart) {
            xAxis.setEnabled(false);
            chart.getAxisLeft().setAxisMinValue(0.0f);
        } else {
            xAxis.setEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(false);
            xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
            chart.getAxisLeft().setAxisMinValue(0.0f);
        }
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
    }

    /**
     * Strips the line charts down to their series: no axis labels, no grid lines, a left-axis
     * minimum of 0, a faint bottom axis line, a transparent grid background and no touch, drag,
     * scale or highlight. It needs the chart views bound, so onCreate calls it after initView and
     * before any data arrives.
     */
    private void styleLineChart(CrmLineChart chart) {
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setAxisMinValue(0.0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));

        Legend chartLegend = chart.getLegend();
        chartLegend.setForm(Legend.LegendForm.CIRCLE);
        chartLegend.setTextSize(11f);
        chartLegend.setTextColor(Color.argb(100, 153, 153, 153));
        chartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.setNoDataText("");
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(false);
        chart.animateX(1000);
    }

    /**
     * Builds one stacked bar per model. The first segment is count1 and the second is count2 minus
     * count1, so the total height equals count2. For example, count1 30 and count2 100 give
     * segments [30, 70] in the dark and light colors. If count1 exceeds count2, the second segment
     * is negative.
     */
    private void updateContractAmountChart(List<ContractStatisticModel> models) {
        contractAmountModels.clear();
        contractAmountModels.addAll(models);
        // CREATE BAR DATA SET
        ArrayList<BarEntry> entries = new ArrayList<>();
        int len = contractAmountModels.size();
        for (int i = 0; i < len; i++) {
            ContractStatisticModel contractModel = contractAmountModels.get(i);
            float[] vals = new float[2];
            vals[0] = (float) contractModel.count1;
            vals[1] = (float) (contractModel.count2 - vals[0]);
            BarEntry entry = new BarEntry(i, vals);
            entries.add(entry);
        }
        BarDataSet set = new BarDataSet(entries, "");
        set.setDrawValues(false);
        set.setColors(new int[]{
                Color.parseColor("#72AFD9"),
                Color.parseColor("#E3EFF8")
        });

        contractAmountBarSets.clear();
        contractAmountBarSets.add(set);

        BarData data = new BarData(contractAmountBarSets);
        contractAmountChart.setData(data);
        contractAmountChart.invalidate();
    }

    /**
     * Same stacking as the amount chart, using count1 over a count2 total, but with its own color
     * pair, models list and data-set list.
     */
    private void updateContractPaidChart(List<ContractStatisticModel> models) {
        contractPaidModels.clear();
        contractPaidModels.addAll(models);
        // CREATE BAR DATA SET
        ArrayList<BarEntry> entries = new ArrayList<>();
        int len = contractPaidModels.size();
        for (int i = 0; i < len; i++) {
            ContractStatisticModel contractModel = contractPaidModels.get(i);
            float[] vals = new float[2];
            vals[0] = (float) contractModel.count1;
            vals[1] = (float) (contractModel.count2 - vals[0]);
            BarEntry entry = new BarEntry(i, vals);
            entries.add(entry);
        }
        BarDataSet set = new BarDataSet(entries, "");
        set.setDrawValues(false);
        set.setColors(new int[]{
                Color.parseColor("#FF855A"),
                Color.parseColor("#FFE7DE")
        });

        contractPaidBarSets.clear();
        contractPaidBarSets.add(set);
        BarData data = new BarData(contractPaidBarSets);
        contractPaidChart.setData(data);
        contractPaidChart.invalidate();
    }

    /**
     * Gives the first model the highest x index (for three models the indices are 2, 1, 0), so the
     * bar order is the reverse of the list order. Only bar heights come from count, and the status
     * names are not drawn on this chart.
     */
    private void updateCustomerStatusChart(List<CustomerStatusModel> models) {
        customerStatusModels.clear();
        customerStatusModels.addAll(models);
        // CREATE BAR DATA SET
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int len = customerStatusModels.size();
        for (int i = 0; i < len; i++) {
            CustomerStatusModel st = customerStatusModels.get(i);
            BarEntry entry = new BarEntry(len - 1 - i, st.count);
            yVals.add(entry);
        }
        BarDataSet set1 = new BarDataSet(yVals, "DataSet 1");
        set1.setDrawValues(false);
        set1.setColor(Color.parseColor("#81CF6e"));

        customerStatusBarSets.clear();
        customerStatusBarSets.add(set1);

        BarData data = new BarData(customerStatusBarSets);
        data.setValueTextSize(10f);
        customerStatusChart.setData(data);
        customerStatusChart.invalidate();
    }

    /**
     * Looks up the section title on a background thread with a fixed fallback, then applies it on
     * the UI thread through Bolts' UI executor. It binds every chart and loading view and styles
     * only the three bar charts. The loading drawables are cast to AnimationDrawable, so the
     * layout must give these image views frame animations, or the cast fails here.
     */
    private void initView() {
        setTitle("数据分析");
        customerStatusText = (TextView) findView(R.id.tv_customer_status);
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return SyncVersionManager.getInstance().getVersionOrDefault("customer_status_name", "客户状态");
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                if (customerStatusText != null) {
                    customerStatusName = task.getResult();
                    customerStatusText.setText(customerStatusName);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // All eight views share one listener that dispatches on the view ID. The listener field is
        // initialized with the instance, so it is already set when initView runs.
        findViewById(R.id.line_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.comment_chart_btn).setOnClickListener(clickListener);
        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);
        findView(R.id.ll_contract_amount).setOnClickListener(clickListener);
        findView(R.id.ll_contract_paid).setOnClickListener(clickListener);
        findView(R.id.ll_customer_amount).setOnClickListener(clickListener);
        findView(R.id.ll_customer_distribution).setOnClickListener(clickListener);

        ccLineChart = findViewById(R.id.cc_line_chart);
        commentLineChart = findViewById(R.id.comment_line_chart);
        customerStatusChart = findViewById(R.id.chart_customer_status);
        contractAmountChart = (BarChart) findView(R.id.chart_contract_amount);
        contractPaidChart = (BarChart) findView(R.id.chart_contract_paid);

        ccLoadingView = findViewById(R.id.iv_cc_loading);
        commentLoadingView = findViewById(R.id.iv_comment_loading);
        statusLoadingView = findViewById(R.id.iv_status_loading);
        funnelLoadingView = findViewById(R.id.iv_funnel_loading);
        contractAmountLoadingView = (ImageView) findView(R.id.iv_contract_amount_loading);
        contractPaidLoadingView = (ImageView) findView(R.id.iv_contract_paid_loading);

        ccLoadingAnim = (AnimationDrawable) ccLoadingView.getDrawable();
        commentLoadingAnim = (AnimationDrawable) commentLoadingView.getDrawable();
        statusLoadingAnim = (AnimationDrawable) statusLoadingView.getDrawable();
        funnelLoadingAnim = (AnimationDrawable) funnelLoadingView.getDrawable();
        contractAmountLoadingAnim = (AnimationDrawable) contractAmountLoadingView.getDrawable();
        contractPaidLoadingAnim = (AnimationDrawable) contractPaidLoadingView.getDrawable();

        styleBarChart(customerStatusChart);
        styleBarChart(contractAmountChart);
        styleBarChart(contractPaidChart);
    }

    /**
     * Maps types 1 to 6 to bits 0x01 to 0x20, shows the view and starts its animation. For
     * example, type 5 ORs in 0x10 and starts the contract-amount spinner, and any other type does
     * nothing.
     */
    private void showLoading(int type) {
        switch (type) {
            case 1:
                loadingFlags |= 0x01;
                ccLoadingView.setVisibility(View.VISIBLE);
                ccLoadingAnim.start();
                break;
            case 2:
                loadingFlags |= 0x02;
                commentLoadingView.setVisibility(View.VISIBLE);
                commentLoadingAnim.start();
                break;
            case 3:
                loadingFlags |= 0x04;
                statusLoadingView.setVisibility(View.VISIBLE);
                statusLoadingAnim.start();
                break;
            case 4:
                loadingFlags |= 0x08;
                funnelLoadingView.setVisibility(View.VISIBLE);
                funnelLoadingAnim.start();
                break;
            case 5:
                loadingFlags |= 0x10;
                contractAmountLoadingView.setVisibility(View.VISIBLE);
                contractAmountLoadingAnim.start();
                break;
            case 6:
                loadingFlags |= 0x20;
                contractPaidLoadingView.setVisibility(View.VISIBLE);
                contractPaidLoadingAnim.start();
                break;
        }
    }

    /**
     * Clears the matching bit with AND NOT and then stops and hides that spinner. For example,
     * flags 0x13 with type 5 become 0x13 & ~0x10 = 0x03, leaving the cc and comment bits set.
     */
    private void hideLoading(int type) {
        switch (type) {
            case 1:
                loadingFlags &= (~0x01);
                ccLoadingAnim.stop();
                ccLoadingView.setVisibility(View.GONE);
                break;
            case 2:
                loadingFlags &= (~0x02);
                commentLoadingAnim.stop();
                commentLoadingView.setVisibility(View.GONE);
                break;
            case 3:
                loadingFlags &= (~0x04);
                statusLoadingAnim.stop();
                statusLoadingView.setVisibility(View.GONE);
                break;
            case 4:
                loadingFlags &= (~0x08);
                funnelLoadingAnim.stop();
                funnelLoadingView.setVisibility(View.GONE);
                break;
            case 5:
                loadingFlags &= (~0x10);
                contractAmountLoadingAnim.stop();
                contractAmountLoadingView.setVisibility(View.GONE);
                break;
            case 6:
                loadingFlags &= (~0x20);
                contractPaidLoadingAnim.stop();
                contractPaidLoadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Order matters here: initView binds the charts and spinners that styleLineChart and
     * showLoading use, and loadPreferences sets the filter fields the requests read. Registering
     * first lets events from other screens reach this activity while the requests are still
     * running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_statistics);
        EventBus.getDefault().register(this);

        initToolbar();

        initView();

        loadPreferences();

        styleLineChart(ccLineChart);
        styleLineChart(commentLineChart);

        // The five requests run independently and may finish in any order, since each one touches
        // only its own bit, chart and fields.
        loadCcData();
        loadCommentData();
        loadCustomerStatusData();
        setupExtras();
        loadContractData();  //合同金额
        loadContractPlanData();  //合同计划回款金额
    }

    private void setupExtras() {

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to an
        // activity whose views are being torn down. It pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each chart link opens its detail screen only while that chart's loading bit is clear. The
     * customer amount and distribution links are not gated, and the back button finishes only if
     * the activity is not already finishing.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.nav_button_left) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (v.getId() == R.id.line_chart_btn) {
                if ((loadingFlags & 0x01) == 0) {
                    startActivity(CCStatisticsActivity.buildIntent(CrmStatisticsActivity.this));
                }
            } else if (v.getId() == R.id.comment_chart_btn) {
                if ((loadingFlags & 0x02) == 0) {
                    startActivity(CrmRecordStatisticsActivity.buildIntent(CrmStatisticsActivity.this));
                }
            } else if (v.getId() == R.id.ll_customer_status) {
                if ((loadingFlags & 0x04) == 0) {
                    // Passes the models and name from the last completed status load, which may be
                    // empty or null if that load failed or the name lookup has not finished.
                    startActivity(CrmCustomerStatusStatisticsActivity.getIntent(CrmStatisticsActivity.this, customerStatusModels, customerStatusName));
                }
            } else if (v.getId() == R.id.ll_opportunity) {
                if ((loadingFlags & 0x08) == 0) {
                    PelvaraAgent.trackEvent("M10273");
                    startActivity(FunnelStatisticsActivity.getIntent(CrmStatisticsActivity.this));
                }
            } else if (v.getId() == R.id.ll_contract_amount) {
                if ((loadingFlags & 0x10) == 0) { //合同金额
                    // The int argument selects the contract view: 1 for amount and 2 for paid, the
                    // same values OnContractStaticsChangedEvent carries back in its type field.
                    startActivity(CrmContractStatisticsActivity.buildIntent(CrmStatisticsActivity.this, 1));
                }
            } else if (v.getId() == R.id.ll_contract_paid) {  //合同回款金额
                if ((loadingFlags & 0x20) == 0) {
                    startActivity(CrmContractStatisticsActivity.buildIntent(CrmStatisticsActivity.this, 2));
                }
            } else if (v.getId() == R.id.ll_customer_amount) {
                startActivity(CustomerCountStatisticActivity.buildIntent(CrmStatisticsActivity.this));
            } else if (v.getId() == R.id.ll_customer_distribution) {
                PelvaraAgent.trackEvent("M10584");
                startActivity(CustomerDistributionActivity.getIntent(CrmStatisticsActivity.this));
            }
        }
    };

    /**
     * Redraws the cc chart from data pushed by another screen without a new request, and updates
     * the selected time and its year so they stay consistent. The result type and contact filter
     * fields are not changed by this event.
     */
    public void onEvent(OnCcCurveChangedEvent event) {
        ccSelectedTime = event.selectTime;
        ccTimeType = TimeUtils.getYear(ccSelectedTime);
        updateCcChart(event.customerCurves, event.contactCurves);
    }

    /**
     * Same as the cc handler but for the seven record series, which also refreshes the field
     * copies through updateCommentChart.
     */
    public void onEvent(OnRecordCurveChangedEvent event) {
        recordSelectedTime = event.selectTime;
        recordTimeType = TimeUtils.getYear(recordSelectedTime);
        updateCommentChart(event.normalItems,
                event.outdoorItems,
                event.reportItems,
                event.taskItems,
                event.scheduleItems,
                event.projectItems,
                event.approvalItems);
    }

    /**
     * Replaces customerStatusModels through updateCustomerStatusChart, so the next open of the
     * status detail screen receives these models.
     */
    public void onEvent(OnCustomerStatusStatisticsEvent event) {
        updateCustomerStatusChart(event.models);
    }

    /**
     * Type 1 refreshes the amount chart and type 2 the paid chart, matching the arguments given to
     * CrmContractStatisticsActivity.buildIntent, and any other type is ignored.
     */
    public void onEvent(OnContractStaticsChangedEvent event) {
        int type = event.type;
        if (type == 1) {
            updateContractAmountChart(event.list);
        } else if (type == 2) {
            updateContractPaidChart(event.list);
        }
    }
}
