/*
 * Draws a circular progress ring. A thin full circle is drawn in the inner color, then an arc in
 * the outer color starts at the top and turns clockwise by the progress share of 360 degrees. Both
 * ends of the arc get a round dot, and the percent value is centered inside. setProgress sets both
 * the number shown and the sweep angle, and setLayoutWH sets one side length used for measuring
 * and drawing. Stroke widths and colors are read from resources once, in the constructor.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

public class ContractProgress extends View {

    private Paint paint;
    /**
     * Derived only in setProgress and not clamped, so a progress above 100 sweeps past a full
     * turn.
     */
    private float sweepAngle;//扫过的角度
    /**
     * -90 degrees is twelve o'clock, since canvas angles grow clockwise from three o'clock.
     */
    private float startAngle = -90;
    private int progress;

    private int circleInColor;//内圈的颜色
    private int circleOutColor;//外圈的颜色

    private int circleLineIn = 4;
    private int circleLineOut = 6;

    private int layoutWidth = 80;
    private int layoutHeight = 80;

    public ContractProgress(Context context) {
        this(context, null);
    }

    public ContractProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        circleLineIn = getResources().getDimensionPixelSize(R.dimen.wh_2);
        circleLineOut = getResources().getDimensionPixelSize(R.dimen.wh_4);

        circleInColor = getResources().getColor(R.color.color_d4d4d4);
        circleOutColor = getResources().getColor(R.color.project_green);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A side of zero, as after setLayoutWH(0), skips all drawing.
        if(layoutHeight != 0 && layoutWidth != 0){
            int centerX = layoutWidth / 2;
            int centerY = layoutHeight / 2;

            paint.setStyle(Paint.Style.STROKE);

            // The radius comes from centerX alone and is inset by half the outer stroke, so the
            // thick arc stays inside the view; an 80-pixel side with a 6-pixel stroke gives 40 - 3
            // = 37.
            int radius = centerX - circleLineOut/2;
            paint.setColor(circleInColor);
            paint.setStrokeWidth(circleLineIn);
            canvas.drawCircle(centerX,centerY,radius,paint);

            paint.setColor(circleOutColor);
            paint.setStrokeWidth(circleLineOut);

            // Same inset as the radius, so the arc runs along the inner circle's centerline.
            RectF rectF = new RectF(circleLineOut/2,circleLineOut/2,
                    layoutWidth - circleLineOut/2,layoutHeight-circleLineOut/2);
            canvas.drawArc(rectF,startAngle,sweepAngle,false,paint);

            paint.setStyle(Paint.Style.FILL);
            // Dot at the arc's start, which is the top of the ring when the view is square.
            canvas.drawCircle(layoutWidth/2,circleLineOut/2,circleLineOut/2,paint);

            // End angle in radians. With progress 25 the sweep is 90 and the end angle 0, so cos
            // gives the radius and sin gives 0, and the end dot lands at three o'clock.
            double cos = Math.cos((sweepAngle + startAngle) / 360.0 * Math.PI * 2) * radius;
            double sin = radius * Math.sin((sweepAngle + startAngle) / 360.0 * Math.PI * 2);

            canvas.drawCircle(centerX + Float.parseFloat(cos+""), centerY + Float.parseFloat(sin+""),
                    circleLineOut/2, paint);
            //计算文字高度
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_14));
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            String showText = progress + "%";
            Rect bounds = new Rect();
            textPaint.getTextBounds(showText, 0, showText.length(), bounds);
            int left = centerX - bounds.width()/2;
            int top = centerY - bounds.height()/2;
            int right = centerX - bounds.width()/2 + bounds.width();
            int bBottom = centerY - bounds.height()/2 + bounds.height();
            Rect targetRect =  new Rect(left, top, right, bBottom);
            float baseline = targetRect.exactCenterY() ;
            // Moves the baseline down from the box center by half the text height, less half the
            // gap between the font's top and ascent lines, so the digits sit vertically centered.
            baseline += bounds.height()/2 - (textPaint.getFontMetricsInt().ascent - textPaint.getFontMetricsInt().top)/2;
            // Draws the string without its last character, the "%", from the left of a box sized
            // for the whole string at the large size.
            canvas.drawText(showText,0,showText.length() - 1, targetRect.left, baseline, textPaint);
            Rect targetRect2 = new Rect();
            // The "%" is measured at the large size before the size drops, so the small sign ends
            // near the box's right edge, shifted 4 pixels right.
            textPaint.getTextBounds("%",0, 1, targetRect2);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_8));
            canvas.drawText("%",targetRect.right - targetRect2.width() + 4,baseline,textPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the parent's measure specs with layoutWidth by layoutHeight.
        setMeasuredDimension(layoutWidth,layoutHeight);
    }

    public void setCircleOutColor(int circleOutColor) {
        this.circleOutColor = circleOutColor;
    }

    public void setLayoutWH(int layoutWH){
        layoutWidth = layoutWH;
        layoutHeight = layoutWH;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Casting before dividing keeps the fraction: 37 gives 0.37 * 360 = 133.2 degrees, where
        // integer division would give 0.
        sweepAngle = (float) progress / 100 * 360;
    }
}
