package com.pelvara.oa.views.crm;

import android.view.View;

import com.pelvara.oa.model.CrmModel.BarEntity;

/**
 * A tap on a bar of a HorizontalBarChart goes to the chart's ItemClickListener.
 */
public class BarEntityClickListener implements View.OnClickListener {

    private final HorizontalBarChart chart;
    private final BarEntity entity;

    public BarEntityClickListener(HorizontalBarChart chart, BarEntity entity) {
        this.chart = chart;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (chart.onItemClickListener != null) {
            chart.onItemClickListener.onItemClick(entity);
        }
    }
}
