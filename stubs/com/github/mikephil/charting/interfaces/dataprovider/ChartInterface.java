// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartInterface {

    float getYChartMax();

    float getYChartMin();

    float getXChartMax();

    float getXChartMin();

    ChartData getData();
}
