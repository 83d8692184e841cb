/*
 * Handles single taps on a bar-line chart by highlighting the value under the finger and notifying
 * the chart's selection listener. It is built on the library's bar-line touch listener with a drag
 * trigger distance of zero.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;

public class CrmLineChartTouchListener extends BarLineChartTouchListener {

    public CrmLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix) {
        // minimum drag distance of 0
        super(chart, touchMatrix, 0f);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // The tap's view pixels are resolved to the nearest highlight. A null result leaves the
        // current highlight as it is rather than clearing it.
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());

        if (h != null) {
            // The hit is stored in the base listener's field, and passing true makes the chart
            // call its value-selected listener.
            mLastHighlighted = h;
            mChart.highlightValue(h, true);
        }

        // Returns false, so the tap is not reported as consumed.
        return false;
    }
}
