/*
 * Shows a customer's score history as a line chart, plus the whole-number score, date and a
 * high/low label for the selected point. onCreate reads the customer from the intent, styles the
 * chart and the mark text, then asks TourcApiController for the history. The callback appends the
 * results to scores, and refreshChart turns them into chart entries. Selecting a point, by touch
 * or by the highlight refreshChart places on the newest entry, runs the selection listener. That
 * listener looks up scores by the entry's x value, so x values must stay equal to list indexes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.widget.chart.TrendAnalysisMarkerView;

import java.util.ArrayList;
import java.util.List;

public class TrendAnalysisActivity extends RootActivity {

    /**
     * The extra key under which buildIntent stores the customer and from which onCreate reads it
     * back.
     */
    public static String CUSTOMER_MODEL = "customer_model";

    @BindView(R.id.chart_line)
    LineChart mLineChart;

    @BindView(R.id.tv_mark)
    TextView mTvMark;

    @BindView(R.id.tv_date)
    TextView mTvDate;

    @BindView(R.id.tv_single_index)
    TextView mTvSingleIndex;

    private CustomerModel customer;

    /**
     * Kept across calls: each refreshChart call appends one more data set here and hands the chart
     * every set in the list.
     */
    private List<ILineDataSet> dataSets = new ArrayList<>();

    /**
     * Score history in the order it was received; each chart entry's x value is its index in this
     * list.
     */
    private List<CustomerInsightScoreModel> scores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_analysis);
        // Views must be bound before initView and initData touch them.
        ButterKnife.bind(this);

        // loadScores reads the id from this customer, so it has to be set first;
        // getSerializableExtra gives null when the extra was never put.
        customer = (CustomerModel)getIntent().getSerializableExtra(CUSTOMER_MODEL);
        initView();
        initData();
        loadScores();
    }

    private void loadScores() {
        showLoading();
        TourcApiController.getCustomerScoreHistory(this,customer.getId(), new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                dismissLoading();
                // The first callback argument is taken as the score list, and any further
                // arguments are ignored.
                List<CustomerInsightScoreModel> result = (List<CustomerInsightScoreModel>) data[0];
                scores.addAll(result);
                refreshChart();
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(TrendAnalysisActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshChart() {
        ArrayList<Entry> vals1 = new ArrayList<Entry>();// 新建一个entry列表
        // x is the list index, not a date, so a highlight can be mapped back to scores; three
        // scores give x values 0, 1 and 2.
        for(int i = 0; i < scores.size(); i++) {// 需要显示的值通过entry存进列表中
            Entry entry = new Entry(i, scores.get(i).score);
            vals1.add(entry);
        }
        LineDataSet dataSet = new LineDataSet(vals1, "推荐分数");// 生成数据对象
        dataSets.add(dataSet);// 把数据对象存进line列表

        dataSet.setLineWidth(3.0f);
        dataSet.setCircleRadius(0.0f);
        dataSet.setColor(Color.rgb(254, 205, 192));
        dataSet.setHighLightColor(Color.WHITE);
        dataSet.setHighlightLineWidth(4.0f);
        dataSet.setDrawCircles(false);// 是否绘制显示数据处的圆点
        dataSet.setDrawValues(false);// 是否在拐点处显示数据
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawHorizontalHighlightIndicator(false);

        LineData data = new LineData(dataSets);// 把列表中的数据对象放入line data 中
        mLineChart.setData(data);// 把data对象放入chart中
        // With no scores nothing is highlighted, so the mark, date and label text views are not
        // filled from here.
        if (scores.size() > 0) {
            // Targets the last x in the first data set, for example x 4 when there are five
            // scores. Passing true makes the chart call the selection listener, so the newest
            // score fills the text views as soon as the data arrives.
            Highlight highlight = new Highlight(scores.size() - 1, 0, -1);
            mLineChart.highlightValue(highlight ,true);
        }
    }

    /**
     * Stores the customer as a serializable extra under CUSTOMER_MODEL, which onCreate casts back.
     */
    public static Intent buildIntent(Context context, CustomerModel customer) {
        Intent intent = new Intent(context, TrendAnalysisActivity.class);
        intent.putExtra(CUSTOMER_MODEL, customer);
        return intent;
    }

    private void initData() {
        // 标记处用DINConDensed字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
        mTvMark.setTypeface(typeface);
    }

    private void initView() {
        initToolbar();
        setTitle("走势分析");

        // 边框和背景
        mLineChart.setDrawBorders(false);
        // An empty no-data text keeps the chart blank while the history is still loading.
        mLineChart.setNoDataText("");
        mLineChart.setDrawGridBackground(true);
        mLineChart.setGridBackgroundColor(Color.TRANSPARENT);

        // 手势操作
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(false);

        // 关闭其他单位显示
        mLineChart.getLegend().setEnabled(false);
        mLineChart.getAxisRight().setEnabled(false);

        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);

        mLineChart.setMinOffset(0);
        mLineChart.setMarker(new TrendAnalysisMarkerView(this, R.layout.view_trend_analysis_marker));
        // 动画
        mLineChart.animateX(2000);
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // h.getX() is the list index set in refreshChart; the int cast truncates the
                // score, so 59.9 shows as 59 and is labelled low.
                int value = (int)(scores.get((int) h.getX())).score;
                int index = (int)h.getX();
                String date = scores.get(index).date;
                mTvMark.setText(String.valueOf(value));
                mTvDate.setText(date);
                // 60 is the boundary: a truncated score of 60 or more reads 较高, and anything below
                // reads 较低.
                if (value >= 60) {
                    mTvSingleIndex.setText("较高");
                } else {
                    mTvSingleIndex.setText("较低");
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // 左侧Y坐标
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        // 设置虚线样式
        leftAxis.enableGridDashedLine(15f, 30f, 0f);
        leftAxis.setGridColor(Color.argb(51, 255, 255, 255));
        leftAxis.setGridLineWidth(1.0f);

        // A fixed 0 to 100 range with 11 forced labels puts a dashed grid line every 10 points;
        // the labels themselves are hidden, so only the lines show.
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(100);
        leftAxis.setLabelCount(11, true);

        // X坐标
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
    }

}
