/*
 * Round-corner settings implemented by CrmBarChart and both Crm bar renderers.
 */
package com.pelvara.app.oa.crm.view;

public interface CrmChartStyle {

    /***
     * 是否绘制圆角
     */
    void drawRoundCorner(boolean isDrawRoundCorner);

    /***
     * 设置纵向和横向的圆角大小
     */
    void setRoundCornerRadius(float xRadius, float yRadius);
}
