/*
 * Shows a project's expenses as three charts: per-user expenses as bars, budget views as a
 * combined line and bar chart, and the amount used from each budget view as a pie. actionStart
 * parks the two models in static fields. onCreate styles the charts and fills them from those
 * fields, and onSaveInstanceState writes the fields into the saved state so a rebuilt activity can
 * read them back. Taps on the pie or on either section open a detail screen for the same data.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.CrmPieChart;

public class ProjectExpenseActivity extends BaseActivity {

    @BindView(R.id.et_periods)
    CrmBarChart crmBarChart;
    @BindView(R.id.material_layout)
    CrmCombinedChart ccActualVsBudget;
    @BindView(R.id.edittext_confirm_pwd)
    CrmPieChart costPieChart;
    @BindView(R.id.wrong_notice)
    RelativeLayout rlExpenseTotal;
    @BindView(R.id.layout_search_hint)
    RelativeLayout rlActualVsBudget;

    /**
     * Static so that actionStart can hand the model to the instance it starts; every instance of
     * this activity reads and writes the same value.
     */
    static ProjectExpenseModel expenseModel;

    static ProjectExpenseStaffModel expenseStaffModel;

    public static final String EXPENSE_MODEL = "expenseModel";

    public static final String EXPENSE_STAFF_MODEL = "expenseStaffModel";

    /**
     * Expects a bundle that holds both models under EXPENSE_MODEL and EXPENSE_STAFF_MODEL. They
     * are read into the statics before the activity starts, and the Intent itself carries no
     * extras.
     */
    public static void actionStart(Context context, Bundle bundle) {
        expenseModel = (ProjectExpenseModel) bundle.getSerializable(EXPENSE_MODEL);
        expenseStaffModel = (ProjectExpenseStaffModel) bundle.getSerializable(EXPENSE_STAFF_MODEL);

        context.startActivity(new Intent(context, ProjectExpenseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the statics are empty but saved state exists, as after the process is rebuilt, the
        // models are taken from what onSaveInstanceState stored; otherwise the static values are
        // kept.
        if (expenseModel == null && savedInstanceState != null) {
            expenseModel = (ProjectExpenseModel) savedInstanceState.getSerializable(EXPENSE_MODEL);
            expenseStaffModel = (ProjectExpenseStaffModel) savedInstanceState.getSerializable(EXPENSE_STAFF_MODEL);
        }
        setContentView(R.layout.activity_project_search);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("费用");
        // 1 各期间费用
        ChartDataUtil.styleBarChart(crmBarChart);
        // 2 预算执行情况
        ChartDataUtil.setCombinedChartStyle(ccActualVsBudget,true);
        // 3 费用总览
        ChartDataUtil.stylePieChart(costPieChart);
        // All three views share one listener, which tells them apart by view id.
        rlExpenseTotal.setOnClickListener(clickListener);
        rlActualVsBudget.setOnClickListener(clickListener);
        costPieChart.setOnClickListener(clickListener);
        setupPieChart();
        setupCharts();
    }

    private void setupPieChart() {
        int[] colors;
        // Five colours are passed for the pie slices; how they map onto more or fewer slices is
        // left to createPieData.
        colors = new int[]{getResources().getColor(R.color.color_6ECD84),
                getResources().getColor(R.color.schedule_label_color),
                getResources().getColor(R.color.color_DFAD98),
                getResources().getColor(R.color.schedule_item_label_color),
                getResources().getColor(R.color.schedule_default_color),
        };
        PieData data = ChartDataUtil.createPieData(getBudgetAmounts(), colors);
        // createPieData may return null, in which case the pie gets no data.
        if (data != null) {
            costPieChart.setData(data);
            costPieChart.invalidate();
        }
    }

    private void setupCharts() {
        // The bars and the line are both built from the budget views, but only a null bar result
        // hides this section, even if line data exists.
        BarData barData = ChartDataUtil.showCombinedStatuses(expenseModel.getProjectBudgetViews(), true, "");
        LineData lineData = ChartDataUtil.generateLineData(expenseModel.getProjectBudgetViews(), "");
        if (barData != null) {
            CombinedData combinedData = new CombinedData();
            // The line data and the bar data go into the same CombinedData and are kept side by
            // side, one per chart type.
            combinedData.setData(lineData);
            combinedData.setData(barData);
            ccActualVsBudget.setData(combinedData);
            ccActualVsBudget.invalidate();
        } else {
            // With no bar data, the container with id listview is hidden instead of showing an
            // empty chart.
            findViewById(R.id.listview).setVisibility(View.GONE);
        }
        BarData data = null;
        // The staff model may be absent, so the per-user bar section is hidden both when it is
        // null and when getStaffExpenseBarData returns null.
        if (expenseStaffModel == null) {
            data = null;
        } else {
            data = ChartDataUtil.getStaffExpenseBarData(expenseStaffModel.getUserExpense(), "");
        }
        if (data != null) {
            crmBarChart.setData(data);
            crmBarChart.invalidate();
        } else {
            findViewById(R.id.item_time).setVisibility(View.GONE);
        }
    }

    private int[] getBudgetAmounts() {
        // Builds one pie amount per budget view, in list order, from that view's amountUse text.
        int size = expenseModel.getProjectBudgetViews().size();
        int[] amounts = new int[size];
        for (int i = 0; i < size; i++) {
            // Null or empty text gives 0. Otherwise the text is parsed as a float and truncated
            // toward zero, so "1234.56" gives 1234 and "-0.9" gives 0. Non-numeric text throws
            // NumberFormatException.
            amounts[i] = TextUtils.isEmpty(expenseModel.getProjectBudgetViews().get(i).getAmountUse()) ?
                    0 : (int) Float.parseFloat(expenseModel.getProjectBudgetViews().get(i).getAmountUse());
        }
        return amounts;
    }

    private String[] getExpenseNames() {
        // Names come out in the same order as getBudgetAmounts, so index i of both arrays
        // describes the same budget view.
        int size = expenseModel.getProjectBudgetViews().size();
        String[] expenseNames = new String[size];
        for (int i = 0; i < size; i++) {
            expenseNames[i] = expenseModel.getProjectBudgetViews().get(i).getExpenseName();
        }
        return expenseNames;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the statics lets onCreate recover them when the activity is rebuilt and the
        // statics start out null.
        outState.putSerializable(EXPENSE_MODEL, expenseModel);
        outState.putSerializable(EXPENSE_STAFF_MODEL, expenseStaffModel);
    }

    @Override
    protected void onDestroy() {
        // Clears each chart's drawing cache and data before the activity is torn down; any
        // exception is printed rather than rethrown.
        try {
            crmBarChart.destroyDrawingCache();
            crmBarChart.clear();
            ccActualVsBudget.destroyDrawingCache();
            ccActualVsBudget.clear();
            costPieChart.destroyDrawingCache();
            costPieChart.clear();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Without an expense model there is nothing to pass on, so taps are ignored.
            if (expenseModel == null) {
                return;
            }

            // The bundle is built on every tap but used only by the two
            // ProjectExpenseDetailActivity branches; the pie branch passes arrays instead.
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXPENSE_MODEL, expenseModel);
            bundle.putSerializable(EXPENSE_STAFF_MODEL, expenseStaffModel);
            // The cases are layout ids: the pie chart, then the two RelativeLayout sections bound
            // to rlActualVsBudget and rlExpenseTotal, which open the same detail screen with
            // different titles.
            switch (v.getId()) {
                case R.id.edittext_confirm_pwd:// 费用总览
                    ProjectStatisticDetailActivity.actionStart(ProjectExpenseActivity.this,
                            getString(R.string.questionnaire_test),
                            getBudgetAmounts(),
                            getExpenseNames());
                    break;
                case R.id.layout_search_hint: // 预算执行情况
                    ProjectExpenseDetailActivity.actionStart(ProjectExpenseActivity.this,
                            getString(R.string.project_members_search_toast), bundle);
                    break;
                case R.id.wrong_notice: // 查看占比
                    ProjectExpenseDetailActivity.actionStart(ProjectExpenseActivity.this,
                            getString(R.string.regularization_change_time), bundle);
                    break;
                default:
                    break;
            }
        }
    };
}
