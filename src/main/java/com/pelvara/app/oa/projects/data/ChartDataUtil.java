/*
 * Builds MPAndroidChart data objects from project task statistics, budgets and staff expenses, and
 * gives bar, line, pie, sparkline and combined charts a fixed look. Each builder turns a list
 * position into the x index of its entry. Most builders return null when there is nothing to draw,
 * and they leave the chart untouched. The style methods only configure a chart and its axes.
 * fillStatisticLineChart both builds data and sets it on a chart. styleBarChart must run after
 * data is set if highlighting is to be turned off on that data.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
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
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartDataUtil {

    /**
     * Add a line data set styled with the specified parameters.
     */
    public static void addLineDataSet(List<ILineDataSet> dataSets, List<Entry> entries,
                                      String label, int color) {
        // The set is appended to the caller's list, so calls on one list keep call order. In
        // createStatisticLineData that puts created at index 0 and completed at index 1. The line
        // is 2 px wide, plotted on the left axis, with no circles or value labels.
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setColor(color);
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSets.add(dataSet);
    }

    /**
     * Creates a pie data object with the specified parameters.
     */
    public static PieData createPieData(int[] entries, int[] colors) {
        // NOTE: The order of the entries when being added to the entries
        // array determines their position around the center of the chart.
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        // The sum decides whether there is a chart to draw at all: entries {0, 0, 0} give null
        // instead of a ring with no slices.
        int sum = 0;
        for (int e = 0; e < entries.length; e++) {
            // Each slice is labelled with its index as text, so the third entry is labelled "2";
            // colors are applied by the same position.
            pieEntries.add(new PieEntry((float) entries[e], "" + e));
            sum += entries[e];
        }
        if (sum == 0) {
            return null;
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Values are hidden here, and stylePieChart also turns off slice text, so slices carry no
        // numbers on screen.
        data.setDrawValues(false);
        return data;
    }

    /**
     * 任务统计 线型图
     */
    public static void fillStatisticLineChart(Context context, CrmLineChart chart, ArrayList<ILineDataSet> dataSets, final List<ProjectStatisticModel> models) {

        // The caller's list is cleared and then reused as the backing list of the new LineData, so
        // repeated calls replace both lines instead of stacking more.
        dataSets.clear();
        ArrayList<Entry> iValuesA = new ArrayList<Entry>();
        ArrayList<Entry> iValuesB = new ArrayList<Entry>();
        // The x value is the list index, which the axis formatter below maps back to a model's
        // date.
        for (int i = 0; i < models.size(); i++) {
            float valueA = models.get(i).created;
            float valueB = models.get(i).completed;
            iValuesA.add(new Entry(i, valueA));
            iValuesB.add(new Entry(i, valueB));
        }

        IAxisValueFormatter iFormat = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are truncated to an index. Only indexes inside the list get a date
                // label; any other tick gets an empty string.
                int i = (int) value;
                int size = models.size();
                if (i >= 0 && i < size) {
                    if (size > 7) {
                        // With more than 7 points only the ends are labelled: for 10 models,
                        // --size makes 9, so only indexes 0 and 9 show a date.
                        if (i == 0 || i == --size) {
                            return DateUtils.format(models.get(i).date, "MM/dd");
                        }
                    } else if (size == 7) {
                        // With exactly 7 points the ends are left blank, so indexes 1 to 5 show
                        // dates and 0 and 6 do not.
                        if (i != 0 && i != --size) {
                            return DateUtils.format(models.get(i).date, "MM/dd");
                        }
                    } else {
                        // With fewer than 7 points every index gets a "MM/dd" label.
                        return DateUtils.format(models.get(i).date, "MM/dd");
                    }
                }
                return "";
            }

        };
        chart.getXAxis().setValueFormatter(iFormat);


        // Line width and circle size are given in dp and converted to pixels for the current
        // screen.
        int lineWidth = Utils.dp2px(6);
        int greenColor = context.getResources().getColor(R.color.project_statistic_green);
        int grayColor = context.getResources().getColor(R.color.project_statistic_gray);
        int circleSize = Utils.dp2px(14);

        // create a dataset and give it a type
        LineDataSet lineDataSetGreen = new LineDataSet(iValuesB, "完成任务");
        LineDataSet lineDataSetGray = new LineDataSet(iValuesA, "新建任务");

        lineDataSetGreen.setColor(greenColor);
        lineDataSetGreen.setCircleColor(greenColor);
        lineDataSetGray.setColor(grayColor);
        lineDataSetGray.setCircleColor(grayColor);

        lineDataSetGray.setLineWidth(lineWidth);
        lineDataSetGray.setHighLightColor(Color.BLACK);
        lineDataSetGray.setCircleSize(circleSize);
        lineDataSetGray.setDrawCircles(false);
        lineDataSetGray.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSetGray.setDrawValues(false);
        lineDataSetGray.setDrawHorizontalHighlightIndicator(false);

        lineDataSetGreen.setLineWidth(lineWidth);
        lineDataSetGreen.setHighLightColor(Color.WHITE);
        lineDataSetGreen.setCircleSize(circleSize);
        lineDataSetGreen.setDrawCircles(false);
        lineDataSetGreen.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSetGreen.setDrawValues(false);
        lineDataSetGreen.setDrawHorizontalHighlightIndicator(false);

        // Gray is added before green, so index 0 is created and index 1 is completed, the same
        // order that createStatisticLineData uses.
        dataSets.add(lineDataSetGray);
        dataSets.add(lineDataSetGreen);
        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // Data is set before invalidate and animateX, so the new lines are redrawn and their x
        // animation replays.
        chart.setData(data);

        chart.invalidate();
        chart.animateX(1000);
    }

    /**
     * Creates a pie data object with the specified parameters.
     */
    public static PieData createLabeledPieData(int[] entries, int[] colors, String[] labels) {
        // NOTE: The order of the entries when being added to the entries
        // array determines their position around the center of the chart.
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        for (int e = 0; e < entries.length; e++) {
            pieEntries.add(new PieEntry((float) entries[e], labels[e]));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        return data;
    }

    public static LineData createStatisticLineData(List<ProjectStatisticModel> models) {
        // Null comes back whenever CollectionUtils.isEmpty reports the list as empty, so callers
        // must handle a null result.
        if (CollectionUtils.isEmpty(models)) {
            return null;
        }
        ArrayList<Entry> iValuesA = new ArrayList<Entry>();
        ArrayList<Entry> iValuesB = new ArrayList<Entry>();
        float value;
        for (int i = 0; i < models.size(); i++) {
            // One variable is reused for both series: created goes to series A and completed goes
            // to series B, both at x = i.
            value = models.get(i).created;
            iValuesA.add(new Entry(i, value));
            value = models.get(i).completed;
            iValuesB.add(new Entry(i, value));
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        addLineDataSet(dataSets, iValuesA, "", Color.parseColor("#EBEBEB"));
        addLineDataSet(dataSets, iValuesB, "", Color.parseColor("#1AB394"));
        LineData data = new LineData(dataSets);
        // The formatter truncates instead of rounding, so 3.9 is shown as "3". Values are hidden
        // below, so it only takes effect if a caller turns values back on.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });
        data.setDrawValues(false);
        return data;
    }

    /**
     * Makes the bar chart display-only, with no axes, legend, touch, drag or scaling, and bars
     * that start from zero.
     */
    public static void styleBarChart(BarChart chart) {
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        applyChartTextPaint(chart);
        chart.setNoDataText("暂无数据");
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setMaxVisibleValueCount(50);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        // getData() is null until data has been set. Calling this method before setData therefore
        // skips turning off highlighting for the data.
        if (chart.getData() != null) {
            chart.getData().setHighlightEnabled(false);
        }
        //取消监听器
        chart.setOnChartValueSelectedListener(null);
        // The listener is removed before the animation starts, so taps on the bars produce no
        // selection callbacks.
        chart.animateY(1000);
    }

    public static void applyChartTextPaint(Chart chart) {
        // The index selects the paint the chart keeps under PAINT_INFO. That paint is fetched,
        // restyled and written back with setPaint, so the style lasts for this chart.
        final int PAINT_INFO = 7;
        Paint textPaint = chart.getPaint(PAINT_INFO);
        // The paint draws in light gray, centred, at 16dp converted to pixels through the chart
        // library's own Utils.
        textPaint.setColor(Color.parseColor("#f2f2f2"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(com.github.mikephil.charting.utils.Utils.convertDpToPixel(16f));
        chart.setPaint(textPaint, PAINT_INFO);
    }

    /**
     * An interactive line chart: touch, drag and highlight are on, while scaling and pinch zoom
     * are off.
     */
    public static void styleLineChart(Context context, CrmLineChart chart, boolean withLegend) {
        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        // Only the left axis draws grid lines, and they are very faint. The right axis is fully
        // hidden above.
        yAxis.setGridColor(Color.parseColor("#f8f8f8"));
        yAxis.setGridLineWidth(1f);
        yAxis.setStartAtZero(true);
        yAxis.setTextColor(Color.parseColor("#999999"));
        //显示整数坐标
        yAxis.setValueFormatter(new IntegerValueFormatter());

        XAxis xAxis = chart.getXAxis();
        // controlling bottom side
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Alpha 33 of 255 gives the axis line about 13% black.
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(12f);
        xAxis.setAvoidFirstLastClipping(true);

        Legend legend = chart.getLegend();
        // The legend is styled even when it is disabled, so turning it on later shows circles
        // below the chart's centre.
        legend.setEnabled(withLegend);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(12f);
        legend.setTextColor(context.getResources().getColor(R.color.task_home_txt_color_gray));
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setXEntrySpace(62f);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.setNoDataText("");
        chart.setDrawGridBackground(true);
        // Alpha 0x70 (112 of 255) makes the grid background about 44% opaque white.
        chart.setGridBackgroundColor(0x70FFFFFF);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);
        chart.animateX(1000);
    }

    /**
     * A static pie chart: no touch, no highlight, no rotation, no legend and no slice text.
     */
    public static void stylePieChart(CrmPieChart chart) {
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        applyChartTextPaint(chart);
        chart.setNoDataText("暂无数据");
        chart.setDrawSliceText(false);
        chart.setTouchEnabled(false);
        chart.setHighlightEnabled(false);

        chart.setDrawCenterText(false);

        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        // The hole and the translucent circle share a 45% radius, so the translucent ring
        // coincides with the edge of the hole.
        chart.setHoleRadius(45f);
        chart.setTransparentCircleColor(Color.WHITE);
        // The library measures angles clockwise from three o'clock, so 270 starts the first slice
        // at twelve o'clock.
        chart.setRotationAngle(270);
        chart.setTransparentCircleRadius(45f);

        chart.setRotationEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * A bare trend line: every axis line, label and grid line is hidden, and the chart takes no
     * touch input.
     */
    public static void styleSparklineChart(CrmLineChart chart) {
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        yAxis.setStartAtZero(true);
        // The minimum is pinned at zero, so small series are drawn from a fixed baseline instead
        // of from their own lowest value.
        yAxis.setAxisMinValue(0f);

        XAxis xAxis = chart.getXAxis();
        // controlling bottom side
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        applyChartTextPaint(chart);
        chart.setNoDataText("暂无数据");
        chart.setDrawGridBackground(true);
        // A color of 0 is fully transparent, so the grid background lets the view behind show
        // through.
        chart.setGridBackgroundColor(0);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(false);
        chart.animateX(1000);
    }

    /**
     * Creates a bar data object with the specified parameters.
     */
    public static BarData createStackedBarData(final List<ProjectStatisticModel> models, String label) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        // An empty list gives null, and the list itself must be non-null.
        if (models.size() == 0) {
            return null;
        }
        // The caller's list is reversed in place, so its order stays changed after return. The
        // formatter below captures the same list and sees it in that reversed order.
        Collections.reverse(models);
        for (int i = 0; i < models.size(); i++) {
            ProjectStatisticModel model = models.get(i);
            float[] values = new float[]{model.done, model.todo};
            entries.add(new BarEntry(i, values));

        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setStackLabels(new String[]{"进行中", "已完成"});
        dataSet.setDrawValues(false);
        dataSet.setColors(new int[]{Color.parseColor("#1AB394"), Color.parseColor("#d2f0ea")});
        dataSet.setHighLightColor(Color.parseColor("#aa1AB3aa"));
        dataSet.setHighlightEnabled(false);
        dataSets.add(dataSet);

        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The drawn value is truncated and used as an index into models, and the name of
                // that task board is returned. Values outside the list give an empty string.
                int i = (int) value;
                int size = models.size();
                if (i >= 0 && i < size) {
                    return models.get(i).taskBoardName;
                } else {
                    return "";
                }
            }
        });

        return new BarData(dataSets);
    }

    /**
     * Styles the budget-against-spending chart: no description, legend only when asked for,
     * bars from zero and no touch handling.
     */
    public static void setCombinedChartStyle(CombinedChart chart, boolean withLegend) {
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        applyChartTextPaint(chart);
        chart.setNoDataText("暂无数据");
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        chart.getLegend().setEnabled(withLegend);
        chart.setTouchEnabled(false);
    }

    /**
     * Two bars per expense type: the budget and, if withUsed, the amount used. Null for no types.
     */
    public static BarData showCombinedStatuses(List<ProjectExpenseModel.ProjectBudgetViewsBean> budgets, boolean withUsed, String label) {
        // A null or empty budget list gives null, so the caller has no bars to set.
        if (CollectionUtils.isEmpty(budgets)) {
            return null;
        }
        ArrayList<BarEntry> budgetEntries = new ArrayList<>();
        ArrayList<BarEntry> usedEntries = new ArrayList<>();
        for (int i = 0; i < budgets.size(); i++) {
            budgetEntries.add(new BarEntry(i, (float) StringUtils.toDouble(budgets.get(i).getMoney())));
            usedEntries.add(new BarEntry(i, (float) StringUtils.toDouble(budgets.get(i).getAmountUse())));
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet budgetSet = new BarDataSet(budgetEntries, label);
        budgetSet.setColor(Color.parseColor("#d2f0ea"));
        budgetSet.setDrawValues(false);
        dataSets.add(budgetSet);
        // Used amounts are always collected, but they only become a second, darker set when
        // withUsed is true. Both sets share one label.
        if (withUsed) {
            BarDataSet usedSet = new BarDataSet(usedEntries, label);
            usedSet.setColor(Color.parseColor("#1AB394"));
            usedSet.setDrawValues(false);
            dataSets.add(usedSet);
        }
        // Both sets use the same x indexes, so the library draws the bars at the same positions
        // unless the caller groups them.
        return new BarData(dataSets);
    }

    /**
     * The amount used per expense type as one line.
     */
    public static LineData generateLineData(List<ProjectExpenseModel.ProjectBudgetViewsBean> budgets, String label) {
        ArrayList<Entry> entries = new ArrayList<>();
        // Unlike the other builders, a null list is not turned into null: it yields a LineData
        // holding one empty set.
        if (budgets != null) {
            for (int i = 0; i < budgets.size(); i++) {
                entries.add(new Entry(i, (float) StringUtils.toDouble(budgets.get(i).getAmountUse())));
            }
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // The used amounts are drawn as a red line through addLineDataSet, on the left axis with
        // values hidden.
        addLineDataSet(dataSets, entries, label, Color.parseColor("#FF7979"));
        LineData data = new LineData(dataSets);
        data.setDrawValues(false);
        return data;
    }

    /**
     * One bar per member with the money the member has spent. Null for no members.
     */
    public static BarData getStaffExpenseBarData(List<ProjectExpenseStaffModel.UserExpenseBean> expenses, String label) {
        // No members means null, not an empty bar set.
        if (CollectionUtils.isEmpty(expenses)) {
            return null;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < expenses.size(); i++) {
            // Each member's money string is parsed to a double and narrowed to float, at x = i in
            // list order.
            entries.add(new BarEntry(i, (float) StringUtils.toDouble(expenses.get(i).getMoney())));
        }
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(Color.parseColor("#1AB394"));
        dataSet.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        return new BarData(dataSets);
    }
}
