package com.pelvara.design.widget.chart;

/**
 * Implemented by the CRM charts and their renderers: the corner radius of the bars.
 */
public interface CrmChartStyle {

    /***
     * 设置纵向和横向的圆角大小
     */
    void setRoundCornerRadius(float rx, float ry);
}
