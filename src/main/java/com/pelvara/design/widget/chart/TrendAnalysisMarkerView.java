/*
 * Marker for a highlighted entry: shows its y value, truncated to a whole number, in the first
 * TextView of the inflated layout, with the marker's bottom centre placed on the point.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker over the selected point of the trend line: shows the score as a whole number, centred
 * above the point.
 */
public class TrendAnalysisMarkerView extends MarkerView {

    private TextView mContent;

    public TrendAnalysisMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mContent = findTextView(this);
    }

    /**
     * Depth-first search that returns the first TextView found, or null if the layout has none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (mContent != null) {
            // The cast truncates toward zero: 87.9 shows "87" and -2.5 shows "-2".
            mContent.setText(String.valueOf((int) e.getY()));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the point sits at the middle
        // of the marker's bottom edge.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
