/*
 * Renders pie slices through the library's pie renderer with round caps and joins, and places the
 * value text and entry labels itself. drawValues walks every entry of every data set, using a
 * running offset into the chart's per-slice angle arrays. It puts text on a circle between the
 * centre and the edge, and hides text for slices under five percent of the total. When both the
 * value and the label are shown they are stacked; a single line is shifted down by half a line
 * height.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CrmPieChartRenderer extends PieChartRenderer {

    /**
     * White stroke paint, three pixels wide, copied from the slice paint so it starts with the
     * same settings.
     */
    private Paint strokePaint;

    public CrmPieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        strokePaint = new Paint(mRenderPaint);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);

        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // These settings apply to everything the base renderer draws with mRenderPaint.
        mRenderPaint.setStrokeCap(Paint.Cap.ROUND);
        mRenderPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void drawValues(Canvas c) {

        MPPointF center = mChart.getCenterCircleBox();

        // get whole the radius
        float radius = mChart.getRadius();
        float rotationAngle = mChart.getRotationAngle();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();

        float labelRadiusOffset;
        // With a hole the text sits in the middle of the ring,
        // otherwise at a fixed fraction of the radius
        // 文本位置
        if (mChart.isDrawHoleEnabled())
            labelRadiusOffset = (radius - (radius / 100f
                    * mChart.getHoleRadius())) / 2f;
        else
            labelRadiusOffset = radius / 10f * 3.6f;
        // Example with a hole: radius 100 and hole radius 50 percent give an offset of (100 - 50)
        // / 2 = 25, so text sits at 75, mid-ring. Without a hole the offset is 36, so text sits at
        // 64.
        float labelRadius = radius - labelRadiusOffset;
        PieData data = (PieData) mChart.getData();
        List<IPieDataSet> dataSets = data.getDataSets();
        boolean drawEntryLabels = mChart.isDrawEntryLabelsEnabled();

        // Running index into drawAngles and absoluteAngles, advanced once per entry drawn.
        int offset = 0;
        for (int i = 0; i < dataSets.size(); i++) {
            PieDataSet dataSet = (PieDataSet) dataSets.get(i);

            boolean drawValues = dataSet.isDrawValuesEnabled();

            if (!drawValues && !drawEntryLabels)
                continue;
            IValueFormatter formatter = dataSet.getValueFormatter();

            // apply the text-styling defined by the DataSet
            applyValueTextStyle(dataSet);

            List<PieEntry> entries = dataSet.getValues();
            // While the X animation runs, only the first ceil(size * phaseX) entries are drawn.
            // With 5 entries and phase 0.5 that is 3; at phase 1 it is capped at 5.
            int count = Math.min((int) Math.ceil(((float) entries.size()) * mAnimator.getPhaseX()), entries.size());

            for (int j = 0; j < count; j++) {

                // Angle of the slice's middle: its end angle minus half its sweep, plus the
                // rotation. Example: rotation 270, end 90 and sweep 60 give 270 + 90 - 30 = 330
                // degrees.
                float transformedAngle = rotationAngle + absoluteAngles[offset] - drawAngles[offset] / 2.f;

                // Both coordinates scale the angle by phaseY so the text follows the rotation
                // animation. y uses the same sum written in another order.
                float x = (float) (labelRadius * Math.cos(Math.toRadians(transformedAngle * mAnimator.getPhaseY())) + center.x);
                float y = (float) (labelRadius * Math.sin(Math.toRadians((absoluteAngles[offset] + rotationAngle - drawAngles[offset] / 2.f) * mAnimator.getPhaseY())) + center.y);

                PieEntry entry = entries.get(j);

                // With percent values enabled, the shown number is the entry's share of the
                // y-value sum times 100; otherwise it is the raw value.
                float value = mChart.isUsePercentValuesEnabled()
                        ? entry.getValue() / mChart.getData().getYValueSum() * 100f
                        : entry.getValue();
                // The formatter receives only the value; the entry and view-port handler arguments
                // are null and the data-set index is 0.
                String formattedValue = formatter.getFormattedValue(value, null,
                        0, null);
                // One line step is the text height plus 4 dp. It drops the label below the value,
                // or shifts a lone line down by half a step.
                float valueTextHeight = Utils.calcTextHeight(mValuePaint, formattedValue) + Utils.convertDpToPixel(4);

                // The share always uses the raw value, so the 5 percent cut-off holds whether or
                // not percent values are shown. For example, 4 out of 100 hides both texts.
                float percent = entry.getValue() / mChart.getData().getYValueSum() * 100;
                boolean valueEnabled = percent >= 5 && dataSet.isDrawValuesEnabled();
                boolean label = percent >= 5 && drawEntryLabels;

                if (label && valueEnabled) {
                    c.drawText(formattedValue, x, y, mValuePaint);
                    // getEntryCount counts entries across all data sets, not just this one.
                    if (j < data.getEntryCount()) {
                        c.drawText(entry.getLabel(), x, y + valueTextHeight, mValuePaint);
                    }
                } else if (label) {
                    if (j < data.getEntryCount()) {
                        c.drawText(entry.getLabel(), x, y + valueTextHeight / 2f, mValuePaint);
                    }
                } else if (valueEnabled) {
                    c.drawText(formattedValue, x, y + valueTextHeight / 2f, mValuePaint);
                }
                ++offset;
            }
        }
    }
}
