/*
 * Draws a grouped column chart: a column of left labels with horizontal grid lines beside them,
 * then one slot per bottom label holding two bars with rounded tops. The four data lists start
 * with sample values from init and can be replaced through the setters, and onDraw reads them on
 * each pass. Bars are taken two per bottom label from columns, so columns needs at least twice as
 * many values as bottomTexts. Bar colors come from the first two entries of columnColors.
 * onMeasure fixes the height from lineHeight and follows the parent spec for width.
 */
package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartView extends View {
    private TextPaint textP;
    /**
     * Full font height from top to bottom, used to center each left label on its grid line.
     */
    int textHeight;
    Paint.FontMetricsInt metrics;
    int maxLeftTextWidth;
    private Paint paint;
    /**
     * Pixel gap between grid lines, which is also the height of one unit of a column value.
     */
    private int lineHeight = 50;
    private int columnWidth = 18;//px

    private List<String> leftTexts;
    private List<String> bottomTexts;
    private List<Float> columns;
    private List<Integer> columnColors;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        leftTexts = new ArrayList<>();
        // Label i is drawn on row i, so the top line reads 7 and the last line reads 0.
        for (int i = 7; i >= 0; i--) {
            leftTexts.add("" + i);
        }
        bottomTexts = new ArrayList<>();
        bottomTexts.add("入职");
        bottomTexts.add("转正");
        bottomTexts.add("调薪");
        bottomTexts.add("离职");
        columns = new ArrayList<>();
        columns.add(3f);
        columns.add(5f);
        columns.add(2f);
        columns.add(6f);
        columns.add(7f);
        columns.add(4f);
        columns.add(5f);
        columns.add(6f);
        columnColors = new ArrayList<>();
        columnColors.add(R.color.color_437DFF);
        columnColors.add(R.color.color_06CAFD);

        // Replaces the 18px default with a dimension resource.
        columnWidth = getContext().getResources().getDimensionPixelSize(R.dimen.wh_10);
        textP = new TextPaint();
        textP.setTextSize(getContext().getResources().getDimension(R.dimen.text_12));
        metrics = textP.getFontMetricsInt();
        textHeight = metrics.bottom - metrics.top;
        measureLeftTextWidth();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    private void measureLeftTextWidth() {
        for (String leftText : leftTexts) {
            // Keeps a running maximum, so the label column is as wide as the widest label.
            maxLeftTextWidth = (int) Math.max(textP.measureText(leftText), maxLeftTextWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftTexts == null || leftTexts.size() == 0)
            return;
        int left = getPaddingLeft();
        int viewRight = getMeasuredWidth() - getPaddingRight();
        // The first grid line sits half a row below the padding so the top label's upper half
        // fits.
        int top = (int) (getPaddingTop() + 0.5 * lineHeight);

        //绘制左边的字
        textP.setTextAlign(Paint.Align.CENTER);
        // Moves the baseline down so a label's vertical center lands on the line at top plus i
        // times lineHeight.
        float baseLine = top + textHeight / 2 - metrics.bottom;

        paint.setColor(ContextCompat.getColor(getContext(),R.color.color_B4B4B4));

        // Grid lines start after the label column plus a 30px gap.
        int dottedLineLeft = left + maxLeftTextWidth + 20 + 10;
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));//画虚线
        for (int i = 0; i < leftTexts.size(); i++) {
            canvas.drawText(leftTexts.get(i), left + maxLeftTextWidth / 2, baseLine + i * lineHeight, textP);
            // Only the last line, the bar baseline, is solid; every line before it keeps the dash
            // effect.
            if (i == leftTexts.size() - 1) {
                paint.setPathEffect(null);//画实线
            }
            canvas.drawLine(dottedLineLeft, top + i * lineHeight, viewRight, top + i * lineHeight, paint);
        }
        if (bottomTexts == null || bottomTexts.size() == 0)
            return;
        textP.setTextAlign(Paint.Align.CENTER);
        // Splits the plot width evenly, e.g. 540px across 4 labels gives a 135px slot each.
        int unitWidth = (viewRight - dottedLineLeft) / bottomTexts.size();
        // Row 7 is the bar baseline; subtracting metrics.top puts the text's top edge half a row
        // below that line.
        float bottomTextsY = top + 7 * lineHeight + lineHeight * 0.5f - metrics.top;
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();
        // The arc radius is half the bar width, so the cap spans the full bar.
        int radiusStep = columnWidth / 2;
        for (int i = 0; i < bottomTexts.size(); i++) {
            paint.setColor(ContextCompat.getColor(getContext(),columnColors.get(0)));
            canvas.drawText(bottomTexts.get(i), dottedLineLeft + unitWidth / 2 + i * unitWidth, bottomTextsY, textP);

            float columnHeight = columns.get(2 * i);
            int centerX = dottedLineLeft + unitWidth / 2 + i * unitWidth;
            // The left bar ends 5px before the slot center and the right bar starts 5px after it.
            rectF.left = centerX - 5 - columnWidth;
            rectF.right = rectF.left + columnWidth;
            rectF.bottom = top + (7) * lineHeight;
            // The rectangle stops one radius short of the value so the semicircle ends exactly on
            // it, e.g. 3 units at lineHeight 50 with radius 5 gives 145px of rectangle plus a 5px
            // cap.
            rectF.top = rectF.bottom - lineHeight * columnHeight + radiusStep;
            // Values smaller than one radius, or negative ones, would put top below bottom, so
            // they are clamped to zero height.
            if (rectF.top > rectF.bottom) {
                rectF.top = rectF.bottom;
            }
            // A zero value draws neither the rectangle nor the cap.
            if (columnHeight != 0) {
                canvas.drawRect(rectF, paint);
                // The arc from 180 through a 180 degree sweep is the upper half of a circle
                // centered on the rectangle's top.
                canvas.drawArc(new RectF(rectF.left, rectF.top - radiusStep, rectF.right, rectF.top + radiusStep), 180, 180, false, paint);//半圆
            }

            columnHeight = columns.get(1 + 2 * i);
            rectF.left = centerX + 5;
            rectF.right = rectF.left + columnWidth;
            rectF.top = rectF.bottom - lineHeight * columnHeight + radiusStep;
            if (rectF.top > rectF.bottom) {
                rectF.top = rectF.bottom;
            }
            paint.setColor(ContextCompat.getColor(getContext(),columnColors.get(1)));
            if (columnHeight != 0) {
                canvas.drawRect(rectF, paint);
                canvas.drawArc(new RectF(rectF.left, rectF.top - radiusStep, rectF.right, rectF.top + radiusStep), 180, 180, false, paint);//半圆
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Nine rows cover the half-row top margin, seven rows of grid, and room for the bottom
        // labels.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom() + 9 * lineHeight);
    }

    public void setBottomTexts(List<String> bottomTexts) {
        this.bottomTexts = bottomTexts;
    }

    public void setColumnColors(List<Integer> columnColors) {
        this.columnColors = columnColors;
    }

    public void setColumns(List<Float> columns) {
        this.columns = columns;
    }

    public void setLeftTexts(List<String> leftTexts) {
        this.leftTexts = leftTexts;
        // Re-measures so the grid start moves right when a new label is wider.
        measureLeftTextWidth();
    }
}
