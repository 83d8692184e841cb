/*
 * Shows one of three project statistics screens, chosen by comparing the launch title with three
 * string resources: per-member task counts as a horizontal stacked bar chart, per-board task
 * counts as a vertical stacked bar chart, or daily created and completed counts as a line chart.
 * The first data arrives as a JSON string in the launch intent and is parsed into taskModels or
 * processModels. Chart selection listeners index those same lists by the highlighted x value to
 * refresh four summary text views. In member and daily modes, a bottom dialog built once in
 * onCreate asks the server again with a sort order or a date range and rebinds the chart; daily
 * mode also needs the date picker for custom ranges.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.dialog.DatePickerDialog;
import com.pelvara.app.oa.projects.dialog.TaskBottomDialog;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectStatisticBarActivity extends BaseActivity {

    /**
     * Intent extra key for the screen title. onCreate also compares the title with string
     * resources to choose which of the three modes to build.
     */
    public static final String TITLE = "title";
    private TextView taskSortLabel;
    private TextView projectNameView;
    private TextView completeTaskCountView;
    private TextView taskAllCountView;
    private TextView createTaskCountView;
    private CrmBarChart barChart;
    private CrmHorizontalBarChart horizontalBarChart;
    private CrmLineChart lineChart;
    /**
     * Data-set list handed to ChartDataUtil.fillStatisticLineChart on every rebind of the line
     * chart, so the same list object is reused across reloads.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
    /**
     * Set to true only in the daily-process branch of onCreate, before showSortDialog runs. It
     * decides which items the dialog lists and whether a pick reloads member tasks or process
     * statistics.
     */
    private boolean dayProcessMode = false;
    /**
     * Read from the intent with a default of 0, and sent both in the request URL and as a query
     * parameter.
     */
    private long projectId;
    private View emptyView;
    /**
     * Filled by the member or board parser. Chart listeners and the horizontal x-axis formatter
     * read it by position, so entry index i must match chart x value i.
     */
    private List<ProjectStatisticModel> taskModels = new ArrayList<>();
    private TaskBottomDialog sortDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * Rebuilt by ProjectStatisticModel.setInitData on each bindProcessData. The line-chart
     * listener reads it by the highlighted x value.
     */
    List<ProjectStatisticModel> processModels = new ArrayList<>();


    /**
     * Replaces the chart's own legend, which setBoardBarChartStyle disables, with two views
     * appended to bottom_bar. The loop runs exactly twice, so the legend must hold at least two
     * colors and labels. Entry i pairs labels[i] with colors[1 - i]: entry 0 shows colors[1] and
     * entry 1 shows colors[0]. Each call appends more views and never clears the old ones.
     */
    private void addLegendItems(Legend legend) {
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        LinearLayout.LayoutParams params;
        LinearLayout container;
        LinearLayout.LayoutParams pointViewParams;
        CardView pointView;
        TextView label;
        for (int i = 0; i < 2; i++) {
            // Weight 1 on each entry makes the two entries share the bar's width equally.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;

            // 每条图例的布局
            container = new LinearLayout(this);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(params);

            // 每条图例的色块
            pointViewParams = new LinearLayout.LayoutParams(Utils.dp2px(8), Utils.dp2px(8));
            pointViewParams.setMargins(0, 0, Utils.dp2px(8), 0);

            pointView = new CardView(this);
            pointView.setRadius(12.5f);
            pointView.setCardElevation(0);
            pointView.setLayoutParams(pointViewParams);
            pointView.setCardBackgroundColor(colors[1 - i]);

            container.addView(pointView);

            label = new TextView(this);
            // The trailing space is kept in the label text.
            label.setText(labels[i] + " ");
            container.addView(label);

            ((LinearLayout) findViewById(R.id.bottom_bar)).addView(container);

        }
    }

    /**
     * Reloads member task counts with sort 1, 2 or 3, which are the states of the non-daily dialog
     * items. On a null response nothing changes and the chart keeps its old data.
     */
    private void loadMemberTasks(int sort) {

        Map<String, String> params = new HashMap<>();
        params.put("projectId", projectId + "");
        params.put("sort", sort + "");

        PelvaraRestClient.getResult(this, ProjectNetHelper.memberTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String url, JSONObject response, JSONArray array, String errorMsg) {
                if (response != null) {

                    // Parses the memberTasks string into the shared taskModels list, so the
                    // listeners and the axis formatter see the new order.
                    ProjectStatisticModel.parsingMemberTaskData(taskModels, JSONUtils.getString(response, "memberTasks"));

                    BarData barData = ChartDataUtil.createStackedBarData(taskModels, "");

                    if (barData != null) {
                        barData.setHighlightEnabled(true);
                    }
                    // Clears the old highlight before swapping data, so a bar index from the
                    // previous order is not left selected against the new entries.
                    horizontalBarChart.highlightValue(null);
                    horizontalBarChart.setData(barData);
                }
            }
        });
    }

    /**
     * Builds the dialog but does not show it; the taskSortLabel click shows it. Member mode offers
     * states 1 to 3 as sort keys. Daily mode offers day counts 1, 7, 30 and 90, plus -1 for a
     * custom range. It must run in onCreate before any label click, because the click handlers
     * call sortDialog.show() with no null check.
     */
    private void showSortDialog() {
        final List<BottomDialogModel> models = new ArrayList<>();
        if (!dayProcessMode) {
            models.add(BottomDialogModel.newInstance(0, "按任务总量排序", 1));
            models.add(BottomDialogModel.newInstance(0, "按待办量排序", 2));
            models.add(BottomDialogModel.newInstance(0, "按完成量排序", 3));
        } else {
            models.add(BottomDialogModel.newInstance(0, "昨天", 1));
            models.add(BottomDialogModel.newInstance(0, "最近7天", 7));
            models.add(BottomDialogModel.newInstance(0, "最近30天", 30));
            models.add(BottomDialogModel.newInstance(0, "最近90天", 90));
            models.add(BottomDialogModel.newInstance(0, "自定义时间", -1));

        }
        sortDialog = new TaskBottomDialog(ProjectStatisticBarActivity.this, new TaskBottomDialog.OnPopItemClickListener() {

            @Override
            public void onItemClick(BottomDialogModel model) {
                // The label shows the picked item's title. For the custom item the date picker
                // later replaces it with the chosen range.
                taskSortLabel.setText(model.title);
                if (!dayProcessMode) {
                    loadMemberTasks(model.state);
                } else {
                    // State -1 opens the date picker created by initDatePicker, which onCreate
                    // calls right after this method. For a preset, begin and end are sent as 0 and
                    // the day count goes in areaType. Example: "最近7天" sends areaType 7, begin 0,
                    // end 0.
                    if (model.state == -1) {
                        datePickerDialog.show();
                    } else {
                        loadProcessStatistic(model.state, 0, 0);
                    }
                }
            }
        });
        sortDialog.setItems(models);
        sortDialog.setGravity(Gravity.CENTER);
        sortDialog.setWindowAnimation(0);
        sortDialog.setShowTitle(false);
        // Preselects the first sort (state 1) or 30 days. The 30 matches the "最近30天" label set in
        // onCreate.
        sortDialog.setSelectedState(!dayProcessMode ? 1 : 30);
        Display display = getWindowManager().getDefaultDisplay();
        // 5/6 of the display width; for example a 1080 px wide display gives a 900 px dialog.
        sortDialog.setWidth(display.getWidth() * 5 / 6);
        sortDialog.setHeight(Utils.dp2px(!dayProcessMode ? 150 : 250));
    }

    //启动统计信息
    public static void actionStart(Context context, String title, String data, long projectId) {
        Intent intent = new Intent(context, ProjectStatisticBarActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data", data);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    /**
     * Creates the custom-range picker. Its callback expects content as a start and an end date
     * joined by "-". It splits on "-", parses the first two pieces with StringUtils.parseDate, and
     * reloads with areaType -1. If there are fewer than two pieces, nothing loads. If parsing
     * fails, the exception is logged and nothing loads.
     */
    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged(String content) {
                // Empty content keeps the previous label, and no reload is attempted with it.
                if (!"".equals(content)) {
                    taskSortLabel.setText(content);
                }
                String[] times = content.split("-");
                // Empty content splits into a single empty piece, so it stops here.
                if (times.length < 2) {
                    return;
                }
                try {
                    loadProcessStatistic(-1, StringUtils.parseDate(times[0]), StringUtils.parseDate(times[1]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, true);
        datePickerDialog.setDialogWidth(getWindowManager().getDefaultDisplay().getWidth() * 7 / 8);
    }


    /**
     * 显示看板汇总信息
     */
    private void showBoardSummary(int highlightIndex) {
        if (taskModels.size() > 0) {
            updateSummary(taskModels.get(highlightIndex).todo + "", taskModels.get(highlightIndex).done + "", taskModels.get(highlightIndex).total + "", taskModels.get(highlightIndex).taskBoardName);
        }
    }

    /**
     * areaType is a day count, or -1 with parsed begin and end times for a custom range; preset
     * ranges send begin and end as 0. The processStatistic object in the response goes through the
     * same bindProcessData path as the launch data.
     */
    private void loadProcessStatistic(int areaType, long begin, long end) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", projectId + "");
        params.put("areaType", areaType + "");
        params.put("begin", String.valueOf(begin));
        params.put("end", String.valueOf(end));

        PelvaraRestClient.getResult(this, ProjectNetHelper.processTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String url, JSONObject response, JSONArray array, String errorMsg) {
                if (response != null) {
                    JSONObject processData = JSONUtils.getJSONObject(response, "processStatistic");
                    bindProcessData(processData);
                }
            }
        });
    }

    /**
     * Parses taskProcessStat into a fresh list and shows the empty view when it has no entries.
     * setInitData then builds processModels from the response's begin and end and that list, and
     * the line chart is refilled from processModels.
     */
    private void bindProcessData(JSONObject data) {
        ArrayList<ProjectStatisticModel> thisProcessModels = new ArrayList<>();
        ProjectStatisticModel.parsingProcessData(thisProcessModels, JSONUtils.getString(data, "taskProcessStat"));
        long begin = JSONUtils.getLong(data, "begin");
        long end = JSONUtils.getLong(data, "end");
        emptyView.setVisibility(CollectionUtils.isEmpty(thisProcessModels) ? View.VISIBLE : View.GONE);
        taskSortLabel.setVisibility(CollectionUtils.isEmpty(thisProcessModels) ? View.GONE : View.VISIBLE);
        ProjectStatisticModel.setInitData(begin, end, thisProcessModels, processModels);
        ChartDataUtil.fillStatisticLineChart(this, lineChart, lineDataSets, processModels);
    }

    private void updateSummary(String createdTasks, String completedTasks, String allTasks, String projectName) {
        createTaskCountView.setText(createdTasks);
        completeTaskCountView.setText(completedTasks);
        taskAllCountView.setText(allTasks);
        projectNameView.setText(projectName);
    }


    /**
     * The title must equal one of the three statistic string resources; any other title leaves
     * every chart and the sort label in their layout state. Each branch first calls setEmptyView
     * so the empty view is ready if there is no data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_bar_layout);
        initToolbar();
        String title = getIntent().getStringExtra("title");
        String data = getIntent().getStringExtra("data");
        projectId = getIntent().getLongExtra("projectId", 0);
        setTitle(title);
        TopIndicatorDivider indicator = findViewById(R.id.month_indicator);
        indicator.drawArrowFromCenter(true);

        TextView createTaskLabel = findViewById(R.id.createTask);
        createTaskCountView = findViewById(R.id.createTaskCount);
        TextView completeTaskLabel = findViewById(R.id.completeTask);
        completeTaskCountView = findViewById(R.id.completeTaskCount);
        createTaskCountView = findViewById(R.id.createTaskCount);
        taskAllCountView = findViewById(R.id.taskAllCount);
        projectNameView = findViewById(R.id.projectName);
        taskSortLabel = findViewById(R.id.taskSort);
        emptyView = findViewById(R.id.empty_view);
        // Member mode: horizontal bar chart with a sort dialog.
        if (getString(R.string.project_statistic_member).equals(title)) {
            findViewById(R.id.taskAllLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);

            setEmptyView();
            taskSortLabel.setVisibility(View.VISIBLE);
            taskSortLabel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Relies on showSortDialog having run at the end of this branch.
                    sortDialog.show();
                }
            });
            createTaskLabel.setText("进行中");
            completeTaskLabel.setText("已完成");
            horizontalBarChart = findViewById(R.id.horizontalBarChart);
            setHorizontalBarChartStyle(horizontalBarChart);

            ProjectStatisticModel.parsingMemberTaskData(taskModels, data);
            BarData barData = ChartDataUtil.createStackedBarData(taskModels, "");
            // When the parser yields no bar data, the sort label is hidden along with showing the
            // empty view.
            if (barData != null) {
                horizontalBarChart.setData(barData);
                horizontalBarChart.setHighlightEnabled(true);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                taskSortLabel.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = horizontalBarChart.getLayoutParams();
            // The chart height grows by 35 dp for each member. For example, 6 members give 210 dp;
            // an empty list gives height 0.
            params.height = Utils.dp2px(35) * taskModels.size();
            horizontalBarChart.setLayoutParams(params);
            horizontalBarChart.setVisibility(View.VISIBLE);
            horizontalBarChart.drawRoundCorner(true);
            horizontalBarChart.setRoundCornerRadius(5.0f, 5.0f);
            // Starts the summary on the last model; the size check inside showBoardSummary covers
            // an empty list.
            showBoardSummary(taskModels.size() - 1);
            showSortDialog();
        } else if (getString(R.string.project_statistic_board).equals(title)) {
            //看板效率
            setEmptyView();

            // Board mode uses a different parser than member mode but fills the same taskModels
            // list.
            ProjectStatisticModel.parsingData(taskModels, data);

            barChart = findViewById(R.id.barChart);
            // The indicator is linked to the chart here and made visible below.
            barChart.setIndicator(indicator);

            indicator.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.VISIBLE);
            barChart.drawRoundCorner(true);
            barChart.setRoundCornerRadius(5.0f, 5.0f);
            BarData barData = ChartDataUtil.createStackedBarData(taskModels, "");

            if (barData != null) {
                barChart.setData(barData);
                // Styling runs only when data exists, because setBoardBarChartStyle ends by
                // highlighting entry 0.
                setBoardBarChartStyle(barChart);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (taskModels.size() > 0) {
                // Matches the x = 0 highlight that setBoardBarChartStyle applies.
                updateSummary(taskModels.get(0).todo + "", taskModels.get(0).done + "", taskModels.get(0).total + "", taskModels.get(0).taskBoardName);
            }
        } else if (getString(R.string.project_statistic_dayprocess).equals(title)) {
            //日历史
            setEmptyView();
            // Must be set before showSortDialog below, so the dialog lists date ranges and routes
            // picks to loadProcessStatistic.
            dayProcessMode = true;
            indicator.setOffset(Utils.dp2px(16));
            taskSortLabel.setVisibility(View.VISIBLE);
            // Matches the 30-day item that showSortDialog preselects.
            taskSortLabel.setText("最近30天");
            taskSortLabel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    sortDialog.show();
                }
            });
            createTaskLabel.setText("新建任务");
            completeTaskLabel.setText("完成任务");
            lineChart = findViewById(R.id.lineChart);
            lineChart.setVisibility(View.VISIBLE);
            lineChart.setIndicator(indicator);
            indicator.setVisibility(View.VISIBLE);
            ChartDataUtil.styleLineChart(this, lineChart, true);
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The highlighted x value is used as the index into processModels;
                    // out-of-range values are ignored.
                    int index = (int) h.getX();
                    if (index >= 0 && index < processModels.size()) {
                        updateSummary(processModels.get(index).created + "",
                                processModels.get(index).completed + "",
                                "",
                                DateUtils.formatDate(processModels.get(index).date, "yyyy年MM月dd日"));
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            // The launch data is the processStatistic object itself and goes through the same
            // binding as a network reload.
            JSONObject processData = JSONUtils.toJSONObject(data);
            bindProcessData(processData);
            showSortDialog();
            // Must run before the user can pick the custom item, which calls
            // datePickerDialog.show().
            initDatePicker();
            if (processModels.size() > 0) {
                updateSummary(processModels.get(0).created + "",
                        processModels.get(0).completed + "",
                        "",
                        DateUtils.formatDate(processModels.get(0).date, "yyyy年MM月dd日"));
            }
        }
    }

    /**
     * super.onDestroy() runs first. Only the chart of the current mode was looked up, so the other
     * fields stay null and are skipped. Any exception is logged, not thrown.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // only the chart of the current mode is created
            if (barChart != null) {
                barChart.destroyDrawingCache();
                barChart.clear();
            }

            if (horizontalBarChart != null) {
                horizontalBarChart.destroyDrawingCache();
                horizontalBarChart.clear();
            }

            if (lineChart != null) {
                lineChart.destroyDrawingCache();
                lineChart.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBoardBarChartStyle(CrmBarChart mBarChart) {
        // 左侧Y轴
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGridColor(Color.parseColor("#f8f8f8"));
        leftAxis.setXOffset(10);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        mBarChart.configureChartYAxisLabels(YAxis.AxisDependency.LEFT);
        leftAxis.setValueFormatter(new IntegerValueFormatter());

        //自定义X轴
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.task_home_bg_color));
        xAxis.setDrawLabels(false);
        xAxis.setYOffset(40);
        xAxis.setXOffset(40);

        Legend l = mBarChart.getLegend();
        l.setEnabled(false);
        addLegendItems(l);
        mBarChart.setMaxVisibleValueCount(60);

        mBarChart.setAutoScaleMinMaxEnabled(true);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(false);

        Description description = new Description();
        description.setText("");
        mBarChart.setDescription(description);
        mBarChart.setNoDataText("");
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.animateY(1000);

        mBarChart.setExtraBottomOffset(60f);
        mBarChart.getAxisLeft().setEnabled(true);
        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setHighlightEnabled(true);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int index = (int) h.getX();
                // h.getX() is cast to an int index into taskModels; out-of-range values are
                // ignored.
                if (index >= 0 && index < taskModels.size()) {
                    updateSummary(taskModels.get(index).todo + "",
                            taskModels.get(index).done + "",
                            "",
                            taskModels.get(index).taskBoardName);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        mBarChart.invalidate();
        // Selects x = 0 in data set 0 with stack index -1. The true flag calls the listener above,
        // so the summary shows the first board as soon as the chart appears.
        mBarChart.highlightValue(new Highlight(0f, 0, -1), true);
        mBarChart.animateY(1000);

    }


    /**
     * Shared empty-state setup: the no-content image and title, with the hint text hidden.
     */
    protected void setEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_no_content);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无数据");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    /**
     * Styles the member chart. Both value axes are disabled, and the x-axis shows member names
     * through a custom renderer and a formatter. A selection fills all four summary slots,
     * including total, unlike board mode.
     */
    public void setHorizontalBarChartStyle(CrmHorizontalBarChart mHorizontalBarChart) {
        mHorizontalBarChart.setDrawBarShadow(false);
        mHorizontalBarChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        mHorizontalBarChart.setDescription(description);
        mHorizontalBarChart.setMaxVisibleValueCount(60);
        mHorizontalBarChart.setPinchZoom(false);
        mHorizontalBarChart.setDrawGridBackground(false);

        XAxis xAxis = mHorizontalBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x坐标轴文字颜色
        xAxis.setTextColor(Color.parseColor("#999999"));
        //设置x坐标轴文字大小
        xAxis.setTextSize(12f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        mHorizontalBarChart.getAxisLeft().setAxisMinValue(0f);
        mHorizontalBarChart.getAxisLeft().setStartAtZero(true);
        mHorizontalBarChart.getAxisLeft().setEnabled(false);
        mHorizontalBarChart.getAxisRight().setEnabled(false);

        mHorizontalBarChart.getLegend().setEnabled(false);

        mHorizontalBarChart.setTouchEnabled(true);
        mHorizontalBarChart.setDragEnabled(true);
        mHorizontalBarChart.setScaleEnabled(false);
        mHorizontalBarChart.setPinchZoom(false);
        mHorizontalBarChart.setHighlightEnabled(true);
        mHorizontalBarChart.setExtraBottomOffset(20);
        mHorizontalBarChart.setExtraLeftOffset(0f);

        mHorizontalBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int index = (int) h.getX();
                if (index >= 0 && index < taskModels.size()) {
                    updateSummary(taskModels.get(index).todo + "",
                            taskModels.get(index).done + "",
                            taskModels.get(index).total + "",
                            taskModels.get(index).taskBoardName);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // The overrides return false for useDefaultLabels, true for every shouldDrawLabel index,
        // and pass each label through unchanged.
        mHorizontalBarChart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(mHorizontalBarChart.getViewPortHandler(), mHorizontalBarChart.getXAxis(),
                mHorizontalBarChart.getTransformer(YAxis.AxisDependency.LEFT), mHorizontalBarChart) {

            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean shouldDrawLabel(int valueIndex) {
                return true;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });

        // Maps the float axis value to a member name by truncating it to an int index, and returns
        // an empty string outside taskModels. Names longer than four characters are cut to their
        // first four plus "...", so "abcdef" becomes "abcd...".
        mHorizontalBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                int size = taskModels.size();
                if (index >= 0 && index < size) {
                    ProjectStatisticModel model = taskModels.get(index);
                    if (model.taskBoardName.length() <= 4) {
                        return model.taskBoardName;
                    } else {
                        return model.taskBoardName.substring(0, 4) + "...";
                    }
                }
                return "";
            }
        });
        mHorizontalBarChart.animateY(1000);
    }

}
