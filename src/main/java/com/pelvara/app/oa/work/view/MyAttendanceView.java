package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.work.model.MyAttendanceList;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的考勤卡片：顶部写周次与本周、本月累计，下方为本周每天工时的柱状图
 */
public class MyAttendanceView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String weekText = "";
    private String weekTotal = "";
    private String monthTotal = "";
    private List<MyAttendanceList.Item> attentances = new ArrayList<>();

    public MyAttendanceView(Context context) {
        this(context, null);
    }

    public MyAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(0xff437DFF);
        textPaint.setColor(0xff333333);
    }

    public void setWeekText(String weekText) {
        this.weekText = weekText;
    }

    public void setWeekTotal(String weekTotal) {
        this.weekTotal = weekTotal;
    }

    public void setMonthTotal(String monthTotal) {
        this.monthTotal = monthTotal;
    }

    public void setAttentances(List<MyAttendanceList.Item> attentances) {
        this.attentances = attentances != null ? attentances : new ArrayList<MyAttendanceList.Item>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(weekText, 0, 14 * density, textPaint);
        canvas.drawText(weekTotal + "  " + monthTotal, 0, 32 * density, textPaint);
        if (attentances.isEmpty()) {
            return;
        }
        float max = 0;
        for (MyAttendanceList.Item item : attentances) {
            max = Math.max(max, item.workTime);
        }
        float top = 44 * density;
        float bottom = getHeight() - 16 * density;
        float cell = getWidth() / (float) attentances.size();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < attentances.size(); i++) {
            MyAttendanceList.Item item = attentances.get(i);
            float h = max <= 0 ? 0 : (bottom - top) * item.workTime / max;
            canvas.drawRect(cell * i + cell / 4, bottom - h, cell * (i + 1) - cell / 4, bottom, barPaint);
            canvas.drawText(item.day == null ? "" : item.day, cell * (i + 0.5f), getHeight() - 2 * density, textPaint);
        }
    }
}
