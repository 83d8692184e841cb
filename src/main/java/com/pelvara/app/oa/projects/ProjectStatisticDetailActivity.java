/*
 * Shows one project statistic as a rotatable pie chart with a header that names the selected
 * slice, its count and its share of the total. onCreate reads the title and counts from the
 * Intent. The title picks one of four built-in label and colour sets; if a "labels" extra is also
 * present, it picks a custom set whose colours come from a cycled palette. When a slice is
 * selected, by a tap or by a drag that ends, onValueSelected updates the header and starts a
 * stepped rotation through rotationHandler. That rotation brings the middle of the slice to the
 * top of the chart. selectedIndex, total and dataCounts are shared state that every path reads.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.CrmPieRadarCharTouchListener;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.utils.Utils;

public class ProjectStatisticDetailActivity extends BaseActivity implements OnChartValueSelectedListener {

    public static final String TITLE = "title";

    private String[] taskStatusLabels = new String[]{"进行中", "已完成"};

    private String[] expiryLabels = new String[]{"未逾期", "逾期任务"};

    private String[] priorityLabels = new String[]{"普通", "紧急", "非常紧急"};

    private String[] distributeLabels = new String[]{"已分配负责人", "未分配负责人"};

    private CrmPieChart pieChart;

    private TextView titleView, countView, ratioView;

    private String statisticTitle = "";
    private float total = 0;

    private int[] dataCounts = null;
    private int[] taskColors, expiryColors, priorityColors, distributeColors;//扇形内的颜色

    /**
     * Rotation state for the stepped animation: currentAngle is the angle drawn in the next frame,
     * startAngle is where the rotation began (it only sets the direction), and targetAngle is
     * where the rotation must stop.
     */
    private float currentAngle;
    private float startAngle;
    private float targetAngle;

    private int selectedIndex;


    /**
     * Fills the header for selectedIndex, using the branch that matches statisticTitle; a custom
     * statistic then overrides the label and colour. Some built-in slices (index 0 for task status
     * and priority, index 1 for distribution) show their numbers in the not_enadble colour instead
     * of the slice colour. The ratio is count/total*100, so counts {30, 70} with index 0 pass 30
     * to PercentFormatter. A zero total passes 0 rather than dividing, because onCreate still
     * calls this method when the chart is empty.
     */
    private void refreshSelection() {
        if (getString(R.string.project_statistic_taskcompldegree).equals(statisticTitle)) {
            titleView.setText(taskStatusLabels[selectedIndex]);
            countView.setTextColor(
                    selectedIndex == 0 ?
                            getResources().getColor(R.color.not_enadble) : taskColors[selectedIndex]);
            ratioView.setTextColor(selectedIndex == 0 ?
                    getResources().getColor(R.color.not_enadble) : taskColors[selectedIndex]);
        } else if (getString(R.string.project_statistic_expir).equals(statisticTitle)) {
            titleView.setText(expiryLabels[selectedIndex]);
            countView.setTextColor(expiryColors[selectedIndex]);
            ratioView.setTextColor(expiryColors[selectedIndex]);
        } else if (getString(R.string.project_statistic_priority).equals(statisticTitle)) {
            titleView.setText(priorityLabels[selectedIndex]);
            countView.setTextColor(
                    selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) :
                            priorityColors[selectedIndex]);
            ratioView.setTextColor(selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) :
                    priorityColors[selectedIndex]);
        } else if (getString(R.string.project_statistic_distrbut).equals(statisticTitle)) {
            titleView.setText(distributeLabels[selectedIndex]);
            countView.setTextColor(
                    selectedIndex == 1 ? getResources().getColor(R.color.not_enadble) : distributeColors[selectedIndex]);
            ratioView.setTextColor(selectedIndex == 1 ? getResources().getColor(R.color.not_enadble) :
                    distributeColors[selectedIndex]);
        }
        if (customLabels != null) {
            titleView.setText(customLabels[selectedIndex]);
            countView.setTextColor(customColors[selectedIndex]);
            ratioView.setTextColor(customColors[selectedIndex]);
        }
        countView.setText("" + dataCounts[selectedIndex]);
        ratioView.setText("占比" + new PercentFormatter().getFormattedValue(total == 0 ? 0f : dataCounts[selectedIndex] / total * 100f, null));
    }


    /**
     * Builds a legend row for each count inside bottom_bar: a small round coloured CardView and
     * the label text, each row weighted equally. It reads colours and labels from the chart legend
     * by the index of dataCounts, so the legend must hold at least as many entries as there are
     * counts; this is why it runs only after setData.
     */
    private void fillLegend(Legend legend) {
        int[] mColors = legend.getColors();
        String[] mLabels = legend.getLabels();
        for (int i = 0; i < dataCounts.length; i++) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(layoutParams);

            LayoutParams magin = new LayoutParams(Utils.dp2px(8), Utils.dp2px(8));
            magin.setMargins(0, 0, Utils.dp2px(8), 0);
            CardView cardView = new CardView(this);
            cardView.setRadius(12.5f);
            cardView.setCardElevation(0f);
            cardView.setLayoutParams(magin);
            cardView.setCardBackgroundColor(mColors[i]);
            linearLayout.addView(cardView);

            TextView textView = new TextView(this);
            textView.setText(mLabels[i] + " ");
            linearLayout.addView(textView);
            ((LinearLayout) findViewById(R.id.bottom_bar)).addView(linearLayout);
        }

    }

    /**
     * Drives the rotation animation: each message with what == 1 draws one frame, and
     * animateRotation posts the next one 20 ms later.
     */
    private Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                animateRotation();
            }
        }
    };

    /**
     * 滚动中
     */
    private void animateRotation() {
        // Steps 24 degrees per frame and snaps to the target once it is closer than one step, or
        // after more than a full turn as a guard. Example: start 0 and target 216 draw 0, 24, …,
        // 192, and the tenth frame sets 216 and resets currentAngle to 0.
        if (Math.abs(targetAngle - currentAngle) < 24 || (Math.abs(currentAngle) > 360)) {
            pieChart.setRotationAngle(targetAngle);
            currentAngle = 0;
            pieChart.invalidate();
        } else {
            pieChart.setRotationAngle(currentAngle);
            // The direction depends only on whether the target lies above or below the start
            // angle, not on the shorter way round.
            if (targetAngle > startAngle) {
                currentAngle += 24f;
            } else {
                currentAngle -= 24f;
            }
            pieChart.invalidate();
            rotationHandler.sendEmptyMessageDelayed(1, 20);
        }
    }

    /**
     * Sets up the hole, the rotation and the entry animation, and hides the built-in legend in
     * favour of the custom rows. It swaps in a touch listener that keeps selectedIndex pointed at
     * the slice under the top of the chart while the user drags. The initial highlight goes
     * through onValueSelected, so the first slice is centred at the top on start.
     */
    private void setupChart(PieChart chart) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(270f);
        chart.setDrawSliceText(false);
        chart.setHoleRadius(45f);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setTransparentCircleRadius(45f);
        // This overrides the 270 set above, so the chart starts at angle 0 and the highlight below
        // rotates it into place.
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        fillLegend(l);

        CrmPieRadarCharTouchListener listener = new CrmPieRadarCharTouchListener(pieChart);
        listener.setRotationListener(new CrmPieRadarCharTouchListener.OnRotationListener() {
            @Override
            public void onRotationChanged(float degrees) {
                // 270 degrees is the top of the chart in the library's
                // clockwise-from-three-o'clock angles. Refreshing only when the index changes
                // keeps the header from being redrawn on every drag event.
                int index = pieChart.getIndexForAngle(270);
                if (selectedIndex == index)
                    return;
                selectedIndex = index;
                refreshSelection();
            }

            @Override
            public void onRotationEnded() {
                // Highlighting with the listener enabled calls onValueSelected, which centres the
                // slice that stopped under the top.
                pieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            }
        });
        pieChart.resetChartTouchListener(listener);
        pieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Cancels any pending frame, so a new selection replaces a rotation that is still running
        // instead of running alongside it.
        rotationHandler.removeMessages(1);
        selectedIndex = (int) h.getX();
        refreshSelection();

        float[] absoluteAngles = pieChart.getAbsoluteAngles();
        float[] drawAngles = pieChart.getDrawAngles();
        startAngle = pieChart.getRotationAngle();
        currentAngle = startAngle;
        // Absolute angles are the cumulative end angles of the slices, so the middle of slice i
        // lies at absolute minus half its draw angle, and 270 minus that middle brings it to the
        // top. Example: counts {30, 70} give draw angles {108, 252} and absolute angles {108,
        // 360}; index 1 gives 270 - 360 + 126 = 36, and index 0 gives 216.
        targetAngle = 270f - absoluteAngles[selectedIndex] + drawAngles[selectedIndex] / 2f;
        targetAngle = com.github.mikephil.charting.utils.Utils.getNormalizedAngle(targetAngle);
        rotationHandler.sendEmptyMessageDelayed(1, 20);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Opens one of the four built-in statistics; the title must equal one of their string
     * resources for the chart to get data.
     */
    public static void actionStart(Context context, String title, int[] data) {
        Intent intent = new Intent(context, ProjectStatisticDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * A statistic outside the four built-in ones: each count comes with its own label, and the
     * slices take the custom palette in turn.
     */
    public static void actionStart(Context context, String title, int[] data, String[] labels) {
        Intent intent = new Intent(context, ProjectStatisticDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data", data);
        intent.putExtra("labels", labels);
        context.startActivity(intent);
    }

    /**
     * Labels and colours of a custom statistic; null for the four built-in ones.
     */
    private String[] customLabels;
    /**
     * Parallel to customLabels, with one colour per count.
     */
    private int[] customColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_detail_layout);
        taskColors = new int[]{getResources().getColor(
                R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_green)};

        expiryColors = new int[]{getResources().getColor(
                R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_orange)};
        priorityColors = new int[]{getResources().getColor(
                R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_priority_middle), getResources().getColor(R.color.project_statistic_priority_hight)};
        distributeColors = new int[]{getResources().getColor(
                R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_gray)};
        initToolbar();
        // Counts must be present and long enough for the branch that the title selects; the
        // built-in branches index dataCounts directly.
        statisticTitle = getIntent().getStringExtra(TITLE);
        dataCounts = getIntent().getIntArrayExtra("data");
        setTitle(statisticTitle);

        TopIndicatorDivider topIndicatorDivider = findViewById(R.id.month_indicator);
        topIndicatorDivider.drawArrowFromCenter(true);
        topIndicatorDivider.setOffset(Utils.dp2px(16));
        View emptyView = findViewById(R.id.empty_view);
        titleView = findViewById(R.id.content_title);
        countView = findViewById(R.id.record_count);
        ratioView = findViewById(R.id.record_count_ratio);
        setEmptyView();
        pieChart = findViewById(R.id.pie_chart);
        // Each built-in branch sums its fixed number of counts, and it gives the chart data only
        // when that sum is non-zero; a zero total leaves the chart without data and shows the
        // empty view instead.
        if (getString(R.string.project_statistic_taskcompldegree).equals(statisticTitle)) {
            total = dataCounts[0] + dataCounts[1];
            if (total != 0) {
                PieData data = ChartDataUtil.createLabeledPieData(dataCounts, taskColors, taskStatusLabels);
                pieChart.setData(data);
            }
        } else if (getString(R.string.project_statistic_expir).equals(statisticTitle)) {
            total = dataCounts[0] + dataCounts[1];
            if (total != 0) {
                PieData data = ChartDataUtil.createLabeledPieData(dataCounts, expiryColors, expiryLabels);
                pieChart.setData(data);
            }
        } else if (getString(R.string.project_statistic_priority).equals(statisticTitle)) {
            total = dataCounts[0] + dataCounts[1] + dataCounts[2];
            if (total != 0) {
                PieData data = ChartDataUtil.createLabeledPieData(dataCounts, priorityColors, priorityLabels);
                pieChart.setData(data);
            }
        } else if (getString(R.string.project_statistic_distrbut).equals(statisticTitle)) {
            total = dataCounts[0] + dataCounts[1];
            if (total != 0) {
                PieData data = ChartDataUtil.createLabeledPieData(dataCounts, distributeColors, distributeLabels);
                pieChart.setData(data);
            }
        }
        customLabels = getIntent().getStringArrayExtra("labels");
        // The custom set applies only when every count has a label. Otherwise customLabels is
        // reset to null, so refreshSelection falls back to the built-in branches.
        if (customLabels != null && dataCounts != null && customLabels.length >= dataCounts.length) {
            int[] palette = new int[]{getResources().getColor(R.color.color_6ECD84),
                    getResources().getColor(R.color.schedule_label_color),
                    getResources().getColor(R.color.color_DFAD98),
                    getResources().getColor(R.color.schedule_item_label_color),
                    getResources().getColor(R.color.schedule_default_color)};
            customColors = new int[dataCounts.length];
            // Recomputes the total from all counts, replacing any total set by a built-in branch.
            // The five-colour palette repeats, so index 5 gets the same colour as index 0.
            total = 0;
            for (int i = 0; i < dataCounts.length; i++) {
                customColors[i] = palette[i % palette.length];
                total += dataCounts[i];
            }
            if (total != 0) {
                pieChart.setData(ChartDataUtil.createLabeledPieData(dataCounts, customColors, customLabels));
            }
        } else {
            customLabels = null;
        }
        emptyView.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
        // setupChart runs only when there is data, because fillLegend and the initial highlight
        // need slices.
        if (total != 0) {
            setupChart(pieChart);
        }
        refreshSelection();
    }

    protected void setEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_no_content);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无数据");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        try {
            pieChart.destroyDrawingCache();
            pieChart.clear();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
