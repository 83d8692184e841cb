/*
 * Draws a pill-shaped progress bar. A rounded grey track fills the whole view, a filled part grows
 * from the left in proportion to progress over maxProgress, and a slanted white cut marks the
 * leading edge. Width and height come from onLayout. The setters only store values, so changes
 * appear on the next draw.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Desc: 项目进度条view
 */
public class ProjectProgressView extends View {

    private int progress;
    private int maxProgress;
    private int height, width;
    private int backgroundColor = Color.parseColor("#D8D8D8");
    private int progressColor = Color.parseColor("#48C2A9");
    private Paint mPaint = new Paint();
    public ProjectProgressView(Context context) {
        super(context);
    }

    public ProjectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RectF rectF = new RectF();
    private Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        // A full bar (progress equal to max and not 0) is painted in the progress colour in one
        // go. Every other state starts from the background colour.
        if (maxProgress == progress && progress != 0) {
            mPaint.setColor(progressColor);
        } else {
            mPaint.setColor(backgroundColor);
        }

        int radius = height / 2;
        rectF.set(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
        // An empty, zero-max or full bar needs nothing more than the rounded rectangle.
        if (maxProgress == 0 || progress == 0 || maxProgress == progress)
            return;

        mPaint.setColor(progressColor);
        rectF.set(0, 0, radius, height);
        // The circle forms the rounded left cap of the filled part.
        canvas.drawCircle(radius, radius, radius, mPaint);
        // Example: width 200, height 20, progress 3, max 10 gives radius 10 and life 0.3. The body
        // then spans x=10 to x=50.
        float life = 1.0f * progress / maxProgress;
        rectF.set(radius, 0, width * life - radius, height);

        canvas.drawRect(rectF, mPaint);
        path.reset();
        // The quadrilateral runs from (50,0) to (40,20) to (50,20) to (60,0) in that example.
        // Filling it with white cuts a diagonal edge into the end of the bar.
        path.moveTo(width * life - radius, 0);
        path.lineTo(width * life - radius * 2, height);
        path.lineTo(width * life - radius, height);
        path.lineTo(width * life, 0);
        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        canvas.save();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }
}
