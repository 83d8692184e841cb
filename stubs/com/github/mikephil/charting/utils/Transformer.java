// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/**
 * Maps chart values to pixels of the content rectangle.
 */
public class Transformer {

    protected Matrix mMatrixValueToPx = new Matrix();
    protected ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets the value range that fills the content rectangle.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX == 0 ? 0 : mViewPortHandler.contentWidth() / deltaX;
        float scaleY = deltaY == 0 ? 0 : mViewPortHandler.contentHeight() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
        mMatrixValueToPx.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
    }

    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
    }
}
