// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    private LegendForm mShape = LegendForm.SQUARE;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;
    private int[] mColors = new int[0];
    private String[] mLabels = new String[0];

    /**
     * One row per pie slice (its label and colour), or per data set (its label and first colour).
     */
    public void computeLegend(ChartData<?> data) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            if (data instanceof PieData) {
                IPieDataSet pieSet = (IPieDataSet) set;
                for (int j = 0; j < pieSet.getEntryCount(); j++) {
                    colors.add(pieSet.getColor(j));
                    labels.add(pieSet.getEntryForIndex(j).getLabel());
                }
            } else {
                // Only the first colour of each set is listed; MPAndroidChart's legend gives each
                // colour of a multi-colour set its own row.
                colors.add(set.getColor());
                labels.add(set.getLabel());
            }
        }
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
        mLabels = labels.toArray(new String[labels.size()]);
    }

    public int[] getColors() {
        return mColors;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

}
