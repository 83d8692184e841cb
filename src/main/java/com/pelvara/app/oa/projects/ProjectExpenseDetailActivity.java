/*
 * Shows a project's expense figures in a scrollable combined chart, with a detail panel that
 * describes one entry at a time. The screen has two modes, chosen by comparing the title with two
 * string resources. actionStart puts the two expense models in static fields and starts the
 * screen, and onCreate copies their lists into instance lists, styles the chart and fills it. In
 * the staff mode each member gets one bar and an x-axis name label. In the budget mode each
 * expense item gets a grouped pair of bars and a percentage line, and tapping a bar sends its
 * index to the detail panel, which first shows index 0.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectExpenseDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the title; the title read back from it also picks the chart mode.
     */
    public static final String TITLE = "title";
    /**
     * Used by the left-axis formatter for values shown in units of 10000, keeping at most one
     * decimal.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.#");
    /**
     * Filled once by loadData, so list index i is both the bar's x position and the index the tap
     * listener passes on.
     */
    private List<ProjectExpenseModel.ProjectBudgetViewsBean> budgetViews = new ArrayList<>();
    private List<ProjectExpenseStaffModel.UserExpenseBean> userExpenses = new ArrayList<>();

    @BindView(R.id.drop_down_btn)
    CrmCombinedChart combindChart;
    @BindView(R.id.mDepartNavi)
    ImageView emptyImage;
    @BindView(R.id.tv_customer_insight_stage3)
    TextView tvEmptyHint;
    @BindView(R.id.layout_customer_insight_stage3)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_task_record_count)
    RelativeLayout emptyView;
    @BindView(R.id.item_state)
    TextView contentTitle;
    @BindView(R.id.item_pay_type)
    TextView recordCount;
    @BindView(R.id.tv_reject_reason)
    TextView recordCountRatio;
    @BindView(R.id.custom_title)
    TextView tvTotal;
    @BindView(R.id.sliding_tabs)
    TextView tvTotalMoney;
    @BindView(R.id.layout_rank_background)
    RelativeLayout layout;
    @BindView(R.id.listview_deptname)
    TopIndicatorDivider mTopIndicator;

    /**
     * Index of the last tapped bar, written by the selection listener.
     */
    private int selectedIndex;
    private String title;
    private int[] barColors;
    private int[] groupColors;
    /**
     * Set by actionStart before the activity starts and read by loadData in onCreate; being
     * static, a later actionStart call replaces them for any instance created after it.
     */
    private static ProjectExpenseModel expenseModel;
    private static ProjectExpenseStaffModel expenseStaffModel;

    /**
     * The bundle must not be null; if a key is missing, that model stays null, its list stays
     * empty and the empty view is shown.
     */
    public static void actionStart(Context context, String title, Bundle bundle) {
        expenseModel = (ProjectExpenseModel) bundle.getSerializable("expenseModel");
        expenseStaffModel = (ProjectExpenseStaffModel) bundle.getSerializable("expenseStaffModel");
        Intent intent = new Intent(context, ProjectExpenseDetailActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_select_layout);
        ButterKnife.bind(this);
        initToolbar();
        barColors = new int[]{
                Color.parseColor("#55b8ff"),
                Color.parseColor("#48c2a9"),
                Color.parseColor("#ffa589"),
                Color.parseColor("#90a6b2"),
                Color.parseColor("#f8cc51")
        };
        // Index 0 colors the amount-used and staff bars and the budget-mode detail text, index 1
        // the budget bars, and index 2 the percentage line.
        groupColors = new int[]{
                Color.parseColor("#2DC4A9"),
                Color.parseColor("#96E1D4"),
                Color.parseColor("#F6CE6C"),
        };
        // Every later method branches on this title; a title matching neither resource leaves the
        // chart without data.
        title = getIntent().getStringExtra(TITLE);
        setTitle(title);
        mTopIndicator.drawArrowFromCenter(true);
        // loadData has to run before setBoardBarChartStyle, because the viewport scale and the
        // chart data both read the list sizes.
        loadData();
        setBoardBarChartStyle();
        combindChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                // Truncating the grouped bar positions gives the group index: with the positions
                // from getGroupStatuses, 0.325 and 0.675 both give 0.
                int x = (int) highlight.getX();
                if (!(e instanceof BarEntry)) {
                    return;
                }
                BarEntry barEntry = (BarEntry) e;
                selectedIndex = x;
                if (getString(R.string.project_members_search_toast).equals(title)) {
                    // Rounding separates the two bars of a group: the first bar at i + 0.325
                    // rounds to i, and the second at i + 0.675 rounds to i + 1. So x ==
                    // compareIndex only for the getAmountUse bar.
                    int compareIndex = Math.round(barEntry.getX());
                    showBudgetDetail(x, compareIndex);
                    setDetailTextColor(groupColors[0]);
                } else {
                    showStaffDetail(x);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * A null model or an empty list leaves the list empty, and each empty list later ends in the
     * empty view; it runs once per onCreate, so entries are not added twice.
     */
    private void loadData() {
        if (expenseModel != null && !CollectionUtils.isEmpty(expenseModel.getProjectBudgetViews())) {
            for (ProjectExpenseModel.ProjectBudgetViewsBean viewsBean : expenseModel.getProjectBudgetViews()) {
                budgetViews.add(viewsBean);
            }
        }
        if (expenseStaffModel != null && !CollectionUtils.isEmpty(expenseStaffModel.getUserExpense())) {
            for (ProjectExpenseStaffModel.UserExpenseBean userExpenseBean : expenseStaffModel.getUserExpense()) {
                userExpenses.add(userExpenseBean);
            }
        }

    }

    private void showStaffDetail(int x) {
        // An empty list or an out-of-range index leaves the panel unchanged; the percent text is
        // blank because the staff mode hides the ratio view.
        if (userExpenses.size() > 0 && x < userExpenses.size()) {
            showDetail(userExpenses.get(x).getMemberName(), userExpenses.get(x).getMoney(), "");
        }

    }

    private void showBudgetDetail(int x, int compareIndex) {
        // When x equals compareIndex it shows getAmountUse with the first suffix, otherwise
        // getMoney with the second. The ratio is the percentage times 100 with two decimals, so
        // 0.4567 gives "45.67%".
        String titleName = (x == compareIndex ? "-实际费用" : "-预算费用");
        DecimalFormat df = new DecimalFormat("######0.00");
        if (budgetViews.size() > 0 && x < budgetViews.size()) {
            showDetail(budgetViews.get(x).getExpenseName() + titleName,
                    x == compareIndex ? budgetViews.get(x).getAmountUse() : budgetViews.get(x).getMoney(),
                    "预算消耗比" + df.format(budgetViews.get(x).getPercentage() * 100.0) + "%"
            );
        }
    }

    /**
     * Ends by calling refreshChartData, so the title and both lists must already be set.
     */
    public void setBoardBarChartStyle() {
        combindChart.setScaleXEnabled(false);
        combindChart.setScaleYEnabled(false);
        combindChart.setMaxVisibleValueCount(60);
        combindChart.setDrawBarShadow(false);
        combindChart.setDrawValueAboveBar(true);
        Description description = new Description();
        description.setText("");
        combindChart.setDescription(description);
        combindChart.setNoDataText("");

        combindChart.setPinchZoom(true);
        combindChart.setDrawGridBackground(false);
        combindChart.animateY(1000);
        combindChart.setExtraBottomOffset(25f);
        combindChart.getAxisLeft().setEnabled(true);
        combindChart.getAxisRight().setEnabled(false);
        combindChart.setTouchEnabled(true);
        combindChart.setDragEnabled(true);
        combindChart.setScaleEnabled(false);
        Matrix m = new Matrix();
        // The record count for the viewport comes from the list that feeds the current mode.
        int totalRecordCnt = TextUtils.equals(getString(R.string.regularization_change_time), title) ?
                userExpenses.size() : budgetViews.size();
        // Scaling the matrix along x shows only part of the bars at a time; dragging, which is
        // enabled while scaling is not, brings the rest into view.
        float viewportScale = calcViewportScale(totalRecordCnt);
        m.postScale(viewportScale, 1f);
        combindChart.getViewPortHandler().refresh(m, combindChart, false);
        combindChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });
        combindChart.dispatchSetSelected(true);
        YAxis rightAxis = combindChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(6);
        rightAxis.setGridColor(Color.parseColor("#999999"));
        rightAxis.setSpaceBottom(0);
        YAxis leftAxis = combindChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setLabelCount(6);
        leftAxis.setGridColor(getResources().getColor(R.color.color_F4F6F8));
        leftAxis.setTextColor(getResources().getColor(R.color.color_E1E3E6));
        leftAxis.setSpaceBottom(0f);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Example: 25000 gives "2.5w" and 12345 gives "1.2w", while 9999.6 first rounds to
                // 10000 and so gives "1w"; values under 10000 print as whole numbers.
                value = Math.round(value);
                return (value >= 10000) ? decimalFormat.format(value / 10000) + "w" : (Math.round(value) + "");
            }
        });

        XAxis xAxis = combindChart.getXAxis();
        // The x axis, with its member-name labels, is shown only in the staff mode.
        xAxis.setEnabled(TextUtils.equals(getString(R.string.regularization_change_time), title));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-40f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(-0.25f);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResources().getColor(R.color.color_E1E3E6));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Returns null for positions outside the list and in the budget mode, so those
                // ticks get no label.
                int index = (int) value;
                return TextUtils.equals(getString(R.string.regularization_change_time), title)
                        && index >= 0 && index < userExpenses.size()
                        ? userExpenses.get(index).getMemberName() : null;
            }
        });

        combindChart.getLegend().setEnabled(false);

        refreshChartData();
    }

    // Horizontal zoom so that longer data sets can be scrolled through.
    private float calcViewportScale(int totalRecordCnt) {
        // Ten or fewer records give 1.25. From 11 to 100 the scale grows with the count, so 30
        // gives 30 / 10 × 1.2 = 3.6. More than 100 gives 1, showing everything at once.
        float viewportScale = 1f;
        if (totalRecordCnt <= 10) {
            viewportScale = 1.25f;
        } else if (totalRecordCnt <= 100) {
            viewportScale = totalRecordCnt / 10f * 1.2f;
        }
        return viewportScale;
    }

    private void refreshChartData() {
        CombinedData data = new CombinedData();
        XAxis xAxis = combindChart.getXAxis();
        if (getString(R.string.regularization_change_time).equals(title)) {
            // Fills the empty view's image and text here; only a null BarData makes that view
            // visible.
            showEmptyState();
            BarData barData = getCombinedStatuses();
            if (barData != null) {
                data.setData(barData);
                // Half a unit of padding on each side keeps the 0.5-wide bars centred on integer x
                // from being cut off: three members give a range of -0.5 to 2.5.
                xAxis.setAxisMinimum(-0.5f);
                xAxis.setAxisMaximum(data.getXMax() + 0.5f);
                combindChart.setData(data);
                combindChart.invalidate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Shows the first member at once; the size check in showStaffDetail handles an empty
            // list.
            showStaffDetail(0);
        } else if (getString(R.string.project_members_search_toast).equals(title)) {
            showEmptyState();
            combindChart.setVisibility(View.VISIBLE);
            combindChart.drawRoundCorner(false);
            BarData barData = getGroupStatuses();
            // lineData is non-null whenever barData is, because both return null on the same
            // empty-list check.
            LineData lineData = buildPercentageLine("");
            if (barData != null) {
                data.setData(barData);
                data.setData(lineData);
                xAxis.setAxisMinimum(-0.25f);
                xAxis.setAxisMaximum(data.getXMax() + 0.5f);
                combindChart.setData(data);
                LinearLayout ll = findViewById(R.id.reset_pwd_pic_note) ;
                ll.setVisibility(View.VISIBLE) ;
                combindChart.invalidate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Compare index 0 equals x, so the panel starts with the first item's getAmountUse
            // value.
            showBudgetDetail(0, 0);
        }
    }

    /**
     * Builds one bar per member, limited to the first 100 members, at integer x. It returns null
     * for no members, which refreshChartData turns into the empty view.
     */
    public BarData getCombinedStatuses() {
        int count = userExpenses.size();
        if (count == 0) {
            return null;
        }
        combindChart.getAxisRight().setEnabled(false);
        // Turns off the label centring set in setBoardBarChartStyle so that names sit under bars
        // at integer x; this works only because it runs after that setup.
        combindChart.getXAxis().setCenterAxisLabels(false);

        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        for (int i = 0; i < userExpenses.size(); i++) {
            if (i < 100) {
                ProjectExpenseStaffModel.UserExpenseBean bean = userExpenses.get(i);
                // An empty string counts as 0; text that is not a number makes Float.parseFloat
                // throw NumberFormatException, which nothing here catches.
                float val = TextUtils.isEmpty(bean.getMoney()) ? 0 : Float.parseFloat(bean.getMoney());
                values1.add(new BarEntry(i, val));
            }
        }

        BarDataSet barDataSet1 = new BarDataSet(values1, "");
        barDataSet1.setColor(groupColors[0]);
        barDataSet1.setDrawValues(false);
        barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet1.setHighlightEnabled(true);
        barDataSet1.setHighLightColor(getResources().getColor(R.color.color_E9F5FD));

        List<IBarDataSet> list = new ArrayList<>();
        // This set is the one that goes into the BarData, using the same entries and the colour of
        // groupColors[0], at bar width 0.5.
        BarDataSet barDataSet2 = new BarDataSet(values1, "");
        barDataSet2.setDrawValues(false);
        barDataSet2.setColors(new int[]{Color.parseColor("#2DC4A9")});
        barDataSet2.setHighlightEnabled(true);
        barDataSet2.setHighLightColor(getResources().getColor(R.color.color_E9F5FD));
        list.add(barDataSet2);
        BarData barData = new BarData(list);
        barData.setBarWidth(0.5f);

        return barData;
    }

    public BarData getGroupStatuses() {
        if (budgetViews.size() == 0) {
            return null;
        }
        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> values2 = new ArrayList<BarEntry>();
        // Entry i pairs getAmountUse (first set) with getMoney (second set), so both sets keep the
        // same order as budgetViews.
        for (int i = 0; i < budgetViews.size(); i++) {
            ProjectExpenseModel.ProjectBudgetViewsBean bean = budgetViews.get(i);
            float val1 = TextUtils.isEmpty(bean.getAmountUse()) ? 0 : Float.parseFloat(bean.getAmountUse());
            float val2 = TextUtils.isEmpty(bean.getMoney()) ? 0 : Float.parseFloat(bean.getMoney());
            values1.add(new BarEntry(i, val1));
            values2.add(new BarEntry(i, val2));
        }

        BarDataSet barDataSet1 = new BarDataSet(values1, "");
        barDataSet1.setColor(groupColors[0]);
        barDataSet1.setDrawValues(false);
        barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet1.setHighlightEnabled(true);
        barDataSet1.setHighLightColor(getResources().getColor(R.color.color_E9F5FD));

        BarDataSet barDataSet2 = new BarDataSet(values2, "");
        barDataSet2.setColors(new int[]{this.groupColors[1]});
        barDataSet2.setDrawValues(false);
        barDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet2.setHighlightEnabled(true);
        barDataSet2.setHighLightColor(getResources().getColor(R.color.color_E9F5FD));

        BarData barData = new BarData(barDataSet1, barDataSet2);
        barData.setBarWidth(0.3f);
        // With bar width 0.3, a 0.3 group gap and 0.05 bar gaps, each group takes one unit: 2 ×
        // (0.3 + 0.05) + 0.3 = 1. The first set's bar moves to i + 0.325 and the second's to i +
        // 0.675, which the tap listener relies on.
        barData.groupBars(0, 0.3f, 0.05f);
        return barData;
    }

    private LineData buildPercentageLine(final String titleName) {
        if (budgetViews.size() == 0) {
            return null;
        }
        LineData data = new LineData();

        ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < budgetViews.size(); i++) {
            // x = 0.5 + i puts each point midway through its one-unit group, and y is the raw
            // fraction, not times 100, plotted against the right axis.
            values.add(new Entry(0.5f + i, (float) budgetViews.get(i).getPercentage()));
        }

        LineDataSet set = new LineDataSet(values, titleName);
        set.setColor(groupColors[2]);
        set.setLineWidth(1f);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.addDataSet(set);
        return data;
    }

    /**
     * Only sets what the empty view shows; refreshChartData decides whether it is visible.
     */
    protected void showEmptyState() {
        emptyImage.setImageResource(R.drawable.empty_od_field);
        tvEmptyTitle.setText("暂无数据");
        tvEmptyHint.setVisibility(View.GONE);
    }

    private void showDetail(String name, String money, String percentText) {
        contentTitle.setText(name);
        if (getString(R.string.regularization_change_time).equals(title)) {
            setDetailTextColor(Color.parseColor("#2DC4A9"));
            recordCountRatio.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);
            tvTotalMoney.setVisibility(View.GONE);
        } else {
            tvTotal.setVisibility(View.GONE);
            tvTotalMoney.setVisibility(View.GONE);
            recordCountRatio.setVisibility(View.VISIBLE);
            recordCountRatio.setText(percentText);
        }
        // An empty string or the literal "null" becomes "0" before it reaches BigDecimal; any
        // other non-numeric text still makes BigDecimal throw NumberFormatException.
        money = (TextUtils.isEmpty(money) || "null".equals(money)) ? "0" : money;
        recordCount.setText(StringUtils.formatMoney(new BigDecimal(money), false));
    }

    private void setDetailTextColor(int color) {
        recordCount.setTextColor(color);
        recordCountRatio.setTextColor(color);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first and the chart is cleared after it; any exception from these
        // steps is printed, not rethrown.
        try {
            super.onDestroy();
            combindChart.destroyDrawingCache();
            combindChart.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
