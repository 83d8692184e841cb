/*
 * Paints a background colour, a grey 270 degree track, a red arc with a pointer up to the share,
 * and the share as a rounded percentage. Every setter stores its value and redraws. The dial's
 * centre sits one radius below the top of the view and is horizontally centred.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial of the sales target: a 270 degree scale of radius r with a pointer at the reached share.
 * The share is clamped to 0..1 for drawing and shown as a percentage in the middle.
 */
public class DashBoard extends View {
    /**
     * 135 to 405 degrees clockwise from 3 o'clock: from lower left over the top to lower right,
     * leaving a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int backGroundColor = Color.WHITE;
    /**
     * 0 or less means half the smaller side of the view is used as the radius.
     */
    private int r;
    private float pointLength1 = 0.8f;
    private float per;

    public DashBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(int color) {
        this.backGroundColor = color;
        invalidate();
    }

    public void setR(int r) {
        this.r = r;
        invalidate();
    }

    /**
     * Pointer length as a share of the radius.
     */
    public void setPointLength1(float pointLength1) {
        this.pointLength1 = pointLength1;
        invalidate();
    }

    public void changePer(float per) {
        this.per = per;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backGroundColor);
        float radius = r > 0 ? r : Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = radius;
        float stroke = radius / 10f;
        // A share of 0.5 sweeps 135 degrees and points the pointer straight up, at 270 degrees; a
        // share of 1.3 draws the full arc.
        float shown = Math.max(0f, Math.min(1f, per));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        arcRect.set(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.parseColor("#FF6450"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * shown, false, paint);

        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * shown);
        float length = radius * pointLength1;
        // The pointer reuses the red paint at a third of the arc's stroke width.
        paint.setStrokeWidth(stroke / 3f);
        canvas.drawLine(cx, cy, (float) (cx + length * Math.cos(angle)), (float) (cy + length * Math.sin(angle)), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 4f);
        // The label uses the unclamped share: 1.3 shows "130%" and -0.2 shows "-20%".
        canvas.drawText(Math.round(per * 100) + "%", cx, cy + radius * 0.6f, paint);
    }
}
