/*
 * Screen that shows a combined chart with a top indicator divider above it. onCreate inflates the
 * layout, binds the views through ButterKnife, sets up the toolbar and then styles the chart. The
 * indicator has to be bound before setupChart links it to the chart. No data is set on the chart
 * here, and the statistics list starts out empty.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合图
 *
 */

public class CrmCombinedCharActivity extends BaseActivity {

    /**
     * Each field is filled from the layout id in its annotation by the generated binding class,
     * not by the field's name.
     */
    @BindView(R.id.iv_rank_tip)
    TextView createTask;
    @BindView(R.id.scroll_layout)
    TextView createTaskCount;
    @BindView(R.id.item_customer)
    TextView completeTask;
    @BindView(R.id.item_customer_warn)
    TextView completeTaskCount;
    @BindView(R.id.layout_rank_background)
    LinearLayout layout;
    @BindView(R.id.item_create_customer)
    TextView projectName;
    @BindView(R.id.listview_deptname)
    TopIndicatorDivider mTopIndicator;
    @BindView(R.id.layout_update_customer)
    CrmCombinedChart crmCombinedChart;
    private List<ProjectStatisticModel> projectStatistics = new ArrayList<ProjectStatisticModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cc_rank);
        ButterKnife.bind(this);
        initToolbar();

        mTopIndicator.drawArrowFromCenter(true);
        setupChart();
    }

    private void setupChart() {
        // Links the indicator to the chart, then makes both visible.
        crmCombinedChart.setIndicator(mTopIndicator);
        mTopIndicator.setVisibility(View.VISIBLE);
        crmCombinedChart.setVisibility(View.VISIBLE);

        // Turns on rounded corners with a 5 by 5 radius for the chart's drawing.
        crmCombinedChart.drawRoundCorner(true);
        crmCombinedChart.setRoundCornerRadius(5, 5);
    }
}
