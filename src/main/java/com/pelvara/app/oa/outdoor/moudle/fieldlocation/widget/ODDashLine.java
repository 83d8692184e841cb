package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轨迹列表中连接两个点的竖直虚线, 宽度即线宽
 */
public class ODDashLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ODDashLine(Context context) {
        this(context, null);
    }

    public ODDashLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(getWidth());
        path.reset();
        path.moveTo(getWidth() / 2f, 0);
        path.lineTo(getWidth() / 2f, getHeight());
        canvas.drawPath(path, paint);
    }
}
