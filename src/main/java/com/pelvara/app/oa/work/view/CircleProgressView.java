package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形占比图：sweeps 为各段的角度，依次首尾相接画在圆环上；圆心写标题与副标题，marks 为各段的图例
 */
public class CircleProgressView extends View {
    private static final int[] COLORS = {0xff437DFF, 0xff61B460, 0xffFFA940, 0xffFF5F5E};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private List<Float> sweeps = new ArrayList<>();
    private List<String> marks = new ArrayList<>();
    private String title = "";
    private String subTitle = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSweeps(List<Float> sweeps) {
        this.sweeps = sweeps;
    }

    public void setMarks(List<String> marks) {
        this.marks = marks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() / 2f, getHeight());
        oval.set(stroke, stroke, size - stroke, size - stroke);
        ringPaint.setColor(0xffE5E5E5);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        float start = -90;
        for (int i = 0; i < sweeps.size(); i++) {
            ringPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweeps.get(i), false, ringPaint);
            start += sweeps.get(i);
        }
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(18 * density);
        canvas.drawText(title, oval.centerX(), oval.centerY(), textPaint);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(12 * density);
        canvas.drawText(subTitle, oval.centerX(), oval.centerY() + 18 * density, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < marks.size(); i++) {
            textPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawText(marks.get(i), size + 8 * density, (i + 1) * 22 * density, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
}
