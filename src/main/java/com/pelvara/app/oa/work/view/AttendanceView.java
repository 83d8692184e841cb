package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.shishan.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤卡片：上半圆弧(第一段为整段底色，之后为占比)，弧内写 title01/title02 与副标题，下方一行列出各项统计
 */
public class AttendanceView extends View {
    private static final int[] COLORS = {0xffE5E5E5, 0xffFF5F5E, 0xff437DFF};
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private List<Float> sweeps = new ArrayList<>();
    private List<KeyValue> items = new ArrayList<>();
    private String title01 = "";
    private String title02 = "";
    private String subTitle = "";

    public AttendanceView(Context context) {
        this(context, null);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSweeps(List<Float> sweeps) {
        this.sweeps = sweeps;
    }

    public void setItems(List<KeyValue> items) {
        this.items = items;
    }

    public void setTitle01(String title01) {
        this.title01 = title01;
    }

    public void setTitle02(String title02) {
        this.title02 = title02;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        float radius = Math.min(getWidth() / 2f, getHeight() * 0.6f) - stroke;
        float cx = getWidth() / 2f;
        oval.set(cx - radius, stroke, cx + radius, stroke + 2 * radius);
        for (int i = 0; i < sweeps.size(); i++) {
            arcPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, 180, sweeps.get(i), false, arcPaint);
        }
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(18 * density);
        canvas.drawText(title01 + title02, cx, oval.centerY() - 10 * density, textPaint);
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(12 * density);
        canvas.drawText(subTitle, cx, oval.centerY() + 8 * density, textPaint);
        if (!items.isEmpty()) {
            float cell = getWidth() / (float) items.size();
            for (int i = 0; i < items.size(); i++) {
                KeyValue item = items.get(i);
                textPaint.setColor(0xff333333);
                canvas.drawText(String.valueOf(item.getValue()), cell * (i + 0.5f), getHeight() - 22 * density, textPaint);
                textPaint.setColor(0xff999999);
                canvas.drawText(String.valueOf(item.getKey()), cell * (i + 0.5f), getHeight() - 6 * density, textPaint);
            }
        }
    }
}
